package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Streaminto {
	public static Item buildItem(String url) {
		Item item = new Item();

		item.channel = "navigation";
		item.server = "streaminto";
		item.action = "play";
		item.title = "Enlace encontrado en Streaminto";
		item.thumbnail = "server_streaminto";
		item.url = url;
		item.folder = false;

		return item;
	}
	
	public static Itemlist getVideoUrl( String pageUrl ) throws ServerException
    {
        Log.i("Streaminto.getVideoUrl","pageUrl="+pageUrl);

        ArrayList<Header> headers= new ArrayList<Header>();
        headers.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_5) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312.52 Safari/537.17"));

        String data = PluginTools.readWithCookies(pageUrl,null,headers);
        Log.d("Streaminto.getVideoUrl","data="+data);

        String patron_flv = "file: \"([^\"]+)\"";
        String patron_jpg = "image: \"(http://[^/]+/)";
        String host = PluginTools.find_single_match(data, patron_jpg);
        Log.d("Streaminto.getVideoUrl","host="+host);
        String flv_url = PluginTools.find_single_match(data, patron_flv);
        Log.d("Streaminto.getVideoUrl","flv_url="+flv_url);
        // The code is read from the file URL, not the page, and only lowercase letters and digits
        // are taken; it stops at the first other character.
        String video_code = PluginTools.find_single_match(flv_url, "h\\=([a-z0-9]+)");
        String media_url = host+video_code+"/v.flv";

        Itemlist videoUrls = new Itemlist();
        // media_url always contains "/v.flv", so the check looks at the video code; no item is
        // added when nothing matched.
        if(!video_code.equals(""))
            videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(media_url)+" [streamin.to]",media_url,"","","",false));

        for (Item item : videoUrls.getArrayList())
            Log.d("Streaminto.getVideoUrl", "item=" + item);

        return videoUrls;
    }

	public static Itemlist findVideos(String body)
    {
        Itemlist devuelve = new Itemlist();
        HashSet<String> encontrados = new HashSet<String>();

        // Añade manualmente algunos erróneos para evitarlos
        encontrados.add("http://streamin.to/embed-theme.html");
        // Each entry here matches the URL that the passes below would build for a non-video path,
        // so the `contains` checks skip it.
        encontrados.add("http://streamin.to/embed-jquery.html");
        encontrados.add("http://streamin.to/embed-s.html");
        encontrados.add("http://streamin.to/embed-images.html");
        encontrados.add("http://streamin.to/embed-faq.html");
        encontrados.add("http://streamin.to/embed-embed.html");
        encontrados.add("http://streamin.to/embed-ri.html");
        encontrados.add("http://streamin.to/embed-d.html");
        encontrados.add("http://streamin.to/embed-css.html");
        encontrados.add("http://streamin.to/embed-js.html");
        encontrados.add("http://streamin.to/embed-player.html");
        encontrados.add("http://streamin.to/embed-cgi.html");
        encontrados.add("http://streamin.to/embed-i.html");

        String patronvideos  = "streamin.to/embed-([a-z0-9]+)";
        Log.d("Streaminto.findVideos","patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(body, patronvideos)) {
            String url = "http://streamin.to/embed-"+match[0]+".html";
            if (!encontrados.contains(url)) {
                encontrados.add(url);
                devuelve.add(buildItem(url));
            }
        }

        // http://streamin.to/vfm9uoa8bv0d
        patronvideos  = "streamin.to/([a-z0-9]+)";
        Log.d("Streaminto.findVideos","patron=#"+patronvideos+"#");

        // On an embed link this pattern also captures "embed", because '-' ends the class. The
        // resulting embed-embed.html is dropped by the seeded set. Ids already found by the first
        // pass are skipped as repeats.
        for (String[] match : PluginTools.find_multiple_matches(body, patronvideos)) {
            String url = "http://streamin.to/embed-"+match[0]+".html";
            if (!encontrados.contains(url)) {
                encontrados.add(url);
                devuelve.add(buildItem(url));
            }
        }

        return devuelve;
    }
}
