/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;

/** A text pattern; "%lexicon(module:key)%" parts are replaced by the module's lexicon text. */
public final class BFormat extends BSimple
{
  public static BFormat make(String pattern) { return new BFormat(pattern); }
  private BFormat(String pattern) { this.pattern = pattern; }

  public String format(BObject target, Context cx) { return format(pattern); }

  public static String format(String s)
  {
    Matcher m = LEX.matcher(s);
    StringBuffer sb = new StringBuffer();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(Lexicon.make(m.group(1)).get(m.group(2))));
    m.appendTail(sb);
    return sb.toString();
  }

  @Override public String toString() { return pattern; }
  private static final Pattern LEX = Pattern.compile("%lexicon\\(([^:)]+):([^)]+)\\)%");
  private final String pattern;
}
