package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.HashSet;

public class Netutv {

	public static Item buildItem(String url) {

		Item item = new Item();
		item.channel = "navigation";
		item.server = "netutv";
		item.action = "play";
		item.title = "Enlace encontrado en Netu.tv";
		item.thumbnail = "server_netutv";
		item.url = url;
		item.folder = false;

		return item;
	}

	// Returns an array of possible video url's from the page_url
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Netutv.getVideoUrl", "pageUrl=" + pageUrl);

		Itemlist videoUrls = new Itemlist();
		// Uses action playable_web with the page URL itself as the target; no page is fetched, so
		// this method makes no network request even though it declares ServerException.
		videoUrls.add(new Item("navigation", "playable_web",
				"Abrir el navegador para ver el vídeo", pageUrl, "", "", "",
				false));

		for (Item item : videoUrls.getArrayList()) {
			Log.d("Netutv.getVideoUrl", "item=" + item);
		}

		return videoUrls;
	}

	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();

		HashSet<String> encontrados = new HashSet<String>();
		String url = "";
		String patronvideos = "";

		// netu.tv/player/embed_player.php?vid=XSS611OO541A
		patronvideos = "netu.tv/player/embed_player.php\\?vid\\=([A-Z0-9]+)";
		Log.d("Netutv.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://netu.tv/watch_video.php?v=" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// http://netu.tv/watch_video.php?v=ON0NS7J2O0TM
		patronvideos = "netu.tv/watch_video.php\\?v\\=([A-Z0-9]+)";
		Log.d("Netutv.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://netu.tv/watch_video.php?v=" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// tune.php?nt= links match without any netu.tv prefix, and their id is mapped to the same
		// watch page.
		patronvideos = "tune.php\\?nt\\=([A-Z0-9]+)";
		Log.d("Netutv.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://netu.tv/watch_video.php?v=" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}

}
