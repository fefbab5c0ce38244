package info.zalrotix.servers;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Novamov {

	 public static Item buildItem(String url) {

	    	Item item=new Item();
			item.channel="navigation";
			item.server="novamov";
			item.action="play";
			item.title="Enlace encontrado en Novamov";
			item.thumbnail ="server_novamov"; 
			item.url=url;
			
			item.folder=false;
			return item;
	    }
	 
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
			
			Log.i("Novamov.getVideoUrl","pageUrl="+pageUrl);
	        
	        //Crea una tabla con cabeceras para la llamada
	        ArrayList<Header> headers = new ArrayList<Header>();
	        headers.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
	        
	        // Lee los datos de la página
	        String data = PluginTools.readWithCookies(pageUrl, null, headers);
	        Log.d("Novamov.getVideoUrl","data="+data);


			String flashvarsfile = PluginTools.find_single_match(data,"flashvars.file=\"(.*?)\";");

			String flashvarsfilekey = PluginTools.find_single_match(data,"flashvars.filekey=\"(.*?)\";");

			// The same parameter string serves as the query of the API URL and as the POST body.
			String post = "key="+flashvarsfilekey+"&user=undefined&codes=1&pass=undefined&file="+flashvarsfile;
			String url = "http://www.novamov.com/api/player.api.php?"+post;
			data = PluginTools.readWithCookies(url, post, headers);
			Log.d("Novamov.getVideoUrl","data="+data);
			
		    // The lazy match stops at the first "&title=", so "url=http%3A%2F%2Fh%2Fv.flv&title=x"
		    // yields the still-encoded "http%3A%2F%2Fh%2Fv.flv".
		    String videoUrl = PluginTools.find_single_match(data,"url=(.*?)&title=");
		    Log.d("Novamov.getVideoUrl","videoUrl="+videoUrl);
		    
		    try {
		    	// If decoding throws, the error is logged and the undecoded value is used.
		    	videoUrl = URLDecoder.decode(videoUrl,"UTF-8");
		    }
		    catch(Exception e) {
		    	Log.e("Novamov.getVideoUrl","",e);
		    }
		    Log.d("Novamov.getVideoUrl","videoUrl="+videoUrl);
		    
        	Itemlist videoUrls = new Itemlist();
        	
        	videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(videoUrl)+" [novamov]",videoUrl,"","","",false) );
			
        	for(Item item : videoUrls.getArrayList())
        		Log.d("Novamov.getVideoUrl","item="+item);
        	
			return videoUrls;
		}
		
		public static Itemlist findVideos(String data) {
			Itemlist devuelve = new Itemlist();
			HashSet<String> encontrados = new HashSet<String>();

			// Ids are exactly 13 lowercase letters or digits; a longer run contributes only its
			// first 13.
			String patronvideos  = "novamov.com/video/([a-z0-9]{13})";
			Log.d("Novamov.findVideos","patron=#"+patronvideos+"#");
			ArrayList<String[]> matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				String url = "http://www.novamov.com/video/"+match2[0];
				
				if (! encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add( buildItem(url) );
				}
			}
			
			// Both patterns build the same URL, so an id found by each is added only once.
			patronvideos  = "http://embed.novamov.com/embed.php.*?v=([a-z0-9]{13})";
			Log.d("Novamov.findVideos","patron=#"+patronvideos+"#");
			matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				String url = "http://www.novamov.com/video/"+match2[0];
				
				if (! encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add( buildItem(url) );
				}
			}
			
			return devuelve;
		}
}
