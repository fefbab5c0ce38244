/*
 * Turns allmyvideos.net links found in page text into playable navigation Items, and resolves one
 * such link to a direct media URL. findVideos scans a body with three patterns that share one set
 * of seen URLs, so each link yields a single Item built by buildItem. getVideoUrl fetches the page
 * with cookies and, when the page has an fname field, posts its hidden form back. It then picks
 * the media URL from the "file" entries of the last response.
 */
package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Conector de descarga para Allmyvideos
 */
public class Allmyvideos {

	/**
	 * Devuelve un Item "playable" para el enlace indicado
	 * @param url
	 * @return
	 */
	public static Item buildItem(String url){
		
		// Every Item from findVideos is built here with the same fixed fields; only url changes.
		// Setting folder to false marks it as something to play, not a list to open.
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
	
	/**
	 * Obtiene la URL a reproducir
	 * @param pageUrl
	 * @return
	 * @throws ServerException
	 */
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Allmyvideos.getVideoUrl", "pageUrl=" + pageUrl);

		// Añade las cabeceras
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("User-Agent",
				"Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));

		// Obtiene los datos almacenados del formulario
		String data = PluginTools.readWithCookies(pageUrl, null, headers);
		Log.d("Allmyvideos.getVideoUrl", "data=" + data);

		// These hidden form fields are copied from the first response so the form can be posted
		// back below.
		String op = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"op\" value=\"([^\"]+)\"");
		String usr_login = "";
		String id = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"id\" value=\"([^\"]+)\"");
		String fname = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"fname\" value=\"([^\"]+)\"");
		String referer = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"referer\" value=\"([^\"]+)\"");
		String method_free = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"method_free\" value=\"([^\"]+)\"");
		String method_premium = PluginTools.find_single_match(data, "<input type=\"submit\" class=\"btn btn-info btn-lg\" value=\"([^\"]+)\"");
		method_premium = method_premium.replace(" ","+");

		// Como tiene el fname, escribe el formulario, si no tiene fname, será el video...
		if (!fname.equals("")){
			// The form body is rebuilt from the hidden fields with usr_login left empty, and only
			// fname and referer are URL-encoded.
			String post = "op="+op+"&usr_login="+usr_login+"&id="+id+"&fname="+URLEncoder.encode(fname)+"&referer="+URLEncoder.encode(referer)+"&method_free="+method_free;
			Log.d("Allmyvideos.getVideoUrl", "post="+post);
					
			// These headers are added to the list that already holds User-Agent, so the POST sends
			// all four.
			headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
			headers.add(new BasicHeader("Origin", "http://allmyvideos.net"));
			headers.add(new BasicHeader("Referer", pageUrl));
			
			data = PluginTools.readWithCookies(pageUrl, post, headers);
			Log.d("Allmyvideos.getVideoUrl", "data=" + data);
			
			// The split lines are only logged; the media URL is searched in the whole response.
			String[] lines = data.split("\n");
			for (String line : lines){
				Log.d("Allmyvideos.getVideoUrl","line="+line);	
			}
		}
		
		// Extrae la URL
		String media_url = "";
		// Later matches overwrite media_url, so the last entry not ending in .png or .srt wins.
		// For example, matches [a.png, v.mp4, b.srt] give v.mp4.
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, "\"file\"\\s*\\:\\s*\"([^\"]+)\"");
		if (matches.size() > 0) {
			for (int m=0;m<matches.size();m++){
				Log.d("Allmyvideos.getVideoUrl", "match="+matches.get(m)[0]);
				if (!matches.get(m)[0].endsWith(".png") && !matches.get(m)[0].endsWith(".srt"))
					media_url = matches.get(m)[0];
			}
		}
		
		// If every match was an image or a subtitle, the first match is used instead.
		if (media_url.equals("") && matches.size() > 0)
			media_url = matches.get(0)[0];

		Log.d("Allmyvideos.getVideoUrl","media_url="+media_url);
		
		// Construye la lista de items
		Itemlist videoUrls = new Itemlist();
		if (!media_url.equals("")){
			// The list holds at most one Item and is empty when no file entry was found. The label
			// begins with the extension taken from the URL after "&direct=false" has been
			// appended.
			media_url = media_url+"&direct=false";
			videoUrls.add(new Item("navigation","playable",PluginTools.getExtensionFromURL(media_url)+ " [allmyvideos]", media_url,"","","",false));
		}
		
		// Debug
		for (Item item : videoUrls.getArrayList()) {
			Log.d("Allmyvideos.getVideoUrl", "item=" + item);
		}

		return videoUrls;

	}
	
	/**
	 * Extrae los vídeos de Allmyvideos en el body
	 * 
	 * @param body
	 * @return
	 */
	public static Itemlist findVideos(String body) {

		Itemlist devuelve = new Itemlist();
		HashSet<String> encontrados = new HashSet<String>();

		// Excepciones
		encontrados.add("http://allmyvideos.net/theme");
		encontrados.add("http://allmyvideos.net/jquery");
		encontrados.add("http://allmyvideos.net/s");
		encontrados.add("http://allmyvideos.net/images");
		encontrados.add("http://allmyvideos.net/faq");
		encontrados.add("http://allmyvideos.net/embed");
		encontrados.add("http://allmyvideos.net/ri");
		encontrados.add("http://allmyvideos.net/d");
		encontrados.add("http://allmyvideos.net/css");
		encontrados.add("http://allmyvideos.net/js");
		encontrados.add("http://allmyvideos.net/player");
		encontrados.add("http://allmyvideos.net/cgi");
		encontrados.add("http://allmyvideos.net/i");

		// Enlaces embed
		String patronvideos = "allmyvideos.net/embed-([a-z0-9]+)";
		Log.d("Allmyvideos.findVideos", "patron=#" + patronvideos + "#");

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,
				patronvideos);

		for (String[] match : matches) {
			String url = "http://allmyvideos.net/" + match[0];

			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// Enlaces directos
		patronvideos = "allmyvideos.net/([a-z0-9]+)";
		Log.d("Allmyvideos.findVideos", "patron=#" + patronvideos + "#");
		// On an embed link this pattern captures only "embed", which is already in the seen set,
		// so the link is not added a second time.
		matches = PluginTools.find_multiple_matches(body, patronvideos);

		for (String[] match : matches) {
			String url = "http://allmyvideos.net/" + match[0];

			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// Enlaces a allmyvideos.php?id=
		patronvideos = "allmyvideos.php\\?id\\=([a-z0-9]+)";
		Log.d("Allmyvideos.findVideos", "patron=#" + patronvideos + "#");
		matches = PluginTools.find_multiple_matches(body, patronvideos);

		for (String[] match : matches) {
			// Links of the form allmyvideos.php?id=xyz map to the same URL form, so a video
			// already found by an earlier pattern is not added again.
			String url = "http://allmyvideos.net/" + match[0];

			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}
	
}
