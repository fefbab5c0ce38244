package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Novamov {

	public static Item buildItem(String url) {

		Item item = new Item();
		item.channel = "navigation";
		item.server = "novamov";
		item.action = "play";
		item.title = "Enlace encontrado en Novamov";
		item.thumbnail = "server_novamov";
		item.url = url;
		item.folder = false;

		return item;
	}

	// Returns an array of possible video url's from the page_url
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Novamov.getVideoUrl", "pageUrl=" + pageUrl);

		// Descarga la página
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader(
				"User-Agent",
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
		String data = PluginTools.readWithCookies(pageUrl, null, headers);
		Log.d("Novamov.getVideoUrl", "data=" + data);

		// Obtiene el código de acceso al fichero
		String flashvarsfile = PluginTools.find_single_match(data, "flashvars.file=\"(.*?)\";");
		String flashvarsfilekey = PluginTools.find_single_match(data, "flashvars.filekey=\"(.*?)\";");
		// The same string serves as both the query string and the request body; the values are
		// inserted as they appear in the page, without encoding.
		String post = "key="+flashvarsfilekey+"&user=undefined&codes=1&pass=undefined&file="+flashvarsfile;
		String url = "http://www.novamov.com/api/player.api.php?"+post;
		// Reuses the page's header list, so the API request carries only the User-Agent.
		data = PluginTools.readWithCookies(url, post, headers);
		Log.d("Novamov.getVideoUrl", "data=" + data);

		// Extrae la URL
		String videoUrl = PluginTools.find_single_match(data, "url=(.*?)&title=");
		Log.d("Novamov.getVideoUrl", "videoUrl=" + videoUrl);
		try {
			// Percent-decodes as UTF-8 the text that was taken between url= and &title= in the API
			// reply.
			videoUrl = URLDecoder.decode(videoUrl, "UTF-8");
		} catch (Exception e) {
			// If decoding fails, for instance on a malformed % sequence, the error is logged and
			// the raw captured value is still used.
			Log.e("Novamov.getVideoUrl", "", e);
		}
		Log.d("Novamov.getVideoUrl", "videoUrl=" + videoUrl);
		Itemlist videoUrls = new Itemlist();
		videoUrls.add(new Item("navigation", "playable", PluginTools.getExtensionFromURL(videoUrl) + " [novamov]", videoUrl, "", "", "", false));

		for (Item item : videoUrls.getArrayList()) {
			Log.d("Novamov.getVideoUrl", "item=" + item);
		}

		return videoUrls;
	}

	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();

		HashSet<String> encontrados = new HashSet<String>();
		String url = "";
		String patronvideos = "";

		// novamov.com/video/([a-z0-9]{13}) http://www.novamov.com/video/%s
		patronvideos = "novamov.com/video/([a-z0-9]{13})";
		Log.d("Novamov.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			// The id is exactly 13 lowercase letters or digits; a longer run is cut to its first
			// 13 characters rather than rejected.
			url = "http://www.novamov.com/video/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// <embed type="video/divx" src="http://embed.novamov.com/embed.php?width=700&amp;height=390&amp;max_video_width=960&amp;max_video_height=540&amp;config=http%3A%2F%2Fwww%2Enovamov%2Ecom%2Fview%5Fequiv%2Ephp%3Fhash%3D5dee270b1078a&amp;v=klykvcmdqqwg0&amp;px=1&amp;bg=0x009900&amp;autoplay=false&amp;cs=09713ca&amp;ss=2d3518e&amp;us=42fac21" bgcolor="#000000" width="700" height="390" scale="noScale" salign="TL" allowfullscreen="true" allowscriptaccess="always" pluginspage="http://www.divx.com/download"></embed>
		// http g http://embed.novamov.com/embed.php?width=700&max_video_width=960&max_video_height=540&config=http%3A%2F%2Fwww%2Enovamov%2Ecom%2Fview%5Fequiv%2Ephp%3Fhash%3D293714d8f6652&v=vepoq2dr9sicl&px=1&bg=0x009900&autoplay=false&cs=e5e9b7b&ss=3565368&us=338249e
		patronvideos = "http://embed.novamov.com/embed.php.*?v=([a-z0-9]{13})";
		Log.d("Novamov.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			url = "http://www.novamov.com/video/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}

}
