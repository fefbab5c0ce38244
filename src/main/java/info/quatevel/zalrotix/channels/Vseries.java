/*
 * Scrapes a video catalogue website into menus of Item objects, with one static method per action
 * name that the created Items carry. A user moves from mainlist to the series or movie listings,
 * then to episodes, to the mirror table of a title, and finally to extract_url, which resolves one
 * mirror and passes it to Navigation.findvideos. Each public action only delegates to its get_
 * counterpart. Listing methods either fetch a plain HTML page or, when item.extra holds a form
 * body, POST it to a paginator endpoint whose escaped reply is unescaped first. Every request goes
 * through PluginTools, which handles cookies.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.core.Navigation;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Vseries {
	
	
	static boolean account=false;
	static String user="";
	static String password="";
	/**
	 * Set as the channel of every Item this class creates, tying their actions back to these
	 * methods.
	 */
	public static String CHANNEL_NAME = "vseries";
	
    /**
     * All three read overloads delegate to PluginTools.readWithCookies, passing null for any post
     * body or header list that is omitted.
     */
    public static String read(String url){
    	return PluginTools.readWithCookies(url, null, null);
    }

    public static String read(String url, String post){
    	return PluginTools.readWithCookies(url, post, null);
    }

	public static String read(String url, String post, ArrayList<Header> headers){
    	return PluginTools.readWithCookies(url, post, headers);
    }

	/**
	 * Chooses between a plain GET and a form POST by looking at item.extra. An empty extra fetches
	 * item.url as is. Any other value is sent as the POST body with a browser-like User-Agent and
	 * a form content type. The reply is then unescaped, so the listing regexes written for plain
	 * pages also match paginator output.
	 */
	public static String getDataFromJsonResponse(Item item) {
		
		Log.d("Vseries.getDataFromJsonResponse", "item="+item.toString());
	
	    String data;
			
		if ("".equals(item.extra)) {
			data = read(item.url);
			Log.d("Vseries.getDataFromJsonResponse", "data="+data);
		} else {
			ArrayList<Header> headers = new ArrayList<Header>();
			headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0"));
			headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
			data = read(item.url, item.extra, headers);
			Log.d("Vseries.getDataFromJsonResponse", "data="+data);
			// The paginator returns escaped HTML inside JSON
			data = data.replace("\\\"", "\"").replace("\\/", "/");
			Log.d("Vseries.getDataFromJsonResponse", "data="+data);
		}
		
		Log.d("Vseries.getDataFromJsonResponse", "data="+data);
		return data;
	}
    
    public static Itemlist mainlist(Item item) {
		Log.d("Vseries.mainlist", ".");

		Itemlist itemlist = new Itemlist();
		
		// Its url is empty because menuseries builds a fixed menu without reading anything.
		itemlist.add(new Item(CHANNEL_NAME, "menuseries", "Series", ""));
		itemlist.add(new Item(CHANNEL_NAME, "peliculas", "Películas", "http://vserie.com/peliculas"));
		
		return itemlist;
	}

	public static Itemlist menuseries(Item item) {
		Log.d("Vseries.menuseries", ".");
		
		Itemlist itemlist = new Itemlist();
		
		// Both entries point to the same page. novedades parses only its recently-updated block,
		// while series parses the whole listing through getDataFromJsonResponse with an empty
		// extra, which means a plain GET.
		itemlist.add(new Item(CHANNEL_NAME, "novedades", "Últimos episodios", "http://vserie.com/series"));
		itemlist.add(new Item(CHANNEL_NAME, "series", "Todas", "http://vserie.com/series"));
		
		return itemlist;
	}

	public static Itemlist novedades(Item item) {
		Log.d("Vseries.novedades", "item="+item);
		Itemlist itemlist = new Itemlist();
		return get_novedades(item);
	}

	public static Itemlist get_novedades(Item item) {
		Log.d("Vseries.get_novedades", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		// 1. Obtener el HTML
		String body = read(item.url);
		Log.d("Vseries.get_novedades", "body="+body);
		
		// 2. Obtener los contenidos
		body = PluginTools.find_single_match(body, "ltimas Series Actualizadas</h2[^<]+<div id=\"listado\">(.*?)</ul>");
		String patron = "<li><a href=\"([^\"]+)\"><img src=\"([^\"]+)[^<]+<h3>([^<]+)</h3></a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);

		for (String[] match : matches) {
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = PluginTools.urljoin(item.url, match[1]);
			// "(C: 5 T: 2)" -> " 2x05"
			String title = PluginTools.htmlclean(match[2]).replaceAll("\\(C: (\\d) T: (\\d+)\\)", " $2x0$1").replaceAll("\\(C: (\\d+) T: (\\d+)\\)", " $2x$1");
			Log.d("Vseries.get_novedades", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add(new Item()
				.setChannel(CHANNEL_NAME)
				.setAction("findvideos")
				.setTitle(title).setUrl(url).setThumbnail(thumbnail)
				.setFolder(true)
				.setHasContentDetails(true)
				.setContentType(Item.CONTENT_TYPE_SERIE)
				.setContentSerieName(title)
				.setContentPlot("")
				.setContentThumbnail(thumbnail)
			);
		}
		
		return itemlist;
	}

	public static Itemlist series(Item item) {
		Log.d("Vseries.series", "item="+item);
		Itemlist itemlist = new Itemlist();
		return get_series(item);
	}

	public static Itemlist get_series(Item item) {
		Log.d("Vseries.get_series", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		// 1. Obtener el HTML
		String body = getDataFromJsonResponse(item);
		
		// 2. Obtener los contenidos
		String patron = "title=\"([^\"]+)\"[^<]+<a href=\"(http.//vserie.com/serie/[^\"]+)\"><img src=\"([^\"]+)\"";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);

		for (String[] match : matches) {
			String title = PluginTools.htmlclean(match[0]);
			String url = PluginTools.urljoin(item.url, match[1]);
			String thumbnail = PluginTools.urljoin(item.url, match[2]);
			Log.d("Vseries.get_series", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add(new Item()
				.setChannel(CHANNEL_NAME)
				.setAction("episodios")
				.setTitle(title).setUrl(url).setThumbnail(thumbnail)
				.setFolder(true)
				.setHasContentDetails(true)
				.setContentType(Item.CONTENT_TYPE_SERIE)
				.setContentSerieName(title)
				.setContentThumbnail(thumbnail)
			);
		}
		
		// A next-page item is added only when this page gave results, so an empty page ends the
		// chain. The first HTML page moves to the paginator with last=39. Each paginator page adds
		// 35 to the last value in its own extra, for example 39, then 74, then 109.
		if (itemlist.size()>0) {
			if (item.url.indexOf("/paginador/")==-1) {
				itemlist.add(new Item()
					.setChannel(CHANNEL_NAME)
					.setAction("series")
					.setTitle(">> Página siguiente")
					.setUrl("http://vserie.com/api/paginador/").setExtra("tipo=series&last=39")
					.setFolder(true)
				);
			} else {
				String actual = PluginTools.find_single_match(item.extra, "last\\=(\\d+)");
				// Expects extra to contain last= followed by digits. The paginator items built
				// above always set it in that form.
				String siguiente = String.valueOf(Integer.parseInt(actual)+35);
				itemlist.add(new Item()
					.setChannel(CHANNEL_NAME)
					.setAction("series")
					.setTitle(">> Página siguiente")
					.setUrl("http://vserie.com/api/paginador/").setExtra("tipo=series&last="+siguiente)
					.setFolder(true)
				);
			}
		}

		return itemlist;
	}

	public static Itemlist episodios(Item item) {
		Log.d("Vseries.episodios", "item="+item);
		Itemlist itemlist = new Itemlist();
		return get_episodios(item);
	}

	public static Itemlist get_episodios(Item item) {
		Log.d("Vseries.get_episodios", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		// 1. Obtener el HTML
		String body = read(item.url);
		Log.d("Vseries.get_episodios", "body="+body);

		// The plot is stored on the incoming item. That item then becomes the parent content of
		// every episode item, so the episodes inherit the series plot.
		item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(body, "<div id=\"info\">(.*?)</div>"));
		Log.d("Vseries.get_episodios", "contentPlot="+item.contentPlot);

		// 2. Obtener los contenidos
		body = PluginTools.find_single_match(body, "<div id=\"listado\">(.*?)</ul>");
		String patron = "<a href=\"([^\"]+)\">([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);

		for (String[] match : matches) {
			String url = PluginTools.urljoin(item.url, match[0]);
			String title = PluginTools.htmlclean(match[1]);
			String thumbnail = "";
			Log.d("Vseries.get_episodios", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add(new Item()
				.setChannel(CHANNEL_NAME)
				.setAction("findvideos")
				.setTitle(title).setUrl(url).setThumbnail(thumbnail)
				.setFolder(true)
				.setParentContent(item)
				.setContentEpisodeTitle(title)
			);
		}

		return itemlist;
	}

	public static Itemlist peliculas(Item item) {
		Log.d("Vseries.peliculas", "item="+item);
		Itemlist itemlist = new Itemlist();
		return get_peliculas(item);
	}

	public static Itemlist get_peliculas(Item item) {
		Log.d("Vseries.get_peliculas", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		// 1. Obtener el HTML
		String body = getDataFromJsonResponse(item);
		Log.d("Vseries.get_peliculas", "body="+body);
		
		// 2. Obtener los contenidos
		String patron = "title=\"([^\"]+)\"[^<]+<a href=\"(http.//vserie.com/pelicula/[^\"]+)\"><img src=\"([^\"]+)\"";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);

		for (String[] match : matches) {
			String title = PluginTools.htmlclean(match[0]);
			String url = PluginTools.urljoin(item.url, match[1]);
			String thumbnail = PluginTools.urljoin(item.url, match[2]);
			Log.d("Vseries.get_peliculas", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add(new Item()
				.setChannel(CHANNEL_NAME)
				.setAction("findvideos")
				.setTitle(title).setUrl(url).setThumbnail(thumbnail)
				.setFolder(true)
				.setHasContentDetails(true)
				.setContentType(Item.CONTENT_TYPE_MOVIE)
				.setContentTitle(title)
				.setContentThumbnail(thumbnail)
			);
		}
		
		if (itemlist.size()>0) {
			if (item.url.indexOf("/paginador/")==-1) {
				itemlist.add(new Item()
					.setChannel(CHANNEL_NAME)
					.setAction("peliculas")
					.setTitle(">> Página siguiente")
					.setUrl("http://vserie.com/api/paginador/").setExtra("tipo=peliculas&last=40")
					.setFolder(true)
				);
			} else {
				String actual = PluginTools.find_single_match(item.extra, "last\\=(\\d+)");
				String siguiente = String.valueOf(Integer.parseInt(actual)+35);
				itemlist.add(new Item()
					.setChannel(CHANNEL_NAME)
					.setAction("peliculas")
					.setTitle(">> Página siguiente")
					.setUrl("http://vserie.com/api/paginador/").setExtra("tipo=peliculas&last="+siguiente)
					.setFolder(true)
				);
			}
		}
		
		return itemlist;
	}

	public static Itemlist findvideos(Item item) {
		Log.d("Vseries.findvideos", "item="+item);
		Itemlist itemlist = new Itemlist();
		return get_findvideos(item);
	}

	public static Itemlist get_findvideos(Item item) {
		Log.d("Vseries.get_findvideos", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		// 1. Obtener el HTML
		String body = read(item.url);
		Log.d("Vseries.get_findvideos", "body="+body);

		// Overwrites the plot of the incoming item from this page. The item is then attached as
		// parent to each mirror item.
		item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(body, "<div id=\"info\">(.*?)</div>"));

		// 2. Obtener los contenidos
		String patron;
		// Matches one table row of seven cells. Groups 0 to 3 are server, language, subtitles and
		// quality, the next two cells are skipped, and group 4 is the href in the descarga cell.
		patron = "<tr[^<]+";
		patron += "<td>([^<]*)</td[^<]+";
		patron += "<td>([^<]*)</td[^<]+";
		patron += "<td>([^<]*)</td[^<]+";
		patron += "<td>([^<]*)</td[^<]+";
		patron += "<td>[^<]*</td[^<]+";
		patron += "<td>[^<]*</td[^<]+";
		patron += "<td class=\"descarga\"><a href=\"([^\"]+)\"";
		
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);

		for (String[] match : matches) {
			String nombre_servidor = match[0];
			String idioma = match[1];
			String subs = match[2];
			String calidad = match[3];
			String scrapedurl = match[4];
			
			String subtitulos = "";
			// The subtitle part is added only when the cell is not blank. For example, server "S",
			// language "L", subs "E" and quality " HD " give "Mirror en S (L, sub E) (Calidad
			// HD)".
			if (!subs.trim().equals("")) {
				subtitulos = ", " + PluginTools.htmlclean("sub "+ subs);
			}

			String title = "Mirror en " + nombre_servidor + " (" + PluginTools.htmlclean(idioma) + subtitulos +") (Calidad " + calidad.trim() + ")";
			String url = PluginTools.urljoin(item.url, scrapedurl);
			String thumbnail = "";
			Log.d("Vseries.get_findvideos", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			
			itemlist.add(new Item()
				.setChannel(CHANNEL_NAME)
				.setAction("extract_url")
				.setTitle(title).setUrl(url)
				.setExtra(item.url)
				.setFolder(true)
				.setParentContent(item)
			);

		}

		return itemlist;
	}

	public static Itemlist extract_url(Item item) {
		Log.d("Vseries.extract_url", "item="+item);
		Itemlist itemlist = new Itemlist();
		return get_extract_url(item);
	}

	public static Itemlist get_extract_url(Item item) {
		Log.d("Vseries.get_extract_url", "item="+item);
		
		String data = "";
		
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0"));
		// item.extra holds the mirror table page set by get_findvideos.
		headers.add(new BasicHeader("Referer", item.extra));

		Log.d("Vseries.get_extract_url", "item.extra="+item.extra);
		
		// Asks for the redirect target of the mirror link. When a Location header comes back, that
		// URL itself is the text scanned for video links.
		data = PluginTools.getLocationHeaderFromResponse(item.url, null, headers);
		
		// Without a redirect, read the page itself
		if ("".equals(data)) {
			data = read(item.url, null, headers);
		}
		
		Log.d("Vseries.get_extract_url", "data="+data);
		
		// The list of video items comes from Navigation.findvideos scanning data. Each result is
		// tagged with the mirror item as its parent, so the content details set earlier stay with
		// the playable entry.
		Itemlist itemlist = Navigation.findvideos(data);
		Log.d("Vseries.get_extract_url", "itemlist de "+itemlist.size()+" elementos");
		
		for (Item videoItem : itemlist.getArrayList()) {
			videoItem.setParentContent(item);
		}
		
		return itemlist;
	}
}
