// Stand-in for the news feed server, which can't be had here: a small HTTP server on localhost that
// answers the app's feed requests in RSS 2.0 from a file of stories, serves their images, and answers a
// story's link (.../news/url?...&url=ADDRESS) with a redirect to its article address.
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stories come one a line, tab-separated: editions (comma-separated, e.g. us,hi_in), age in
 * minutes, headline, publisher, article address, image file (in the image folder), summary, then
 * any related stories as "headline|publisher". Lines starting with # are skipped.
 */
public class FeedServer {
	/** The system property the app's BuildConfig.FEED_URL reads. */
	public static final String FEED_PROPERTY = "newsinshort.feed";

	private static FeedServer shared;

	private final HttpServer server;
	private final File imageDir;
	private volatile List<String[]> stories = new ArrayList<>();

	private FeedServer(File imageDir) throws IOException {
		this.imageDir = imageDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * The server of this class loader, started on the first call with the images in stubs/feed/images,
	 * with the app's feed setting pointed at it.
	 */
	public static synchronized FeedServer shared() throws IOException {
		if (shared == null) {
			shared = new FeedServer(new File("stubs/feed/images"));
			System.setProperty(FEED_PROPERTY, "http://localhost:" + shared.port() + "/news/feeds");
		}
		return shared;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Replaces the stories served with those in the given text, in the file's format. */
	public void setStories(String text) {
		List<String[]> parsed = new ArrayList<>();
		for (String line : text.split("\n")) {
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				parsed.add(line.split("\t"));
			}
		}
		parsed.sort((a, b) -> Integer.parseInt(a[1].trim()) - Integer.parseInt(b[1].trim()));
		stories = parsed;
	}

	private void handle(HttpExchange exchange) throws IOException {
		System.out.println("feed: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type;
		String query = exchange.getRequestURI().getRawQuery();
		if (path.endsWith("/news/url") && query != null && query.contains("url=")) {
			exchange.getResponseHeaders().set("Location", query.substring(query.indexOf("url=") + 4));
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
			return;
		} else if (path.endsWith("/news/feeds")) {
			body = feed(query).getBytes(StandardCharsets.UTF_8);
			type = "application/rss+xml; charset=UTF-8";
		} else {
			File image = new File(imageDir, path.substring(path.lastIndexOf('/') + 1));
			if (!image.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = Files.readAllBytes(image.toPath());
			type = "image/png";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String feed(String query) {
		List<String> editions = new ArrayList<>();
		List<String> words = new ArrayList<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				String value = kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
				if (kv[0].equals("ned")) {
					editions.add(value.toLowerCase(Locale.ROOT));
				} else if (kv[0].equals("q")) {
					words.addAll(Arrays.asList(value.toLowerCase(Locale.ROOT).trim().split("\\s+")));
				}
			}
		}
		words.remove("");
		String host = "localhost:" + port();
		SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>News</title>\n");
		for (String[] s : stories) {
			if (!matches(s, editions, words)) {
				continue;
			}
			String link = "http://" + host + "/news/url?sa=t&url=" + s[4];
			String description = "<a href=\"" + escape(link) + "\"><img src=\"//" + host + "/" + escape(s[5]) + "\"></a><font>" + escape(s[6]) + "</font>";
			rss.append("<item><title>").append(escape(s[2] + " - " + s[3])).append("</title>")
					.append("<link>").append(escape(link)).append("</link>")
					.append("<pubDate>").append(rfc822.format(new Date(System.currentTimeMillis() - Long.parseLong(s[1].trim()) * 60000))).append("</pubDate>")
					.append("<description>").append(escape(description)).append("</description>");
			for (int i = 7; i < s.length; i++) {
				String[] related = s[i].split("\\|", 2);
				rss.append("<relatedStories><title>").append(escape(related[0])).append("</title><publisher>")
						.append(escape(related.length > 1 ? related[1] : "")).append("</publisher></relatedStories>");
			}
			rss.append("</item>\n");
		}
		return rss.append("</channel></rss>\n").toString();
	}

	private static boolean matches(String[] story, List<String> editions, List<String> words) {
		if (!editions.isEmpty() && Arrays.stream(story[0].toLowerCase(Locale.ROOT).split(",")).map(String::trim).noneMatch(editions::contains)) {
			return false;
		}
		String text = (story[2] + " " + story[6]).toLowerCase(Locale.ROOT);
		return words.stream().allMatch(text::contains);
	}

	/** Escapes text for HTML and for XML alike. */
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void stop() {
		server.stop(0);
	}
}
