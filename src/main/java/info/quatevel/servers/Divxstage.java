/*
 * Resolves Divxstage links: findVideos rewrites /video/ links on any divxstage domain to the .eu
 * player.php?v= form, which is exactly the form getVideoUrl takes its video id from. getVideoUrl
 * looks for a direct src parameter in the player page and, failing that, derives a file key with
 * Unwise and asks the player API for the address.
 */
package info.quatevel.servers;

import android.util.Log;

import info.quatevel.commons.Item;
import info.quatevel.commons.PluginTools;
import info.quatevel.commons.Unwise;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Divxstage {

	public static Item buildItem(String serverUrl) {
		Item item = new Item();

		item.channel = "navigation";
		item.server = "divxstage";
		item.action = "play";
		item.title = "Enlace encontrado en Divxstage";
		item.thumbnail = "server_divxstage";
		item.url = serverUrl;
		item.folder = false;

		return item;
	}

	// external url, like http://www.divxstage.eu/player.php?v=6bb0f566d5131
	public static ArrayList<Item> getVideoUrl(String serverUrl) throws ServerException {
		Log.i("Divxstage.getVideoUrl", "pageUrl=" + serverUrl);

		String video_id = PluginTools.find_single_match(serverUrl,
				"http://www.divxstage.eu/player.php\\?v\\=([a-z0-9]+)");
		Log.i("Divxstage.getVideoUrl", "video_id=" + video_id);

        ArrayList<Header> additionalHeaders = new ArrayList<Header>();
        additionalHeaders.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
        String data = PluginTools.readWithCookies(serverUrl, null, additionalHeaders);
        Log.d("Divxstage.getVideoUrl", "data="+data);
        
        // The page is fetched a second time with the same headers, and only this second response
        // is searched.
        data = PluginTools.readWithCookies(serverUrl, null, additionalHeaders);
        Log.d("Divxstage.getVideoUrl", "data="+data);
		
        // Look for flv url
        String location = PluginTools.find_single_match(data,"<param name=\"src\" value=\"(.+?)\"");
        Log.d("Divxstage.getVideoUrl", "location="+location);
        
        // The API path runs only when the player page has no src parameter.
        if ("".equals(location)) {
            // Using unwise code
            String value = Unwise.unwise_process(data);
            Log.d("Divxstage.getVideoUrl", "data="+value);

            String keystring = Unwise.resolve_var(value, "flashvars.filekey");
            Log.d("Divxstage.getVideoUrl", "filekey="+keystring);
            
            // user and pass are sent as the literal text undefined; the key comes from the
            // processed page and the file from the page URL.
            String playerurl = "http://www.divxstage.eu/api/player.api.php?user=undefined&key="+keystring+"&pass=undefined&codes=1&file="+video_id;
            Log.d("Divxstage.getVideoUrl", "url="+playerurl);
            
            // The API reply is scanned for the text between url= and the next &.
            value = PluginTools.readWithCookies(playerurl, null, additionalHeaders);
            Log.d("Divxstage.getVideoUrl", "data="+value);
            
            // Look for flv url
            location = PluginTools.find_single_match(value, "url=(.+?)&");
            Log.d("Divxstage.getVideoUrl", "location="+location);
        }

		ArrayList<Item> videoUrls = new ArrayList<Item>();
        // One Item is returned even when no address was found, in which case its url is whatever
        // the last lookup gave.
        videoUrls.add(new Item("navigation", "playable", ".flv [divxstage]", location, "", "", "", false));

		for (Item item : videoUrls) {
			Log.d("Divxstage.getVideoUrl", "item=" + item);
		}

		return videoUrls;
	}

	public static ArrayList<Item> findVideos(String data) {
		// Initialize result
		ArrayList<Item> devuelve = new ArrayList<Item>();

		// http://www.divxstage.eu/video/6bb0f566d5131

		HashSet<String> encontrados= new HashSet<String>();
		String patronvideos = "http://www.divxstage.[\\w]+/video/([\\w]+)";
		Log.d("Divxstage.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,
				patronvideos)) {
			String url = "http://www.divxstage.eu/player.php?v=" + match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}
}
