/*
 * Play store stand-in for appay's tests and example: no machine here reaches the real store. An
 * HTTP server on a free loopback port that serves an app's details page for each package in a
 * catalogue (a properties file, package=version a line), 404 for any other id, and 405 to any
 * request but GET.
 */
package playstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.Set;

public class PlayStoreStub {

	private final Properties catalogue = new Properties();
	private final HttpServer server;

	/** Loads the catalogue at cataloguePath and starts serving it. */
	public PlayStoreStub(String cataloguePath) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(cataloguePath))) {
			catalogue.load(reader);
		}
		// Port 0 lets the system choose a free port, and the server speaks plain http on loopback,
		// unlike the real store's fixed https address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/store/apps/details", this::details);
		server.start();
	}

	public Set<String> packages() {
		return catalogue.stringPropertyNames();
	}

	/** The details page address that a package name is appended to. */
	public String detailsUrl() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort()
				+ "/store/apps/details?id=";
	}

	public void stop() {
		server.stop(0);
	}

	private void details(HttpExchange exchange) throws IOException {
		if (!exchange.getRequestMethod().equals("GET")) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		String version = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("id=")) {
				version = catalogue.getProperty(URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8));
			}
		}
		byte[] body = (version == null ? "<html><body>Not Found</body></html>" : page(version))
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(version == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The additional-information block puts each value in an outer and an inner htlgb element, so
	 * the eighth htlgb element is the current version's inner one.
	 */
	private static String page(String version) {
		StringBuilder html = new StringBuilder("<html><head><title>App details</title></head><body>\n");
		html.append("<div class=\"additional-information\">\n");
		String[][] items = { { "Updated", "-" }, { "Size", "-" }, { "Installs", "-" },
				{ "Current Version", version } };
		for (String[] item : items) {
			html.append("<div class=\"item\"><div class=\"label\">").append(item[0])
					.append("</div><span class=\"htlgb\"><div><span class=\"htlgb\">").append(item[1])
					.append("</span></div></span></div>\n");
		}
		html.append("</div>\n<div itemprop=\"softwareVersion\"> ").append(version).append(" </div>\n");
		html.append("<p>This page is served by the Play store stand-in for the tests and the example.</p>\n");
		return html.append("</body></html>\n").toString();
	}
}
