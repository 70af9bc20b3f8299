/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package com.tridium.ndriver.comm.http;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.tridium.ndriver.datatypes.BHttpCommConfig;

/**
 * Sends requests over real HTTP to the request's server, with the request's timeout; an invalid
 * response or an I/O failure is retried up to the request's retry count, then fails.
 */
public class HttpComm
{
  public HttpComm(BHttpCommConfig config) { this.config = config; }

  public synchronized void start() { started = true; }

  public synchronized void stop() { started = false; }

  public NHttpResponse sendRequest(NHttpRequest req) throws Exception
  {
    if (!started) throw new IOException("Comm is not started");
    String url = (config.isUseTls() ? "https://" : "http://") + req.getAddress() + req.getUri();
    Exception last = null;
    for (int attempt = 0; attempt <= req.getRetryCount(); attempt++)
    {
      try
      {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofMillis(req.getResponseTimeOut()));
        for (NHttpMessage.NVPair h : req.getHeaders())
          if (!RESTRICTED.contains(h.name.toLowerCase())) b.header(h.name, h.value);
        byte[] data = req.getData();
        b.method(req.getMethod(), data == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(data));
        HttpResponse<byte[]> r = CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
        NHttpResponse res = new NHttpResponse(r.statusCode(), r.body());
        for (Map.Entry<String, List<String>> e : r.headers().map().entrySet())
          for (String v : e.getValue()) res.addHeader(e.getKey(), v);
        if (req.isValidResponse(r.statusCode())) return res;
        last = new IOException("Invalid response: HTTP " + r.statusCode());
      }
      catch (IOException e)
      {
        last = e;
      }
    }
    throw last;
  }

  /** Headers the HTTP client sets itself. */
  private static final Set<String> RESTRICTED = Set.of("connection", "content-length", "expect", "host", "upgrade");
  private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
    .connectTimeout(Duration.ofSeconds(10)).build();
  private final BHttpCommConfig config;
  private volatile boolean started;
}
