/*
 * Scrapes a movie website into menus of Item objects, with one static method per browsing step.
 * Each Item carries this class's channel name and, as its action, the name of the method that
 * handles the next step. mainlist leads to peliculas, generos, anyos, letras or search. The
 * category menus and search lead to peliculas2, movie listings lead to findvideos, and each mirror
 * found there leads to extracturl, which hands the rewritten player page to Navigation.findvideos.
 * Every page goes through read before any regular expression runs on it, and the only state
 * carried between calls is the Item passed in.
 */
package info.zalrotix.channels;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;
import info.zalrotix.core.Navigation;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class Peliculasaudiolatino {
    /**
     * Every Item built in this class gets this value as its channel, paired with an action naming
     * one of the methods below.
     */
    public static String CHANNEL_NAME = "peliculasaudiolatino";

    /**
     * Downloads a page, then repairs its text before any pattern sees it: the ISO-8859-1 bytes are
     * decoded again as UTF-8, and HTML entities are unescaped. For example, "ñ" arriving as the
     * two characters "Ã±" turns back into bytes C3 B1, and UTF-8 reads those as "ñ".
     */
    public static String read(String url) {
        String body = PluginTools.read(url);
        try {
            // The Latin-1 round trip keeps every character's byte value, so UTF-8 text that was
            // decoded with the wrong charset is rebuilt without loss.
            body = new String(body.getBytes("iso-8859-1"), "utf-8");
            // Unescaping turns &#039; into a quote, which the window.open pattern in findvideos
            // depends on.
            body = StringEscapeUtils.unescapeHtml4(body);
        } 
        catch (Exception e) { // Exception , UnsupportedEncodingException
            // The exception is only logged. The body returned is whatever was reached: the raw
            // download if the charset step threw, or the re-decoded text if unescaping threw.
            Log.e("Peliculasaudiolatino.read", ".", e);
        }
        return body;
    }
    
    /**
     * Builds the root menu and ignores its argument. The genre and year entries point at the site
     * root, because those menus are scraped from the home page; the search entry has no URL
     * because search builds one from item.extra.
     */
    public static Itemlist mainlist(Item item) {
        Log.d("Peliculasaudiolatino.mainlist", ".");
        Itemlist itemlist = new Itemlist();

        // Opciones disponibles para el canal
        itemlist.add( new Item(CHANNEL_NAME, "peliculas", "Últimas añadidas", "http://www.peliculasaudiolatino.tv/newest-movies/page/0.html")  );
        itemlist.add( new Item(CHANNEL_NAME, "peliculas", "Últimas actualizadas", "http://www.peliculasaudiolatino.tv/updated-movies/page/0.html")  );
        itemlist.add( new Item(CHANNEL_NAME, "generos", "Últimas por género", "http://www.peliculasaudiolatino.tv")  );
        itemlist.add( new Item(CHANNEL_NAME, "anyos", "Últimas por año", "http://www.peliculasaudiolatino.tv")  );
        itemlist.add( new Item(CHANNEL_NAME, "peliculas", "Las más vistas", "http://www.peliculasaudiolatino.tv/most-viewed-movies/page/0.html")  );
        itemlist.add( new Item(CHANNEL_NAME, "peliculas", "Las más valoradas", "http://www.peliculasaudiolatino.tv/top-rated-movies/page/0.html")  );
        itemlist.add( new Item(CHANNEL_NAME, "letras", "Todas por orden alfabético", "http://www.peliculasaudiolatino.tv/browse-movies.html")  );
        itemlist.add( new Item(CHANNEL_NAME, "search", "Buscar...", "")  );
        return itemlist;
    }

    /**
     * Expects the search text in item.extra; for example, "lost river" is encoded as "lost+river"
     * in the query. Results are parsed by peliculas2, because the result page uses the same row
     * layout as genre, year and letter pages.
     */
    public static Itemlist search(Item item) {
        Log.d("Peliculasaudiolatino.search", ".");
        Itemlist itemlist = new Itemlist();

        // If extra is null or the fetch or parse throws, the error is logged and an empty list is
        // returned, and item.url may keep the search URL.
        try {
            // Codifica el nombre a buscar
            item.url = "http://www.peliculasaudiolatino.tv/result.php?q=" + URLEncoder.encode(item.extra, "utf-8") + "&type=search&x=0&y=0";
            
            // Devuelve los resultados
            itemlist = peliculas2(item);
            
            // Borra la url de búsqueda
            item.url = "";
        } 
        catch (Exception e) { // UnsupportedEncodingException
            Log.e("Peliculasaudiolatino.search", ".", e);
        }
        
        return itemlist;
    }

    /**
     * Parses the listing pages reached from mainlist (newest, updated, most viewed, top rated).
     * Each cell gives a link, a poster and an alt text, and becomes a findvideos entry; a pager
     * entry back to this method is added when the page has a next link.
     */
    public static Itemlist peliculas(Item item) {
        Log.d("Peliculasaudiolatino.peliculas", "item=" + item);
        Itemlist itemlist = new Itemlist();

        // Descarga la página
        String body = read(item.url);
        
        // Extrae las entradas de la página
        //<td class="tdm" valign="top" width="100">
        //<a href="/portraits/en/lost-river-2.html">
        //<img src="http://www.peliculasaudiolatino.tv/images/jsrsrq1t6w.jpeg" alt="Lost River" /></a>
        //</td>
        String patron = "<td class=.*?<a href=\"([^\"]+)\"><img src=\"([^\"]+)\" alt=\"([^\"]+)\"";
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        for (String[] match : matches) {
            // Capture groups come back in order, so match[0] is the link, match[1] the poster and
            // match[2] the alt text used as the title.
            String scrapedurl = match[0];
            String scrapedthumbnail = match[1];
            String scrapedtitle = match[2];
            // Links on these pages are relative (such as /portraits/en/lost-river-2.html), so they
            // are resolved against the page URL.
            String url = PluginTools.urljoin(item.url, scrapedurl);
            String thumbnail = scrapedthumbnail;
            String title = scrapedtitle.trim();        
            Log.d("Peliculasaudiolatino.peliculas","title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
            // The title and poster are also stored as content details, and item.extra is carried
            // down to the findvideos step.
            itemlist.add( new Item()
                    .setChannel(CHANNEL_NAME)
                    .setAction("findvideos")
                    .setTitle(title)
                    .setUrl(url)
                    .setThumbnail(thumbnail)
                    .setExtra(item.extra)
                    .setFolder(true)
                    .setHasContentDetails(true)
                    .setContentType(Item.CONTENT_TYPE_MOVIE)
                    .setContentTitle(title)
                    .setContentThumbnail(thumbnail)
            );
        }
        
        // Extrae la marca de siguiente página
        String next_page = PluginTools.find_single_match(body, "<a href=\"([^\"]+)\">Siguiente >>");
        Log.d("Peliculasaudiolatino.peliculas", "next_page=" + next_page);
        // An empty result means no next link, so the last page gets no pager entry.
        if (!next_page.equals("")) {
            // The pager calls this same method, so the next page is parsed with the same pattern.
            itemlist.add(new Item(CHANNEL_NAME, "peliculas", ">> Página siguiente", PluginTools.urljoin(item.url, next_page), "", "", "", true));
        }

        return itemlist;
    }

    /**
     * Parses result rows shared by search, genre, year and letter pages. Each row gives a link, a
     * poster, a bold title and a bold plot text, and becomes a findvideos entry that also carries
     * the plot.
     */
    public static Itemlist peliculas2(Item item) {
        Log.d("Peliculasaudiolatino.peliculas2", "item=" + item);
        Itemlist itemlist = new Itemlist();
                        
        // Descarga la página
        String body = read(item.url);
        
        // Extrae las entradas de la página
        //<td> width="60" valign="top">
        //<a href="/portraits/developer-al-galax.html"><img src="http://www.peliculasaudiolatino.tv/images/59jeaah7iu.jpeg" alt="Developer" /></a>
        //</td>
        //<td><b><a href="/movies/developer-2014.html">Developer (2014)</a></b></td>
        //<td><b>La trama se centra en dos desarrolladores de videojuegos...</b></td>
        //<td><b>558 views / 3.2</b> / comments (0)</td>
        String patron = "<td height=90 valign=top width=60>.*?<a href=\"([^\"]+)\"><img src=\"([^\"]+)\" .*?<b>([^<]+)</b>.*?<td><b>([^<]+)</b></td>";
        // Group order: link, poster, title, plot.
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        for (String[] match : matches) {
            String scrapedurl = match[0];
            String scrapedthumbnail = match[1];
            String scrapedtitle = match[2].trim();
            String scrapedplot = match[3];
            // As in peliculas, the detail link is resolved against the page URL.
            String url = PluginTools.urljoin(item.url, scrapedurl);
            String thumbnail = scrapedthumbnail;
            String title = scrapedtitle.trim();
            String plot = scrapedplot;
            Log.d("Peliculasaudiolatino.peliculas2","title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
            itemlist.add(new Item()
                    .setChannel(CHANNEL_NAME)
                    .setAction("findvideos")
                    .setTitle(title)
                    .setUrl(url)
                    .setThumbnail(thumbnail)
                    .setPlot(plot)
                    .setFolder(true)
                    .setHasContentDetails(true)
                    .setContentType(Item.CONTENT_TYPE_MOVIE)
                    .setContentTitle(title)
                    .setContentThumbnail(thumbnail)
                    .setContentPlot(plot)
            );
        }    
        
        // Extrae la marca de siguiente página
        String next_page = PluginTools.find_single_match(body, "<a href='([^']+)'>Siguiente >>");
        Log.d("Peliculasaudiolatino.peliculas", "next_page=" + next_page);
        // On these pages the next link is single-quoted, unlike in peliculas. The pager action is
        // peliculas2, so later pages keep the row pattern.
        if (!next_page.equals("")) {
            itemlist.add(new Item(CHANNEL_NAME, "peliculas2", ">> Página siguiente", PluginTools.urljoin(item.url, next_page), "", "", "", true));
        }

        return itemlist;
    }

    /**
     * Narrows the home page to the centered block after the "Alfabeticamente" heading, then turns
     * each link in it into a peliculas2 entry titled with its letter. For example, a link labeled
     * "A" points to browse-mp-1.html.
     */
    public static Itemlist letras(Item item) {
        Log.d("Peliculasaudiolatino.letras", "item=" + item);
        Itemlist itemlist = new Itemlist();

        // Descarga la página
        String body = read(item.url);
        
        // Extrae el bloque de las letras
        body = PluginTools.find_single_match(body, "<h4>Alfabeticamente </h4><br[^<]+<center>(.*?)</center>");
        
        // Extrae las entradas de la página
        //<a href="http://www.peliculasaudiolatino.tv/browse-mp-1.html">A</a>
        String patron = "<a href=\"([^\"]+)\">([^<]+)</a>";
        // Only links whose text has no markup match, because the title group stops at the first
        // '<'.
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        for (String[] match : matches) {
            String scrapedurl = match[0];
            String scrapedthumbnail = "";
            String scrapedtitle = match[1];
            String scrapedplot = "";
            String url = PluginTools.urljoin(item.url, scrapedurl);
            String thumbnail = scrapedthumbnail;
            String title = scrapedtitle; 
            String plot = scrapedplot;
            Log.d("Peliculasaudiolatino.letras", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
            itemlist.add(new Item(CHANNEL_NAME, "peliculas2", title, url, thumbnail, plot, "", true));
        }

        return itemlist;
    }

    /**
     * Cuts the home page down to the span from the "Generos" heading to the first closing div,
     * then keeps only links whose address starts with the site's genre prefix. For example,
     * genre-romance-1.html becomes a peliculas2 entry titled "Romance".
     */
    public static Itemlist generos(Item item) {
        Log.d("Peliculasaudiolatino.generos", "item=" + item);
        Itemlist itemlist = new Itemlist();

        // Descarga la página
        String body = read(item.url);
        
        // Extrae el bloque de los géneros
        body = PluginTools.find_single_match(body, "<span>Generos</span>(.*?)</div>");
        Log.d("Peliculasaudiolatino.generos", "body=" + body);
       
        // Extrae las entradas de la página
        //<li><a href="http://www.peliculasaudiolatino.tv/genre-romance-1.html"><span>Romance</span></a></li>
        String patron = "<li><a href=\"(http://www.peliculasaudiolatino.tv/genre[^\"]+)\"><span>([^<]+)</span></a>";
        // Links in the block that lack the genre prefix or the span around their text produce no
        // entry.
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        for (String[] match : matches) {
            String scrapedurl = match[0];
            String scrapedthumbnail = "";
            String scrapedtitle = match[1];
            String scrapedplot = "";
            String url = PluginTools.urljoin(item.url, scrapedurl);
            String thumbnail = scrapedthumbnail;
            String title = scrapedtitle.trim();
            String plot = scrapedplot;
            Log.d("Peliculasaudiolatino.generos", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
            itemlist.add(new Item(CHANNEL_NAME, "peliculas2", title, url, thumbnail, plot, "", true));
        }

        return itemlist;
    }


    /**
     * Same flow as generos, but for the block after the heading that starts with "Ultimos A". Each
     * year link, such as year-2013/pag-1.html with text "2013", becomes a peliculas2 entry.
     */
    public static Itemlist anyos(Item item) {
        Log.d("Peliculasaudiolatino.anyos", "item=" + item);
        Itemlist itemlist = new Itemlist();

        // Descarga la página
        String body = read(item.url);
        // Logs a fixed slice of the page, clamped with Math.min so short pages cannot throw. A
        // 19000-character body logs characters 18900 to 19000, and a 500-character body logs an
        // empty string.
        Log.d("Peliculasaudiolatino.anyos", "body=" + body.substring(Math.min(18900, body.length()), Math.min(19900, body.length())));
        
        // Extrae el bloque de los años
        body = PluginTools.find_single_match(body, "<span>Ultimos A(.*?)</div>");
        Log.d("Peliculasaudiolatino.anyos", "body=" + body);
       
        // Extrae las entradas de la página
        //<li><a href="http://www.peliculasaudiolatino.tv/year-2013/pag-1.html"><span>2013</span>
        String patron = "<li><a href=\"(http://www.peliculasaudiolatino.tv/year[^\"]+)\"><span>([^<]+)</span>";
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        for (String[] match : matches) {
            String scrapedurl = match[0];
            String scrapedthumbnail = "";
            String scrapedtitle = match[1];
            String scrapedplot = "";
            String url = PluginTools.urljoin(item.url, scrapedurl);
            String thumbnail = scrapedthumbnail;
            String title = scrapedtitle; 
            String plot = scrapedplot;
            Log.d("Peliculasaudiolatino.anyos", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
            itemlist.add(new Item(CHANNEL_NAME, "peliculas2", title, url, thumbnail, plot, "", true));
        }
        
        return itemlist;
    }

    /**
     * Turns each table row of the movie page that opens a player window into a mirror entry. Its
     * title comes from the row's server, quality and audio tooltips, and its URL is the
     * window.open target resolved against the movie page.
     */
    public static Itemlist findvideos(Item item) {
        Log.d("Peliculasaudiolatino.findvideos", "item=" + item);
        Itemlist itemlist = new Itemlist();
        
        // Descarga la página
        String body = read(item.url);
        
        // Extrae las entradas de la página
        //<td align="center">
        //<img src="http://www.peliculasaudiolatino.tv/img/total.png" />
        //</td>
        //<td align="center"><img src="http://www.peliculasaudiolatino.tv/img/lc.png" class="tooltip" original-title="Idioma. Castellano" alt="" /></td>
        //<td align="center"><img src="http://www.peliculasaudiolatino.tv/img/cc.png" class="tooltip" original-title="Calidad. HD-RIP" alt="" /></td>
        //<td align="left" class="tooltip" original-title="Servidor. Nowvideo.sx">&nbsp;&nbsp;Nowvideo.sx</td>
        //<td align="center" class="tooltip" original-title="Audio. ">&nbsp;&nbsp;Español</td>
        //<td align="center" class="tooltip" original-title="Calidad. ">&nbsp;&nbsp;HD</td>
        //<td align="left" class="tooltip" original-title="Formato. ">&nbsp;&nbsp;HD-RIP</td>
        //<td align="center" class="tooltip" original-title="Agregada : 04-11-2013 20:18 by [administrator]">&nbsp;&nbsp;913590</td>
        //<td align="center" class="tooltip" original-title="Ver Película" id="date4i" ><a href="javascript:void(window.open(&#039;/watch/18255/userano-vs-mutantes-laser-3d.html&#039;,null,&#039;fullscreen=yes,toolbar=no,scrollbars=no&#039;));" ><img src="http://www.peliculasaudiolatino.tv/img/pelicula-play2.png"></a></td>
        //</tr>        
        String patron = "<tr[^>]*>((?:(?!<tr).)*?window.open.*?)</tr>";
        // The tempered group (?:(?!<tr).) stops any capture from crossing another row start, so
        // each match holds exactly one row even though lazy matching began at an earlier row.
        ArrayList<String[]> matches = PluginTools.find_multiple_matches(body, patron);
        for (String[] match : matches) {
            // The dot stands for the opening parenthesis; the quote after it exists only because
            // read unescaped &#039;.
            String scrapedurl = PluginTools.find_single_match(match[0], "window.open.'([^']+)'");
            // In each tooltip pattern the dot stands for the period after the label, and the
            // capture runs up to the next '<'. A missing label yields an empty string.
            String servidor = PluginTools.find_single_match(match[0], "Servidor. ([^<]+)<");
            String audio = PluginTools.find_single_match(match[0], "Audio. ([^<]+)<");
            String calidad = PluginTools.find_single_match(match[0], "Calidad. ([^<]+)<");
            String formato = PluginTools.find_single_match(match[0], "Formato. ([^<]+)<");
            // Quality and audio are appended in brackets only when present. Server "X", quality
            // "HD" and no audio give "Mirror en X [HD]".
            String title = "Mirror en " + servidor + " ";
            
            if (!"".equals(calidad)) {
                title += "[" + calidad + "]";
            }
            
            if (!"".equals(audio)) {
                title += "[" + audio + "]";
            }

            // The window.open target is relative (such as /watch/18255/...), so it is resolved
            // against the movie page URL.
            String url = PluginTools.urljoin(item.url, scrapedurl);
            String thumbnail = "";
            Log.d("Peliculasaudiolatino.findvideos", "title=[" + title + "], url=[" + url + "], thumbnail=[" + thumbnail + "]");
            // The mirror is linked to the movie item, and opening it runs extracturl.
            itemlist.add(new Item()
                    .setChannel(CHANNEL_NAME)
                    .setAction("extracturl")
                    .setTitle(title)
                    .setUrl(url)
                    .setFolder(true)
                    .setParentContent(item)
            );
        }
        
        Log.d("Peliculasaudiolatino.findvideos", "FIN DE FINDVIDEOS");
       
        return itemlist;        
    }

    /**
     * Downloads a mirror's watch page and rewrites the site's own player addresses into the
     * matching video host addresses. The whole rewritten text, not a URL, is then given to
     * Navigation.findvideos, and each video it returns is linked to the mirror item.
     */
    public static Itemlist extracturl(Item item) {
        Log.d("Peliculasaudiolatino.extracturl", "item=" + item);

        // Descarga la página
        String body = read(item.url);

        body = body.replaceAll("www.peliculasaudiolatino.tv/show/vidbux.php\\?url\\=", "www.vidbux.com/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/vidxden.php\\?url\\=", "www.vidxden.com/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/v/pl/play.php\\?url\\=", "www.putlocker.com/embed/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/v/mv/play.php\\?url\\=", "www.modovideo.com/frame.php\\?v\\=");
        body = body.replaceAll("www.peliculasaudiolatino.tv/v/ss/play.php\\?url\\=", "www.sockshare.com/embed/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/v/vb/play.php\\?url\\=", "vidbull.com/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/v/vk/play.php\\?url\\=", "vk.com/video_ext.php\\?oid\\=");
        body = body.replaceAll("www.peliculasaudiolatino.tv/v/ttv/play.php\\?url\\=", "www.tumi.tv/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/sockshare.php\\?url\\=", "www.sockshare.com/embed/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/moevide.php\\?url\\=", "moevideo.net/\\?page=video&uid\\=");
        
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/novamov.php\\?url\\=", "www.novamov.com/video/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/movshare.php\\?url\\=", "www.movshare.net/video/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/divxstage.php\\?url\\=", "www.divxstage.net/video/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/tumi.php\\?url\\=", "www.tumi.tv/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/playerto.php\\?url\\=", "played.to/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/putlocker.php\\?url\\=", "www.firedrive.com/embed/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/putlocker.php\\?url\\=", "www.firedrive.com/embed/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/nowvideo1.php\\?url\\=", "www.nowvideo.sx/video/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/movshare.php\\?url\\=", "www.movshare.net/video/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/videoweed.php\\?url\\=", "www.videoweed.es/file/");
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/streamin.php\\?url\\=", "streamin.to/");
        // A bare '?' has no special meaning in a replacement string, so this one needs no
        // backslash.
        body = body.replaceAll("www.peliculasaudiolatino.tv/show/netu.php\\?url\\=", "netu.tv/watch_video.php?v=");

        // This runs after the rewrites, so encoded ampersands inside the rewritten links become
        // real query separators; "id%26t=1" becomes "id&t=1".
        body = body.replaceAll("%26", "&");
                
        // The page text is searched as a whole, so links anywhere on the page, not only the
        // rewritten ones, can produce entries.
        Itemlist itemlist = Navigation.findvideos(body);
        
        Log.d("Peliculasaudiolatino.findvideos", "itemlist de " + itemlist.size() + " elementos");

        // Each found video keeps the mirror item as its parent.
        for (Item videoItem : itemlist.getArrayList()) {
            videoItem.setParentContent(item);
        }
        
        return itemlist;
    }
}
