/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.util;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import niagarastub.Registry;

/**
 * A module's texts: every resource named "&lt;module&gt;.lexicon" (properties format, UTF-8) on the
 * class path, merged. A missing key reads as the key itself.
 */
public final class Lexicon
{
  public static Lexicon make(Class<?> cls) { return make(Registry.moduleOf(cls)); }

  /**
   * Caches one lexicon per module name, with no locale, and merges every matching resource on the
   * class path; Niagara instead keeps lexicons per language and can choose one by locale.
   */
  public static Lexicon make(String module) { return CACHE.computeIfAbsent(module, Lexicon::new); }

  private Lexicon(String module)
  {
    this.module = module;
    try
    {
      Enumeration<URL> urls = Lexicon.class.getClassLoader().getResources(module + ".lexicon");
      while (urls.hasMoreElements())
        try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) { props.load(r); }
    }
    catch (IOException e)
    {
      throw new IllegalStateException("Cannot read lexicon " + module, e);
    }
  }

  public String getModuleName() { return module; }

  public String get(String key) { return get(key, key); }

  public String get(String key, String def) { return props.getProperty(key, def); }

  public String getText(String key) { return get(key); }

  public String getText(String key, Object[] args) { return MessageFormat.format(get(key), args); }

  /** "bacnetDeviceName" reads "Bacnet Device Name". */
  public static String toFriendly(String name)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (i == 0) sb.append(Character.toUpperCase(c));
      else if (Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1))) sb.append(' ').append(c);
      else sb.append(c);
    }
    return sb.toString();
  }

  private final String module;
  private final Properties props = new Properties();
  private static final Map<String, Lexicon> CACHE = new ConcurrentHashMap<>();
}
