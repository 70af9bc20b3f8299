/* Stand-in for the Niagara framework (not Tridium code): the host program's part, not a framework API. */
package niagarastub;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The type registry, read from every "module-include.xml" on the class path:
 * (one or more) &lt;module name="m"&gt;&lt;types&gt;&lt;type name="N" class="C"&gt;&lt;agent&gt;&lt;on type="m:T"/&gt;...
 * A class that is not listed is named after its package and its class name without the "B".
 */
public final class Registry
{
  private Registry() { }

  public static String specOf(Class<?> c)
  {
    String spec = CLASS_TO_SPEC.get(c.getName());
    if (spec != null) return spec;
    // A class that no module-include.xml lists still gets a spec here, built from the module its
    // package maps to and its simple name without a leading "B"; in Niagara, only types that a
    // module registers are known.
    String n = c.getSimpleName();
    if (n.length() > 1 && n.charAt(0) == 'B' && Character.isUpperCase(n.charAt(1))) n = n.substring(1);
    return moduleOf(c) + ':' + n;
  }

  public static String moduleOf(Class<?> c)
  {
    String spec = CLASS_TO_SPEC.get(c.getName());
    if (spec != null) return spec.substring(0, spec.indexOf(':'));
    String p = c.getName();
    for (String[] m : PACKAGE_MODULES) if (p.startsWith(m[0])) return m[1];
    return "baja";
  }

  public static Class<?> classOf(String spec)
  {
    String cls = SPEC_TO_CLASS.get(spec);
    try
    {
      return cls == null ? null : Class.forName(cls);
    }
    catch (ClassNotFoundException e)
    {
      return null;
    }
  }

  /** The registered concrete types that extend the class, in registration order. */
  public static List<Type> typesExtending(Class<?> base)
  {
    List<Type> out = new ArrayList<>();
    for (String spec : SPEC_TO_CLASS.keySet())
    {
      Class<?> c = classOf(spec);
      if (c != null && base.isAssignableFrom(c) && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())) out.add(Sys.loadType(c));
    }
    return out;
  }

  /** The agent types registered on the type or its supertypes, nearest first. */
  public static List<Type> agentsOn(Type type)
  {
    List<Type> out = new ArrayList<>();
    for (Class<?> c = type.getTypeClass(); c != null; c = c.getSuperclass())
      for (String agent : AGENTS.getOrDefault(specOf(c), List.of())) out.add(Sys.getType(agent));
    return out;
  }

  private static final String[][] PACKAGE_MODULES = {
    { "javax.baja.control", "control" }, { "javax.baja.bacnet", "bacnet" }, { "com.tridium.bacnet", "bacnet" },
    { "javax.baja.driver", "driver" }, { "javax.baja.alarm", "alarm" }, { "com.tridium.alarm", "alarm" },
    { "javax.baja.workbench", "workbench" }, { "com.tridium.workbench", "workbench" },
    { "javax.baja.ui", "bajaui" }, { "com.tridium.ui", "bajaui" }, { "com.tridium.kitpx", "kitPx" },
    { "com.tridium.ndriver", "ndriver" }, { "javax.baja.job", "baja" } };

  private static final Map<String, String> CLASS_TO_SPEC = new HashMap<>();
  private static final Map<String, String> SPEC_TO_CLASS = new java.util.LinkedHashMap<>();
  private static final Map<String, List<String>> AGENTS = new HashMap<>();

  static
  {
    try
    {
      Enumeration<URL> urls = Registry.class.getClassLoader().getResources("module-include.xml");
      while (urls.hasMoreElements())
      {
        Document doc;
        try (InputStream in = urls.nextElement().openStream())
        {
          doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        NodeList modules = doc.getElementsByTagName("module");
        for (int m = 0; m < modules.getLength(); m++)
        {
          Element module = (Element)modules.item(m);
          NodeList types = module.getElementsByTagName("type");
          for (int i = 0; i < types.getLength(); i++)
          {
            Element t = (Element)types.item(i);
            String spec = module.getAttribute("name") + ':' + t.getAttribute("name");
            CLASS_TO_SPEC.put(t.getAttribute("class"), spec);
            SPEC_TO_CLASS.put(spec, t.getAttribute("class"));
            NodeList on = t.getElementsByTagName("on");
            for (int j = 0; j < on.getLength(); j++)
              AGENTS.computeIfAbsent(((Element)on.item(j)).getAttribute("type"), k -> new ArrayList<>()).add(spec);
          }
        }
      }
    }
    catch (Exception e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }
}
