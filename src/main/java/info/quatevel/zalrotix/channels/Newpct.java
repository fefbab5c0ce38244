/*
 * Builds the listings for one movie site. mainlist returns a fixed menu whose entries all lead to
 * peliculas. peliculas downloads a listing page, turns each movie entry into a folder item and
 * adds a pager item when the page links onward. Movie items carry the 'navigation' channel and the
 * 'findvideos' action, while the pager item returns to peliculas with the next page's URL.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.net.URL;
import java.util.ArrayList;

public class Newpct {

	/**
	 * Channel tag on the menu and pager items built here; movie items use 'navigation' instead.
	 */
	public static String CHANNEL_NAME = "newpct";
	
	public static Itemlist mainlist(Item item){
		
		Log.d("Newpct.mainlist",".");
		Itemlist itemlist = new Itemlist();

		itemlist.add(new Item(CHANNEL_NAME,"peliculas","Novedades","http://pelis24.com/index.php"));
		itemlist.add(new Item(CHANNEL_NAME,"peliculas","Estrenos","http://pelis24.com/estrenos"));
		itemlist.add(new Item(CHANNEL_NAME,"peliculas","Recientes","http://pelis24.com/index.php?do=lastnews"));
		itemlist.add(new Item(CHANNEL_NAME,"peliculas","HD 720p","http://pelis24.com/hd/"));
		itemlist.add(new Item(CHANNEL_NAME,"peliculas","HD 480p","http://pelis24.com/peliculas480p/"));
		itemlist.add(new Item(CHANNEL_NAME,"peliculas","Peliculas en Castellano","http://pelis24.com/pelicula-ca/"));
		itemlist.add(new Item(CHANNEL_NAME,"peliculas","Peliculas 3D","http://pelis24.com/pelicula-3d"));
		
		return itemlist;
	}
	
	public static Itemlist peliculas(Item item){
		Log.d("Newpct.peliculas","item="+ item);
		Itemlist itemlist = new Itemlist();
		
		// Download the page
		String data = PluginTools.read( item.url );
		Log.d("Newpct.peliculas","body="+ data);
		
		// The block runs from the content div up to and including the "Siguiente" link, so entries
		// after the pager are not scanned; a page without that link, the last one, is scanned to
		// its end.
		String bloque = PluginTools.find_single_match(data, "<div id='dle-content'>(.*?(?:<span class=\"thide pnext\">Siguiente</span></a>|$))");
		Log.d("Newpct.peliculas","bloque="+ bloque);
		
		// Extract the entries (folders)
		String patronvideos  = "<a href=\"([^\"]+)\"[^<]+"; // url
		// An entry matches only when its link is followed, before the next tag, by an img carrying
		// src, width, height, alt and title in that order; captures are read by position: 0 link,
		// 1 image, 2 title.
		patronvideos += "<img.*?src=\"([^\"]+)\" width=\"[^\"]+\" height=\"[^\"]+\" alt=\"[^\"]+\" title=\"([^\"]+)\""; // thumbnail, titulo

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(bloque, patronvideos);
		for (String[] match : matches){
			String scrapedurl = match[0];
			String scrapedthumbnail = match[1];
			String scrapedtitle = match[2];

			Log.d("Newpct.peliculas", "title=["+scrapedtitle+"], url=["+scrapedurl+"], thumbnail=["+scrapedthumbnail+"]");
			itemlist.add( new Item("navigation","findvideos",scrapedtitle,scrapedurl,scrapedthumbnail,"","",true) );
		}
		
		//<a href="http://pelis24.com/index.php?do=lastnews&amp;page=2"><span class="thide pnext">Siguiente</span></a>
		// Extrae el paginador
		try {
			// Searched in the whole page, not just in bloque.
			String next_page = PluginTools.find_single_match(data, "<a href=\"([^\"]+)\"><span class=\"thide pnext\">Siguiente</span></a>");
			Log.d("Newpct.peliculas","next_page="+next_page);
			if (!next_page.equals(""))
			{
				// A relative href such as '/estrenos/page/2/' takes the scheme and host of
				// item.url, and an absolute href is kept; a malformed one lands in the catch, and
				// the list is returned without a pager.
				String scrapedurl = new URL(new URL(item.url), next_page).toString();
				Log.d("Newpct.peliculas","scrapedurl="+scrapedurl);
				itemlist.add( new Item(CHANNEL_NAME,"peliculas","Página siguiente >>",scrapedurl,"","","",true) );
			}
		} catch (Exception e) {
			Log.e("Newpct.peliculas",".",e);
		}

		return itemlist;
	}
}
