/*
 * Builds browse menus for another movie site in the same way as the other channel: mainlist gives
 * fixed entries, letras and generos scrape menu links into peliculas listings, and peliculas leads
 * to findvideos. read sends GET-style requests only, with no post, through one lazily built shared
 * header list. It also unescapes HTML entities, so every regex here runs on decoded text. Relative
 * links are resolved with urljoin against the current page. findvideos stores the movie's plot on
 * the incoming item and sets that item as the parent of each video item found.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.core.Navigation;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Zpeliculas {

	public static String CHANNEL_NAME = "Zpeliculas";

	/**
	 * Filled on the first read call and shared by all later requests.
	 */
	private static ArrayList<Header> CHANNEL_REQUEST_HEADERS = null;
	
	public static String read(String url){
		if (CHANNEL_REQUEST_HEADERS == null) {
			CHANNEL_REQUEST_HEADERS = new ArrayList<Header>();
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0"));
			// Unlike the other channel, compressed responses are requested here.
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Accept-Encoding", "gzip, deflate"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Cache-Control", "max-age=0"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Connection", "keep-alive"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Accept-Language", "es-ES,es;q=0.8,en-US;q=0.5,en;q=0.3"));
		}

		String body = PluginTools.readWithCookies(url, null, CHANNEL_REQUEST_HEADERS);

		try {
			// The charset repair runs first, so that unescaping works on the corrected text.
			// "&amp;" becomes "&". If either step throws, the logged exception is swallowed, and
			// the result of any step that already succeeded is kept.
			body= new String(body.getBytes("iso-8859-1") , "utf-8" );
			body = StringEscapeUtils.unescapeHtml4(body);
	    }
		catch(Exception e) {
			Log.e("Zpeliculas.mainlist", ".", e);
	    }

		return body;
	}

	
	public static Itemlist mainlist(Item item) {
		Log.d("Zpeliculas.mainlist", ".");
		Itemlist itemlist = new Itemlist();
		
		itemlist.add( new Item(CHANNEL_NAME,"peliculas","Últimas añadidas","http://www.zpeliculas.com"));
		itemlist.add( new Item(CHANNEL_NAME,"generos","Últimas por género","http://www.zpeliculas.com"));
		itemlist.add( new Item(CHANNEL_NAME,"letras","Últimas por letra","http://www.zpeliculas.com"));

		return itemlist;
	}

	public static Itemlist letras(Item item){
		Log.d("Zpeliculas.letras", "item="+item);
		Itemlist itemlist = new Itemlist();

		// Only the sortmenu list is searched. Its relative hrefs are joined with the page URL.
		String body = PluginTools.find_single_match(read(item.url), "<ul id=\"sortmenu\">(.*?)</ul>");
		String patron = "<a href=\"([^\"]+)[^>]+><span>([^<]+)<";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		for (String[] match: matches){
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = "";
			String title = match[1];
			Log.d("Zpeliculas.letras", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME,"peliculas",title,url,thumbnail,"","",true));
		}
		
		return itemlist;
	}

	public static Itemlist generos(Item item){
		Log.d("Zpeliculas.generos", "item="+item);
		Itemlist itemlist = new Itemlist();

		// Same approach as letras, using the genres list.
		String body = PluginTools.find_single_match(read(item.url), "<ul class=\"genres\">(.*?)</ul>");
		String patron = "<a href=\"([^\"]+)[^>]+><span>([^<]+)";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		for (String[] match: matches){
			String url = PluginTools.urljoin(item.url,match[0]);
			String thumbnail = "";
			String title = match[1];
			Log.d("Zpeliculas.generos", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME,"peliculas",title,url,thumbnail,"","",true));
		}

		return itemlist;
	}

	public static Itemlist peliculas(Item item){
		Log.d("Zpeliculas.peliculas", "item="+item);
		Itemlist itemlist = new Itemlist();

		String data = read(item.url);
		Log.d("Zpeliculas.peliculas", "data="+data);
		// Limits matching to the movie block, which ends where the navigation div starts. Each
		// leftpane block up to the float:right div is one movie.
		String body = PluginTools.find_single_match(data,"<div class=\"shortmovies\">(.*?)<div class=\"navigation ignore-select\" align=\"center\">");
		String patron = "<div class=\"leftpane\">(.*?)<div style=\"float\\:right\">";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		for (String[] match: matches){
			String scrapedurl = PluginTools.find_single_match(match[0],"<a href=\"([^\"]+)\"");
			String scrapedthumbnail = PluginTools.find_single_match(match[0], "<img src=\"([^\"]+)\"");
			String scrapedtitle = PluginTools.find_single_match(match[0], "<div class=\"shortname\">([^<]+)");
			String scrapedcalidad = PluginTools.find_single_match(match[0], "<div class=\"shortname\">[^<]+</div[^<]+<div class=\"[^\"]+\">([^<]+)");
			String scrapedyear = PluginTools.find_single_match(match[0], "<div class=\"year[^>]+>([^<]+)");
			String scrapedidioma = PluginTools.find_single_match(match[0], "<div class=\"year[^>]+>[^<]+</div[^<]+<div class[^>]+>([^<]+)");
			// For example, "Name (2010) [Español] [HD]".
			String title = scrapedtitle +" ("+ scrapedyear +") ["+ scrapedidioma +"] ["+ scrapedcalidad +"]";
			String url = PluginTools.urljoin(item.url, scrapedurl);
			String thumbnail = PluginTools.urljoin(item.url, scrapedthumbnail);
		    Log.d("Zpeliculas.peliculas", "title=[" + title + "], url=["+url+"], thumbnail=["+thumbnail+"]");
		    // Marks the item as a movie with content details, and reuses the composed title and
		    // thumbnail as its content title and thumbnail.
		    itemlist.add( new Item()
		    .setChannel(CHANNEL_NAME)
		    .setAction("findvideos")
		    .setTitle(title)
		    .setUrl(url)
		    .setThumbnail(thumbnail)
		    .setFolder(true)
		    .setHasContentDetails(true)
		    .setContentType(Item.CONTENT_TYPE_MOVIE)
		    .setContentTitle(title)
		    .setContentThumbnail(thumbnail));
		}
		
		// Extrae la marca de siguiente página
		try{
			// The whole page is searched here, not body, because body stops before the navigation
			// div that holds the next link.
			String next_page = PluginTools.find_single_match(data, "<a href=\"([^\"]+)\">Siguiente");
			Log.d("Zpeliculas.peliculas", "next_page="+ next_page);
			if (!next_page.equals("")){
				String next_page_url = PluginTools.urljoin(item.url, next_page);
				Log.d("Zpeliculas.peliculas", "next_page_url="+ next_page_url);
				itemlist.add( new Item(CHANNEL_NAME,"peliculas",">> Página siguiente",next_page_url,"","","",true));
			}
		}catch(Exception e){
			Log.e("Zpeliculas.peliculas", ".", e);
		}
		
		return itemlist;
	}

	public static Itemlist findvideos(Item item){
		Log.d("Zpeliculas.findvideos", "item="+item);
		String body = read(item.url);
		// The plot must be set on item before the loop below, so that the parent given to each
		// video item already carries it.
		item.contentPlot = PluginTools.htmlclean( PluginTools.find_single_match(body, "<div class=\"contenttext\">([^<]+)") );
		Log.d("Zpeliculas.findvideos", "contentPlot="+item.contentPlot);

		// The list returned by Navigation.findvideos is the one returned from here, with each
		// entry linked to item below.
		Itemlist itemlist = Navigation.findvideos(body);
		Log.d("Zpeliculas.findvideos", "itemlist de "+itemlist.size()+" elementos");
		
		for (Item videoItem : itemlist.getArrayList()){
			videoItem.setParentContent(item);
		}

		return itemlist;
	}
}
