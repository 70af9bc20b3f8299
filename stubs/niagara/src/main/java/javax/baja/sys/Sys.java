/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import niagarastub.Registry;
import niagarastub.Station;

/** Type loading, services and the station's steady-state flag. */
public final class Sys
{
  private Sys() { }

  public static Type loadType(Class<?> cls)
  {
    return TYPES.computeIfAbsent(cls, c -> {
      String spec = Registry.specOf(c);
      int colon = spec.indexOf(':');
      return new Type(c, spec.substring(0, colon), spec.substring(colon + 1));
    });
  }

  /** Looks a type up by its "module:Name" spec. */
  public static Type getType(String spec)
  {
    Class<?> c = Registry.classOf(spec);
    if (c == null) throw new IllegalArgumentException("Unknown type: " + spec);
    return loadType(c);
  }

  /** The first service of the station whose type is the given one. */
  public static BComponent getService(Type type)
  {
    BStation station = Station.current();
    if (station != null)
    {
      for (BComponent c : station.getServices().getChildComponents())
        if (c.getType().is(type)) return c;
    }
    throw new IllegalStateException("Service not found: " + type);
  }

  public static boolean atSteadyState() { return Station.isSteady(); }

  public static BStation getStation() { return Station.current(); }

  private static final Map<Class<?>, Type> TYPES = new ConcurrentHashMap<>();
}
