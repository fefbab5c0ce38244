/*
 * Finds Tumi.tv links in text and resolves a Tumi.tv page to a media address. getVideoUrl rebuilds
 * the address from a pipe-separated token list in the page script, picking tokens by fixed
 * position. When the tokens do not fit, it falls back to a plain single-quoted file value.
 * findVideos maps every link form to an embed page URL.
 */
package info.zalrotix.servers;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Servidor Tumi.TV
 */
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

    /**
     * Metodo para extraer la url del video
     * @param pageUrl
     * @return
     * @throws ServerException 
     */
    @SuppressWarnings("unused")
	public static Itemlist getVideoUrl(String pageUrl) throws ServerException {
        Log.i("Tumitv.getVideoUrl", "pageUrl=" + pageUrl);
        
    	String data = PluginTools.read(pageUrl);
        Log.d("Tumitv.getVideoUrl", "data=" + data);
        
        // Comprueba error 
        if ( data.indexOf("over_player_msg")!=-1 )
        	throw new ServerException("El vídeo está en proceso de conversión");
        
        String media_url = "";
        
        // Doubled pipes are collapsed before the split so that empty entries do not shift the
        // positions used below; with no match the string is empty, and split gives a single empty
        // token.
        String videoCodes = PluginTools.find_single_match(data, "\\|type\\|(.*?)\\|file\\|").replaceAll("\\|\\|","\\|");
        String[] codes = videoCodes.split("\\|");
        
        // When this pattern matches, the last address part comes from here and three parts come
        // from tokens 3 down to 1; otherwise all four come from tokens 4 down to 1, and the path
        // and extension move one position later.
        String lastOctet = PluginTools.find_single_match(data, "//k.j.h.([0-9]+):g/p/v.o");
        try {
        	if ( !"".equals(lastOctet) )
        		media_url = "http://" + codes[3] + "." + codes[2] + "." + codes[1] + "." + lastOctet + ":" + codes[0] + "/" + codes[8] + "/v." + codes[7];
        	else
        		media_url = "http://" + codes[4] + "." + codes[3] + "." + codes[2] + "." + codes[1] + ":" + codes[0] + "/" + codes[9] + "/v." + codes[8];
        } catch (Exception e) {
        	// Any failure, such as an index past the end when there are fewer than 9 or 10 tokens,
        	// lands here; if the file value is absent too, media_url is empty and the returned
        	// list stays empty.
        	media_url = PluginTools.find_single_match(data, "file:'([^']+)'");
        }
        Log.d("Tumitv.getVideoUrl", "media_url=" + media_url);
        
        Itemlist videoUrls = new Itemlist();
        if (!media_url.equals(""))
        	videoUrls.add( new Item("navigation","playable",PluginTools.getExtensionFromURL(media_url)+" [tumi.tv]",media_url,"","","",false));
        for (Item item : videoUrls.getArrayList())
        	Log.d("Tumitv.getVideoUrl", "item=" + item);
        return videoUrls;
    }

	/**
	 * Metodo para encontrar videos en una url
	 * @param body
	 * @return
	 */
	public static Itemlist findVideos(String body) {
		Itemlist devuelve = new Itemlist();
		HashSet<String> encontrados = new HashSet<String>();
		String patronvideos = "tumi.tv/iframe-([a-z0-9]+)";
		Log.d("Tumitv.findVideos", "patron=#" + patronvideos + "#");
		ArrayList<String[]> matchvideos = PluginTools.find_multiple_matches(body,patronvideos);
		for (String[] match : matchvideos) {
			// Iframe IDs are rewritten to the embed page, so the same video linked both ways is
			// kept once.
			String url = "http://www.tumi.tv/embed-" + match[0] + ".html";
			if (!encontrados.contains(url)) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		// This broader pattern also matches the words "iframe" and "embed" of those link forms;
		// they are skipped.
		patronvideos = "tumi.tv/([a-z0-9]+)";
		Log.d("Tumitv.findVideos", "patron=#" + patronvideos + "#");
		matchvideos = PluginTools.find_multiple_matches(body,patronvideos);
		for (String[] match : matchvideos) {
			String url = "http://www.tumi.tv/embed-" + match[0] + ".html";
			if (!encontrados.contains(url) && !"iframe".equals(match[0]) && !"embed".equals(match[0])) {
				encontrados.add(url);
				devuelve.add(buildItem(url));
			}
		}

		return devuelve;
	}
}
