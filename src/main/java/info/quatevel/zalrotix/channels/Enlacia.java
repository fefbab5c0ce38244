/*
 * Builds the browsing tree for one video site by scraping its HTML pages and AJAX fragments. Each
 * level returns an Itemlist whose items carry CHANNEL_NAME and an action string that matches one
 * of the methods here: mainlist leads to categorias, etiquetas or listadofichas; listadofichas
 * leads to temporadas; temporadas and episodios lead to findvideos; findvideos leads to
 * extract_url. Every page fetch goes through read, which fixes the text encoding and HTML entities
 * before any regex runs. temporadas mutates the Item it receives and passes it on to episodios or
 * findvideos, so the order in which fields are set matters.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.core.Navigation;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class Enlacia {

	/**
	 * Every item this class creates carries this channel name alongside its action.
	 */
	public static String CHANNEL_NAME = "Enlacia";
	/**
	 * Site root with no trailing slash; scraped hrefs that start with "/" are appended to it
	 * directly.
	 */
	public static String SITE="http://www.enlacia.com";
	
	/**
	 * Fetches a page and returns text that the regexes below can match, with real accented
	 * characters instead of mojibake or entities. If the fetch result makes either step throw, for
	 * example a null result, the error is logged and the result is returned as it stood at that
	 * point.
	 */
	public static String read(String url){
		String result = PluginTools.readWithCookies(url,null,null);
		try {
			// Turns the text back into its raw bytes as ISO-8859-1, then decodes those bytes as
			// UTF-8, so a page that was read with the wrong charset comes out with proper accents.
			result = new String(result.getBytes("iso-8859-1"),"utf-8");
			result = StringEscapeUtils.unescapeHtml4(result);
		}catch(Exception ex){
			Log.e("Enlacia.mainlist",".",ex);
		}
		return result;
	}
	
	public static Itemlist mainlist(Item parent) {
		Log.d("Enlacia.mainlist", ".");
		
		Itemlist itemlist = new Itemlist();
		
		// Cuts out only the submenu block, from its opening div up to a fixed external link, so
		// later links on the page are not taken as categories.
		String data = PluginTools.find_single_match(read(SITE),"<div class=\"submenu wrap\">(.*?)<a href=\"http://www.tripledeseo.com\"");
		String patron = "<a href=\"([^\"]+)\">([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		// Each submenu link becomes a categorias folder; its href is assumed to be relative to
		// SITE.
		for (String[] match : matches){
			// Obtiene datos
			String url = SITE + match[0];
			String thumbnail = "";
			String title = match[1];

			Log.d("Enlacia.letras", "title=[" + title + "], url=[" + url +"], thumbnail=[" + thumbnail + "]");
			itemlist.add( new Item(CHANNEL_NAME, "categorias", title, url, thumbnail, "", "", true) );
		}
		
		// Three fixed entries always follow the scraped categories, even when the submenu block is
		// not found.
		itemlist.add( new Item(CHANNEL_NAME, "listadofichas", "Fichas: Todas las fichas", SITE + "/fichas") );
		itemlist.add( new Item(CHANNEL_NAME, "etiquetas", "Etiquetas: Todas las categorías", SITE + "/tag/") );
		itemlist.add( new Item(CHANNEL_NAME, "search", "Buscar: Todas las categorías", "") );
		
		return itemlist;
	}

	/**
	 * Offers two listings for one category: the plain URL gives the newest entries, and the
	 * "/orden:nombre" suffix gives the same list sorted by name.
	 */
	public static Itemlist categorias(Item parent) {
		Log.d("Enlacia.categorias", ".");
		
		Itemlist itemlist = new Itemlist();
		
		itemlist.add( new Item(CHANNEL_NAME, "listadofichas", "Últimas añadidas", parent.url ) );
		itemlist.add( new Item(CHANNEL_NAME, "listadofichas", "Todas por orden alfabético", parent.url + "/orden:nombre" ) );
		
		return itemlist;
	}

	/**
	 * Lists every tag on the tag index page. Each tag yields two entries: its URL, and the same URL
	 * ordered by name.
	 */
	public static Itemlist etiquetas(Item parent) {
		Log.d("Enlacia.etiquetas", ".");
		
		Itemlist itemlist = new Itemlist();
		
		String data = read(parent.url);
		String patron = "<a href=\"(/tag/[^\"]+)\">([^<]+)</a>";

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
		for (String[] match : matches){
			// Obtiene datos
			String url = SITE + match[0];
			String thumbnail = "";
			String title = match[1];

			Log.d("Enlacia.letras", "title=[" + title + "], url=[" + url +"], thumbnail=[" + thumbnail + "]");
			// The extra "ver etiquetas" marks a tag listing; listadofichas copies it onto every
			// result and onto the next-page entry.
			itemlist.add( new Item(CHANNEL_NAME, "listadofichas", title + ": Últimas añadidas", url ).setExtra("ver etiquetas") );
			itemlist.add( new Item(CHANNEL_NAME, "listadofichas", title + ": Todas por orden alfabético", url + "/orden:nombre" ).setExtra("ver etiquetas") );
		}
		
		return itemlist;
	}
	
	/**
	 * Lists the title cards ("fichas") of a listing page as temporadas folders and appends a
	 * next-page entry when the page links one.
	 */
	public static Itemlist listadofichas(Item parent) {
		Log.d("Enlacia.listadofichas", "item=" + parent);
		
		Itemlist itemlist = new Itemlist();

		String data = read(parent.url);
		Log.d("Enlacia.listadofichas", "data=" + data);

		// Matching is limited to the listing block, which ends at three closing divs, so cards
		// elsewhere on the page are ignored.
		String block = PluginTools.find_single_match(data, "<h2>Listado de fichas</h2>(.*?)</div></div></div>");
		// The groups are href, image src, alt text (used as the title) and the category span.
		String patron = "<a href=\"([^\"]+)\" class=\"ficha ficha2\"><img src=\"([^\"]+)\" border=\"0\" alt=\"([^\"]+)\"/>";
		patron +=".*?<span class=\"categoria\">([^<]+)</span>";

		String extra = parent.extra;
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(block, patron);
		for (String[] match : matches){
			// Obtiene datos
			String title = match[2];
			String url = SITE + match[0];
			// The regex ".jpg" selects the larger image; for example, src "img/a.jpg" becomes SITE
			// + "/img/a_g.jpg". The dot is a regex wildcard, so any character followed by "jpg" is
			// replaced.
			String thumbnail = SITE + "/" + match[1].replaceAll(".jpg","_g.jpg");

			Log.d("Enlacia.listadofichas", "title=[" + title + "], url=[" + url +"], thumbnail=[" + thumbnail + "]");
			itemlist.add( new Item()
				.setChannel(CHANNEL_NAME)
				.setAction("temporadas")
				.setTitle(title)
				.setUrl(url)
				.setThumbnail(thumbnail)
				.setExtra(extra)
				.setFolder(true)
				.setHasContentDetails(true)
				.setContentTitle(title)
				.setContentThumbnail(thumbnail)
			);
		}

		try {
			// Busca enlace a la siguiente página
			String pagina_siguiente = PluginTools.find_single_match(data,"<a href=\"([^\"]+)\" class=\"pagina pag_sig\">[^<]+</a>");
			Log.d("Enlacia.listadofichas", "pagina_siguiente=" + pagina_siguiente);
			// An empty match means the page has no next link, so no paging entry is added.
			if (!pagina_siguiente.equals("")){
				// Corrige la url para ver las etiquetas correctamente
				if (pagina_siguiente.indexOf("tag/")!=-1){
					pagina_siguiente="/"+pagina_siguiente;
				}

				// Añade al listado
				String next_page_url = SITE + pagina_siguiente;
				Log.d("Enlacia.listadofichas", "next_page_url=" + next_page_url);
				// The parent's extra is carried onto the next page so that tag listings keep their
				// marker.
				itemlist.add( new Item(CHANNEL_NAME, "listadofichas", ">> Página siguiente", next_page_url, "", "", "", true).setExtra(extra) );
			}
		}catch (Exception ex ){
			Log.e("Enlacia.listadofichas",".",ex);
		}
		
		return itemlist;
	}

	/**
	 * Decides from markers in the title's page whether it has no videos, a single chapter, a
	 * single season or several seasons, and returns videos, episodes or a notice accordingly.
	 * parent.url and parent.title are overwritten before each delegated call.
	 */
	public static Itemlist temporadas(Item parent) {
		Log.d("Enlacia.temporadas", "item=" + parent);

		Itemlist itemlist = new Itemlist();

		String data = read(parent.url);
		Log.d("Enlacia.temporadas", "data=" + data);

		// Stores the cleaned synopsis on the parent, so items that later take it as parent content
		// can show it.
		parent.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(data,"<div class=\"fficha-datos\">(.*?)</div>"));

		// Lanza la función de videos si no hay temporadas, o lanza la de capítulos si no hay más de una
		if (data.indexOf("<div class=\"mensaje error\">No hay vídeos disponibles</div>")!=-1){
			itemlist.add( new Item().setChannel(CHANNEL_NAME).setTitle("No hay vídeos disponibles").setFolder(false) );

		}else if (data.indexOf("<div class=\"fficha-temporadas\">")==-1){
			// Solo hay un capítulo
			String id = PluginTools.find_single_match(data,"<script type=.text/javascript.>mostrar_temporada.'([^']+)'.;</script>");
			String path = "/ajax/mostrar_temporada.php?id=" + id;
			// Fetches the season fragment and takes the first chapter id from it; the chapter URL
			// then replaces parent.url so that findvideos reads it.
			id = PluginTools.find_single_match( read(SITE + path) ,"<div id=\"item-([^\"]+)\" class=\"item  \">");
			path = "/ajax/mostrar_capitulo.php?id=" + id;
			parent.url = SITE + path;

			itemlist.extend( findvideos(parent) );

		}else if (data.indexOf("<span class=\"temporadas\">Temporadas:</span>")==-1){
			// Encuentra los capítulos directamente, cuando hay solo una temporada
			String id = PluginTools.find_single_match(data, "<script type=.text/javascript.>mostrar_temporada.'([^']+)'.;</script>");
			// A single season has no "Temporadas:" label; its name is read from the span so that
			// episodios can build titles of the form season x episode.
			String temporada = PluginTools.find_single_match(data, "<span class=\"temporadas\">([^<]+)</span>");
			String path = "/ajax/mostrar_temporada.php?id=" + id;

			// episodios reads parent.title and parent.url when it is called, so both must be set
			// first.
			parent.title="Temporada: " + temporada;
			parent.url = SITE + path;
			itemlist.extend( episodios(parent) );

		}else{
			// Hay que escanear las temporadas
			String patron = "<a id=\"temp-([^\"]+)\" class=\"temp\" href=\"[^\"]+\">([^<]+)</a>";

			// Each season link gives its id and label; episodios is called once per season with
			// the parent rewritten each time, and the results are appended in page order.
			ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, patron);
			for (String[] match : matches){
				String id = match[0];
				String temporada = match[1];
				String path = "/ajax/mostrar_temporada.php?id=" + id;

				// Renaming "Extra" lets episodios strip "Temporada: Temporada " and number those
				// episodes as season 0, for example "0x03".
				if ( "Extra".equals(temporada)) temporada = "Temporada 0";
				parent.title="Temporada: " + temporada;
				parent.url = SITE + path;

				itemlist.extend( episodios(parent) );
			}
		}
		
		return itemlist;
	}

	/**
	 * Parses a season fragment into findvideos folders, one per chapter, titled season x episode.
	 */
	public static Itemlist episodios(Item parent) {
		Log.d("Enlacia.episodios", "item=" + parent);
		
		Itemlist itemlist = new Itemlist();

		String body = read(parent.url);
		Log.d("Enlacia.episodios", "body=" + body);

		// Captures the argument of mostrar_capitulo(...) inside the javascript: href, which serves
		// as the chapter id, together with the chapter label.
		String patron = "<a class=\"nombre \" href=\"javascript:mostrar_capitulo.([^\\)]+).;\">([^<]+)</a>";
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);

		String extra = "";
		for (String[] match : matches){
			// Obtiene datos
			String path = "/ajax/mostrar_capitulo.php?id=" + match[0];

			// Prepara título
			String nombre_temporada = parent.title.replaceAll("Temporada: Temporada ","");
			String nombre_episodio = match[1].replaceAll("Capítulo: ","");
			// Only single-digit numbers are padded; for example, a title of "Temporada: Temporada
			// 2" with chapter "Capítulo: 5" gives "2x05". A label that does not match these
			// prefixes is kept whole.
			if (nombre_episodio.length()==1) nombre_episodio = "0" + nombre_episodio;
			String title = nombre_temporada + "x" + nombre_episodio;

			// Prepara la url y la imagen
			String url = SITE + path;
			String thumbnail = "";

			Log.d("Enlacia.episodios", "title=[" + title + "], url=[" + url +"], thumbnail=[" + thumbnail + "]");
			itemlist.add( new Item()
				.setChannel(CHANNEL_NAME)
				.setAction("findvideos")
				.setTitle(title)
				.setUrl(url)
				.setThumbnail(thumbnail)
				.setExtra(extra)
				.setFolder(true)
				.setParentContent(parent)
			);
		}
		
		return itemlist;
	}

	/**
	 * Reads a chapter fragment, fetches the link page of each mirror and returns one extract_url
	 * item per outgoing link, titled with server, language and quality.
	 */
	public static Itemlist findvideos(Item parent) {
		Log.d("Enlacia.findvideos", "item=" + parent);
		
		Itemlist itemlist = new Itemlist();

		// Descarga la página
		String body = read(parent.url);

		// Each mirror block gives its id, the server icon path, one language character and the
		// quality text; the two dots before the path skip a two-character prefix such as "..".
		String patron = "<div id=\"vitem-([^\"]+)\" class=\"vitem\">.*?";
		patron += "<img src=\"..([^\"]+)\" alt=\"Servidor\"/>.*?";
		patron += "<div class=\"info-idioma\"><img src=\"/images/idiomas/(.).png\" />.*?";
		patron += "<div class=\"info-calidad\">([^<]+)</div>";

		ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
		for (String[] match : matches){
			// Obtiene datos
			String id = match[0];
			String thumbnail = match[1];
			String idioma_id = match[2];
			String calidad = match[3];
			Log.d("Enlacia.findvideos", "id=[" + id  + "], thumbnail=[" + thumbnail + "], idioma_id=[" + idioma_id + "], calidad=[" + calidad + "]");

			// Prepara título
			String path = "/ajax/ver_video.php?id_video=" + id;
			// The server id is the icon file name; for example, "/images/servidores/12.png" gives
			// "12". An icon outside that folder keeps its path, so "/images/hdsponsor.png" gives
			// "/images/hdsponsor".
			String servidor_id = thumbnail.replaceAll("/images/servidores/","").replaceAll("\\.png$","");
			String title = "Mirror en " + servidores(servidor_id) + " (" + idiomas(idioma_id) + ") (" + calidad + ")";
			
			if (!"".equals(id)){
				// Reusing body does not affect the outer loop, because its matches were already
				// collected.
				body = read(SITE+path);

				// Busca enlaces en el mirror
				String patron2 = "<a href=\"([^\"]+)\" target=\"_blank\">";
				ArrayList<String[]> matches2 = PluginTools.find_multiple_matches(body, patron2);
				// With more than one link the title gets a part counter, for example " [partes:
				// 2/3]"; i still advances for skipped links, so the numbering follows page order.
				int partes=matches2.size();
				int i=1;
				for(String[] match2 : matches2){
					// Obtiene datos
					String url = match2[0];
					String parte="";
					if (partes>1) parte=" [partes: " + i + "/" + partes + "]";
					
					// Mirrors with the sponsor icon are left out entirely.
					if(!"/images/hdsponsor".equals(servidor_id)){
						itemlist.add( new Item()
							.setChannel(CHANNEL_NAME)
							.setAction("extract_url")
							.setTitle(title+parte)
							.setUrl(url)
							.setFolder(true)
							.setParentContent(parent));
					}
					
					// Siguiente parte
					i++;
				}
			}
		}
		
		return itemlist;
	}

	/**
	 * Fetches the mirror page only to log it, then lets Navigation.findvideos detect playable
	 * options from the URL. Each option is renamed "Mirror N" followed by its own title, with no
	 * separator, and gets this item as its parent content.
	 */
	public static Itemlist extract_url(Item item){
		Log.d("Enlacia.extract_url", "item=" + item);
		
		String data = read(item.url);
		Log.d("Enlacia.extract_url", "data=" + data);

		// Escanea las opciones
		Itemlist itemlist = Navigation.findvideos(item.url);
		
		// Copia el contenido al padre
		Log.d("Enlacia.get_extract_url", "itemlist de " + itemlist.size() + " elementos");
		int i = 1;
		for (Item unItem : itemlist.getArrayList()){
			unItem.setParentContent(item)
				.setTitle("Mirror "+i+unItem.title);
			i++;
		}
		
		return itemlist;
	}


	public static String tipos(String host){
		if("0".equals(host)) return "tipo desconocido";
		else if("0".equals(host)) return "Emule";
		else if("0".equals(host)) return "uTorrent";
		else if("0".equals(host)) return "Descargar";
		else if("0".equals(host)) return "Ver";
		return "";
	}

	/**
	 * Maps a language id, "0" to "5", to its name. Any other value gives "".
	 */
	public static String idiomas(String host){
		if("0".equals(host)) return "tipo desconocido";
		else if("1".equals(host)) return "Español";
		else if("2".equals(host)) return "Latino";
		else if("3".equals(host)) return "VOS";
		else if("4".equals(host)) return "VO";
		else if("5".equals(host)) return "Catalán";
		return "";
	}
	
	/**
	 * Maps the server id taken from an icon file name to a display name; the sponsor path is
	 * checked first, and an unknown id gives "".
	 */
	public static String servidores(String host){
		if("/images/hdsponsor".equals(host)) return "hd";
		else if("0".equals(host)) return "servidor desconocido";
		else if("1".equals(host)) return "emule";
		else if("2".equals(host)) return "bittorrent";
		else if("3".equals(host)) return "elitetorrent";
		else if("4".equals(host)) return "youtube";
		else if("5".equals(host)) return "mitele";
		else if("6".equals(host)) return "lasextaon";
		else if("7".equals(host)) return "antena3";
		else if("8".equals(host)) return "rapidshare";
		else if("9".equals(host)) return "fileserve";
		else if("10".equals(host)) return "rtvees";
		else if("11".equals(host)) return "uploaded";
		else if("12".equals(host)) return "mediafire";
		else if("13".equals(host)) return "mtv";
		else if("14".equals(host)) return "letitbit";
		else if("15".equals(host)) return "allmyvideos";
		else if("16".equals(host)) return "vidxden";
		else if("17".equals(host)) return "depositfiles";
		else if("18".equals(host)) return "bitshare";
		else if("19".equals(host)) return "filepost";
		else if("20".equals(host)) return "turbobit";
		else if("21".equals(host)) return "wupload";
		else if("22".equals(host)) return "modovideo";
		else if("23".equals(host)) return "divxstage";
		else if("24".equals(host)) return "oneficher";
		else if("25".equals(host)) return "zippyshare";
		else if("26".equals(host)) return "fooget";
		else if("27".equals(host)) return "vk";
		else if("28".equals(host)) return "freakshare";
		else if("29".equals(host)) return "filedino";
		else if("30".equals(host)) return "shareonline";
		else if("31".equals(host)) return "putlocker";
		else if("32".equals(host)) return "filebox";
		else if("33".equals(host)) return "jumbofiles";
		else if("34".equals(host)) return "shragle";
		else if("35".equals(host)) return "stagevu";
		else if("36".equals(host)) return "easybytez";
		else if("37".equals(host)) return "shareflare";
		else if("38".equals(host)) return "bulletupload";
		else if("39".equals(host)) return "filevelocity";
		else if("40".equals(host)) return "videobam";
		else if("41".equals(host)) return "uploadstation";
		else if("42".equals(host)) return "uploaz";
		else if("43".equals(host)) return "glumbo";
		else if("44".equals(host)) return "rapidgator";
		else if("45".equals(host)) return "fileserving";
		else if("46".equals(host)) return "filefactory";
		else if("47".equals(host)) return "gigasize";
		else if("48".equals(host)) return "refile";
		else if("49".equals(host)) return "vimple";
		else if("50".equals(host)) return "videoweed";
		else if("51".equals(host)) return "veevr";
		else if("52".equals(host)) return "vipfile";
		else if("53".equals(host)) return "crtvg";
		else if("54".equals(host)) return "vimeo";
		else if("55".equals(host)) return "fiberupload";
		else if("56".equals(host)) return "moevideos";
		else if("57".equals(host)) return "novamov";
		else if("58".equals(host)) return "uploading";
		else if("59".equals(host)) return "fileflyer";
		else if("60".equals(host)) return "nowvideo";
		else if("61".equals(host)) return "bayfiles";
		else if("62".equals(host)) return "piratebay";
		else if("63".equals(host)) return "movshare";
		else if("64".equals(host)) return "bupload";
		else if("65".equals(host)) return "sharpfile";
		else if("66".equals(host)) return "uploadjet";
		else if("67".equals(host)) return "henchfile";
		else if("68".equals(host)) return "uloadto";
		else if("69".equals(host)) return "z47upload";
		else if("70".equals(host)) return "muchshare";
		else if("71".equals(host)) return "magnovideo";
		else if("72".equals(host)) return "streamcloud";
		else if("73".equals(host)) return "cloudzer";
		else if("74".equals(host)) return "playedto";
		else if("75".equals(host)) return "allbox4";
		else if("76".equals(host)) return "mega";
		else if("77".equals(host)) return "videomega";
		else if("78".equals(host)) return "vidspot";
		else if("79".equals(host)) return "nowvideo";
		else if("80".equals(host)) return "upfiles";
		else if("81".equals(host)) return "uploadable";
		else if("82".equals(host)) return "streaminto";
		else if("83".equals(host)) return "nowdownload";
		else if("84".equals(host)) return "filemonkey";
		else if("85".equals(host)) return "uploadable";
		else if("86".equals(host)) return "shockshare";
		else if("87".equals(host)) return "oleup";
		else if("999".equals(host)) return "servidor desconocido";
		return "";
	}
}
