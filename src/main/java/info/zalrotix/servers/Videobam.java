/*
 * Resolves Videobam pages to one or more media addresses and finds Videobam links in text.
 * getVideoUrl first looks for separate low- and high-quality addresses. Only if neither is present
 * does it read escaped addresses from a JSON-like player configuration. findVideos maps widget and
 * direct links to one page URL form.
 */
package info.zalrotix.servers;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;

public class Videobam {

	public static Item buildItem(String url) {
		Item item = new Item();
		item.channel = "navigation";
		item.server = "videobam";
		item.action = "play";
		item.title = "Enlace encontrado en Videobam";
		item.thumbnail = "server_videobam";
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
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
        Log.i("Videobam.getVideoUrl","pageUrl="+pageUrl);

        String data = PluginTools.readWithCookies(pageUrl,null,null);
        Log.d("Videobam.getVideoUrl","data="+data);

        Itemlist videoUrls = new Itemlist();

    	// Low quality is added before high, so when both exist the list is LQ then HQ.
    	String videoUrl = PluginTools.find_single_match(data,"low\\: '([^']+)'");
    	if (!"".equals(videoUrl))
    		videoUrls.add( new Item("navigation","playable","LQ [videobam]",videoUrl,"","","",false));
    	
    	videoUrl = PluginTools.find_single_match(data,"high\\: '([^']+)'");
    	if (!"".equals(videoUrl))
    		videoUrls.add( new Item("navigation","playable","HQ [videobam]",videoUrl,"","","",false));

    	// Si no se ha encontrado ninguna calidad, prueba con el patrón alternativo
    	if (videoUrls.size()==0)
    	{
    		// Each [\W] accepts any single non-word character around the keys, such as a quote,
    		// and the captured address is still JSON-escaped.
    		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,"[\\W]scaling[\\W]:[\\W]fit[\\W],[\\W]url\"\\:\"([^\"]+)\"");
    		for (int i=0;i<matches.size();i++) {
    			videoUrl = matches.get(i)[0];
    			Log.d("Videobam.getVideoUrl","videoUrl="+videoUrl);
    			videoUrl = videoUrl.replaceAll("\\\\/", "/");
    			Log.d("Videobam.getVideoUrl","videoUrl="+videoUrl);
    			videoUrl = videoUrl.replaceAll("\\\\", "");
    			Log.d("Videobam.getVideoUrl","videoUrl="+videoUrl);
    			try {
    				videoUrl = URLDecoder.decode(videoUrl, "UTF-8");
    			} catch (Exception e) {}
    			Log.d("Videobam.getVideoUrl","videoUrl="+videoUrl);
    			// Every fallback address gets the same .mp4 label; when nothing matches at all,
    			// the method returns an empty list rather than throwing.
    			videoUrls.add( new Item("navigation","playable",".mp4 [videobam]",videoUrl,"","","",false));
    		}
    	}
    	
        for (Item item : videoUrls.getArrayList())
        	Log.d("Videobam.getVideoUrl", "item=" + item);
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
        
        String patronvideos  = "videobam.com/widget/([\\w]+)";
    	Log.d("Videobam.findVideos", "patron=#"+patronvideos+"#");
        ArrayList<String[]> matchvideos = PluginTools.find_multiple_matches(body,patronvideos);
        for (String[] match : matchvideos) {
        	String url = "http://videobam.com/"+match[0];
        	if (!encontrados.contains(url)) {
	            encontrados.add(url);
	            devuelve.add(buildItem(url));
	        }
        }
        
        // Widget IDs from the first pass map to the same URL as direct links, so the set stops
        // them appearing twice; "widget" itself also matches here and is skipped.
        patronvideos  = "videobam.com/([\\w]+)";
    	Log.d("Videobam.findVideos", "patron=#"+patronvideos+"#");
        matchvideos = PluginTools.find_multiple_matches(body,patronvideos);
        for (String[] match : matchvideos) {
    		String url = "http://videobam.com/"+match[0];
        	if (!encontrados.contains(url) && !"widget".equals(match[0])) {
	            encontrados.add(url);
	            devuelve.add(buildItem(url));
	        }
        }
        
    	return devuelve;
    }
}
