/*
 * Resolves divxstage player pages to a stream address and finds divxstage video links in page
 * text. findVideos turns each /video/ id into a player.php?v= URL. getVideoUrl reads that page
 * twice with the same headers and takes an embedded src parameter if present. Otherwise it unpacks
 * the page script with Unwise to get a file key and queries the site's player API for the stream
 * URL. The API call needs the id parsed from a player.php?v= URL, the form findVideos produces.
 */
package info.zalrotix.servers;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;
import info.zalrotix.commons.Unwise;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Divxstage {

	public static Item buildItem(String url) {
		Item item = new Item();
		item.channel = "navigation";
		item.server = "divxstage";
		item.action = "play";
		item.title = "Enlace encontrado en Divxstage";
		item.thumbnail = "server_divxstage";
		item.url = url;
		item.folder = false;
		return item;
	}

	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Divxstage.getVideoUrl", "pageUrl="+pageUrl);		
		
		String video_id = PluginTools.find_single_match(pageUrl, "http://www.divxstage.eu/player.php\\?v\\=([a-z0-9]+)");
		Log.i("Divxstage.getVideoUrl", "video_id=" + video_id);
		
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add( new BasicHeader("User-Agent" , "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2") );
		
		String data = PluginTools.readWithCookies(pageUrl, null, headers);
		Log.d("Divxstage.getVideoUrl", "data="+data);

		// The page is fetched a second time with the same headers, and only the second response is
		// parsed.
		data = PluginTools.readWithCookies(pageUrl, null, headers);
		Log.d("Divxstage.getVideoUrl", "data="+data);

		String location = PluginTools.find_single_match(data,"<param name=\"src\" value=\"(.+?)\"");
		Log.d("Divxstage.getVideoUrl", "location="+location);
		
		// When no src parameter is found, the stream address is fetched from the player API
		// instead.
		if (location==""){
			data = Unwise.unwise_process(data);

			Log.d("Divxstage.getVideoUrl", "data="+data);

			// filekey and video_id fill the key and file parameters of the API request, while user
			// and pass are sent as the literal text undefined.
			String filekey = Unwise.resolve_var(data,"flashvars.filekey");
			Log.d("Divxstage.getVideoUrl", "filekey="+filekey);

			//http://www.divxstage.eu/api/player.api.php?user=undefined&key=651.651.293.640.819&pass=undefined&codes=1&file=77b386c753479
			String url = "http://www.divxstage.eu/api/player.api.php?user=undefined&key=" + filekey + "&pass=undefined&codes=1&file=" + video_id;
			Log.d("Divxstage.getVideoUrl", "url="+url);
			
			data = PluginTools.readWithCookies(url, null, headers);
			Log.d("Divxstage.getVideoUrl", "data="+data);
			
			// The stream URL is everything between url= and the next ampersand in the API reply.
			location = PluginTools.find_single_match(data,"url=(.+?)&");
			Log.d("Divxstage.getVideoUrl", "location="+location);
		}

		Itemlist videoUrls = new Itemlist();
		// A single item is added whatever location holds, titled with the extension derived from
		// it.
		videoUrls.add( new Item("navigation", "playable",PluginTools.getExtensionFromURL(location)+" [divxstage]",location,"","","",false) );

		// Muestra la información de los vídeos encontrados para debug
		for(Item item:videoUrls.getArrayList()) {
			Log.d("Divxstage.getVideoUrl", "item=" + item);
        }
		
		return videoUrls;
	}
	
	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();

		HashSet<String> encontrados = new HashSet<String>();
		
		// Any divxstage top-level domain is accepted, but every id is rewritten onto divxstage.eu,
		// so the same id seen on two domains yields one item.
		String patronvideos = "http://www.divxstage.[\\w]+/video/([\\w]+)";
		Log.d("Divxstage.findVideos", "patron=#" + patronvideos+"#");
		for(String[] match:PluginTools.find_multiple_matches(data,patronvideos)) {
			//http://www.divxstage.eu/player.php?v=listy6gwgv7rb
			String url = "http://www.divxstage.eu/player.php?v=" + match[0];
			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}

		return devuelve;
	}
}
