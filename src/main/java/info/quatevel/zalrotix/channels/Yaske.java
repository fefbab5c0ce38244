/*
 * Builds browse menus for one movie site and turns its pages into Items whose action names pick
 * the next static method of this class to run. mainlist offers fixed entries; anyos, categorias,
 * calidades and idiomas scrape filter menus into listing URLs for peliculas. peliculas lists
 * movies and adds a next-page entry; findvideos lists one entry per link row, carrying its
 * data-key in extra; extracturl posts that key and passes the response to Navigation.findvideos.
 * Every download goes through read, which shares one lazily built header list across all calls.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.core.Navigation;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class Yaske {

	public static String CHANNEL_NAME = "yaske";

	/**
	 * Filled on the first read call and reused by every later request from this class.
	 */
	private static ArrayList<Header> CHANNEL_REQUEST_HEADERS = null;

	public static String read(String url) {
		return read(url,null);
	}
	
	/**
	 * read(url) passes a null post; extracturl passes a form-encoded body.
	 */
	public static String read(String url, String post) {
		if (CHANNEL_REQUEST_HEADERS == null) {
			CHANNEL_REQUEST_HEADERS = new ArrayList<Header>();
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Cache-Control", "max-age=0"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Connection", "keep-alive"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8"));
			CHANNEL_REQUEST_HEADERS.add(new BasicHeader("Accept-Language", "es-ES,es;q=0.8,en-US;q=0.5,en;q=0.3"));
		}

		String body = PluginTools.readWithCookies(url ,post, CHANNEL_REQUEST_HEADERS);

		// The iso-8859-1 round trip turns each char back into its original byte, so UTF-8 text
		// decoded as Latin-1 is repaired: "Ã±" becomes "ñ". If this throws, for example on a null
		// body, the logged exception is swallowed and the unconverted body is returned.
		try{
			// Reinterpreta como utf-8 el texto leído en iso-8859-1
			body= new String (body.getBytes("iso-8859-1") , "utf-8" );
		}catch(Exception e){
			Log.e("Yaske.mainlist", ".", e);
		}

		return body;
	}

	
	/**
	 * The item argument is unused here.
	 */
	public static Itemlist mainlist(Item item) {
		Log.d("Yaske.mainlist", ".");
		Itemlist itemlist = new Itemlist();
		
		// All five entries point at the home page, because each handler scrapes its own menu from
		// that page.
		itemlist.add( new Item(CHANNEL_NAME,"peliculas","Novedades","http://www.yaske.net/"));
		itemlist.add( new Item(CHANNEL_NAME,"anyos","Por año","http://www.yaske.net/"));
		itemlist.add( new Item(CHANNEL_NAME,"categorias","Por género","http://www.yaske.net/"));
		itemlist.add( new Item(CHANNEL_NAME,"calidades","Por calidad","http://www.yaske.net/"));
		itemlist.add( new Item(CHANNEL_NAME,"idiomas","Por idioma","http://www.yaske.net/"));

		return itemlist;
	}
	
	public static Itemlist anyos(Item item){
		Log.d("Yaske.anyos", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		// Only the inside of the year select is searched, so options from the other selects cannot
		// match. An option value of 2012 becomes a custom listing URL with year=2012 and the other
		// filter parameters left empty.
		String body = PluginTools.find_single_match(read(item.url), "<select name=\"year\"(.*?)</select>");
		String patron = "<option value='([^']+)'>([^<]+)</option>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		for (String[] match: matches){
			String url = "http://www.yaske.net/es/peliculas/custom/?year="+match[0]+"&gender=&quality=&language=";
			String thumbnail = "";
			String title = match[1];
			Log.d("Yaske.anyos", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME,"peliculas",title,url,thumbnail,"","",true));
		}
		
		return itemlist;
	}

	public static Itemlist categorias(Item item){
		Log.d("Yaske.categorias", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		// Unlike the other menus, category links keep the page's href unchanged, so they resolve
		// only if the page gives absolute links.
		String body = PluginTools.find_single_match(read(item.url), "div class=\"title\">Categoria[^<]+</div>(.*?)</ul>");
		String patron = "<li><a href='([^']+)'><img[^>]+>([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		for (String[] match: matches){
			String url = match[0];
			String thumbnail = "";
			String title = match[1];
			Log.d("Yaske.categorias", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME,"peliculas",title,url,thumbnail,"","",true));
	    }
		
		return itemlist;
	}

	public static Itemlist calidades(Item item){
		Log.d("Yaske.calidades", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		// Works like anyos, except the option value fills the quality parameter.
		String body = PluginTools.find_single_match(read(item.url), "<select name=\"quality\"(.*?)</select>");
		String patron = "<option value='([^']+)'>([^<]+)</option>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		for (String[] match: matches){
			String url = "http://www.yaske.net/es/peliculas/custom/?year=&gender=&quality="+match[0]+"&language=";
			String thumbnail = "";
			String title = match[1];
			Log.d("Yaske.calidades", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME,"peliculas",title,url,thumbnail,"","",true));
	    }
		
		return itemlist;
	}

	public static Itemlist idiomas(Item item){
		Log.d("Yaske.idiomas", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		// Descarga la página
		String body = read(item.url);

		// Extrae el menú
		body = PluginTools.find_single_match(body, "<select name=\"language\"(.*?)</select>");

		// Busca entradas
		String patron = "<option value='([^']+)'>([^<]+)</option>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		for (String[] match: matches){
			// The option value fills the language parameter and leaves the others blank.
			String url = "http://www.yaske.net/es/peliculas/custom/?year=&gender=&quality=&language=" + match[0];
			String thumbnail = "";
			String title = match[1];
			Log.d("Yaske.idiomas", "title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
			itemlist.add( new Item(CHANNEL_NAME,"peliculas",title,url,thumbnail,"","",true));
		}

		// Added after the scraped options, so the subtitled filter appears even when no options
		// were scraped.
		itemlist.add( new Item(CHANNEL_NAME,"peliculas","Subtitulado","http://www.yaske.net/es/peliculas/custom/?year=&gender=&quality=&language=sub","","","",true));
		
		return itemlist;
	}

	public static Itemlist peliculas(Item item){
		Log.d("Yaske.peliculas", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		// Descarga la página
		String body = read(item.url);
		Log.d("Yaske.peliculas", "body="+body);

		// Extrae las entradas
		String patron = "<li class=\"item-movies[^<]+";
		patron += "<a class=\"image-block\" href=\"([^\"]+)\" title=\"([^\"]+)\"[^<]+";
		patron += "<img src=\"([^\"]+)\" width=\"\\d+\" height=\"\\d+\"[^<]+";
		patron += "</a[^<]+";
		patron += "<ul class=\"bottombox\"[^<]+";
		patron += "<li[^<]+<a[^<]+</a></li[^<]+";
		patron += "<li[^<]+</li[^<]+";
		patron += "<li>(.*?)</li[^<]+";
		patron += "<li><a[^<]+<img[^<]+</a></li[^<]+";
		patron += "</ul[^<]+";
		patron += "<div class=\"quality\">([^<]+)<";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		for (String[] match: matches){
			String scrapedurl = match[0];
			String scrapedtitle = match[1];
			String scrapedthumbnail = match[2];
			String idiomas = match[3];
			String calidad = match[4];
			Log.d("Yaske.peliculas", "title=["+scrapedtitle+"], url=["+scrapedurl+"], thumbnail=["+scrapedthumbnail+"]");

			// Extrae los idiomas
			String patronidiomas = "<img src='[^']+' title='([^']+)'";
			// The flag image titles inside the language cell give the language names.
			ArrayList<String[]> matchesidiomas = PluginTools.find_multiple_matches(idiomas,patronidiomas);
			String idiomas_disponibles = "";
			// Joins the trimmed names with "/", drops the trailing slash and wraps them in
			// brackets: "Español " and "Latino" give "Español/Latino/" and then
			// "[Español/Latino]". With no flags the string stays empty.
			for (String[] idioma: matchesidiomas){
				idiomas_disponibles = idiomas_disponibles + idioma[0].trim()+"/";
			}
			if (idiomas_disponibles.length() > 0){
				idiomas_disponibles = "["+idiomas_disponibles.substring(0, idiomas_disponibles.length()-1)+"]";
			}

			// For example, "Film [Español/Latino][HD]", which htmlclean then processes.
			String title = scrapedtitle.trim()+" "+idiomas_disponibles+"["+calidad+"]";
			title = PluginTools.htmlclean(title);
			String url = scrapedurl;
			String thumbnail = scrapedthumbnail;
			String plot = "";
			itemlist.add( new Item(CHANNEL_NAME,"findvideos",title,url,thumbnail,plot,"",true) );
	    }
		
		// Extrae la marca de siguiente página
		try{
			// The next-page link is the anchor whose text is the raquo entity. An empty result
			// means there is no next page.
			String next_page = PluginTools.find_single_match(body, "<a href='([^']+)'>\\&raquo\\;</a>");
			Log.d("Yaske.peliculas", "next_page="+next_page);
			if (!next_page.equals("")) {
				// Resolves a relative href against the current page. A malformed URL is caught
				// below, so the movies are still returned without a next-page entry.
				String next_page_url = new URL(new URL(item.url),next_page).toString();
				Log.d("Yaske.peliculas", "scrapedurl="+next_page_url);
				itemlist.add( new Item(CHANNEL_NAME,"peliculas","Página siguiente >>",next_page_url,"","","",true));
			}
		}catch(Exception e){
			Log.e("Yaske.peliculas", ".", e);
		}
		
		return itemlist;
	}

	public static Itemlist findvideos(Item item){
		Log.d("Yaske.findvideos", "item="+item);
		Itemlist itemlist = new Itemlist();

		//Descarga la pagina
		String body = read(item.url);
		Log.d("Yaske.findvideos", "body="+body);

		// Each table row opening with a bgcolor attribute is one link. Fields missing from a row
		// come out as empty strings in the title.
		String patron = "<tr bgcolor=(.*?)</tr>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body,patron);
		for (String[] match: matches){
			String tr = match[0];

			String title = PluginTools.find_single_match(tr, "<b>([^<]+)</b>");
			// The server name is taken from the domain parameter of the row's favicon image URL.
			String server = PluginTools.find_single_match(tr,"\"http\\://www.google.com/s2/favicons\\?domain\\=([^\"]+)\"");
			// idioma is the flag file name, such as es_es. subtitulos is the text that follows any
			// flag image.
			String idioma = PluginTools.find_single_match(tr,"<img src=\"http://www.yaske.[a-z]+/theme/01/data/images/flags/([a-z_]+).png\"[^>]+>[^<]*<");
			String subtitulos = PluginTools.find_single_match(tr,"<img src=\"http://www.yaske.[a-z]+/theme/01/data/images/flags/[^\"]+\"[^>]+>([^<]*)<");
			String calidad = PluginTools.find_single_match(tr,"<td align=\"center\" class=\"center\"[^<]+<span title=\"[^\"]*\" style=\"text-transform.capitalize.\">([^<]+)</span></td>");
			// The data-key goes into extra, and extracturl posts it back to the row's href.
			String data_key = PluginTools.find_single_match(tr, "<a.*?data-key=\"([^\"]+)\"");
			String url = PluginTools.find_single_match(tr, "<a.*?href=\"([^\"]+)\"");
			
			String extra = data_key;
			String thumbnail = "";
			title = title.replace("&nbsp;", "");
			String scrapedtitle;
			// Known flag codes map to labels. Any other code shows the raw code and the subtitle
			// text. For example, idioma "es_es", server "host.com" and quality "HD" give "Title en
			// host.com [Español][HD]".
			if (idioma.indexOf("es_es")!=-1) scrapedtitle = title+" en "+ server.trim() +" [Español]["+calidad+"]";
			else if (idioma.indexOf("la_la")!=-1) scrapedtitle = title+" en "+ server.trim() +" [Latino]["+calidad+"]";
			else if (idioma.indexOf("en_es")!=-1) scrapedtitle = title+" en "+ server.trim() +" [Inglés SUB Español]["+calidad+"]";
			else scrapedtitle = title+" en "+ server.trim() +" ["+ idioma +" / "+ subtitulos +"]["+calidad+"]";
			scrapedtitle = PluginTools.htmlclean(scrapedtitle).trim();
			String scrapedurl = url;
			String scrapedthumbnail = thumbnail;
			Log.d("Yaske.findvideos", "title=["+scrapedtitle+"], url=["+scrapedurl+"], thumbnail=["+scrapedthumbnail+"]");

			itemlist.add(new Item().setChannel(CHANNEL_NAME).setAction("extracturl").setTitle(scrapedtitle).setUrl(scrapedurl).setExtra(extra).setFolder(true));
		}

		return itemlist;
	}

	public static Itemlist extracturl(Item item){
		Log.d("Yaske.extracturl", "item="+item);
		String url = item.url;
		// The key is URL-encoded as a form value, so "a b" is sent as url=a+b.
		String post = "url="+URLEncoder.encode(item.extra);
		
		Log.d("Yaske.extracturl", "url="+url+", post="+post);
		String body = read(url,post);
		Log.d("Yaske.extracturl", "body="+body);

		// The POST response body is handed to Navigation.findvideos, which builds the list
		// returned to the caller.
		return Navigation.findvideos(body);
	}

}
