/*
 * Scrapes the pelis24 site into Item lists for a browsing menu. mainlist returns fixed entries.
 * categorias turns one named block of the home page into links back to peliculas. peliculas lists
 * the movies on a page and adds a next-page entry. Each step fetches through read, which unescapes
 * HTML entities, then narrows the text with PluginTools regular expressions. Each Item's action
 * string names the method meant to handle it next, such as "categorias" or "peliculas".
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class Pelis24 {
	
	public static String CHANNEL_NAME = "pelis24";
	
	/**
	 * Unescaping runs after the fetch and inside its own try, so if it throws, the fetched text is
	 * still returned, only left escaped.
	 */
	public static String read(String url) {
		String data = "";
		data = PluginTools.read( url );
		try{
			data = StringEscapeUtils.unescapeHtml4(data);
		}
		catch(Exception e){
			Log.e("Pelis24.read",".",e);
		}
		
		return data;
	}

	public static Itemlist mainlist(Item item){
		Log.d("Pelis24.mainlist",".");
		Itemlist itemlist = new Itemlist();
		
		itemlist.add(new Item(CHANNEL_NAME,"peliculas","Últimas añadidas","http://pelis24.com/index.php"));
		// The extra value is the bold heading that categorias searches for to isolate one block of
		// the home page. All three entries share the same URL and differ only in this value.
		itemlist.add(new Item(CHANNEL_NAME,"categorias","Últimas por género","http://pelis24.com/index.php").setExtra("CATEGORIAS"));
		itemlist.add(new Item(CHANNEL_NAME,"categorias","Últimas por calidades","http://pelis24.com/index.php").setExtra("CALIDADES"));
		itemlist.add(new Item(CHANNEL_NAME,"categorias","Últimas por idiomas","http://pelis24.com/index.php").setExtra("IDIOMAS"));
		
		return itemlist;
	}
	
	public static Itemlist peliculas(Item item){ 
		Log.d("Pelis24.peliculas","item="+item);
		Itemlist itemlist = new Itemlist();
		
		String data = read( item.url ); 
		// Narrows the page to the content block. The captured span reaches past the navigation
		// div, so the next-page link searched for below is still inside data.
		data = PluginTools.find_single_match( data, "<div id='dle-content'>(.*?<div class=\"navigation\">.*?)</div[^<]+</div[^<]+</div>");
		
		// Each movie box runs up to its postbottom div. Title, link, thumbnail and plot are then
		// matched inside the box one at a time, so markup that doesn't fit one field affects only
		// that field.
		String patron = "<div class=\"movie_box\">(.*?)<div class=\"postbottom\">";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		
		for (String[] match : matches) {
			String scrapedtitle = PluginTools.find_single_match(match[0], "<h3>([^<]+)</h3>");
			String scrapedurl = PluginTools.find_single_match(match[0], "<a href=\"([^\"]+)\"><img class=\"homethumb\"");
			String scrapedthumbnail = PluginTools.find_single_match(match[0], "<img class=\"homethumb\".*?src=\"([^\"]+)\"");
			String scrapedplot = PluginTools.find_single_match(match[0], "<span class=\"pop_desc\">(.*?)</span>");
			
			String url = scrapedurl.trim();
			String thumbnail = scrapedthumbnail.trim();
			String title = scrapedtitle;
			String plot = scrapedplot.trim();

			
			Log.d("Pelis24.peliculas","title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			
			// Movie items go to the "navigation" channel, not this one, with action findvideos.
			// The title is the only field left untrimmed.
			itemlist.add( new Item("navigation", "findvideos", title, url, thumbnail, plot, "", true));
		}
		
		// Paginador
		String next_page = PluginTools.find_single_match(data, "<a href=\"([^\"]+)\"><span class=\"thide pnext");
		Log.d("Pelis24.peliculas","next_page="+next_page);
		// A next-page link adds an entry that calls peliculas again, with the link resolved
		// against the current URL.
		if (!next_page.equals("")){
			itemlist.add( new Item(CHANNEL_NAME, "peliculas", ">> Página siguiente", PluginTools.urljoin(item.url, next_page), "", "", "", true));
		}
		
		return itemlist;
	}
	
	public static Itemlist categorias(Item item){ 
		Log.d("Pelis24.categorias","item="+item);
		Itemlist itemlist = new Itemlist();
		
		String data = read( item.url );
		// item.extra, set by mainlist, picks the block. For "IDIOMAS" the pattern becomes
		// <b>IDIOMAS</b>(.*?)</ul>.
		data = PluginTools.find_single_match(data, "<b>"+item.extra+"</b>(.*?)</ul>");
		
		String patron = "<a href=\"([^\"]+)\"><b>([^<]+)</b></a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		
		for (String[] match : matches) {
			String scrapedurl = match[0];
			String scrapedthumbnail = "";
			String scrapedtitle = match[1];
			String scrapedplot = "";
			String url = PluginTools.urljoin(item.url,scrapedurl);			
			// These two category links are rewritten to other site paths. The check runs after
			// urljoin, so the comparison is against the absolute URL.
			if (url.equals("http://pelis24.com/movies/bluray/")) url = "http://pelis24.com/pelicula-3d/"; // Corrección
			if (url.equals("http://pelis24.com/movies/dvdrip/")) url = "http://pelis24.com/peliculas480p/"; // Corrección
			String thumbnail = scrapedthumbnail;
			String title = scrapedtitle;
			String plot = scrapedplot;

			Log.d("Pelis24.categorias","title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME, "peliculas", title, url, thumbnail, plot, "", true));
		}
		
		return itemlist;
	}
	
}
