/*
 * Scrapes a film site. mainlist offers fixed entries, categorias reads one dropdown section of the
 * home page into category links, and search builds a query URL and reuses peliculas. peliculas
 * turns a listing page into items that send each film page to the navigation channel's findvideos,
 * plus a next-page item that comes back to it. Pages are fetched through read, which only
 * unescapes HTML entities.
 */
package info.zalrotix.channels;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class Filmpertutti {
	public static String CHANNEL_NAME = "filmpertutti";

	/**
	 * Decodes entities so that scraped titles and option labels no longer contain &amp; forms. If
	 * unescaping fails, the error is logged and the raw text is returned.
	 */
	public static String read(String url) {
		String data = PluginTools.read(url);
		try {
			data = StringEscapeUtils.unescapeHtml4(data);
		} catch (Exception ex) {
			Log.e("Filmpertutti.read", ".", ex);
		}
		return data;
	}

	public static Itemlist mainlist(Item item) {
		Log.d("Filmpertutti.mainlist", ".");
		Itemlist itemlist = new Itemlist();

		itemlist.add( new Item(CHANNEL_NAME, "peliculas", "Ultimi film inseriti", "http://www.filmxtutti.org/" ) );
		// The extra must equal the label of the option just before the wanted section, because
		// categorias builds its section pattern from it.
		itemlist.add( new Item(CHANNEL_NAME, "categorias", "Categorie film", "http://www.filmxtutti.org/" ).setExtra("Categorie Film") );
		itemlist.add( new Item(CHANNEL_NAME, "categorias", "Serie TV", "http://www.filmxtutti.org/").setExtra("Serie Tv" ) );
		itemlist.add( new Item(CHANNEL_NAME, "categorias", "Anime Cartoon", "http://www.filmxtutti.org/").setExtra("Anime Cartoon") );
		itemlist.add( new Item(CHANNEL_NAME, "search", "Search...", ""));

		return itemlist;
	}

	/**
	 * Expects the query text in item.extra, URL-encodes it into the search path and reuses
	 * peliculas. item.url is cleared afterwards. A null extra or an encoding failure is logged,
	 * and an empty list is returned.
	 */
	public static Itemlist search(Item item) {
		Log.d("Animeflv.search", ".");
		Itemlist itemlist = new Itemlist();

		try {
			item.url = "http://www.filmpertutti.eu/search/" + URLEncoder.encode(item.extra, "utf-8");
			itemlist = peliculas(item);
			item.url = "";
		} catch (Exception ex) {
			Log.e("Animeflv.search", ".", ex);
		}

		return itemlist;
	}

	public static Itemlist categorias(Item item) {
		Log.d("Filmpertutti.categorias", "item=" + item);
		Itemlist itemlist = new Itemlist();

		String url = item.url;
		String data = read(url);
		// Keeps only the options that follow the option labelled item.extra, whose value is one
		// character, up to the closing select. For example, extra "Serie Tv" keeps just that
		// dropdown's entries.
		data = PluginTools.find_single_match(data, "<option value=\".\">" + item.extra + "</option>(.*?)</select>");
		String patron = "<option value=\"([^\"]+)\">([^<]+)</option>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		for ( String[] match : matches ) {
			// Option values are resolved against the page URL, so relative and absolute values
			// both work.
			String scrapedurl = PluginTools.urljoin(url, match[0]);
			String scrapedthumbnail = "";
			String scrapedtitle = match[1];
			Log.d("Filmpertutti.categorias", "title=[" + scrapedtitle + "], url=[" + scrapedurl + "], thumbnail=[" + scrapedthumbnail + "]");
			itemlist.add( new Item(CHANNEL_NAME, "peliculas", scrapedtitle, scrapedurl, scrapedthumbnail, "", "", true ) );
		}

		return itemlist;
	}

	public static Itemlist peliculas(Item item) {
		Log.d("Filmpertutti.peliculas", "item=" + item);
		Itemlist itemlist = new Itemlist();

		String data = read(item.url);
		String patron = "<div class=\"xboxcontent\">\\s*";
		// Quotes around href and title are optional, and each group stops at > or ", so an
		// unquoted attribute is captured up to the tag end.
		patron += "<h2><a href=\"?([^>\"]+)\"?.*?title=\"?([^>\"]+)\"?.*?<img.*?src=\"([^>\"]+)";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		for ( String[] match : matches ) {
			String scrapedurl = match[0];
			String scrapedtitle = match[1];
			String scrapedthumbnail = match[2];
			String url = scrapedurl;
			String thumbnail = scrapedthumbnail;
			String title = PluginTools.htmlclean(scrapedtitle).replaceAll("Streaming", "").trim();
			// substring(8) drops "Link to " with its trailing space: "Link to Foo" becomes "Foo".
			if (title.startsWith("Link to")) {
				title = title.substring(8);
			}
			Log.d("Filmpertutti.peliculas", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");

	    	// These items route to the navigation channel, not back to this class, so film pages
	    	// are resolved by its findvideos.
	    	itemlist.add( new Item()
			  	.setChannel("navigation")
			  	.setAction("findvideos")
			  	.setTitle(title)
			  	.setUrl(url)
			  	.setThumbnail(thumbnail)
			  	.setFolder(true)
	            .setHasContentDetails(true)
		        .setContentType(Item.CONTENT_TYPE_MOVIE)
	            .setContentTitle(title)
	            .setContentThumbnail(thumbnail)          	
			  	);
		}

		try {
			String next_page = PluginTools.find_single_match(data, "<a href=\"([^\"]+)\" >Avanti</a>");
			Log.d("Filmpertutti.peliculas", "next_page=" + next_page);
			if (!(next_page.equals(""))) {
				// The Avanti href is joined to the current URL so that a relative link resolves,
				// and the new item re-enters peliculas.
				String next_page_url = PluginTools.urljoin(item.url, next_page);
				Log.d("Filmpertutti.peliculas", "next_page_url=" + next_page_url);
				itemlist.add(new Item(CHANNEL_NAME, "peliculas", ">> Next Page", next_page_url, "", "", "", true));
			}
		} catch (Exception ex) {
			Log.e("Animeflv.series", ".", ex);
		}

		return itemlist;
	}

}
