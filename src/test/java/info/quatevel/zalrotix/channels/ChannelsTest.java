/*
 * Checks every channel by walking it step by step. Each step hands an Item to
 * Navigation.getNextItems and picks a row of the returned Itemlist by its exact title, so the
 * expected titles, addresses, thumbnails and plots are what each channel's parser makes of the
 * saved pages. The helpers find a channel in the channel list, find a row by title, check where a
 * row leads, and follow a row through findvideos to its playable link. Requests are recorded in
 * sites.requests, which lets some tests check the form bodies sent. The last test runs the global
 * search over all channels at once.
 */
package info.quatevel.zalrotix.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

import info.quatevel.zalrotix.SitesTest;
import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.core.Navigation;

/**
 * Walks each channel as the program does, through Navigation.getNextItems, on the pages under
 * src/test/resources/pages.
 */
public class ChannelsTest extends SitesTest {

	@Override
	protected File pagesFolder() {
		// The path is relative, so the tests rely on the project root being the working directory.
		return new File("src/test/resources/pages");
	}

	/** The channel's entry in the channel list. */
	static Item channel(String name) {
		// Rows of the channel list are matched on their channel field, not their title, so callers
		// pass the short name such as animeflv. An unknown name fails the test with that name as
		// the message.
		for (Item item : Navigation.getNextItems(new Item("navigation", "canales", "Canales", "")).getArrayList())
			if (name.equals(item.channel))
				return item;
		throw new AssertionError(name);
	}

	/**
	 * Returns the first row whose title equals the text exactly. When none does, the failure lists
	 * every title, so a changed page or parser shows what came out instead.
	 */
	static Item row(Itemlist itemlist, String title) {
		for (Item item : itemlist.getArrayList())
			if (title.equals(item.title))
				return item;
		throw new AssertionError(title + " is not among " + titles(itemlist));
	}

	/**
	 * Checks the three fields that decide where a row leads: the action Navigation dispatches on,
	 * the address it opens and the image shown beside it.
	 */
	static void assertRow(Item item, String action, String url, String thumbnail) {
		assertEquals(action, item.action);
		assertEquals(url, item.url);
		assertEquals(thumbnail, item.thumbnail);
	}

	/** The links that the item's findvideos gives, resolved as Navigation resolves them. */
	static void assertFinds(Item item, String server, String url) {
		Itemlist videos = Navigation.getNextItems(item);
		// Only the first link of the list is checked.
		Item video = videos.getArrayList().get(0);
		// A channel may hand back an extract_url row first. One more getNextItems step resolves it
		// to the play row.
		if ("extract_url".equals(video.action))
			video = Navigation.getNextItems(video).getArrayList().get(0);
		// The final row must be playable, with the connector's name in server and the host address
		// that connector found.
		assertEquals("play", video.action);
		assertEquals(server, video.server);
		assertEquals(url, video.url);
	}

	@Test
	public void animeflv() {
		Itemlist menu = Navigation.getNextItems(channel("animeflv"));
		assertEquals(Arrays.asList("Últimos episodios", "Series", "OVAS", "Peliculas", "Buscar..."), titles(menu));
		// Series opens a submenu, so En emisión is one level below the menu rows.
		Itemlist series = Navigation.getNextItems(row(Navigation.getNextItems(row(menu, "Series")), "En emisión"));

		// Listings end with a pager row whose url is the next page. Here the series list has two
		// titles and then the pager.
		assertEquals(Arrays.asList("Uzumaki", "Shin Chan", ">> Página siguiente"), titles(series));
		assertRow(row(series, "Uzumaki"), "episodios", "http://animeflv.net/anime/uzumaki.html", "http://animeflv.net/uploads/animes/thumbs/1216.jpg");
		// The plot keeps the inline markup of the page text.
		assertEquals("Una ciudad <b>maldita</b>.", row(series, "Uzumaki").plot);
		assertEquals("http://animeflv.net/animes/en-emision/?orden=nombre&mostrar=series&page=2", row(series, ">> Página siguiente").url);
		// fanart is the channel's banner address, not something read from the listing, and the row
		// carries it for the screen's banner.
		assertEquals("http://media.videoapp.example/zalrotix/banners/animeflv.png", row(series, "Uzumaki").fanart);

		Itemlist episodes = Navigation.getNextItems(row(series, "Uzumaki"));
		assertEquals(Arrays.asList("1x01", "1x02"), titles(episodes));
		assertEquals("http://animeflv.net/ver/uzumaki-1.html", episodes.getArrayList().get(0).url);
		// The first episode's findvideos resolves to an embed link on the host.
		assertFinds(episodes.getArrayList().get(0), "playedto", "http://played.to/embed-abc123.html");
	}

