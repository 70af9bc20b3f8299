/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.ui.file;

/** Offers only files with the extension. */
public class ExtFileFilter
{
  public ExtFileFilter(String description, String ext) { this.description = description; }
  @Override public String toString() { return description; }
  private final String description;
}
