/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/** The local file system. */
public class BFileSystem extends BObject
{
  public static final BFileSystem INSTANCE = new BFileSystem();

  public BIFile makeFile(FilePath path) { return new LocalFile(path); }

  public void delete(FilePath path, Context cx) throws IOException { Files.deleteIfExists(path.toPath()); }

  private static final class LocalFile extends BObject implements BIFile
  {
    LocalFile(FilePath path) { this.path = path; }
    @Override public FilePath getFilePath() { return path; }
    @Override public InputStream getInputStream() throws IOException { return Files.newInputStream(path.toPath()); }
    @Override public OutputStream getOutputStream() throws IOException { return Files.newOutputStream(path.toPath()); }
    @Override public String toString() { return path.toString(); }
    private final FilePath path;
  }
}
