/*
 * Checks each video host connector in two steps. findVideos picks the host's link forms out of
 * free text and rewrites them to one address per video, and getVideoUrl reads the host page set up
 * with page() and returns the playable items. assertFound checks the found links as play rows of
 * the navigation channel, and assertItem checks a single resolved title and address. wise() builds
 * packed scripts for the hosts whose pages hide the file key that way, and the last test calls
 * Unwise directly. Failures reach the caller as ServerException with a Spanish message, which
 * several tests compare.
 */
package info.quatevel.zalrotix.servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import info.quatevel.zalrotix.SitesTest;
import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.Unwise;

/**
 * Each connector as Navigation calls it: findVideos on a page that holds its link forms, then
 * getVideoUrl on the host's page served by the stand-in.
 */
public class ServersTest extends SitesTest {

	/** Packs script in the w,i,s,e form: a key of five characters in each of w, i and s. */
	static String wise(String script) {
		// Each character is shifted by one: up when the key character at its position has an odd
		// code, down when even. It is then written as two base-36 digits; for example, 'f' (102)
		// under 'a' (97, odd) becomes 103, written 2v. Codes below 36 get a leading zero. The key
		// characters are dealt round-robin into the three strings ahead of the code digits, which
		// are dealt the same way; the eval wrapper is the shape unwise_process unpacks in the last
		// test.
		String key = "acegikmoqBDFHJL";
		StringBuilder codes = new StringBuilder();
		for (int n = 0; n < script.length(); n++) {
			int code = script.charAt(n) + (key.charAt(n % key.length()) % 2 == 1 ? 1 : -1);
			codes.append(code < 36 ? "0" : "").append(Integer.toString(code, 36));
		}
		StringBuilder[] parts = { new StringBuilder(), new StringBuilder(), new StringBuilder() };
		for (int n = 0; n < 15; n++)
			parts[n % 3].append(key.charAt(n));
		for (int n = 0; n < codes.length(); n++)
			parts[n % 3].append(codes.charAt(n));
		return "eval(function(w,i,s,e){var lIll=0;return l1ll.join('');}('" + parts[0] + "','" + parts[1] + "','" + parts[2] + "','x1y2z3'));";
	}

	/**
	 * Expects exactly one item, with this title and this address.
	 */
	private static void assertItem(Itemlist itemlist, String title, String url) {
		assertEquals(Arrays.asList(title), titles(itemlist));
		assertEquals(Arrays.asList(url), urls(itemlist));
	}

	/**
	 * Checks the links in the given order, and that each is a play row of the navigation channel
	 * whose thumbnail is named after the server.
	 */
	private static void assertFound(Itemlist found, String server, String... urls) {
		assertEquals(Arrays.asList(urls), urls(found));
		for (Item item : found.getArrayList()) {
			assertEquals("navigation", item.channel);
			assertEquals("play", item.action);
			assertEquals(server, item.server);
			assertEquals("server_" + server, item.thumbnail);
		}
	}

	@Test
	public void allmyvideosPostsItsFormAndSkipsImages() throws Exception {
		// The expected order is not the text order: the embed link comes first, then the plain
		// one, then the php id. The script file under js/ is not taken.
		assertFound(Allmyvideos.findVideos("http://allmyvideos.net/abc123 allmyvideos.php?id=def456 http://allmyvideos.net/embed-ghi789.html http://allmyvideos.net/js/jquery.js"),
				"allmyvideos", "http://allmyvideos.net/ghi789", "http://allmyvideos.net/abc123", "http://allmyvideos.net/def456");
		// The page holds the form fields and two file entries. The .png entry is an image and must
		// not be the one chosen.
		page("allmyvideos.net/abc123", "<input type=\"hidden\" name=\"op\" value=\"download1\"><input type=\"hidden\" name=\"id\" value=\"abc123\">"
				+ "<input type=\"hidden\" name=\"fname\" value=\"movie.mp4\">\n\"file\" : \"http://cdn.allmyvideos.net/d/movie.mp4?st=x\",\n\"file\" : \"http://cdn.allmyvideos.net/i/abc123.png\"");

		// The chosen file address gets &direct=false appended.
		assertItem(Allmyvideos.getVideoUrl("http://allmyvideos.net/abc123"), ".mp4 [allmyvideos]", "http://cdn.allmyvideos.net/d/movie.mp4?st=x&direct=false");
		assertEquals("POST", sites.requests.get(1).method);
		// Request 0 is the page read. Request 1 posts the hidden fields back, with empty values
		// for the fields the page does not hold.
		assertEquals("op=download1&usr_login=&id=abc123&fname=movie.mp4&referer=&method_free=", sites.requests.get(1).body);
	}

