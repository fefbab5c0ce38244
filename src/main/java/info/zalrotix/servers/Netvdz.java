package info.zalrotix.servers;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Netvdz {

	 public static Item buildItem(String url) {

	    	Item item=new Item();
			item.channel="navigation";
			item.server="netvdz";
			item.action="play";
			item.title="Enlace encontrado en Netvdz";
			item.thumbnail ="server_netvdz"; 
			item.url=url;
			
			item.folder=false;
			return item;
	    }
	 
		public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
			
			Log.i("Netvdz.getVideoUrl","pageUrl="+pageUrl);
	        
	        //Crea una tabla con cabeceras para la llamada
	        ArrayList<Header> headers = new ArrayList<Header>();
	        headers.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_5) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312.52 Safari/537.17"));
	        
	        // Lee los datos de la página
	        String data = PluginTools.readWithCookies(pageUrl, null, headers);
	        Log.d("Netvdz.getVideoUrl","data="+data);
	        
			String patron="file:\"([^\"]+)\",label:\"([^\"]+)\"";
        	ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,patron);
			Itemlist videoUrls = new Itemlist();
        	
        	// One item per pair, in page order; a page with no pairs gives an empty list.
        	for(String[] match : matches)
        		videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(match[0])+" "+match[1]+" [netvdz]",match[0],"","","",false) );
        	
        	for(Item item : videoUrls.getArrayList())
        		Log.d("Netvdz.getVideoUrl","item="+item);
        	
			return videoUrls;
		}
		
		public static Itemlist findVideos(String data) {
			Itemlist devuelve = new Itemlist();
			HashSet<String> encontrados = new HashSet<String>();

			String patronvideos  = "netvdz.com/embed-([a-z0-9A-Z]+)";
			Log.d("Netvdz.findVideos","patron=#"+patronvideos+"#");
			ArrayList<String[]> matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				String url = "http://netvdz.com/embed-"+match2[0]+".html";
				
				if (! encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add( buildItem(url) );
				}
			}
			
			// This pattern also catches embed links as "embed", which the check below drops, so
			// each id is added once.
			patronvideos  = "netvdz.com/([a-z0-9A-Z]+)";
			Log.d("Netvdz.findVideos","patron=#"+patronvideos+"#");
			matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				String url = "http://netvdz.com/embed-"+match2[0]+".html";
				
				if( !"embed".equals(match2[0]) && !encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add( buildItem(url) );
				}
			}
			
			return devuelve;
		}
}
