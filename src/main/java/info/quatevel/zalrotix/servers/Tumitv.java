package info.quatevel.zalrotix.servers;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.util.HashSet;

public class Tumitv {
	public static Item buildItem(String url) {
		Item item = new Item();

		item.channel = "navigation";
		item.server = "tumitv";
		item.action = "play";
		item.title = "Enlace encontrado en Tumi.tv";
		item.thumbnail = "server_tumitv";
        item.url = url;
		item.folder = false;

		return item;
	}
	
	public static Itemlist getVideoUrl( String pageUrl ) throws ServerException
    {
        Log.i("Tumitv.getVideoUrl","pageUrl="+pageUrl);

        String data = PluginTools.read(pageUrl);
        Log.d("Tumitv.getVideoUrl","data="+data);

        // The check is a plain substring search on the fetched page; when it finds the text, no
        // item is built.
        if (data.indexOf("over_player_msg")!=-1)
            throw new ServerException("El vídeo está en proceso de conversión");

        // Each "||" becomes "|", so empty slots drop out before splitting: "a||b" gives "a|b". A
        // run "|||" becomes "||" because replacement is non-overlapping.
        String videoCodes = PluginTools.find_single_match(data, "\\|type\\|(.*?)\\|file\\|").replaceAll("\\|\\|", "\\|");
        String[] codes = videoCodes.split("\\|");
        // When these digits are found they supply the fourth address part; otherwise that part
        // comes from the word list and every index shifts up by one.
        String lastOctet = PluginTools.find_single_match(data, "//k.j.h.([0-9]+):g/p/v.o");

        String media_url;
        try{
            if (!"".equals(lastOctet)) {
                media_url = "http://" + codes[3] + "." + codes[2] + "." + codes[1] + "." + lastOctet + ":" + codes[0] + "/" + codes[8] + "/v." + codes[7];
            }else{
                media_url = "http://" + codes[4] + "." + codes[3] + "." + codes[2] + "." + codes[1] + ":" + codes[0] + "/" + codes[9] + "/v." + codes[8];
            }
        }catch(Exception e){
            media_url = PluginTools.find_single_match(data, "file:'([^']+)'");
        }

        Log.d("Tumitv.getVideoUrl","media_url="+media_url);

        Itemlist videoUrls = new Itemlist();
        if(!media_url.equals(""))
            videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(media_url)+" [tumi.tv]",media_url,"","","",false));

        for (Item item : videoUrls.getArrayList())
            Log.d("Tumitv.getVideoUrl", "item=" + item);

        return videoUrls;
    }

	public static Itemlist findVideos(String body)
    {
        Itemlist devuelve = new Itemlist();
        HashSet<String> encontrados = new HashSet<String>();

        String patronvideos  = "tumi.tv/iframe-([a-z0-9]+)";
        Log.d("Tumitv.findVideos","patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(body,patronvideos)) {
            String url= "http://www.tumi.tv/embed-"+match[0]+".html";
            if (!encontrados.contains(url)) {
                encontrados.add(url);
                devuelve.add(buildItem(url));
            }
        }

        patronvideos  = "tumi.tv/([a-z0-9]+)";
        Log.d("Tumitv.findVideos","patron=#"+patronvideos+"#");

        for (String[] match : PluginTools.find_multiple_matches(body,patronvideos)) {
            String url = "http://www.tumi.tv/embed-" + match[0] + ".html";
            // On iframe- and embed- links this pattern captures the word before '-', so "iframe"
            // and "embed" are rejected here.
            if (!encontrados.contains(url) && !"iframe".equals(match[0]) && !"embed".equals(match[0])) {
                encontrados.add(url);
                devuelve.add(buildItem(url));
            }
        }

        return devuelve;
    }
}
