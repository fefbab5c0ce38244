package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.core.Navigation;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

public class Peliculasmx {
	public static String CHANNEL_NAME = "Peliculasmx";

	// -------------------------------------------------------------------------------------
	// Rutinas de gestión de menús
	// -------------------------------------------------------------------------------------

	/**
	 * Contiene la lista de opciones del menú principal del canal
	 */
	public static Itemlist mainlist(Item item) {
		Log.d("Peliculasmx.mainlist", ".");

		Itemlist itemlist = new Itemlist();
		// extra keeps the base listing URL; peliculas builds the "?page=N" address of the next
		// page from it.
		itemlist.add(new Item(CHANNEL_NAME, "peliculas",
				"Últimas añadidas", "http://www.peliculasmx.net/").setExtra("http://www.peliculasmx.net/"));
		itemlist.add(new Item(CHANNEL_NAME, "generos",
				"Últimas por género", "http://www.peliculasmx.net/"));
		itemlist.add(new Item(CHANNEL_NAME, "letras",
				"Últimas por letra", "http://www.peliculasmx.net/"));
		itemlist.add(new Item(CHANNEL_NAME, "search", "Buscar...", ""));

		return itemlist;
	}

	/**
	 * Genera la lista de opciones según el texto introducido en el teclado
	 */
	public static Itemlist search(Item item) {
		Log.d("Peliculasmx.search", ".");

		Itemlist itemlist = new Itemlist();
		try {
			// The query is UTF-8 URL-encoded. extra holds the search address while the listing is
			// built, so its next page builds on it; url and extra are put back afterwards, and any
			// error only leaves an empty list.
			String buscado = item.extra;
			item.url = "http://www.peliculasmx.net/buscar/?q="
					+ URLEncoder.encode(item.extra, "utf-8");
			item.extra = item.url;
			itemlist = peliculas(item);
			item.url = "";
			item.extra = buscado;
		} catch (Exception ex) {
			Log.e("Peliculasmx.search", ".", ex);
		}

		return itemlist;
	}

