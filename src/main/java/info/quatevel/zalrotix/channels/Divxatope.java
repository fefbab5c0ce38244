/*
 * Turns pages of one download site into menu Items. Each public static method takes an Item and
 * returns an Itemlist, and the action set on every Item names the method to run next. The chain
 * runs mainlist to menu or search, both of those to lista, lista to findvideos, and findvideos
 * either to extract_url or straight to entries built by Navigation.findvideos. Data passes between
 * calls only in Item fields: url is the page to fetch, and extra holds either a section label or a
 * form-encoded POST body.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.core.Navigation;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Divxatope {

	/**
	 * Placed in the channel field of the Items built here, except the torrent entry, which uses
	 * "navigation" instead.
	 */
	public static String CHANNEL_NAME = "divxatope";
	
	public static String LOGIN = "YOUR_LOGIN";
	public static String PASSWORD = "YOUR_PASSWORD"; 

    /**
     * Plain fetch used by menu and findvideos; lista also fetches through readWithCookies when it
     * has to send a POST body.
     */
    public static String read(String url){
        return PluginTools.read(url);
    }
    
    public static Itemlist mainlist(Item item) {
    	Log.d("Divxatope.mainlist",".");
    	Itemlist itemlist = new Itemlist();

    	// extra must match the label text that menu looks for just before "</a", so it has to
    	// equal the site's navigation heading.
    	itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("menu").setTitle("Películas").setUrl("http://www.divxatope.com/").setExtra("Peliculas") );
    	itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("menu").setTitle("Series").setUrl("http://www.divxatope.com/").setExtra("Series") );
		// This entry has no url and no extra; search expects the caller to put the query text into
		// extra.
		itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("search").setTitle("Buscar...") );
		
		return itemlist;
    }
    
    public static Itemlist search(Item item) {
    	Log.d("Divxatope.search",".");
    	Itemlist itemlist = new Itemlist();
    	
    	try {
    		// Kept because extra is overwritten with the POST body below and has to be restored
    		// once lista returns.
    		String buscado = item.extra;
	    	item.url="http://www.divxatope.com/buscar/descargas";
	    	// URLEncoder turns spaces into '+', so "la casa" becomes "search=la+casa"; a non-empty
	    	// extra makes lista POST to the search url instead of doing a GET.
	    	item.extra="search="+URLEncoder.encode(item.extra, "utf-8");
	    	itemlist = lista(item);
	    	// Puts url and extra back to their state before the call, so the caller's Item still
	    	// holds the query.
	    	item.url="";
	    	item.extra = buscado;
    	}catch (Exception e) { Log.e("Divxatope.search",".",e); }
    	
    	return itemlist;
    }
    
    public static Itemlist menu(Item item) {
    	Log.d("Divxatope.menu",".");
    	Itemlist itemlist = new Itemlist();
    	
    	String body = read( item.url );
    	
    	// Cuts the body down to the <ul> right after the label, so extra "Series" keeps only the
    	// links under "Series</a" and drops those of the other section.
    	body = PluginTools.find_single_match(body, item.extra+"</a[^<]+<ul(.*?)</ul>");
    	
    	// Captures the single-quoted href and the link text; each pair becomes a lista entry whose
    	// url is resolved against the home page.
    	String patron = "<li><a.*?href='([^']+)'[^>]+>([^<]+)</a></li>";
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        for ( String[] match : matches ){
            String title = match[1];
            String url = PluginTools.urljoin(item.url, match[0]);
            String thumbnail = "";
            String plot = "";
            Log.d("Divxatope.menu","title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
            itemlist.add(new Item(CHANNEL_NAME, "lista", title, url, thumbnail, plot, "", true));
        }
    	
    	return itemlist;
    }
    
    public static Itemlist lista(Item item) {
    	Log.d("Divxatope.lista", "item=" + item);
        Itemlist itemlist = new Itemlist();
    	
        String body = "";
        // An empty extra means a plain GET of url; any other value is sent as the POST body, which
        // is how search results arrive here.
        if ("".equals(item.extra)){
        	 body = read(item.url);
        } else {
        	ArrayList<Header> headers = new ArrayList<Header>();
        	// A browser-like User-Agent and a form content type are sent only together with the
        	// POST body.
        	headers.add( new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0") );
        	headers.add( new BasicHeader("Content-Type","application/x-www-form-urlencoded"));
        	body = PluginTools.readWithCookies(item.url, item.extra, headers);
        }
        
        // Four groups per result: link href, image src, h2 text and the inner markup of strong,
        // which is cleaned and appended in brackets.
        String patron = "<li [^<]+";
        patron += "<a href=\"([^\"]+)\".*?";
        patron += "<img class=\"[^\"]+\" src=\"([^\"]+)\"[^<]+";
        patron += "<h2[^>]+\">([^<]+)</h2[^<]+";
        patron += "<strong[^>]+>(.*?)</strong>";
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        for ( String[] match : matches ){
            String url = PluginTools.urljoin( item.url, match[0] );
            String thumbnail = PluginTools.urljoin( item.url, match[1] );
            String title = match[2].trim() + " (" + PluginTools.htmlclean( match[3] ) + ")";
            // "Temp N Cap M" becomes "NxM", padding single-digit episodes with a zero
            title = title.replaceAll("Temp (\\d+) Cap (\\d)([^\\d])","$1x0$2$3");
            // Two-digit episodes only meet this second rule, so "Temp 2 Cap 12" becomes "2x12"; a
            // title already turned into "3x05" no longer contains "Temp" and is left alone.
            title = title.replaceAll("Temp (\\d+) Cap (\\d+)","$1x$2");
            Log.d("Divxatope.lista","title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
            // Every result is tagged as movie content, series episodes included.
            itemlist.add(new Item()
            	.setChannel(CHANNEL_NAME)
            	.setAction("findvideos")
            	.setTitle(title)
            	.setUrl(url)
            	.setThumbnail(thumbnail)
            	.setFolder(true)
            	.setHasContentDetails(true).setContentType(Item.CONTENT_TYPE_MOVIE)
    			.setContentTitle(title)
    			.setContentThumbnail(thumbnail));
        }
    	
    	try{
    		// The pager link is resolved against item.url and opens lista, so the next page goes
    		// through this same method, also after a search.
    		String next_page = PluginTools.find_single_match( body , "<li><a href=\"([^\"]+)\">Next</a></li>");
    		Log.d("Divxatope.lista","next_page="+next_page);
    		// An empty match means there is no Next link, so no pager entry is added.
    		if (!next_page.equals("")) {
    			String next_page_url = PluginTools.urljoin(item.url,next_page);
        		Log.d("Divxatope.lista","next_page_url="+next_page_url);
    			itemlist.add( new Item(CHANNEL_NAME, "lista", ">> Página siguiente", next_page_url, "", "", "", true));
    		}
    	}
    	catch(Exception e) { Log.e("Divxatope.lista",".",e); }
    	
    	return itemlist;
    }
    
    public static Itemlist findvideos(Item item) {
        Log.d("Divxatope.findvideos","item="+item);
        Itemlist itemlist = new Itemlist();
        
        // A download-page url is rewritten to its watch-online counterpart before the fetch; urls
        // without "/descargar/" pass through unchanged.
        item.url = item.url.replaceAll("divxatope.com/descargar/","divxatope.com/ver-online/");
        
        String body = read( item.url );
        
        // The plot is stored on item before item is attached as parent content to the entries
        // built below.
        item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(body, "<div class=\"post-entry[^>]+>(.*?)</div>")).trim();
        
        // Takes the url= query value from a redirect link's href as it stands, with no decoding.
        String torrent_link = PluginTools.find_single_match(body, "href=\"http://tumejorserie.*?url=([^\"]+)\"");
        if (!"".equals(torrent_link)) {
        	Log.d("Divxatope.findvideos","torrent_link="+torrent_link);
        	itemlist.add( new Item().setChannel("navigation").setAction("playable").setTitle("Vídeo en torrent").setServer("torrent").setUrl(torrent_link).setFolder(false).setParentContent( item ) );
        }
        
        // The five groups map box2 to box6 onto match[0] to match[4].
        String patron = "<div class=\"box1\"[^<]+<img[^<]+</div[^<]+";
        patron += "<div class=\"box2\">([^<]+)</div[^<]+";
        patron += "<div class=\"box3\">([^<]+)</div[^<]+";
        patron += "<div class=\"box4\">([^<]+)</div[^<]+";
        patron += "<div class=\"box5\">(.*?)</div[^<]+";
        patron += "<div class=\"box6\">([^<]+)<";
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        
        Itemlist itemlist_ver = new Itemlist();
        Itemlist itemlist_descargar = new Itemlist();
        
        for (String[] match : matches) {
            String url = PluginTools.urljoin( item.url , match[3] );
            String thumbnail = "";
            // box2, box4 and box3 fill the title in that order; box6 is added only when not blank,
            // and box5, the link's markup, becomes the url that extract_url scans.
            String title = "Mirror en " + match[0] + " (" + match[2] + ") (" + match[1] + ")";
            if (!"".equals(match[4].trim())) title += " (" + match[4].trim() + ")";
            Log.d("Divxatope.lista","title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
            Item new_item = new Item()
                    .setChannel(CHANNEL_NAME)
                    .setAction("extract_url")
                    .setTitle(title)
                    .setUrl(url)
                    .setThumbnail(thumbnail)
                    .setFolder(true)
                    .setParentContent(item);
            // The test is on the untrimmed box6 text, so leading whitespace puts a mirror among
            // the downloads.
            if (match[4].startsWith("Ver en")) itemlist_ver.add(new_item);
            else itemlist_descargar.add(new_item);
        }
        
        // Streaming mirrors go before download mirrors
        for (Item new_item : itemlist_ver.getArrayList()) itemlist.add( new_item );
        for (Item new_item : itemlist_descargar.getArrayList()) itemlist.add( new_item );
        
        // Fallback for pages with neither a torrent link nor a mirror table: the whole page is
        // scanned, and each result gets item as its parent.
        if (itemlist.size()==0) {
        	itemlist = Navigation.findvideos(body);
        	Log.d("Divxatope.findvideos","itemlist de "+itemlist.size()+" elementos");
            for (Item videoItem : itemlist.getArrayList()) videoItem.setParentContent(item);
        }
        
        return itemlist;
    }
    
    public static Itemlist extract_url(Item item) {
    	Log.d("Divxatope.extract_url","item="+item);
    	// Results get the mirror item as parent, and that item's own parent is the content item
    	// set in findvideos.
    	Itemlist itemlist = Navigation.findvideos(item.url);
    	Log.d("Divxatope.extract_url","itemlist de "+itemlist.size()+" elementos");
        for (Item videoItem : itemlist.getArrayList()) videoItem.setParentContent(item);
    	return itemlist;
    }
}
