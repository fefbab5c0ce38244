package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Video4you {
	public static Item buildItem(String url) {
		Item item = new Item();

		item.channel = "navigation";
		item.server = "video4you";
		item.action = "play";
		item.title = "Enlace encontrado en Video4you";
		item.thumbnail = "server_video4you";
		item.url = url;
		item.folder = false;

		return item;
	}
	
	public static Itemlist getVideoUrl( String pageUrl ) throws ServerException
    {
        Log.i("Video4you.getVideoUrl","pageUrl="+pageUrl);

        ArrayList<Header> headers= new ArrayList<Header>();
        headers.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_5) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1312.52 Safari/537.17"));

        String data = PluginTools.readWithCookies(pageUrl,null,headers);
        Log.d("Video4you.getVideoUrl","data="+data);

        // Only a double-quoted value after `file: ` with one space is found; an empty result means
        // no item is added.
        String media_url = PluginTools.find_single_match(data,"file: \"([^\"]+)\"");
        Log.d("Video4you.getVideoUrl","media_url="+media_url);

        Itemlist videoUrls = new Itemlist();
        if(!media_url.equals(""))
            videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(media_url)+" [video4you]",media_url,"","","",false));

        for (Item item : videoUrls.getArrayList())
            Log.d("Video4you.getVideoUrl", "item=" + item);

       return videoUrls;
    }

	public static Itemlist findVideos(String body)
    {
        Itemlist devuelve = new Itemlist();
        HashSet<String> encontrados = new HashSet<String>();

        // Ids may contain upper-case letters here, unlike the lowercase-only patterns for the
        // other hosts.
        String patronvideos  = "video4you.me/embed-([a-z0-9A-Z]+)";
        Log.d("Video4you.findVideos","patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(body,patronvideos)) {
            String url= "http://video4you.me/embed-"+match[0]+".html";
            if (!encontrados.contains(url)) {
                encontrados.add(url);
                devuelve.add(buildItem(url));
            }
        }

        patronvideos  = "video4you.me/([a-z0-9A-Z]+)";
        Log.d("Video4you.findVideos","patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(body,patronvideos)) {
            String url = "http://video4you.me/embed-" + match[0] + ".html";
            // On an embed link this pattern captures "embed", since '-' ends the class, so that
            // word is rejected. Ids already taken by the first pass are skipped as repeats.
            if (!"embed".equals(match[0]) && !encontrados.contains(url)) {
                encontrados.add(url);
                devuelve.add(buildItem(url));
            }
        }

        return devuelve;
    }
}
