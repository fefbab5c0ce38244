package info.quatevel.servers;

import android.util.Log;

import info.quatevel.commons.Item;
import info.quatevel.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Magnovideo {

	public static Item buildItem(String serverUrl) {
		Item item = new Item();

		item.channel = "navigation";
		item.server = "magnovideo";
		item.action = "play";
		item.title = "Enlace encontrado en Magnovideo";
		item.thumbnail = "server_magnovideo";
		item.url = serverUrl;
		item.folder = false;

		return item;
	}

	// external url, like http://www.magnovideo.com/?v=2C79AFL
	public static ArrayList<Item> getVideoUrl(String serverUrl) throws ServerException {
		Log.i("Magnovideo.getVideoUrl", "pageUrl=" + serverUrl);

        ArrayList<Header> additionalHeaders = new ArrayList<Header>();
        additionalHeaders.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));


        // Sacamos el id
        String id_video = PluginTools.find_single_match(serverUrl, "\\?v\\=([A-Z0-9]+)");

        // Leemos la configuración del reproductor para ese id
        String data = PluginTools.readWithCookies("http://www.magnovideo.com/player_config.php?mdid=" + id_video + "&sml=1&autoplay=true",null,additionalHeaders);
        // The configuration request uses the id from the ?v= parameter, which must be upper-case
        // letters and digits, as findVideos produces.
        Log.d("Magnovideo.getVideoUrl", "data=" + data);
        
        // The tag values are read with patterns that stop at the next <, so each value must not
        // contain one.
        String first_frame = PluginTools.find_single_match(data, "<first_frame>([^<]+)</first_frame>");
        Log.d("Magnovideo.getVideoUrl", "first_frame=" + first_frame);
        String video_name =PluginTools.find_single_match(data, "<video_name>([^<]+)</video_name>");
        Log.d("Magnovideo.getVideoUrl", "video_name=" + video_name);
        
        String storage_path = PluginTools.find_single_match(data, "<storage_path>([^<]+)</storage_path>");
        Log.d("Magnovideo.getVideoUrl", "storage_path=" + storage_path);

        String base_path = storage_path.replaceAll("http\\://.*?/", first_frame);
        Log.d("Magnovideo.getVideoUrl", "base_path=" + base_path);

        String location = first_frame.replaceAll("large/1.jpg", video_name);
        location += "?burst=5568k";
	            
		ArrayList<Item> videoUrls = new ArrayList<Item>();
        // Exactly one Item is returned, whether or not the configuration lookups succeeded.
        videoUrls.add(new Item("navigation", "playable", ".mp4 [magnovideo]", location, "", "", "", false));

		for (Item item : videoUrls) {
			Log.d("Magnovideo.getVideoUrl", "item=" + item);
		}

		return videoUrls;
	}

	public static ArrayList<Item> findVideos(String data) {
		// Initialize result
		ArrayList<Item> devuelve = new ArrayList<Item>();

		// http://www.magnovideo.com/?v=2C79AFL
		// http://magnovideo.com/v.php?dl=2672742DAA621687E98C

		HashSet<String> encontrados= new HashSet<String>();
		String patronvideos = "(magnovideo.com/\\?v\\=[A-Z0-9]+)";
		Log.d("Magnovideo.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,
				patronvideos)) {
			String url = "http://www." + match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		patronvideos = "magnovideo.com/v.php\\?dl\\=([A-Z0-9]+)";
		Log.d("Magnovideo.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data,
				patronvideos)) {
			// dl values are turned into the ?v= form and deduplicated against the first pass, so a
			// value seen in both forms gives one entry.
			String url = "http://www.magnovideo.com/?v=" + match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}

}
