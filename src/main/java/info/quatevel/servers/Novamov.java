/*
 * Resolves Novamov links: findVideos finds plain video-page and embed links with 13-character ids
 * and normalizes both to the video page, and getVideoUrl reads that page's player variables,
 * queries the player API with them, and URL-decodes the address in the reply.
 */
package info.quatevel.servers;

import android.util.Log;

import info.quatevel.commons.Item;
import info.quatevel.commons.PluginTools;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Novamov {

	public static Item buildItem(String serverUrl) {
		Item item = new Item();

		item.channel = "navigation";
		item.server = "novamov";
		item.action = "play";
		item.title = "Enlace encontrado en Novamov";
		item.thumbnail = "server_novamov";
		item.url = serverUrl;
		item.folder = false;

		return item;
	}

	// external url, like 'http://www.novamov.com/video/tl5x9uwoax26i'
	public static ArrayList<Item> getVideoUrl(String url) throws ServerException {
		Log.i("Novamov.getVideoUrl", "pageUrl=" + url);

        ArrayList<Header> additionalHeaders = new ArrayList<Header>();
        additionalHeaders.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
        
        String data = PluginTools.readWithCookies(url, null, additionalHeaders);
        Log.d("Novamov.getVideoUrl", "data="+data);
        
        // Both lookups stop at the first quote followed by a semicolon, so each value ends at the
        // closing quote of its assignment.
        String flashvarsfile = PluginTools.find_single_match(data, "flashvars.file=\"(.*?)\";");
        String flashvarsfilekey = PluginTools.find_single_match(data, "flashvars.filekey=\"(.*?)\";");
        
        // The same key/file string serves both as the query of the API URL and as the posted body.
        String post = "key="+flashvarsfilekey+"&user=undefined&codes=1&pass=undefined&file="+flashvarsfile;
        String playerurl = "http://www.novamov.com/api/player.api.php?"+post;
        data = PluginTools.readWithCookies(playerurl, post, additionalHeaders);
        Log.d("Novamov.getVideoUrl", "data="+data);
         
        // The address sits between url= and &title= in the API reply and is decoded as UTF-8 next.
        String videoUrl = PluginTools.find_single_match(data,"url=(.*?)&title=");
        Log.d("Novamov.getVideoUrl", "videoUrl="+videoUrl);
        
        try {
        	// A decoding failure is only logged, leaving the raw value in place.
        	videoUrl = URLDecoder.decode(videoUrl, "UTF-8");
        } catch (Exception e) {
        	Log.e("Novamov.getVideoUrl", "", e);
        }
        Log.d("Novamov.getVideoUrl", "videoUrl="+videoUrl);
		
		ArrayList<Item> videoUrls = new ArrayList<Item>();
        // One Item is always returned, even when no address was matched.
        videoUrls.add(new Item("navigation", "playable", ".flv [novamov]", videoUrl, "", "", "", false));

		for (Item item : videoUrls) {
			Log.d("Novamov.getVideoUrl", "item=" + item);
		}

		return videoUrls;
	}

	public static ArrayList<Item> findVideos(String data) {
		// Initialize result
		ArrayList<Item> devuelve = new ArrayList<Item>();

		HashSet<String> encontrados= new HashSet<String>();
		// Ids must be exactly 13 lower-case letters or digits; a longer run matches on its first
		// 13.
		String patronvideos = "novamov.com/video/([a-z0-9]{13})";
		Log.d("Novamov.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			String url = "http://www.novamov.com/video/" + match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// Embed links carry the id in a v parameter anywhere after embed.php; they map to the same
		// video-page URL as the first pass, so encontrados keeps one entry per id.
		patronvideos = "http://embed.novamov.com/embed.php.*?v=([a-z0-9]{13})";
		Log.d("Novamov.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,patronvideos)) {
			String url = "http://www.novamov.com/video/" + match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}

}
