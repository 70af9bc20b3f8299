/*
 * Runs an HTTP server on a loopback port that forwards each request to a target base URL. Each
 * reply is passed through a filter, keyed by request path, before it is returned, so a test can
 * rewrite what a client sees. The caller points its client at url() and closes the relay when
 * done.
 */
package com.drariria.milesightBacnet;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/** A loopback relay in front of the gateway stand-in that lets a test alter the replies of one path. */
final class Relay implements AutoCloseable
{
  Relay(String target, BiFunction<String, String, String> filter) throws Exception
  {
    // Port 0 lets the system pick a free port, which url() reads back later.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", ex -> {
      // The target is joined with the full request URI, query included, and the method and body
      // are forwarded unchanged.
      HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(target + ex.getRequestURI()))
        .method(ex.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(ex.getRequestBody().readAllBytes()));
      for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
        if (!SKIP.contains(h.getKey().toLowerCase())) for (String v : h.getValue()) b.header(h.getKey(), v);
      try {
        HttpResponse<String> r = CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString());
        r.headers().map().forEach((k, v) -> { if (!SKIP.contains(k.toLowerCase())) ex.getResponseHeaders().put(k, v); });
        // The filter receives the path without the query and returns the body to send. The length
        // is taken from its UTF-8 bytes, because the filter may change the size.
        byte[] body = filter.apply(ex.getRequestURI().getPath(), r.body()).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(r.statusCode(), body.length);
        ex.getResponseBody().write(body);
      } catch (InterruptedException e) {
        // If the forward is interrupted, the client gets a 502 with no body, since -1 means no
        // response body.
        ex.sendResponseHeaders(502, -1);
      }
      ex.close();
    });
    server.start();
  }

  String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

  @Override public void close() { server.stop(0); }

  private static final Set<String> SKIP = Set.of("connection", "content-length", "host", "transfer-encoding", "expect", "upgrade");
  /**
   * Forcing HTTP/1.1 matches the plain HTTP exchange the relay serves.
   */
  private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
  private final HttpServer server;
}
