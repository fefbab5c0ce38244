/*
 * Scrapes the seriesdanko site into Item lists for browsing series. mainlist offers latest
 * additions, an alphabetical index and search. novedades, series and search produce series items,
 * and letras produces letter links that lead to series. episodios lists a series' episodes,
 * findvideos lists the mirrors for an episode, and extracturl passes one mirror to
 * Navigation.findvideos. Each Item's action string names the next method in that chain, and the
 * item above is passed down through setParentContent. read returns the page as fetched, without
 * unescaping HTML entities.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.core.Navigation;

import java.net.URLEncoder;
import java.util.ArrayList;

public class Seriesdanko {

	public static String CHANNEL_NAME = "seriesdanko";

	public static String read(String url) {
		return PluginTools.read(url);
	}

	public static Itemlist mainlist(Item item) {
		Log.d("Seriesdanko.mainlist", ".");
		Itemlist itemlist = new Itemlist();

		itemlist.add(new Item(CHANNEL_NAME, "novedades", "Últimas añadidas",
				"http://seriesdanko.com/"));
		itemlist.add(new Item(CHANNEL_NAME, "letras",
				"Todas por orden alfabético", "http://seriesdanko.com/"));
		// The search entry has an empty URL, because search builds the URL itself from item.extra.
		itemlist.add(new Item(CHANNEL_NAME, "search", "Buscar...", ""));

		return itemlist;
	}

	public static Itemlist search(Item item) {
		Log.d("Seriesdanko.search", ".");
		Itemlist itemlist = new Itemlist();
		try {
			// The query in item.extra is URL-encoded as UTF-8, e.g. "dr house" becomes "dr+house".
			// item.url is borrowed to carry the search URL into series.
			item.url = "http://seriesdanko.com/pag_search.php?q1="
					+ URLEncoder.encode(item.extra, "utf-8");
			itemlist = series(item);
			// Clearing item.url afterwards leaves the search entry as it was. If an exception
			// occurs first, the reset is skipped and an empty list is returned.
			item.url = "";
		} catch (Exception e) {
			Log.e("Seriesdanko.search", ".", e);
		}
		return itemlist;
	}

	public static Itemlist novedades(Item item) {
		Log.d("Seriesdanko.novedades", "item=" + item);
		Itemlist itemlist = new Itemlist();

		String data = read(item.url);
		// Each post runs from its title heading to its body div. Link, thumbnail and title are
		// then matched inside it, and the link only where its href starts with serie.
		String patron = "(<h3 class='post-title entry-title'>.*?<div class='post-body entry-content')";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,
				patron);
		for (String[] match : matches) {
			String scrapedurl = PluginTools.find_single_match(match[0],
					"href=\"(serie.+?)\">");
			String scrapedthumbnail = PluginTools.find_single_match(match[0],
					"src='(.+?)'");
			String scrapedtitle = PluginTools.find_single_match(match[0],
					"class='post-title entry-title'>(.+?)<");
			
			String url = PluginTools.urljoin(item.url, scrapedurl);
			String thumbnail = PluginTools.urljoin(item.url, scrapedthumbnail);
			String title = scrapedtitle;

			Log.d("Seriesdanko.novedades", "title=[" + title + "], url=["
					+ url + "], thumbnail=[" + thumbnail + "]");

			itemlist.add(new Item().setChannel(CHANNEL_NAME)
								   .setAction("episodios")
					               .setTitle(title)
					               .setUrl(url)
					               .setThumbnail(thumbnail)
					               .setFolder(true)
					               .setHasContentDetails(true)
					               .setContentTitle(title)
					               .setContentThumbnail(thumbnail));
		}
		return itemlist;
	}

	public static Itemlist letras(Item item) {
		Log.d("Seriesdanko.letras", "item=" + item);
		Itemlist itemlist = new Itemlist();

		String data = read(item.url);
		data = PluginTools.find_single_match(data,
				"<span class='letrasmini'>Series por letra(.*?)</div>");
		String patron = "<a href='([^']+)'[^>]+>([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,
				patron);

		for (String[] match : matches) {
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = "";
			String title = match[1];
			String plot = "";

			Log.d("Seriesdanko.letras", "title=[" + title + "], url=[" + url
					+ "], thumbnail=[" + thumbnail + "]");
			itemlist.add(new Item(CHANNEL_NAME, "series", title, url,
					thumbnail, plot, "", true));

		}

		return itemlist;
	}

	public static Itemlist series(Item item) {
		Log.d("Seriesdanko.series", "item=" + item);
		Itemlist itemlist = new Itemlist();

		String data = read(item.url);

		String patron = "<div[^<]+<a href='(serie.php[^']+)' title='Capitulos de: ([^']+)'><img class='ict' src='([^']+)'";

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,
				patron);
		// When no plain serie.php links are found, the pattern is retried with ../serie.php links.
		// urljoin resolves either form against item.url.
		if (matches.size() == 0) {
			patron = "<div[^<]+<a href='(../serie.php[^']+)' title='Capitulos de: ([^']+)'><img class='ict' src='([^']+)'";

			matches = PluginTools.find_multiple_matches(data, patron);
		}
		for (String[] match : matches) {			
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = PluginTools.urljoin(item.url, match[2]);
			String title = match[1];

			Log.d("Seriesdanko.series", "title=[" + title + "], url=[" + url
					+ "], thumbnail=[" + thumbnail + "]");
			
			itemlist.add(new Item().setChannel(CHANNEL_NAME)
					               .setAction("episodios")
					               .setTitle(title)
					               .setUrl(url)
					               .setThumbnail(thumbnail)
					               .setFolder(true)
					               .setHasContentDetails(true)
					               .setContentTitle(title)
					               .setContentThumbnail(thumbnail));
		}

		return itemlist;
	}

	public static Itemlist episodios(Item item) {
		Log.d("Seriesdanko.episodios", "item=" + item);
		Itemlist itemlist = new Itemlist();

		String data = read(item.url);

		// The plot is read from the whole page, before data is narrowed below. It is stored on the
		// incoming series item, which every episode then gets as parent content.
		item.contentPlot = PluginTools.find_single_match(data,
				"<div style=\"[^\"]+\"></div>(.*?)</div>");
		
		item.contentPlot = PluginTools.htmlclean(item.contentPlot).trim();
		data = PluginTools
				.find_single_match(data,
						"entry-content(.*?)<div class='blog-pager' id='blog-pager'>");

		// Group three captures the flag image after each link, and getLanguageNameFromImageName
		// turns it into a suffix. With es.png, a title "1x01" becomes "1x01 (Español)" once line
		// breaks are removed.
		String patron = "<a href='([^']+)'>([^<]+)</a[^<]+<img(.+?)/>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,
				patron);
		for (String[] match : matches) {
			String idioma = getLanguageNameFromImageName(match[2]);
			String title = match[1].replace("\n", "").replace("\r", "")+idioma;
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = "";

			Log.d("Seriesdanko.episodios", "title=[" + title + "], url=["
					+ url + "], thumbnail=[" + thumbnail + "]");

			itemlist.add(new Item().setChannel(CHANNEL_NAME)
					               .setAction("findvideos")
					               .setTitle(title)
					               .setUrl(url)
					               .setThumbnail(thumbnail)
					               .setFolder(true)
					               .setParentContent(item)
					               .setContentTitle(title));
		}

		return itemlist;
	}

	/**
	 * Returns a label with a leading space and parentheses for the first flag file name found
	 * inside imageName, checked in the order below. It returns an empty string when none matches.
	 * For example, "/img/la.png" gives " (Latino)".
	 */
	public static String getLanguageNameFromImageName(String imageName) {
		String idioma = "";
		if (imageName.indexOf("es.png") != -1) {
			idioma = " (Español)";
		} else if (imageName.indexOf("la.png") != -1) {
			idioma = " (Latino)";
		} else if (imageName.indexOf("vo.png") != -1) {
			idioma = " (Version Original)";
		} else if (imageName.indexOf("vos.png") != -1) {
			idioma = " (Subtitulado)";
		} else if (imageName.indexOf("ca.png") != -1) {
			idioma = " (Catalan)";
		} else if (imageName.indexOf("ga.jpg") != -1) {
			idioma = " (Gallego)";
		} else if (imageName.indexOf("eu.jpg") != -1) {
			idioma = " (Euskera)";
		} else if (imageName.indexOf("ba.png") != -1) {
			idioma = " (Bable)";
		}
		return idioma;
	}

	public static Itemlist findvideos(Item item) {
		Log.d("Seriesdanko.findvideos", "item=" + item);
		Itemlist itemlist = new Itemlist();

		String data = read(item.url);
		// Each table row yields three groups in order: language flag, server logo and link.
		String patron = "<tr[^<]+";
		patron += "<td class='tam12'><img src='([^']+)'[^<]+</td[^<]+";
		patron += "<td class='tam12'>[^<]+</td[^<]+";
		patron += "<td class='tam12'><img src='([^']+)'[^<]+</td[^<]+";
		patron += "<td><a class='[^']+' href='([^']+)'";

		ArrayList<String[]> matches = PluginTools
				.find_multiple_matches(data, patron);

		for (String[] match : matches) {
			String idioma = match[0];
			String servidor = match[1];
			// The server name is the logo path without folder and extension, e.g.
			// "/assets/img/servidores/abc.png" gives "abc".
			servidor = servidor.replaceAll("/assets/img/servidores/", "")
			                   .replaceAll(".png","")
			                   .replaceAll(".jpg","");
			String scrapedurl = match[2];
			// Removing the redirect prefix leaves only the link it wraps.
			scrapedurl = scrapedurl.replace("http://anonym.to/?", "");
			idioma = getLanguageNameFromImageName(idioma);
			// Parentheses are removed and the label is trimmed so it fits in brackets. " (Latino)"
			// becomes "Latino", giving the title "Mirror en abc [Latino]". An unknown flag gives
			// "[]".
			idioma = idioma.replaceAll("\\(", "").replaceAll("\\)", "").trim();
			String title = "Mirror en " + servidor + " [" + idioma + "]";
			String url = PluginTools.urljoin(item.url, scrapedurl);
			String thumbnail = "";
			
			Log.d("Seriesdanko.episodios", "title=[" + title + "], url=["
					+ url + "], thumbnail=[" + thumbnail + "]");

			itemlist.add(new Item().setChannel(CHANNEL_NAME)
					               .setAction("extracturl")
					               .setTitle(title)
					               .setUrl(url)
					               .setThumbnail(thumbnail)
					               .setFolder(true)
					               .setParentContent(item));

		}
		Log.d("Seriesdanko.findvideos", "FIN DE FINDVIDEOS");
		return itemlist;
	}

	public static Itemlist extracturl(Item item) {
		Log.d("Seriesdanko.extracturl", "item=" + item);

		String data = item.url;
		// Only links on the site itself are fetched. Any other URL string is passed unchanged to
		// Navigation.findvideos as its input text.
		if (item.url.startsWith("http://seriesdanko.com/"))
			data = PluginTools.read(item.url);

		Itemlist itemlist = Navigation.findvideos(data);

		Log.d("Seriesdanko.findvideos", "itemlist de " + itemlist.size()
				+ " elementos");
		for (Item videoItem : itemlist.getArrayList()) {
			// Each video found gets the mirror item as parent content, which in turn holds the
			// episode item.
			videoItem.setParentContent(item);
		}

		return itemlist;
	}

}
