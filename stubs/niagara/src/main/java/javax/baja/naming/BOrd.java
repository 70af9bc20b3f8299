/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;

import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

/**
 * An address made of "|"-separated queries. Resolves "station:|slot:/a/b" (or "slot:/a/b") to a
 * value of the running station, and "local:|file:path" (or "file:path") to a local file.
 */
public final class BOrd extends BSimple
{
  /**
   * Only the last query counts, and only a slot or file query resolves; any other scheme throws
   * IllegalArgumentException, unlike Niagara, which resolves each query in turn through registered
   * schemes and throws UnresolvedException.
   */
  public static BOrd make(String s) { return new BOrd(s); }
  private BOrd(String s) { this.s = s; }

  public OrdQuery[] parse()
  {
    List<OrdQuery> list = new ArrayList<>();
    for (String part : s.split("\\|"))
    {
      int colon = part.indexOf(':');
      String scheme = colon < 0 ? part : part.substring(0, colon);
      String body = colon < 0 ? "" : part.substring(colon + 1);
      if (scheme.equals("slot")) list.add(new SlotPath(body));
      else if (scheme.equals("file")) list.add(new FilePath(body));
      else list.add(new OrdQuery(scheme, body));
    }
    return list.toArray(new OrdQuery[0]);
  }

  public BObject get()
  {
    OrdQuery[] q = parse();
    OrdQuery last = q[q.length - 1];
    if (last instanceof FilePath) return (BObject)BFileSystem.INSTANCE.makeFile((FilePath)last);
    if (last instanceof SlotPath)
    {
      BStation station = Sys.getStation();
      BObject v = station;
      for (String name : ((SlotPath)last).getNames())
      {
        v = v instanceof BComplex ? ((BComplex)v).get(name) : null;
        if (v == null) throw new IllegalArgumentException("Unresolved ord: " + s);
      }
      return v;
    }
    throw new IllegalArgumentException("Unresolved ord: " + s);
  }

  @Override public String toString() { return s; }
  @Override public BSimple decodeFromString(String text) { return make(text); }
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;
  private final String s;
}
