package info.quatevel.zalrotix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import info.quatevel.zalrotix.R;
import info.quatevel.zalrotix.ScreensTest;
import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.core.Api;
import info.quatevel.zalrotix.core.Navigation;
import info.quatevel.zalrotix.servers.Uploaded;

/**
 * Navigation's own jobs, reached from the screens by a row click as the program joins them.
 */
public class NavigationJobsTest extends ScreensTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * This opens the screen Navigation chooses for the item and waits for its list to load.
	 */
	private Activity openItem(Item item) throws Exception {
		return open(Navigation.getViewForSelectedItem(context, item));
	}

	/** The screen that the intent names, created with its confirmation dialog answered by the button. */
	private static Activity confirm(Intent intent, int button) throws Exception {
		Activity activity = create(intent);
		// The dialog must say "¿Estás seguro?" before the button is pressed.
		AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("¿Estás seguro?", shadowOf(confirmation).getMessage().toString());
		confirmation.getButton(button).performClick();
		// Idling the looper lets the work started by the button finish before the activity is
		// returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static Item play(String server, String url) {
		// The colon and question mark in the content title test file naming: later asserts expect
		// "Matrix- Reloaded.mp4".
		return new Item("navigation", "play", "Enlace", url).setServer(server).setContentTitle("Matrix: Reloaded?").setHasContentDetails(true);
	}

	@Test
	public void aPageIsScannedForLinksThatPlayOrSayWhyNot() throws Exception {
		page("site.example/movie.html", "<iframe src=\"http://played.to/embed-abc123.html\"></iframe> http://netu.tv/watch_video.php?v=AB12");
		page("played.to/embed-abc123.html", "jwplayer('p').setup({file: \"http://s1.played.to/v/abc123.mp4\"});");
		Activity found = openItem(new Item("navigation", "findvideos", "Buscar vídeos", "http://site.example/movie.html"));
		// Netu.tv is listed before Played.to although the page names Played.to first, so the order
		// does not follow the page.
		assertEquals(Arrays.asList("Enlace encontrado en Netu.tv", "Enlace encontrado en Played.to"), rows(found));

		Activity played = open(click(found, "Enlace encontrado en Played.to"));
		// The title is built from the extension of the file found in the served player page.
		assertEquals(Arrays.asList("Ver el vídeo .mp4 [played.to]", "Descargar el vídeo"), rows(played));
		Intent player = click(played, "Ver el vídeo .mp4 [played.to]");
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/*", player.getType());
		assertEquals("http://s1.played.to/v/abc123.mp4", player.getDataString());

		assertEquals(Arrays.asList("Abrir el navegador para ver el vídeo"), rows(open(click(found, "Enlace encontrado en Netu.tv"))));
		// No videoweed page is served, so the empty-link message becomes the only row.
		assertEquals(Arrays.asList("El conector con videoweed ha devuelto un enlace vacío"), rows(openItem(play("videoweed", "http://www.videoweed.es/file/gone"))));
		// Powvideo's exception message is shown as the only row.
		assertEquals(Arrays.asList("Los enlaces de Powvideo todavía no son compatibles"), rows(openItem(play("powvideo", "http://powvideo.net/embed-abc123.html"))));
	}

	@Test
	public void aPlayableItemOpensThePlayerForItsKindOfFile() {
		// The torrent server gets the bittorrent type whatever the URL's extension.
		Intent torrent = Navigation.getViewForSelectedItem(context, new Item("navigation", "playable", "Torrent", "http://site.example/a.torrent").setServer("torrent"));
		assertEquals("application/x-bittorrent", torrent.getType());

		// A URL without a scheme is taken as a file name in the public Downloads folder.
		Intent stored = Navigation.getViewForSelectedItem(context, new Item("navigation", "playable", "Ver el vídeo", "Matrix.mp4"));
		assertEquals(Intent.ACTION_VIEW, stored.getAction());
		assertEquals("video/*", stored.getType());
		assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Matrix.mp4").getAbsolutePath(), stored.getDataString());
	}

	@Test
	public void aDownloadIsEnqueuedListedAndDeleted() throws Exception {
		page("played.to/embed-abc123.html", "jwplayer('p').setup({file: \"http://s1.played.to/v/abc123.mp4\"});");
		Activity played = openItem(play("playedto", "http://played.to/embed-abc123.html"));

		Intent download = click(played, "Descargar el vídeo");
		assertEquals("Descarga iniciada...", ShadowToast.getTextOfLatestToast());
		open(download);
		// The file is named from the content title: "Matrix: Reloaded?" gives "Matrix-
		// Reloaded.mp4".
		Item stored = Api.getItemsFromDownloadFolder().getArrayList().get(0);
		assertEquals("Matrix- Reloaded.mp4", stored.url);
		// The item's extra holds the DownloadManager id as a decimal string.
		DownloadManager.Request request = shadowOf(Api.getDownloadManager()).getRequest(Long.parseLong(stored.extra));
		assertEquals("http://s1.played.to/v/abc123.mp4", shadowOf(request).getUri().toString());
		assertEquals("Matrix- Reloaded.mp4", shadowOf(request).getDescription());
		// A running status makes the downloads list show "(En curso)".
		shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);

		// An empty extra gives no download id. Opening the downloads list drops this entry, taking
		// the count from 2 to 1.
		Item gone = new Item("navigation", "descarga", "Borrada", "").setExtra("");
		Api.addItemToDownloads(gone, "Borrada.mp4");
		assertEquals(2, Api.getItemsFromDownloadFolder().size());

		Activity root = open(new Intent(context, ViewAsListActivity.class));
		Activity downloads = open(click(root, "Descargas"));
		assertEquals(Arrays.asList("Matrix- Reloaded (En curso)"), rows(downloads));
		assertEquals(1, Api.getItemsFromDownloadFolder().size());

		Activity options = open(click(downloads, "Matrix- Reloaded (En curso)"));
		assertEquals(Arrays.asList("Ver el vídeo", "Borrar esta descarga"), rows(options));
		// Confirming deletes the download, and list() waits for the screen's list to load before
		// the folder is checked.
		list(confirm(click(options, "Borrar esta descarga"), DialogInterface.BUTTON_POSITIVE));
		assertEquals(0, Api.getItemsFromDownloadFolder().size());
	}

	@Test
	public void deletingADownloadWithContentDetailsAsksFirstAndNoKeepsIt() throws Exception {
		// No screen has initialised Api yet, so the download is added only after init.
		Api.init(context);
		Api.addItemToDownloads(new Item("navigation", "descarga", "Matrix", "").setHasContentDetails(true).setContentTitle("Matrix"), "Matrix.mp4");
		Activity options = openItem(Api.getItemsFromDownloadFolder().getArrayList().get(0));

		// Answering no keeps the entry.
		confirm(click(options, "Borrar esta descarga"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, Api.getItemsFromDownloadFolder().size());
	}

	@Test
	public void linksFoundByNavigationDownloadUnderTheirContentTitle() throws Exception {
		page("site.example/film.html", "<iframe src=\"http://played.to/embed-abc123.html\"></iframe>");
		page("played.to/embed-abc123.html", "jwplayer('p').setup({file: \"http://s1.played.to/v/abc123.mp4\"});");
		// The content title, not the link's title, becomes the file name: "Zorro Gris.mp4".
		Activity found = openItem(new Item("navigation", "findvideos", "Zorro Gris", "http://site.example/film.html").setHasContentDetails(true).setContentTitle("Zorro Gris"));

		open(click(open(click(found, "Enlace encontrado en Played.to")), "Descargar el vídeo"));
		assertEquals("Zorro Gris.mp4", Api.getItemsFromDownloadFolder().getArrayList().get(0).url);
	}

	@Test
	public void theContentScreenShowsThePlotThatItsChannelLoads() throws Exception {
		// The page is served at ver-online while the item names descargar, and the plot comes from
		// the ver-online page.
		page("www.divxatope.com/ver-online/matrix", "<div class=\"post-entry clear\">Neo descubre la verdad.</div>");
		Activity detail = openItem(new Item("divxatope", "findvideos", "Matrix", "http://www.divxatope.com/descargar/matrix").setHasContentDetails(true));

		assertEquals("Neo descubre la verdad.", ((TextView) detail.findViewById(R.id.show_plot)).getText().toString());
	}

	@Test
	public void theContentToggleAddsAndRemovesAFavourite() throws Exception {
		// The item's plot "Una ciudad." differs from its content plot, so the favourite must store
		// the content plot.
		Item serie = new Item("animeflv", "episodios", "Uzumaki", "http://animeflv.net/anime/uzumaki.html", "http://animeflv.net/u.jpg", "Una ciudad.", "")
				.setHasContentDetails(true).setContentTitle("Uzumaki").setContentPlot("Una ciudad maldita.").setContentThumbnail("http://animeflv.net/u.jpg");
		Activity detail = openItem(serie);
		assertEquals(ActivityListingsWithContentDetail.class, detail.getClass());
		ImageView toggle = (ImageView) detail.findViewById(R.id.favoritos_episodes_view);

		// Each click flips the state, and both the toast and the drawable follow it.
		toggle.performClick();
		assertEquals("Este elemento ha sido añadido a favoritos", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.header_favoritos_enabled, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		Activity favourites = open(click(open(new Intent(context, ViewAsListActivity.class)), "Favoritos"));
		assertEquals(Arrays.asList("Uzumaki"), rows(favourites));
		Item favourite = (Item) list(favourites).getAdapter().getItem(0);
		assertEquals("Una ciudad maldita.", favourite.plot);
		assertEquals("http://animeflv.net/u.jpg", favourite.thumbnail);

		toggle.performClick();
		assertEquals("Este elemento ha sido eliminado de favoritos", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.header_favoritos_disabled, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		assertFalse(Api.isItemInFavorites(serie));

		// Two clicks on the list screen's toggle leave the item out of favourites.
		ImageView listToggle = (ImageView) open(new Intent(context, ViewAsListActivity.class).putExtra(Api.ITEM_NAME, serie.toStringArray())).findViewById(R.id.favoritos_view_as_list);
		listToggle.performClick();
		listToggle.performClick();
		assertFalse(Api.isItemInFavorites(serie));
	}

	@Test
	public void aListRowReusedForAnItemWithAPlotGivesTheTitleItsOwnHeight() throws Exception {
		String listing = "animeflv.net/animes/en-emision/index.html?orden=nombre&mostrar=series";
		// A captured listing is served under the same path in this test's folder.
		page(listing, Files.readAllBytes(new File("src/test/resources/pages/" + listing).toPath()), null);
		Activity series = openItem(new Item("animeflv", "series", "En emisión", "http://animeflv.net/animes/en-emision/?orden=nombre&mostrar=series"));
		ListView list = list(series);

		// The "next page" row's view is reused for row 0, so the title height must be reset to
		// wrap_content, not kept from the reused row.
		View row = list.getAdapter().getView(0, list.getAdapter().getView(rows(series).indexOf(">> Página siguiente"), null, list), list);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.findViewById(R.id.rowtitle).getLayoutParams().height);
	}

	@Test
	public void withStorageThatCannotBeWrittenTheDownloadsAndFavouritesAreEmpty() throws Exception {
		// Storage is removed before init, so Api sees it unavailable from the start.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Api.init(context);
		Itemlist root = Navigation.getNextItems(null);

		// Row 2 is Descargas, and row 3 is taken as the favourites.
		assertEquals("Descargas", root.getArrayList().get(2).title);
		assertEquals(0, Navigation.getNextItems(root.getArrayList().get(2)).size());
		assertEquals(0, Navigation.getNextItems(root.getArrayList().get(3)).size());
	}

	@Test
	public void theUploadedAccountSavedInTheSettingsIsUsedToPlay() throws Exception {
		PreferenceActivity settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
		((CheckBoxPreference) settings.findPreference("uploadedtopremium")).setChecked(true);
		((EditTextPreference) settings.findPreference("uploadedtouser")).setText("user");
		((EditTextPreference) settings.findPreference("uploadedtopassword")).setText("secret");
		// The first page redirects through Location, and the second names the file, which is where
		// ".mkv" in the title comes from.
		page("uploaded.net/file/abc123", null, "Location: http://s1.uploaded.net/dl/abc123");
		page("s1.uploaded.net/dl/abc123", null, "Content-Disposition: attachment; filename=\"movie.mkv\"");

		try {
			assertEquals(Arrays.asList("Ver el vídeo .mkv (Premium) [uploaded]", "Descargar el vídeo"), rows(openItem(play("uploaded", "http://uploaded.net/file/abc123"))));
			// The account is read from Uploaded's static fields by reflection, so these names must
			// match them.
			assertEquals("user", field("user"));
			assertEquals("secret", field("password"));
		} finally {
			// The account is static, so it is cleared for the tests that follow.
			Uploaded.setAccount(false, "", "");
		}
	}

	private static Object field(String name) throws Exception {
		Field field = Uploaded.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	@Test
	public void theRootScreenOpensWebItemsAndToastsWithoutConnection() throws Exception {
		Activity root = open(new Intent(context, ViewAsListActivity.class));
		// This waits up to 500 rounds of 20 ms, about 10 seconds, for the connection toast.
		for (int wait = 0; wait < 500 && ShadowToast.getTextOfLatestToast() == null; wait++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("No tienes conexión a Internet", ShadowToast.getTextOfLatestToast());

		// Both rows must open the browser on an HTML page under the same help base.
		for (String web : new String[] { "Biblioteca", "Ayuda" }) {
			Intent browser = click(root, web);
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("text/html", browser.getType());
			assertTrue(browser.getDataString().startsWith("http://blog.videoapp.example/ayuda/zalrotix/"));
		}
	}
}
