/*
 * Resolves Videoweed pages through the site's player API and finds Videoweed file ids in text.
 * getVideoUrl makes two requests in order. The first fetches the page with a fixed browser
 * User-Agent to read the flashvars file and filekey. The second calls the player API with those
 * values and a Referer of the page; its reply carries the media url between url= and &title=.
 * findVideos recognises three link shapes and rewrites them all to one /file/ url, sharing a
 * seen-set so each id appears once.
 */
package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Videoweed {
	
	/**
	 * Builds an unresolved play item for getVideoUrl to resolve later.
	 */
	public static Item buildItem(String url) {
		Item item = new Item();
		
		item.channel="navigation";
		item.server="videoweed";
		item.action="play";
		item.title = "Enlace encontrado en Videoweed";
		item.thumbnail="server_videoweed";
		item.url = url;
		item.folder = false;
		
		return item;
	}
	
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException{
        Log.i("Videoweed.getVideoUrl", "pageUrl="+pageUrl);

        ArrayList<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
        String html = PluginTools.readWithCookies( pageUrl, null, headers );
        String file_parameter = PluginTools.find_single_match(html,"flashvars.file\\=\"([^\"]+)\"");
        Log.i("Videoweed.getVideoUrl", "file_parameter="+file_parameter);
        String filekey_parameter = PluginTools.find_single_match(html,"flashvars.filekey\\=\"([^\"]+)\"");
        Log.i("Videoweed.getVideoUrl", "filekey_parameter="+filekey_parameter);
        // Percent-encodes dots and hyphens in the key before it goes into the query string, e.g.
        // a.b-c becomes a%2Eb%2Dc.
        filekey_parameter = filekey_parameter.replaceAll("\\.","%2E").replaceAll("-","%2D");
        Log.i("Videoweed.getVideoUrl", "filekey_parameter="+filekey_parameter);
        String parameters = "cid=undefined&cid2=undefined&file="+file_parameter+"&cid3=undefined&key="+filekey_parameter+"&numOfErrors=0&user=undefined&pass=undefined";
        
        // http://www.videoweed.es/player_control/settings.php?v=5p70si2nxa6d&fv=v3.2.0.55        
        String url = "http://www.videoweed.es/api/player.api.php?"+parameters;
        // Added after the first request, so only the API call carries the Referer; the same list
        // still carries the User-Agent.
        headers.add(new BasicHeader("Referer",pageUrl));
        String data = PluginTools.readWithCookies( url, null, headers );
        Log.i("Videoweed.getVideoUrl", "data="+data);

        //url=http://www2208.videoweed.es/download/p3rgdc5tsy7u5bzk4kvwnzhlzvnfn5s3bttn1nim55jyuj8f438y5espl/minionsweb.flv&title=minionsweb.flv
        String mediaurl = PluginTools.find_single_match(data,"url=(.*?)&title=");
        // One item is always returned; if the API reply had no url, the item's url is empty.
        Itemlist videoUrls = new Itemlist();
        videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(mediaurl)+" [videoweed]",mediaurl,"","","",false) );
        
        for (Item item : videoUrls.getArrayList()) {
            Log.d("Videoweed.getVideoUrl", "item="+item);
        }
        
        return videoUrls;
	}

    // Encuentra vídeos del servidor en el texto pasado
	public static Itemlist findVideos(String data) {
                
        Itemlist devuelve = new Itemlist();
        HashSet<String> encontrados = new HashSet<String>();
        
        // http://www.videoweed.es/file/ffc552de4028f
        String patronvideos  = "videoweed.[a-z]+/file/([a-zA-Z0-9]+)";
        Log.d("Videoweed.findVideos", "patron=#"+patronvideos+"#");

        String url;
        for (String[] match : PluginTools.find_multiple_matches(data, patronvideos))
        {
             url = "http://www.videoweed.es/file/"+match[0];
             if (!encontrados.contains(url)) {
                 encontrados.add(url);
                 devuelve.add(buildItem(url));
             }
        }
        
        // http://www.videoweed.es/embed.php?v=dfd1a2deb6d2e
        patronvideos  = "videoweed.[a-z]+/embed.php\\?v\\=([a-zA-Z0-9]+)";
        Log.d("Videoweed.findVideos", "patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(data, patronvideos))
        {
             url = "http://www.videoweed.es/file/"+match[0];
             if (!encontrados.contains(url)) {
                 encontrados.add(url);
                 devuelve.add(buildItem(url));
             }
         }
        
        // http://www.bollywoodfans.net/watch/rep2.php?vw=vm4gdoar2md5be8
        //vm4g * doar2 * md5 * be8
        patronvideos  = "rep2.php\\?vw\\=([a-zA-Z0-9]+)";
        Log.d("Videoweed.findVideos", "patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(data, patronvideos))
        {
             url = "http://www.videoweed.es/file/"+match[0];
             if (!encontrados.contains(url)) {
                 encontrados.add(url);
                 devuelve.add(buildItem(url));
             } 
        }

		return devuelve;
	}

}
