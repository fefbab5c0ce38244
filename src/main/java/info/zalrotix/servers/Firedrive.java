/*
 * Resolves firedrive file pages to a direct video address and finds firedrive or putlocker links
 * in page text. findVideos runs seven patterns. Most captured ids become one firedrive.com/embed
 * URL, while the .ch/file form keeps its own URL, and a shared set lets each URL appear once.
 * getVideoUrl reads the page, posts back its confirm token as a form with a Referer, and extracts
 * the loadURL address from the reply. It then asks PluginTools for the Location header of that
 * address to get the final video URL.
 */
package info.zalrotix.servers;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Firedrive {

    /**
     * Builds a non-folder play item tagged with server firedrive; only the URL differs between
     * items.
     */
    public static Item buildItem(String url) {
        Item item = new Item();
        item.channel = "navigation";
        item.server = "firedrive";
        item.action = "play";
        item.title = "Enlace encontrado en Firedrive";
        item.thumbnail = "server_firedrive";
        item.url = url;
        item.folder = false;
        return item;
    }

    public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
        Log.i("Firedrive.getVideoUrl", "pageUrl=" + pageUrl);

        ArrayList<Header> headers = new ArrayList<Header>();
        headers.add( new BasicHeader("User-Agent" , "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_5) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312.52 Safari/537.17") );
        headers.add( new BasicHeader("Accept" , "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8") );

        // Lee la URL del vídeo
        String data = PluginTools.readWithCookies(pageUrl, null, headers);
        Log.d("Firedrive.getVideoUrl", "data="+data);
        // The hidden confirm value is the only field posted back, URL-encoded because it goes into
        // a form body.
        String confirm = PluginTools.find_single_match(data, "<input type=\"hidden\" name=\"confirm\" value=\"([^\"]+)\"");

        // Nueva petición
        String post = "confirm=" + URLEncoder.encode(confirm);

        // A separate header list adds Referer and the form Content-Type for the POST, leaving the
        // first list unchanged.
        ArrayList<Header> formHeaders = new ArrayList<Header>();
        formHeaders.add( new BasicHeader("User-Agent" , "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_5) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312.52 Safari/537.17") );
        formHeaders.add( new BasicHeader("Accept" , "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8") );
        formHeaders.add( new BasicHeader("Referer" , pageUrl) );
        formHeaders.add( new BasicHeader("Content-Type" , "application/x-www-form-urlencoded") );
        data = PluginTools.readWithCookies(pageUrl, post, formHeaders);
        Log.d("Firedrive.getVideoUrl", "data="+data);

        //file:loadURL('http://cl.firedrive.com/dl/102515/MTAyNTE1/643/gm/cm/a17/541965d1a3144/%281080%29_Jekyll___Hyde.S01E19.Where_Everybody_Knows_Your_Game.mkv')
        String url = PluginTools.find_single_match(data, "file\\:\\s*loadURL\\('([^']+)'");
        Log.d("Firedrive.getVideoUrl", "url="+url);

        Itemlist videoUrls = new Itemlist();
        // The extracted address is requested with no body or extra headers, and the item carries
        // the Location header of that response rather than the extracted address. Its title holds
        // only the server tag, with no extension.
        String videoUrl = PluginTools.getLocationHeaderFromResponse(url, null, null);
        videoUrls.add( new Item("navigation", "playable","[firedrive]",videoUrl,"","","",false) );

        // Muestra la información de los vídeos encontrados para debug
        for(Item item:videoUrls.getArrayList()) {
            Log.d("Firedrive.getVideoUrl", "item=" + item);
        }

        return videoUrls;
    }

    public static Itemlist findVideos(String data) {
        Itemlist devuelve = new Itemlist();

        HashSet<String> encontrados = new HashSet<String>();

        // Putlocker spellings are matched as well and mapped onto the same firedrive embed URL.
        // Ids must be uppercase letters and digits.
        String patronvideos = "(?:firedrive|putlocker).php\\?url=([A-Z0-9]+)";
        Log.d("Firedrive.findVideos", "patron=#" + patronvideos+"#");
        for(String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
            //http://www.firedrive.com/embed/O7276BCP0WGC8RE
            String url = "http://www.firedrive.com/embed/" + match[0];
            if (encontrados.contains(url) == false) {
                encontrados.add(url);
                devuelve.add( buildItem(url) );
            }
        }

        // Both file and embed paths on the .com domain resolve to the embed URL, so the two forms
        // of one id collapse into a single item.
        patronvideos = "(?:firedrive|putlocker).com/(?:file|embed)/([A-Z0-9]+)";
        Log.d("Firedrive.findVideos", "patron=#" + patronvideos+"#");
        for(String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
            //http://www.firedrive.com/embed/O7276BCP0WGC8RE
            String url = "http://www.firedrive.com/embed/" + match[0];
            if (encontrados.contains(url) == false) {
                encontrados.add(url);
                devuelve.add( buildItem(url) );
            }
        }

        // Matches path segments such as /putlocker/ABC123 and maps the id to the embed URL.
        patronvideos = "/(?:firedrive|putlocker)/([A-Z0-9]+)";
        Log.d("Firedrive.findVideos", "patron=#" + patronvideos+"#");
        for(String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
            //http://www.firedrive.com/embed/O7276BCP0WGC8RE
            String url = "http://www.firedrive.com/embed/" + match[0];
            if (encontrados.contains(url) == false) {
                encontrados.add(url);
                devuelve.add( buildItem(url));
            }
        }

        patronvideos = "(?:firedrive|putlocker)(.ch/file/[a-z0-9]+)";
        Log.d("Firedrive.findVideos", "patron=#" + patronvideos+"#");
        for(String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
            String url = "http://www.firedrive" + match[0] + "/";
            if (encontrados.contains(url) == false) {
                encontrados.add(url);
                devuelve.add( buildItem(url) );
            }
        }

        // Handles /firedrive/?id= and /putlocker/?id= query forms.
        patronvideos = "/(?:firedrive|putlocker)/\\?id\\=([A-Z0-9]+)";
        Log.d("Firedrive.findVideos", "patron=#" + patronvideos+"#");
        for(String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
            //http://www.firedrive.com/embed/O7276BCP0WGC8RE
            String url = "http://www.firedrive.com/embed/" + match[0];
            if (encontrados.contains(url) == false) {
                encontrados.add(url);
                devuelve.add( buildItem(url) );
            }
        }

        // Handles play.php?v= links under a firedrive or putlocker path.
        patronvideos = "(?:firedrive|putlocker)/play.php\\?v\\=([A-Z0-9]+)";
        Log.d("Firedrive.findVideos", "patron=#" + patronvideos+"#");
        for(String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
            //http://www.firedrive.com/embed/O7276BCP0WGC8RE
            String url = "http://www.firedrive.com/embed/" + match[0];
            if (encontrados.contains(url) == false) {
                encontrados.add(url);
                devuelve.add( buildItem(url) );
            }
        }

        // Handles firedrive.php?id= and putlocker.php?id= links; these differ from the first
        // pattern only in the parameter name.
        patronvideos = "(?:firedrive|putlocker).php\\?id\\=([A-Z0-9]+)";
        Log.d("Firedrive.findVideos", "patron=#" + patronvideos+"#");
        for(String[] match : PluginTools.find_multiple_matches(data, patronvideos)) {
            //http://www.firedrive.com/embed/O7276BCP0WGC8RE
            String url = "http://www.firedrive.com/embed/" + match[0];
            if (encontrados.contains(url) == false) {
                encontrados.add(url);
                devuelve.add( buildItem(url));
            }
        }

        return devuelve;
    }
}