	@Test
	public void divxatope() {
		Itemlist menu = Navigation.getNextItems(channel("divxatope"));
		assertEquals(Arrays.asList("Películas", "Series", "Buscar..."), titles(menu));
		// Películas opens a submenu of sections before any film list.
		Itemlist sections = Navigation.getNextItems(row(menu, "Películas"));
		assertEquals(Arrays.asList("Estrenos", "DVDRip"), titles(sections));
		Itemlist movies = Navigation.getNextItems(row(sections, "Estrenos"));

		assertEquals(Arrays.asList("Matrix (DVDRip & castellano)", "Doctor Who (7x05 HDTV)", ">> Página siguiente"), titles(movies));
		assertRow(row(movies, "Matrix (DVDRip & castellano)"), "findvideos", "http://www.divxatope.com/descargar/matrix", "http://www.divxatope.com/uploads/matrix.jpg");
		assertEquals("http://www.divxatope.com/peliculas/estrenos/pg/2", row(movies, ">> Página siguiente").url);

		Itemlist mirrors = Navigation.getNextItems(row(movies, "Matrix (DVDRip & castellano)"));
		assertEquals(Arrays.asList("Vídeo en torrent", "Mirror en allmyvideos (DVDRip) (Castellano) (Ver en linea)", "Mirror en streamcloud (DVDRip) (Castellano) (Descargar)"), titles(mirrors));
		// The first mirror is the torrent file itself. The film's synopsis is copied onto the
		// mirror rows as contentPlot.
		assertEquals("http://www.divxatope.com/torrents/matrix.torrent", mirrors.getArrayList().get(0).url);
		assertEquals("Neo descubre la verdad.", mirrors.getArrayList().get(0).contentPlot);
		// The second mirror, not the torrent, is the one followed to a host link.
		assertFinds(mirrors.getArrayList().get(1), "allmyvideos", "http://allmyvideos.net/abc123");
	}

	@Test
	public void documaniatv() {
		Itemlist menu = Navigation.getNextItems(channel("documaniatv"));
		assertEquals(Arrays.asList("Últimos añadidos", "Últimos por categorías", "Últimos por canal"), titles(menu));
		Itemlist videos = Navigation.getNextItems(row(menu, "Últimos añadidos"));

		assertEquals(Arrays.asList("El oso", "Roma", ">> Página siguiente"), titles(videos));
		assertRow(row(videos, "El oso"), "findvideos", "http://www.documaniatv.com/naturaleza/el-oso.html", "http://www.documaniatv.com/uploads/thumbs/oso.jpg");
		assertEquals("La vida del oso pardo & su invierno", row(videos, "El oso").plot);
		assertEquals("http://www.documaniatv.com/newvideos.html?&page=2", row(videos, ">> Página siguiente").url);

		// Listing rows already carry findvideos, so the video row itself is resolved with no
		// mirror list in between.
		assertFinds(row(videos, "El oso"), "novamov", "http://www.novamov.com/video/abcdefghijklm");
	}

	@Test
	public void filmpertutti() {
		Itemlist menu = Navigation.getNextItems(channel("filmpertutti"));
		// This channel's labels are Italian, including the search row and the pager title.
		assertEquals(Arrays.asList("Ultimi film inseriti", "Categorie film", "Serie TV", "Anime Cartoon", "Search..."), titles(menu));
		Itemlist categories = Navigation.getNextItems(row(menu, "Categorie film"));
		assertEquals(Arrays.asList("Azione", "Drammatico"), titles(categories));
		// Category rows hold the category page's address. The second one is checked as a sample.
		assertEquals("http://www.filmpertutti.co/category/film/drammatico/", categories.getArrayList().get(1).url);
		Itemlist films = Navigation.getNextItems(row(menu, "Ultimi film inseriti"));

		assertEquals(Arrays.asList("La grande bellezza", "Il divo & altri", ">> Next Page"), titles(films));
		assertRow(row(films, "La grande bellezza"), "findvideos", "http://www.filmpertutti.co/drammatico/la-grande-bellezza/", "http://www.filmpertutti.co/wp-content/uploads/bellezza.jpg");
		assertEquals("http://www.filmpertutti.co/category/film/page/2/", row(films, ">> Next Page").url);

		assertFinds(row(films, "La grande bellezza"), "videoweed", "http://www.videoweed.es/file/abc123");
	}

