/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package com.tridium.ndriver.comm.http;

/** A server's reply. */
public class NHttpResponse extends NHttpMessage
{
  public NHttpResponse(int status, byte[] data) { this.status = status; this.data = data; }
  public int getStatus() { return status; }
  public byte[] getData() { return data; }
  private final int status;
  private final byte[] data;
}
