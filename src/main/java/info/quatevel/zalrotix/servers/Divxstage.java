/*
 * Turns divxstage video links in page text into playable Items that point at the site's player
 * page, and resolves such a page to a media location. getVideoUrl first looks for a src param in
 * the page. If it finds none, it runs the page script through Unwise, reads flashvars.filekey, and
 * asks the site's player API for the file url.
 */
package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.commons.Unwise;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Conector de descarga para http://www.divxstage.eu
 */
public class Divxstage {

	/**
	 * Devuelve un Item "playable" para el enlace indicado
	 * @param url
	 * @return
	 */
	public static Item buildItem(String url){
		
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
	
	/**
	 * Obtiene la URL a reproducir
	 * @param pageUrl
	 * @return
	 * @throws ServerException
	 */
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Divxstage.getVideoUrl", "pageUrl=" + pageUrl);

		// Obtiene el ID del video
		String video_id = PluginTools.find_single_match(pageUrl,"http://www.divxstage.eu/player.php\\?v\\=([a-z0-9]+)");
		Log.i("Divxstage.getVideoUrl", "video_id=" + video_id);

		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
		String data = PluginTools.readWithCookies(pageUrl, null, headers);
		Log.d("Divxstage.getVideoUrl", "data=" + data);

		// Obtiene la URL del fichero
		data = PluginTools.readWithCookies(pageUrl, null, headers);
		Log.d("Divxstage.getVideoUrl", "data=" + data);
		
		String location = PluginTools.find_single_match(data, "<param name=\"src\" value=\"(.+?)\"");
		Log.d("Divxstage.getVideoUrl", "location="+location);
		
		if ("".equals(location)){
			// Descifra el JavaScript ofuscado
			data = Unwise.unwise_process(data);
			Log.d("Divxstage.getVideoUrl", "data=" + data);
			
			String filekey = Unwise.resolve_var(data, "flashvars.filekey");
			Log.d("Divxstage.getVideoUrl", "filekey="+filekey);
			
			String url = "http://www.divxstage.eu/api/player.api.php?user=undefined&key="+filekey+"&pass=undefined&codes=1&file="+video_id;
			Log.d("Divxstage.getVideoUrl", "url="+url);
			
			data = PluginTools.readWithCookies(url, null, headers);
			Log.d("Divxstage.getVideoUrl", "data=" + data);
			
			location = PluginTools.find_single_match(data, "url=(.+?)&");
			Log.d("Divxstage.getVideoUrl", "location="+location);
		}
		
		Itemlist videoUrls = new Itemlist();
		// The Item is added whether or not a location was found, so the list always holds exactly
		// one entry.
		videoUrls.add(new Item("navigation","playable",PluginTools.getExtensionFromURL(location)+" [divxstage]",location,"","","",false));
		
		for (Item item : videoUrls.getArrayList()) {
			Log.d("Divxstage.getVideoUrl", "item=" + item);
		}

		return videoUrls;

	}	
	
	/**
	 * Extrae los vídeos de Divxstage en el body
	 * 
	 * @param body
	 * @return
	 */
	public static Itemlist findVideos(String body){
		
		Itemlist devuelve = new Itemlist();
		HashSet<String> encontrados = new HashSet<String>();
		
		String patronvideos = "http://www.divxstage.[\\w]+/video/([\\w]+)";
		Log.d("Divxstage.findVideos", "patron=#"+patronvideos+"#");

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patronvideos);
		
		for (String[] match : matches){
			String url = "http://www.divxstage.eu/player.php?v="+match[0];
			
			if (!encontrados.contains(url)){
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}
		
		return devuelve;
	}

}
