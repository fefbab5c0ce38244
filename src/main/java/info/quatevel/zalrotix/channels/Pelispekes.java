/*
 * Scrapes the pelispekes site into Item lists. mainlist offers latest movies and a genre list.
 * generos turns the home page's category block into links to peliculas. peliculas lists the movie
 * cards on a page as findvideos items and adds a next-page entry. findvideos hands the movie page
 * to Navigation.findvideos and attaches the movie item to every result. Pages are fetched through
 * read, which unescapes HTML entities before any matching.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.core.Navigation;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class Pelispekes {
	
	public static String CHANNEL_NAME = "pelispekes";
	
	/**
	 * If unescaping throws, the error is logged and the page is returned as fetched, still
	 * escaped.
	 */
	public static String read(String url) {
		String data = "";
		data = PluginTools.read( url );
		try{
			data = StringEscapeUtils.unescapeHtml4(data);
		}
		catch(Exception e){
			Log.e("Pelispekes.read",".",e);
		}
		
		return data;
	}

	public static Itemlist mainlist(Item item){
		Log.d("Pelispekes.mainlist",".");
		Itemlist itemlist = new Itemlist();
		itemlist.add(new Item(CHANNEL_NAME,"peliculas","Últimas añadidas","http://pelispekes.com/"));		
		itemlist.add(new Item(CHANNEL_NAME,"generos","Últimas por géneros","http://pelispekes.com/"));
		return itemlist;
	}
	
	public static Itemlist peliculas(Item item){ 
		Log.d("Pelispekes.peliculas","item="+item);
		Itemlist itemlist = new Itemlist();
		String data = read( item.url );
		
		// The pattern walks one poster card tag by tag, with [^<]+ consuming the text between
		// tags. It captures four groups in order: link, title, year and thumbnail. A card whose
		// markup differs anywhere along this chain is not matched at all.
		String patron = "";
		patron += "<div class=\"col-mt-5 postsh\"[^<]+";
		patron += "<div class=\"poster-media-card\"[^<]+";
		patron += "<a href=\"([^\"]+)\" title=\"([^\"]+)\"[^<]+"; // Url, Title
		patron += "<div class=\"poster\"[^<]+";
		patron += "<div class=\"title\"[^<]+";
		patron += "<span class=\"under-title\">([^<]+)</span[^<]+"; // Year
		patron += "</div[^<]+";
		patron += "<span class=\"rating\"[^<]+";
		patron += "<i[^<]+</i[^<]+<span[^<]+</span[^<]+"; // Rating
		patron += "</span[^<]+";
		patron += "<div class=\"poster-image-container\"[^<]+";
		patron += "<img width=\"\\d+\" height=\"\\d+\" src=\"([^\"]+)\""; // Thumbnail

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		
		for (String[] match : matches) {
			
			String url = PluginTools.urljoin(item.url,match[0]);
			String thumbnail = PluginTools.urljoin(item.url,match[3]);
			// Name and year are joined, e.g. "Up" and "2009" give "Up (2009)". The same string is
			// used as the content title.
			String title = match[1]+" ("+match[2]+")";
			String plot = "";

			Log.d("Pelispekes.peliculas","title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			
			// Movie items carry content details of type movie. findvideos later attaches this item
			// as parent of each video, so these details go with the videos.
			itemlist.add( new Item(CHANNEL_NAME, "findvideos", title, url, thumbnail, plot, "", true)
						  .setHasContentDetails(true)
						  .setContentType(Item.CONTENT_TYPE_MOVIE)
						  .setContentTitle(title)
						  .setContentThumbnail(thumbnail));
		}
		
		// Paginador
		try{
			// The next page comes from the head's rel=next link. The surrounding try means a
			// failure here still returns the movies already listed.
			String next_page = PluginTools.find_single_match(data, "<link rel=\"next\" href=\"([^\"]+)\"/>");
			Log.d("Pelispekes.peliculas","next_page="+next_page);
			if (!next_page.equals("")){
				itemlist.add( new Item(CHANNEL_NAME, "peliculas", ">> Página siguiente", PluginTools.urljoin(item.url, next_page), "", "", "", true));
			}
		}catch(Exception e){Log.e("Pelispekes.peliculas",".",e);}
		
		return itemlist;
	}
	
	public static Itemlist generos(Item item){ 
		Log.d("Pelispekes.generos","item="+item);
		Itemlist itemlist = new Itemlist();
		
		String data = read( item.url );
		// Only the categories div is kept, so links elsewhere on the page are not taken as genres.
		data = PluginTools.find_single_match(data, "<div id=\"hybrid-categories(.*?)</div");
		
		String patron = "<a href=\"([^\"]+)\">([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		
		for (String[] match : matches) {
			String scrapedurl = match[0];
			String scrapedthumbnail = "";
			String scrapedtitle = match[1];
			String scrapedplot = "";
			
			
			String url = PluginTools.urljoin(item.url,scrapedurl);
			String thumbnail = scrapedthumbnail;
			// Genre titles are trimmed, since the link text can carry surrounding whitespace.
			String title = scrapedtitle.trim();
			String plot = scrapedplot;

			Log.d("Pelispekes.generos","title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME, "peliculas", title, url, thumbnail, plot, "", true));
		}
		
		return itemlist;
	}
	
	public static Itemlist findvideos(Item item){ 
		Log.d("Pelispekes.findvideos","item="+item);

		String data = read( item.url ); 
		
		// Video extraction is delegated to Navigation.findvideos on the page text. Each item it
		// returns then gets the movie item as parent content.
		Itemlist itemlist = Navigation.findvideos(data);
		Log.d("Pelispekes.findvideos","itemlist de "+itemlist.size()+" elementos");
		for (Item videoItem : itemlist.getArrayList()){
			videoItem.setParentContent(item);
		}
		return itemlist;
	}
}