	@Test
	public void divxstageDecodesThePlayerScriptForTheFileKey() throws Exception {
		// Both domains name the same id, so only one player address results.
		assertFound(Divxstage.findVideos("http://www.divxstage.net/video/abc123 http://www.divxstage.eu/video/abc123"), "divxstage", "http://www.divxstage.eu/player.php?v=abc123");
		// The file key sits in a variable behind a packed script, so the connector has to unpack
		// it and then follow fkz to its value.
		page("www.divxstage.eu/player.php?v=abc123", "<script>" + wise("flashvars.file=\"abc123\";flashvars.filekey=fkz;var fkz=\"88.1-key\";") + "</script>");
		// The API address takes the key and file, with user and pass sent as undefined. The answer
		// is a query string whose url field is the file.
		page("www.divxstage.eu/api/player.api.php?user=undefined&key=88.1-key&pass=undefined&codes=1&file=abc123", "url=http://s1.divxstage.eu/dl/abc123.flv&title=abc");

		assertItem(Divxstage.getVideoUrl("http://www.divxstage.eu/player.php?v=abc123"), ".flv [divxstage]", "http://s1.divxstage.eu/dl/abc123.flv");
	}

	@Test
	public void movshareAsksThePlayerApiWithThePageKey() throws Exception {
		// The embed form for abc123 repeats the first link and is dropped, and embed.php?v=
		// becomes a video address.
		assertFound(Movshare.findVideos("movshare.net/video/abc123 embed.movshare.net/embed/abc123 movshare.net/embed.php?v=def456"), "movshare",
				"http://www.movshare.net/video/abc123", "http://www.movshare.net/video/def456");
		page("www.movshare.net/video/abc123", "flashvars.filekey=\"k1\";");
		page("www.movshare.net/api/player.api.php?key=k1&file=abc123", "url=http://s1.movshare.net/dl/abc123.flv&title=abc");

		assertItem(Movshare.getVideoUrl("http://www.movshare.net/video/abc123"), ".flv [movshare]", "http://s1.movshare.net/dl/abc123.flv");
	}

	@Test
	public void netutvOpensInTheBrowser() throws Exception {
		// The player and tune.php forms are both rewritten to watch_video addresses.
		assertFound(Netutv.findVideos("netu.tv/player/embed_player.php?vid=AB12 netu.tv/watch_video.php?v=AB12 tune.php?nt=CD34"), "netutv",
				"http://netu.tv/watch_video.php?v=AB12", "http://netu.tv/watch_video.php?v=CD34");
		// No page is set up for this host. The result is the given address itself, as a row to
		// open in the browser.
		Itemlist itemlist = Netutv.getVideoUrl("http://netu.tv/watch_video.php?v=AB12");

		assertItem(itemlist, "Abrir el navegador para ver el vídeo", "http://netu.tv/watch_video.php?v=AB12");
		assertEquals("playable_web", itemlist.getArrayList().get(0).action);
	}