	@Test
	public void oranline() {
		Itemlist menu = Navigation.getNextItems(channel("oranline"));
		assertEquals(Arrays.asList("Peliculas", "Documentales", "Buscar..."), titles(menu));
		// Peliculas leads to a submenu, and Últimas añadidas there is the film list.
		Itemlist films = Navigation.getNextItems(row(Navigation.getNextItems(row(menu, "Peliculas")), "Últimas añadidas"));

		// Each title joins the film name with its quality and languages in parentheses. A film
		// with no languages still gets an empty pair, as with Amelie.
		assertEquals(Arrays.asList("Origen (HD-720) (ESP,VOSE)", "Amelie (DVD) ()", ">> Página siguiente"), titles(films));
		Item origen = row(films, "Origen (HD-720) (ESP,VOSE)");
		assertRow(origen, "findvideos", "http://oranline.com/peliculas/drama/origen.html", "http://oranline.com/wp-content/uploads/origen.jpg");
		assertEquals("Un ladrón de sueños.", origen.plot);
		// The pager address keeps the percent-encoded path of the site's listing.
		assertEquals("http://oranline.com/Pel%C3%ADculas/peliculas/page/2/", row(films, ">> Página siguiente").url);

		Itemlist mirrors = Navigation.getNextItems(origen);
		assertEquals(Arrays.asList("Mirror en streamcloud (ES) (Calidad HD)"), titles(mirrors));
		assertFinds(mirrors.getArrayList().get(0), "streamcloud", "http://streamcloud.eu/def456");
	}

	@Test
	public void peliculasaudiolatino() {
		Itemlist menu = Navigation.getNextItems(channel("peliculasaudiolatino"));
		assertEquals(Arrays.asList("Últimas añadidas", "Últimas actualizadas", "Últimas por género", "Últimas por año", "Las más vistas", "Buscar..."), titles(menu));
		Itemlist films = Navigation.getNextItems(row(menu, "Últimas añadidas"));

		assertEquals(Arrays.asList("Gravedad", "Canción de cuna", ">> Página siguiente"), titles(films));
		assertRow(row(films, "Gravedad"), "findvideos", "http://peliculasaudiolatino.com/movies/Gravedad.html", "http://peliculasaudiolatino.com/poster/gravedad.jpg");
		assertEquals("http://peliculasaudiolatino.com/ultimas-agregadas.html?page=2", row(films, ">> Página siguiente").url);

		Itemlist mirrors = Navigation.getNextItems(row(films, "Gravedad"));
		// The mirror title puts quality and language tags in brackets after the host name.
		assertEquals(Arrays.asList("Mirror en Realvid [HD][LAT]"), titles(mirrors));
		assertFinds(mirrors.getArrayList().get(0), "realvid", "http://realvid.net/embed-abc123xyz.html");
	}

	@Test
	public void pelis24() {
		Itemlist menu = Navigation.getNextItems(channel("pelis24"));
		assertEquals(Arrays.asList("Últimas añadidas", "Últimas por género", "Últimas por calidades", "Últimas por idiomas"), titles(menu));
		// The quality submenu is checked by its addresses, one listing page per quality.
		assertEquals(Arrays.asList("http://pelis24.com/peliculas480p/", "http://pelis24.com/hd/"), urls(Navigation.getNextItems(row(menu, "Últimas por calidades"))));
		Itemlist films = Navigation.getNextItems(row(menu, "Últimas añadidas"));

		assertEquals(Arrays.asList("Gravity", "Her", ">> Página siguiente"), titles(films));
		assertRow(row(films, "Gravity"), "findvideos", "http://pelis24.com/gravity.html", "http://pelis24.com/uploads/gravity.jpg");
		assertEquals("Dos astronautas.", row(films, "Gravity").plot);
		assertEquals("http://pelis24.com/page/2/", row(films, ">> Página siguiente").url);

		assertFinds(row(films, "Gravity"), "movshare", "http://www.movshare.net/video/abc123");
	}

