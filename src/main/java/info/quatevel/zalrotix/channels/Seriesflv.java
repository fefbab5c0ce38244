/*
 * Browses an online series catalogue and turns its HTML pages into navigable Item lists. mainlist
 * and menuepisodios build fixed menus. Each entry's action string matches a method here, so
 * picking an entry leads on to series, buscar, ultimos_episodios, episodios, findvideos and
 * finally extract_url. Every fetch goes through read, and rows are pulled out with regular
 * expressions whose capture groups are read by index. Some steps write back into the incoming Item
 * (url, contentPlot) before passing it on as parent content, so later steps can see that state.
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

/**
 * Canal Seriesflv
 * 
 */
public class Seriesflv {

	/**
	 * Set as the channel on every Item built here, alongside an action string that names a method
	 * of this class.
	 */
	public static String CHANNEL_NAME = "Seriesflv";

	/**
	 * Descarga una página con cookies, la recodifica a UTF-8 y decodifica las entidades HTML
	 */
	public static String read(String url, String post,ArrayList<Header> headers) {
		// On any failure in the re-encoding below, the body comes back as fetched. A null body
		// makes getBytes throw; the throw is caught and null is returned.
		String body = PluginTools.readWithCookies( url , post , headers );

		try {
			// Turns the text back into bytes as ISO-8859-1 and decodes those bytes as UTF-8. This
			// repairs a page whose UTF-8 bytes were read as Latin-1, for example "Ã±" becomes "ñ".
			// Entity decoding runs afterwards, so the characters it produces are not run through
			// this conversion.
			body = new String( body.getBytes( "iso-8859-1" ) , "utf-8" );
			body = StringEscapeUtils.unescapeHtml4( body );
		} catch ( Exception e ) {
			Log.e( "Animeflv.mainlist" , "." , e );
		}

		return body;
	}

