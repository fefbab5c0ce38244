/*
 * Builds menus for a documentary site. mainlist offers three entry points; categorias and canales
 * turn blocks of the home page into lists that open novedades; novedades lists videos and adds a
 * next-page entry. findvideos takes the "vid" value from a video page and makes a second request
 * to an ajax endpoint, whose response Navigation.findvideos scans for playable links. Each method
 * reads item.url, extracts text with PluginTools regex helpers and returns a new Itemlist.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.core.Navigation;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class Documaniatv {

	public static String CHANNEL_NAME = "documaniatv";

	public static Itemlist mainlist(Item item) {
		Log.d("Documaniatv.mainlist", ".");
		Itemlist itemlist = new Itemlist();

		itemlist.add(new Item(CHANNEL_NAME, "novedades",
				"Últimos añadidos",
				"http://www.documaniatv.com/newvideos.html"));
		// Categorias and canales both read the home page, but each cuts out a different block of
		// it.
		itemlist.add(new Item(CHANNEL_NAME, "categorias",
				"Últimos por categorías",
				"http://www.documaniatv.com"));
		itemlist.add(new Item(CHANNEL_NAME, "canales",
				"Últimos por canal",
				"http://www.documaniatv.com"));

		return itemlist;
	}

	public static Itemlist categorias(Item item) {
		Log.d("Documaniatv.categorias", "item=" + item);
		Itemlist itemlist = new Itemlist();

		String body = PluginTools.read(item.url);
		// Keeps only the category list; its hrefs are used as given, without urljoin, unlike
		// canales.
		body = PluginTools.find_single_match(body,"<ul id='ul_categories'>(.*?)</ul>");

		String patron = "<li[^<]+<a href=\"([^\"]+)\"[^>]+>([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		for (String[] match : matches) {
			String url = match[0];
			String thumbnail = "";
			String title = match[1];
			Log.d("Documaniatv.categorias", "title=[" + title + "], url=["+ url + "], thumbnail=[" + thumbnail +"]");
			itemlist.add( new Item(CHANNEL_NAME,"novedades",title,url,thumbnail,"","",true) );
		}

		return itemlist;
	}
	
	public static Itemlist canales(Item item) {
		Log.d("Documaniatv.canales", "item=" + item);
		Itemlist itemlist = new Itemlist();

		String body = PluginTools.read(item.url);
		Log.d("Documaniatv.categorias", "body=" + body);
		
		// Lazy (.*?): runs from the first "Canales<b" to the next </ul>, so lists after the channel
		// list are left out.
		body = PluginTools.find_single_match(body, "Canales<b(.*?)</ul>");
		Log.d("Documaniatv.categorias", "body=" + body);

		String patron = "<li[^<]+<a href=\"([^\"]+)\"[^>]+>([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		for (String[] match : matches) {
			String url = PluginTools.urljoin(item.url,match[0]);
			String thumbnail = "";
			String title = match[1];
			Log.d("Documaniatv.tags", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
			itemlist.add(new Item(CHANNEL_NAME,"novedades",title,url,thumbnail,"","",true));
		}

		return itemlist;
	}

	public static Itemlist novedades(Item item) {
		Log.d("Documaniatv.novedades", "item=" + item);
		Itemlist itemlist = new Itemlist();

		String body = PluginTools.read(item.url);

		// Fields are searched inside each video's own block, so a title never pairs with the url
		// of a neighbouring video.
		String patron = "<li[^<]+<div class=\"pm-li-video\"(.*?)</li>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		for (String[] match : matches) {
			String title = PluginTools.find_single_match(match[0],"<h3 dir=\"ltr\"><a[^>]+>([^<]+)</a></h3>");
			String url = PluginTools.find_single_match(match[0], "<a href=\"([^\"]+)\" class=\"pm-title-link");
			String thumbnail = PluginTools.find_single_match(match[0], "<img src=\"([^\"]+)\"");
			String plot = PluginTools.find_single_match(match[0], "<p class=\"pm-video-attr-desc\">([^<]+)</p>");
			// unescapeHtml4 turns entities such as "&aacute;" into "á"; only the plot goes through
			// it.
			plot = StringEscapeUtils.unescapeHtml4(plot);
			Log.d("Documaniatv.novedades", "title=[" + title + "], url=["+ url + "], thumbnail=[" + thumbnail + "]");
			itemlist.add(new Item().setChannel(CHANNEL_NAME)
					.setAction("findvideos").setTitle(title).setUrl(url)
					.setThumbnail(thumbnail).setPlot(plot).setFolder(true)
					.setHasContentDetails(true)
					.setContentType(Item.CONTENT_TYPE_MOVIE)
					.setContentTitle(title).setContentThumbnail(thumbnail)
					.setContentPlot(plot));
		}

		try {
			// Finds the pager item marked active, skips its link and takes the href in the <li>
			// after it, which points to the page following the current one.
			String next_page = PluginTools.find_single_match(body,
					"<li class=\"active\"[^<]+<a[^<]+</a[^<]+</li[^<]+<li[^<]+<a href=\"([^\"]+)\">");
			Log.d("Documaniatv.novedades", "next_page=" + next_page);
			if (!next_page.equals("")) {
				String next_page_url = PluginTools.urljoin(item.url,
						next_page);
				Log.d("Documaniatv.novedades", "next_page_url="
						+ next_page_url);
				// Reuses item.action, so the next page runs this same method again, whichever menu
				// led here.
				itemlist.add(new Item(CHANNEL_NAME, item.action,
						">> Página siguiente", next_page_url, "", "",
						"", true));
			}
		} catch (Exception e) {
			Log.e("Documaniatv.peliculas", ".", e);
		}

		return itemlist;
	}
	
	public static Itemlist findvideos(Item item) {
		Log.d("Documaniatv.findvideos", "item=" + item);
		String body = PluginTools.read(item.url);
		
		// Takes the description under the heading and stores it on item before item becomes the
		// parent of the results.
		item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(body,"<h2 class=\"upper-blue\">Descripc[^<]+</h2>(.*?)</div>")).trim();
		
		// Lazy match up to the next quote of a "vid":"..." pair; with no such pair, vid is empty
		// and the ajax url is still built.
		String vid = PluginTools.find_single_match(body, "\"vid\":\"(.*?)\"");
		
		// The ajax response is player markup, not a page; Navigation.findvideos scans it for known
		// video links.
		Itemlist itemlist = Navigation.findvideos(PluginTools.read("http://www.documaniatv.com/ajax.php?p=video&do=getplayer&vid="+vid+"&aid=3&player=detail"));
		Log.d("Documaniatv.findvideos","itemlist de " + itemlist.size() + " elementos");
		for (Item videoItem : itemlist.getArrayList())
			videoItem.setParentContent(item);

		return itemlist;
	}
}