	public static Itemlist letras(Item item) {
		Log.d("Peliculasmx.letras", "item=" + item);

		Itemlist itemlist = new Itemlist();

		// Descarga la página
		String data = read(item.url);

		// Only the links inside the "lstinl" list are taken as letters. Without that list, body is
		// empty and no items are produced.
		String body = PluginTools.find_single_match(data,
				"<ul class=\"lstinl(.*?)</ul>");

		// Extrae las entradas
		String patron = "<a href=\"([^\"]+)[^>]+>([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(
				body, patron);
		for (String[] match : matches) {
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = "";
			String title = match[1];
			Log.d("Peliculasmx.letras", "title=[" + title + "], url=["
					+ url + "], thumbnail=[" + thumbnail + "]");

			itemlist.add(new Item(CHANNEL_NAME, "peliculas", title, url,
					thumbnail, "", "", true).setExtra(url));
		}
		return itemlist;
	}

	// Extrae las entradas (carpetas)
	public static Itemlist generos(Item item) {
		Log.d("Peliculasmx.generos", "item=" + item);

		Itemlist itemlist = new Itemlist();
		// Descarga la página
		String data = read(item.url);

		// Extrae las entradas (carpetas)
		// <li><a title="Animation" href="http://www.peliculasmx.net/Animation/"
		String patron = ">.*?<li><a title=\"(.*?)\" href=\"(.*?)\"";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(
				data, patron);
		for (String[] match : matches) {
			String url = match[1]
					.replaceAll(".html", "/page/0.html");
			url = url.replaceAll("/page/0.html", "/page/");
			String thumbnail = "";
			String title = match[0];
			Log.d("Peliculasmx.generos", "title=[" + title + "], url=["
					+ url + "], thumbnail=[" + thumbnail + "]");

			// Evita meter categorias que no sirven
			if ("".equals(title) || title.length() >= 20
					|| "Iniciar Sesion".equals(title))
				continue;

			itemlist.add(new Item(CHANNEL_NAME, "peliculas", title, url,
					thumbnail, "", "", true).setExtra(url));
		}
		return itemlist;
	}

	// Extrae las entradas (videos)
	public static Itemlist peliculas(Item item) {
		Log.d("Peliculasmx.peliculas", "item=" + item);

		Itemlist itemlist = new Itemlist();

		// Descarga la página
		String data = read(item.url);
		Log.d("Peliculasmx.peliculas", "body" + data);

		// Group 4 is the quality shown in brackets. An entry lacking the Idioma or Calidad fields
		// does not match.
		String patron = "<h2 class=\"titpeli.*?<a href=\"([^\"]+)\" title=\"([^\"]+)\".*?peli_img_img.>.*?<img [^>]*src=\"([^\"]+)\".*?<strong>Idioma</strong>:.*?/>([^\"]+)</div>.*?<strong>Calidad</strong>.*?: ([^\"]+?)\\s*</div>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(
				data, patron);
		for (String[] match : matches) {
			String url = match[0];
			String title = match[1] + " [" + match[4] + "]";
			String thumbnail = match[2];
			Log.d("Peliculasmx.peliculas", "title=[" + title + "], url=["
					+ url + "], thumbnail=[" + thumbnail + "]");

			itemlist.add(new Item().setChannel(CHANNEL_NAME)
					.setAction("findvideos").setTitle(title).setUrl(url)
					.setThumbnail(thumbnail).setFolder(true).setHasContentDetails(true)
					.setContentTitle(title).setContentThumbnail(thumbnail));
		}

		// Página siguiente
		try {
			// The bold number in the pager is the current page. For example, "3" gives extra +
			// "?page=4", or "&page=4" when extra already holds a query. A non-numeric value throws
			// while parsing; this is caught and only the pager item is omitted.
			String next_page = PluginTools.find_single_match(data,
					"<span><b>(.*?)</b></span>");
			Log.d("Peliculasmx.peliculas", "next_page=" + next_page);
			if (!next_page.equals("")) {
				int num = Integer.parseInt(next_page) + 1;
				String next_page_url = item.extra + (item.extra.contains("?") ? "&" : "?") + "page=" + String.valueOf(num);
				Log.d("Peliculasmx.peliculas", "next_page_url=" + next_page_url);
				itemlist.add(new Item(CHANNEL_NAME, "peliculas",
						">> Página siguiente", next_page_url, "", "",
						"", true).setExtra(item.extra));
			}
		} catch (Exception e) {
			Log.e("Peliculasmx.peliculas", ".", e);
		}
		return itemlist;
	}

	/**
	 * Extrae las opciones de Findvideos (mirrors)
	 */
	public static Itemlist findvideos(Item item) {
		Log.d("Peliculasmx.findvideos", "item=" + item);

		Itemlist itemlist = new Itemlist();

		String data = read(item.url);
		Log.d("Peliculasmx.findvideos", "body=" + data);

		// The synopsis is stored on the item, which is then passed as parent content to every
		// mirror.
		item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(data,
				"<div class=\"sinoptxt[^>]+>(.*?)</div>"));
		Log.d("Peliculasmx.findvideos", "contentPlot=" + item.contentPlot);

		// Each tab label is paired with the next iframe source. The word "Opcion" in the label is
		// renamed to "Mirror".
		String patron = "<li><a href=\"#ms.*?\">([^\"]+)</a></li>.*?<iframe src=\"(.*?)\"";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(
				data, patron);
		for (String[] match : matches) {

			String url = match[1];
			String title = match[0].trim().replaceAll("Opcion", "Mirror");

			itemlist.add(new Item().setChannel(CHANNEL_NAME)
					.setAction("extract_url").setTitle(title).setUrl(url)
					.setFolder(true).setParentContent(item));

		}
		return itemlist;

	}

	public static Itemlist extract_url(Item item) {
		Log.d("Peliculasmx.extract_url", "item=" + item);

		// Descarga la página del mirror
		String data = read(item.url);
		Log.d("Peliculasmx.extract_url", "data=" + data);

		// Links are detected from the mirror URL itself.
		Itemlist itemlist = Navigation.findvideos(item.url);
		Log.d("Peliculasmx.get_extract_url", "itemlist de "
				+ itemlist.size() + " elementos");
		for (Item videoItem : itemlist.getArrayList()) {

			videoItem.setParentContent(item).setTitle(videoItem.title);

		}

		return itemlist;
	}

	// -------------------------------------------------------------------------------------
	// Rutinas internas
	// -------------------------------------------------------------------------------------

	private static ArrayList<Header> CHANNEL_REQUEST_HEADERS = null;

	/**
	 * Descarga una página web gestionando las cookies
	 * 
	 * @param url
	 *            URL de la página a descargar
	 * @return Cadena con el contenido de la página web
	 */
	public static String read(String url) {
		// Pages are read through the cookie-aware reader, with no extra headers or post data.
		String data = PluginTools.readWithCookies(url, null, null);
		return data;
	}
}