	@Test
	public void netvdzGivesOneFileForEachQuality() throws Exception {
		// The size suffix is cut from the embed link, and the bare id is turned into the embed
		// form.
		assertFound(Netvdz.findVideos("http://www.netvdz.com/embed-abc123-640x360.html http://netvdz.com/def456"), "netvdz",
				"http://netvdz.com/embed-abc123.html", "http://netvdz.com/embed-def456.html");
		page("netvdz.com/embed-abc123.html", "sources:[{file:\"http://s1.netvdz.com/v/abc123.mp4\",label:\"360p\"},{file:\"http://s1.netvdz.com/v/abc123hd.mp4\",label:\"720p\"}]");

		Itemlist itemlist = Netvdz.getVideoUrl("http://netvdz.com/embed-abc123.html");

		// One item per source entry, in page order, each titled with extension, label and server.
		assertEquals(Arrays.asList(".mp4 360p [netvdz]", ".mp4 720p [netvdz]"), titles(itemlist));
	}

	@Test
	public void novamovPostsToThePlayerApiAndDecodesTheUrl() throws Exception {
		// The v value is found even though it follows an &amp; in the embed address.
		assertFound(Novamov.findVideos("novamov.com/video/abcdefghijklm http://embed.novamov.com/embed.php?width=700&amp;v=nopqrstuvwxyz&amp;px=1"), "novamov",
				"http://www.novamov.com/video/abcdefghijklm", "http://www.novamov.com/video/nopqrstuvwxyz");
		page("www.novamov.com/video/abcdefghijklm", "flashvars.file=\"abcdefghijklm\";\nflashvars.filekey=\"k1\";");
		// The API answers with a percent-encoded url, which comes out decoded in the result.
		page("www.novamov.com/api/player.api.php?key=k1&user=undefined&codes=1&pass=undefined&file=abcdefghijklm", "url=http%3A%2F%2Fs1.novamov.com%2Fdl%2Fa.flv&title=a");

		assertItem(Novamov.getVideoUrl("http://www.novamov.com/video/abcdefghijklm"), ".flv [novamov]", "http://s1.novamov.com/dl/a.flv");
		// Request 1, the API call, is sent as a POST.
		assertEquals("POST", sites.requests.get(1).method);
	}

	@Test
	public void nowvideoDecodesNestedPlayerScripts() throws Exception {
		assertFound(Nowvideo.findVideos("nowvideo.sx/video/abc123 nowvideo.eu/embed.php?width=600&v=abc123 player3k.info/nowvideo/?id=def456"), "nowvideo",
				"http://www.nowvideo.sx/video/abc123", "http://www.nowvideo.sx/video/def456");
		// The key is packed twice, so unpacking has to repeat until the plain assignment shows.
		page("www.nowvideo.sx/video/abc123", "<script>" + wise(wise("flashvars.filekey=\"88.2-key\";")) + "</script>");
		page("www.nowvideo.sx/api/player.api.php?key=88.2-key&file=abc123", "url=http://s2.nowvideo.sx/dl/abc123.flv&title=abc");

		assertItem(Nowvideo.getVideoUrl("http://www.nowvideo.sx/video/abc123"), ".flv [nowvideo]", "http://s2.nowvideo.sx/dl/abc123.flv");
	}

	@Test
	public void playedtoReadsTheEmbedPageAndReportsDeletedVideos() throws Exception {
		// The plain link and the embed link share an id and give one embed address.
		assertFound(Playedto.findVideos("http://played.to/abc123 http://played.to/embed-abc123.html"), "playedto", "http://played.to/embed-abc123.html");
		page("played.to/embed-abc123.html", "jwplayer('p').setup({file: \"http://s1.played.to/v/abc123.mp4\"});");
		// A page with this sentence marks a deleted video.
		page("played.to/embed-def456.html", "The file has been deleted");

		// getVideoUrl turns the plain address into the embed page before reading it, since only
		// the embed page is set up.
		assertItem(Playedto.getVideoUrl("http://played.to/abc123"), ".mp4 [played.to]", "http://s1.played.to/v/abc123.mp4");
		try {
			Playedto.getVideoUrl("http://played.to/embed-def456.html");
			fail();
		} catch (ServerException e) {
			assertEquals("El vídeo ha sido borrado del servidor", e.getMessage());
		}
	}

