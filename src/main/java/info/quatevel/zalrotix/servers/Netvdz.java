package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Netvdz {

	public static Item buildItem(String url) {

		Item item = new Item();
		item.channel = "navigation";
		item.server = "netvdz";
		item.action = "play";
		item.title = "Enlace encontrado en Netvdz";
		item.thumbnail = "server_netvdz";
		item.url = url;
		item.folder = false;

		return item;
	}

	// Returns an array of possible video url's from the page_url
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Netvdz.getVideoUrl", "pageUrl=" + pageUrl);

		// Descarga la página
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader(
				"User-Agent",
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_5) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312.52 Safari/537.17"));

		String data = PluginTools.readWithCookies(pageUrl, null, headers);
		Log.d("Netvdz.getVideoUrl", "data=" + data);

		// Extrae la URL
		String patron = "file:\"([^\"]+)\",label:\"([^\"]+)\"";
		// Each match holds the media URL in match[0] and its quality label in match[1]; when the
		// page has no pairs, the returned list is empty.
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,patron);
		Itemlist videoUrls = new Itemlist();
		for (String[] match : matches) {
			String media_url = match[0];
			String calidad = match[1];
			// The title joins the result of getExtensionFromURL, the label and [netvdz], separated
			// by single spaces.
			videoUrls.add(new Item("navigation", "playable",
					PluginTools.getExtensionFromURL(media_url) + " " + calidad
							+ " [netvdz]", media_url, "", "", "", false));

		}

		for (Item item : videoUrls.getArrayList()) {
			Log.d("Netvdz.getVideoUrl", "item=" + item);
		}

		return videoUrls;
	}

	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();

		HashSet<String> encontrados = new HashSet<String>();
		String url = "";
		String patronvideos = "";

		// http://www.netvdz.com/embed-7jcj2lrqe86x-640x360.html
		patronvideos = "netvdz.com/embed-([a-z0-9A-Z]+)";
		Log.d("Netvdz.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://netvdz.com/embed-" + match[0] + ".html";
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// http://www.netvdz.com/embed-movjy5e8azb6.html
		// Las URL embed-... también encajan aquí con "embed", que se descarta
		patronvideos = "netvdz.com/([a-z0-9A-Z]+)";
		Log.d("Netvdz.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://netvdz.com/embed-" + match[0] + ".html";
			if ("embed".equals(match[0]) == false
					&& encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}

}
