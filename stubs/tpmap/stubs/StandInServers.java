/*
 * STAND-IN for the map provider's servers, for tests and tries on this machine only.
 *
 * - Licence server: every request for /tpLangAuth/app/auth.xml or /TileResource/Auth.jsp is
 *   refused with <Result code="2"/> (authorization failed). It never answers anything else.
 * - Tile server: GET <profile path>/l<level>/r<row hex>/c<column hex>.<type> (either case) is
 *   answered with a 256x256 PNG of one plain colour, computed from the profile and the parity of
 *   row + column; anything else is 404.
 *
 * The library's URLs stay as they are: a run sends them here with the JVM's http.proxyHost /
 * http.proxyPort settings, and this server reads the path of the absolute request URI.
 * Run alone: java stubs/tpmap/stubs/StandInServers.java [port]   (0 or none: any free port)
 */
package tpmap.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServers {
	private static final Pattern TILE = Pattern.compile("(.*)/[lL](\\d+)/[rR]([0-9a-fA-F]+)/[cC]([0-9a-fA-F]+)\\.(\\w+)");

	private final HttpServer server;
	/** Path and query of each request received, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	public StandInServers(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The tile colour: a hue from the profile, lighter for an even row + column, darker for odd. */
	public static int tileColor(String profile, int row, int column) {
		float hue = (profile.hashCode() & 0xffff) / 65536f;
		return Color.HSBtoRGB(hue, 0.6f, (row + column) % 2 == 0 ? 0.9f : 0.5f) & 0xffffff;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		requests.add(query == null ? path : path + "?" + query);
		byte[] body;
		String type;
		Matcher tile = TILE.matcher(path);
		if (path.endsWith("/tpLangAuth/app/auth.xml") || path.endsWith("/TileResource/Auth.jsp")) {
			body = "<?xml version=\"1.0\" encoding=\"EUC-KR\"?><Result code=\"2\"/>".getBytes(Charset.forName("EUC-KR"));
			type = "text/xml; charset=EUC-KR";
		} else if (exchange.getRequestMethod().equals("GET") && tile.matches()) {
			BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
			int color = tileColor(tile.group(1), Integer.parseInt(tile.group(3), 16), Integer.parseInt(tile.group(4), 16));
			for (int y = 0; y < 256; y++)
				for (int x = 0; x < 256; x++)
					image.setRGB(x, y, color);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			body = out.toByteArray();
			type = "image/png";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		StandInServers servers = new StandInServers(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Stand-in licence and tile servers on 127.0.0.1:" + servers.getPort());
	}
}
