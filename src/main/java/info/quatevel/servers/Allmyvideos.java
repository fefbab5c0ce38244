/*
 * Resolves Allmyvideos links in two stages: findVideos scans page text for links in three forms
 * and wraps each as an embed-page Item via buildItem, and getVideoUrl later fetches such a page,
 * posts its download form when one is present, and picks the media address out of the reply.
 */
package info.quatevel.servers;

import android.util.Log;

import info.quatevel.commons.Item;
import info.quatevel.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Allmyvideos {
	
	/**
	 * Builds the entry findVideos returns for each link; url keeps the address exactly as passed.
	 */
	public static Item buildItem(String serverUrl) {
		Item item = new Item();
		
		item.channel="navigation";
		item.server="allmyvideos";
		item.action="play";
		item.title="Enlace encontrado en Allmyvideos";
		item.thumbnail="server_allmyvideos";
		item.url=serverUrl;
		item.folder=false;
		
		return item;
	}
	
	// external url, like 'http://allmyvideos.net/bop7ghdeayev'
	public static ArrayList<Item> getVideoUrl(String url) throws ServerException {
		Log.i("Allmyvideos.getVideoUrl", "pageUrl="+url);
		
        ArrayList<Header> additionalHeaders = new ArrayList<Header>();
        additionalHeaders.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
        
        String data = PluginTools.readWithCookies(url, null, additionalHeaders);
        Log.d("Allmyvideos.getVideoUrl", "data="+data);
  
        // Read the hidden fields of the download form
    	String op = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"op\" value=\"([^\"]+)\"");
    	String usr_login = "";
    	// An empty lookup result means the field was absent; fname decides below whether the form
    	// is posted at all.
    	String id = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"id\" value=\"([^\"]+)\"");
    	String fname = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"fname\" value=\"([^\"]+)\"");
    	String referer = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"referer\" value=\"([^\"]+)\"");
    	String method_free = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"method_free\" value=\"([^\"]+)\"");
    	String x = "109";
    	String y = "17";
    	String fields = PluginTools.find_single_match(data,"<input type=\"image\"  id=\"submitButton\".*?value=\"([^\"]+)\"");
    	fields = fields.replace(" ", "+");
    	
    	if (!fname.equals("")) {
    		// Esperamos 10 segundos
    	    try{
	    	    Log.d("Allmyvideos.getVideoUrl", "Waiting 10 secs");
    	    	// Blocks the calling thread for 10 seconds; an interrupted sleep is only logged
    	    	// and the post still goes ahead.
    	    	Thread.sleep(10000);
    	    }
    	    catch(Exception e){
    	    	Log.e("Allmyvideos.getVideoUrl", ".", e);
    	    }
    	    
    	    String post = "op="+op+"&usr_login="+usr_login+"&id="+id+"&fname="+fname+"&referer="+referer+"&method_free="+method_free+"&x="+x+"&y="+y;
    	    Log.d("Allmyvideos.getVideoUrl", "post="+post);
    	    // Added to the same list, so the post sends both the User-Agent and this Referer.
    	    additionalHeaders.add(new BasicHeader("Referer", url));
    	    data = PluginTools.readWithCookies(url, post, additionalHeaders);
    		Log.d("Allmyvideos.getVideoUrl", "data="+data);
    	}
    	
    	String mediaUrl = "";
    	ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,"\"file\"\\s*\\:\\s*\"([^\"]+)\"");
    	if (matches.size()>0)
    	{
	    	// Overwrites mediaUrl on each hit, so the last match not ending in .png or .srt wins:
	    	// ["a.png", "v1.mp4", "b.srt", "v2.mp4"] gives "v2.mp4".
	    	for (int i=0; i<matches.size(); i++)
	    	{	    		
	    		if ( !matches.get(i)[0].endsWith(".png") && !matches.get(i)[0].endsWith(".srt"))
	    			mediaUrl = matches.get(i)[0];
	    	}
    	}
    	
    	// If every match is an image or subtitle, the first one is used, e.g. ["a.png", "b.srt"]
    	// gives "a.png"; with no matches the list below stays empty.
    	if (mediaUrl.equals("") && matches.size()>0)
    		mediaUrl = matches.get(0)[0];
    	
    	Log.d("Allmyvideos.getVideoUrl", "media_url="+mediaUrl);
    	
		ArrayList<Item> videoUrls = new ArrayList<Item>();
    	if (!mediaUrl.equals(""))
    		videoUrls.add(new Item("navigation", "playable", ".mp4 [allmyvideos]", mediaUrl, "", "", "", false));

        for (Item item: videoUrls)
        	Log.d("Allmyvideos.getVideoUrl", "item="+item);
            
		return videoUrls;
	}
	
	/**
	 * All three forms are normalized to the same embed URL and checked against encontrados, so one
	 * id seen in several forms yields a single Item.
	 */
	public static ArrayList<Item> findVideos(String data) {
		// Initialize result
		ArrayList<Item> devuelve = new ArrayList<Item>();

		// http://allmyvideos.net/bop7ghdeayev
		// http://allmyvideos.net/embed-bop7ghdeayev.html
		HashSet<String> encontrados= new HashSet<String>();
		String patronvideos  = "allmyvideos.net/embed-([a-z0-9]+)";
		Log.d("Allmyvideos.findVideos", "patron=#"+patronvideos+"#");
		for (String[] match: PluginTools.find_multiple_matches(data, patronvideos))
		{
			String url = "http://allmyvideos.net/embed-"+match[0]+".html";
			if ( !encontrados.contains(url) && !url.equals("http://allmyvideos.net/embed-embed.html"))
			{
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}
		
		patronvideos  = "allmyvideos.net/([a-z0-9]+)";
		Log.d("Allmyvideos.findVideos", "patron=#"+patronvideos+"#");
		for (String[] match: PluginTools.find_multiple_matches(data, patronvideos))
		{
			String url = "http://allmyvideos.net/embed-"+match[0]+".html";
			// This pattern also matches inside embed links, where the hyphen stops the capture at
			// "embed"; "allmyvideos.net/embed-bop7ghdeayev" would give "embed-embed.html", which
			// this check discards.
			if ( !encontrados.contains(url) && !url.equals("http://allmyvideos.net/embed-embed.html"))
			{
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}

		// Ids passed as a php query parameter are rebuilt into the embed form too.
		patronvideos  = "allmyvideos.php\\?id\\=([a-z0-9]+)";
		Log.d("Allmyvideos.findVideos", "patron=#"+patronvideos+"#");
		for (String[] match: PluginTools.find_multiple_matches(data, patronvideos))
		{
			String url = "http://allmyvideos.net/embed-"+match[0]+".html";
			if ( !encontrados.contains(url) && !url.equals("http://allmyvideos.net/embed-embed.html"))
			{
				encontrados.add(url);
				devuelve.add( buildItem(url) );
			}
		}
		
		return devuelve;
	}
	

}