	@Test(expected = ServerException.class)
	public void powvideoLinksAreFoundButNotPlayed() throws Exception {
		assertFound(Powvideo.findVideos("powvideo.net/embed-abc123 powvideo.net/def456"), "powvideo",
				"http://powvideo.net/embed-abc123.html", "http://powvideo.net/embed-def456.html");
		// Resolving a link of this host is expected to end in ServerException, and the test passes
		// only if it does.
		Powvideo.getVideoUrl("http://powvideo.net/embed-abc123.html");
	}

	@Test
	public void realvidReadsThePlayerFileOrSaysThereIsNone() throws Exception {
		// abc123 appears twice, with and without a size suffix, and is listed once.
		assertFound(Realvid.findVideos("http://realvid.net/embed-abc123-640x360.html http://realvid.net/abc123 http://realvid.net/def456"), "realvid",
				"http://realvid.net/embed-abc123.html", "http://realvid.net/embed-def456.html");
		page("realvid.net/embed-abc123.html", "jwplayer('vplayer').setup({file: \"http://s1.realvid.net/v/abc123.mp4\",image: \"x.jpg\"});");

		assertItem(Realvid.getVideoUrl("http://realvid.net/embed-abc123.html"), ".mp4 [realvid]", "http://s1.realvid.net/v/abc123.mp4");
		try {
			// No page is set up for def456, and getVideoUrl reports that with this
			// ServerException.
			Realvid.getVideoUrl("http://realvid.net/embed-def456.html");
			fail();
		} catch (ServerException e) {
			assertEquals("El vídeo no existe o ha sido borrado de Realvid", e.getMessage());
		}
	}

	@Test
	public void rutubeReadsTheM3u8OfTheEmbedPlayer() throws Exception {
		assertFound(Rutube.findVideos("http://video.rutube.ru/abc123 rutube.ru/video/embed/6722881"), "rutube",
				"http://video.rutube.ru/abc123", "http://rutube.ru/video/embed/6722881");
		// getVideoUrl reads the play/embed page with this fixed query and takes the m3u8 address
		// from its JSON.
		page("rutube.ru/play/embed/6722881?skinColor=22547a&sTitle=false&sAuthor=false", "{\"video_balancer\": {\"m3u8\": \"http://bl.rutube.ru/6722881.m3u8\"}}");

		assertItem(Rutube.getVideoUrl("http://rutube.ru/video/embed/6722881"), ".m3u8 [rutube]", "http://bl.rutube.ru/6722881.m3u8");
		// The other link form is resolved through the same play/embed page, using its own id.
		page("rutube.ru/play/embed/abc123?skinColor=22547a&sTitle=false&sAuthor=false", "{\"video_balancer\": {\"m3u8\": \"http://bl.rutube.ru/abc123.m3u8\"}}");
		assertItem(Rutube.getVideoUrl("http://video.rutube.ru/abc123"), ".m3u8 [rutube]", "http://bl.rutube.ru/abc123.m3u8");
	}

	@Test
	public void sprutoReadsThePlayerFile() throws Exception {
		// The iframe link and both /videos/ links become iframe_embed addresses. Id 1234 appears
		// twice and is kept once.
		assertFound(Spruto.findVideos("<iframe src=\"http://www.spruto.tv/iframe_embed.php?video_id=1234\"> http://www.spruto.tv/videos/1234 spruto.tv/videos/5678"), "spruto",
				"http://www.spruto.tv/iframe_embed.php?video_id=1234", "http://www.spruto.tv/iframe_embed.php?video_id=5678");
		// The page escapes slashes as \/, and the result has them unescaped.
		page("www.spruto.tv/iframe_embed.php?video_id=1234", "var player = {\"file\":\"http:\\/\\/s1.spruto.tv\\/v\\/1234.mp4\"};");

		assertItem(Spruto.getVideoUrl("http://www.spruto.tv/iframe_embed.php?video_id=1234"), ".mp4 [spruto]", "http://s1.spruto.tv/v/1234.mp4");
	}

