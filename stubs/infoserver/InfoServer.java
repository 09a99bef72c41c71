/*
 * Stand-in for the operator's info server (the real one cannot be had here). It serves the
 * account rows of a data file as plain UTF-8 text, one row a line: type|field1|field2 (type SEP
 * is a separator with its caption in field1, USR the user's row). With no rows in the file it
 * has no account to serve and refuses the subscriber with HTTP 403.
 * Run: java stubs/infoserver/InfoServer.java <data file> [port, 8080 by default]
 */
package infoserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class InfoServer {

	/** Starts the server on the loopback address; port 0 takes a free one. */
	public static HttpServer start(int port, Path dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = Files.exists(dataFile) ? Files.readAllBytes(dataFile) : new byte[0];
			boolean hasAccount = new String(body, "UTF-8").trim().length() > 0;
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(hasAccount ? 200 : 403, hasAccount ? body.length : -1);
			exchange.getResponseBody().write(hasAccount ? body : new byte[0]);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 1 ? Integer.parseInt(args[1]) : 8080, Paths.get(args[0]));
		System.out.println("InfoServer on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}
}
