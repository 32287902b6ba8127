/*
 * Stand-in for the content server of the gallery guide backend, for local runs and tests only.
 * It serves the folders and files under a directory: a folder as a zip of its files (the files
 * at the zip's root), a file as it is, anything else 404. Optionally it checks the X-key header
 * (401) and the POSTed "protokol" form value (426).
 *
 * Run: java stubs/ContentServer.java DIR PORT [--key K] [--min-protocol N]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

	private final HttpServer server;
	private final File dir;
	private final String key;
	private final Integer minProtocol;

	/** Starts serving dir; port 0 picks a free port. key and minProtocol may be null. */
	public static ContentServer start(File dir, int port, String key, Integer minProtocol) throws IOException {
		return new ContentServer(dir, port, key, minProtocol);
	}

	public ContentServer(File dir, int port, String key, Integer minProtocol) throws IOException {
		this.dir = dir.getCanonicalFile();
		this.key = key;
		this.minProtocol = minProtocol;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (key != null && !key.equals(exchange.getRequestHeaders().getFirst("X-key"))) {
				send(exchange, 401, new byte[0], null);
				return;
			}
			if (minProtocol != null && "POST".equals(exchange.getRequestMethod())) {
				// A missing or non-numeric value counts as too old.
				String protocol = formValue(new String(body, StandardCharsets.UTF_8), "protokol");
				if (protocol == null || !protocol.trim().matches("\\d{1,9}") || Integer.parseInt(protocol.trim()) < minProtocol) {
					send(exchange, 426, new byte[0], null);
					return;
				}
			}
			File target = new File(dir, exchange.getRequestURI().getPath()).getCanonicalFile();
			if (!target.toPath().startsWith(dir.toPath()) || !target.exists()) {
				send(exchange, 404, new byte[0], null);
			} else if (target.isDirectory()) {
				send(exchange, 200, zip(target.toPath()), "application/zip");
			} else {
				send(exchange, 200, Files.readAllBytes(target.toPath()), "application/octet-stream");
			}
		} catch (RuntimeException e) {
			send(exchange, 500, new byte[0], null);
		}
	}

	/** Value of name in a url-encoded form body, or null. */
	private static String formValue(String form, String name) {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && name.equals(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8))) {
				return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	/** Zips all files under folder with paths relative to it. */
	private static byte[] zip(Path folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(folder)) {
			files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
		}
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Path file : files) {
				zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
				zip.write(Files.readAllBytes(file));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, byte[] body, String contentType) throws IOException {
		if (contentType != null) {
			exchange.getResponseHeaders().set("Content-Type", contentType);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		String key = null;
		Integer minProtocol = null;
		for (int i = 2; i < args.length; i++) {
			if ("--key".equals(args[i])) {
				key = args[++i];
			} else if ("--min-protocol".equals(args[i])) {
				minProtocol = Integer.valueOf(args[++i]);
			}
		}
		ContentServer server = start(new File(args[0]), Integer.parseInt(args[1]), key, minProtocol);
		System.out.println("Serving " + args[0] + " on http://localhost:" + server.getPort() + "/");
	}
}
