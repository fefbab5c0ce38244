/*
 * Resolves Vidspot links. findVideos scans text for three link forms and turns each into one
 * embed-page URL, and buildItem wraps such a URL as a non-folder "play" item. getVideoUrl later
 * reads that page, waits ten seconds, resubmits the page's hidden form, and picks the media file
 * from the response. The two halves share no state; they are linked only through the URL stored in
 * each item.
 */
package info.zalrotix.servers;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Vidspot {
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
		item.server = "vidspot";
		item.action = "play";
		item.title = "Enlace encontrado en Vidspot";
		item.thumbnail = "server_vidspot";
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
		String TAG = "Vidspot.getVideoUrl";
		Log.i(TAG, "pageUrl=" + pageUrl);

		// The same header list is reused for the form post, so the Referer added later is sent
		// along with this User-Agent.
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
		String data = PluginTools.readWithCookies(pageUrl, null, headers);
		Log.d(TAG, "data="+data);
		
		// Each hidden form field is scraped from the first page; usr_login is always sent empty.
		String op = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"op\" value=\"([^\"]+)\"");
		String usr_login = "";
		String id = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"id\" value=\"([^\"]+)\"");
		String fname = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"fname\" value=\"([^\"]+)\"");
		String referer = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"referer\" value=\"([^\"]+)\"");
		String method_free = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"method_free\" value=\"([^\"]+)\"");
		String method_premium = PluginTools.find_single_match(data, "<input type=\"image\"  id=\"submitButton\".*?value=\"([^\"]+)\"").replace(" ", "+");
		
		// Espera
		try{
			Log.d(TAG, "Waiting 10 secs");
			// Blocks the calling thread for ten seconds before posting; a failed or interrupted
			// sleep is only logged and the method carries on.
			Thread.sleep(10000);
		}catch(Exception e){
			Log.e("Allmyvideos.getVideoUrl", ".", e);
		}
		
		// Generar un post
		if (!fname.equals("")) {
			// The post is built only when a file name was scraped; otherwise data still holds the
			// first page and the file search below runs on it. Only fname and referer are
			// URL-encoded; the other values are sent as scraped.
			String post = "op=" +op + "&usr_login=" + usr_login + "&id=" + id + "&fname=" + URLEncoder.encode(fname) + "&referer=" + URLEncoder.encode(referer) + "&method_free=" + method_free + "&x=109&y=17";
			Log.d(TAG, "post="+post);
			headers.add(new BasicHeader("Referer", pageUrl));
			data = PluginTools.readWithCookies(pageUrl, post, headers);
			Log.d(TAG, "data="+data);
		}
		
		String media_url = "";
		
		// Collects every "file": "..." value in the response, in page order.
		ArrayList<String[]> parece = PluginTools.find_multiple_matches(data, "\"file\"\\s*\\:\\s*\"([^\"]+)\"");
		
		if (parece.size()>0) {
			// Keeps the last candidate that does not end in .png or .srt; for example, matches
			// a.png, v.mp4, v.srt leave media_url as v.mp4.
			for (int i=0;i<parece.size();i++) {
				if (!parece.get(i)[0].endsWith(".png") && !parece.get(i)[0].endsWith(".srt"))
					media_url = parece.get(i)[0];
			}
		}
		
		// If every match was an image or subtitle, falls back to the first one, so a lone a.png is
		// returned as the media URL.
		if (media_url.equals("") && parece.size()>0) {
			media_url = parece.get(0)[0];
		}
			
		Log.d(TAG, "media_url="+media_url);
		
		Itemlist videoUrls = new Itemlist();
		
		// With no match at all, the returned list is empty rather than holding an item with an
		// empty URL.
		if (!media_url.equals("")) {
			Item item = new Item("navigation","playable",PluginTools.getExtensionFromURL(media_url)+" [vidspot]",media_url,"","","",false);
			videoUrls.add(item);
		}
		
		for (Item video : videoUrls.getArrayList() ) {
			Log.d(TAG, "item="+video);
		}
		
		return videoUrls;
	}
	
	/**
	 * Title: findVideos 
	 * Description: Encuentra todos los enlaces a Vidspot que existan en el texto indicado
	 * 
	 * Params: @param data: texto a analizar
	 * 
	 * Returns: @return devuelve el itemlist generado a partir del analisis
	 */
	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist();
		// Seeding the set with known non-video paths makes them count as already found, so they
		// are never returned. For example, the generic pattern below reads "vidspot.net/embed-x1"
		// as id "embed" and builds embed-embed.html, which this set filters out.
		HashSet<String> encontrados = new HashSet<String>();
		
		// Excluir patrones genéricos
		encontrados.add("http://vidspot.net/embed-theme.html");
		encontrados.add("http://vidspot.net/embed-jquery.html");
		encontrados.add("http://vidspot.net/embed-s.html");
		encontrados.add("http://vidspot.net/embed-images.html");
		encontrados.add("http://vidspot.net/embed-faq.html");
		encontrados.add("http://vidspot.net/embed-embed.html");
		encontrados.add("http://vidspot.net/embed-ri.html");
		encontrados.add("http://vidspot.net/embed-d.html");
		encontrados.add("http://vidspot.net/embed-css.html");
		encontrados.add("http://vidspot.net/embed-js.html");
		encontrados.add("http://vidspot.net/embed-player.html");
		encontrados.add("http://vidspot.net/embed-cgi.html");
		encontrados.add("http://vidspot.net/embed-.html");
		
		String url;
		
		String patronvideos = "vidspot.net/embed-([A-Za-z0-9]+)";
		Log.d("Vidspot.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
			// All three patterns map their capture to the same embed URL, so one video linked in
			// several ways yields a single item, in first-found order.
			url = "http://vidspot.net/embed-"+match[0]+".html";
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}
		
		// This pattern also matches the path start of embed links and page assets, which is why
		// the exclusions above are needed.
		patronvideos = "vidspot.net/([A-Za-z0-9]+)";
		Log.d("Vidspot.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
			url = "http://vidspot.net/embed-"+match[0]+".html";
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}
		
		patronvideos = "vidspot.php\\?id\\=([A-Za-z0-9]+)";
		Log.d("Vidspot.findVideos", "patron=#" + patronvideos + "#");
		for (String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
			url = "http://vidspot.net/embed-"+match[0]+".html";
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}
		
		return devuelve;
	}
}
