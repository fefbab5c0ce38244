package info.quatevel.zalrotix;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import sites.VideoSitesStandIn;

/**
 * Runs each test with the sites' stand-in answering from a pages folder of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SitesTest {

	@Rule
	public TemporaryFolder pages = new TemporaryFolder();
	protected VideoSitesStandIn sites;

	@Before
	public void startSites() throws Exception {
		// Each test gets its own sites object, which is stopped in stopSites.
		sites = new VideoSitesStandIn(pagesFolder());
	}

	/** The folder the stand-in answers from: a new one for each test, unless a test class ships its pages. */
	protected File pagesFolder() {
		return pages.getRoot();
	}

	@After
	public void stopSites() {
		sites.stop();
	}

	/** Serves body (when not null) as http://NAME, with the given header lines (when not null). */
	protected void page(String name, byte[] body, String headers) throws Exception {
		File file = new File(pages.getRoot(), name);
		file.getParentFile().mkdirs();
		if (body != null)
			Files.write(file.toPath(), body);
		// Header lines go in a sibling file named NAME.headers.
		if (headers != null)
			Files.write(new File(file.getPath() + ".headers").toPath(), headers.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * The body is written as UTF-8, with no header file.
	 */
	protected void page(String name, String body) throws Exception {
		page(name, body.getBytes(StandardCharsets.UTF_8), null);
	}

	protected static List<String> urls(Itemlist itemlist) {
		List<String> urls = new ArrayList<String>();
		for (Item item : itemlist.getArrayList())
			urls.add(item.url);
		return urls;
	}

	protected static List<String> titles(Itemlist itemlist) {
		List<String> titles = new ArrayList<String>();
		for (Item item : itemlist.getArrayList())
			titles.add(item.title);
		return titles;
	}
}
