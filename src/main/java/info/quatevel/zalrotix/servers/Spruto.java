package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.HashSet;

/**
 * Resolves Spruto links: the embed player page names the video file.
 */
public class Spruto {

	/**
	 * Each Spruto link becomes a non-folder "play" item for the navigation channel, holding the
	 * embed player URL.
	 */
	public static Item buildItem(String url) {
		Item item = new Item();
		item.channel = "navigation";
		item.server = "spruto";
		item.action = "play";
		item.title = "Enlace encontrado en Spruto";
		item.thumbnail = "server_spruto";
		item.url = url;
		item.folder = false;
		return item;
	}

	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Spruto.getVideoUrl", "pageUrl=" + pageUrl);

		String data = PluginTools.read(pageUrl);
		String media_url = PluginTools.find_single_match(data, "\"?file\"?\\s*:\\s*\"([^\"]+)\"").replace("\\/", "/");
		Log.d("Spruto.getVideoUrl", "media_url=" + media_url);
		// An empty match is reported as a deleted video.
		if ("".equals(media_url))
			throw new ServerException("El vídeo no existe o ha sido borrado de Spruto");

		Itemlist videoUrls = new Itemlist();
		videoUrls.add(new Item("navigation", "playable", PluginTools.getExtensionFromURL(media_url) + " [spruto]", media_url, "", "", "", false));
		return videoUrls;
	}

	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();
		HashSet<String> encontrados = new HashSet<String>();

		// Embed and page links are both mapped to the embed player of the video id.
		for (String patronvideos : new String[] { "spruto.tv/iframe_embed.php\\?video_id=([0-9]+)", "spruto.tv/videos/([0-9]+)" }) {
			Log.d("Spruto.findVideos", "patron=#" + patronvideos + "#");
			for (String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
				String url = "http://www.spruto.tv/iframe_embed.php?video_id=" + match[0];
				if (!encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add(buildItem(url));
				}
			}
		}
		return devuelve;
	}
}
