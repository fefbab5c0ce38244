/*
 * Builds the folders of one video channel from scraped HTML. Each public method takes the chosen
 * Item and returns an Itemlist whose entries carry an action string matching a method here.
 * mainlist leads to peliculas, generos, anyos or search. generos and anyos lead to peliculas,
 * peliculas leads to findvideos, and findvideos leads to extracturl, which hands the rewritten
 * mirror page to Navigation.findvideos. Every page is fetched through read, which repairs the
 * charset and unescapes entities before any regex runs.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.core.Navigation;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class Peliculasaudiolatino {
	/**
	 * Set as the channel of every item this class builds, so a chosen entry's action is looked up
	 * here.
	 */
	public static String CHANNEL_NAME = "peliculasaudiolatino";

	// -------------------------------------------------------------------------------------
	// Rutinas de gestión de menús
	// -------------------------------------------------------------------------------------

	/**
	 * Contiene la lista de opciones del menú principal del canal
	 */
	public static Itemlist mainlist(Item item) {
		Log.d("Peliculasaudiolatino.mainlist", ".");

		Itemlist itemlist = new Itemlist();
		// The second argument is the action, matching the method of this class that handles the
		// entry.
		itemlist.add(new Item(CHANNEL_NAME, "peliculas", "Últimas añadidas",
				"http://peliculasaudiolatino.com/ultimas-agregadas.html"));
		itemlist.add(new Item(CHANNEL_NAME, "peliculas", "Últimas actualizadas",
				"http://peliculasaudiolatino.com/recien-actualizadas.html"));
		// generos and anyos both start from the home page and cut their own list out of it.
		itemlist.add(new Item(CHANNEL_NAME, "generos", "Últimas por género",
				"http://peliculasaudiolatino.com"));
		itemlist.add(new Item(CHANNEL_NAME, "anyos", "Últimas por año", "http://peliculasaudiolatino.com"));
		itemlist.add(new Item(CHANNEL_NAME, "peliculas", "Las más vistas",
				"http://peliculasaudiolatino.com/las-mas-vistas.html"));
		// No url: search builds the address from the typed text in extra.
		itemlist.add(new Item(CHANNEL_NAME, "search", "Buscar...", ""));

		return itemlist;
	}

	/**
	 * Genera la lista de opciones según el texto introducido en el teclado
	 */
	public static Itemlist search(Item item) {
		Log.d("Peliculasaudiolatino.search", ".");

		Itemlist itemlist = new Itemlist();
		try {
			// The text is URL-encoded as UTF-8, so "el lobo" becomes "el+lobo".
			item.url = "http://peliculasaudiolatino.com/busqueda.php?q="
					+ URLEncoder.encode(item.extra, "utf-8");
			// peliculas reads item.url, so it must be set before the call. Any exception is logged
			// and leaves the empty list.
			itemlist = peliculas(item);
			item.url = "";
		} catch (Exception ex) {
			Log.e("Peliculasaudiolatino.search", ".", ex);
		}

		return itemlist;
	}

	/**
	 * Turns each poster block of a listing page into a findvideos folder and adds a next-page
	 * folder when the pager has a forward link.
	 */
	public static Itemlist peliculas(Item item) {
		Log.d("Peliculasaudiolatino.peliculas", "item=" + item);

		Itemlist itemlist = new Itemlist();
		String data = read(item.url);

		// Extrae las entradas
		String patron = "<div class=\"top\"[^<]+";
		// Groups are the movie link, the poster image and the alt text, which becomes the title.
		patron += "<a href=\"([^\"]+)\"><img src=\"([^\"]+)\" alt=\"([^\"]+)\">";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(
				data, patron);
		for (String[] match : matches) {
			String scrapedurl = match[0];
			String scrapedthumbnail = match[1];
			String scrapedtitle = match[2];
			// The link is used as found, without urljoin, unlike the folder links in generos and
			// anyos.
			String url = scrapedurl;
			String thumbnail = scrapedthumbnail;
			String title = scrapedtitle.trim();
			Log.d("Peliculasaudiolatino.peliculas", "title=[" + title
					+ "], url=[" + url + "], thumbnail=[" + thumbnail + "]");

			// extra is passed on unchanged, so every movie keeps the value its listing was opened
			// with.
			itemlist.add(new Item()
					.setChannel(CHANNEL_NAME)
					.setAction("findvideos")
					.setTitle(title)
					.setUrl(url)
					.setThumbnail(thumbnail)
					.setExtra(item.extra)
					.setFolder(true)
					.setHasContentDetails(true)
					.setContentType(Item.CONTENT_TYPE_MOVIE)
					.setContentTitle(title)
					.setContentThumbnail(thumbnail));
		}

		// Página siguiente
		String next_page = PluginTools.find_single_match(data,
				"<li><a href=\"([^\"]+)\"><span class=\"icon-chevron-right\">");
		Log.d("Peliculasaudiolatino.peliculas", "next_page=" + next_page);
		// An empty match means no forward link. A relative href is resolved against the current
		// page url.
		if (!next_page.equals(""))
			itemlist.add(new Item(CHANNEL_NAME, "peliculas",
					">> Página siguiente", PluginTools.urljoin(item.url,
							next_page), "", "", "", true));

		return itemlist;
	}

	// Extrae las entradas (carpetas)
	public static Itemlist generos(Item item) {
		// Only the list after the "Generos" heading, up to its closing </ul>, is searched, so
		// links in other lists on the page are not picked up.
		Log.d("Peliculasaudiolatino.generos", "item=" + item);

		Itemlist itemlist = new Itemlist();
		String data = read(item.url);
		data = PluginTools.find_single_match(data,
				"span>Generos<span(.*?)</ul>");
		Log.d("Peliculasaudiolatino.generos", "body=" + data);
		// Extrae las entradas
		String patron = "<li><a href=\"([^\"]+)\">([^<]+)<";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(
				data, patron);
		for (String[] match : matches) {
			String scrapedurl = match[0];
			String scrapedthumbnail = "";
			String scrapedtitle = match[1];
			String scrapedplot = "";
			// urljoin resolves a relative href against the page it came from.
			String url = PluginTools.urljoin(item.url, scrapedurl);
			String thumbnail = scrapedthumbnail;
			String title = scrapedtitle.trim();
			String plot = scrapedplot;
			Log.d("Peliculasaudiolatino.generos", "title=[" + title
					+ "], url=[" + url + "], thumbnail=[" + thumbnail + "]");

			// Each genre becomes a peliculas folder with empty thumbnail and plot.
			itemlist.add(new Item(CHANNEL_NAME, "peliculas", title, url,
					thumbnail, plot, "", true));
		}
		return itemlist;
	}

	// Extrae las entradas (carpetas)
	public static Itemlist anyos(Item item) {

		Log.d("Peliculasaudiolatino.anyos", "item=" + item);
		Itemlist itemlist = new Itemlist();

		String data = read(item.url);
		// Logs only characters 18900 to 19900. Math.min keeps both bounds within the text, so a
		// 19000-character page logs 100 characters and a 10000-character page logs an empty string
		// instead of throwing.
		Log.d("Peliculasaudiolatino.anyos",
				"body=" + data.substring(Math.min(18900, data.length()), Math.min(19900, data.length())));
		// Same extraction as generos, but over the list after the "Ultimo" heading. Titles here
		// are not trimmed.
		data = PluginTools.find_single_match(data, "span>Ultimo(.*?)</ul>");
		Log.d("Peliculasaudiolatino.anyos", "body=" + data);
		String patron = "<li><a href=\"([^\"]+)\">([^<]+)<";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(
				data, patron);
		for (String[] match : matches) {
			String scrapedurl = match[0];
			String scrapedthumbnail = "";
			String scrapedtitle = match[1];
			String scrapedplot = "";
			String url = PluginTools.urljoin(item.url, scrapedurl);
			String thumbnail = scrapedthumbnail;
			String title = scrapedtitle;
			String plot = scrapedplot;
			Log.d("Peliculasaudiolatino.anyos", "title=[" + title
					+ "], url=[" + url + "], thumbnail=[" + thumbnail + "]");

			itemlist.add(new Item(CHANNEL_NAME, "peliculas", title, url,
					thumbnail, plot, "", true));
		}

		return itemlist;
	}

	/**
	 * Extrae las opciones de Findvideos (mirrors)
	 */
	public static Itemlist findvideos(Item item) {
		Log.d("Peliculasaudiolatino.findvideos", "item=" + item);

		Itemlist itemlist = new Itemlist();

		String data = read(item.url);
		// Extrae las entradas
		String patron = "<tr[^<]+";
		patron += "<th[^<]+<img[^<]+</th[^<]+";
		patron += "<th[^>]+><img[^>]+>([^<]+)</th[^<]+";
		patron += "<th[^>]+><img src=\"([^\"]+)\"[^<]+</th[^<]+";
		patron += "<th[^>]+><img[^>]+>([^<]+)</th[^<]+";
		patron += "<th[^<]+<div id=\"btnp\"[^<]+";
		patron += "<a.*?onClick=\"window.open.'([^']+)'";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(
				data, patron);
		for (String[] match : matches) {
			String scrapedurl = PluginTools.urljoin(item.url, match[3]);
			String servidor = match[0].trim();
			String audio = match[1].trim();
			String calidad = match[2].trim();
			// With server "srv", quality "DVD" and a la_la.png flag, the title is "Mirror en srv
			// [DVD][LAT]". Quality comes before language, and an empty cell adds no brackets.
			String title = "Mirror en " + servidor + " ";
			if (!"".equals(calidad)) {
				title += "[" + calidad + "]";
			}
			if (!"".equals(audio)) {
				// The audio group is an image url, so the language comes from its file name.
				title += "[" + bandera_to_idioma(audio) + "]";
			}
			String url = PluginTools.urljoin(item.url, scrapedurl);
			String thumbnail = "";
			Log.d("Peliculasaudiolatino.findvideos", "title=[" + title
					+ "], url=[" + url + "], thumbnail=[" + thumbnail + "]");

			// The movie item is attached as parent content of each mirror.
			itemlist.add(new Item().setChannel(CHANNEL_NAME)
					.setAction("extracturl").setTitle(title).setUrl(url)
					.setFolder(true).setParentContent(item));
		}
		Log.d("Peliculasaudiolatino.findvideos", "FIN DE FINDVIDEOS");

		return itemlist;
	}

	/**
	 * Downloads a mirror page and turns the site's intermediate player links into direct
	 * addresses. It passes the whole text to Navigation.findvideos and attaches this mirror as
	 * parent of each result.
	 */
	public static Itemlist extracturl(Item item) {
		Log.d("Peliculasaudiolatino.extracturl", "item=" + item);
		String data;
		// In the chain below, each first argument is a regex, so "?" and "=" are escaped. In a
		// replacement, a backslash makes the next character literal, so "\\?" yields "?". A prefix
		// followed by "abc" becomes the host's base address followed by "abc". The final step
		// turns "%26" back into "&" inside the rebuilt query strings.
		data = read(item.url);
		// Sustituye los enlaces intermedios del canal por los de cada servidor
		data = data
				.replaceAll(
						"http://peliculasaudiolatino.com/show/allmy.php\\?url=",
						"http://allmyvideos.net/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/vidspot.php\\?url=",
						"http://vidspot.net/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/powvideo.php\\?url=",
						"http://powvideo.net/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/realvid.php\\?url=",
						"http://realvid.net/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/vidbux.php\\?url\\=",
						"http://www.vidbux.com/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/vidxden.php\\?url\\=",
						"http://www.vidxden.com/")
				.replaceAll(
						"http://peliculasaudiolatino.com/v/pl/play.php\\?url\\=",
						"http://www.putlocker.com/embed/")
				.replaceAll(
						"http://peliculasaudiolatino.com/v/mv/play.php\\?url\\=",
						"http://www.modovideo.com/frame.php\\?v\\=")
				.replaceAll(
						"http://peliculasaudiolatino.com/v/ss/play.php\\?url\\=",
						"http://www.sockshare.com/embed/")
				.replaceAll(
						"http://peliculasaudiolatino.com/v/vb/play.php\\?url\\=",
						"http://vidbull.com/")
				.replaceAll(
						"http://peliculasaudiolatino.com/v/vk/play.php\\?url\\=",
						"http://vk.com/video_ext.php\\?oid\\=")
				.replaceAll(
						"http://peliculasaudiolatino.com/v/ttv/play.php\\?url\\=",
						"http://www.tumi.tv/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/sockshare.php\\?url\\=",
						"http://www.sockshare.com/embed/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/moevide.php\\?url\\=",
						"http://moevideo.net/\\?page=video&uid\\=")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/novamov.php\\?url\\=",
						"http://www.novamov.com/video/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/movshare.php\\?url\\=",
						"http://www.movshare.net/video/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/divxstage.php\\?url\\=",
						"http://www.divxstage.net/video/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/tumi.php\\?url\\=",
						"http://www.tumi.tv/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/playerto.php\\?url\\=",
						"http://played.to/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/nowvideo1.php\\?url\\=",
						"http://www.nowvideo.sx/video/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/movshare.php\\?url\\=",
						"http://www.movshare.net/video/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/videoweed.php\\?url\\=",
						"http://www.videoweed.es/file/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/streamin.php\\?url\\=",
						"streamin.to/")
				.replaceAll(
						"http://peliculasaudiolatino.com/show/netu.php\\?url\\=",
						"netu.tv/watch_video.php?v=")
				.replaceAll("%26", "&");
		Log.d("Peliculasaudiolatino.extracturl", "data2=" + data);

		// Navigation.findvideos receives page text, not a url, so the rewritten links are what it
		// searches.
		Itemlist itemlist = Navigation.findvideos(data);
		Log.d("Peliculasaudiolatino.findvideos",
				"itemlist de " + itemlist.size() + " elementos");
		// Results keep the mirror item as their parent content.
		for (Item videoItem : itemlist.getArrayList()) {
			videoItem.setParentContent(item);
		}

		return itemlist;
	}

	// -------------------------------------------------------------------------------------
	// Rutinas internas
	// -------------------------------------------------------------------------------------

	public static String bandera_to_idioma(String url_bandera) {
		// The checks run in order and the first file name found wins, so "…/la_la.png" gives
		// "LAT". An unknown flag is returned unchanged and shows up in the title as its url.
		if (url_bandera.indexOf("en_es.png") != -1) {
			url_bandera = "SUB ESP";
		} else if (url_bandera.indexOf("la_la.png") != -1) {
			url_bandera = "LAT";
		} else if (url_bandera.indexOf("es_es.png") != -1) {
			url_bandera = "ESP";
		} else if (url_bandera.indexOf("en_en.png") != -1) {
			url_bandera = "ING";
		}
		return url_bandera;
	}

	/**
	 * Descarga una página web, corrige su codificación y decodifica las entidades HTML
	 * 
	 * @param url
	 *            URL de la página a descargar
	 * @return Cadena con el contenido de la página web
	 */
	public static String read(String url){
		// Fetches the page, then repairs text decoded with the wrong charset and unescapes HTML
		// entities. If either step throws, the error is logged and the text is returned as far as
		// it got.
		String data = PluginTools.read(url);
		
		try {
			// Re-encoding as ISO-8859-1 restores the raw bytes, and decoding them as UTF-8 turns
			// "Ã±" into "ñ". This must run before unescaping, because an "á" made from "&aacute;"
			// would not survive the re-decoding.
			data = new String( data.getBytes("iso-8859-1"), "utf-8" );
			data = StringEscapeUtils.unescapeHtml4(data);
		} catch (Exception ex) {
			Log.e("Peliculasaudiolatino.read", ".", ex);
		}

		return data;
	}
}
