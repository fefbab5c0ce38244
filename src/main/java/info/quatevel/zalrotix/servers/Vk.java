package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.HashSet;

/**
 * Resolves Vk links: the external player page lists one file for each height it offers.
 */
public class Vk {

	/**
	 * Each Vk link becomes a non-folder "play" item for the navigation channel, holding the
	 * external player URL.
	 */
	public static Item buildItem(String url) {
		Item item = new Item();
		item.channel = "navigation";
		item.server = "vk";
		item.action = "play";
		item.title = "Enlace encontrado en Vk";
		item.thumbnail = "server_vk";
		item.url = url;
		item.folder = false;
		return item;
	}

	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Vk.getVideoUrl", "pageUrl=" + pageUrl);

		String data = PluginTools.read(pageUrl);
		Itemlist videoUrls = new Itemlist();
		// "url360":"http:\/\/…" or url360=http…& as the player is given them
		for (String[] match : PluginTools.find_multiple_matches(data, "\"?url(\\d+)\"?\\s*[:=]\\s*\"?(http[^\"&]+)")) {
			// Group 0 holds the height digits and group 1 the URL, with escaped slashes undone.
			String media_url = match[1].replace("\\/", "/");
			// For example, url720 gives a title ending in "720p [vk]". Matches are neither
			// deduplicated nor sorted.
			videoUrls.add(new Item("navigation", "playable", PluginTools.getExtensionFromURL(media_url) + " " + match[0] + "p [vk]", media_url, "", "", "", false));
		}
		// The method throws only when no height at all was found.
		if (videoUrls.size() == 0)
			throw new ServerException("El vídeo no existe o ha sido borrado de Vk");
		return videoUrls;
	}

	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();
		HashSet<String> encontrados = new HashSet<String>();

		String patronvideos = "vk.com/video_ext.php\\?oid=([\\w-]+)&(?:amp;)?id=(\\w+)&(?:amp;)?hash=(\\w+)";
		Log.d("Vk.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
			// The "&amp;" spelling from HTML is rebuilt as plain "&", so both spellings of one
			// link are listed once.
			String url = "http://vk.com/video_ext.php?oid=" + match[0] + "&id=" + match[1] + "&hash=" + match[2];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}
		return devuelve;
	}
}
