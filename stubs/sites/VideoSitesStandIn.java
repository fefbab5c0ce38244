/*
 * Stand-in for the video sites and hosts that the program reads, which can't be reached from the
 * machines it is built and tested on. A small HTTP server on the JDK's com.sun.net.httpserver that
 * listens on 127.0.0.1 at a free port; whoever starts it points http.proxyHost/http.proxyPort at
 * it, so each request of the program for http://HOST/PATH?QUERY reaches it unchanged. It answers
 * GET and POST with the bytes of the file HOST/PATH?QUERY under its pages folder (index.html added
 * when that ends in /), as text/html with no charset; 404 and an empty body when there is none.
 * A file NAME.headers beside a page holds response header lines "Name: value" sent with it; a
 * Location among them makes the answer a 302.
 */
package sites;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoSitesStandIn {

	/** A request as it reached the stand-in. */
	public static class Request {
		public String method;
		public String url;
		public String cookie;
		public String body;
	}

	private final File pages;
	private final HttpServer server;
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	/** Starts the stand-in on the pages folder and points the JVM's http proxy at it. */
	public VideoSitesStandIn(File pages) throws IOException {
		this.pages = pages;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
		if (path.endsWith("/"))
			path += "index.html";
		String name = host + path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");

		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.url = "http://" + name;
		request.cookie = exchange.getRequestHeaders().getFirst("Cookie");
		request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		requests.add(request);

		File page = new File(pages, name);
		File headers = new File(pages, name + ".headers");
		int status = page.isFile() || headers.isFile() ? 200 : 404;
		exchange.getResponseHeaders().set("Content-Type", "text/html");
		if (headers.isFile()) {
			for (String line : Files.readAllLines(headers.toPath(), StandardCharsets.UTF_8)) {
				int colon = line.indexOf(':');
				if (colon < 0)
					continue;
				String header = line.substring(0, colon).trim();
				exchange.getResponseHeaders().add(header, line.substring(colon + 1).trim());
				if (header.equalsIgnoreCase("Location"))
					status = 302;
			}
		}
		byte[] body = page.isFile() ? Files.readAllBytes(page.toPath()) : new byte[0];
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
