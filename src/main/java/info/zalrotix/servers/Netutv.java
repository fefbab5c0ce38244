/*
 * Finds netu.tv video links in page text and hands them to a browser rather than extracting a
 * stream. findVideos matches three link forms, rewrites each id to one watch_video.php URL and
 * drops repeats. getVideoUrl returns the page URL itself as a single playable_web item.
 */
package info.zalrotix.servers;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;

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

	/**
	 * No request is made: the result always holds exactly one item whose URL is the given page,
	 * with action playable_web so the page is opened rather than played directly.
	 */
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Netutv.getVideoUrl", "pageUrl=" + pageUrl);
		
		Itemlist videoUrls = new Itemlist();
		videoUrls.add( new Item("navigation", "playable_web","Abrir el navegador para ver el vídeo",pageUrl,"","","",false) );

		// Muestra la información de los vídeos encontrados para debug
		for(Item item:videoUrls.getArrayList()) {
			Log.d("Netutv.getVideoUrl", "item=" + item);
        }
		
		return videoUrls;
	}
	
	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();

		HashSet<String> encontrados = new HashSet<String>();
		
		// Ids are limited to uppercase letters and digits. All three forms are normalised to the
		// same watch URL, so an embed link and a watch link for one id give one item.
		String patronvideos = "netu.tv/player/embed_player.php\\?vid\\=([A-Z0-9]+)";
		Log.d("Netutv.findVideos", "patron=#" + patronvideos+"#");
		for(String[] match:PluginTools.find_multiple_matches(data,patronvideos)) {
			String url = "http://netu.tv/watch_video.php?v=" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}

		patronvideos = "netu.tv/watch_video.php\\?v\\=([A-Z0-9]+)";
		Log.d("Netutv.findVideos", "patron=#" + patronvideos+"#");
		for(String[] match:PluginTools.find_multiple_matches(data,patronvideos)) {
			String url = "http://netu.tv/watch_video.php?v=" + match[0];

			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}
		
		// tune.php?nt= links are mapped to the same watch URL, and the shared set skips ids
		// already found by the earlier patterns.
		patronvideos = "tune.php\\?nt\\=([A-Z0-9]+)";
		Log.d("Netutv.findVideos", "patron=#" + patronvideos+"#");
		for(String[] match:PluginTools.find_multiple_matches(data,patronvideos)) {
			String url = "http://netu.tv/watch_video.php?v=" + match[0];

			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}

		return devuelve;
	}
}
