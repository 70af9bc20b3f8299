/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.registry;

import javax.baja.sys.BObject;
import javax.baja.sys.Type;

/** What the registry knows of a type. */
public class TypeInfo
{
  public TypeInfo(Type type) { this.type = type; }
  public Type getType() { return type; }
  public BObject getInstance() { return type.getInstance(); }
  private final Type type;
}
