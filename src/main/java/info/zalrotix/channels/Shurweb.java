/*
 * Scrapes a second site for series, films, animation and documentaries, building Item rows whose
 * action names the next method of this class to call. mainlist leads to letras, menupeliculas,
 * series or peliculas; letras leads to series, series to episodios, and peliculas and episodios
 * both lead to findvideos, which hands the page to Navigation.findvideos. Listing pages are
 * paginated by adding a final "next page" item that calls the same method again. Series, film,
 * episode and video rows carry content fields, and episodios and findvideos set contentPlot on the
 * incoming item before linking the new rows to it as parent content.
 */
package info.zalrotix.channels;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;
import info.zalrotix.core.Navigation;

import java.util.ArrayList;

public class Shurweb {

	public static String CHANNEL_NAME = "shurweb";
	
	public static Itemlist mainlist(Item item)
	{
		Log.d("Shurweb.mainlist", ".");
		Itemlist itemlist = new Itemlist();

		// Animacion goes straight to series and Documentales straight to peliculas, without the
		// letter or decade menus.
		itemlist.add( new Item( CHANNEL_NAME, "letras"         , "Series"        , "http://www.tushurweb.com/series/"   ) );
		// The empty url is never read: menupeliculas builds its list from fixed entries.
		itemlist.add( new Item( CHANNEL_NAME, "menupeliculas"  , "Peliculas"     , ""    ) );
		itemlist.add( new Item( CHANNEL_NAME, "series"         , "Animacion"     , "http://www.tushurweb.com/animacion/"   ) );
		itemlist.add( new Item( CHANNEL_NAME, "peliculas"      , "Documentales"  , "http://www.tushurweb.com/documentales/"   ) );
		
		return itemlist;
	}
	
	public static Itemlist menupeliculas(Item item)
	{
		Log.d("Shurweb.menupeliculas", ".");
		Itemlist itemlist = new Itemlist();

		itemlist.add( new Item( CHANNEL_NAME, "peliculas"      , "Todas"         , "http://www.tushurweb.com/peliculas/"   ) );
		itemlist.add( new Item( CHANNEL_NAME, "peliculas"      , "10's"          , "http://www.tushurweb.com/peliculas/10s/"   ) );
		itemlist.add( new Item( CHANNEL_NAME, "peliculas"      , "00's"          , "http://www.tushurweb.com/peliculas/00s/"   ) );
		itemlist.add( new Item( CHANNEL_NAME, "peliculas"      , "90's"          , "http://www.tushurweb.com/peliculas/90s/"   ) );
		itemlist.add( new Item( CHANNEL_NAME, "peliculas"      , "80's"          , "http://www.tushurweb.com/peliculas/80s/"   ) );
		itemlist.add( new Item( CHANNEL_NAME, "peliculas"      , "70's"          , "http://www.tushurweb.com/peliculas/70s/"   ) );
		itemlist.add( new Item( CHANNEL_NAME, "peliculas"      , "60's"          , "http://www.tushurweb.com/peliculas/60s/"   ) );
		itemlist.add( new Item( CHANNEL_NAME, "peliculas"      , "Animaci\u00f3n"     , "http://www.tushurweb.com/peliculas/animacion/"   ) );
		itemlist.add( new Item( CHANNEL_NAME, "peliculas"      , "Antiguas"      , "http://www.tushurweb.com/peliculas/antiguas/"   ) );
		
		return itemlist;
	}

	
	public static Itemlist letras(Item item)
	{
		Log.d("Shurweb.letras", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		// Only the first list inside the alphaList div is searched for letter links.
		String body = PluginTools.find_single_match(PluginTools.read(item.url),"<div id=\"alphaList\" align=\"center\"><ul(.*?)</ul>");

		String patron = "<li><a href=\"([^\"]+)\" rel=\"nofollow\">([^<]+)</a></li>";

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);

		for (String[] match : matches)
		{
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = "";
			String title = match[1];

			Log.d("Shurweb.letras", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add(new Item( CHANNEL_NAME, "series", title, url, thumbnail, "", "", true));
		}

		return itemlist;
	}
	
	public static Itemlist series(Item item) {
		Log.d("Shurweb.series", "item="+item);
		Itemlist itemlist = new Itemlist();

		String body = PluginTools.read(item.url);
		
		Log.d("Shurweb.series", "body="+body);
		
		// Groups: 1 href, 2 title, 3 image src, found anywhere on the full page; unlike the
		// next-page link, these urls are kept as found, without urljoin.
		String patron = "<a class=\"video_thumb\" href=\"([^\"]+)\" rel=\"bookmark\" title=\"([^\"]+)\"[^<]+<img src=\"([^\"]+)\"";
		
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);

		for (String[] match : matches) {
			String scrapedurl = match[0];
			String scrapedthumbnail = match[2];
			// Only &amp; is decoded here. Other entities in the title stay as they are.
			String scrapedtitle = match[1].replaceAll("&amp;", "&");

			Log.d("Shurweb.series", "title=["+scrapedtitle+"], url=["+scrapedurl+"], thumbnail=["+scrapedthumbnail+"]");
			itemlist.add(new Item()
				.setChannel(CHANNEL_NAME)
				.setAction("episodios")
				.setTitle(scrapedtitle)
				.setUrl(scrapedurl)
				.setThumbnail(scrapedthumbnail)
				.setFolder(true)
				.setHasContentDetails(true)
				.setContentType(Item.CONTENT_TYPE_SERIE)
				.setContentSerieName(scrapedtitle)
				.setContentThumbnail(scrapedthumbnail)
			);
		}

		// When the page has no next link, the result is empty and no extra item is added;
		// otherwise the href is resolved against item.url and the new item calls series again.
		String next_page = PluginTools.find_single_match(body, "<a class=\"next page-numbers\" href=\"([^<]+)\">");
		Log.d("Shurweb.peliculas", "next_page="+next_page);
		if (!next_page.equals("")) {
			itemlist.add(new Item(CHANNEL_NAME, "series", ">> P\u00e1gina siguiente", PluginTools.urljoin(item.url,next_page), "", "", "", true));
		}

		return itemlist;
	}
	
