/*
 * Scrapes a series site and turns its HTML pages into browsable menus of Item rows, one method per
 * menu level. Each Item built here carries CHANNEL_NAME and an action string naming the method in
 * this class that its row leads to: mainlist leads to novedades or letras, letras leads to series,
 * novedades and series lead to episodios, episodios to findvideos, findvideos to extracturl, and
 * extracturl hands the final page to Navigation.findvideos. Every page is fetched through read,
 * which fixes the text encoding before any regex runs.
 */
package info.zalrotix.channels;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;
import info.zalrotix.core.Navigation;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Canal que busca enlaces en seriespepito
 * 
 */
public class Seriespepito {

	/**
	 * Used as the channel of every Item this class creates, so each row points back to this class.
	 */
	public static String CHANNEL_NAME = "seriespepito";
	
	/**
	 * Fetches a page and returns it as fixed text that every listing method here parses.
	 */
	public static String read(String url) {
		
		// Lee la página y arregla la codificación
		String data = PluginTools.read(url);
		try {
			// Turns the characters back into their ISO-8859-1 bytes and decodes those bytes as
			// UTF-8, so UTF-8 text that was read as single-byte characters comes out readable;
			// HTML entities are unescaped only after that.
			data = new String(data.getBytes( "iso-8859-1"), "utf-8" );
			data = StringEscapeUtils.unescapeHtml4(data);
		} catch (Exception e) {
			Log.e("Seriespepito.mainlist", ".", e);
		}
		return data;
	}
	
	// Main list
	public static Itemlist mainlist(Item item) {
		Log.d("Seriespepito.mainlist", ".");
		Itemlist itemlist = new Itemlist();

		itemlist.add( new Item( CHANNEL_NAME, "novedades"   , "Novedades"      , "http://www.seriespepito.com/nuevos-capitulos/"   ) );
		itemlist.add( new Item( CHANNEL_NAME, "letras"      , "A-Z"            , "http://www.seriespepito.com/"   ) );
		
		return itemlist;
	}
	
