/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** Immutable bytes. */
public final class BBlob extends BSimple
{
  public static BBlob make(byte[] b) { return new BBlob(b.clone()); }
  private BBlob(byte[] b) { this.b = b; }
  public byte[] copyBytes() { return b.clone(); }
  public int size() { return b.length; }
  @Override public String toString() { return "blob[" + b.length + "]"; }
  @Override public boolean equals(Object o) { return o instanceof BBlob && java.util.Arrays.equals(b, ((BBlob)o).b); }
  @Override public int hashCode() { return java.util.Arrays.hashCode(b); }
  public static final BBlob DEFAULT = new BBlob(new byte[0]);
  private final byte[] b;
}
