/*
 * Drives the app's screens under Robolectric from launch. The activity that MainActivity starts is
 * opened as the root menu, and its rows are then clicked through to the channel list, one
 * channel's own menu and the settings screen. Each step checks the screen's class and row titles.
 * The channel screen also checks its banner, and the settings screen checks that three account
 * preferences exist.
 */
package info.quatevel.zalrotix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import info.quatevel.zalrotix.R;
import info.quatevel.zalrotix.ScreensTest;

/**
 * The start of the program: MainActivity opens the root menu, whose rows open what Navigation
 * sends them to. Run alone, it prints the screens it goes through.
 */
public class StartTest extends ScreensTest {

	@Test
	public void startShowsTheRootMenuWhoseRowsOpenTheirScreens() throws Exception {
		// setup() takes the activity through create, start and resume. MainActivity is expected to
		// hand off to another activity at once instead of showing rows itself.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The intent MainActivity launched is read from its Robolectric shadow, and open turns it
		// into the running screen checked below.
		Activity root = open(shadowOf(main).getNextStartedActivity());
		System.out.println(root.getClass().getSimpleName() + ": " + rows(root));

		assertEquals(ViewAsListActivity.class, root.getClass());
		assertEquals(Arrays.asList("Canales", "Buscador", "Descargas", "Favoritos", "Biblioteca", "Configuración", "Ayuda"), rows(root));

		// click yields the intent a row starts, and opening it gives the next screen, so each
		// level is reached the way a tap reaches it.
		Activity channels = open(click(root, "Canales"));
		System.out.println(channels.getClass().getSimpleName() + ": " + rows(channels));
		assertEquals(ActivityChannels.class, channels.getClass());
		assertEquals(Arrays.asList("Anime FLV", "Divx a tope", "Documania TV", "Film per tutti (IT)", "Oranline", "Peliculas Audio Latino", "Pelis 24",
				"Pelis Pekes", "Peliculas MX", "Series Danko", "SeriesFLV", "V Series", "Zpeliculas"), rows(channels));

		Activity channel = open(click(channels, "Anime FLV"));
		assertEquals(ActivityListings.class, channel.getClass());
		assertEquals(Arrays.asList("Últimos episodios", "Series", "OVAS", "Peliculas", "Buscar..."), rows(channel));
		ImageView banner = (ImageView) channel.findViewById(R.id.fanart);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The channel screen shows its banner area with a fixed light background colour, while the
		// channel list keeps the same view gone.
		assertEquals(Color.parseColor("#f7f7f7"), ((ColorDrawable) banner.getBackground()).getColor());
		assertEquals(View.GONE, channels.findViewById(R.id.fanart).getVisibility());

		// The settings row is checked by the intent's target class first. The screen is then built
		// with that same intent, so it receives the row's extras.
		Intent settings = click(root, "Configuración");
		assertEquals(ActivitySettings.class.getName(), settings.getComponent().getClassName());
		PreferenceActivity screen = Robolectric.buildActivity(ActivitySettings.class, settings).setup().get();
		// Only existence is checked. Each key must name a preference on the screen, and the key is
		// the failure message.
		for (String key : new String[] { "uploadedtopremium", "uploadedtouser", "uploadedtopassword" })
			assertNotNull(key, screen.findPreference(key));
	}
}
