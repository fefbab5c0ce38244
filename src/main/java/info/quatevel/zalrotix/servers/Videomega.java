/*
 * Resolves Videomega pages into one playable url and finds Videomega reference links in text.
 * getVideoUrl fetches the page with a fixed browser User-Agent and decodes the percent-escaped
 * script written by document.write. It then reads the quoted file entry from that script.
 * findVideos matches both the iframe and the plain ?ref= link forms and rewrites both to the
 * iframe url, so one set of seen urls removes duplicates across the two.
 */
package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Videomega {
	
	/**
	 * Builds an unresolved play item carrying the page url, for getVideoUrl to resolve later.
	 */
	public static Item buildItem(String url) {
		Item item = new Item();
		
		item.channel="navigation";
		item.server="videomega";
		item.action="play";
		item.title = "Enlace encontrado en Videomega";
		item.thumbnail="server_videomega";
		item.url = url;
		item.folder = false;
		
		return item;
	}
	
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException{
        Log.i("Videomega.getVideoUrl", "pageUrl="+pageUrl);

        ArrayList<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
        String data = PluginTools.readWithCookies(pageUrl,null,headers);
        String location = PluginTools.find_single_match(data,"document.write\\(unescape\\(\"([^\"]+)\"\\)\\)");
        Log.i("Videomega.getVideoUrl", "location="+location);
        // The one-argument URLDecoder.decode uses the platform default charset; the decoded text
        // is the markup that holds the file entry.
        location = URLDecoder.decode(location);
        Log.i("Videomega.getVideoUrl", "location="+location);
        location = PluginTools.find_single_match(location,"file\\: \"([^\"]+)\"");
        Log.i("Videomega.getVideoUrl", "location="+location);
        // The suffix is appended only to a file entry that was found; otherwise the url stays
        // empty.
        if (!location.equals("")) location += "&start=0";
        Log.i("Videomega.getVideoUrl", "location="+location);
        // Exactly one item is always added, even when no file entry was found and its url is
        // empty.
        Itemlist videoUrls = new Itemlist();
        videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(location)+" [videomega]",location,"","","",false) );
        
        for (Item item : videoUrls.getArrayList()) {
            Log.d("Videomega.getVideoUrl", "item="+item);
        }
    
        return videoUrls;
        
	}

	
    // Encuentra vídeos del servidor en el texto pasado
	public static Itemlist findVideos(String data) {
        Itemlist devuelve = new Itemlist();
        HashSet<String> encontrados = new HashSet<String>();   
        //http://videomega.tv/iframe.php?ref=Qx1IZ2N7f1oZPEL-
        String patronvideos  = "videomega.tv/iframe.php\\?ref\\=([A-Za-z0-9]+)";
        Log.d("Videomega.findVideos", "patron=#"+patronvideos+"#");

        String url;
        for (String[] match : PluginTools.find_multiple_matches(data, patronvideos))
        {
             url = "http://videomega.tv/iframe.php?ref="+match[0];
             if (!encontrados.contains(url)) {
                 encontrados.add(url);
                 devuelve.add(buildItem(url));
             }
        }
        
        //http://videomega.tv/?ref=Qx1IZ2N7f1oZPEL-
        patronvideos  = "videomega.tv/\\?ref\\=([A-Za-z0-9]+)";
        Log.d("Videomega.findVideos", "patron=#"+patronvideos+"#");
        
        for (String[] match : PluginTools.find_multiple_matches(data, patronvideos))
        {
             // Rewritten to the iframe form, so a ref already found by the first pattern is
             // recognised as a duplicate.
             url = "http://videomega.tv/iframe.php?ref="+match[0];
             if (!encontrados.contains(url)) {
                 encontrados.add(url);
                 devuelve.add(buildItem(url));
             }
        }
        
        return devuelve;
	}

}