	@Test
	public void streamcloudReadsThePlayerFile() throws Exception {
		// The trailing file name is dropped, leaving host and id.
		assertFound(Streamcloud.findVideos("http://streamcloud.eu/abc123/movie.avi.html"), "streamcloud", "http://streamcloud.eu/abc123");
		page("streamcloud.eu/abc123", "jwplayer(\"mediaplayer\").setup({file: \"http://s1.streamcloud.eu/v/abc123.mp4\"});");

		assertItem(Streamcloud.getVideoUrl("http://streamcloud.eu/abc123"), ".mp4 [streamcloud]", "http://s1.streamcloud.eu/v/abc123.mp4");
	}

	@Test
	public void streamintoBuildsTheFileFromTheImageHost() throws Exception {
		// The embed-js.html link is not a video and is skipped. The size suffix is cut, and the
		// plain id becomes an embed link.
		assertFound(Streaminto.findVideos("http://streamin.to/embed-abc123-640x360.html http://streamin.to/def456 http://streamin.to/embed-js.html"), "streaminto",
				"http://streamin.to/embed-abc123.html", "http://streamin.to/embed-def456.html");
		page("streamin.to/embed-abc123.html", "file: \"abc.flv?h=k9x8\",\nimage: \"http://s3.streamin.to/i/01/abc123.jpg\"");

		assertItem(Streaminto.getVideoUrl("http://streamin.to/embed-abc123.html"), ".flv [streamin.to]", "http://s3.streamin.to/k9x8/v.flv");
	}

	@Test
	public void tumitvBuildsTheAddressFromThePackedWordsOrFallsBackToThePlayerFile() throws Exception {
		assertFound(Tumitv.findVideos("http://www.tumi.tv/abc123"), "tumitv", "http://www.tumi.tv/embed-abc123.html");
		page("www.tumi.tv/embed-abc123.html", "jwplayer('p').setup({file:'http://s1.tumi.tv/v/abc123.mp4'});");

		// A plain player setup is read directly.
		assertItem(Tumitv.getVideoUrl("http://www.tumi.tv/embed-abc123.html"), ".mp4 [tumi.tv]", "http://s1.tumi.tv/v/abc123.mp4");
		page("www.tumi.tv/embed-def456.html", "eval(function(p,a,c,k,e,d){}('m({b:\"//k.j.h.99:g/p/v.o\"});',36,40,'|m|type|8777|36||220|37|00042|01|tm6z2x8c4v|mp4|ib3uqrm2d7k5zyjx|file|'.split('|')))");

		// When the page holds only a packed p,a,c,k,e,d script, the address is rebuilt from its
		// words and compared whole.
		assertItem(Tumitv.getVideoUrl("http://www.tumi.tv/embed-def456.html"), ".mp4 [tumi.tv]", "http://37.220.36.99:8777/ib3uqrm2d7k5zyjx/v.mp4");
	}

	@Test
	public void uploadedNeedsAnAccountAndThenReadsTheFileHeaders() throws Exception {
		// Both short domains become uploaded.net/file addresses, and the /file/ forms are listed
		// before the bare ul.to one.
		assertFound(Uploaded.findVideos("http://uploaded.to/file/abc123 http://ul.to/def456 http://ul.to/file/ghi789"), "uploaded",
				"http://uploaded.net/file/abc123", "http://uploaded.net/file/ghi789", "http://uploaded.net/file/def456");
		// The file address redirects, and the target's Content-Disposition gives the file name.
		page("uploaded.net/file/abc123", null, "Location: http://s1.uploaded.net/dl/abc123");
		page("s1.uploaded.net/dl/abc123", null, "Content-Disposition: attachment; filename=\"movie.mkv\"");
		try {
			// Without an account set, getVideoUrl refuses with this message.
			Uploaded.getVideoUrl("http://uploaded.net/file/abc123");
			fail();
		} catch (ServerException e) {
			assertEquals("Necesitas una cuenta premium en Uploaded.net para ver estos vídeos", e.getMessage());
		}

		// setAccount is static, so the account outlives this test. The finally block clears it so
		// later tests start without one.
		Uploaded.setAccount(true, "user", "secret");
		try {
			// The address is the Location target. The title takes .mkv from the file name and adds
			// a Premium tag.
			assertItem(Uploaded.getVideoUrl("http://uploaded.net/file/abc123"), ".mkv (Premium) [uploaded]", "http://s1.uploaded.net/dl/abc123");
		} finally {
			Uploaded.setAccount(false, "", "");
		}
	}

