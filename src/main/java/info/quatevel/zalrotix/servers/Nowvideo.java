/*
 * Finds Nowvideo links in page text and resolves one of them to a playable stream. findVideos
 * scans for three link shapes, rewrites each id to one canonical page URL and wraps it with
 * buildItem. getVideoUrl takes such a page URL, reads and decodes the page to get a file key, then
 * asks the player API for the stream location. All methods are static and share no state.
 */
package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.commons.Unwise;

import java.util.ArrayList;
import java.util.HashSet;

public class Nowvideo {

	 public static Item buildItem(String url) {

	    	Item item=new Item();
			item.channel="navigation";
			item.server="nowvideo";
			item.action="play";
			item.title="Enlace encontrado en Nowvideo";
			item.thumbnail ="server_nowvideo"; 
			item.url=url;
			
			item.folder=false;
			return item;
	    }
	 
	 public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
			
			Log.i("Nowvideo.getVideoUrl","pageUrl="+pageUrl);

			String video_id = PluginTools.find_single_match( pageUrl, "http://www.nowvideo.../video/([a-z0-9]+)"    );  
			
	        // Lee los datos de la página
	        String data = PluginTools.read(pageUrl);
	        Log.d("Nowvideo.getVideoUrl","data="+data);

	        // Descifra los datos
			String data_descode = Unwise.unwise_process(data);
			// The key is read from the decoded text, so Unwise.unwise_process must run first; the
			// key and the video id together form the API query.
			String filekey = Unwise.resolve_var(data_descode,"flashvars.filekey");
			
			String url = "http://www.nowvideo.sx/api/player.api.php?key="+filekey+"&file="+video_id ;
			String data2 = PluginTools.read(url);
			
			// The lazy group takes the text between "url=" and the first "&title" in the API reply
			// as the stream location.
			String location = PluginTools.find_single_match(data2, "url=(.+?)&title") ;
			
        	Itemlist videoUrls = new Itemlist();
        	
        	videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(location)+" [nowvideo]",location,"","","",false) );
			
        	for(Item item : videoUrls.getArrayList())
        		Log.d("Nowvideo.getVideoUrl","item="+item);
        	
			return videoUrls;
		}
		
		public static Itemlist findVideos(String data) {
			Itemlist devuelve = new Itemlist();
			// Holds every canonical URL already added, so an id found by more than one pattern
			// below yields only one item.
			HashSet<String> encontrados = new HashSet<String>();

			String patronvideos  = "nowvideo.../video/([a-z0-9]+)";
			Log.d("Nowvideo.findVideos","patron=#"+patronvideos+"#");
			ArrayList<String[]> matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				String url = "http://www.nowvideo.sx/video/"+match2[0];
				
				if (! encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add( buildItem(url) );
				}
			}
			
			// Embed links carry the id in the v parameter and map to the same /video/ URL as
			// direct links, so the set drops repeats.
			patronvideos  = "nowvideo.../embed.php.*?v\\=([a-z0-9]+)";
			Log.d("Nowvideo.findVideos","patron=#"+patronvideos+"#");
			matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				String url = "http://www.nowvideo.sx/video/"+match2[0];
				
				if (! encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add( buildItem(url) );
				}
			}
			
			// Ids in this player3k.info form are mapped to the same canonical Nowvideo page URL.
			patronvideos  = "player3k.info/nowvideo/\\?id\\=([a-z0-9]+)";
			Log.d("Nowvideo.findVideos","patron=#"+patronvideos+"#");
			matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				String url = "http://www.nowvideo.sx/video/"+match2[0];
				
				if (! encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add( buildItem(url) );
				}
			}
			
			return devuelve;
		}
}
