/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** The properties a set is about to change, with their proposed values. */
public class Validatable
{
  public Validatable(BComplex target, Property[] properties, BValue[] values)
  {
    this.target = target; this.properties = properties; this.values = values;
  }

  public BComplex getTarget() { return target; }

  public Property[] getModifiedProperties() { return properties.clone(); }

  public BValue getProposedValue(Property p)
  {
    for (int i = 0; i < properties.length; i++) if (properties[i] == p) return values[i];
    return target.get(p);
  }

  private final BComplex target;
  private final Property[] properties;
  private final BValue[] values;
}
