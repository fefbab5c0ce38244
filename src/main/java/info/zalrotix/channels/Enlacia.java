/*
 * Scrapes a video catalogue site into menu items. Each public static method takes an Item, fetches
 * a page, matches it with regexes and returns an Itemlist whose entries name the next method
 * through their action string. Browsing runs from mainlist through categorias or etiquetas to
 * listadofichas, then temporadas, episodios, findvideos and extract_url, and each step stores the
 * next page's URL on the items it creates. Every fetch goes through read, which re-decodes the
 * text and unescapes HTML entities before matching. temporadas calls episodios and findvideos
 * directly instead of returning a further menu, and idiomas and servidores turn ids scraped from
 * icon paths into labels.
 */
package info.zalrotix.channels;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;
import info.zalrotix.core.Navigation;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class Enlacia {
	
	public static String CHANNEL_NAME = "Enlacia";
	/**
	 * Prefix joined to scraped paths. It has no trailing slash, which is why listadofichas inserts
	 * "/" before thumbnail paths and before next-page links containing tag/.
	 */
	public static String SITE = "http://www.enlacia.com";

	/**
	 * Fetches with cookie support. If any step throws, the error is logged and the text is
	 * returned as far as it got. A null fetch result makes getBytes throw, so null is returned.
	 */
	public static String read(String url) {
		String data = PluginTools.readWithCookies(url, null, null);
		try {
			// Turning the characters back into ISO-8859-1 bytes and decoding those as UTF-8
			// repairs UTF-8 text that was read as Latin-1, so accented words in the patterns below
			// can match.
			data = new String(data.getBytes("iso-8859-1"), "utf-8");
			data = StringEscapeUtils.unescapeHtml4(data);
		} catch (Exception ex) {
			Log.e("Enlacia.mainlist",".",ex);
		}
		return data;
	}
	
	/**
	 * Builds the root menu: one categorias entry per link in the submenu block, followed by three
	 * fixed entries for the full listing, the tag index and search.
	 */
	public static Itemlist mainlist(Item item){
		Log.d("Enlacia.mainlist",".");
		Itemlist itemlist = new Itemlist();
		
		// Matching is limited to the submenu block, which ends at a fixed outbound link, so header
		// and footer links stay out of the category list.
		String data = PluginTools.find_single_match( read(SITE) , "<div class=\"submenu wrap\">(.*?)<a href=\"http://www.tripledeseo.com\"" );
		String patron = "<a href=\"([^\"]+)\">([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches( data , patron );
	    for( String[] match: matches ){
	    	// hrefs are appended to SITE as they are, so they are expected to be root-relative:
	    	// "/x" becomes SITE + "/x".
	    	String url = SITE + match[0];
	    	String thumbnail = "";
	    	String title = match[1];
	    	Log.d("Enlacia.letras","title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
	    	itemlist.add( new Item(CHANNEL_NAME, "categorias", title, url, thumbnail, "", "", true) );
	    }
    	// The fixed entries are added after the scraped ones, so they always come last, however
    	// many categories were found.
    	itemlist.add( new Item(CHANNEL_NAME, "listadofichas", "Fichas: Todas las fichas", SITE+"/fichas" ) );		
    	itemlist.add( new Item(CHANNEL_NAME, "etiquetas", "Etiquetas: Todas las categorías", SITE+"/tag/" ) );		
    	itemlist.add( new Item(CHANNEL_NAME, "search", "Buscar: Todas las categorías", "" ) );		
	    
		return itemlist;
	}

	/**
	 * Offers two listings of the same category, the plain URL and the name-ordered URL with
	 * /orden:nombre appended. Both go to listadofichas with no extra set.
	 */
	public static Itemlist categorias(Item item){
		Log.d("Enlacia.categorias",".");
		Itemlist itemlist = new Itemlist();
		
		itemlist.add( new Item(CHANNEL_NAME, "listadofichas", "Últimas añadidas", item.url ) );
		itemlist.add( new Item(CHANNEL_NAME, "listadofichas", "Todas por orden alfabético", item.url+"/orden:nombre" ) );
	 
		return itemlist;
	}
	
	/**
	 * Reads the tag index page that mainlist points to and turns each tag into listadofichas
	 * entries.
	 */
	public static Itemlist etiquetas(Item item){
		Log.d("Enlacia.etiquetas",".");
		Itemlist itemlist = new Itemlist();

		String data = read(item.url);
		// Only links under /tag/ are taken from the page. Each tag produces two entries: the tag's
		// URL, and the same URL ordered by name.
		String patron = "<a href=\"(/tag/[^\"]+)\">([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches( data , patron );
	    for( String[] match: matches ){
	    	String url = SITE + match[0];
	    	String thumbnail = "";
	    	String title = match[1];
	    	Log.d("Enlacia.letras","title=["+title+"], url=["+url+"], thumbnail=["+thumbnail+"]");
	    	// The "ver etiquetas" extra is copied by listadofichas onto every film and next-page
	    	// item, so it survives paging.
	    	itemlist.add( new Item(CHANNEL_NAME, "listadofichas", title+": Últimas añadidas", url).setExtra("ver etiquetas"));
	    	itemlist.add( new Item(CHANNEL_NAME, "listadofichas", title+": Todas por orden alfabético", url+"/orden:nombre").setExtra("ver etiquetas"));
	    }
	 
		return itemlist;
	}
	
	/**
	 * Lists the film cards of one listing page and, if there is one, appends a next-page item that
	 * re-enters this method. item.extra is copied unchanged onto every produced item.
	 */
	public static Itemlist listadofichas(Item item) {
		Log.d("Enlacia.listadofichas", "item="+item);

		Itemlist itemlist = new Itemlist();
		String data = read(item.url);
		Log.d("Enlacia.listadofichas", "data=" + data);
		// Only the block after the "Listado de fichas" heading, up to three closing divs, is
		// searched, so card-like markup elsewhere on the page is not picked up.
		String sub_data = PluginTools.find_single_match( data , "<h2>Listado de fichas</h2>(.*?)</div></div></div>" );
		// Groups are href, image src and alt text, and the next line adds the category span. The
		// alt text becomes the title.
		String patron = "<a href=\"([^\"]+)\" class=\"ficha ficha2\"><img src=\"([^\"]+)\" border=\"0\" alt=\"([^\"]+)\"/>";
		patron += ".*?<span class=\"categoria\">([^<]+)</span>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(sub_data, patron);
		
		String item_extra = item.extra; 
	    for( String[] match: matches ) {
	    	String title = match[2];
	    	String url = SITE + match[0];
	    	// Inserts _g before the extension to get the larger image, e.g. src "img/a.jpg"
	    	// becomes SITE + "/img/a_g.jpg". replaceAll takes a regex, so the dot matches any
	    	// character.
	    	String thumbnail = SITE+"/"+match[1].replaceAll(".jpg","_g.jpg");
			Log.d("Enlacia.listadofichas", "title=[" + title + "], url=[" + url	+ "], thumbnail=[" + thumbnail + "]");
			
			itemlist.add( new Item()
		  	.setChannel(CHANNEL_NAME)
		  	.setAction("temporadas")
		  	.setTitle(title)
		  	.setUrl(url)
		  	.setThumbnail(thumbnail)
		  	.setExtra(item_extra)
		  	.setFolder(true)
            .setHasContentDetails(true)
            .setContentTitle(title)
            .setContentThumbnail(thumbnail)
		  	);

	    }
	    
		// A failure while finding the next page is logged, and the films already collected are
		// still returned.
		try {
			//<a href="/fichas/orden:valoracion/pagina:2" class="pagina pag_sig">Siguiente</a>
			String pagina_siguiente = PluginTools.find_single_match(data, "<a href=\"([^\"]+)\" class=\"pagina pag_sig\">[^<]+</a>");
			Log.d("Enlacia.listadofichas", "pagina_siguiente=" + pagina_siguiente);
			if (!(pagina_siguiente.equals(""))) {
				// A next-page href containing tag/ gets a leading slash before joining, e.g.
				// "tag/x/pagina:2" becomes SITE + "/tag/x/pagina:2". Other hrefs already start
				// with a slash, as in the sample above.
				if( pagina_siguiente.indexOf("tag/") != -1 ){
					pagina_siguiente = "/"+pagina_siguiente;
				}
				String next_page_url = SITE + pagina_siguiente;
				Log.d("Enlacia.listadofichas", "next_page_url=" + next_page_url);
				itemlist.add(new Item(CHANNEL_NAME, "listadofichas", ">> Página siguiente", next_page_url, "", "", "", true).setExtra(item_extra));
			}
		} catch (Exception ex) {
	    	Log.e("Enlacia.listadofichas",".",ex);
		}
		
		return itemlist;
	}	
	
	/**
	 * Picks how to reach episodes from a detail page, checked in order. An error message gives one
	 * non-folder notice. A page without a seasons block goes straight to its mirrors. A seasons
	 * block without a "Temporadas:" label is one season to list. Otherwise each season link is
	 * expanded in turn.
	 */
	public static Itemlist temporadas(Item item) {
		Log.d("Enlacia.temporadas", "item="+item);
		Itemlist itemlist = new Itemlist();

		String data = read(item.url);
		Log.d("Enlacia.temporadas", "data=" + data);
		// The plot is stored on the incoming item because episodios and findvideos attach this
		// item, or items built from it, as parent content.
		item.contentPlot = PluginTools.htmlclean( PluginTools.find_single_match( data , "<div class=\"fficha-datos\">(.*?)</div>" ) ) ;
		
		if( data.indexOf("<div class=\"mensaje error\">No hay vídeos disponibles</div>") != -1 ){
			itemlist.add( new Item().setChannel(CHANNEL_NAME).setTitle("No hay vídeos disponibles").setFolder(false) );
		}
		else if ( data.indexOf("<div class=\"fficha-temporadas\">") == -1){
			// Two AJAX hops. The id in the inline mostrar_temporada call loads the season
			// fragment, and the item- div id found there loads the episode's video fragment.
			// item.url is overwritten so findvideos reads that fragment.
			String id = PluginTools.find_single_match( data , "<script type=.text/javascript.>mostrar_temporada.'([^']+)'.;</script>" );
			String data_id = "/ajax/mostrar_temporada.php?id="+id;
			data = read(SITE+data_id);
			id = PluginTools.find_single_match( data , "<div id=\"item-([^\"]+)\" class=\"item  \">" );
			data_id = "/ajax/mostrar_capitulo.php?id="+id;
			item.url = SITE+data_id;
			itemlist.extend( findvideos(item) );
		}
		else if( data.indexOf("<span class=\"temporadas\">Temporadas:</span>") == -1 ){
			String id = PluginTools.find_single_match( data , "<script type=.text/javascript.>mostrar_temporada.'([^']+)'.;</script>" );
			String temporada = PluginTools.find_single_match( data , "<span class=\"temporadas\">([^<]+)</span>" );
			String data_id = "/ajax/mostrar_temporada.php?id="+id;
			// episodios strips "Temporada: Temporada " from this title, so a label "Temporada 2"
			// gives episode titles such as 2x05.
			item.title = "Temporada: " + temporada;
			item.url = SITE+data_id;
			itemlist.extend( episodios(item) );
		}
		else {
			// Each temp- link yields a season id and a label. The same item is reused: its title
			// and url are overwritten before each episodios call, which reads them at once.
			String patron = "<a id=\"temp-([^\"]+)\" class=\"temp\" href=\"[^\"]+\">([^<]+)</a>";
			ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
			for( String[] match: matches ) {
				String id = match[0];
				String temporada = match[1];
				
				String data_id = "/ajax/mostrar_temporada.php?id="+id;
				// The season named "Extra" is given the label "Temporada 0", which turns into a
				// season-0 prefix in episode titles.
				if( "Extra".equals(temporada) ) temporada = "Temporada 0";
				item.title = "Temporada: " + temporada;
				item.url = SITE+data_id;
				itemlist.extend( episodios(item) );
			}			
		}
		
		return itemlist;
	}	
	
	/**
	 * Reads a season fragment and builds one findvideos entry per mostrar_capitulo link, titled
	 * season x episode. Each entry keeps the season item as parent content.
	 */
	public static Itemlist episodios(Item item) {
		Log.d("Enlacia.episodios", "item="+item);
		Itemlist itemlist = new Itemlist();
		
	    String body = read(item.url);
	    Log.d("Enlacia.episodios", "body="+body);
	    
	    // The dots around the group match the call's parentheses, so the group is everything
	    // between them.
	    String patron = "<a class=\"nombre \" href=\"javascript:mostrar_capitulo.([^\\)]+).;\">([^<]+)</a>";
    	ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
    	String item_extra = "";
	    for (String[] match : matches) {
	    	String data_id = "/ajax/mostrar_capitulo.php?id="+match[0];
	    	// For "Temporada: Temporada 0" this gives "0". A title without that exact prefix is
	    	// kept whole.
	    	String nombre_temporada = item.title.replaceAll("Temporada: Temporada ", "");
	    	String nombre_episodio = match[1].replaceAll("Capítulo: ", "");
	    	
	    	// One-character names are zero-padded: "Capítulo: 5" becomes "5", then "05", giving
	    	// "0x05" with season 0. Longer names are left as they are.
	    	if( nombre_episodio.length() == 1 ) nombre_episodio = "0" + nombre_episodio;
	    	
	    	String title = nombre_temporada + "x" + nombre_episodio;
	    	String url = SITE + data_id;
	    	String thumbnail = "";
	    	Log.d("Enlacia.episodios", "title=[" + title + "], url=[" + url	+ "], thumbnail=[" + thumbnail + "]");
			itemlist.add( new Item()
			  	.setChannel(CHANNEL_NAME)
			  	.setAction("findvideos")
			  	.setTitle(title)
			  	.setUrl(url)
			  	.setThumbnail(thumbnail)
			  	.setExtra(item_extra)
			  	.setFolder(true)
			  	.setParentContent(item)
			  	);
	    }
		return itemlist;
	}
	
	/**
	 * Reads an episode fragment. For each video entry it fetches the entry's ver_video fragment
	 * and emits one extract_url item per external link, titled with server, language and quality.
	 */
	public static Itemlist findvideos(Item item) {
		Log.d("Enlacia.findvideos", "item="+item);
		Itemlist itemlist = new Itemlist();

		String body = read(item.url);
		// Enumerar todas las entradas de enlaces de vídeo
		String patron = "<div id=\"vitem-([^\"]+)\" class=\"vitem\">.*?";
		//<img src="/images/servidores/2.png" alt="Servidor"/>
		patron += "<img src=\"..([^\"]+)\" alt=\"Servidor\"/>.*?";
		//<div class="info-idioma"><img src="/images/idiomas/0.png" /></div>
		patron += "<div class=\"info-idioma\"><img src=\"/images/idiomas/(.).png\" />.*?";
		//<div class="info-calidad">360p MOBILE</div>
		patron += "<div class=\"info-calidad\">([^<]+)</div>";
	    ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
	    for (String[] match : matches) {
	    	String id = match[0];
	    	String thumbnail = match[1];
	    	String idioma_id = match[2];
	    	String calidad = match[3];
	    	Log.d("Enlacia.findvideos","id=["+id+"], thumbnail=["+thumbnail+"], idioma_id=["+idioma_id+"], calidad=["+calidad+"]");
	    	
	    	String ajax = "/ajax/ver_video.php?id_video="+id;
	    	String idioma = idiomas( idioma_id );
	    	// Strips the server-icon folder and the .png suffix to leave the id, e.g.
	    	// "/images/servidores/2.png" gives "2". A path from another folder keeps its
	    	// directory, which is how "/images/hdsponsor" can arise.
	    	String servidor_id = thumbnail.replaceAll("/images/servidores/", "").replaceAll("\\.png$", "");
	    	String servidor = servidores( servidor_id );
    		String title = "Mirror en "+servidor+" ("+idioma+") ("+calidad+")";
		    
		    // An entry with an empty id is skipped without a second fetch, so it yields nothing.
		    if( !"".equals(id) ){
		    	String url = SITE+ajax;
		    	// body is reassigned, but the outer matches were collected already, so the outer
		    	// loop is unaffected.
		    	body = read(url);
		    	
			    // Enumerar todos los enlaces de vídeo
			    String patron2 = "<a href=\"([^\"]+)\" target=\"_blank\">";
			    ArrayList<String[]> matches2 = PluginTools.find_multiple_matches(body, patron2);
			    // With more than one link, titles gain a part suffix, e.g. the second of three
			    // gets " [partes: 2/3]".
			    int partes = matches2.size();
			    int i = 1;
			    for (String[] match2 : matches2) {
			    	String url_video = match2[0];
			    	String sub_title = "";
			    	if( partes > 1 )  sub_title = " [partes: "+i+"/"+partes+"]";
					// Links from the sponsor icon make no item, but i still advances, so part
					// numbers keep each link's position among all links.
					if( !"/images/hdsponsor".equals(servidor_id) ){
				    	Item vitem = new Item()
						.setChannel(CHANNEL_NAME)
						.setAction("extract_url")
						.setTitle(title+sub_title)
						.setUrl(url_video)
						.setFolder(true)
						.setParentContent(item);
						itemlist.add(vitem);
					}
					i = i + 1;
			    }
		    }
	    }

		return itemlist;
	}
	
	/**
	 * Hands the link URL to Navigation.findvideos, then numbers the returned items and attaches
	 * this item to them as parent content.
	 */
	public static Itemlist extract_url(Item item) {
		Log.d("Enlacia.extract_url", "item=" + item );

		String data = read( item.url );
		Log.d("Enlacia.extract_url", "data=" + data );

		Itemlist itemlist = Navigation.findvideos(item.url);
		Log.d("Enlacia.get_extract_url", "itemlist de "+itemlist.size()+" elementos");
		
		int i = 1;
		for( Item vitem: itemlist.getArrayList() ){
			// The number goes straight before the existing title with no separator added, so i=2
			// and title "abc" give "Mirror 2abc".
			vitem.setParentContent(item).setTitle("Mirror "+i+vitem.title);
			i++;
		}
		return itemlist;
	}
	
	/**
	 * Returns an empty string when no branch matches the id.
	 */
	public static String tipos( String id ){
		String tipo = "";
			if( "0".equals(id) ) tipo = "tipo desconocido";
		else if( "0".equals(id) ) tipo = "Emule";
		else if( "0".equals(id) ) tipo = "uTorrent";
		else if( "0".equals(id) ) tipo = "Descargar";
		else if( "0".equals(id) ) tipo = "Ver";
		return tipo;
	}
	
	/**
	 * Maps the digit captured from the language icon in findvideos to a label. Any other id gives
	 * an empty string, so the mirror title then shows "()".
	 */
	public static String idiomas( String id ){
		String idioma = "";
			if( "0".equals(id) ) idioma = "tipo desconocido";
		else if( "1".equals(id) ) idioma = "Español";
		else if( "2".equals(id) ) idioma = "Latino";
		else if( "3".equals(id) ) idioma = "VOS";
		else if( "4".equals(id) ) idioma = "VO";
		else if( "5".equals(id) ) idioma = "Catalán";
		return idioma;
	}
	/**
	 * Maps a server id from findvideos to a name used in mirror titles. An id with no branch gives
	 * an empty string, leaving "Mirror en  (...)".
	 */
	public static String servidores( String id ){
		String servidor = "";
		
	    	if( 							"/images/hdsponsor".equals(id) ) servidor = "hd";
	    else if( 							"0".equals(id) ) servidor = "servidor desconocido";
	    else if( 							"1".equals(id) ) servidor = "emule";
	    else if( 							"2".equals(id) ) servidor = "bittorrent";
	    else if( 							"3".equals(id) ) servidor = "elitetorrent";
	    else if( 							"4".equals(id) ) servidor = "youtube";
	    else if( 							"5".equals(id) ) servidor = "mitele";
	    else if( 							"6".equals(id) ) servidor = "lasextaon";
	    else if( 							"7".equals(id) ) servidor = "antena3";
	    else if( 							"8".equals(id) ) servidor = "rapidshare";
	    else if( 							"9".equals(id) ) servidor = "fileserve";
	    else if( 							"10".equals(id) ) servidor = "rtvees";
	    else if( 							"11".equals(id) ) servidor = "uploaded";
	    else if( 							"12".equals(id) ) servidor = "mediafire";
	    else if( 							"13".equals(id) ) servidor = "mtv";
	    else if( 							"14".equals(id) ) servidor = "letitbit";
	    else if( 							"15".equals(id) ) servidor = "allmyvideos";
	    else if( 							"16".equals(id) ) servidor = "vidxden";
	    else if( 							"17".equals(id) ) servidor = "depositfiles";
	    else if( 							"18".equals(id) ) servidor = "bitshare";
	    else if( 							"19".equals(id) ) servidor = "filepost";
	    else if( 							"20".equals(id) ) servidor = "turbobit";
	    else if( 							"21".equals(id) ) servidor = "wupload";
	    else if( 							"22".equals(id) ) servidor = "modovideo";
	    else if( 							"23".equals(id) ) servidor = "divxstage";
	    else if( 							"24".equals(id) ) servidor = "oneficher";
	    else if( 							"25".equals(id) ) servidor = "zippyshare";
	    else if( 							"26".equals(id) ) servidor = "fooget";
	    else if( 							"27".equals(id) ) servidor = "vk";
	    else if( 							"28".equals(id) ) servidor = "freakshare";
	    else if( 							"29".equals(id) ) servidor = "filedino";
	    else if( 							"30".equals(id) ) servidor = "shareonline";
	    else if( 							"31".equals(id) ) servidor = "putlocker";
	    else if( 							"32".equals(id) ) servidor = "filebox";
	    else if( 							"33".equals(id) ) servidor = "jumbofiles";
	    else if( 							"34".equals(id) ) servidor = "shragle";
	    else if( 							"35".equals(id) ) servidor = "stagevu";
	    else if( 							"36".equals(id) ) servidor = "easybytez";
	    else if( 							"37".equals(id) ) servidor = "shareflare";
	    else if( 							"38".equals(id) ) servidor = "bulletupload";
	    else if( 							"39".equals(id) ) servidor = "filevelocity";
	    else if( 							"40".equals(id) ) servidor = "videobam";
	    else if( 							"41".equals(id) ) servidor = "uploadstation";
	    else if( 							"42".equals(id) ) servidor = "uploaz";
	    else if( 							"43".equals(id) ) servidor = "glumbo";
	    else if( 							"44".equals(id) ) servidor = "rapidgator";
	    else if( 							"45".equals(id) ) servidor = "fileserving";
	    else if( 							"46".equals(id) ) servidor = "filefactory";
	    else if( 							"47".equals(id) ) servidor = "gigasize";
	    else if( 							"48".equals(id) ) servidor = "refile";
	    else if( 							"49".equals(id) ) servidor = "vimple";
	    else if( 							"50".equals(id) ) servidor = "videoweed";
	    else if( 							"51".equals(id) ) servidor = "veevr";
	    else if( 							"52".equals(id) ) servidor = "vipfile";
	    else if( 							"53".equals(id) ) servidor = "crtvg";
	    else if( 							"54".equals(id) ) servidor = "vimeo";
	    else if( 							"55".equals(id) ) servidor = "fiberupload";
	    else if( 							"56".equals(id) ) servidor = "moevideos";
	    else if( 							"57".equals(id) ) servidor = "novamov";
	    else if( 							"58".equals(id) ) servidor = "uploading";
	    else if( 							"59".equals(id) ) servidor = "fileflyer";
	    else if( 							"60".equals(id) ) servidor = "nowvideo";
	    else if( 							"61".equals(id) ) servidor = "bayfiles";
	    else if( 							"62".equals(id) ) servidor = "piratebay";
	    else if( 							"63".equals(id) ) servidor = "movshare";
	    else if( 							"64".equals(id) ) servidor = "bupload";
	    else if( 							"65".equals(id) ) servidor = "sharpfile";
	    else if( 							"66".equals(id) ) servidor = "uploadjet";
	    else if( 							"67".equals(id) ) servidor = "henchfile";
	    else if( 							"68".equals(id) ) servidor = "uloadto";
	    else if( 							"69".equals(id) ) servidor = "z47upload";
	    else if( 							"70".equals(id) ) servidor = "muchshare";
	    else if( 							"71".equals(id) ) servidor = "magnovideo";
	    else if( 							"72".equals(id) ) servidor = "streamcloud";
	    else if( 							"73".equals(id) ) servidor = "cloudzer";
	    else if( 							"74".equals(id) ) servidor = "playedto";
	    else if( 							"75".equals(id) ) servidor = "allbox4";
	    else if( 							"76".equals(id) ) servidor = "mega";
	    else if( 							"77".equals(id) ) servidor = "videomega";
	    else if( 							"78".equals(id) ) servidor = "vidspot";
	    else if( 							"79".equals(id) ) servidor = "nowvideo";
	    else if( 							"80".equals(id) ) servidor = "upfiles";
	    else if( 							"81".equals(id) ) servidor = "uploadable";
	    else if( 							"82".equals(id) ) servidor = "streaminto";
	    else if( 							"83".equals(id) ) servidor = "nowdownload";
	    else if( 							"84".equals(id) ) servidor = "filemonkey";
	    else if( 							"85".equals(id) ) servidor = "uploadable";
	    else if( 							"86".equals(id) ) servidor = "shockshare";
	    else if( 							"87".equals(id) ) servidor = "oleup";
	    else if( 							"999".equals(id) ) servidor = "servidor desconocido";
		return servidor;
	}
}
