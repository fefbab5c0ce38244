/*
 * Finds Streamin.to links in text and resolves a Streamin.to page to a direct FLV address.
 * findVideos normalises every link form to an embed page URL and wraps each one with buildItem.
 * getVideoUrl loads that page with a browser User-Agent and rebuilds the media address from two
 * values in the player setup. Neither method keeps state between calls.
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

public class Streaminto {

	public static Item buildItem(String url) {
		Item item = new Item();
		item.channel = "navigation";
		item.server = "streaminto";
		item.action = "play";
		item.title = "Enlace encontrado en Streaminto";
		item.thumbnail = "server_streaminto";
		item.url = url;
		item.folder = false;
		return item;
	}

	@SuppressWarnings("unused")
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
        Log.i("Streaminto.getVideoUrl", "pageUrl=" + pageUrl);
        
        ArrayList < Header > headers = new ArrayList < Header > ();
        headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_5) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312.52 Safari/537.17"));
		String data = PluginTools.readWithCookies(pageUrl, null, headers);
        Log.d("Streaminto.getVideoUrl", "data=" + data);
        String patron_flv = "file: \"([^\"]+)\"";
        // Only the scheme and host of the preview image are captured, trailing slash included, and
        // they become the start of the media address.
        String patron_jpg = "image: \"(http://[^/]+/)";
        
        String host = PluginTools.find_single_match(data, patron_jpg);
        Log.d("Streaminto.getVideoUrl", "host=" + host);
        
        String flv_url = PluginTools.find_single_match(data, patron_flv);
        Log.d("Streaminto.getVideoUrl", "flv_url=" + flv_url);
        
        String video_code = PluginTools.find_single_match(flv_url, "h\\=([a-z0-9]+)");
        String media_url = host + video_code + "/v.flv";
        
        Itemlist videoUrls = new Itemlist();
        if (!media_url.equals(""))
        	videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(media_url)+" [streamin.to]",media_url,"","","",false));
        for (Item item : videoUrls.getArrayList())
        	Log.d("Streaminto.getVideoUrl", "item=" + item);
        return videoUrls;
	}

	public static Itemlist findVideos(String body) {
		Itemlist devuelve = new Itemlist();

		// Añade manualmente algunos erróneos para evitarlos
		HashSet<String> encontrados = new HashSet<String>();
		// The second pass below turns 'streamin.to/embed-x' into the ID 'embed', which maps to
		// 'embed-embed.html'; seeding that URL here is what stops it from becoming an item, and
		// the other seeded names are excluded the same way.
		encontrados.add("http://streamin.to/embed-theme.html");
		encontrados.add("http://streamin.to/embed-jquery.html");
		encontrados.add("http://streamin.to/embed-s.html");
		encontrados.add("http://streamin.to/embed-images.html");
		encontrados.add("http://streamin.to/embed-faq.html");
		encontrados.add("http://streamin.to/embed-embed.html");
		encontrados.add("http://streamin.to/embed-ri.html");
		encontrados.add("http://streamin.to/embed-d.html");
		encontrados.add("http://streamin.to/embed-css.html");
		encontrados.add("http://streamin.to/embed-js.html");
		encontrados.add("http://streamin.to/embed-player.html");
		encontrados.add("http://streamin.to/embed-cgi.html");
		encontrados.add("http://streamin.to/embed-i.html");
	
		String patronvideos = "streamin.to/embed-([a-z0-9]+)";
		Log.d("Streaminto.findVideos", "patron=#" + patronvideos + "#");
		ArrayList<String[]> matchvideos = PluginTools.find_multiple_matches(body,patronvideos);
		for (String[] match : matchvideos) {
			// Each ID is rewritten to its embed page URL, so both passes produce comparable keys
			// for the set.
			String url = "http://streamin.to/embed-" + match[0] + ".html";
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		patronvideos = "streamin.to/([a-z0-9]+)";
		Log.d("Streaminto.findVideos", "patron=#" + patronvideos + "#");
		matchvideos = PluginTools.find_multiple_matches(body,patronvideos);
		for (String[] match : matchvideos) {
			String url = "http://streamin.to/embed-" + match[0] + ".html";
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}

}
