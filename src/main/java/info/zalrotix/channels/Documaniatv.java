/*
 * Builds menus and video lists for a documentary site as Itemlist entries whose action names the
 * next method in this class. mainlist links to categorias, canales and novedades. The first two
 * collect links that lead to novedades, and novedades parses video cards into findvideos entries
 * plus a next-page entry. findvideos reads a video id from the page, fetches the player fragment
 * for it and hands that HTML to Navigation.findvideos.
 */
package info.zalrotix.channels;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;
import info.zalrotix.core.Navigation;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class Documaniatv 
{
	
	static public String CHANNEL_NAME = "documaniatv";

	public static Itemlist mainlist(Item item)
	{
		Log.d("Documaniatv.mainlist", ".");
		Itemlist itemlist = new Itemlist();

		// The action strings "novedades", "categorias" and "canales" are the names of methods
		// below.
		itemlist.add(new Item(CHANNEL_NAME, "novedades", "Últimos añadidos", "http://www.documaniatv.com/newvideos.html"));
		itemlist.add(new Item(CHANNEL_NAME, "categorias", "Últimos por categorías", "http://www.documaniatv.com"));
		itemlist.add(new Item(CHANNEL_NAME, "canales", "Últimos canales", "http://www.documaniatv.com"));

		return itemlist;
	}

	public static Itemlist categorias(Item item)
	{
		Log.d("Documaniatv.categorias", "item=" + item);
		Itemlist itemlist = new Itemlist();
		
		String body = PluginTools.read(item.url);
		
		body = PluginTools.find_single_match(body, "<ul id='ul_categories'>(.*?)</ul>");
		
		String patron = "<li[^<]+<a href=\"([^\"]+)\"[^>]+>([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		
		for (String [] match : matches)
		{
			// The href is used as given, without urljoin, so a relative link would stay relative
			// here, unlike in canales.
			String url = match[0];
			String thumbnail = "";
			String title = match[1]; 

			Log.d("Documaniatv.categorias","title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add(new Item(CHANNEL_NAME, "novedades", title, url, thumbnail , "","",true));
		}	
		return itemlist;
	}
	
	public static Itemlist canales(Item item) 
	{
		Log.d("Documaniatv.canales", "item=" + item);
		Itemlist itemlist = new Itemlist();
		
		String body = PluginTools.read(item.url);
		Log.d("Documaniatv.categorias", "body="+body);
		
		// The lazy (.*?) stops at the first </ul> after "Canales<b", so later lists on the page are
		// left out.
		body = PluginTools.find_single_match(body, "Canales<b(.*?)</ul>");
		Log.d("Documaniatv.categorias", "body="+body);
		
		String patron = "<li[^<]+<a href=\"([^\"]+)\"[^>]+>([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		
		for (String [] match : matches)
		{
			// Relative hrefs are resolved against the page that was read.
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = "";
			String title = match[1]; 
			
			Log.d("Documaniatv.tags", "title=[" +title+ "], url=[" +url+ "], thumbnail=[" +thumbnail+"]");
			itemlist.add(new Item( CHANNEL_NAME, "novedades", title, url, thumbnail ,"","",true));
		}
		
		return itemlist;
	}
	
	public static Itemlist novedades(Item item) 
	{
		Log.d("Documaniatv.novedades", "item=" + item);
		Itemlist itemlist = new Itemlist();
		
		String body = PluginTools.read(item.url);
		
		// Each match is the inner HTML of one video card. Fields are then pulled from it one by
		// one, so a card with a missing field still yields an entry.
		String patron = "<li[^<]+<div class=\"pm-li-video\"(.*?)</li>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		
		for (String [] match : matches)
		{
			String title = PluginTools.find_single_match(match[0], "<h3 dir=\"ltr\"><a[^>]+>([^<]+)</a></h3>");
			String url = PluginTools.find_single_match(match[0], "<a href=\"([^\"]+)\" class=\"pm-title-link");
			String thumbnail = PluginTools.find_single_match(match[0], "<img src=\"([^\"]+)\"");
			String plot = PluginTools.find_single_match(match[0], "<p class=\"pm-video-attr-desc\">([^<]+)</p>");
			// Entities in the description are decoded, for example "&aacute;" becomes "á".
			plot = StringEscapeUtils.unescapeHtml4(plot);
						
			Log.d("Documaniatv.novedades", "title=[" +title+ "], url=[" +url+ "], thumbnail=[" +thumbnail+"]");
			itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("findvideos").setTitle(title).setUrl(url).setThumbnail(thumbnail).setPlot(plot).setFolder(true).setHasContentDetails(true).setContentType(Item.CONTENT_TYPE_MOVIE).setContentTitle(title).setContentThumbnail(thumbnail).setContentPlot(plot));
		}
		
		// Página siguiente
		try
		{
			// The next page is the link in the <li> right after the one with class "active", that
			// is, the page after the current one.
			String next_page = PluginTools.find_single_match(body, "<li class=\"active\"[^<]+<a[^<]+</a[^<]+</li[^<]+<li[^<]+<a href=\"([^\"]+)\">");
			Log.d("Documaniatv.novedades", "next_page="+next_page);
			if (!next_page.equals(""))
			{
				String next_page_url = PluginTools.urljoin(item.url, next_page);
				Log.d("Documaniatv.novedades", "next_page_url="+next_page_url);
				// Reusing item.action sends the next page back through the same listing method.
				itemlist.add(new Item(CHANNEL_NAME, item.action, ">> Página siguiente", next_page_url, "" , "","",true));
			}
		}
		catch(Exception e)
		{
			Log.e("Documaniatv.peliculas", ".", e);
		}
		
		return itemlist;
	}

	public static Itemlist findvideos(Item item) 
	{
		Log.d("Documaniatv.findvideos", "item=" + item);
		
		String body = PluginTools.read(item.url);
		
		// The description block under the "Descripc…" heading is cleaned and stored on the item,
		// which is passed as parent content below.
		item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(body, "<h2 class=\"upper-blue\">Descripc[^<]+</h2>(.*?)</div>")).trim();
		
		// The video id is read from a "vid":"…" pair embedded in the page.
		String vid = PluginTools.find_single_match(body,"\"vid\":\"(.*?)\"");
		// The id is inserted into a player request URL. The HTML that comes back is what
		// Navigation.findvideos searches for playable links.
		Itemlist itemlist = Navigation.findvideos(PluginTools.read("http://www.documaniatv.com/ajax.php?p=video&do=getplayer&vid="+vid+"&aid=3&player=detail"));
		
		Log.d("Documaniatv.findvideos", "itemlist de " + itemlist.size() + " elementos");
		for (Item videoItem : itemlist.getArrayList())
			videoItem.setParentContent(item);

		return itemlist;
	}
	
}
