package info.zalrotix.channels;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;
import info.zalrotix.core.Navigation;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * Scraper for a second site with the same method-per-action structure.
 */
public class Peliculasmx {
    public static String CHANNEL_NAME = "Peliculasmx";
    private static ArrayList<Header> CHANNEL_REQUEST_HEADERS = null;
        
    /**
     * Downloads through the cookie-aware reader, so cookies set by earlier pages are sent again.
     */
    public static String read(String url) {
        String body = PluginTools.readWithCookies(url, null, null);

        return body;
    }
	
    public static Itemlist mainlist(Item item) {
        Log.d("Peliculasmx.mainlist", ".");
        Itemlist itemlist = new Itemlist();

        // Opciones disponibles para el canal
        itemlist.add( new Item(CHANNEL_NAME, "peliculas", "Últimas añadidas", "http://www.peliculasmx.net/").setExtra("http://www.peliculasmx.net/") );
        itemlist.add( new Item(CHANNEL_NAME, "generos", "Últimas por género", "http://www.peliculasmx.net/") );
        itemlist.add( new Item(CHANNEL_NAME, "letras", "Últimas por letra", "http://www.peliculasmx.net/") );
        itemlist.add( new Item(CHANNEL_NAME, "search", "Buscar...", "") );

        return itemlist;
    }
    
    /**
     * Expects the search text in item.extra; if encoding or parsing throws, an empty list is
     * returned and item.url and item.extra may keep the search URL.
     */
    public static Itemlist search(Item item) {
        Log.d("Peliculasmx.search", ".");
        Itemlist itemlist = new Itemlist();
        
        try {
            // Codifica el nombre a buscar
            String buscado = item.extra;
            item.url = "http://www.peliculasmx.net/buscar/?q=" + URLEncoder.encode(item.extra, "utf-8");
            
            // Devuelve los resultados; extra holds the search address that the next page builds on
            item.extra = item.url;
            itemlist = peliculas(item);
            
            // Borra la url de búsqueda
            item.url = "";
            item.extra = buscado;
        } 
        catch (Exception e) { // UnsupportedEncodingException
            Log.e("Peliculasmx.search", ".", e);
        }

        return itemlist;
    }

