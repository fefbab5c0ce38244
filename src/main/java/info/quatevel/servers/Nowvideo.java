package info.quatevel.servers;

import android.util.Log;

import info.quatevel.commons.Item;
import info.quatevel.commons.PluginTools;
import info.quatevel.commons.Unwise;

import java.util.ArrayList;
import java.util.HashSet;

public class Nowvideo {

	public static Item buildItem(String serverUrl) {
		Item item = new Item();

		item.channel = "navigation";
		item.server = "nowvideo";
		item.action = "play";
		item.title = "Enlace encontrado en Nowvideo";
		item.thumbnail = "server_nowvideo";
		item.url = serverUrl;
		item.folder = false;

		return item;
	}

	// external url, like http://www.nowvideo.eu/video/4k9er16jlayx6
	// returns flv url
	public static ArrayList<Item> getVideoUrl(String serverUrl) throws ServerException {
		Log.i("Nowvideo.getVideoUrl", "pageUrl=" + serverUrl);

		String video_id = PluginTools.find_single_match(serverUrl,
				"http://www.nowvideo.../video/([a-z0-9]+)");

		// Uses PluginTools.read with no extra headers, for both this page and the API call.
		String data = PluginTools.read(serverUrl);
		Log.d("Nowvideo.getVideoUrl", "data=" + data);

		// Using unwise code
		String value = Unwise.unwise_process(data);

		String keystring = Unwise.resolve_var(value, "flashvars.filekey");

		// The API is always queried on the .sx host, whichever host the page came from.
		String playerurl = "http://www.nowvideo.sx/api/player.api.php?key="
				+ keystring + "&file=" + video_id;

		data = PluginTools.read(playerurl);

		// Look for flv url
		String media_url = PluginTools.find_single_match(data,
				"url=(.+?)&title");

		// The address is the text between url= and the first &title; one Item is returned even
		// when nothing matched.
		ArrayList<Item> videoUrls = new ArrayList<Item>();
		videoUrls.add(new Item("navigation", "playable", ".flv [nowvideo]", media_url, "", "", "", false));

		for (Item item : videoUrls) {
			Log.d("Nowvideo.getVideoUrl", "item=" + item);
		}

		return videoUrls;
	}

	public static ArrayList<Item> findVideos(String data) {
		// Initialize result
		ArrayList<Item> devuelve = new ArrayList<Item>();

		// http://www.nowvideo.eu/video/4k9er16jlayx6
		// <iframe src="http://embed.nowvideo.eu/embed.php?v=4k9er16jlayx6"
		// frameborder="0" scrolling="no" marginwidth="0px" width="480px"
		// height="322px" style="width:480px;height:322px;"
		// allowFullScreen></iframe>
		//
		HashSet<String> encontrados= new HashSet<String>();
		String patronvideos = "nowvideo.../video/([a-z0-9]+)";
		Log.d("Nowvideo.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,
				patronvideos)) {
			String url = "http://www.nowvideo.sx/video/" + match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// Embed links keep the id in a v parameter after embed.php and map to the same page URL as
		// the first pass.
		patronvideos = "nowvideo.../embed.php.*?v\\=([a-z0-9]+)";
		Log.d("Nowvideo.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,
				patronvideos)) {
			String url = "http://www.nowvideo.sx/video/" + match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// player3k.info links pass the id as an id parameter; encontrados makes one id seen in
		// several forms yield one Item.
		patronvideos = "player3k.info/nowvideo/\\?id\\=([a-z0-9]+)";
		Log.d("Nowvideo.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,
				patronvideos)) {
			String url = "http://www.nowvideo.sx/video/" + match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}

}
