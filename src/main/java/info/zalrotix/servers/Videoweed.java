package info.zalrotix.servers;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Resolver for Videoweed links: collects file ids from text and resolves a file page through the
 * player API.
 */
public class Videoweed {
	/**
	 * Title: buildItem()
	 * Description: función para construir item
	 * 
	 * Params: 
	 * 	@param url: es la url relacionada con video y server
	 * 
	 * Returns: 
	 * 	@return item: objeto con el video y server
	 */
	public static Item buildItem(String url) {
		Item item = new Item();
		item.channel = "navigation";
		item.server = "videoweed";
		item.action = "play";
		item.title = "Enlace encontrado en Videoweed";
		item.thumbnail = "server_videoweed";
		item.url = url;
		item.folder = false;
		return item;
	}
	
	/**
	 * Title: getVideoUrl
	 * Description: método principal para la tarea de obtener el enlace al stream del vídeo
	 * 
	 * Params: @param pageUrl: String con la url de la página web donde se encuentra el vídeo
	 * Returns: @return Itemlist con las urls
	 * @throws ServerException 
	 */
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {	
		String TAG = "Videoweed.getVideoUrl";
		Log.i(TAG, "pageUrl=" + pageUrl);
		
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
		String data = PluginTools.readWithCookies(pageUrl, null, headers);

		// The page exposes the file id and a key as flashvars; both are needed for the API
		// request.
		String file_parameter = PluginTools.find_single_match(data,"flashvars.file\\=\"([^\"]+)\"");
		Log.i(TAG, "file_parameter="+file_parameter);
		
		String filekey_parameter = PluginTools.find_single_match(data,"flashvars.filekey\\=\"([^\"]+)\"");
		Log.i(TAG, "filekey_parameter="+filekey_parameter);
		
		// Dots and hyphens in the key are percent-encoded by hand before it is placed in the query
		// string, e.g. "1.2-3" becomes "1%2E2%2D3".
		filekey_parameter = filekey_parameter.replaceAll("\\.","%2E").replaceAll("-","%2D");
		Log.i(TAG, "filekey_parameter="+filekey_parameter);
		
		// The literal "undefined" values and numOfErrors=0 are sent as fixed strings alongside the
		// file and key.
		String parameters = "cid=undefined&cid2=undefined&file="+file_parameter+"&cid3=undefined&key="+filekey_parameter+"&numOfErrors=0&user=undefined&pass=undefined";
		String url = "http://www.videoweed.es/api/player.api.php?"+parameters;
		// The Referer is added only for the API call, after the page has been read without it.
		headers.add(new BasicHeader("Referer", pageUrl));
		data = PluginTools.readWithCookies(url, null, headers);
		Log.i(TAG, "data="+data);
		
		// The API answers in query-string form; the media URL is the text between "url=" and
		// "&title=", so a reply without "&title=" gives no match.
		String mediaurl = PluginTools.find_single_match(data, "url=(.*?)&title=");

		Itemlist videoUrls = new Itemlist();
		Item item = new Item("navigation","playable",PluginTools.getExtensionFromURL(mediaurl)+" [videoweed]",mediaurl,"","","",false);
		
		videoUrls.add(item);
		
		for (Item video : videoUrls.getArrayList() ) {
			Log.d(TAG, "item="+video);
		}
		
		return videoUrls;
	}
	
	/**
	 * Title: findVideos 
	 * Description: Encuentra todos los enlaces a Videoweed que existan en el texto indicado
	 * 
	 * Params: @param data: texto a analizar
	 * Returns: @return devuelve el itemlist generado a partir del análisis
	 */
	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();
		HashSet<String> encontrados = new HashSet<String>();
		String url;
		
		String patronvideos = "videoweed.[a-z]+/file/([a-zA-Z0-9]+)";
		Log.d("Videoweed.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
			// All three link shapes share one canonical /file/ URL on the .es host, whatever the
			// matched domain suffix was, so duplicates across patterns collapse.
			url = "http://www.videoweed.es/file/"+match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}
		
		patronvideos = "videoweed.[a-z]+/embed.php\\?v\\=([a-zA-Z0-9]+)";
		Log.d("Videoweed.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
			url = "http://www.videoweed.es/file/"+match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}
		
		patronvideos = "rep2.php\\?vw\\=([a-zA-Z0-9]+)";
		Log.d("Videoweed.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
			url = "http://www.videoweed.es/file/"+match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}
		
		return devuelve;
	}
}
