/*
 * Turns Streamcloud page links into playable items. findVideos scans arbitrary text for page links
 * and wraps each distinct one with buildItem. getVideoUrl later loads such a page and pulls the
 * media address out of its player setup. When the first fetch shows no address, it replays the
 * page's hidden form after a fixed pause and searches the second response instead, and no state is
 * kept between calls.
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

/**
 * Servidor Streamcloud
 */
public class Streamcloud {

	public static Item buildItem(String url) {
		Item item = new Item();
		item.channel = "navigation";
		item.server = "streamcloud";
		item.action = "play";
		item.title = "Enlace encontrado en Streamcloud";
		item.thumbnail = "server_streamcloud";
		item.url = url;
		item.folder = false;
		return item;
	}

    /**
     * Metodo para extraer la url del video
     * @param pageUrl
     * @return
     * @throws ServerException 
     */
    @SuppressWarnings("unused")
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
        Log.i("Streamcloud.getVideoUrl", "pageUrl=" + pageUrl);

        // The same header list is reused for the form post below, so the Referer and Content-Type
        // added there are sent alongside this User-Agent.
        ArrayList < Header > headers = new ArrayList < Header > ();
        headers.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
        
        String data = PluginTools.readWithCookies(pageUrl, null, headers);
        Log.d("Streamcloud.getVideoUrl", "data=" + data);
        String media_url = PluginTools.find_single_match(data, "file\\: \"([^\"]+)\"");
        Log.d("Streamcloud.getVideoUrl", "media_url=" + media_url);

        // An empty match means the player address is not on the first page; each hidden form field
        // is then scraped from it and sent back, with usr_login left empty.
        if (media_url.equals("")) {
            
            String op = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"op\" value=\"([^\"]+)\"");
            String usr_login = "";
            String id = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"id\" value=\"([^\"]+)\"");
            String fname = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"fname\" value=\"([^\"]+)\"");
            String referer = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"referer\" value=\"([^\"]+)\"");
            String hashstring = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"hash\" value=\"([^\"]+)\"");
            // Spaces in the submit button's value become '+', the form-encoded space, so a value
            // such as 'Go on now' is sent as 'Go+on+now'; the other fields are copied exactly as
            // found.
            String imhuman = PluginTools.find_single_match(data, "<input type=\"submit\" name=\"imhuman\".*?value=\"([^\"]+)\">").replace(" ", "+");
            String post = "op=" + op + "&usr_login=" + usr_login + "&id=" + id + "&fname=" + fname + "&referer=" + referer + "&hash=" + hashstring + "&imhuman=" + imhuman;
            Log.d("Streamcloud.getVideoUrl", "post=" + post);
            
            headers.add(new BasicHeader("Referer", pageUrl));
            headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));
            
            // Espera 12 segundos antes de enviar el formulario
            try {
                Log.d("Streamcloud.getVideoUrl", "Waiting 12 secs");
                // If the sleep is interrupted, the exception is only logged and the post is sent
                // early.
                Thread.sleep(1000*12);
            } catch (Exception e) {
                Log.e("Streamcloud.getVideoUrl", ".", e);
            }
            
            // The post goes back to the same page URL, and its response is searched with the same
            // file pattern as the first fetch.
            data = PluginTools.readWithCookies(pageUrl, post, headers);
            Log.d("Streamcloud.getVideoUrl", "data=" + data);
            media_url = PluginTools.find_single_match(data, "file\\: \"([^\"]+)\"");
            Log.d("Streamcloud.getVideoUrl", "media_url=" + media_url);
        }
        
        Itemlist videoUrls = new Itemlist();
        // The title is the extension read from media_url followed by the server tag.
        videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(media_url)+" [streamcloud]",media_url,"","","",false));
        for (Item item : videoUrls.getArrayList()) {
            Log.d("Streamcloud.getVideoUrl", "item=" + item);
        }
        return videoUrls;
    }

	/**
	 * Metodo para encontrar videos en una url
	 * @param body
	 * @return
	 */
	public static Itemlist findVideos(String body) {
		Itemlist devuelve = new Itemlist();

		HashSet<String> encontrados = new HashSet<String>();

		String patronvideos = "(streamcloud.eu/[a-z0-9]+)";
		Log.d("Streamcloud.findVideos", "patron=#" + patronvideos + "#");
		ArrayList<String[]> matchvideos = PluginTools.find_multiple_matches(body,patronvideos);
		for (String[] match : matchvideos) {
			String url = "http://" + match[0];
			// The set drops repeated links, while the list keeps them in first-seen order.
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}

}
