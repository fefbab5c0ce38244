/*
 * Finds Rutube video links in page text and resolves one to an m3u8 stream address. findVideos
 * keeps two URL forms, video.rutube.ru links and rutube.ru/video/embed links, and the code pattern
 * in getVideoUrl accepts both. getVideoUrl then loads the rutube.ru play/embed page for that code
 * and reads its "m3u8" entry.
 */
package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

public class Rutube {

	 public static Item buildItem(String url) {

	    	Item item=new Item();
			item.channel="navigation";
			item.server="rutube";
			item.action="play";
			item.title="Enlace encontrado en Rutube";
			item.thumbnail ="server_rutube"; 
			item.url=url;
			
			item.folder=false;
			return item;
	    }
	 
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
			
			Log.i("Rutube.getVideoUrl","pageUrl="+pageUrl);
	        
			// Extrae el código del vídeo de la URL
			String code = PluginTools.find_single_match(pageUrl, "http://(?:rutube.ru/video/embed|video.rutube.ru)/([a-z0-9]+)");
			Log.d("Rutube.getVideoUrl","code="+code);
	        String url = "http://rutube.ru/play/embed/"+code+"?skinColor=22547a&sTitle=false&sAuthor=false";   
	        String data = PluginTools.readWithCookies(url, null, null);
	        Log.d("Rutube.getVideoUrl","data="+data);

	        // Whitespace is allowed around the colon, so both "m3u8":"..." and "m3u8" : "..."
	        // match.
	        String media_url = PluginTools.find_single_match(data,"\"m3u8\"\\s*\\:\\s*\"([^\"]+)\"");
	        
	        Itemlist videoUrls = new Itemlist();
	        // When no m3u8 entry is found, the returned list stays empty rather than holding an
	        // item with an empty URL.
	        if (! media_url.equals(""))
	        	videoUrls.add( new Item("navigation","playable",".m3u8 [rutube]",media_url,"","","",false) );
			
        	for(Item item : videoUrls.getArrayList())
        		Log.d("Rutube.getVideoUrl","item="+item);
        	
			return videoUrls;
		}
		
		public static Itemlist findVideos(String data) {
			Itemlist devuelve = new Itemlist();
			HashSet<String> encontrados = new HashSet<String>();

			// The group captures the full URL, so it is stored unchanged.
			String patronvideos  = "(http://video.rutube.ru/[a-z0-9]+)";
			Log.d("Rutube.findVideos","patron=#"+patronvideos+"#");
			ArrayList<String[]> matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				String url = match2[0];
				
				if (! encontrados.contains(url) && !url.equals("http://allmyvideos.net/embed")) {
					encontrados.add(url);
					devuelve.add( buildItem(url) );
				}
			}
			
			patronvideos  = "(rutube.ru/video/embed/[a-z0-9]+)";
			Log.d("Rutube.findVideos","patron=#"+patronvideos+"#");
			matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				String url = "http://"+match2[0];
				
				if (! encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add( buildItem(url) );
				}
			}
			
			return devuelve;
		}
}
