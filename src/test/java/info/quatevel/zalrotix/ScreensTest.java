package info.quatevel.zalrotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.core.Api;

/**
 * Opens the program's screens as Android would and reads the rows they show.
 */
public abstract class ScreensTest extends SitesTest {

	/**
	 * A device with its storage mounted. Api keeps the folders and the download manager of the
	 * first context it is given, once a process: each test gets its own.
	 */
	@Before
	public void initApiForThisTest() throws Exception {
		// Storage must be mounted before Api is initialised, so that its folders can be used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// This relies on Api keeping a static boolean field with exactly this name.
		Field initialized = Api.class.getDeclaredField("initialized");
		initialized.setAccessible(true);
		initialized.setBoolean(null, false);
	}

	/** The activity that the intent names, created and started. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T create(Intent intent) throws Exception {
		// The intent must name an explicit component, because its class is loaded by name.
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The activity that the intent names, created, started and with its list loaded. */
	protected <T extends Activity> T open(Intent intent) throws Exception {
		T activity = create(intent);
		list(activity);
		return activity;
	}

	/** The screen's list, once its background load has finished. */
	protected static ListView list(Activity activity) throws Exception {
		// The list fills after a background load, so this runs pending main-looper work up to 1500
		// times with 20 ms pauses, about 30 seconds in all.
		for (int wait = 0; wait < 1500; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			// A screen shows either the plain list layout or the episodes layout.
			for (int id : new int[] { R.id.view_as_list_items, R.id.view_as_episodes_items }) {
				ListView list = (ListView) activity.findViewById(id);
				// A list that has an adapter counts as loaded, even when the adapter is empty.
				if (list != null && list.getAdapter() != null)
					return list;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("the list of " + activity + " did not load");
	}

	protected static List<String> rows(Activity activity) throws Exception {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list(activity).getAdapter();
		for (int row = 0; row < adapter.getCount(); row++)
			rows.add(((Item) adapter.getItem(row)).title);
		return rows;
	}

	/** Clicks the row whose title is given and returns the intent that the click starts. */
	protected static Intent click(Activity activity, String title) throws Exception {
		ListView list = list(activity);
		// If several rows share the title, the first one is used.
		int row = rows(activity).indexOf(title);
		if (row < 0)
			throw new AssertionError(title + " is not among " + rows(activity));
		// This clicks the row's own view, so its click listener runs. The result is null when the
		// click starts nothing.
		list.getAdapter().getView(row, null, list).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}
}
