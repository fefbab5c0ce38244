/*
 * Resolves Played.to links: findVideos turns plain and embed links into the embed-page form, and
 * getVideoUrl reads that page and returns the file address it sets. When the page does not yet
 * show the address, getVideoUrl posts the page's form, including its hash and imhuman values,
 * after a 10-second wait and searches the reply instead.
 */
package info.quatevel.servers;

import android.util.Log;

import info.quatevel.commons.Item;
import info.quatevel.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Playedto {
	
	public static Item buildItem(String serverUrl) {
		Item item = new Item();
		
		item.channel="navigation";
		item.server="playedto";
		item.action="play";
		item.title="Enlace encontrado en Played.to";
		item.thumbnail="server_playedto";
		item.url=serverUrl;
		item.folder=false;
		
		return item;
	}

	// external url, like 'http://played.to/iz4ve2bkld3b' or 'http://played.to/embed-rwlmzpiz5havr40y70ra101.html'
	public static ArrayList<Item> getVideoUrl(String pageUrl) throws ServerException {
		Log.i("Playedto.getVideoUrl", "pageUrl="+pageUrl);
		
		if (!pageUrl.startsWith("http://played.to/embed-")) {
			String videoid = PluginTools.find_single_match(pageUrl, "played.to/([a-z0-9A-Z]+)");
			pageUrl = "http://played.to/embed-"+videoid+".html";
		}
		
		ArrayList<Header> additionalHeaders = new ArrayList<Header>();
		additionalHeaders.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
        String data = PluginTools.readWithCookies(pageUrl, null, additionalHeaders);
        Log.d("Playedto.getVideoUrl", "data="+data);
        
        // Matches the text file: followed by one space and a quoted value, exactly as written.
        String media_url = PluginTools.find_single_match(data,"file\\: \"([^\"]+)\"");
        Log.d("Playedto.getVideoUrl", "media_url="+media_url);
  
        // If it wasnt found, press the button to view the video
        if ("".equals(media_url)){
	        // Read the hidden fields of the form
        	String op = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"op\" value=\"([^\"]+)\"");
        	String usr_login = "";
        	String id = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"id\" value=\"([^\"]+)\"");
        	String fname = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"fname\" value=\"([^\"]+)\"");
        	String referer = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"referer\" value=\"([^\"]+)\"");
        	// hash and the imhuman button label are also sent; spaces in the label become +.
        	String hashstring = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"hash\" value=\"([^\"]+)\"");
        	String imhuman = PluginTools.find_single_match(data,"<input type=\"submit\" name=\"imhuman\".*?value=\"([^\"]+)\">");
        	imhuman = imhuman.replace(" ", "+");
        	
        	// Esperamos 10 segundos
        	try{
        		Log.d("Playedto.getVideoUrl", "Waiting 10 secs");
        		// Blocks the calling thread for 10 seconds; an interrupted sleep is logged and the
        		// form is posted anyway.
        		Thread.sleep(10000);
        	}
        	catch(Exception e){
        		Log.e("Playedto.getVideoUrl", ".", e);
        	}
        	
        	String post = "op="+op+"&usr_login="+usr_login+"&id="+id+"&fname="+fname+"&referer="+referer+"&hash="+hashstring+"&imhuman="+imhuman;
        	Log.d("Playedto.getVideoUrl", "post="+post);
        	// The Referer is the embed page URL, added alongside the User-Agent already in the
        	// list.
        	additionalHeaders.add(new BasicHeader("Referer", pageUrl));
        	data = PluginTools.readWithCookies(pageUrl, post, additionalHeaders);
        	Log.d("Playedto.getVideoUrl", "data="+data);

            // The same pattern is tried again on the reply; if it still fails, media_url stays as
            // the lookup returned it.
            media_url = PluginTools.find_single_match(data,"file\\: \"([^\"]+)\"");
            Log.d("Playedto.getVideoUrl", "media_url="+media_url);
		}
			
		ArrayList<Item> videoUrls = new ArrayList<Item>();
        // One Item is always returned, whether or not an address was found.
        videoUrls.add(new Item("navigation", "playable", ".mp4 [played.to]", media_url, "", "", "", false));

        for (Item item: videoUrls)
        	Log.d("Playedto.getVideoUrl", "item="+item);
            
		return videoUrls;
	}
	
	public static ArrayList<Item> findVideos(String data) {
		// Initialize result
		ArrayList<Item> devuelve = new ArrayList<Item>();

		// http://played.to/iz4ve2bkld3b
		// http://played.to/embed-rwlmzpiz5havr40y70ra101.html
		HashSet<String> encontrados= new HashSet<String>();
		// On embed links this pattern captures just "embed", since the hyphen ends the class; the
		// check below drops that value, so embed links are picked up by the second pass.
		String patronvideos  = "played.to/([a-z0-9A-Z]+)";
		Log.d("Playedto.findVideos", "patron=#"+patronvideos+"#");
		for (String[] match: PluginTools.find_multiple_matches(data, patronvideos)) {
			String url = "http://played.to/embed-"+match[0]+".html";
			if (!encontrados.contains(url) && !"embed".equals(match[0])) {
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}

		// Embed links map to the same URL as plain links with the same id, so encontrados keeps
		// one entry per id.
		patronvideos  = "played.to/embed-([a-z0-9A-Z]+)\\.html";
		Log.d("Playedto.findVideos", "patron=#"+patronvideos+"#");
		for (String[] match: PluginTools.find_multiple_matches(data, patronvideos)) {
			String url = "http://played.to/embed-"+match[0]+".html";
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}

		return devuelve;
	}

}
