/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A file of the host's file system. */
public interface BIFile
{
  FilePath getFilePath();

  InputStream getInputStream() throws IOException;

  OutputStream getOutputStream() throws IOException;
}
