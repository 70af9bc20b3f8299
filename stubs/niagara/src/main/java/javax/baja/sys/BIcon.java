/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** An icon named by its image file; nothing is rendered here. */
public final class BIcon extends BSimple
{
  public static BIcon std(String name) { return new BIcon(name); }
  private BIcon(String name) { this.name = name; }
  @Override public String toString() { return name; }
  private final String name;
}
