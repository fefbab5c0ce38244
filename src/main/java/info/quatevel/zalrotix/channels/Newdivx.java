/*
 * Builds the menu of this channel and scrapes its movie listing pages into Item lists. mainlist
 * returns a fixed set of sections, each tagged with this channel, the action "peliculas" and the
 * section's page address. peliculas downloads a page, cuts out the content block, and turns every
 * link, image and title match into a "navigation"/"findvideos" folder item. When the page has a
 * "Siguiente" link, it appends one more item with this channel, the action "peliculas" and the
 * resolved address of the next page.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.PluginTools;

import java.net.URL;
import java.util.ArrayList;

public class Newdivx {

	/**
	 * Public and not final; every item this channel builds for itself carries this value as its
	 * channel.
	 */
	public static String CHANNEL_NAME = "newdivx";

	public static ArrayList<Item> mainlist(Item parentItem) {

		Log.d("Newdivx.mainlist", ".");

		ArrayList<Item> itemlist = new ArrayList<Item>();

		itemlist.add(new Item(CHANNEL_NAME, "peliculas", "Novedades", "http://pelis24.com/index.php"));
		itemlist.add(new Item(CHANNEL_NAME, "peliculas", "Estrenos", "http://pelis24.com/estrenos"));
		itemlist.add(new Item(CHANNEL_NAME, "peliculas", "Recientes", "http://pelis24.com/index.php?do=lastnews"));
		itemlist.add(new Item(CHANNEL_NAME, "peliculas", "HD 720p", "http://pelis24.com/hd/"));
		itemlist.add(new Item(CHANNEL_NAME, "peliculas", "HD 480p", "http://pelis24.com/peliculas480p/"));
		itemlist.add(new Item(CHANNEL_NAME, "peliculas", "Peliculas en Castellano", "http://pelis24.com/pelicula-ca/"));
		itemlist.add(new Item(CHANNEL_NAME, "peliculas", "Peliculas 3D", "http://pelis24.com/pelicula-3d"));

		return itemlist;
	}

	public static ArrayList<Item> peliculas(Item item) {

		Log.d("Newdivx.peliculas", "item=" + item);
		ArrayList<Item> itemlist = new ArrayList<Item>();

		// Download the webpage
		String data = PluginTools.read(item.url);
		Log.d("Newdivx.peliculas", "body=" + data);

		// Extrae las entradas (carpetas)
		String bloque = PluginTools.find_single_match(data,
				"<div id='dle-content'>(.*?(?:<span class=\"thide pnext\">Siguiente</span></a>|$))");
		Log.d("Newdivx.peliculas", "bloque=" + bloque);

		// <a href="http://newdivx.com/peliculas/1145/hannah-montana-el-backstage-de-youtube-dvdrip-spanish"> Hannah
		// Montana: El Backstage De YouTube [DVDRip][Spanish]
		String patron = "<a href=\"([^\"]+)\"[^<]+";
		// <img
		// src="http://img82.imageshack.us/img82/7184/tvguide14p.jpg" alt="Sinopsis / Synopsis :" onerror="if(this.src !
		// = '' + dle_root + 'images/noposter.png') this.src = '' + dle_root +
		// 'images/noposter.png';" title="<b><u>Sinopsis / Synopsis :</u></b><div class='qhidden'><p><strong>TV
		// Guide </strong>\r\nes la revista con mas
		// <img class='imagenpos' src='" src="http://img82.imageshack.us/img82/7184/tvguide14p.jpg" alt="Sinopsis /
		// Synopsis :" onerror="if(this.src != '' src="http://img82.imageshack.us/img82/7184/tvguide14p.jpg" alt="Sinopsis
		// / Synopsis :" onerror="if(this.src != ''
		patron += "<img.*?src=\"([^\"]+)\" width=\"[^\"]+\" height=\"[^\"]+\" alt=\"[^\"]+\" title=\"([^\"]+)\"";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(bloque, patron);
		for (String[] match : matches) {

			// Title
			String scrapedurl = match[0];
			String scrapedthumbnail = match[1];
			String scrapedtitle = match[2];

			Log.d("Newdivx.peliculas", "title=[" + scrapedtitle + "], url=[" + scrapedurl + "], thumbnail=["
					+ scrapedthumbnail + "]");

			// The scraped title is the item's title; plot and extra stay empty and the item is a
			// folder.
			itemlist.add(new Item("navigation", "findvideos", // action
					scrapedtitle, // fulltitle
					scrapedurl, // url
					scrapedthumbnail, // thumbnail
					"", // plot
					"", // extra
					true)); // folder
		}

		// Extrae el paginador
		try {
			// The check below treats an empty result as meaning there is no further page.
			String next_page = PluginTools.find_single_match(data,
					"<a href=\"([^\"]+)\"><span class=\"thide pnext\">Siguiente</span></a>");
			Log.d("Newdivx.peliculas", "next_page=" + next_page);
			if (!next_page.equals("")) {
				// A relative link is resolved against the current page, so "/page/2/" keeps the
				// scheme and host of item.url and replaces its path.
				String next_page_url = new URL(new URL(item.url), next_page).toString();
				Log.d("Newdivx.peliculas", "scrapedurl=" + next_page_url);
				// The next page reuses the "peliculas" action, so opening it runs this same
				// scraper on the new address.
				itemlist.add(new Item(CHANNEL_NAME, "peliculas", "Página siguiente >>", next_page_url, "", "", "", true));
			}
		} catch (Exception e) {
			// A bad address is only logged; the items found so far are still returned.
			Log.e("Newdivx.peliculas", ".", e);
		}

		return itemlist;
	}

}
