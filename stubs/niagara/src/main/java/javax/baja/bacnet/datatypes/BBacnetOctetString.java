/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BSimple;

/**
 * Bytes, shown as dotted hex ("7f.00.00.01.ba.c0"). Text input takes dotted hex, or a BACnet/IP
 * "a.b.c.d:port" (four address bytes, then the port high byte first).
 */
public final class BBacnetOctetString extends BSimple
{
  public static BBacnetOctetString make(byte[] b) { return new BBacnetOctetString(b.clone()); }
  private BBacnetOctetString(byte[] b) { this.b = b; }
  public byte[] getBytes() { return b.clone(); }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (byte x : b) sb.append(sb.length() > 0 ? "." : "").append(String.format("%02x", x & 0xff));
    return sb.toString();
  }

  @Override
  public BSimple decodeFromString(String s)
  {
    s = s.trim();
    int colon = s.indexOf(':');
    if (colon >= 0)
    {
      String[] ip = s.substring(0, colon).split("\\.");
      int port = Integer.parseInt(s.substring(colon + 1));
      return make(new byte[] { (byte)Integer.parseInt(ip[0]), (byte)Integer.parseInt(ip[1]), (byte)Integer.parseInt(ip[2]),
        (byte)Integer.parseInt(ip[3]), (byte)(port >> 8), (byte)port });
    }
    if (s.isEmpty()) return DEFAULT;
    String[] hex = s.split("\\.");
    byte[] out = new byte[hex.length];
    for (int i = 0; i < hex.length; i++) out[i] = (byte)Integer.parseInt(hex[i], 16);
    return make(out);
  }

  @Override public boolean equals(Object o) { return o instanceof BBacnetOctetString && java.util.Arrays.equals(b, ((BBacnetOctetString)o).b); }
  @Override public int hashCode() { return java.util.Arrays.hashCode(b); }
  public static final BBacnetOctetString DEFAULT = new BBacnetOctetString(new byte[0]);
  private final byte[] b;
}
