package info.zalrotix.servers;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Resolver for Videomega links: finds embed references in arbitrary text and turns a page URL into
 * one playable item.
 */
public class Videomega {
	/**
	 * 
	 * Title: buildItem() Description: funcion para construir item
	 * 
	 * Params: @param url: es la url relacionada con video y server
	 * 
	 * Returns: @return item: objeto con el video y server
	 */
	public static Item buildItem(String url) {
		Item item = new Item();
		item.channel = "navigation";
		item.server = "videomega";
		item.action = "play";
		item.title = "Enlace encontrado en Videomega";
		item.thumbnail = "server_videomega";
		item.url = url;
		item.folder = false;
		return item;
	}
	
	/**
	 * Title: getVideoUrl
	 * Description: método principal para la tarea de obtener el enlace al stream del vídeo
	 * 
	 * Params: @param pageUrl: String con la url de la página web donde se encuentra el vídeo
	 * 
	 * Returns: @return Itemlist con las urls
	 * @throws ServerException 
	 */
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {	
		String TAG = "Videomega.getVideoUrl";
		Log.i(TAG, "pageUrl=" + pageUrl);
		
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
		String data = PluginTools.readWithCookies(pageUrl, null, headers);

		// The stream address is hidden inside a percent-escaped string passed to
		// document.write(unescape(...)), so the escaped payload is captured first.
		String location = PluginTools.find_single_match(data, "document.write\\(unescape\\(\"([^\"]+)\"\\)\\)");
		Log.i(TAG, "location="+location);
		
		// Decoding must precede the next match, because the "file:" key only exists in the
		// unescaped text.
		location = URLDecoder.decode(location);
		Log.i(TAG, "location="+location);
		
		// Picks the quoted value after "file: " out of the decoded script; this becomes the media
		// URL.
		location = PluginTools.find_single_match(location,"file\\: \"([^\"]+)\"");
		Log.i(TAG, "location="+location);
		
		// The suffix is appended unconditionally, so even an empty match yields "&start=0" as the
		// item URL.
		location = location+"&start=0";
		Log.i(TAG, "location="+location);
		
		Itemlist videoUrls = new Itemlist();
		// The title is the URL's extension followed by the server tag, e.g. "mp4 [videomega]".
		Item item = new Item("navigation","playable",PluginTools.getExtensionFromURL(location)+" [videomega]",location,"","","",false);
		videoUrls.add(item);

		for (Item video : videoUrls.getArrayList() ) {
			Log.d(TAG, "item="+video);
		}

		return videoUrls;
	}
	
	/**
	 * Title: findVideos 
	 * Description: Encuentra todos los enlaces a Videomega que existan en el texto indicado
	 * 
	 * Params: @param data: texto a analizar
	 * 
	 * Returns: @return devuelve el itemlist generado a partir del analisis
	 */
	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();
		HashSet<String> encontrados = new HashSet<String>();
		String url;
		
		String patronvideos = "videomega.tv/iframe.php\\?ref\\=([A-Za-z0-9]+)";
		Log.d("Videomega.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
			// Both link shapes are normalised to the iframe.php form so the set can recognise the
			// same ref seen twice.
			url = "http://videomega.tv/iframe.php?ref="+match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}
		
		// A bare "?ref=" link maps to the same iframe URL as the first pattern, so a ref already
		// found there is skipped.
		patronvideos = "videomega.tv/\\?ref\\=([A-Za-z0-9]+)";
		Log.d("Videomega.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
			url = "http://videomega.tv/iframe.php?ref="+match[0];
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}
		
		return devuelve;
	}
}
