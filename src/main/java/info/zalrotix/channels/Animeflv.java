/*
 * Scrapes one anime streaming site into menus of Items. Each Item's action names a static method
 * here: mainlist leads to novedades, submenu and search, and submenu leads to letras, generos and
 * series. Those lead on to series, series to episodios, and episodios and novedades to findvideos,
 * which passes the page's video data to Navigation.findvideos. Every page fetch goes through read,
 * which sends fixed browser-like headers and repairs the text encoding. The pages are then cut up
 * with the regular-expression helpers of PluginTools.
 */
package info.zalrotix.channels;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.ItemComparator;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;
import info.zalrotix.core.Navigation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Animeflv {
	public static String CHANNEL_NAME = "animeflv";

	/**
	 * The headers are built on the first call to read and shared by all later calls.
	 */
	private static ArrayList<Header> CHANNEL_REQUEST_HEADERS = null;
	/**
	 * Fetches a page and re-decodes it: the characters are turned back into ISO-8859-1 bytes and
	 * read as UTF-8, and then HTML entities are unescaped, so "&aacute;" becomes "á". If a step
	 * throws, the error is logged and the text from the last finished step is returned.
	 */
	public static String read(String url) {
		if (CHANNEL_REQUEST_HEADERS==null) {
			CHANNEL_REQUEST_HEADERS = new ArrayList<Header>();
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Accept-Encoding","gzip, deflate"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Cache-Control","max-age=0"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Connection","keep-alive"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Accept-Language","es-ES,es;q=0.8,en-US;q=0.5,en;q=0.3"));
		}
		
		String body = PluginTools.readWithCookies(url,null,CHANNEL_REQUEST_HEADERS);
		
		try {
			body = new String(body.getBytes("iso-8859-1"), "utf-8");
			body = StringEscapeUtils.unescapeHtml4(body);
		} catch (Exception e){
			Log.e("Animeflv.read", ".", e);
		}
		
		return body;
	}
	
	/**
	 * The search entry has an empty URL, because search builds its own URL from the typed text.
	 */
	public static Itemlist mainlist(Item item){
		Log.d("Animeflv.mainlist",".");

		Itemlist itemlist = new Itemlist();
		itemlist.add(new Item(CHANNEL_NAME,"novedades","Últimos episodios","http://animeflv.net/"));
		itemlist.add(new Item(CHANNEL_NAME,"submenu","Series","http://animeflv.net/animes/?orden=nombre&mostrar=series"));
		itemlist.add(new Item(CHANNEL_NAME,"submenu","OVAS","http://animeflv.net/animes/?orden=nombre&mostrar=ovas"));
		itemlist.add(new Item(CHANNEL_NAME,"submenu","Peliculas","http://animeflv.net/animes/?orden=nombre&mostrar=peliculas"));
		itemlist.add(new Item(CHANNEL_NAME,"search","Buscar...",""));

		return itemlist;
	}

	public static Itemlist submenu(Item item){
		Log.d("Animeflv.submenu",".");
		Itemlist itemlist = new Itemlist();

		// All three entries reuse the listing URL. The last one inserts "en-emision/", so
		// ".../animes/?orden=nombre&mostrar=series" becomes
		// ".../animes/en-emision/?orden=nombre&mostrar=series".
		itemlist.add(new Item(CHANNEL_NAME,"letras","Todas por orden alfabético",item.url));
		itemlist.add(new Item(CHANNEL_NAME,"generos","Todas por género",item.url));
		itemlist.add(new Item(CHANNEL_NAME,"series","En emisión",item.url.replaceAll("/animes/","/animes/en-emision/")));

		return itemlist;
	}

	/**
	 * Searches with the text in item.extra by pointing item.url at the search page and reusing
	 * series to parse the results. URL-encoding turns "one piece" into "one+piece". Afterwards the
	 * URL is reset to empty, as mainlist created it. On an exception the error is logged and an
	 * empty list is returned.
	 */
	public static Itemlist search(Item item){
		Log.d("Animeflv.search",".");
		Itemlist itemlist = new Itemlist();
		try
		{
			item.url = "http://animeflv.net/animes/?buscar="+URLEncoder.encode(item.extra, "utf-8");
			itemlist = series(item);
			item.url="";
		}
		catch (Exception e)
		{
			Log.e("Animeflv.search",".",e);
		}
		
		return itemlist;
	}
		
	/**
	 * The page is first cut to the alfabeto_box div. Each link's href, resolved against the page
	 * URL, and its text then become a folder Item whose action is series.
	 */
	public static Itemlist letras(Item item){
		Log.d("Animeflv.letras","item="+item);
		Itemlist itemlist = new Itemlist();

		// ------------------------------------------------------
		// Descarga la pagina
		// ------------------------------------------------------
		String data = read(item.url);
		// ------------------------------------------------------
		
		// ------------------------------------------------------
		// Extrae las entradas (carpetas)
		// ------------------------------------------------------
		data = PluginTools.find_single_match(data,"<div class=\"alfabeto_box\"(.*?)</div>");
		String patron  = "<a href=\"([^\"]+)[^>]+>([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		
		for (String[] match:matches) {
			String scrapedurl = PluginTools.urljoin(item.url,match[0]);
			String scrapedtitle = match[1];
			String scrapedthumbnail = "";
			Log.d("Animeflv.letras", "title=["+scrapedtitle+"], url=["+scrapedurl+"], thumbnail=["+scrapedthumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME, "series" , scrapedtitle , scrapedurl, scrapedthumbnail, "","",true)); 
		}
		
		return itemlist;
	}
	
	/**
	 * Works like letras, but inside the generos_box div.
	 */
	public static Itemlist generos(Item item){
		Log.d("Animeflv.generos","item="+item);
		Itemlist itemlist = new Itemlist();

		// ------------------------------------------------------
		// Descarga la pagina
		// ------------------------------------------------------
		String data = read(item.url);
		// ------------------------------------------------------
		
		// ------------------------------------------------------
		// Extrae las entradas (carpetas)
		// ------------------------------------------------------
		data = PluginTools.find_single_match(data,"<div class=\"generos_box\"(.*?)</div>");
		String patron  = "<a href=\"([^\"]+)[^>]+>([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		
		for (String[] match:matches) {
			String scrapedurl = PluginTools.urljoin(item.url,match[0]);
			String scrapedtitle = match[1];
			String scrapedthumbnail = "";
			Log.d("Animeflv.generos", "title=["+scrapedtitle+"], url=["+scrapedurl+"], thumbnail=["+scrapedthumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME, "series" , scrapedtitle , scrapedurl, scrapedthumbnail, "", "", true)); 
		}
		
		return itemlist;
	}
	
	public static Itemlist novedades(Item item){
		Log.d("Animeflv.novedades","item="+item);
		Itemlist itemlist = new Itemlist();

		// ------------------------------------------------------
		// Descarga la pagina
		// ------------------------------------------------------
		String data = read(item.url);
		Log.d("Animeflv.novedades","body="+data);
		// ------------------------------------------------------
		
		// ------------------------------------------------------
		// Extrae las entradas (carpetas)
		// ------------------------------------------------------
		String patron  = "<div class=\"not\"[^<]+<a href=\"([^\"]+)\" title=\"([^\"]+)\"[^<]+<img class=\"[^\"]+\" src=\"([^\"]+)\"[^<]+<span class=\"tit_ep\"><span class=\"tit\">([^<]+)<";
		// The groups are, in order, the link, its title attribute, the image src and the episode
		// title text. The title attribute is unused, and the shown title comes from match[3].
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		
		for (String[] match:matches) {
			String scrapedurl = PluginTools.urljoin(item.url,match[0]);
			String scrapedtitle = match[3];
			String scrapedthumbnail = PluginTools.urljoin(item.url,match[2]);
			String scrapedplot = "";
			Log.d("Animeflv.novedades", "title=["+scrapedtitle+"], url=["+scrapedurl+"], thumbnail=["+scrapedthumbnail+"]");
			// Each latest-episode entry goes straight to findvideos. It carries series-typed
			// content details with the episode title as the series name and an empty plot.
			Item nuevoitem = new Item().setChannel(CHANNEL_NAME).setAction("findvideos").setTitle(scrapedtitle).setUrl(scrapedurl).setThumbnail(scrapedthumbnail).setFolder(true).setHasContentDetails(true).setContentType(Item.CONTENT_TYPE_SERIE).setContentSerieName(scrapedtitle).setContentPlot(scrapedplot).setContentThumbnail(scrapedthumbnail);
			itemlist.add(nuevoitem);
		}
		
		return itemlist;
	}
	
	public static Itemlist series(Item item){
		Log.d("Animeflv.series","item="+item);
		Itemlist itemlist = new Itemlist();

		// ------------------------------------------------------
		// Descarga la pagina
		// ------------------------------------------------------
		String data = read(item.url);
		// ------------------------------------------------------
		
		// ------------------------------------------------------
		// Extrae las entradas (carpetas)
		// ------------------------------------------------------
		String patron  = "<div class=\"aboxy_lista\"[^<]+";
			   // The image is taken from data-original rather than src. Because the groups come in
			   // the order link, image, title, synopsis, the title is match[2] and the thumbnail
			   // is match[1].
			   patron += "<a href=\"([^\"]+)\"[^<]+<img class=\"[^\"]+\" src=\"[^\"]+\" data-original=\"([^\"]+)\"[^<]+</a[^<]+";
			   patron += "<span[^<]+</span[^<]+";
			   patron += "<a[^>]+>([^<]+)</a.*?";
			   patron += "<div class=\"sinopsis\">(.*?)</div";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		
		for (String[] match:matches) {
			String scrapedurl = PluginTools.urljoin(item.url,match[0]);
			String scrapedtitle = match[2];
			String scrapedthumbnail = PluginTools.urljoin(item.url,match[1]);
			String scrapedplot = match[3];
			Log.d("Animeflv.series", "title=["+scrapedtitle+"], url=["+scrapedurl+"], thumbnail=["+scrapedthumbnail+"]");
			Item nuevoitem = new Item().setChannel(CHANNEL_NAME).setAction("episodios").setTitle(scrapedtitle).setUrl(scrapedurl).setThumbnail(scrapedthumbnail).setPlot(scrapedplot).setFolder(true).setHasContentDetails(true).setContentType(Item.CONTENT_TYPE_SERIE).setContentSerieName(scrapedtitle).setContentPlot(scrapedplot).setContentThumbnail(scrapedthumbnail);
			itemlist.add(nuevoitem);
		}
		
		try {
			
			// The next-page link is the anchor whose text is "»", and an empty match means there
			// is no further page. When one is found, a series item is appended so that this same
			// method parses the next page.
			String next_page = PluginTools.find_single_match(data, "<a href=\"([^\"]+)\">\u00BB</a>");
			Log.d("Animeflv.series", "next_page="+next_page);
			if (!next_page.equals("")) {
				String next_page_url = PluginTools.urljoin(item.url,next_page);
				Log.d("Animeflv.series", "next_page_url="+next_page_url);
				itemlist.add( new Item(CHANNEL_NAME, "series" , ">> Página siguiente" , next_page_url, "", "", "", true));
		   	}
		} catch(Exception e){
			Log.e("Animeflv.series", ".", e);
		}
		
		return itemlist;
	}
	
	public static Itemlist episodios(Item item){
		Log.d("Animeflv.episodios","item="+item);
		Itemlist itemlist = new Itemlist();

		// ------------------------------------------------------
		// Descarga la pagina
		// ------------------------------------------------------
		String data = read(item.url);
		// ------------------------------------------------------
		
		// ------------------------------------------------------
		// Extrae las entradas (carpetas)
		// ------------------------------------------------------
		data = PluginTools.find_single_match(data,"<div class=\"tit\">Listado de episodios.*?</div>(.*?)</ul>");
		// Links are searched only inside the block after the "Listado de episodios" heading, up to
		// its closing ul.
		String patron  = ""; 
			   patron += "<li><a href=\"([^\"]+)\">([^<]+)</a></li>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		
		for (String[] match:matches) {
			// The episode number is the digits after the series title in the link text, and
			// Pattern.quote makes the title match literally. "Title 7" gives "1x07" and "Title 12"
			// gives "1x12". When nothing matches, the title is just "1x".
			String episodio = PluginTools.find_single_match(match[1], Pattern.quote(item.title)+"\\s+(\\d+)");
			String scrapedtitle = "";
			if (episodio.length()==1)
				scrapedtitle ="1x0"+episodio;
			else
				scrapedtitle ="1x"+episodio;
			String scrapedurl = PluginTools.urljoin(item.url,match[0]);
			String scrapedthumbnail = "";
			String scrapedplot = "";
			Log.d("Animeflv.episodios", "title=["+scrapedtitle+"], url=["+scrapedurl+"], thumbnail=["+scrapedthumbnail+"]");
			// Each episode keeps the series item as its parent content, so the series details
			// travel with it into findvideos.
			itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("findvideos").setTitle(scrapedtitle).setUrl(scrapedurl).setThumbnail(scrapedthumbnail).setPlot(scrapedplot).setFolder(true).setParentContent(item).setContentEpisodeTitle(scrapedtitle)); 
		}
		// ------------------------------------------------------
		
		Collections.sort(itemlist.getArrayList(), new ItemComparator());
		
		return itemlist;
	}
	
	public static Itemlist findvideos(Item item){
		Log.d("Animeflv.findvideos","item="+item);

		Itemlist itemlist = Navigation.findvideos( (PluginTools.find_single_match(read(item.url),"var videos = (.*?)$")).replaceAll("\\\\", "").replaceAll("\\/", "/") );
		Log.d("Animeflv.findvideos","itemlist de "+itemlist.size()+" elementos");
		
		// Each video found is linked back to the episode item as its parent content.
		for (Item videoItem : itemlist.getArrayList())
		{
			videoItem.setParentContent(item);
		}
		
		return itemlist;
	}
}
