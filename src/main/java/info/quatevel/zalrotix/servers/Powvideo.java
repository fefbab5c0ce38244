/*
 * Collects Powvideo links from page text as playable items, while getVideoUrl refuses every one of
 * them by throwing a ServerException. findVideos runs an embed pattern and then a general pattern,
 * normalizing both to one embed URL.
 */
package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

public class Powvideo {

	 public static Item buildItem(String url) {

	    	Item item=new Item();
			item.channel="navigation";
			item.server="powvideo";
			item.action="play";
			item.title="Enlace encontrado en Powvideo";
			item.thumbnail ="server_powvideo"; 
			item.url=url;
			
			item.folder=false;
			return item;
	    }
	
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
			
			Log.i("Powvideo.getVideoUrl","pageUrl="+pageUrl);

	    // Every call ends here after logging, so no stream URL is returned for this server.
	    throw new ServerException("Los enlaces de Powvideo todavía no son compatibles");
		}
		
		public static Itemlist findVideos(String data) {
			Itemlist devuelve = new Itemlist();
			HashSet<String> encontrados = new HashSet<String>();

			String patronvideos  = "powvideo.net/embed-([a-z0-9A-Z]+)";
			Log.d("Powvideo.findVideos","patron=#"+patronvideos+"#");
			ArrayList<String[]> matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				String url = "http://powvideo.net/embed-"+match2[0]+".html";
				
				if (! encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add( buildItem(url) );
				}
			}
			
			// For "powvideo.net/embed-xyz" this pattern captures "embed", which the check below
			// skips; the set skips ids the embed pattern already added.
			patronvideos  = "powvideo.net/([a-z0-9A-Z]+)";
			Log.d("Powvideo.findVideos","patron=#"+patronvideos+"#");
			matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				String url = "http://powvideo.net/embed-"+match2[0]+".html";
				
				if( !"embed".equals(match2[0]) && !encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add( buildItem(url) );
				}
			}
			
			return devuelve;
		}
}