    public static Itemlist letras(Item item) {
        Log.d("Peliculasmx.letras", "item=" + item);
        Itemlist itemlist = new Itemlist();
        
        // Descarga la página
        String body = read(item.url);
        
        // Extrae el bloque de las letras
        //<ul class="lstinl lstins lsti">
        body = PluginTools.find_single_match(body, "<ul class=\"lstinl(.*?)</ul>");
        
        // Extrae las entradas de la página
        //<li class="lstin lsti"><a href="/letra/letter-a/">A</a></li>
        String patron = "<a href=\"([^\"]+)[^>]+>([^<]+)</a>";
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        for (String[] match : matches) {
            String url = PluginTools.urljoin(item.url, match[0]);
            String thumbnail = "";
            String title = match[1]; 	
            Log.d("Peliculasmx.letras", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
            itemlist.add(new Item(CHANNEL_NAME, "peliculas", title, url, thumbnail, "", "", true).setExtra(url));
        }

        return itemlist;
    }
    
    /**
     * Scans the whole page for titled list links and keeps the ones that look like genres.
     */
    public static Itemlist generos(Item item) {
        Log.d("Peliculasmx.generos", "item=" + item);
        Itemlist itemlist = new Itemlist();

        // Descarga la página
        String body = read(item.url);
        String patron = ">.*?<li><a title=\"(.*?)\" href=\"(.*?)\"";
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        for (String[] match : matches) {
            // The dot in ".html" matches any character; "genre.html" becomes "genre/page/".
            String url = match[1].replaceAll(".html", "/page/0.html");
            url = url.replaceAll("/page/0.html", "/page/");
            String thumbnail = "";
            String title = match[0];
            Log.d("Peliculasmx.generos", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
        	// Short, non-empty titles other than the login link are treated as genres; longer
        	// titles are dropped.
        	if (!"".equals(title) && title.length() < 20 && !"Iniciar Sesion".equals(title)) {
        		itemlist.add(new Item(CHANNEL_NAME, "peliculas", title, url, thumbnail, "", "", true).setExtra(url));
        	}
        }

        return itemlist;
    }

    public static Itemlist peliculas(Item item) {
        Log.d("Peliculasmx.peliculas", "item=" + item);
        Itemlist itemlist = new Itemlist();
                        
        // Descarga la página
        String body = read(item.url);
        Log.d("Peliculasmx.peliculas", "body" + body);
        
        // Extrae las entradas de la página
        //<li>
        //<div class="box-top">
        //<h2 class="titpeli"><a href="http://www.peliculasmx.net/watch-gone-2013-online-gratis/" title="Ver Ahora HD 720p - Secuestro ::: tt2749244">Ver Ahora HD 720p - Secuestro</a></h2><span class='q'>BR-Rip</span>
        //</div>
        //<div class='peli_img_img'>
        //<span>
        //<center><a href="http://www.peliculasmx.net/watch-gone-2013-online-gratis/" title="peliculasmx   "><img class='imgnotex' src="http://4.bp.blogspot.com/-OVMCg7BoB8A/UdlWo0MVoxI/AAAAAAAALsw/vIJWQdc4OGw/w150-h200-c/Blood+Ties.jpg" alt="portadas" title="portadas" /></a>
        //</center>
        //</div>
        //<div class="box-bottom">
        //<div class="fixyear">
        //<strong>Fecha de estreno:</strong> 2013
        //</div>
        //<div class="star-box idTabs">
        //<div class="imdb_r">
        //<span itemprop="rating">
        //<div>
        //<strong>Idioma</strong>: <img src="http://www.peliculasmx.net/templates/smm/images/flags/la.png" height="18" width="18" />                </div>
        //<div>
        //<strong>Calidad</strong> <a href="http://www.peliculasmx.net/movies/brrip/" style="color:#002197"> [+]</a>: BR-Rip                </div>
        //</span>
        //</div>
        //</div>
        //<strong>Reparto:</strong> Natalie Dormer, Liam Cunningham, Lisa Harrow, Aoife Duffin, Moe Dunford, Peter Mullan y Stephen Rea. </br><strong>Genero:</strong> Drama | Suspense | 
        //<a class="more-link" href="http://www.peliculasmx.net/watch-gone-2013-online-gratis/">Leer más &rarr;</a>
        //</li>
        //<li>
        //<div class="box-top">
        //<h2 class="titpeli"><a href="http://www.peliculasmx.net/online-championship-2013/" title="Ver Ahora HD 720p - Championship">Ver Ahora HD 720p - Championship</a></h2><span class='q'>HD 720p</span></div>
        // <div class='peli_img_img'>
        // <span>
        //<center><a href="http://www.peliculasmx.net/online-championship-2013/" ><img class='imgnotex' src="http://www.peliculasmx.net/cc_images/6/57/6079.jpg" alt="Championship" title="Championship" /></a>
        //</center>
        //</div>

        String patron = "<h2 class=\"titpeli.*?<a href=\"([^\"]+)\" title=\"([^\"]+)\".*?peli_img_img.>.*?<img [^>]*src=\"([^\"]+)\".*?<strong>Idioma</strong>:.*?/>([^\"]+)</div>.*?<strong>Calidad</strong>.*?: ([^\"]+?)\\s*</div>";
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        for (String[] match : matches) {
           	String url = match[0];
            String title = match[1] + " [" + match[4] + "]";
           	String thumbnail = match[2];
            Log.d("Peliculasmx.peliculas", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
           	itemlist.add(new Item()
               		.setChannel(CHANNEL_NAME)
               		.setAction("findvideos")
               		.setTitle(title)
               		.setUrl(url)
               		.setThumbnail(thumbnail)
               		.setFolder(true)
               		.setHasContentDetails(true)
               		.setContentTitle(title)
               		.setContentThumbnail(thumbnail)
           		);
        }
        
        // Extrae la marca de siguiente página
        try {
        	// The current page number is the bold text in a span; the next page is that number
        	// plus one.
        	String next_page = PluginTools.find_single_match(body, "<span><b>(.*?)</b></span>");
        	Log.d("Peliculasmx.peliculas", "next_page=" + next_page);
        	if (!next_page.equals("")) {
        		// A non-numeric match throws here, and the catch drops only the next item while
        		// keeping the movies found.
        		int num = Integer.parseInt(next_page) + 1;
        		String next_page_url = item.extra + (item.extra.contains("?") ? "&" : "?") + "page=" + String.valueOf(num);
        		Log.d("Peliculasmx.peliculas", "next_page_url=" + next_page_url);
        		itemlist.add(new Item(CHANNEL_NAME, "peliculas", ">> Página siguiente", next_page_url, "", "", "", true).setExtra(item.extra));
        	}
        } catch (Exception e) {
        	Log.e("Peliculasmx.peliculas", ".", e);
        }

        return itemlist;
    }

    /**
     * Lists one mirror per option tab and iframe pair on a movie page, and stores its synopsis.
     */
    public static Itemlist findvideos(Item item) {
         Log.d("Peliculasmx.findvideos", "item=" + item);
         Itemlist itemlist = new Itemlist();
         
         // Descarga la página
         String body = read(item.url);
         Log.d("Peliculasmx.findvideos", "body=" + body);
         
         // The plot is set on the item before it becomes the parent of the mirrors, so they carry
         // the synopsis.
         item.contentPlot = PluginTools.htmlclean(PluginTools.find_single_match(body, "<div class=\"sinoptxt[^>]+>(.*?)</div>")); 
         Log.d("Peliculasmx.findvideos", "contentPlot=" + item.contentPlot);
         

         //<li><a href="#ms-options1"><font size='3px'><b>Opcion 4</b></font><br />BR-Rip Calidad</a></li>
         //<iframe src="http://www.kingstreamz.com/embed-7a9dzoale4dk-650x380.html" frameborder="0" width="650" height="380" scrolling="no" allowfullscreen="true" webkitallowfullscreen="true" mozallowfullscreen="true"></iframe>
         String patron = "<li><a href=\"#ms.*?\">([^\"]+)</a></li>.*?<iframe src=\"(.*?)\"";
         ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
         for (String[] match : matches) {
        	 String url = match[1];
        	 String title = match[0].trim().replaceAll("Opcion", "Mirror");
        	 itemlist.add(new Item()
	 		 		.setChannel(CHANNEL_NAME)
	 		 		.setAction("extract_url")
	 		 		.setTitle(title)
	 		 		.setUrl(url)
	 		 		.setFolder(true)
	 		 		.setParentContent(item)
	 		 	);
          }

         return itemlist;        
     }

    /**
     * The iframe URL itself is handed to Navigation.findvideos; the downloaded page is used only
     * for logging.
     */
    public static Itemlist extract_url(Item item) {
    	Log.d("Peliculasmx.extract_url", "item=" + item);

    	String data = read(item.url);
    	Log.d("Peliculasmx.extract_url", "data=" + data);

        Itemlist itemlist = Navigation.findvideos(item.url);
        
        Log.d("Peliculasmx.get_extract_url", "itemlist de " + itemlist.size() + " elementos");

        for (Item videoItem : itemlist.getArrayList()) {
            videoItem
                    .setParentContent(item)
                    .setTitle(videoItem.title);
        }
        
        return itemlist;
     }
}