	public static Itemlist episodios(Item item) {
		Log.d("Shurweb.episodios", "item="+item);
		Itemlist itemlist = new Itemlist();

		String body = PluginTools.read(item.url);
		// The plot is the first col-sm-10 div up to its first closing div tag, cleaned of markup,
		// and it is stored on the series item passed in.
		item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(body, "<div class=\"col-sm-10\">(.*?)</div"));
		Log.d("Zpeliculas.findvideos", "contentPlot="+item.contentPlot);

		// The same div is read again but up to the first script tag, so episode links after the
		// first closing div are still found.
		body = PluginTools.find_single_match(body, "<div class=\"col-sm-10\">(.*?)<script");
		
		Log.d("Shurweb.episodios", "body="+body);

		// Group 2 may hold markup, so the title is cleaned after &amp; is decoded.
		String patron = "<div class=\"video\"[^<]+<a class=\"video_title\" href=\"([^\"]+)\">(.*?)</a>";
		
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);

		for (String[] match : matches) {
			String scrapedurl = match[0];
			String scrapedthumbnail = "";
			String scrapedtitle = PluginTools.htmlclean( match[1].replaceAll("&amp;", "&"));

			Log.d("Shurweb.episodios", "title=["+scrapedtitle+"], url=["+scrapedurl+"], thumbnail=["+scrapedthumbnail+"]");
			itemlist.add(new Item()
				.setChannel(CHANNEL_NAME)
				.setAction("findvideos")
				.setTitle(scrapedtitle)
				.setUrl(scrapedurl)
				.setThumbnail(scrapedthumbnail)
				.setFolder(true)
				.setParentContent(item)
				.setContentEpisodeTitle(scrapedtitle)
			);
		}
		return itemlist;
	}


	/**
	 * Only fetches the page; the parsing lives in common_peliculas so it can run on a body
	 * obtained some other way.
	 */
	public static Itemlist peliculas(Item item) {
		Log.d("Shurweb.peliculas", "item="+item);

		String body = PluginTools.read(item.url);
		
		Log.d("Shurweb.peliculas", "body="+body);
		
		return common_peliculas(item, body);
	}

	public static Itemlist common_peliculas(Item item, String body) {
		Log.d("Shurweb.common_peliculas", "");
		Itemlist itemlist = new Itemlist();

		// Unlike the pattern in series, this one needs width and height attributes on the img tag,
		// so thumbnails without them are skipped.
		String patron = "<a class=\"video_thumb\" href=\"([^\"]+)\" rel=\"bookmark\" title=\"([^\"]+)\"[^<]+<img width=\"\\d+\" height=\"\\d+\" src=\"([^\"]+)\"";

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);

		for (String[] match : matches) {
			String scrapedurl = match[0];
			String scrapedthumbnail = match[2];
			String scrapedtitle = match[1];

			Log.d("Shurweb.common_peliculas", "title=["+scrapedtitle+"], url=["+scrapedurl+"], thumbnail=["+scrapedthumbnail+"]");
			itemlist.add(new Item()
				.setChannel(CHANNEL_NAME)
				.setAction("findvideos")
				.setTitle(scrapedtitle)
				.setUrl(scrapedurl)
				.setThumbnail(scrapedthumbnail)
				.setFolder(true)
				.setHasContentDetails(true)
				.setContentType(Item.CONTENT_TYPE_MOVIE)
				.setContentTitle(scrapedtitle)
				.setContentThumbnail(scrapedthumbnail)
			);
		}

		// The film listing marks its next page with nextpostslink, not with the page-numbers class
		// used in series; the next item calls peliculas, whatever method was called first.
		String next_page = PluginTools.find_single_match(body, "<li><a class=\"nextpostslink\" href=\"([^<]+)\"");
		Log.d("Shurweb.common_peliculas", "next_page="+next_page);
		if (!next_page.equals("")) {
			itemlist.add(new Item(CHANNEL_NAME, "peliculas", ">> P\u00e1gina siguiente", PluginTools.urljoin(item.url,next_page), "", "", "", true));
		}

		return itemlist;
	}
	
	public static Itemlist findvideos(Item item) {
		Log.d("Shurweb.findvideos", "item="+item);
		
		String body = PluginTools.read(item.url);
		// The plot must be set before the loop below, since every video item is linked back to
		// this same item.
		item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(body, "<div class=\"col-sm-10\">(.*?)</div"));
		Log.d("Zpeliculas.findvideos", "contentPlot="+item.contentPlot);

		// All links are found by Navigation.findvideos over the whole page; this channel adds no
		// link pattern of its own.
		Itemlist itemlist = Navigation.findvideos(body);

		Log.d("Shurweb.findvideos", "itemlist de "+itemlist.size()+" elementos");

		for (Item videoItem : itemlist.getArrayList()) {
			videoItem.setParentContent(item);
		}
		
		return itemlist;
	}

}