	@Test
	public void pelispekes() {
		Itemlist menu = Navigation.getNextItems(channel("pelispekes"));
		assertEquals(Arrays.asList("Últimas añadidas", "Últimas por géneros"), titles(menu));
		// The genre submenu is checked by titles only.
		assertEquals(Arrays.asList("Aventura", "Comedia"), titles(Navigation.getNextItems(row(menu, "Últimas por géneros"))));
		Itemlist films = Navigation.getNextItems(row(menu, "Últimas añadidas"));

		assertEquals(Arrays.asList("Up (2009)", "Cars (2006)", ">> Página siguiente"), titles(films));
		assertRow(row(films, "Up (2009)"), "findvideos", "http://pelispekes.com/up/", "http://pelispekes.com/wp-content/uploads/up.jpg");
		assertEquals("http://pelispekes.com/page/2/", row(films, ">> Página siguiente").url);

		assertFinds(row(films, "Up (2009)"), "vidspot", "http://vidspot.net/embed-abc123.html");
	}

	@Test
	public void peliculasmxNextPageKeepsTheListingBase() {
		// Menu, then Últimas añadidas, then the pager row of its first page, which points at
		// page=2.
		Item next = row(Navigation.getNextItems(row(Navigation.getNextItems(channel("peliculasmx")), "Últimas añadidas")), ">> Página siguiente");

		// Following that pager gives page=3 rather than page=2 again, so the next address is built
		// from the listing base plus a page number, not from the current address.
		assertEquals("http://www.peliculasmx.net/?page=3", row(Navigation.getNextItems(next), ">> Página siguiente").url);
		Item letter = Navigation.getNextItems(row(Navigation.getNextItems(channel("peliculasmx")), "Últimas por letra")).getArrayList().get(0);
		// Letter listings page the same way, from their own base path.
		assertEquals("http://www.peliculasmx.net/letra/a/?page=2", row(Navigation.getNextItems(letter), ">> Página siguiente").url);
		Item search = row(Navigation.getNextItems(channel("peliculasmx")), "Buscar...");
		// extra holds the search text the search row sends. It is set by hand here.
		search.extra = "lost";
		// The search pager carries the query and the next page number together.
		assertEquals("http://www.peliculasmx.net/buscar/?q=lost&page=2", row(Navigation.getNextItems(search), ">> Página siguiente").url);
	}

	@Test
	public void divxatopeSearchNextPageListsPageTwo() {
		Item search = row(Navigation.getNextItems(channel("divxatope")), "Buscar...");
		search.extra = "lost";
		// Following the pager of the search results loads the second results page, with its single
		// title.
		Item next = row(Navigation.getNextItems(search), ">> Página siguiente");

		assertEquals(Arrays.asList("Lost Boys (DVDRip)"), titles(Navigation.getNextItems(next)));
	}

	@Test
	public void peliculasmx() {
		Itemlist menu = Navigation.getNextItems(channel("peliculasmx"));
		assertEquals(Arrays.asList("Últimas añadidas", "Últimas por género", "Últimas por letra", "Buscar..."), titles(menu));
		// Letter rows are checked by their addresses, one folder per letter.
		assertEquals(Arrays.asList("http://www.peliculasmx.net/letra/a/", "http://www.peliculasmx.net/letra/b/"), urls(Navigation.getNextItems(row(menu, "Últimas por letra"))));
		Itemlist films = Navigation.getNextItems(row(menu, "Últimas añadidas"));

		assertEquals(Arrays.asList("El hobbit [DVD-Rip]", "Avatar [HD]", ">> Página siguiente"), titles(films));
		assertRow(row(films, "El hobbit [DVD-Rip]"), "findvideos", "http://www.peliculasmx.net/pelicula/el-hobbit/", "http://www.peliculasmx.net/img/hobbit.jpg");
		assertEquals("http://www.peliculasmx.net/?page=2", row(films, ">> Página siguiente").url);

		Itemlist mirrors = Navigation.getNextItems(row(films, "El hobbit [DVD-Rip]"));
		assertEquals(Arrays.asList("Mirror 1"), titles(mirrors));
		// The film's synopsis reaches the mirror row as contentPlot.
		assertEquals("Bilbo viaja.", mirrors.getArrayList().get(0).contentPlot);
		// The resolved link keeps its whole query, negative oid included.
		assertFinds(mirrors.getArrayList().get(0), "vk", "http://vk.com/video_ext.php?oid=-123&id=456&hash=ab12");
	}

