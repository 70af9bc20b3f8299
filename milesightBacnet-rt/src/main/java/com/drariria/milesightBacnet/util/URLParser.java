package com.drariria.milesightBacnet.util;

import com.tridium.ndriver.datatypes.BIpAddress;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the gateway device URL. Only http and https URLs with a host are valid; without a port the
 * scheme's default port (80 or 443) is used.
 */
public class URLParser
{
  public URLParser(String url)
  {
    String s = null, h = null;
    int p = -1;
    try {
      URI uri = new URI(url == null ? "" : url.trim());
      s = uri.getScheme();
      h = uri.getHost();
      p = uri.getPort();
    } catch (URISyntaxException e) {
      // left invalid
    }
    scheme = s == null ? "" : s.toLowerCase();
    host = h;
    invalid = host == null || host.isEmpty() || !(scheme.equals("http") || scheme.equals("https"));
    port = p >= 0 ? p : (isSecure() ? 443 : 80);
  }

  public boolean isInvalidURL() { return invalid; }

  public boolean isSecure() { return scheme.equals("https"); }

  public BIpAddress getServer() { return BIpAddress.make(host, port); }

  /**
   * Replaces the host of the URL, keeping its scheme, port and path. "https://1.2.3.4:8443/x" with
   * "5.6.7.8" gives "https://5.6.7.8:8443/x"; a URL without a scheme gives "http://" plus the IP.
   */
  public static String replaceIP(String url, String ip)
  {
    Matcher m = HOST.matcher(url == null ? "" : url.trim());
    if (!m.matches()) return "http://" + ip;
    return m.group(1) + ip + m.group(3);
  }

  private static final Pattern HOST = Pattern.compile("^([A-Za-z][A-Za-z0-9+.-]*://)([^/:?#]*)(.*)$");
  private final String scheme;
  private final String host;
  private final int port;
  private final boolean invalid;
}
