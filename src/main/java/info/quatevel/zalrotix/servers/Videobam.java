/*
 * Resolves Videobam pages into playable stream links and scans arbitrary text for Videobam page
 * links. getVideoUrl downloads a page and reads the low and high quality track urls from its
 * player variables. Only when neither is present does it fall back to escaped urls in a
 * scaling/url block. findVideos runs two regexes over the text and turns each new id into a
 * navigation item from buildItem. Both passes share one set of seen urls, so an id is listed once.
 */
package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;

public class Videobam {
	
	/**
	 * Builds a non-folder item that defers resolution: its action is play and its url is the page
	 * link, which getVideoUrl later turns into stream urls.
	 */
	public static Item buildItem(String url) {
		Item item = new Item();
		
		item.channel="navigation";
		item.server="videobam";
		item.action="play";
		item.title = "Enlace encontrado en Videobam";
		item.thumbnail="server_videobam";
		item.url = url;
		item.folder = false;
		
		return item;
	}
	
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException{
        Log.i("Videobam.getVideoUrl", "pageUrl="+pageUrl);
        //http://www.videobam.com/widget?width=470&height=374&hd=1&vid=yVuULh

        //<meta property="og:video:url" content="http://www.videobam.com/flash/embed/track/ghTPI/user/80775/theme/4117371027"/>
        String data = PluginTools.readWithCookies( pageUrl, null, null );
        Log.d("Videobam.getVideoUrl", "data="+data);
                
        Itemlist videoUrls = new Itemlist();
        
        // variables playlist
        //high: 'http://vb02-03.videobam.com/track/yVuULh/hd/14f53c1a22',
        //low: 'http://vb02-03.videobam.com/track/ZZTLB/video/necf43w'
        String videoUrl = PluginTools.find_single_match( data, "low\\: '([^']+)'" );
        if ( !"".equals(videoUrl) ) {
            videoUrls.add( new Item("navigation","playable","LQ [videobam]",videoUrl,"","","",false) );
        }
        
        videoUrl = PluginTools.find_single_match( data, "high\\: '([^']+)'" );
        if ( !"".equals(videoUrl) ) {
            videoUrls.add( new Item("navigation","playable","HQ [videobam]",videoUrl,"","","",false) );
        }
        
        // Url directa en metatag
        if ( videoUrls.size() == 0 ) {
            // patrón \W     : \" : \"  http://www.videobam.com/flash/embed/track/nZMpL/user/55570/theme/2612293172\" 
            ArrayList<String[]> matches = PluginTools.find_multiple_matches( data, "[\\W]scaling[\\W]:[\\W]fit[\\W],[\\W]url\"\\:\"([^\"]+)\"" );
            for (int i=0; i<matches.size();i++) {
                videoUrl = matches.get(i)[0];
                Log.d("Videobam.getVideoUrl", "videoUrl="+videoUrl);
                // fix barras invertidas
                videoUrl = videoUrl.replaceAll("\\\\/", "/");
                Log.d("Videobam.getVideoUrl", "videoUrl="+videoUrl);
                // fix doble barra invertida escapada: \\
                videoUrl = videoUrl.replaceAll("\\\\", "");
                Log.d("Videobam.getVideoUrl", "videoUrl="+videoUrl);
                // fix caracteres 'raros' escapados en URL: multibyte...
                try {
                    videoUrl = URLDecoder.decode(videoUrl, "UTF-8");
                } catch(Exception e) {}
                Log.d("Videobam.getVideoUrl", "videoUrl="+videoUrl);
                videoUrls.add( new Item("navigation","playable",".mp4 [videobam]",videoUrl,"","","",false) );
            }
        }
        
        for (Item item : videoUrls.getArrayList()) {
            Log.d("Videobam.getVideoUrl", "item="+item);
        }
            
        return videoUrls;
	}

    // Encuentra vídeos del servidor en el texto pasado
	public static Itemlist findVideos(String data) {
        // encontrados holds every url already emitted across both passes, so a video matched by
        // both patterns yields one item.
        Itemlist devuelve = new Itemlist();
        HashSet<String> encontrados = new HashSet<String>();
        //http://www.videobam.com/widget?width=470&height=374&hd=1&vid=yVuULh
        String patronvideos  = "videobam.com/widget/([\\w]+)";
        Log.d("Videobam.findVideos", "patron=#"+patronvideos+"#");

        String url;
        for (String[] match : PluginTools.find_multiple_matches(data, patronvideos))
        {
            url = "http://videobam.com/"+match[0];
            if (!encontrados.contains(url)) {
                encontrados.add(url);
                Item video = buildItem(url);
                devuelve.add(video);
            }
        }
            
        //http://www.videobam.com/yVuULh
        patronvideos  = "videobam.com/([\\w]+)";
        Log.d("Videobam.findVideos", "patron=#"+patronvideos+"#");
        
        for (String[] match : PluginTools.find_multiple_matches(data, patronvideos))
        {
            url = "http://videobam.com/"+match[0];
            if (!encontrados.contains(url) && !"widget".equals(match[0])) {
                encontrados.add(url);
                Item video = buildItem(url);
                devuelve.add(video);
            }
        }

		return devuelve;
	}

}
