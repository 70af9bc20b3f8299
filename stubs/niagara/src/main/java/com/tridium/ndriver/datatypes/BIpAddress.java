/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package com.tridium.ndriver.datatypes;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.baja.sys.BSimple;

/** A host and port. */
public final class BIpAddress extends BSimple
{
  public static BIpAddress make(String host, int port) { return new BIpAddress(host, port); }
  private BIpAddress(String host, int port) { this.host = host; this.port = port; }
  public String getHost() { return host; }
  public int getPort() { return port; }
  public InetAddress getInetAddress() throws UnknownHostException { return InetAddress.getByName(host); }
  @Override public String toString() { return host + ':' + port; }
  public static final BIpAddress DEFAULT = new BIpAddress("", 0);
  private final String host;
  private final int port;
}
