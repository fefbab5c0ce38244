/*
 * Finds Streamcloud links in page text and turns a Streamcloud page into one playable media
 * address. findVideos scans text for streamcloud.eu/<id> links, drops repeats and wraps each one
 * with buildItem. getVideoUrl fetches the page with a browser User-Agent and reads a `file: "..."`
 * entry from it. If that entry is missing, it waits 12 seconds, posts the page's own form fields
 * back to the same URL and reads the entry from the reply. It always returns exactly one item,
 * even when no address was found.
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

public class Streamcloud {
	/**
	 * Only the url changes between calls; channel, server, action, title and thumbnail key are
	 * fixed for this host.
	 */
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
	
	public static Itemlist getVideoUrl( String pageUrl ) throws ServerException
    {
        Log.i("Streamcloud.getVideoUrl","pageUrl="+pageUrl);

        // The same list is extended later with Referer and Content-Type, so the form post also
        // carries this User-Agent.
        ArrayList<Header> headers= new ArrayList<Header>();
        headers.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));

        // A null second argument means a plain fetch with no body; the later form post passes its
        // encoded body in that slot.
        String data = PluginTools.readWithCookies(pageUrl,null,headers);
        Log.d("Streamcloud.getVideoUrl","data="+data);

        // Primero busca el vídeo directamente en la página
        String media_url = PluginTools.find_single_match(data,"file\\: \"([^\"]+)\"");
        Log.d("Streamcloud.getVideoUrl","media_url="+media_url);

        // Si no lo encuentra, simula el envío del formulario de la página
        if (media_url.equals("")) {
            // The post reuses these hidden inputs: op, id, fname, referer and hash. usr_login
            // always goes out empty.
            String op = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"op\" value=\"([^\"]+)\"");
            String usr_login = "";
            String id = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"id\" value=\"([^\"]+)\"");
            String fname = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"fname\" value=\"([^\"]+)\"");
            String referer = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"referer\" value=\"([^\"]+)\"");
            String hashstring = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"hash\" value=\"([^\"]+)\"");
            // Spaces in the submit button's label become '+', the form encoding of a space,
            // because this value is not passed through URLEncoder; a label "a b" is sent as "a+b".
            String imhuman = PluginTools.find_single_match(data, "<input type=\"submit\" name=\"imhuman\".*?value=\"([^\"]+)\">").replace(" ", "+");

            // Only fname and referer are URL-encoded; op, id and hash are inserted exactly as
            // matched.
            String post = "op=" + op + "&usr_login=" + usr_login + "&id=" + id + "&fname=" + URLEncoder.encode(fname) + "&referer=" + URLEncoder.encode(referer) + "&hash=" + hashstring + "&imhuman=" + imhuman;
            Log.d("Streamcloud.getVideoUrl", "post=" + post);

            headers.add(new BasicHeader("Referer", pageUrl));
            headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded"));

            try {
                Log.d("Streamcloud.getVideoUrl", "Waiting 12 secs");
                // This blocks the calling thread for 12 seconds; if the sleep is interrupted, the
                // error is logged and the post is still sent.
                Thread.sleep(12000);
            } catch (Exception e) {
                Log.e("Streamcloud.getVideoUrl", ".", e);
            }

            data = PluginTools.readWithCookies(pageUrl, post, headers);
            Log.d("Streamcloud.getVideoUrl", "data=" + data);

            media_url = PluginTools.find_single_match(data, "file\\: \"([^\"]+)\"");
            Log.d("Streamcloud.getVideoUrl", "media_url=" + media_url);
        }

        Itemlist videoUrls = new Itemlist();
        // The title is the extension from getExtensionFromURL plus " [streamcloud]"; the item is
        // added even when media_url is empty.
        videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(media_url)+" [streamcloud]",media_url,"","","",false));

        for (Item item : videoUrls.getArrayList())
            Log.d("Streamcloud.getVideoUrl", "item=" + item);

        return videoUrls;
    }

	public static Itemlist findVideos(String body)
    {
        Itemlist devuelve = new Itemlist();
        HashSet<String> encontrados = new HashSet<String>();

        String patronvideos  = "(streamcloud.eu/[a-z0-9]+)";
        Log.d("Streamcloud.findVideos","patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(body, patronvideos)) {
            String url = "http://"+match[0];
            // The set keeps only the first occurrence of each URL, so items stay in the order
            // their links first appear in the body.
            if (!encontrados.contains(url)) {
                encontrados.add(url);
                devuelve.add(buildItem(url));
            }
        }

        return devuelve;
    }
}
