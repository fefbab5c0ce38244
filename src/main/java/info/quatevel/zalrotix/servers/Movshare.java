package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Movshare {

	public static Item buildItem(String url) {

		Item item = new Item();
		item.channel = "navigation";
		item.server = "movshare";
		item.action = "play";
		item.title = "Enlace encontrado en Movshare";
		item.thumbnail = "server_movshare";
		item.url = url;
		item.folder = false;

		return item;
	}

	// Returns an array of possible video url's from the page_url
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Movshare.getVideoUrl", "pageUrl=" + pageUrl);

		String videoid = PluginTools.find_single_match(pageUrl,
				"http://www.movshare.net/video/([a-z0-9]+)");
		Log.d("Movshare.getVideoUrl", "videoid=" + videoid);

		// Descarga la página
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent",
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
		String data = PluginTools.readWithCookies(pageUrl, null, headers);

		// Obtiene la clave
		String filekey = PluginTools.find_single_match(data,
				"flashvars.filekey=\"([^\"]+)\"");

		// Extrae la URL
		String url = "http://www.movshare.net/api/player.api.php?key="+filekey+"&file=" + videoid;
		// Referer is appended to the same list after the first read, so only the API request
		// carries it.
		headers.add(new BasicHeader("Referer", pageUrl));
		data = PluginTools.readWithCookies(url, null, headers);
		Log.d("Movshare.getVideoUrl", "html=" + data);
		// The stream address is the text between url= and &title in the API reply, used as
		// captured with no decoding step.
		String stream_url = PluginTools.find_single_match(data,"url=(.+?)&title");
		Itemlist videoUrls = new Itemlist();
		videoUrls.add(new Item("navigation", "playable",
				PluginTools.getExtensionFromURL(stream_url) + " [movshare]",
				stream_url, "", "", "", false));

		for (Item item : videoUrls.getArrayList()) {
			Log.d("Movshare.getVideoUrl", "item=" + item);
		}

		return videoUrls;
	}

	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();

		// Keyed on the rewritten URL, so an embed link and a video link for the same id give one
		// item.
		HashSet<String> encontrados = new HashSet<String>();
		String url = "";
		String patronvideos = "";

		// http://www.movshare.net/video/4219f5916974eb1
		patronvideos = "movshare.net/video/([a-z0-9]+)";
		Log.d("Movshare.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://www.movshare.net/video/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// http://embed.movshare.net/embed/623e3717c8ecb5
		patronvideos = "movshare.net/embed/([a-z0-9]+)";
		Log.d("Movshare.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://www.movshare.net/video/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// http://www.movshare.net/embed.php?v=1a89ef1264576af
		patronvideos = "movshare.net/embed.php\\?v\\=([a-z0-9]+)";
		Log.d("Movshare.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://www.movshare.net/video/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}

}