	@Test
	public void seriesdanko() {
		Itemlist menu = Navigation.getNextItems(channel("seriesdanko"));
		assertEquals(Arrays.asList("Últimas añadidas", "Todas por orden alfabético", "Buscar..."), titles(menu));
		Itemlist series = Navigation.getNextItems(row(menu, "Últimas añadidas"));

		// This listing ends without a pager row.
		assertEquals(Arrays.asList("Lost", "Fringe"), titles(series));
		// Series rows lead to episodios, not findvideos.
		assertRow(row(series, "Lost"), "episodios", "http://seriesdanko.com/serie.php?serie=100", "http://seriesdanko.com/img/lost.jpg");

		Itemlist episodes = Navigation.getNextItems(row(series, "Lost"));
		assertEquals(Arrays.asList("Lost 1X01 (Español)", "Lost1X02 (Latino)"), titles(episodes));
		// Episode addresses carry the series, season and chapter as query parameters.
		assertEquals("http://seriesdanko.com/capitulo.php?serie=100&temp=1&cap=01", episodes.getArrayList().get(0).url);

		Itemlist mirrors = Navigation.getNextItems(episodes.getArrayList().get(0));
		assertEquals(Arrays.asList("Mirror en streamin [Español]"), titles(mirrors));
		assertFinds(mirrors.getArrayList().get(0), "streaminto", "http://streamin.to/embed-abc123.html");
	}

	@Test
	public void seriesflv() {
		Itemlist menu = Navigation.getNextItems(channel("seriesflv"));
		assertEquals(Arrays.asList("Últimos episodios añadidos...", "Todas las series", "Series más vistas", "Telenovelas", "Buscar..."), titles(menu));
		Itemlist series = Navigation.getNextItems(row(menu, "Todas las series"));

		assertEquals(Arrays.asList("Lost (6 temporadas)", "Fringe & co (5 temporadas)", ">> Página siguiente"), titles(series));
		assertRow(row(series, "Lost (6 temporadas)"), "episodios", "http://www.seriesflv.net/serie/lost.html", "http://www.seriesflv.net/img/lost.jpg");
		// The series list is fetched with a form body, and the first recorded request posts group
		// 0.
		assertEquals("grupo_no=0&type=series&order=titulo", sites.requests.get(0).body);
		// The pager row carries the next form body, group 1, in extra instead of a new url.
		assertEquals("grupo_no=1&type=series&order=titulo", row(series, ">> Página siguiente").extra);

		Itemlist episodes = Navigation.getNextItems(row(series, "Lost (6 temporadas)"));
		assertEquals(Arrays.asList("1x01 (Español, VOS)", "1x02 (Inglés)"), titles(episodes));
		// The series synopsis is copied onto each episode row as contentPlot.
		assertEquals("Supervivientes & una isla.", episodes.getArrayList().get(0).contentPlot);

		Itemlist mirrors = Navigation.getNextItems(episodes.getArrayList().get(0));
		assertEquals(Arrays.asList("Mirror en Netu (VOS) (HD)"), titles(mirrors));
		assertFinds(mirrors.getArrayList().get(0), "netutv", "http://netu.tv/watch_video.php?v=AB12");
		// Resolving the mirror makes one more request, the last one recorded, whose body holds
		// this exact line between newlines.
		assertTrue(sites.requests.get(sites.requests.size() - 1).body.contains("\nbmV0dS50di93YXRjaF92aWRlby5waHA\n"));
	}

