/*
 * Turns pages of one download site into Itemlist entries whose action names the method in this
 * class that handles them next. Entries flow mainlist → menu → lista → findvideos → extract_url,
 * and mainlist also offers a search entry that feeds lista. search reuses lista by placing a form
 * body in item.extra: lista sends a plain GET when extra is empty and a cookie-keeping POST
 * otherwise. Several methods change fields of the Item they receive, such as url, extra and
 * contentPlot, before returning.
 */
package info.zalrotix.channels;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;
import info.zalrotix.core.Navigation;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Divxatope
{
	static public String CHANNEL_NAME = "divxatope";
	static public String LOGIN = "YOUR_LOGIN";
	static public String PASSWORD = "YOUR_PASSWORD";

	public static String read(String url)
	{
		return PluginTools.read(url);
	} 
	
	public static Itemlist mainlist(Item item)
	{
		Log.d("Divxatope.mainlist", ".");
		Itemlist itemlist = new Itemlist();

		// The extra value is the menu label that menu uses as its regex anchor: "Peliculas" makes
		// menu look for the <ul> right after a link whose text ends in "Peliculas".
		itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("menu").setTitle("Películas").setUrl("http://www.divxatope.com/").setExtra("Peliculas"));
		itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("menu").setTitle("Series").setUrl("http://www.divxatope.com/").setExtra("Series"));
		// This entry has no URL; search reads the query text from item.extra and supplies the URL
		// itself.
		itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("search").setTitle("Buscar..."));

		return itemlist;
	}

	public static Itemlist search(Item item)
	{
		Log.d("Divxatope.search", ".");
		Itemlist itemlist = new Itemlist();
		
		try
		{
			// The query text is saved so item.extra can be put back after being swapped for the
			// form body.
			String buscado = item.extra;
			item.url = "http://www.divxatope.com/buscar/descargas";  
			// For example, the query "star wars" becomes "search=star+wars", and the non-empty
			// extra makes lista POST it.
			item.extra = "search=" + URLEncoder.encode(item.extra, "utf-8");
			itemlist = lista(item);
			// Resetting url and extra leaves the search item in the same state for the next call.
			item.url = "";
			item.extra = buscado;
		}
		catch (Exception e)
		{
			Log.e("Divxatope.search", ".", e);
		}
		
		return itemlist;
	}

	public static Itemlist menu(Item item)
	{
		Log.d("Divxatope.menu", ".");
		Itemlist itemlist = new Itemlist();
		
		String body = Divxatope.read(item.url);
		
		// The lazy group keeps only the first <ul> after the label, so other menus are left out.
		body = PluginTools.find_single_match(body, item.extra + "</a[^<]+<ul(.*?)</ul>");
		
		// match[0] is the single-quoted href and match[1] is the link text, which becomes the
		// title.
		String patron = "<li><a.*?href='([^']+)'[^>]+>([^<]+)</a></li>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		
		for (String [] match : matches)
		{
			String title = match[1];
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = "";
			String plot = "";
			
			Log.d("Divxatope.menu", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
			itemlist.add(new Item(CHANNEL_NAME, "lista", title, url, thumbnail, plot, "", true));
		}
		
		return itemlist;
	}
	
	public static Itemlist lista(Item item)
	{
		Log.d("Divxatope.lista", "item=" + item);
		Itemlist itemlist = new Itemlist();

		String body;
		// An empty extra means a normal page fetch. Any other value is sent as a form-encoded POST
		// body, with cookies kept and a browser User-Agent header.
		if ("".equals(item.extra))
			body = Divxatope.read(item.url);
		else
		{
			ArrayList<Header> headers = new ArrayList<Header>();
			headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0"));
			headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
			body = PluginTools.readWithCookies(item.url, item.extra, headers);
		}
		
		// The four groups are the result link, the cover image, the <h2> title and the <strong>
		// content, which holds quality or episode text.
		String patron = "<li [^<]+";
		patron += "<a href=\"([^\"]+)\".*?";
		patron += "<img class=\"[^\"]+\" src=\"([^\"]+)\"[^<]+";
		patron += "<h2[^>]+\">([^<]+)</h2[^<]+";
		patron += "<strong[^>]+>(.*?)</strong>";

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);

		for (String [] match : matches)
		{
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = PluginTools.urljoin(item.url, match[1]);
			// The title and the cleaned <strong> text are joined as "title (detail)".
			String title = match[2].trim() + " (" + PluginTools.htmlclean(match[3]) + ")";
			
			// Reformatea los episodios, pasa de "Temp X Cap Y" a "XxYY"
			title = title.replaceAll("Temp (\\d+) Cap (\\d)([^\\d])", "$1x0$2$3");
			// A "Cap 5" followed by a non-digit becomes "2x05" in the line above, so "Temp 2 Cap 5
			// " gives "2x05 ". "Temp 2 Cap 13" skips that rule because a digit follows the 1, and
			// becomes "2x13" here. A single-digit chapter at the very end, "Temp 2 Cap 5", is not
			// padded and gives "2x5".
			title = title.replaceAll("Temp (\\d+) Cap (\\d+)", "$1x$2");

			Log.d("Divxatope.lista", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");

			// Every result is tagged CONTENT_TYPE_MOVIE, series episodes included.
			itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("findvideos").setTitle(title).setUrl(url).setThumbnail(thumbnail).setFolder(true).setHasContentDetails(true).setContentType(Item.CONTENT_TYPE_MOVIE).setContentTitle(title).setContentThumbnail(thumbnail));
		}
		
		// Página siguiente
		try
		{
			String next_page = PluginTools.find_single_match(body, "<li><a href=\"([^\"]+)\">Next</a></li>");
			Log.d("Divxatope.lista", "next_page=" + next_page);
			if (!next_page.equals(""))
			{
				String next_page_url = PluginTools.urljoin(item.url, next_page);
				Log.d("Divxatope.lista", "next_page_url=" + next_page_url);
				// The next-page entry opens lista, also after a search, so the following page is
				// read with a plain GET.
				itemlist.add(new Item(CHANNEL_NAME, "lista", ">> Página siguiente", next_page_url, "", "", "", true));
			}
		}
		catch (Exception e)
		{
			Log.e("Divxatope.lista", ".", e);
		}

		return itemlist;
	}

	public static Itemlist findvideos(Item item)
	{
		Log.d("Divxatope.findvideos", "item=" + item);
		Itemlist itemlist = new Itemlist();

		// The download-page URL is rewritten to the online-view page before fetching. The caller's
		// item keeps the rewritten URL, and mirror links are resolved against it.
		item.url = item.url.replaceAll("divxatope.com/descargar/", "divxatope.com/ver-online/");

		String body = Divxatope.read(item.url);

		// The description is stored on the item, which then becomes the parent content of every
		// entry built below.
		item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(body, "<div class=\"post-entry[^>]+>(.*?)</div>")).trim();
		
		// Torrent
		String torrent_link = PluginTools.find_single_match(body, "href=\"http://tumejorserie.*?url=([^\"]+)\"");
		// The torrent URL is the value of the url= query parameter in the outbound link. It
		// becomes a non-folder playable entry for the navigation channel.
		if (!"".equals(torrent_link))
		{
			Log.d("Divxatope.findvideos", "torrent_link=" + torrent_link);
			itemlist.add(new Item().setChannel("navigation").setAction("playable").setTitle("Vídeo en torrent").setServer("torrent").setUrl(torrent_link).setFolder(false).setParentContent(item));
		}
		
		// Vídeos
		String patron = "<div class=\"box1\"[^<]+<img[^<]+</div[^<]+";
		patron += "<div class=\"box2\">([^<]+)</div[^<]+";
		patron += "<div class=\"box3\">([^<]+)</div[^<]+";
		patron += "<div class=\"box4\">([^<]+)</div[^<]+";
		patron += "<div class=\"box5\">(.*?)</div[^<]+";
		patron += "<div class=\"box6\">([^<]+)<";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		
		// Two lists keep page order inside each group while putting "Ver en" mirrors before
		// download mirrors.
		Itemlist itemlist_ver = new Itemlist();
		Itemlist itemlist_descargar = new Itemlist();
		
		for (String [] match : matches)
		{
			String url = PluginTools.urljoin(item.url, match[3]);
			String thumbnail = "";
			String title =  "Mirror en " + match[0] + " (" + match[2] + ") (" + match[1] + ")";
			if (!"".equals(match[4].trim())) title += " (" + match[4].trim() + ")";
			
			Log.d("Divxatope.lista", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
			
			Item new_item = new Item().setChannel(CHANNEL_NAME).setAction("extract_url").setTitle(title).setUrl(url).setThumbnail(thumbnail).setFolder(true).setParentContent(item);
			
			if (match[4].startsWith("Ver en"))
				itemlist_ver.add(new_item);
			else
				itemlist_descargar.add(new_item);
		}
		
		// Primero los mirror de ver
		for (Item new_item : itemlist_ver.getArrayList())
			itemlist.add(new_item);
		//Despues los mirror de descargar
		for (Item new_item : itemlist_descargar.getArrayList())
			itemlist.add(new_item);

		//Si no pudo crear una lista se intenta crearla desde la pagina general
		if (itemlist.size() == 0)
		{
			// This fallback runs only when neither a torrent link nor any mirror was found. The
			// whole page body is handed to Navigation.findvideos.
			itemlist = Navigation.findvideos(body);
			Log.d("Divxatope.findvideos", "itemlist de " + itemlist.size() + " elementos");
			for (Item videoItem : itemlist.getArrayList())
				videoItem.setParentContent(item);
		}

		return itemlist;
	}

	public static Itemlist extract_url(Item item)
	{
		Log.d("Divxatope.extract_url", "item=" + item);
		
		// Unlike findvideos, this passes the mirror URL itself rather than page HTML.
		Itemlist itemlist = Navigation.findvideos(item.url);
		Log.d("Divxatope.extract_url", "itemlist de " + itemlist.size() + " elementos");
		for (Item videoItem : itemlist.getArrayList())
			videoItem.setParentContent(item); 
		
		return itemlist;
	}
}
