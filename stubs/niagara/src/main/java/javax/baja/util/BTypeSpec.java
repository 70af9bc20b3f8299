/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.util;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;

/** A "module:Name" type name. */
public final class BTypeSpec extends BSimple
{
  public static BTypeSpec make(String spec) { return new BTypeSpec(spec); }
  private BTypeSpec(String spec) { this.spec = spec; }
  public TypeInfo getTypeInfo() { return new TypeInfo(Sys.getType(spec)); }
  @Override public String toString() { return spec; }
  private final String spec;
}
