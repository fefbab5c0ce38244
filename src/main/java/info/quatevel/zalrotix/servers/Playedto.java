package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Playedto {
	
	 public static Item buildItem(String url) {

	    	Item item=new Item();
			item.channel="navigation";
			item.server="playedto";
			item.action="play";
			item.title="Enlace encontrado en Played.to";
			item.thumbnail ="server_playedto"; 
			item.url=url;
			
			item.folder=false;
			return item;
	    }
	 
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
			
			Log.i("Playedto.getVideoUrl","pageUrl="+pageUrl);

	        // Si no es la URL embed, extrae el código y la construye
	        if (! pageUrl.startsWith("http://played.to/embed-")) {
	        	String videoid = PluginTools.find_single_match(pageUrl, "played.to/([a-z0-9A-Z]+)");	
	        	pageUrl = "http://played.to/embed-" + videoid +".html";
	        }
	        
	        //Crea una tabla con cabeceras para la llamada
	        ArrayList<Header> headers = new ArrayList<Header>();
	        // The same headers list is reused for the POST below, which appends a Referer to it.
	        headers.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
	     
	        // Lee los datos de la página
	        String data = PluginTools.readWithCookies(pageUrl, null, headers);
	        Log.d("Playedto.getVideoUrl","data="+data);
	        
	        // A deleted video ends the call with a ServerException before any form parsing.
	        if (data.indexOf("has been deleted") != -1) {
	        	throw new ServerException("El vídeo ha sido borrado del servidor");
	        }
	 
	        // Aquí obtiene el enlace al vídeo
	        String media_url = PluginTools.find_single_match(data,"file\\: \"([^\"]+)\"");
	        Log.d("Playedto.getVideoUrl","media_url="+media_url);
	        
	        // An empty match means the link is not in the first page, so the form step runs.
	        if ("".equals(media_url)) {
	            // Si no aparece el enlace, hace una segunda llamada usando POST con los campos del formulario
	            String op = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"op\" value=\"([^\"]+)\"");
	            String usr_login = "";
	            String id = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"id\" value=\"([^\"]+)\"");
	            String fname = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"fname\" value=\"([^\"]+)\"");
	            String referer = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"referer\" value=\"([^\"]+)\"");
	            String hashstring = PluginTools.find_single_match(data,"<input type=\"hidden\" name=\"hash\" value=\"([^\"]+)\"");
	            // Spaces in the button value become '+', as in form encoding; the other fields are
	            // inserted as found.
	            String imhuman = PluginTools.find_single_match(data,"<input type=\"submit\" name=\"imhuman\".*?value=\"([^\"]+)\">").replace(" ", "+");
	            
	            try {
	            	Log.d("Playedto.getVideoUrl","Waiting 10 secs");
	            	// Blocks the calling thread for ten seconds before posting; if the sleep is
	            	// interrupted, the error is logged and the request goes ahead.
	            	Thread.sleep( 10000 );
	            }
	            catch(Exception e) {
	            	Log.e("Playedto.getVideoUrl",".",e);
	            }
	            String post = "op="+op+"&usr_login="+usr_login+"&id="+id+"&fname="+fname+"&referer="+referer+"&hash="+hashstring+"&imhuman="+imhuman;
	            Log.d("Playedto.getVideoUrl","post="+post);
	            
	            // The POST goes to the same embed URL, with that page as Referer.
	            headers.add(new BasicHeader("Referer",pageUrl));
	            data = PluginTools.readWithCookies(pageUrl, post, headers) ;
	            Log.d("Playedto.getVideoUrl","data="+data);
	            
	            media_url = PluginTools.find_single_match(data,"file\\: \"([^\"]+)\"");
	            Log.d("Playedto.getVideoUrl","media_url="+media_url);
	        }   
	        
        	Itemlist videoUrls = new Itemlist();
        	
        	// Builds a single item whose title is the extension helper's result followed by "
        	// [played.to]".
        	videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(media_url)+" [played.to]",media_url,"","","",false) );
			
        	for(Item item : videoUrls.getArrayList())
        		Log.d("Playedto.getVideoUrl","item="+item);
        	
			return videoUrls;
		}
		
		public static Itemlist findVideos(String data) {
			Itemlist devuelve = new Itemlist();
			HashSet<String> encontrados = new HashSet<String>();

			String patronvideos  = "played.to/([a-z0-9A-Z]+)";
			Log.d("Playedto.findVideos","patron=#"+patronvideos+"#");
			ArrayList<String[]> matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				Log.d("Playedto.findVideos","match1="+match2[0]);
				// This pattern stops at '-', so an embed link such as "played.to/embed-abc.html"
				// captures just "embed"; that value is skipped here and the second pattern picks
				// up "abc".
				if (! "embed".equals(match2[0] )) {	
					String url = "http://played.to/embed-"+match2[0]+".html";
					
					if (! encontrados.contains(url)) {
						encontrados.add(url);
						devuelve.add( buildItem(url) );
					}
				}
			}
			
			// Catches ids of embed links; the set drops any id the first pattern already added.
			patronvideos  = "played.to/embed-([a-z0-9A-Z]+)\\.html";
			Log.d("Playedto.findVideos","patron=#"+patronvideos+"#");
			matches2 = PluginTools.find_multiple_matches(data, patronvideos);
			for( String[] match2 : matches2 ) {
				Log.d("Playedto.findVideos","match2="+match2[0]);
				String url = "http://played.to/embed-"+match2[0]+".html";
				
				if (! encontrados.contains(url)) {
					encontrados.add(url);
					devuelve.add( buildItem(url) );
				}
			}
			
			return devuelve;
		}
}
