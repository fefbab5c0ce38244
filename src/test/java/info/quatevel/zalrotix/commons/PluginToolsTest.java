/*
 * Exercises the HTTP and text helpers of PluginTools against pages set up with page(). The reading
 * tests cover regex matching across lines, a form post whose cookie is sent on a later read,
 * header lookups that stop at a redirect, gzip bodies and failed requests. sites.requests records
 * the method, body, cookie and address of each call. The rest check pure string helpers: joining
 * relative links, turning titles into file names, stripping HTML, and taking names and extensions
 * from addresses.
 */
package info.quatevel.zalrotix.commons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.junit.Test;

import info.quatevel.zalrotix.SitesTest;
import sites.VideoSitesStandIn;

public class PluginToolsTest extends SitesTest {

	@Test
	public void readsAPageAndMatchesAcrossLines() throws Exception {
		// The page is given as index.html, yet the folder address reads it. The null argument
		// means no extra response headers.
		page("site.example/list/index.html", "<div class=\"a\">\nOne\n</div><div class=\"a\">Two</div>".getBytes(StandardCharsets.UTF_8), null);
		String data = PluginTools.read("http://site.example/list/");

		// The lazy group matches across the newlines around One, and only the first match's group
		// is returned.
		assertEquals("\nOne\n", PluginTools.find_single_match(data, "<div class=\"a\">(.*?)</div>"));
		ArrayList<String[]> matches = PluginTools.find_multiple_matches(data, "<div (class)=\"a\">(.*?)</div>");
		assertEquals(2, matches.size());
		// Each match comes back as an array of its groups in order, here the attribute name and
		// the text.
		assertArrayEquals(new String[] { "class", "Two" }, matches.get(1));
		// No match gives an empty string, not null.
		assertEquals("", PluginTools.find_single_match(data, "<span>(.*?)</span>"));
	}

	@Test
	public void postsTheFormAndSendsBackTheCookiesItWasGiven() throws Exception {
		page("site.example/login", "ok".getBytes(StandardCharsets.UTF_8), "Set-Cookie: session=abc; Path=/");
		page("site.example/account", "mine".getBytes(StandardCharsets.UTF_8), null);
		ArrayList<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Referer", "http://site.example/"));

		assertEquals("ok", PluginTools.readWithCookies("http://site.example/login", "user=me&pw=x", headers));
		assertEquals("mine", PluginTools.read("http://site.example/account"));

		assertEquals("POST", sites.requests.get(0).method);
		assertEquals("user=me&pw=x", sites.requests.get(0).body);
		assertEquals("GET", sites.requests.get(1).method);
		// The session cookie from the login response is sent with the later plain read, without
		// its Path attribute.
		assertEquals("session=abc", sites.requests.get(1).cookie);
	}

	@Test
	public void readsTheLocationWithoutFollowingIt() throws Exception {
		// A null body: the address answers with headers only.
		page("host.example/file/1", null, "Location: http://cdn.example/1.mp4\nContent-Disposition: attachment; filename=\"1.mp4\"");

		assertEquals("http://cdn.example/1.mp4", PluginTools.getLocationHeaderFromResponse("http://host.example/file/1", null, null));
		// Header names match without regard to case, and a header that is absent gives an empty
		// string.
		assertEquals("attachment; filename=\"1.mp4\"", PluginTools.getHeaderFromResponse("http://host.example/file/1", null, null, "content-disposition"));
		assertEquals("", PluginTools.getHeaderFromResponse("http://host.example/file/1", null, null, "X-Missing"));
		// Every request went to the given address, so the Location was read and not followed.
		for (VideoSitesStandIn.Request request : sites.requests)
			assertEquals("http://host.example/file/1", request.url);
	}

	@Test
	public void unpacksGzipAndDecodesWithoutCharsetAsLatin1() throws Exception {
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(zipped);
		gzip.write("<b>Canción</b>".getBytes(StandardCharsets.UTF_8));
		gzip.close();
		page("site.example/z.html", zipped.toByteArray(), "Content-Encoding: gzip");

		String body = PluginTools.read("http://site.example/z.html");

		// With no charset in the response, read decodes the bytes as ISO-8859-1. Encoding back to
		// those bytes and reading them as UTF-8 restores the text, and this only works because the
		// gzip body was unpacked first.
		assertEquals("<b>Canción</b>", new String(body.getBytes("ISO-8859-1"), "UTF-8"));
	}

	@Test
	public void aFailedRequestGivesAnEmptyText() {
		// No page is set up for this address, and read answers with an empty text rather than an
		// exception.
		assertEquals("", PluginTools.read("http://site.example/missing.html"));
	}

	@Test
	public void joinsTheRelativeLinksOfAPage() {
		String base = "http://site.example/series/show/page2.html";
		assertEquals("http://site.example/series/show/ep1.html", PluginTools.urljoin(base, "ep1.html"));
		assertEquals("http://site.example/img/a.jpg", PluginTools.urljoin(base, "/img/a.jpg"));
		// A leading ../ climbs one folder above the base's folder, and a leading // takes only the
		// scheme from the base.
		assertEquals("http://site.example/series/b.jpg", PluginTools.urljoin(base, "../b.jpg"));
		assertEquals("http://cdn.example/c.jpg", PluginTools.urljoin(base, "//cdn.example/c.jpg"));
		assertEquals("http://other.example/", PluginTools.urljoin(base, "http://other.example/"));
	}

	@Test
	public void slugifiesTitlesIntoFileNames() {
		// Letters are lowercased and the accent is dropped. Each run of other characters, such as
		// ': ' or '://', becomes one hyphen.
		assertEquals("navigation-play-cancion-de-hielo-1x02-http-host-example-v-mp4",
				PluginTools.slugify("navigation play Canción de hielo: 1x02 http://host.example/v.mp4"));
	}

	@Test
	public void cleansHtmlAndNamesFilesFromUrls() {
		// Tags are removed and &amp; becomes &. The newline and <br/> leave a single space.
		assertEquals("Tom & Jerry en el cine", PluginTools.htmlclean("<p>Tom &amp; Jerry</p>\n<br/>en el <b>cine</b>"));
		// The query string is left out of both the name and the extension.
		assertEquals("video.mp4", PluginTools.getFilenameFromURL("http://host.example/v/video.mp4?start=0"));
		assertEquals(".mp4", PluginTools.getExtensionFromURL("http://host.example/v/video.mp4?start=0"));
		assertEquals("", PluginTools.getExtensionFromURL("http://host.example/v/"));
	}
}
