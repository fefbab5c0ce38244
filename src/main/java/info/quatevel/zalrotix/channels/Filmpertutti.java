/*
 * Scrapes an Italian film site: mainlist offers fixed entry points, categorias turns a category
 * dropdown into listing folders, and peliculas parses listing or search pages into film items plus
 * a next-page link. search builds a search URL from the text in parent.extra and reuses peliculas.
 * Film items are handed to the "navigation" channel for video lookup instead of to this class.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class Filmpertutti {

	public static String CHANNEL_NAME = "filmpertutti";

	/**
	 * Decodes only HTML entities; if that throws, the raw fetch result is returned.
	 */
	public static String read(String url){
		String result = PluginTools.read(url);
		try {
			result = StringEscapeUtils.unescapeHtml4(result);
		}catch(Exception ex){
			Log.e("Filmpertutti.read",".",ex);
		}
		return result;
	}
	
	public static Itemlist mainlist(Item parent) {
		Log.d("Filmpertutti.mainlist", ".");
		
		Itemlist itemlist = new Itemlist();
		
		// All three category entries point at the same page; their extra is the label of the
		// dropdown that categorias must read.
		itemlist.add( new Item(CHANNEL_NAME, "peliculas",  "Ultimi film inseriti", "http://www.filmpertutti.co/category/film/") );
		itemlist.add( new Item(CHANNEL_NAME, "categorias", "Categorie film", "http://www.filmpertutti.co/category/film/").setExtra("Categorie Film") );
		itemlist.add( new Item(CHANNEL_NAME, "categorias", "Serie TV",       "http://www.filmpertutti.co/category/film/").setExtra("Serie Tv") );
		itemlist.add( new Item(CHANNEL_NAME, "categorias", "Anime Cartoon",  "http://www.filmpertutti.co/category/film/").setExtra("Anime Cartoon") );
		itemlist.add( new Item(CHANNEL_NAME, "search", "Search...", "") );
		
		return itemlist;
	}

	public static Itemlist search(Item parent) {
		Log.d("Filmpertutti.search", ".");
		Itemlist itemlist = new Itemlist();

		try {

			// The query comes from parent.extra and is URL-encoded as UTF-8; for example, "la
			// casa" becomes "la+casa".
			parent.url = "http://www.filmpertutti.co/search/" + URLEncoder.encode(parent.extra, "utf-8");
			itemlist = peliculas(parent);
			// Runs only when peliculas returned, so after an exception the search URL stays in
			// parent.url.
			parent.url = "";

		} catch (Exception ex){
			Log.e("Animeflv.search",".",ex);
		}
		return itemlist;
	}

	public static Itemlist categorias(Item parent) {
		Log.d("Filmpertutti.categorias", "item=" + parent);
		
		Itemlist itemlist = new Itemlist();

		String data = read(parent.url);
		// Takes the options that follow the placeholder option whose text equals parent.extra, up
		// to the end of the select; the dot matches that option's one-character value.
		data = PluginTools.find_single_match(data, "<option value=\".\">" + parent.extra + "</option>(.*?)</select>");

		String patron = "<option value=\"([^\"]+)\">([^<]+)</option>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		for (String[] match : matches){
			// Obtiene datos
			String url = PluginTools.urljoin(parent.url,match[0]);
			String thumbnail = "";
			String title = match[1];

			Log.d("Filmpertutti.categorias", "title=[" + title + "], url=[" + url +"], thumbnail=[" + thumbnail + "]");
			itemlist.add( new Item(CHANNEL_NAME, "peliculas", title, url, thumbnail, "", "", true) );
		}
		
		return itemlist;
	}

	public static Itemlist peliculas(Item parent) {
		Log.d("Filmpertutti.peliculas", "item=" + parent);
		
		Itemlist itemlist = new Itemlist();

		String data = read(parent.url);

		// Each film box gives its link, title attribute and the first image src after it.
		String patron = "<div class=\"general-box container-single-image\"[^<]+";
				patron+= "<a href=\"([^>\"]+)\".*?title=\"([^>\"]+)\".*?<img.*?src=\"([^>\"]+)";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		for (String[] match : matches){
			// Obtiene datos
			String scrapedurl = match[0];
			String scrapedtitle = match[1];
			String scrapedthumbnail = match[2];

			// Obtiene datos
			String url = scrapedurl;
			String thumbnail = scrapedthumbnail;
			// For example, "Link to Foo Streaming" loses "Streaming" and is trimmed to "Link to
			// Foo", then the next line drops the 8-character "Link to " prefix, leaving "Foo".
			String title = PluginTools.htmlclean(scrapedtitle).replaceAll("Streaming","").trim();
			if (title.startsWith("Link to ")) title = title.substring(8);

			Log.d("Filmpertutti.peliculas", "title=[" + title + "], url=[" + url +"], thumbnail=[" + thumbnail + "]");
			// The item is routed to the "navigation" channel with a movie content type, so this
			// class does not scrape the film page itself.
			itemlist.add( new Item()
				.setChannel("navigation")
				.setAction("findvideos")
				.setTitle( title )
				.setUrl( url )
				.setThumbnail( thumbnail )
				.setFolder(true)
				.setHasContentDetails(true)
				.setContentType(Item.CONTENT_TYPE_MOVIE)
				.setContentTitle( title )
				.setContentThumbnail(thumbnail)
			);
		}
		
		try {
			// The "Avanti" link marks the next page; an empty match adds no entry, and a relative
			// link is resolved against the current URL.
			String next_page = PluginTools.find_single_match(data, "<a href=\"([^\"]+)\" >Avanti</a>");
			Log.d("Filmpertutti.peliculas", "next_page=" + next_page);
			if (!next_page.equals("")){
				String next_page_url = PluginTools.urljoin(parent.url,next_page);
				Log.d("Filmpertutti.peliculas", "next_page_url=" + next_page_url);
				itemlist.add( new Item(CHANNEL_NAME, "peliculas", ">> Next Page", next_page_url, "", "", "", true) );
			}
		}catch (Exception ex ){
			Log.e("Animeflv.series",".",ex);
		}
		
		return itemlist;
	}
}
