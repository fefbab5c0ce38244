/*
 * Resolves allmyvideos links into playable items and scans arbitrary page text for such links.
 * findVideos runs three regular expressions over the text and turns each captured id into a single
 * embed-page URL. One set drops duplicates and also holds a fixed list of non-video page names,
 * and each new URL becomes an item from buildItem. getVideoUrl takes one of those URLs and fetches
 * it with cookies. When the page carries the hidden form, it waits ten seconds and posts the form
 * back, then pulls the media file address from the response.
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

public class Allmyvideos {

	/**
	 * Builds a non-folder item with action play and server allmyvideos; title and thumbnail are
	 * fixed, so only the URL tells items apart.
	 */
	public static Item buildItem(String url) {
		Item item = new Item();
		item.channel = "navigation";
		item.server = "allmyvideos";
		item.action = "play";
		item.title = "Enlace encontrado en Allmyvideos";
		item.thumbnail = "server_allmyvideos";
		item.url = url;
		item.folder = false;		
		return item;
	}

	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Allmyvideos.getVideoUrl", "pageUrl=" + pageUrl);		
		
		// The same header list serves both requests; the Referer header is appended to it only
		// just before the POST.
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add( new BasicHeader("User-Agent" , "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2") );
		
		// Hace la primera llamada
		String data = PluginTools.readWithCookies(pageUrl, null, headers);
		Log.d("Allmyvideos.getVideoUrl", "data="+data);
		
		// Each hidden form field is read with find_single_match, and usr_login is always sent
		// empty. When fname comes back empty the form step is skipped and the first response is
		// parsed directly.
		String op = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"op\" value=\"([^\"]+)\"");
		String usr_login = "";
		String id = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"id\" value=\"([^\"]+)\"");
		String fname = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"fname\" value=\"([^\"]+)\"");
		String referer = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"referer\" value=\"([^\"]+)\"");
		String method_free = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"method_free\" value=\"([^\"]+)\"");
		String method_premium = PluginTools.find_single_match(data, "<input type=\"image\"  id=\"submitButton\".*?value=\"([^\"]+)\"").replace(" ", "+");

		// Petición con POST
		if (!fname.equals("")) {
			
			// Fake a wait
			try {
				Log.d("Allmyvideos.getVideoUrl", "Waiting 10 secs");
				// Sleeps ten seconds before posting; if the sleep is interrupted the exception is
				// only logged and the POST still goes ahead.
				Thread.sleep(10000);
			} catch (Exception e) {
				Log.e("Allmyvideos.getVideoUrl", ".", e);
			}
			
			// The file name and referer are URL-encoded. The x and y values are fixed click
			// coordinates for the image submit button.
			String post = "op=" + op + "&usr_login=" + usr_login +"&id=" + id + "&fname=" + URLEncoder.encode(fname) + "&referer=" + URLEncoder.encode(referer) + "&method_free=" + method_free + "&x=109&y=17";
			Log.d("Allmyvideos.getVideoUrl", "post="+post);
			
			// Adding Referer here, after the first GET, means only the POST carries it.
			headers.add( new BasicHeader("Referer" , pageUrl) );
			data = PluginTools.readWithCookies(pageUrl, post, headers);
			Log.d("Allmyvideos.getVideoUrl", "data="+data);
		}
		
		// Obtiene el enlace al vídeo
		String media_url = "";
		// Collects every quoted "file" value, and the loop keeps the last one not ending in .png
		// or .srt. For matches [a.png, v1.mp4, v2.mp4, s.srt], media_url becomes v2.mp4.
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,"\"file\"\\s*\\:\\s*\"([^\"]+)\"");
		if (matches.size()>0){
			for (int i=0; i<matches.size(); i++){
				if (matches.get(i)[0].endsWith(".png") == false && matches.get(i)[0].endsWith(".srt") == false){
					media_url = matches.get(i)[0];
				}
			}				
		}
		// If every match was an image or subtitle, the first match is used anyway.
		if (media_url.equals("") && matches.size() > 0) {
			media_url = matches.get(0)[0];
		}

		Log.d("Allmyvideos.getVideoUrl", "media_url="+media_url);
		
		Itemlist videoUrls = new Itemlist();
		// An empty media_url yields an empty list rather than an error; otherwise the title is the
		// URL's extension followed by the server tag.
		if (media_url.equals("") == false) {
			videoUrls.add( new Item("navigation", "playable",PluginTools.getExtensionFromURL(media_url)+" [allmyvideos]",media_url,"","","",false) );
		}
		
		// Muestra la información de los vídeos encontrados para debug
		for(Item item:videoUrls.getArrayList()) {
			Log.d("Allmyvideos.getVideoUrl", "item=" + item);
        }
		
		return videoUrls;
	}
	
	public static Itemlist findVideos(String data) {
		Itemlist devuelve = new Itemlist(); 

		//Añade manualmente algunos erróneos para evitar conflictos
		HashSet<String> encontrados = new HashSet<String>();
		encontrados.add("http://allmyvideos.net/embed-theme.html");
		encontrados.add("http://allmyvideos.net/embed-jquery.html");
		encontrados.add("http://allmyvideos.net/embed-s.html");
		encontrados.add("http://allmyvideos.net/embed-images.html");
		encontrados.add("http://allmyvideos.net/embed-faq.html");
		encontrados.add("http://allmyvideos.net/embed-embed.html");
		encontrados.add("http://allmyvideos.net/embed-ri.html");
		encontrados.add("http://allmyvideos.net/embed-d.html");
		encontrados.add("http://allmyvideos.net/embed-css.html");
		encontrados.add("http://allmyvideos.net/embed-js.html");
		encontrados.add("http://allmyvideos.net/embed-player.html");
		encontrados.add("http://allmyvideos.net/embed-cgi.html");
		encontrados.add("http://allmyvideos.net/embed-i.html");

		// Embed links are rebuilt as embed-<id>.html, and the preset names above keep asset paths
		// such as embed-js.html out of the results.
		String patronvideos = "allmyvideos.net/embed-([a-z0-9]+)";
		Log.d("Allmyvideos.findVideos", "patron=#" + patronvideos+"#");
		for(String[] match:PluginTools.find_multiple_matches(data,patronvideos)) {
			String url = "http://allmyvideos.net/embed-" + match[0] + ".html";

			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}
		
		// Against allmyvideos.net/embed-abc this pattern captures only "embed", because the hyphen
		// ends the character class. That gives embed-embed.html, which the preset set filters out.
		patronvideos = "allmyvideos.net/([a-z0-9]+)";
		Log.d("Allmyvideos.findVideos", "patron=#" + patronvideos+"#");
		for(String[] match:PluginTools.find_multiple_matches(data,patronvideos)) {
			String url = "http://allmyvideos.net/embed-" + match[0] + ".html";

			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}

		// The allmyvideos.php?id= form is normalised to the same embed URL, so an id found by more
		// than one pattern is added once.
		patronvideos = "allmyvideos.php\\?id\\=([a-z0-9]+)";
		Log.d("Allmyvideos.findVideos", "patron=#" + patronvideos+"#");
		for(String[] match:PluginTools.find_multiple_matches(data,patronvideos)) {
			String url = "http://allmyvideos.net/embed-" + match[0] + ".html";

			if (encontrados.contains(url) == false) {
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}
		return devuelve;
	}
}
