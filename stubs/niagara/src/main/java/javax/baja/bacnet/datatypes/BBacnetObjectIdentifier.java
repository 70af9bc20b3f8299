/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.bacnet.datatypes;

import javax.baja.bacnet.enums.BBacnetObjectType;
import javax.baja.sys.BSimple;

/** A BACnet object type and instance number, shown as "tag:instance". */
public final class BBacnetObjectIdentifier extends BSimple
{
  public static BBacnetObjectIdentifier make(int objectType, int instance) { return new BBacnetObjectIdentifier(objectType, instance); }
  private BBacnetObjectIdentifier(int t, int i) { this.t = t; this.i = i; }
  public int getObjectType() { return t; }
  public int getInstanceNumber() { return i; }
  @Override public String toString() { return BBacnetObjectType.tagOf(t) + ":" + i; }

  @Override
  public BSimple decodeFromString(String s)
  {
    int colon = s.indexOf(':');
    return make(BBacnetObjectType.ordinalOf(s.substring(0, colon).trim()), Integer.parseInt(s.substring(colon + 1).trim()));
  }

  @Override public boolean equals(Object o) { return o instanceof BBacnetObjectIdentifier && ((BBacnetObjectIdentifier)o).t == t && ((BBacnetObjectIdentifier)o).i == i; }
  @Override public int hashCode() { return t * 4194304 + i; }
  public static final BBacnetObjectIdentifier DEFAULT = new BBacnetObjectIdentifier(0, 0);
  private final int t, i;
}
