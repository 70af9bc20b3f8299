/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.file;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.baja.naming.OrdQuery;

/** A "file:" query: an absolute path, or one relative to the working directory. */
public class FilePath extends OrdQuery
{
  public FilePath(String body) { super("file", body); }

  public Path toPath() { return Paths.get(getBody().isEmpty() ? "." : getBody()); }
}
