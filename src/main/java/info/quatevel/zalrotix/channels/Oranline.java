/*
 * Scrapes one movie site through a chain of menu actions: mainlist and menupeliculas are fixed
 * menus, letras, generos and idiomas cut link lists from a page into peliculas entries, and search
 * builds a query URL and reuses peliculas. peliculas turns each film box into a findvideos item
 * and adds a pager; findvideos lists mirrors as extract_url items; extract_url hands the mirror
 * page to Navigation.findvideos. Every download goes through read, so all patterns see
 * entity-decoded HTML. The Item passed in is mutated along the way: search sets and clears its
 * url, and findvideos sets its contentPlot before attaching it as parent.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.core.Navigation;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Oranline {

	public static String CHANNEL_NAME = "Oranline";
	
	/**
	 * Headers are rebuilt on each call and no cookie argument is passed. Decoding entities here
	 * lets later patterns match literal characters such as '›'; if unescaping throws, the raw page
	 * is returned.
	 */
	public static String read(String url){
		ArrayList<Header> HEADERS = new ArrayList<Header>();
		HEADERS.add(new BasicHeader("User-Agent","Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:20.0) Gecko/20100101 Firefox/20.0"));
		HEADERS.add(new BasicHeader("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"));
		HEADERS.add(new BasicHeader("Accept-Language","es-ES,es;q=0.8,en-US;q=0.5,en;q=0.3"));
		HEADERS.add(new BasicHeader("Accept-Encoding","gzip, deflate"));
		
		String data = PluginTools.readWithCookies( url, null, HEADERS );
		
		try {
			data = StringEscapeUtils.unescapeHtml4(data);
		} catch (Exception e) {
			Log.e("Oranline.read",".",e);
		}
		
		return data;
	}
	
	public static Itemlist mainlist(Item item){
		Log.d("Oranline.mainlist",".");
		Itemlist itemlist = new Itemlist();

		itemlist.add(new Item(CHANNEL_NAME,"menupeliculas","Peliculas","http://www.oranline.com/"));
		itemlist.add(new Item(CHANNEL_NAME,"peliculas","Documentales","http://oranline.com/Pel%C3%ADculas/documentales/"));
		itemlist.add(new Item(CHANNEL_NAME,"search","Buscar...",""));
		
		return itemlist;
	}
	
	public static Itemlist menupeliculas(Item item){
		Log.d("Oranline.menupeliculas",".");
		Itemlist itemlist = new Itemlist();

		itemlist.add(new Item(CHANNEL_NAME,"peliculas","Últimas añadidas","http://oranline.com/Pel%C3%ADculas/peliculas/"));
		// These three entries share one page URL; each target method cuts a different block out of
		// it.
		itemlist.add(new Item(CHANNEL_NAME,"generos","Últimas por géneros","http://oranline.com/Pel%C3%ADculas/documentales/"));
		itemlist.add(new Item(CHANNEL_NAME,"idiomas","Últimas por idioma","http://oranline.com/Pel%C3%ADculas/documentales/"));
		itemlist.add(new Item(CHANNEL_NAME,"letras","Todas por orden alfabético","http://oranline.com/Pel%C3%ADculas/documentales/"));
		
		return itemlist;
	}
	
	public static Itemlist search(Item item){
		Log.d("Oranline.search",".");
		Itemlist itemlist = new Itemlist();
		
		try{
			// item.extra holds the query text, encoded as UTF-8 form data, e.g. 'star wars'
			// becomes 'star+wars'. url is set on the item itself so peliculas resolves relative
			// links against the search page, then cleared to the empty value the menu entry had;
			// an encoding or parsing exception leaves an empty list.
			item.url = "http://www.oranline.com/?s="+URLEncoder.encode(item.extra,"utf-8");
			itemlist = peliculas(item);
			item.url = "";
		}catch(Exception e){
			Log.e("Oranline.search",".",e);
		}
		
		return itemlist;
	}
	
	public static Itemlist letras(Item item){
		Log.d("Oranline.letras","item="+item);
		
		Itemlist itemlist = new Itemlist();
		
		String data = read( item.url );
		// Only the first alphaList div up to its first closing div is scanned; each anchor inside
		// becomes one entry, with its href resolved against item.url.
		String bloque = PluginTools.find_single_match(data, "<div id=\"alphaList\" align=\"center\">(.*?)</div>");
		
		String patron = "<a href=\"([^\"]+)\">([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(bloque, patron);
		for (String[] match: matches ){
			String url = PluginTools.urljoin(item.url, match[0]);
			String thumbnail = "";
			String title = match[1];
			Log.d("Oranline.letras", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME,"peliculas",title,url,thumbnail,"","",true));
		}
		
		return itemlist;
	}
	
	public static Itemlist generos(Item item){
		Log.d("Oranline.generos","item="+item);
		
		Itemlist itemlist = new Itemlist();
		
		String data = read( item.url );
		// The block starts after the category link whose path ends in 's/generos/' and runs to the
		// next '</ul>', so only that link's sub-items are listed.
		String bloque = PluginTools.find_single_match(data, "<li class=\"cat-item cat-item-\\d+\"><a href=\"http://www.oranline.com/Pel.*?s/generos/\"[^<]+</a>(.*?)</ul>");
		
		// Captures link, name and the count in parentheses, giving titles like 'Accion (12)'; the
		// link is used as found, without urljoin.
		String patron = "<li class=\"cat-item cat-item-\\d+\"><a href=\"([^\"]+)\"[^>]+>([^<]+)</a>\\s+\\(([^\\)]+)\\)";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(bloque, patron);
		for (String[] match: matches ){
			String url = match[0];
			String title = match[1].trim() + " ("+match[2]+")";
			String thumbnail = "";
			Log.d("Oranline.generos", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME,"peliculas",title,url,thumbnail,"","",true));
		}
		
		return itemlist;
	}
	
	public static Itemlist idiomas(Item item){
		Log.d("Oranline.idiomas","item="+item);
		
		Itemlist itemlist = new Itemlist();
		
		String data = read( item.url );
		// The leading dot matches any single character, so the heading matches whether or not its
		// first letter is accented; the block runs to the next '</ul>'.
		String bloque = PluginTools.find_single_match(data, "<div class=\"widget\"><h3>.ltimos estrenos</h3>(.*?)</ul>");
		
		String patron = "<li class=\"cat-item cat-item-\\d+\"><a href=\"([^\"]+)\"[^>]+>([^<]+)</a>\\s+\\(([^\\)]+)\\)";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(bloque, patron);
		for (String[] match: matches ){
			String url = match[0];
			String title = match[1].trim() + " ("+match[2]+")";
			String thumbnail = "";
			Log.d("Oranline.generos", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME,"peliculas",title,url,thumbnail,"","",true));
		}
		
		return itemlist;
	}
	
	public static Itemlist peliculas(Item item){
		Log.d("Oranline.peliculas","item="+ item);
		Itemlist itemlist = new Itemlist();
		
		// Download the page
		String data = read( item.url );
		Log.d("Oranline.peliculas","body"+ data);
		
		// Parse the page
		String patron = "<div class=\"review-box.*?";  // bloque
		patron += "<a href=\"([^\"]+)\" title=\"([^\"]+)\"[^<]+"; // url, title
		patron += "<img src=\"([^\"]+)\"[^<]+"; // thumbnail
		patron += "</a[^<]+";
		patron += "<div id=\"mejor_calidad\"[^<]+"; // calidad
		patron += "<a[^<]+<img[^<]+";
		patron += "</a[^<]+";
		patron += "<span>([^<]+)</span></div[^<]+";
		patron += "</div[^<]+";
		patron += "<![^<]+";
		patron += "<div class=\"review-box-text\"[^<]+";
		patron += "<h2[^<]+<a[^<]+</a></h2[^<]+";
		patron += "<p>([^<]+)</p[^<]+"; // plot
		patron += "</div[^<]+";
		patron += "<div id=\"campos_idiomas\">(.*?)</div>"; // idiomas
		
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		for (String[] match : matches){
			String scrapedurl = match[0];
			String scrapedtitle = match[1];
			String scrapedthumbnail = match[2];
			String calidad = match[3];
			String scrapedplot = match[4];
			String idiomas = match[5];
			
			// Longest phrase first: stripping 'Ver Online Y Descargar' first would leave a stray
			// 'Gratis' or 'gratis' behind.
			scrapedtitle = scrapedtitle.replaceAll("Ver Online Y Descargar Gratis", "").trim();
			scrapedtitle = scrapedtitle.replaceAll("Ver Online Y Descargar gratis", "").trim();
			scrapedtitle = scrapedtitle.replaceAll("Ver Online Y Descargar", "").trim();
			String title = scrapedtitle+" ("+calidad+") (";
			
			// Flags come from substrings of image names in the language block, so they always
			// appear in the order ESP, LAT, ING, VOSE whatever the page order, e.g. 'Film (HD)
			// (ESP,VOSE)'.
			if (idiomas.indexOf("s.png")!=-1)
				title+="ESP,";
			
			if (idiomas.indexOf("l.png")!=-1)
				title+="LAT,";
			
			if (idiomas.indexOf("i.png")!=-1)
				title+="ING,";
			
			if (idiomas.indexOf("v.png")!=-1)
				title+="VOSE,";
			
			// Removes the trailing comma, e.g. "Film (HD) (ESP," becomes "Film (HD) (ESP)" and
			// "Film (HD) (" becomes "Film (HD) ()".
			if (title.endsWith(",")) title = title.substring(0, title.length()-1);
			title+=")";
			
			String url = PluginTools.urljoin(item.url, scrapedurl);
			String thumbnail = PluginTools.urljoin(item.url, scrapedthumbnail);
			String plot = scrapedplot.trim();

			Log.d("Oranline.peliculas", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			// The content fields repeat title, thumbnail and plot so the film's details travel
			// with the item.
			itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("findvideos").setTitle(title).setPlot(plot).setUrl(url).setThumbnail(thumbnail).setFolder(true).setHasContentDetails(true).setContentTitle(title).setContentThumbnail(thumbnail).setContentPlot(plot) );
		}
		
		// Next page
		try {
			// <a href='http://oranline.com/Pel%C3%ADculas/peliculas/zootr%C3%B3polis/page/2'>&rsaquo;</a>;
			// read has already decoded the entity, so the pattern looks for the "›" it stands for.
			String next_page = PluginTools.find_single_match(data, "<a href='([^']+)'>›</a>");
			Log.d("Oranline.peliculas","next_page="+next_page);
			
			// Fallback when there is no arrow link: the link right after the highlighted current
			// page number.
			if ("".equals(next_page))
				next_page = PluginTools.find_single_match(data, "<span class='current'>\\d+</span><a href='([^']+)'");
			
			if (!"".equals(next_page))
			{
				String scrapedurl = PluginTools.urljoin(item.url, next_page);
				Log.d("Oranline.peliculas","next_page_url="+scrapedurl);
				itemlist.add( new Item(CHANNEL_NAME,"peliculas",">> Página siguiente",scrapedurl,"","","",true) );
			}
		} catch (Exception e) {
			Log.e("Oranline.peliculas",".",e);
		}

		return itemlist;
	}
	
	public static Itemlist findvideos(Item item) {
		Log.d("Oranline.findvideos","item="+item);
		// Download the page
		String data = read( item.url );
		
		// Sets the plot on the incoming item, which each mirror item then keeps as its parent.
		item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(data, "<div id=\"post-content\">(.*?)<!--Begin Post Meta-->"));
		Log.d("Zpeliculas.findvideos","contentPlot="+item.contentPlot);
		
		Itemlist itemlist = new Itemlist();
		
		// Extrae las entradas
		String patron = "";
		patron += "<p[^<]+";
		// Captures by position: 0 language image, 1 quality text, 2 mirror link, 3 server image.
		patron += "<span><img src=\"([^\"]+)\"[^<]+</span[^<]+"; // idioma
		patron += "<span>([^<]+)</span[^<]+"; // calidad
		patron += "<span><img[^<]+</span[^<]+"; // tag
		patron += "<span[^<]+</span[^<]+";
		patron += "<span><a[^<]+<img[^<]+</img></a></span[^<]+";
		patron += "<span[^<]+";
		patron += "<a href=\"([^\"]+)\"[^<]+<img style=\"[^\"]+\" src=\"([^\"]+)\""; // url + thumbnail
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		for (String[] match : matches){
			// Language comes from the image file name; a name outside '1.png' to '4.png' is shown
			// as the file name itself.
			String img_idioma = PluginTools.getFilenameFromURL(match[0]);
			if ("1.png".equals(img_idioma)) img_idioma = "ES";
			else if ("2.png".equals(img_idioma)) img_idioma = "LAT";
			else if ("3.png".equals(img_idioma)) img_idioma = "VOS";
			else if ("4.png".equals(img_idioma)) img_idioma = "VO";
			
			String calidad = match[1];
			
			String scrapedurl = match[2];
			String img_servidor = PluginTools.getFilenameFromURL(match[3]);
			// Drops the last four characters, the extension, e.g. 'name.png' becomes 'name'; a
			// file name shorter than four characters makes substring throw, and nothing here
			// catches it.
			img_servidor = img_servidor.substring(0, img_servidor.length() -4);
			
			String title = "Mirror en "+img_servidor+" ("+img_idioma+") (Calidad "+calidad.trim()+")";
			String url = PluginTools.urljoin(item.url, scrapedurl);
			String thumbnail = "";
			Log.d("Oranline.get_findvideos", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");

			// extra keeps the film page URL alongside the mirror link.
			itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("extract_url").setTitle(title).setUrl(url).setExtra(item.url).setFolder(true).setParentContent(item) );
		}
		
		Log.d("Oranline.findvideos", "itemlist de "+itemlist.size()+" elementos");
		for (Item videoItem : itemlist.getArrayList()){
			videoItem.setAction("extract_url");
			videoItem.setParentContent(item);
		}
		return itemlist;
	}
	
	public static Itemlist extract_url(Item item) {
		Log.d("Oranline.extracturl","item="+item);
		
		String data = read( item.url );
		Log.d("Oranline.extracturl","data2="+data);
		// The mirror page is fetched and decoded through read, then Navigation.findvideos builds
		// the video items from it; each gets the mirror item as parent, giving a film, mirror,
		// video chain.
		Itemlist itemlist = Navigation.findvideos(data);
		Log.d("Oranline.findvideos", "itemlist de "+itemlist.size()+" elementos");
		for (Item videoItem : itemlist.getArrayList()){
			videoItem.setParentContent(item);
		}

		return itemlist;
	}
	
}