	/**
	 * Monta o menu principal
	 * 
	 * @param item
	 * @return Las entradas del menú principal
	 */
	public static Itemlist mainlist(Item item) {
		Log.d( "Seriesflv.mainlist" , "." );
		Itemlist itemlist = new Itemlist();

		// This entry has no URL. menuepisodios only offers the language choices that
		// ultimos_episodios needs.
		itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("menuepisodios").setTitle("Últimos episodios añadidos...").setFolder(true) );
		// The extra string is the form body that series posts to lista.php. Its grupo_no value is
		// the page index, which series raises by one for each "next page" entry.
		itemlist.add(	new Item().setChannel(CHANNEL_NAME).setAction("series").setTitle("Todas las series").setUrl("http://www.seriesflv.net/ajax/lista.php")
						.setExtra("grupo_no=0&type=series&order=titulo").setFolder(true) );
		itemlist.add(	new Item().setChannel(CHANNEL_NAME).setAction("series").setTitle("Series más vistas").setUrl("http://www.seriesflv.net/ajax/lista.php")
						.setExtra("grupo_no=0&type=series&order=hits").setFolder(true) );
		itemlist.add(	new Item().setChannel(CHANNEL_NAME).setAction("series").setTitle("Telenovelas").setUrl("http://www.seriesflv.net/ajax/lista.php")
						.setExtra("grupo_no=0&type=generos&order=novelas").setFolder(true) );
		itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("search").setTitle("Buscar...").setFolder(true) );

		return itemlist;
	}

	public static Itemlist menuepisodios(Item item) {
		Log.d( "Seriesflv.menuepisodios" , "." );
		Itemlist itemlist = new Itemlist();
		// Here url carries a language code rather than an address. ultimos_episodios reads it and
		// uses it to filter entries by their lang attribute.
		itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("ultimos_episodios").setTitle("Subtitulados").setUrl("sub").setFolder(true) );
		itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("ultimos_episodios").setTitle("Español").setUrl("es").setFolder(true) );
		itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("ultimos_episodios").setTitle("Latino").setUrl("la").setFolder(true) );
		itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("ultimos_episodios").setTitle("Original").setUrl("en").setFolder(true) );

		return itemlist;
	}

	/**
	 * Método de entrada para la búsqueda de elementos
	 * 
	 * @param item Elemento de partida a partir del cúal buscar
	 * @return Los resultados de la búsqueda
	 */
	public static Itemlist search(Item item) {
		Log.d( "Seriesflv.search" , "." );
		Itemlist itemlist = new Itemlist();

		try {
			// The search text arrives in item.extra and is URL-encoded into the query string.
			// buscar also posts that same extra as the request body. url is cleared afterwards,
			// but only if buscar returns normally.
			item.url = "http://www.seriesflv.net/api/search/?q=" + URLEncoder.encode(item.extra, "utf-8");
			itemlist = buscar(item);

			item.url = "";
		} catch ( Exception e ) {
			// An encoding or network failure ends up here, and the method then returns the empty
			// list it started with.
			Log.e( "Seriesflv.search" , "." , e );
		}

		return itemlist;
	}

	public static Itemlist buscar(Item item) {
		Log.d( "Seriesflv.buscar" , "item="+item );
		Itemlist itemlist = new Itemlist();
		
		ArrayList<Header> HEADERS = new ArrayList<Header>();
		// These headers make the request look like an XMLHttpRequest form post from the series
		// page, which is the same set series sends to lista.php.
		HEADERS.add( new BasicHeader("User-Agent" , "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0") );
		HEADERS.add( new BasicHeader("Referer" , "http://www.seriesflv.net/series/") );
		HEADERS.add( new BasicHeader("X-Requested-With" , "XMLHttpRequest") );
		HEADERS.add( new BasicHeader("Content-Type" , "application/x-www-form-urlencoded") );
		
		String body = read( item.url , item.extra , HEADERS );
		Log.d( "Seriesflv.buscar" , "body="+body );

		// Extrae las entradas 
		String patron;
		// Capture groups in order: the link to the series, the image source, the series name, and
		// the season count that is shown in the title.
		patron = "<li><a class=\"on over\" href=\"([^\"]+)\"[^<]+";
		patron += "<div class=\"left\"[^<]+";
		patron += "<img src=\"([^\"]+)\"[^<]+";		
		patron += "</div><div class=\"op\"[^<]+";
		patron += "<span class=\"[^\"]+\">([^<]+)</span[^<]+";
		patron += "<span class=\"[^\"]+\">([^<]+)</span>";
		
		ArrayList<String[]> matches = PluginTools.find_multiple_matches( body , patron );
		for ( String[] match : matches ) {
			// Links and thumbnails are resolved against the search URL, so relative paths become
			// absolute.
			String url = PluginTools.urljoin( item.url , match[0] );
			String thumbnail = PluginTools.urljoin( item.url , match[1] );
			String title = PluginTools.htmlclean( match[2] ).trim() + " ("+match[3]+" temporadas)";
			String serieName = PluginTools.htmlclean( match[2] ).trim();
			String plot = "";

			Log.d( "Seriesflv.buscar" , "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]" );
			itemlist.add(	new Item().setChannel(CHANNEL_NAME).setAction("episodios").setTitle(title).setUrl(url)
							.setThumbnail(thumbnail).setPlot(plot).setFolder(true).setHasContentDetails(true).setContentType( Item.CONTENT_TYPE_SERIE )
							.setContentSerieName(serieName).setContentPlot(plot).setContentThumbnail(thumbnail) );
		}

		return itemlist;
	}
	
	public static Itemlist ultimos_episodios(Item item) {
		Log.d( "Seriesflv.ultimos_episodios" , "item="+item );
		Itemlist itemlist = new Itemlist();

		ArrayList<Header> HEADERS = new ArrayList<Header>();
		HEADERS.add( new BasicHeader("User-Agent" , "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0") );
		
		// The list of latest episodes is scraped from the site's home page, not from an AJAX
		// endpoint.
		String body = read( "http://www.seriesflv.net/" , null , HEADERS );
		Log.d( "Seriesflv.ultimos_episodios" , "body="+body );

		// La url del item trae el código de idioma elegido en el menú
		String idioma = item.url;
		// The language code has already been saved in idioma, so url can be replaced with the home
		// page and used as the base for urljoin. The code goes into the pattern unescaped, which
		// works for the plain-letter codes menuepisodios sends.
		item.url = "http://www.seriesflv.net/";
		String patron;
		patron = "<a href=\"([^\"]+)\" class=\"item-one\" lang=\""+idioma+"\"[^<]+";
		patron += "<div class=\"box-tc\">([^<]+)</div[^<]+";
		patron += "<div class=\"box-info\"[^<]+";
		patron += "<div class=\"i-title\">([^<]+)</div[^<]+";
		patron += "<div class=\"i-time\">([^<]+)</div>";		
		
		ArrayList<String[]> matches = PluginTools.find_multiple_matches( body , patron );
		for ( String[] match : matches ) {
			Log.d( "Seriesflv.ultimos_episodios" , "match="+match );
			
			String url = PluginTools.urljoin( item.url , match[0] );
			// Groups: 0 is the link, 1 is the box-tc text, 2 is i-title and 3 is i-time. For
			// example, "Show", "2x05" and "3h" give "Show 2x05 (3h)".
			String title = match[2] + " " + match[1] + " (" + match[3] + ")";
			String thumbnail = "";
		
			Log.d( "Seriesflv.ultimos_episodios" , "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]" );
			// The action is findvideos, so these entries skip the episode list. They carry no
			// contentSerieName of their own beyond the combined title.
			itemlist.add(	new Item().setChannel(CHANNEL_NAME).setAction("findvideos").setTitle(title).setUrl(url)
							.setThumbnail(thumbnail).setFolder(true).setHasContentDetails(true).setContentType( Item.CONTENT_TYPE_SERIE )
							.setContentSerieName( title ).setContentPlot("").setContentThumbnail(thumbnail) );
		}

		return itemlist;
	}

	public static Itemlist series(Item item) {
		Log.d( "Seriesflv.series" , "item="+item );
		Itemlist itemlist = new Itemlist();
		
		ArrayList<Header> HEADERS = new ArrayList<Header>();
		HEADERS.add( new BasicHeader("User-Agent" , "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0") );
		HEADERS.add( new BasicHeader("Referer" , "http://www.seriesflv.net/series/") );
		HEADERS.add( new BasicHeader("X-Requested-With" , "XMLHttpRequest") );
		HEADERS.add( new BasicHeader("Content-Type" , "application/x-www-form-urlencoded") );
		
		String body = read( item.url , item.extra , HEADERS );
		Log.d( "Seriesflv.series" , "body="+body );

		// Extrae las entradas 
		String patron;
		// The non-greedy ".*?" lets extra attributes sit before href and src. Group 3 is the name
		// text after the img tag, and group 4 is the season count.
		patron = "<a.*?href=\"([^\"]+)\"[^<]+";
		patron += "<div class=\"left\"[^<]+";
		patron += "<img.*?src=\"([^\"]+)\"[^>]*>([^<]+)</div[^<]+";
		patron += "<div class=\"rigth over\"[^<]+";
		patron += "<div class=\"left op\"[^<]+";
		patron += "<span>([^<]+)</span";

		ArrayList<String[]> matches = PluginTools.find_multiple_matches( body , patron );
		for ( String[] match : matches ) {
			String url = PluginTools.urljoin( item.url , match[0] );
			String thumbnail = PluginTools.urljoin( item.url , match[1] );
			String title = PluginTools.htmlclean( match[2] ).trim() + " ("+match[3]+" temporadas)";
			String serieName = PluginTools.htmlclean( match[2] ).trim();
			String plot = "";

			Log.d( "Seriesflv.series" , "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]" );
			itemlist.add(	new Item().setChannel(CHANNEL_NAME).setAction("episodios").setTitle(title).setUrl(url)
							.setThumbnail(thumbnail).setPlot(plot).setFolder(true).setHasContentDetails(true).setContentType( Item.CONTENT_TYPE_SERIE )
							.setContentSerieName(serieName).setContentPlot(plot).setContentThumbnail(thumbnail) );
		}

		/*
		 * Extrae la marca de siguiente página
		 */
		String old_offset = PluginTools.find_single_match( item.extra , "grupo_no\\=(\\d+)" );
		// The extra must contain grupo_no followed by digits. If it doesn't, parseInt throws
		// NumberFormatException, and nothing here catches it. Example: grupo_no=0 gives 1, and the
		// new extra becomes "grupo_no=1&type=series&order=titulo".
		String new_offset = String.valueOf( Integer.parseInt( old_offset ) + 1 );
		String newextra = item.extra.replace( "grupo_no="+old_offset , "grupo_no="+new_offset );
		// A "next page" entry is added even when the current page produced no matches. It reuses
		// the same URL and only changes the page index.
		itemlist.add( new Item().setChannel(CHANNEL_NAME).setAction("series").setTitle(">> Página siguiente").setUrl( item.url ).setExtra(newextra).setFolder(true) );

		return itemlist;
	}
	
	/**
	 * Maps the site's language codes to display names. Any other value, including null, is
	 * returned unchanged.
	 */
	public static String get_nombre_idioma(String idioma) {
		if ( "es".equals(idioma) ) {
			idioma = "Español";
		} else if( "en".equals(idioma) ) {
			idioma = "Inglés";
		} else if( "la".equals(idioma) ) {
			idioma = "Latino";
		} else if( "sub".equals(idioma) ) {
			idioma = "VOS";
		}
		
		return idioma;		
	}

	public static Itemlist episodios(Item item) {
		Log.d( "Seriesflv.episodios" , "item="+item );
		Itemlist itemlist = new Itemlist();

		ArrayList<Header> HEADERS = new ArrayList<Header>();
		HEADERS.add( new BasicHeader("User-Agent" , "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0") );
		
		String body = read( item.url , item.extra , HEADERS );
		Log.d( "Seriesflv.episodios" , "body="+body );

		// The description is stored on the incoming item, which every episode below gets as its
		// parent content.
		item.contentPlot = PluginTools.htmlclean( PluginTools.find_single_match( body , "<meta itemprop=\"description\" content=\"([^\"]+)\"/>" ) );
		Log.d( "Seriesflv.findvideos" , "contentPlot="+item.contentPlot );

		String patron;
		patron  = "<tr[^<]+<td class=\"sape\"><i class=\"glyphicon glyphicon-film\"></i[^<]+";
		patron += "<a href=\"([^\"]+)\"[^>]+>([^<]+)</a>.*?<img(.*?)</td";		

		ArrayList<String[]> matches = PluginTools.find_multiple_matches( body , patron );
		for ( String[] match : matches ) {
			// contentSerieName is set on items that come from buscar or series. If it is null,
			// String.replace throws NullPointerException. The series name is removed so that only
			// the episode label stays.
			String title = match[1].replace(item.contentSerieName , "").trim();
			title += " (";

			// Añade al título los idiomas disponibles según las banderas
			patron = "lang/([a-z]+).png";
			// Group 3 of the row holds the raw img tags. Each lang/xx.png flag there adds one
			// language name.
			ArrayList<String[]> matchesidiomas = PluginTools.find_multiple_matches( match[2] , patron );
			for ( String[] idioma : matchesidiomas ) {				
				title += get_nombre_idioma( idioma[0] ) + ", ";
			}

			// This removes the last ", " after the language list. For example, "1x01 (Español,
			// VOS, " becomes "1x01 (Español, VOS" and then "1x01 (Español, VOS)".
			title = title.substring( 0 , title.length() - 2 );
			title += ")";

			String url = PluginTools.urljoin( item.url , match[0] );
			String thumbnail = "";
			String plot = "";

			Log.d( "Seriesflv.episodios" , "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]" );
			itemlist.add(	new Item().setChannel(CHANNEL_NAME).setAction("findvideos")
							.setTitle(title).setUrl(url).setThumbnail(thumbnail)
							.setPlot(plot).setFolder(true).setParentContent(item).setContentEpisodeTitle(title) );
		}

		return itemlist;
	}


	/**
	 * Extrae los enlaces del episodio de la sección de enlaces de la página.
	 * 
	 * @param item El item con la url donde buscar los enlaces
	 * @return Un Itemlist con los enlaces del episodio
	 */
	public static Itemlist findvideos(Item item) {
		Log.d( "Seriesflv.findvideos" , "item="+item );
		Itemlist itemlist = new Itemlist();

		ArrayList<Header> HEADERS = new ArrayList<Header>();
		HEADERS.add( new BasicHeader("User-Agent" , "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.8; rv:22.0) Gecko/20100101 Firefox/22.0") );

		String body = read( item.url , null , HEADERS );
		Log.d( "Seriesflv.findvideos" , "body="+body );

		// Keeps only the text between the links div and the comments div, so that table rows
		// elsewhere on the page cannot match.
		body = PluginTools.find_single_match( body , "<div id=\"enlaces\">(.*?)<div id=\"comentarios\">" );

		String patron;

		patron  = "<tr[^<]+";
		patron += "<td[^<]+<img width=\"\\d+\" src=\"([^\"]+)\"></td[^<]+";
		patron += "<td[^<]+</td[^<]+";
		patron += "<td[^<]+<img[^>]+>([^<]+)</td[^<]+";
		// The href and data-key captured here become the url and extra of each mirror. extract_url
		// checks whether extra is empty to choose its path.
		patron += "<td[^<]+<a href=\"([^\"]+)\".*?data-key=\"([^\"]+)\"[^<]+<i[^<]+</i[^<]+</a></td[^<]+";
		patron += "<td[^<]+<a[^<]+</a></td[^<]+";
		patron += "<td[^>]+>([^<]+)</td>";

		ArrayList<String[]> matches = PluginTools.find_multiple_matches( body , patron );
		for ( String[] match : matches ) {
			
			// Groups: 0 is the flag image, 1 is the server name, 2 is the href, 3 is the data-key
			// and 4 is the comment. A trailing "|" is removed, so "HD |" becomes "HD".
			String comentario = match[4].trim();
			if ( comentario.endsWith("|") ) {
				comentario = comentario.substring( 0 , comentario.length() - 1 ).trim();
			}
			
			String codigo_idioma = PluginTools.find_single_match( match[0] , "lang/([a-z]+).png" );
			String idioma = get_nombre_idioma( codigo_idioma );
			
			// Example: the server "X", flag code "es" and comment "HD" give "Mirror en X (Español)
			// (HD)".
			String title = "Mirror en "+match[1].trim()+" ("+idioma+") ("+comentario+")";
			String url = match[2];
			String extra = match[3];
			String thumbnail = "";
			String plot = "";

			Log.d( "Seriesflv.episodios" , "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]" );
			itemlist.add(	new Item().setChannel(CHANNEL_NAME).setAction("extract_url")
							.setTitle(title).setUrl(url).setThumbnail(thumbnail)
							.setPlot(plot).setExtra(extra).setFolder(true).setParentContent(item) );
		}

		return itemlist;
	}

	public static Itemlist extract_url(Item item) {
		Log.d( "Zampaseries.extract_url" , "item="+item );

		String data = "" ;
		// Con data-key se envía como formulario multipart para obtener la página del vídeo
		if ( !"".equals( item.extra ) ) {
			// The delimiter lines in the body carry two more leading hyphens than the boundary in
			// the Content-Type header, as the multipart format requires. The closing line also
			// ends with "--".
			String post = "------WebKitFormBoundaryzyvJgsMftSHwzZNf\n";
			post += "Content-Disposition: form-data; name=\"url\"\n";
			post += "\n";
			post += item.extra+"\n";
			post += "------WebKitFormBoundaryzyvJgsMftSHwzZNf--\n";

			ArrayList<Header> HEADERS = new ArrayList<Header>();
			HEADERS.add( new BasicHeader("Accept" , "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8") );
			HEADERS.add( new BasicHeader("Accept-Encoding" , "gzip,deflate,sdch") );
			HEADERS.add( new BasicHeader("Accept-Language" , "es-ES,es;q=0.8,en;q=0.6") );
			HEADERS.add( new BasicHeader("Cache-Control" , "max-age=0") );
			HEADERS.add( new BasicHeader("Connection" , "keep-alive") );
			HEADERS.add( new BasicHeader("Content-Type" , "multipart/form-data; boundary=----WebKitFormBoundaryzyvJgsMftSHwzZNf") );
			HEADERS.add( new BasicHeader("Origin" , "http://www.seriesflv.net") );
			HEADERS.add( new BasicHeader("Referer" , "http://www.seriesflv.net/ver/satisfaction--1x03.html") );
			HEADERS.add( new BasicHeader("User-Agent" , "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.125 Safari/537.36") );
			data = read( item.url , post ,  HEADERS );
		} else {
			// Without a key, the bare URL is handed on unchanged as the text to search for video
			// links.
			data = item.url;
		}

		// data is either the fetched page or the raw link, and both are passed to the shared video
		// finder.
		Itemlist itemlist = Navigation.findvideos( data );
		Log.d( "Zampaseries.extract_url" , "itemlist de "+itemlist.size()+" elementos" );

		for ( Item videoItem : itemlist.getArrayList() ) {
			// Each video found is linked back to this mirror item as its parent content.
			videoItem.setParentContent(item);
		}

		return itemlist;
	}

}
