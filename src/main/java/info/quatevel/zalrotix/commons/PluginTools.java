package info.quatevel.zalrotix.commons;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.Header;

/**
 * Herramientas comunes de los canales y servidores: descarga de páginas y expresiones regulares
 */
public class PluginTools {

	// Cookies set by one answer are sent on later requests of the process
	private static final CookieManager COOKIES = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

	/**
	 * Group 1 of the first match, or "" when there is none. Matches across line breaks.
	 */
	public static String find_single_match(String data, String patron) {
		Matcher matcher = Pattern.compile(patron, Pattern.DOTALL).matcher(data);
		if (matcher.find() && matcher.groupCount() > 0 && matcher.group(1) != null)
			return matcher.group(1);
		return "";
	}

	/**
	 * The groups of every match, in order. Matches across line breaks.
	 */
	public static ArrayList<String[]> find_multiple_matches(String data, String patron) {
		ArrayList<String[]> matches = new ArrayList<String[]>();
		Matcher matcher = Pattern.compile(patron, Pattern.DOTALL).matcher(data);
		while (matcher.find()) {
			String[] groups = new String[matcher.groupCount()];
			for (int i = 0; i < groups.length; i++)
				groups[i] = matcher.group(i + 1) == null ? "" : matcher.group(i + 1);
			matches.add(groups);
		}
		return matches;
	}

	public static String read(String url) {
		return readWithCookies(url, null, null);
	}

	/**
	 * GET when post is null, else POSTs post as the form body. "" when the request fails.
	 */
	public static String readWithCookies(String url, String post, List<Header> headers) {
		Log.d("PluginTools.readWithCookies", "url=" + url + ", post=" + post);
		try {
			HttpURLConnection connection = open(url, post, headers, true);
			InputStream in = connection.getInputStream();
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding()))
				in = new GZIPInputStream(in);
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			String charset = find_single_match("" + connection.getContentType(), "charset=([^;\\s]+)");
			return body.toString("".equals(charset) ? "ISO-8859-1" : charset);
		} catch (Exception e) {
			Log.e("PluginTools.readWithCookies", "Error reading " + url, e);
			return "";
		}
	}

	/**
	 * The named header of the answer itself, redirects not followed; "" when absent.
	 */
	public static String getHeaderFromResponse(String url, String post, List<Header> headers, String name) {
		try {
			HttpURLConnection connection = open(url, post, headers, false);
			String value = connection.getHeaderField(name);
			connection.disconnect();
			return value == null ? "" : value;
		} catch (Exception e) {
			Log.e("PluginTools.getHeaderFromResponse", "Error reading " + url, e);
			return "";
		}
	}

	public static String getLocationHeaderFromResponse(String url, String post, List<Header> headers) {
		return getHeaderFromResponse(url, post, headers, "Location");
	}

	private static HttpURLConnection open(String url, String post, List<Header> headers, boolean followRedirects) throws Exception {
		URI uri = new URI(url);
		// An empty path is the root, "/", as through a proxy it would otherwise be sent empty
		if (uri.getRawPath() == null || uri.getRawPath().isEmpty())
			uri = uri.resolve("/");
		HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
		connection.setInstanceFollowRedirects(followRedirects);
		if (headers != null)
			for (Header header : headers)
				connection.setRequestProperty(header.getName(), header.getValue());
		for (Map.Entry<String, List<String>> cookie : COOKIES.get(uri, connection.getRequestProperties()).entrySet())
			if (!cookie.getValue().isEmpty())
				connection.setRequestProperty(cookie.getKey(), String.join("; ", cookie.getValue()));
		if (post != null) {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			if (connection.getRequestProperty("Content-Type") == null)
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(post.getBytes("UTF-8"));
			out.close();
		}
		connection.getResponseCode();
		COOKIES.put(uri, connection.getHeaderFields());
		return connection;
	}

	/**
	 * Resolves a link against the url of the page it was found in.
	 */
	public static String urljoin(String base, String link) {
		try {
			return new URL(new URL(base), link).toString();
		} catch (Exception e) {
			return link;
		}
	}

	/**
	 * The text of an html fragment: tags removed, entities decoded, spaces collapsed.
	 */
	public static String htmlclean(String html) {
		String text = StringEscapeUtils.unescapeHtml4(html.replaceAll("<[^>]*>", ""));
		return text.replaceAll("\\s+", " ").trim();
	}

	/**
	 * A name fit for a file: "Canción: 1" gives "cancion-1".
	 */
	public static String slugify(String text) {
		String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
		return plain.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
	}

	/**
	 * The last segment of the url's path, without its query.
	 */
	public static String getFilenameFromURL(String url) {
		String path = url.replaceAll("[?#].*$", "");
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * ".mp4" for a url whose path ends in .mp4; "" when the file name has no extension.
	 */
	public static String getExtensionFromURL(String url) {
		String filename = getFilenameFromURL(url);
		return filename.contains(".") ? filename.substring(filename.lastIndexOf('.')) : "";
	}

	public static String getSetting(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static boolean getBooleanSetting(Context context, String key, boolean defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
	}
}