	// Menú de novedades
	public static Itemlist novedades(Item item) {
		Log.d("Seriespepito.novedades", "item=" + item);
		Itemlist itemlist = new Itemlist();
		
		// Only the first lista_series list is kept, so the patterns below cannot match links
		// elsewhere on the page.
		String data = PluginTools.find_single_match(read(item.url),"<ul class=\"lista_series\">(.*?)</ul>");

		// Three groups per row: the link href, the image src, and everything after the img tag up
		// to </li>, which becomes the title.
		String patron = "<li[^<]+";
		patron += "<a title=\"[^\"]+\" href=\"([^\"]+)\"[^<]+";
		patron += "<img alt=\"[^\"]+\" src=\"([^\"]+)\"[^>]+>(.*?)</li>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,patron);

		for (String[] match : matches)
		{
			String scrapedurl = match[0];
			String scrapedthumbnail = match[1];
			String scrapedtitle = match[2];

			String url = PluginTools.urljoin(item.url, scrapedurl);
			String thumbnail = PluginTools.urljoin(item.url, scrapedthumbnail);

			// The title is trimmed first and then its whitespace is collapsed; for example
			// "Serie\r\n   1x02" becomes "Serie 1x02".
			String title = PluginTools.htmlclean(scrapedtitle).trim();
			title = title.replaceAll("\r", " ");
			title = title.replace("\n", " ");
			title = title.replaceAll("\\s+", " ");

			Log.d("Seriespepito.novedades", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add(new Item(CHANNEL_NAME, "episodios", title, url, thumbnail, "", "",true));
		}

		return itemlist;
	}
	
	// Menú de letras
	public static Itemlist letras(Item item)
	{
		Log.d("Seriespepito.letras", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		// The letter links are read only from the lista_letras block.
		String body = PluginTools.find_single_match(read(item.url),"<div class=\"lista_letras\">(.*?)</div>");

		// Group 1 is the href and group 2 is the visible letter text, which becomes the title as
		// is.
		String patron = "<a\\s+title=\"[^\"]+\" href=\"([^\"]+)\">([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);

		for (String[] match : matches)
		{
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = "";
			String title = match[1];

			Log.d("Seriespepito.letras", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add(new Item( CHANNEL_NAME, "series", title, url, thumbnail, "", "", true));
		}

		return itemlist;
	}
	
	// Listado de series de una letra
	public static Itemlist series(Item item)
	{
		Log.d("Seriespepito.series", "item="+item);
		Itemlist itemlist = new Itemlist();

		String data = PluginTools.find_single_match(read(item.url),"<ul class=\"lista_series\">(.*?)</ul>");

		// The groups come in the order title, href, src, so the url is match[1] and the title is
		// match[0].
		String patron = "<li><a title=\"([^\"]+)\" href=\"([^\"]+)\"[^<]+<img alt=\"[^\"]+\" src=\"([^\"]+)\"";

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,patron);

		for (String[] match : matches)
		{
			String url = PluginTools.urljoin(item.url, match[1]);
			String thumbnail = PluginTools.urljoin(item.url, match[2]);
			String title = match[0].trim();
			String plot = "";

			Log.d("Seriespepito.series", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add(new Item( CHANNEL_NAME, "episodios", title, url, thumbnail, plot, "", true));
		}

		return itemlist;
	}
	
	// Listado de episodios
	public static Itemlist episodios(Item item)
	{
		Log.d("Seriespepito.episodios", "item="+item);
		Itemlist itemlist = new Itemlist();

		// Descarga la página
		String data = read(item.url);

		// Lee el thumbnail
		String scrapedthumbnail = PluginTools.find_single_match(data,"<img class=\"img-polaroid imgcolserie\" alt=\"[^\"]+\" src=\"([^\"]+)\"");
		// The passed item itself is changed: the page image replaces its thumbnail, with %20
		// turned back into spaces; when the image is missing the old thumbnail stays.
		if (!"".equals(scrapedthumbnail)) item.thumbnail = scrapedthumbnail.replace("%20"," ");

		// Lee la sinopsis
		String scrapedplot = PluginTools.find_single_match(data,"<div class=\"subtitulo\">\\s+Sinopsis.*?</div>(.*?)</div>");
		if (!"".equals(scrapedplot)) item.plot = PluginTools.htmlclean(scrapedplot);

		// Extrae la parte que debe procesarse
		data = PluginTools.find_single_match(data,"<div class=\"accordion\"(.*?)<div class=\"subtitulo\">");

		// Extrae los capitulos
		String patron  = "<tr>";
			   patron += "<td>";
			   patron += "<a.*?href=\"([^\"]+)\"[^<]+";
			   patron += "<i[^<]+</i[^<]+";
			   patron += "<strong>([^<]+)</strong>";
			   patron += "([^<]+)<(.*?)<button";
		
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,patron);

		for (String[] match : matches)
		{
			// Example: strong "1x01", text " Piloto ", markup with flag_2 gives "1x01 Piloto
			// (VO)".
			String title = match[1] + " " + match[2].trim();
			title = StringEscapeUtils.unescapeHtml4(title);
			title += getLanguageNameFromImageName(match[3]);

			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = "";
			String plot = "";

			Log.d("Seriespepito.episodios", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add(new Item(CHANNEL_NAME, "findvideos", title, url, thumbnail, plot, "", true));
		}

		return itemlist;
	}
	
	// Obtiene el nombre del lenguaje en función de la imagen que se intenta mostrar
	public static String getLanguageNameFromImageName(String imageName) {
		String language_name = "";
		if (imageName.contains("flag_0")) {
			language_name = " (Español)";
		} else if (imageName.contains("flag_1")) {
			language_name = " (Latino)";
		} else if (imageName.contains("flag_2")) {
			language_name = " (VO)";
		} else if (imageName.contains("flag_3")) {
			language_name = " (VOS)";
		}
		return language_name;
	}

	// Listado de  vídeos de un episodio
	public static Itemlist findvideos(Item item)
	{

		Log.d("Seriespepito.findvideos", "item="+item);
		Itemlist itemlist = new Itemlist();

		String data = read(item.url);

		// Groups: 1 language span class, 2 server image, 3 server name, 4 data-servidor, 5 link
		// href.
		String patron = "<tr[^<]+";
		patron +="<td class=\"tdidioma\"><span class=\"([^\"]+)\".*?";
		patron +="<td class=\"tdservidor\"><img src=\"([^\"]+)\"[^>]+>([^<]+)</td[^<]+";
		patron +="<td class=\"tdenlace\"><a class=\"btn btn-mini enlace_link\" data-servidor=\"([^\"]+)\" rel=\"nofollow\" target=\"_blank\" title=\"[^\"]+\" href=\"([^\"]+)\"";

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data,patron);

		for (String[] match : matches)
		{
			String idioma = match[0];
			String scrapedthumbnail = match[1];
			String servidor = match[2];
			String scrapedurl = match[4];

			// The span class goes through the same flag lookup, so "Ver en " plus the server name
			// gets the same language suffix as the episode titles.
			idioma = getLanguageNameFromImageName(idioma);

			String title = "Ver en " + servidor + idioma;
			
			String url = PluginTools.urljoin(item.url, scrapedurl);
			String thumbnail = "";
			String plot = "";

			Log.d("Seriespepito.episodios", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add(new Item( CHANNEL_NAME, "extracturl", title, url, thumbnail, plot, "", true));
		}

		Log.d("Seriespepito.findvideos", "FIN DE FINDVIDEOS");
		return itemlist;
	}
	
	/**
	 * Last step of the chain: the page behind a single link is read and passed whole to
	 * Navigation.findvideos, whose list is returned unchanged.
	 */
	public static Itemlist extracturl(Item item)
	{
		Log.d("Seriespepito.extracturl","item="+item);
		String data = read(item.url);
		return Navigation.findvideos(data);
	}
}