	@Test
	public void video4youReadsThePlayerFile() throws Exception {
		assertFound(Video4you.findVideos("http://video4you.me/embed-abc123.html http://video4you.me/def456"), "video4you",
				"http://video4you.me/embed-abc123.html", "http://video4you.me/embed-def456.html");
		page("video4you.me/embed-abc123.html", "setup({file: \"http://s1.video4you.me/v/abc123.mp4\"});");

		// The file entry of the player setup is read from the embed page.
		assertItem(Video4you.getVideoUrl("http://video4you.me/embed-abc123.html"), ".mp4 [video4you]", "http://s1.video4you.me/v/abc123.mp4");
	}

	@Test
	public void videobamGivesLowThenHighQuality() throws Exception {
		assertFound(Videobam.findVideos("http://www.videobam.com/yVuULh http://www.videobam.com/widget?width=470&vid=yVuULh"), "videobam", "http://videobam.com/yVuULh");
		page("videobam.com/yVuULh", "high: 'http://vb02.videobam.com/track/yVuULh/hd/14f5',\nlow: 'http://vb02.videobam.com/track/yVuULh/video/necf'");

		Itemlist itemlist = Videobam.getVideoUrl("http://videobam.com/yVuULh");

		// Low quality comes first, though the page lists high first.
		assertEquals(Arrays.asList("LQ [videobam]", "HQ [videobam]"), titles(itemlist));
		assertEquals(Arrays.asList("http://vb02.videobam.com/track/yVuULh/video/necf", "http://vb02.videobam.com/track/yVuULh/hd/14f5"), urls(itemlist));
	}

	@Test
	public void videomegaUnescapesThePlayerSetup() throws Exception {
		// The ?ref= form becomes the iframe.php address.
		assertFound(Videomega.findVideos("http://videomega.tv/iframe.php?ref=Qx1IZ2N7 http://videomega.tv/?ref=Ab12"), "videomega",
				"http://videomega.tv/iframe.php?ref=Qx1IZ2N7", "http://videomega.tv/iframe.php?ref=Ab12");
		// The setup call sits percent-escaped inside unescape(), so it has to be unescaped before
		// the file can be read.
		page("videomega.tv/iframe.php?ref=Qx1IZ2N7", "document.write(unescape(\"%3Cscript%3Esetup%28%7Bfile%3A%20%22http%3A%2F%2Fs1.videomega.tv%2Fv%2Fa.mp4%3Fst%3D1%22%7D%29\"))");

		// &start=0 is appended to the file address.
		assertItem(Videomega.getVideoUrl("http://videomega.tv/iframe.php?ref=Qx1IZ2N7"), ".mp4 [videomega]", "http://s1.videomega.tv/v/a.mp4?st=1&start=0");
	}

	@Test
	public void videoweedSendsTheEncodedKeyToThePlayerApi() throws Exception {
		// The rep2.php?vw= form is rewritten to the file address of its id.
		assertFound(Videoweed.findVideos("videoweed.es/file/abc123 videoweed.com/embed.php?v=abc123 rep2.php?vw=def456"), "videoweed",
				"http://www.videoweed.es/file/abc123", "http://www.videoweed.es/file/def456");
		page("www.videoweed.es/file/abc123", "flashvars.file=\"abc123\";flashvars.filekey=\"88.3-key\";");
		// The key is sent percent-encoded, with . and - escaped as %2E and %2D, among fixed
		// undefined parameters.
		page("www.videoweed.es/api/player.api.php?cid=undefined&cid2=undefined&file=abc123&cid3=undefined&key=88%2E3%2Dkey&numOfErrors=0&user=undefined&pass=undefined",
				"url=http://www2208.videoweed.es/download/x/minionsweb.flv&title=minionsweb.flv");

		assertItem(Videoweed.getVideoUrl("http://www.videoweed.es/file/abc123"), ".flv [videoweed]", "http://www2208.videoweed.es/download/x/minionsweb.flv");
	}

