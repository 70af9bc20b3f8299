/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.spy;

import java.io.PrintWriter;

/** Writes a component's diagnostic properties as text. */
public class SpyWriter
{
  public SpyWriter(PrintWriter out) { this.out = out; }
  public void startProps() { }
  public void prop(Object name, Object value) { out.println(name + ": " + value); }
  public void endProps() { out.flush(); }
  private final PrintWriter out;
}
