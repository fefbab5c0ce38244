/*
 * Resolves Vidspot pages by replaying the site's download form and finds Vidspot video ids in
 * text. getVideoUrl fetches the page, scrapes the hidden form fields and waits ten seconds. It
 * then posts the fields back to the same url with a Referer and picks a media url from the "file"
 * entries in the reply. findVideos runs three regexes and rewrites each id to an embed-<id>.html
 * url. Its seen-set starts pre-seeded with urls built from common path words, so those never
 * become items.
 */
package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Vidspot {
	
	/**
	 * Builds an unresolved play item for getVideoUrl to resolve later.
	 */
	public static Item buildItem(String url) {
		Item item = new Item();
		
		item.channel="navigation";
		item.server="vidspot";
		item.action="play";
		item.title = "Enlace encontrado en Vidspot";
		item.thumbnail="server_vidspot";
		item.url = url;
		item.folder = false;
		
		return item;
	}
	
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException{
        Log.i("Vidspot.getVideoUrl", "pageUrl="+pageUrl);

        ArrayList<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10.6; rv:10.0.2) Gecko/20100101 Firefox/10.0.2"));
        
        String data = PluginTools.readWithCookies( pageUrl, null, headers );
        Log.d("Vidspot.getVideoUrl", "data="+data);

        // Each hidden field is read from the first page; a missing field becomes an empty string
        // and is sent as such in the post.
        String op = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"op\" value=\"([^\"]+)\"" );
        String usr_login = "";
        String id = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"id\" value=\"([^\"]+)\"" );
        String fname = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"fname\" value=\"([^\"]+)\"" );
        String referer = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"referer\" value=\"([^\"]+)\"" );
        String method_free = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"method_free\" value=\"([^\"]+)\"" );
        PluginTools.find_single_match(data, "<input type=\"image\"  id=\"submitButton\".*?value=\"([^\"]+)\"" ).replace(" ", "+");

        // Thread.sleep blocks the calling thread for ten seconds before the form is posted; an
        // interruption is only logged, and the post still follows.
        try {
            Log.d("Vidspot.getVideoUrl", "Waiting 10 secs");
            Thread.sleep(10000);
        } catch(Exception e) {
            Log.e("Allmyvideos.getVideoUrl", ".", e);
        }
            
        //URL: http://vidspot.net/embed-oj2lzt0rew6m.html
        //Obfuscated: http://vidspot.net/embed-oj2lzt0rew6m.html?op=download1&usr_login=&id=oj2lzt0rew6m&fname=big_buck_bunny_360p_h264.mov&referer=&method_free=&method_premium=
        if (!fname.equals("")) {
            // fname and referer are URL-encoded because they may hold spaces or reserved
            // characters; the other fields go in as scraped, and x and y are fixed click
            // coordinates.
            String post = "op="+op+"&usr_login="+usr_login+"&id="+id+"&fname="+URLEncoder.encode(fname)+"&referer="+URLEncoder.encode(referer)+"&method_free="+method_free+"&x=109&y=17";
            Log.d("Vidspot.getVideoUrl", "post="+post);

            // The Referer is added only now, so the first fetch went without it.
            headers.add(new BasicHeader("Referer",pageUrl));
            data = PluginTools.readWithCookies( pageUrl, post, headers );
            Log.d("Vidspot.getVideoUrl", "data="+data);
        }
        String media_url = "";
        
        //   file   :  "http://groupp.vidspot.net:182/d/oj2lzt0rew6m/oj2lzt0rew6m.mkv?st=bDxwjXXFdruuSGkeb6vwIg&e=1402756700&direct=false"
        // pattern     \"file\"     \s*    \:    \s*      \"([^\"]+)\"
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, "\"file\"\\s*\\:\\s*\"([^\"]+)\"");
        if ( matches.size() > 0 ) {
            // Keeps the last match that does not end in .png or .srt, so a later video entry
            // overrides an earlier one.
            for (int i=0; i<matches.size(); i++) {
                if (!(matches.get(i)[0].endsWith(".png") || matches.get(i)[0].endsWith(".srt"))) {
                    media_url = matches.get(i)[0];
                }
            }
        }
        
        // fallback
        if ( media_url.equals("") && matches.size() > 0 ) {
            media_url = matches.get(0)[0];
        }
        Log.d("Vidspot.getVideoUrl", "media_url="+media_url);
        
        Itemlist videoUrls = new Itemlist();
        // With no match nothing is added, and an empty list is returned.
        if ( !media_url.equals("") ) {
            media_url += "&direct=false";
            videoUrls.add( new Item( "navigation", "playable", PluginTools.getExtensionFromURL(media_url)+" [vidspot]", media_url, "", "", "", false) );
        }
        
        for (Item item : videoUrls.getArrayList()) {
            Log.d("Vidspot.getVideoUrl", "item="+item);
        }
        
        return videoUrls;
        
	}

    // Encuentra vídeos del servidor en el texto pasado
	public static Itemlist findVideos(String data) {
		// Añade manualmente algunos erróneos para evitarlos
        Itemlist devuelve = new Itemlist();
        HashSet<String> encontrados = new HashSet<String>();
        
        // Seeding these urls as already seen blocks ids that the broad patterns below pull from
        // ordinary paths. For example, vidspot.net/embed-abc also matches the second pattern as
        // "embed", which gives embed-embed.html, and that url is skipped.
        encontrados.add("http://vidspot.net/embed-theme.html");
        encontrados.add("http://vidspot.net/embed-jquery.html");
        encontrados.add("http://vidspot.net/embed-s.html");
        encontrados.add("http://vidspot.net/embed-images.html");
        encontrados.add("http://vidspot.net/embed-faq.html");
        encontrados.add("http://vidspot.net/embed-embed.html");
        encontrados.add("http://vidspot.net/embed-ri.html");
        encontrados.add("http://vidspot.net/embed-d.html");
        encontrados.add("http://vidspot.net/embed-css.html");
        encontrados.add("http://vidspot.net/embed-js.html");
        encontrados.add("http://vidspot.net/embed-player.html");
        encontrados.add("http://vidspot.net/embed-cgi.html");
        encontrados.add("http://vidspot.net/embed-.html");
        
        // http://vidspot.net/embed-uwuhgko8qtoh
        String patronvideos  = "vidspot.net/embed-([A-Za-z0-9]+)";
        Log.d("Vidspot.findVideos", "patron=#"+patronvideos+"#");

        String url;
        for (String[] match : PluginTools.find_multiple_matches(data, patronvideos))
        {
                url = "http://vidspot.net/embed-"+match[0]+".html";
                if (!encontrados.contains(url)) {
                        encontrados.add(url);
                        Item video = buildItem(url);
                        devuelve.add(video);
                }
        }
        
        // http://vidspot.net/uwuhgko8qtoh
        patronvideos = "vidspot.net/([A-Za-z0-9]+)";
        Log.d("Vidspot.findVideos", "patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(data, patronvideos))
        {
                url = "http://vidspot.net/embed-"+match[0]+".html";
                if (!encontrados.contains(url)) {
                        encontrados.add(url);
                        Item video = buildItem(url);
                        devuelve.add(video);
                }
        }

        // http://vidspot.php?id=uwuhgko8qtoh
        patronvideos = "vidspot.php\\?id\\=([A-Za-z0-9]+)";
        Log.d("Vidspot.findVideos", "patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(data, patronvideos))
        {
                url = "http://vidspot.net/embed-"+match[0]+".html";
                if (!encontrados.contains(url)) {
                        encontrados.add(url);
                        Item video = buildItem(url);
                        devuelve.add(video);
                }
        }        
        

        return devuelve;
        
	}

}
