/*
 * Resolves Firedrive and Putlocker links for the navigation lists. findVideos scans arbitrary page
 * text with seven regular expressions, rewrites every hit to one canonical URL and wraps each new
 * URL with buildItem, using a set so that an id found by several patterns yields a single item.
 * getVideoUrl takes such a page URL and makes three requests in a fixed order. It fetches the
 * page, posts back the hidden confirm token found there, then asks getLocationHeaderFromResponse
 * for the Location header of the loadURL address in the second response. It returns a one-item
 * list whose url is that final address.
 */
package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Firedrive {

	/**
	 * Items built here carry action play and this server's name; the title and thumbnail are fixed
	 * and only url varies.
	 */
	public static Item buildItem(String url) {

		Item item = new Item();
		item.channel = "navigation";
		item.server = "firedrive";
		item.action = "play";
		item.title = "Enlace encontrado en Firedrive";
		item.thumbnail = "server_firedrive";
		item.url = url;
		item.folder = false;

		return item;
	}

	// Returns an array of possible video url's from the page_url
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Firedrive.getVideoUrl", "pageUrl=" + pageUrl);

		// Acceso a la página
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader(
				"User-Agent",
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_5) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312.52 Safari/537.17"));
		headers.add(new BasicHeader(
				"Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"));

		// The first request sends no body, and its HTML must hold the hidden confirm field, so
		// this step cannot be skipped before the form post.
		String data = PluginTools.readWithCookies(pageUrl, null, headers);
		Log.d("Firedrive.getVideoUrl", "data=" + data);

		// Formulario
		String confirm = PluginTools
				.find_single_match(
						data,
						"<input type=\"hidden\" name=\"confirm\" value=\"([^\"]+)\"");
		// The token is form-encoded with the one-argument URLEncoder.encode, which uses the
		// platform default charset.
		String post = "confirm=" + URLEncoder.encode(confirm);

		// Envía el formulario de confirmación
		ArrayList<Header> formHeaders = new ArrayList<Header>();
		formHeaders.add(new BasicHeader(
				"User-Agent",
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_5) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312.52 Safari/537.17"));
		formHeaders.add(new BasicHeader(
				"Accept",
				"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"));
		// The second request repeats the browser headers and adds Referer and a form Content-Type,
		// sending the confirm body to the same pageUrl it just read.
		formHeaders.add(new BasicHeader("Referer", pageUrl));
		formHeaders.add(new BasicHeader("Content-Type",
				"application/x-www-form-urlencoded"));

		data = PluginTools.readWithCookies(pageUrl, post, formHeaders);
		Log.d("Firedrive.getVideoUrl", "data=" + data);

		// Picks the quoted argument of file: loadURL('...') from the confirm response, so file:
		// loadURL('X') gives X.
		String url = PluginTools.find_single_match(data,
				"file\\:\\s*loadURL\\('([^']+)'");

		Log.d("Firedrive.getVideoUrl", "url=" + url);

		Itemlist videoUrls = new Itemlist();

		// That address is not returned itself; the Location header of its response becomes the
		// playable url.
		String videoUrl = PluginTools.getLocationHeaderFromResponse(url, null,
				null);
		videoUrls.add(new Item("navigation", "playable", "[firedrive]",
				videoUrl, "", "", "", false));

		for (Item item : videoUrls.getArrayList()) {
			Log.d("Firedrive.getVideoUrl", "item=" + item);
		}

		return videoUrls;
	}

	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();

		// Keyed by the canonical URL, not the raw match, so the same id written as .php?url=,
		// /file/ or /embed/ is added only once, at the place it was first found.
		HashSet<String> encontrados = new HashSet<String>();
		String url = "";
		String patronvideos = "";

		// (?:firedrive|putlocker).php\?url=([A-Z0-9]+) 'http://www.firedrive.com/embed/%s'
		patronvideos = "(?:firedrive|putlocker).php\\?url=([A-Z0-9]+)";
		Log.d("Firedrive.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://www.firedrive.com/embed/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// (?:firedrive|putlocker).com/(?:file|embed)/([A-Z0-9]+) 'http://www.firedrive.com/embed/%s'
		patronvideos = "(?:firedrive|putlocker).com/(?:file|embed)/([A-Z0-9]+)";
		Log.d("Firedrive.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://www.firedrive.com/embed/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// /(?:firedrive|putlocker)/([A-Z0-9]+) 'http://www.firedrive.com/embed/%s'
		patronvideos = "/(?:firedrive|putlocker)/([A-Z0-9]+)";
		Log.d("Firedrive.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://www.firedrive.com/embed/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		//(?:firedrive|putlocker)(.ch/file/[a-z0-9]+) http://www.firedrive%s/
		patronvideos = "(?:firedrive|putlocker)(.ch/file/[a-z0-9]+)";
		Log.d("Firedrive.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://www.firedrive" + match[0] + "/";
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// /(?:firedrive|putlocker)/\?id\=([A-Z0-9]+) 'http://www.firedrive.com/embed/%s'
		patronvideos = "/(?:firedrive|putlocker)/\\?id\\=([A-Z0-9]+)";
		Log.d("Firedrive.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://www.firedrive.com/embed/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// (?:firedrive|putlocker)/play.php\?v\=([A-Z0-9]+) 'http://www.firedrive.com/embed/%s'
		patronvideos = "(?:firedrive|putlocker)/play.php\\?v\\=([A-Z0-9]+)";
		Log.d("Firedrive.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://www.firedrive.com/embed/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// (?:firedrive|putlocker).php\?id\=([A-Z0-9]+) 'http://www.firedrive.com/embed/%s'
		patronvideos = "(?:firedrive|putlocker).php\\?id\\=([A-Z0-9]+)";
		Log.d("Firedrive.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://www.firedrive.com/embed/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// The list is empty when no pattern matches; it is never null.
		return devuelve;
	}

}
