/*
 * Finds Video4you links in text and resolves a Video4you page to its media address. getVideoUrl
 * fetches the page once with a browser User-Agent and takes the double-quoted file value from the
 * player setup, returning an empty list when it is absent. findVideos maps links to embed page
 * URLs and wraps each distinct one with buildItem.
 */
package info.zalrotix.servers;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Video4you {

	public static Item buildItem(String url) {
		Item item = new Item();
		item.channel = "navigation";
		item.server = "video4you";
		item.action = "play";
		item.title = "Enlace encontrado en Video4you";
		item.thumbnail = "server_video4you";
		item.url = url;
		item.folder = false;
		return item;
	}

	@SuppressWarnings("unused")
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
        Log.i("Video4you.getVideoUrl", "pageUrl=" + pageUrl);
        
        ArrayList < Header > headers = new ArrayList < Header > ();
        headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_5) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312.52 Safari/537.17"));
		String data = PluginTools.readWithCookies(pageUrl, null, headers);
        Log.d("Video4you.getVideoUrl", "data=" + data);
        
        String media_url = PluginTools.find_single_match(data, "file: \"([^\"]+)\"");
        Log.d("Video4you.getVideoUrl", "media_url=" + media_url);
        
        Itemlist videoUrls = new Itemlist();
        if (!media_url.equals(""))
        	videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(media_url)+" [video4you]",media_url,"","","",false));
        for (Item item : videoUrls.getArrayList())
        	Log.d("Video4you.getVideoUrl", "item=" + item);
        return videoUrls;
	}

	public static Itemlist findVideos(String body) {
		Itemlist devuelve = new Itemlist();

		HashSet<String> encontrados = new HashSet<String>();

		// IDs here may contain capitals, and the set compares URLs case-sensitively, so 'Ab1' and
		// 'ab1' become separate items.
		String patronvideos = "video4you.me/embed-([a-z0-9A-Z]+)";
		Log.d("Video4you.findVideos", "patron=#" + patronvideos + "#");
		ArrayList<String[]> matchvideos = PluginTools.find_multiple_matches(body,patronvideos);
		for (String[] match : matchvideos) {
			String url = "http://video4you.me/embed-" + match[0] + ".html";
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// 'video4you.me/embed-Ab1' also matches here with the ID 'embed', which the check below
		// skips; a bare 'video4you.me/Ab1' maps to the same embed URL as the first pass and is
		// dropped as a duplicate.
		patronvideos = "video4you.me/([a-z0-9A-Z]+)";
		Log.d("Video4you.findVideos", "patron=#" + patronvideos + "#");
		matchvideos = PluginTools.find_multiple_matches(body,patronvideos);
		for (String[] match : matchvideos) {
			String url = "http://video4you.me/embed-" + match[0] + ".html";
			if (!"embed".equals(match[0]) && !encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}
}