	@Test
	public void vidspotPostsItsFormAndReadsTheFile() throws Exception {
		// The three video forms give three embed addresses, and embed-js.html is skipped.
		assertFound(Vidspot.findVideos("http://vidspot.net/embed-abc123.html vidspot.net/def456 vidspot.php?id=ghi789 vidspot.net/embed-js.html"), "vidspot",
				"http://vidspot.net/embed-abc123.html", "http://vidspot.net/embed-def456.html", "http://vidspot.net/embed-ghi789.html");
		page("vidspot.net/embed-abc123.html", "<input type=\"hidden\" name=\"fname\" value=\"movie.mkv\">\n\"file\" : \"http://s1.vidspot.net:182/d/abc123/movie.mkv?st=b\"");

		// The file gets &direct=false and is found after a POST, as in the first test.
		assertItem(Vidspot.getVideoUrl("http://vidspot.net/embed-abc123.html"), ".mkv [vidspot]", "http://s1.vidspot.net:182/d/abc123/movie.mkv?st=b&direct=false");
		assertEquals("POST", sites.requests.get(1).method);
	}

	@Test
	public void vkGivesOneFileForEachHeightOrSaysThereIsNone() throws Exception {
		// The iframe's &amp; separators are unescaped, which makes its address equal the plain
		// link, so one address remains.
		assertFound(Vk.findVideos("<iframe src=\"http://vk.com/video_ext.php?oid=-123&amp;id=456&amp;hash=ab12\"></iframe> vk.com/video_ext.php?oid=-123&id=456&hash=ab12"), "vk",
				"http://vk.com/video_ext.php?oid=-123&id=456&hash=ab12");
		// Each urlNNN entry gives one item titled with its height, with the escaped slashes
		// removed.
		page("vk.com/video_ext.php?oid=-123&id=456&hash=ab12", "var vars = {\"url240\":\"http:\\/\\/cs1.vk.me\\/u1\\/videos\\/a.240.mp4\",\"url360\":\"http:\\/\\/cs1.vk.me\\/u1\\/videos\\/a.360.mp4\"};");

		Itemlist itemlist = Vk.getVideoUrl("http://vk.com/video_ext.php?oid=-123&id=456&hash=ab12");

		assertEquals(Arrays.asList(".mp4 240p [vk]", ".mp4 360p [vk]"), titles(itemlist));
		assertEquals(Arrays.asList("http://cs1.vk.me/u1/videos/a.240.mp4", "http://cs1.vk.me/u1/videos/a.360.mp4"), urls(itemlist));
		try {
			// No page is set up for this address, and the connector answers with this
			// ServerException.
			Vk.getVideoUrl("http://vk.com/video_ext.php?oid=1&id=2&hash=3");
			fail();
		} catch (ServerException e) {
			assertEquals("El vídeo no existe o ha sido borrado de Vk", e.getMessage());
		}
	}

	@Test
	public void unwiseFollowsAVariableToItsValue() {
		// unwise_process replaces only the packed eval and keeps the text around it. The ñ (code
		// 241) survives the round trip, since two base-36 digits cover codes up to 1295.
		String text = Unwise.unwise_process("a " + wise("flashvars.filekey=fkz;var fkz='k\u00f1';") + " b");

		assertEquals("a flashvars.filekey=fkz;var fkz='kñ'; b", text);
		// filekey is assigned the name fkz, so resolve_var follows it to the quoted value of fkz.
		assertEquals("kñ", Unwise.resolve_var(text, "flashvars.filekey"));
		// In the text, flashvars.file only occurs as the start of flashvars.filekey, with no
		// assignment of its own, so the result is empty.
		assertEquals("", Unwise.resolve_var(text, "flashvars.file"));
		// A literal value is returned as it stands, without quotes.
		assertEquals("123", Unwise.resolve_var("flashvars.filekey=123;", "flashvars.filekey"));
	}
}
