/*
 * Builds menus of Items for one video channel by downloading its pages and picking fields out of
 * the HTML with regular expressions. read fetches a page with a fixed set of browser-like headers
 * and repairs its text, and each listing method passes its Item's url to read. Every Item returned
 * carries an action string naming another method here, leading from the main menu through
 * submenus, search, series and episodes to findvideos, which hands the video data to Navigation.
 * The only shared state is the lazily built header list.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.ItemComparator;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.core.Navigation;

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
	 * Built on the first read call and reused by every later one; never reset.
	 */
	private static ArrayList<Header> CHANNEL_REQUEST_HEADERS = null;
	
	public static String read(String url) {
		
		// Crea y carga los headers
		if (CHANNEL_REQUEST_HEADERS==null) {
			CHANNEL_REQUEST_HEADERS = new ArrayList<Header>();
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Accept-Encoding", "gzip, deflate"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Cache-Control", "max-age=0"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Connection", "keep-alive"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Accept-Language", "es-ES,es;q=0.8,en-US;q=0.5,en;q=0.3"));
		}

		String body = PluginTools.readWithCookies(url,null,CHANNEL_REQUEST_HEADERS);

		try {
			// The characters are turned back into bytes, one per char, as ISO-8859-1 and decoded
			// as UTF-8, so UTF-8 pages that were read as Latin-1 get their accented characters
			// back; HTML entities are then unescaped. If either step throws, the error is logged
			// and the body is returned as it stood at that point.
			body = new String (body.getBytes ("iso-8859-1"), "utf-8");
			body=StringEscapeUtils.unescapeHtml4(body);
		} catch (Exception e) {
			Log.e("Animeflv.read", ".", e);
		}

		return body;
	}
	
	/**
	 * Fixed entry menu; the search entry has an empty url because search builds its own from the
	 * user's text.
	 */
	public static Itemlist mainlist(Item item) {
		Log.d("Animeflv.mainlist",".");
		
		Itemlist itemlist = new Itemlist();
		itemlist.add( new Item(CHANNEL_NAME, "novedades", "Últimos episodios", "http://animeflv.net/"));
		itemlist.add( new Item(CHANNEL_NAME, "submenu", "Series", "http://animeflv.net/animes/?orden=nombre&mostrar=series"));
		itemlist.add( new Item(CHANNEL_NAME, "submenu", "OVAS", "http://animeflv.net/animes/?orden=nombre&mostrar=ovas"));
		itemlist.add( new Item(CHANNEL_NAME, "submenu", "Peliculas", "http://animeflv.net/animes/?orden=nombre&mostrar=peliculas"));
		itemlist.add( new Item(CHANNEL_NAME, "search", "Buscar...", ""));
		
		return itemlist;
	}
	
	public static Itemlist submenu(Item item) {
		Log.d("Animeflv.submenu",".");
		
		Itemlist itemlist = new Itemlist();
		itemlist.add( new Item(CHANNEL_NAME, "letras", "Todas por orden alfabético", item.url));
		itemlist.add( new Item(CHANNEL_NAME, "generos", "Todas por género", item.url));
		// Same listing URL with the path rewritten, e.g. "/animes/?orden=nombre&mostrar=ovas"
		// becomes "/animes/en-emision/?orden=nombre&mostrar=ovas".
		itemlist.add( new Item(CHANNEL_NAME, "series", "En emisión", item.url.replaceAll("/animes/", "/animes/en-emision/")));

		return itemlist;
	}

	public static Itemlist search(Item item) {
		Log.d("Animeflv.search",".");
		Itemlist itemlist = new Itemlist();

		try {

			// The text typed in the search dialog arrives in item.extra and is URL-encoded as
			// UTF-8, so spaces become "+". series then parses the result page like any listing,
			// next-page link included, and the url is reset to empty afterwards. If encoding or
			// series throws, the empty list is returned and the url is left set.
			item.url = "http://animeflv.net/animes/?buscar="+URLEncoder.encode(item.extra,"utf-8");
			itemlist = series(item);

			item.url = "";

		} catch(Exception e) {
			Log.e("Animeflv.search", ".", e);
		}

		return itemlist;
	}
	
	public static Itemlist letras(Item item) {
		Log.d("Animeflv.letras", "item="+item);
		Itemlist itemlist = new Itemlist();

		// Only links inside the alphabet box are read; each becomes a folder Item handled by
		// series, with its href joined to the page URL.
		String body = PluginTools.find_single_match( read(item.url), "<div class=\"alfabeto_box\"(.*?)</div>" );
		String patron = "<a href=\"([^\"]+)[^>]+>([^<]+)</a>";
		
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		for (String[] match : matches) {
			String url = PluginTools.urljoin( item.url, match[0]);
			String thumbnail = "";
			String title = match[1];
			Log.d("Animeflv.letras", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME, "series", title, url, thumbnail, "", "", true));
		}
		return itemlist;
	}

	
	public static Itemlist generos(Item item) {
		Log.d("Animeflv.generos", "item="+item);
		Itemlist itemlist = new Itemlist();

		// Works like letras but over the genre box.
		String body = PluginTools.find_single_match( read(item.url), "<div class=\"generos_box\"(.*?)</div>" );
		String patron = "<a href=\"([^\"]+)[^>]+>([^<]+)</a>";
		
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		for (String[] match : matches) {
			String url = PluginTools.urljoin( item.url, match[0]);
			String thumbnail = "";
			String title = match[1];
			Log.d("Animeflv.generos", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME, "series", title, url, thumbnail, "", "", true));
		}
		return itemlist;
	}

	public static Itemlist novedades(Item item) {
		Log.d("Animeflv.novedades", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		String body = read(item.url);
		Log.d("Animeflv.novedades", "body="+body);
		
		// Groups: 1 episode link, 2 title attribute (not read), 3 image src, 4 visible episode
		// title.
		String patron = "<div class=\"not\"[^<]+<a href=\"([^\"]+)\" title=\"([^\"]+)\"[^<]+<img class=\"[^\"]+\" src=\"([^\"]+)\"[^<]+<span class=\"tit_ep\"><span class=\"tit\">([^<]+)<";
		
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		for ( String[] match : matches ) {

			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = PluginTools.urljoin(item.url, match[2]);
			String title = match[3];
			Log.d("Animeflv.novedades", "title=[" + title + "], url=["+url+"], thumbnail=[" + thumbnail + "]");
			
			itemlist.add( new Item()
					.setChannel(CHANNEL_NAME)
					.setAction("findvideos")
					.setTitle(title)
					.setUrl(url)
					.setThumbnail( thumbnail )
					.setFolder( true )
					.setHasContentDetails( true )
					.setContentType( Item.CONTENT_TYPE_SERIE )
					.setContentSerieName( title )
					.setContentPlot("")
					.setContentThumbnail( thumbnail ) );
		}
		return itemlist;
	}
	
    public static Itemlist series(Item item) {
        Log.d("Animeflv.series", "item=" + item);
        
        Itemlist itemlist = new Itemlist();
        String body = read(item.url);
        
        // Groups: 1 series link, 2 lazy-load image from data-original, 3 series name, 4 synopsis
        // HTML, which becomes both plot and content plot.
        String patron="<div class=\"aboxy_lista\"[^<]+";
    			patron += "<a href=\"([^\"]+)\"[^<]+<img class=\"[^\"]+\" src=\"[^\"]+\" data-original=\"([^\"]+)\"[^<]+</a[^<]+";
    			patron += "<span[^<]+</span[^<]+";
    			patron += "<a[^>]+>([^<]+)</a.*?";
    			patron += "<div class=\"sinopsis\">(.*?)</div";
    	
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        for ( String[] match : matches )
        {
        	String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = PluginTools.urljoin(item.url, match[1]);
			String title = match[2];
			String plot = match[3];

			Log.d("Animeflv.series", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
			
			itemlist.add( new Item()
					.setChannel(CHANNEL_NAME)
					.setAction("episodios")
					.setTitle(title)
					.setUrl(url)
					.setThumbnail( thumbnail )
					.setPlot( plot )
					.setFolder( true )
					.setHasContentDetails( true )
					.setContentType( Item.CONTENT_TYPE_SERIE )
					.setContentSerieName( title )
					.setContentPlot( plot )
					.setContentThumbnail( thumbnail ) );
        }

        try {
	    	// <li><a href="/animes/sokkou-no-regios/">&raquo;</a></li>
	        String next_page = PluginTools.find_single_match(body, "<a href=\"([^\"]+)\">»</a>");
	        
	        Log.d("Animeflv.series", "next_page="+next_page);
	        
	        if (! next_page.equals("")) {
	            String next_page_url = PluginTools.urljoin(item.url, next_page);
	            
	            Log.d("Animeflv.series", "next_page_url="+next_page_url);
	            
	            itemlist.add( new Item(CHANNEL_NAME, "series", ">> Página siguiente" , next_page_url,"","","",true));
	        }
        } catch(Exception e) {
        	Log.e("Animeflv.series", ".", e );
        }
        
        return itemlist;
    }
    
    public static Itemlist episodios(Item item) {
		Log.d("Animeflv.episodios", "item="+item);
		
		Itemlist itemlist = new Itemlist();
		
		// Descarga la página
		String body = PluginTools.find_single_match( read(item.url), "<div class=\"tit\">Listado de episodios.*?</div>(.*?)</ul>");

		// Extrae los episodios
		//<li><a href="/ver/1216/13-uzumaki-13">Uzumaki 13</a></li>
		String patron = "<li><a href=\"([^\"]+)\">([^<]+)</a></li>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		for ( String[] match : matches ) {
			
			// Takes the number that follows the series title in the link text; the title is quoted
			// so regex characters in it match literally.
			String episodio = PluginTools.find_single_match(match[1], Pattern.quote(item.title)+"\\s+(\\d+)");
			
			String title ;
			
			// Pads to two digits: "7" gives "1x07" and "12" gives "1x12". With no number the
			// result is "1x", and the trimmed link text is used instead.
			if (episodio.length()==1) {
				title = "1x0" + episodio;
			} else {
				title = "1x" + episodio;
			}
			
			if ("1x".equals(title)) title = match[1].trim();
			
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = "";
			String plot = "";
			Log.d("Animeflv.episodios", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( 
					new Item()
						.setChannel(CHANNEL_NAME)
						.setAction("findvideos")
						.setTitle( title )
						.setUrl( url )
						.setThumbnail( thumbnail )
						.setPlot( plot )
						.setFolder( true )
						.setParentContent( item )
						.setContentEpisodeTitle( title ) );
		}

		// The list is reordered in place by ItemComparator before it is returned.
		Collections.sort(itemlist.getArrayList(),new ItemComparator() );
		
		return itemlist;
	}
    
    public static Itemlist findvideos(Item item) {
        String body;
		
		Log.d("Animeflv.findvideos", "item=" + item);
        
        // Captures the text after "var videos = " up to where $ matches; removing every backslash
        // turns escaped slashes such as \/ back into /.
        body = PluginTools.find_single_match( read(item.url), "var videos = (.*?)$");
        body = body.replaceAll("\\\\", "").replaceAll("\\/", "/");
        
		Itemlist itemlist = Navigation.findvideos(body);

		Log.d("Animeflv.findvideos", "itemlist de "+itemlist.size()+" elementos");
		// Each video Item links back to the episode Item so it keeps the episode's details.
		for (Item videoItem : itemlist.getArrayList()) {
			videoItem.setParentContent(item);
		}
		
		return itemlist;
    }
}
