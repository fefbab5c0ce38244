/*
 * Resolves movshare video pages to a stream URL and finds movshare links in page text. findVideos
 * maps video, embed and embed.php links onto one /video/ URL, with duplicates removed. getVideoUrl
 * takes the id from that URL and reads the page for the flashvars file key. It then calls the
 * player API with key and id, sending the page as Referer, and pulls the stream address from the
 * reply.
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

public class Movshare {

	/**
	 * Builds a non-folder play item tagged with server movshare; only the URL differs between
	 * items.
	 */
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

	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Movshare.getVideoUrl", "pageUrl=" + pageUrl);		
		
		String videoid = PluginTools.find_single_match(pageUrl, "http://www.movshare.net/video/([a-z0-9]+)");
		
		Log.d("Movshare.getVideoUrl", "videoid="+videoid);

		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add( new BasicHeader("User-Agent" , "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2") );
		
		// Obtiene el código de descarga
		String html = PluginTools.readWithCookies(pageUrl, null, headers);
		// The file key is read straight from the flashvars.filekey assignment in the page, with no
		// unpacking step.
		String filekey = PluginTools.find_single_match(html,"flashvars.filekey=\"([^\"]+)\"");

		String api = "http://www.movshare.net/api/player.api.php?key="+filekey+"&file="+videoid;
		
		// Referer is appended after the page read, so only the API call sends it.
		headers.add( new BasicHeader("Referer" , pageUrl) );
		html = PluginTools.readWithCookies(api, null, headers);
		Log.d("Movshare.getVideoUrl", "html="+html);
		
		String stream_url = PluginTools.find_single_match(html, "url=(.+?)&title");

		Itemlist videoUrls = new Itemlist();
		// A single item is added whatever stream_url holds, titled with the extension derived from
		// it.
		videoUrls.add( new Item("navigation", "playable",PluginTools.getExtensionFromURL(stream_url)+" [movshare]",stream_url,"","","",false) );

		// Muestra la información de los vídeos encontrados para debug
		for(Item item:videoUrls.getArrayList()) {
			Log.d("Movshare.getVideoUrl", "item=" + item);
        }
		
		return videoUrls;
	}
	
	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();

		HashSet<String> encontrados = new HashSet<String>();
		
		String patronvideos = "movshare.net/video/([a-z0-9]+)";
		Log.d("Movshare.findVideos", "patron=#" + patronvideos+"#");
		for(String[] match:PluginTools.find_multiple_matches(data,patronvideos)) {
			String url = "http://www.movshare.net/video/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}

		// Embed and embed.php links carry the same id and are mapped back to the /video/ URL, so
		// one video listed in several forms yields one item.
		patronvideos = "movshare.net/embed/([a-z0-9]+)";
		Log.d("Movshare.findVideos", "patron=#" + patronvideos+"#");
		for(String[] match:PluginTools.find_multiple_matches(data,patronvideos)) {
			String url = "http://www.movshare.net/video/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add( buildItem(url));
			}
		}

		patronvideos = "movshare.net/embed.php\\?v\\=([a-z0-9]+)";
		Log.d("Movshare.findVideos", "patron=#" + patronvideos+"#");
		for(String[] match:PluginTools.find_multiple_matches(data,patronvideos)) {
			String url = "http://www.movshare.net/video/" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}

		return devuelve;
	}
}
