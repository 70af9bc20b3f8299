/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package com.tridium.ndriver.comm.http;

import java.nio.charset.StandardCharsets;

import com.tridium.ndriver.datatypes.BIpAddress;

/** A request to a server, with its response timeout and retry count. */
public class NHttpRequest extends NHttpMessage
{
  public NHttpRequest(BIpAddress address, String method, String uri)
  {
    this.address = address; this.method = method; this.uri = uri;
  }

  public BIpAddress getAddress() { return address; }
  public String getMethod() { return method; }
  public String getUri() { return uri; }

  public void setData(String body) { data = body == null ? null : body.getBytes(StandardCharsets.UTF_8); }
  public byte[] getData() { return data; }

  public int getResponseTimeOut() { return timeout; }
  public void setResponseTimeOut(int ms) { timeout = ms; }
  public int getRetryCount() { return retries; }
  public void setRetryCount(int n) { retries = n; }

  /** A response that is not valid is retried, then fails the request. */
  public boolean isValidResponse(int rc) { return rc >= 200 && rc < 300; }

  private final BIpAddress address;
  private final String method;
  private final String uri;
  private byte[] data;
  private int timeout = 30000;
  private int retries;
}