	@Test
	public void vseries() {
		Itemlist menu = Navigation.getNextItems(channel("vseries"));
		assertEquals(Arrays.asList("Series", "Películas"), titles(menu));
		Itemlist series = Navigation.getNextItems(row(Navigation.getNextItems(row(menu, "Series")), "Todas"));

		assertEquals(Arrays.asList("Breaking Bad", "Dexter & Co", ">> Página siguiente"), titles(series));
		assertRow(row(series, "Breaking Bad"), "episodios", "http://vserie.com/serie/breaking-bad", "http://vserie.com/img/series/bb.jpg");
		// Following the pager loads the next batch, which here holds one series and another pager.
		Itemlist next = Navigation.getNextItems(row(series, ">> Página siguiente"));
		assertEquals(Arrays.asList("Fargo", ">> Página siguiente"), titles(next));
		assertEquals("http://vserie.com/img/series/fargo.jpg", next.getArrayList().get(0).thumbnail);
		// As with seriesflv, the next batch is asked for by the form fields kept in extra.
		assertEquals("tipo=series&last=74", next.getArrayList().get(1).extra);

		Itemlist episodes = Navigation.getNextItems(row(series, "Breaking Bad"));
		assertEquals(Arrays.asList("1x01 Piloto", "1x02 El gato"), titles(episodes));
		// The series synopsis reaches each episode row as contentPlot.
		assertEquals("Un profesor de química.", episodes.getArrayList().get(0).contentPlot);

		Itemlist mirrors = Navigation.getNextItems(episodes.getArrayList().get(0));
		assertEquals(Arrays.asList("Mirror en Powvideo (Español, sub Inglés) (Calidad HD)"), titles(mirrors));
		assertFinds(mirrors.getArrayList().get(0), "powvideo", "http://powvideo.net/embed-abc123.html");
	}

	@Test
	public void zpeliculas() {
		Itemlist menu = Navigation.getNextItems(channel("zpeliculas"));
		assertEquals(Arrays.asList("Últimas añadidas", "Últimas por género", "Últimas por letra"), titles(menu));
		Itemlist films = Navigation.getNextItems(row(menu, "Últimas añadidas"));

		assertEquals(Arrays.asList("Gravity (2013) [Español] [HD]", "Her (2013) [VOS] [DVD]", ">> Página siguiente"), titles(films));
		assertRow(row(films, "Gravity (2013) [Español] [HD]"), "findvideos", "http://www.zpeliculas.com/peliculas/gravity.html", "http://www.zpeliculas.com/img/gravity.jpg");
		assertEquals("http://www.zpeliculas.com/page/2/", row(films, ">> Página siguiente").url);

		Itemlist videos = Navigation.getNextItems(row(films, "Gravity (2013) [Español] [HD]"));
		// The first row of the video list carries the film's synopsis as contentPlot.
		assertEquals("Dos astronautas a la deriva.", videos.getArrayList().get(0).contentPlot);
		// assertFinds starts again from the listing row, so findvideos runs a second time here.
		assertFinds(row(films, "Gravity (2013) [Español] [HD]"), "nowvideo", "http://www.nowvideo.sx/video/abc123");
	}

	@Test
	public void searchSortsAndLabelsTheResultsOfEveryChannelWhoseSiteAnswers() {
		// getNextItems(null) returns the root menu, whose second row is the global search. extra
		// is the query text.
		Item search = Navigation.getNextItems(null).getArrayList().get(1);
		search.extra = "lost";

		Itemlist results = Navigation.getNextItems(search);

		// Results from all answering channels are tagged with a channel label and merged. The
		// order fits a case-insensitive sort on the bare titles: pager rows first, since '>' sorts
		// before letters, then Lost before its longer forms, then Lost Girl, Lost in, Lost River
		// and Lost Universe.
		assertEquals(Arrays.asList(">> Página siguiente [divxatope]", ">> Página siguiente [Peliculasmx]", "Lost [seriesdanko]", "Lost (6 temporadas) [Seriesflv]", "Lost Girl (HDTV) [divxatope]", "Lost in translation [HD] [Peliculasmx]",
				"Lost River (DVD) (ESP) [Oranline]", "Lost Universe [animeflv]"), titles(results));
		// Each result keeps its channel's own address, so the seriesdanko row still leads to that
		// channel's series page.
		assertEquals("http://seriesdanko.com/serie.php?serie=100", results.getArrayList().get(2).url);
		// The seventh recorded request is a search posted with the bare query as its whole body.
		assertEquals("lost", sites.requests.get(6).body);
	}
}
