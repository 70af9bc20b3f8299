/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package com.tridium.ndriver.comm.http;

import java.util.ArrayList;
import java.util.List;

/** Headers and body of an HTTP message. */
public class NHttpMessage
{
  public static class NVPair
  {
    public NVPair(String name, String value) { this.name = name; this.value = value; }
    public final String name;
    public final String value;
  }

  public void addHeader(String name, String value) { headers.add(new NVPair(name, value)); }

  public NVPair[] getHeaders() { return headers.toArray(new NVPair[0]); }

  private final List<NVPair> headers = new ArrayList<>();
}
