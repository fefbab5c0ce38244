package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.HashSet;

/**
 * Resolves Realvid links: the embed page gives the file to its player.
 */
public class Realvid {

	/**
	 * Each Realvid link becomes a non-folder "play" item for the navigation channel, holding the
	 * embed URL.
	 */
	public static Item buildItem(String url) {
		Item item = new Item();
		item.channel = "navigation";
		item.server = "realvid";
		item.action = "play";
		item.title = "Enlace encontrado en Realvid";
		item.thumbnail = "server_realvid";
		item.url = url;
		item.folder = false;
		return item;
	}

	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Realvid.getVideoUrl", "pageUrl=" + pageUrl);

		String data = PluginTools.read(pageUrl);
		// This takes the first file: value in the page, in single or double quotes.
		String media_url = PluginTools.find_single_match(data, "file\\s*:\\s*[\"']([^\"']+)[\"']");
		Log.d("Realvid.getVideoUrl", "media_url=" + media_url);
		// An empty match means the page names no file, and that is reported as a deleted video.
		if ("".equals(media_url))
			throw new ServerException("El vídeo no existe o ha sido borrado de Realvid");

		Itemlist videoUrls = new Itemlist();
		// The title is the extension PluginTools finds in the URL, followed by [realvid].
		videoUrls.add(new Item("navigation", "playable", PluginTools.getExtensionFromURL(media_url) + " [realvid]", media_url, "", "", "", false));
		return videoUrls;
	}

	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();
		HashSet<String> encontrados = new HashSet<String>();

		// Embed and page links are both mapped to embed-<id>.html, so each video appears once.
		for (String patronvideos : new String[] { "realvid.net/embed-([a-z0-9A-Z]+)", "realvid.net/([a-z0-9A-Z]+)" }) {
			Log.d("Realvid.findVideos", "patron=#" + patronvideos + "#");
			for (String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
				String url = "http://realvid.net/embed-" + match[0] + ".html";
				// The second pattern also catches the word "embed" in embed links, and those
				// matches are dropped here.
				if (!"embed".equals(match[0]) && !encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add(buildItem(url));
				}
			}
		}
		return devuelve;
	}
}
