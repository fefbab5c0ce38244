/*
 * Scrapes a streaming site's series, movie, episode and mirror listings into Itemlist entries for
 * the app's navigation, and gates every action on account credentials held in static fields. The
 * fetching actions (novedades, series, episodios, peliculas, findvideos, extract_url) first check
 * the account flag, then call their get_ counterpart. If that returns nothing, they call login
 * once and run it again. Every item built names the next action, so control runs from the menus
 * through listing pages and mirror rows to Navigation.findvideos on a resolved link. All HTTP
 * traffic goes through PluginTools.readWithCookies, the same call login uses to post the form.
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

public class Zampaseries {

	/**
	 * Shared by every action; while false (the default, until setAccount is called) each action
	 * returns only a single item pointing to the configuration screen.
	 */
	static boolean account = false;
	static String user = "";
	static String password = "";

	public static String CHANNEL_NAME = "zampaseries";

	/**
	 * Must run before any action for the channel to show content; only the username is logged,
	 * never the password.
	 */
	public static void setAccount(boolean hasAccount, String accountUsername, String accountPassword) {
		Log.d("Zampaseries.setAccount", "hasAccount=" + hasAccount + ", accountUsername=" + accountUsername);
		account = hasAccount;
		user = accountUsername;
		password = accountPassword;
	}

	/**
	 * Loads the login page and then posts the form to the same URL. The first read's result is
	 * thrown away, and the post's response is only logged. Success is never checked here: callers
	 * judge it by whether their retried fetch finds entries.
	 */
	public static void login() {
		Log.d("Zampaseries.login", ".");
		String url = "https://zampaseries.li/login";
		PluginTools.readWithCookies(url, null, null);
		// Form-encoding keeps credentials containing '&' or '=' from splitting fields; for
		// example, a password "a&b" is sent as "a%26b".
		String post = "username=" + URLEncoder.encode(user) + "&password=" + URLEncoder.encode(password) + "&recordar=recordar";
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0"));
		headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
		headers.add(new BasicHeader("Referer", url));
		String body = PluginTools.readWithCookies(url, post, headers);
		Log.d("Zampaseries.login", "body=" + body);
	}

	/**
	 * Thin overloads over readWithCookies; a null post or null header list is how the rest of the
	 * class asks for a plain request.
	 */
	public static String read(String url) {
		return PluginTools.readWithCookies(url, null, null);
	}

	public static String read(String url, String post) {
		return PluginTools.readWithCookies(url, post, null);
	}

	public static String read(String url, String post, ArrayList<Header> headers) {
		return PluginTools.readWithCookies(url, post, headers);
	}

	/**
	 * An empty extra means a plain GET of the first listing page. Otherwise extra is the POST body
	 * built by the pagination items, such as "tipo=series&last=39", and the response comes back as
	 * escaped text.
	 */
	public static String getDataFromJsonResponse(Item item) {
		Log.d("Zampaseries.getDataFromJsonResponse", "item=" + item.toString());
		String data;
		if ("".equals(item.extra)) {
			data = read(item.url);
			Log.d("Zampaseries.getDataFromJsonResponse", "data=" + data);
		} else {
			ArrayList<Header> headers = new ArrayList<Header>();
			headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0"));
			headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
			data = read(item.url, item.extra, headers);
			Log.d("Zampaseries.getDataFromJsonResponse", "data=" + data);
			data = data.replace("\\\"", "\"").replace("\\/", "/");
			Log.d("Zampaseries.getDataFromJsonResponse", "data=" + data);
		}
		Log.d("Zampaseries.getDataFromJsonResponse", "data=" + data);
		return data;
	}

	public static Itemlist mainlist(Item item) {
		Log.d("Zampaseries.mainlist", ".");

		Itemlist itemlist = new Itemlist();

		// Without an account, the only entry is the configuration prompt; otherwise there are the
		// two top menus.
		if (!account)
			itemlist.add(new Item("navigation", "configuracion", "Habilita tu cuenta en la configuración", "", "thumb_configuracion", "", ""));
		else {
			// Empty URL because menuseries builds its entries without fetching anything.
			itemlist.add(new Item(CHANNEL_NAME, "menuseries", "Series", ""));
			itemlist.add(new Item(CHANNEL_NAME, "peliculas", "Películas", "http://zampaseries.li/peliculas"));
		}

		return itemlist;
	}

	public static Itemlist menuseries(Item item) {
		Log.d("Zampaseries.menuseries", ".");

		Itemlist itemlist = new Itemlist();

		if (!account)
			itemlist.add(new Item("navigation", "configuracion", "Habilita tu cuenta en la configuración", "", "thumb_configuracion", "", ""));
		else {
			itemlist.add(new Item(CHANNEL_NAME, "novedades", "Últimos episodios", "http://zampaseries.li/series"));
			itemlist.add(new Item(CHANNEL_NAME, "series", "Todas", "http://zampaseries.li/series"));
		}

		return itemlist;
	}

	public static Itemlist novedades(Item item) {
		Log.d("Zampaseries.novedades", "item=" + item);
		Itemlist itemlist = new Itemlist();

		if (!account)
			itemlist.add(new Item("navigation", "configuracion", "Habilita tu cuenta en la configuración", "", "thumb_configuracion", "", ""));
		else {
			// An empty result is read as a lost session, so the code logs in and fetches once
			// more. A page that really has no entries also costs one login and a second request.
			itemlist = get_novedades(item);
			if (itemlist.size() == 0) {
				login();
				itemlist = get_novedades(item);
			}
		}

		return itemlist;
	}

	public static Itemlist get_novedades(Item item) {
		Log.d("Zampaseries.get_novedades", "item=" + item);
		Itemlist itemlist = new Itemlist();

		// Descarga la página
		String body = read(item.url);
		Log.d("Zampaseries.get_novedades", "body=" + body);

		// Extrae las entradas
		body = PluginTools.find_single_match(body, "ltimas Series Actualizadas</h2[^<]+<div id=\"listado\">(.*?)</ul>");

		// Patron de las entradas
		String patron = "<li><a href=\"([^\"]+)\"><img src=\"([^\"]+)[^<]+<h3>([^<]+)</h3></a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		for (String[] match : matches) {
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = PluginTools.urljoin(item.url, match[1]);
			// Rewrites season and chapter tags. The single-digit chapter case runs first so it
			// gets a leading zero: "(C: 3 T: 2)" becomes " 2x03". "(C: 12 T: 1)" fails the first
			// pattern and becomes " 1x12" through the second. In the reverse order, "(C: 3 T: 2)"
			// would become " 2x3".
			String title = PluginTools.htmlclean(match[2]).replaceAll("\\(C: (\\d) T: (\\d+)\\)", " $2x0$1").replaceAll("\\(C: (\\d+) T: (\\d+)\\)",
					" $2x$1");
			Log.d("Zampaseries.get_novedades", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");

			// Entries from the latest-updates list lead straight to the mirror listing, skipping
			// the episode list.
			itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("findvideos").setTitle(title).setUrl(url).setThumbnail(thumbnail)
					.setFolder(true).setHasContentDetails(true).setContentType(Item.CONTENT_TYPE_SERIE).setContentSerieName(title)
					.setContentPlot("").setContentThumbnail(thumbnail));
		}
		return itemlist;
	}

	public static Itemlist series(Item item) {
		Log.d("Zampaseries.series", "item=" + item);

		Itemlist itemlist = new Itemlist();

		if (!account)
			itemlist.add(new Item("navigation", "configuracion", "Habilita tu cuenta en la configuración", "", "thumb_configuracion", "", ""));
		else {
			itemlist = get_series(item);
			if (itemlist.size() == 0) {
				login();
				itemlist = get_series(item);
			}
		}

		return itemlist;
	}

	// Extrae todas las series
	public static Itemlist get_series(Item item) {
		Log.d("Zampaseries.get_series", "item=" + item);

		Itemlist itemlist = new Itemlist();

		// Descarga y extrae el JSON
		String body = getDataFromJsonResponse(item);

		// Patron de las entradas
		String patron = "title=\"([^\"]+)\"[^<]+<a href=\"(http.//zampaseries.li/serie/[^\"]+)\"><img src=\"([^\"]+)\"";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		for (String[] match : matches) {
			String title = PluginTools.htmlclean(match[0]);
			String url = PluginTools.urljoin(item.url, match[1]);
			String thumbnail = PluginTools.urljoin(item.url, match[2]);
			Log.d("Zampaseries.get_series", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
			itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("episodios").setTitle(title).setUrl(url).setThumbnail(thumbnail)
					.setFolder(true).setHasContentDetails(true).setContentType(Item.CONTENT_TYPE_SERIE).setContentSerieName(title)
					.setContentThumbnail(thumbnail));
		}

		// A next-page entry is added only when this page produced items, so an empty page ends the
		// chain. The series paginator starts at last=39 and then steps by 35: 39, 74, 109 and so
		// on.
		if (itemlist.size() > 0) {
			// A URL without "/paginador/" marks the first page. Every paginator item built in this
			// class carries a "last=N" extra, which the parseInt below depends on.
			if (item.url.indexOf("/paginador/") == -1) {
				itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("series").setTitle(">> Página siguiente")
						.setUrl("http://zampaseries.li/api/paginador/").setExtra("tipo=series&last=39").setFolder(true));
			} else {
				String actual = PluginTools.find_single_match(item.extra, "last\\=(\\d+)");
				String siguiente = String.valueOf(Integer.parseInt(actual) + 35);
				itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("series").setTitle(">> Página siguiente")
						.setUrl("http://zampaseries.li/api/paginador/").setExtra("tipo=series&last=" + siguiente).setFolder(true));
			}
		}

		return itemlist;
	}

	public static Itemlist episodios(Item item) {
		Log.d("Zampaseries.episodios", "item=" + item);
		Itemlist itemlist = new Itemlist();

		if (!account)
			itemlist.add(new Item("navigation", "configuracion", "Habilita tu cuenta en la configuración", "", "thumb_configuracion", "", ""));
		else {
			itemlist = get_episodios(item);
			if (itemlist.size() == 0) {
				login();
				itemlist = get_episodios(item);
			}
		}

		return itemlist;
	}

	public static Itemlist get_episodios(Item item) {
		Log.d("Zampaseries.get_episodios", "item=" + item);
		Itemlist itemlist = new Itemlist();

		// Descarga la página
		String body = read(item.url);
		Log.d("Zampaseries.get_episodios", "body=" + body);

		// Stores the plot on the incoming series item. Each episode is then linked to that item
		// through setParentContent, so the plot travels down with the episodes.
		item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(body, "<div id=\"info\">(.*?)</div>"));

		Log.d("Zampaseries.get_episodios", "contentPlot=" + item.contentPlot);

		// Extrae las entradas
		body = PluginTools.find_single_match(body, "<div id=\"listado\">(.*?)</ul>");

		// Patron de las entradas
		String patron = "<a href=\"([^\"]+)\">([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		for (String[] match : matches) {
			String url = PluginTools.urljoin(item.url, match[0]);
			String title = PluginTools.htmlclean(match[1]);
			String thumbnail = "";

			Log.d("Zampaseries.get_episodios", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
			itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("findvideos").setTitle(title).setUrl(url).setThumbnail(thumbnail)
					.setFolder(true).setParentContent(item).setContentEpisodeTitle(title));
		}
		return itemlist;
	}

	public static Itemlist peliculas(Item item) {
		Log.d("Zampaseries.peliculas", "item=" + item);

		Itemlist itemlist = new Itemlist();

		if (!account)
			itemlist.add(new Item("navigation", "configuracion", "Habilita tu cuenta en la configuración", "", "thumb_configuracion", "", ""));
		else {
			itemlist = get_peliculas(item);
			if (itemlist.size() == 0) {
				login();
				itemlist = get_peliculas(item);
			}
		}

		return itemlist;
	}

	// Extrae todas las películas
	public static Itemlist get_peliculas(Item item) {
		Log.d("Zampaseries.get_peliculas", "item=" + item);

		Itemlist itemlist = new Itemlist();

		// Descarga y extrae el JSON
		String body = getDataFromJsonResponse(item);

		// The movie list uses the same fetch and unescape path as series, through
		// getDataFromJsonResponse.
		Log.d("Zampaseries.get_peliculas", "body=" + body);

		// Patron de las entradas
		String patron = "title=\"([^\"]+)\"[^<]+<a href=\"(http.//zampaseries.li/pelicula/[^\"]+)\"><img src=\"([^\"]+)\"";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		for (String[] match : matches) {
			String title = PluginTools.htmlclean(match[0]);
			String url = PluginTools.urljoin(item.url, match[1]);
			String thumbnail = PluginTools.urljoin(item.url, match[2]);
			Log.d("Zampaseries.get_peliculas", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");

			itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("findvideos").setTitle(title).setUrl(url).setThumbnail(thumbnail)
					.setFolder(true).setHasContentDetails(true).setContentType(Item.CONTENT_TYPE_MOVIE).setContentTitle(title)
					.setContentThumbnail(thumbnail));
		}

		// Página siguiente
		if (itemlist.size() > 0) {
			// Same paging scheme as series, except the movie paginator starts at last=40 before
			// stepping by 35: 40, 75, 110 and so on.
			if (item.url.indexOf("/paginador/") == -1) {
				itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("peliculas").setTitle(">> Página siguiente")
						.setUrl("http://zampaseries.li/api/paginador/").setExtra("tipo=peliculas&last=40").setFolder(true));
			} else {
				String actual = PluginTools.find_single_match(item.extra, "last\\=(\\d+)");
				String siguiente = String.valueOf(Integer.parseInt(actual) + 35);
				itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("peliculas").setTitle(">> Página siguiente")
						.setUrl("http://zampaseries.li/api/paginador/").setExtra("tipo=peliculas&last=" + siguiente).setFolder(true));
			}
		}

		return itemlist;
	}

	public static Itemlist findvideos(Item item) {
		Log.d("Zampaseries.findvideos", "item=" + item);
		Itemlist itemlist = new Itemlist();

		if (!account)
			itemlist.add(new Item("navigation", "configuracion", "Habilita tu cuenta en la configuración", "", "thumb_configuracion", "", ""));
		else {
			itemlist = get_findvideos(item);
			if (itemlist.size() == 0) {
				login();
				itemlist = get_findvideos(item);
			}
		}

		return itemlist;
	}

	public static Itemlist get_findvideos(Item item) {
		Log.d("Zampaseries.get_findvideos", "item=" + item);
		Itemlist itemlist = new Itemlist();

		// Descarga la página
		String body = read(item.url);
		Log.d("Zampaseries.get_findvideos", "body=" + body);

		// Refreshes the plot on the item before it becomes the parent of each mirror row.
		item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(body, "<div id=\"info\">(.*?)</div>"));

		// Patron de las entradas
		String patron = "<tr[^<]+";
		patron += "<td>([^<]*)</td[^<]+"; // nombre_servidor
		patron += "<td>([^<]*)</td[^<]+"; // idioma
		patron += "<td>([^<]*)</td[^<]+"; // subs
		patron += "<td>([^<]*)</td[^<]+"; // calidad
		patron += "<td>[^<]*</td[^<]+";
		patron += "<td>[^<]*</td[^<]+";
		patron += "<td class=\"descarga\"><a href=\"([^\"]+)\""; // url

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		for (String[] match : matches) {

			String nombre_servidor = match[0];
			String idioma = match[1];
			String subs = match[2];
			String calidad = match[3];
			String scrapedurl = match[4];
			String subtitulos = "";
			// Blank or whitespace-only subtitles leave that part out. For a row with server "S",
			// language "L", no subs and quality " HD ", the title is "Mirror en S (L) (Calidad
			// HD)".
			if (!subs.trim().equals(""))
				subtitulos = ", " + PluginTools.htmlclean("sub " + subs);
			String title = "Mirror en " + nombre_servidor + " (" + PluginTools.htmlclean(idioma) + subtitulos + ") (Calidad " + calidad.trim() + ")";
			String url = PluginTools.urljoin(item.url, scrapedurl);
			String thumbnail = "";
			Log.d("Zampaseries.get_findvideos", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");

			// The mirror page URL goes into extra so that get_extract_url can send it as the
			// Referer.
			itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("extract_url").setTitle(title).setUrl(url).setExtra(item.url).setFolder(true)
					.setParentContent(item));
		}

		return itemlist;
	}

	public static Itemlist extract_url(Item item) {
		Log.d("Zampaseries.extract_url", "item=" + item);
		Itemlist itemlist = new Itemlist();

		if (!account)
			itemlist.add(new Item("navigation", "configuracion", "Habilita tu cuenta en la configuración", "", "thumb_configuracion", "", ""));
		else {
			itemlist = get_extract_url(item);
			if (itemlist.size() == 0) {
				login();
				itemlist = get_extract_url(item);
			}
		}

		return itemlist;
	}

	public static Itemlist get_extract_url(Item item) {
		Log.d("Zampaseries.get_extract_url", "item=" + item);

		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0"));
		headers.add(new BasicHeader("Referer", item.extra));
		Log.d("Zampaseries.get_extract_url", "item.extra=" + item.extra);

		// First tries to read the redirect target from the Location header. If none comes back, it
		// falls back to the page body, so Navigation.findvideos receives either a bare URL or HTML
		// to scan.
		String data = PluginTools.getLocationHeaderFromResponse(item.url, null, headers);
		if ("".equals(data)) {
			data = read(item.url, null, headers);
		}
		Log.d("Zampaseries.get_extract_url", "data=" + data);

		Itemlist itemlist = Navigation.findvideos(data);
		Log.d("Zampaseries.get_extract_url", "itemlist de " + itemlist.size() + " elementos");

		// Links each found video back to the mirror item, which is itself chained to the episode
		// or title item above it.
		for (Item videoItem : itemlist.getArrayList())
			videoItem.setParentContent(item);

		return itemlist;
	}
}
