/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.mgr;

import javax.baja.registry.TypeInfo;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

/** A type a manager can make. */
public class MgrTypeInfo
{
  public static MgrTypeInfo make(Type type) { return new MgrTypeInfo(type); }
  public static MgrTypeInfo make(TypeInfo info) { return new MgrTypeInfo(info.getType()); }

  public static MgrTypeInfo[] makeArray(Type... types)
  {
    MgrTypeInfo[] out = new MgrTypeInfo[types.length];
    for (int i = 0; i < types.length; i++) out[i] = make(types[i]);
    return out;
  }

  private MgrTypeInfo(Type type) { this.type = type; }

  public Type getType() { return type; }
  public String getDisplayName(Context cx) { return type.getDisplayName(cx); }
  public BComponent newInstance() throws Exception { return (BComponent)type.getInstance(); }

  @Override public boolean equals(Object o) { return o instanceof MgrTypeInfo && ((MgrTypeInfo)o).type == type; }
  @Override public int hashCode() { return type.hashCode(); }
  @Override public String toString() { return type.toString(); }

  private final Type type;
}
