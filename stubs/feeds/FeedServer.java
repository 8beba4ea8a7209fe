// Stand-in for the feeds' servers, which can't be reached here: serves the sample feeds and photos
// of this folder on localhost, where the app's feed URLs point.
// Run: java stubs/feeds/FeedServer.java [port]   (default 8642)
package com.CalbeRen;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

/** A static file server for one folder. */
public class FeedServer {

    public static final int PORT = 8642;

    public static HttpServer start(final File root, int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            if (!file.getPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file.toPath());
                String type = file.getName().endsWith(".xml") ? "application/xml"
                        : URLConnection.guessContentTypeFromName(file.getName());
                exchange.getResponseHeaders().set("Content-Type", type);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        File root = new File("stubs/feeds");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(root, port);
        System.out.println("Serving " + root.getAbsolutePath() + " on http://localhost:" + port + "/");
    }
}
