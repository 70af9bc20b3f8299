/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.naming;

/**
 * A slot path query ("slot:/a/b"), and the escaping that turns any text into a legal slot name:
 * each character other than ASCII letters, digits and '_' (and a leading digit) becomes "$xx", or
 * "$uxxxx" above 0xff.
 */
public class SlotPath extends OrdQuery
{
  public SlotPath(String body) { super("slot", body); }

  public String[] getNames()
  {
    String b = getBody();
    while (b.startsWith("/")) b = b.substring(1);
    return b.isEmpty() ? new String[0] : b.split("/");
  }

  public static boolean isValidName(String s)
  {
    if (s == null || s.isEmpty() || Character.isDigit(s.charAt(0))) return false;
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (!(c < 128 && (Character.isLetterOrDigit(c) || c == '_' || c == '$'))) return false;
    }
    return true;
  }

  public static String escape(String s)
  {
    if (s == null) return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      boolean ok = c < 128 && (Character.isLetterOrDigit(c) || c == '_') && !(i == 0 && Character.isDigit(c));
      if (ok) sb.append(c);
      else if (c <= 0xff) sb.append('$').append(String.format("%02x", (int)c));
      else sb.append("$u").append(String.format("%04x", (int)c));
    }
    return sb.toString();
  }

  public static String unescape(String s)
  {
    if (s == null || s.indexOf('$') < 0) return s;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '$' && i + 2 < s.length() + 0 && s.charAt(i + 1) == 'u' && i + 5 < s.length() + 1 && isHex(s, i + 2, 4))
      {
        sb.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16));
        i += 5;
      }
      else if (c == '$' && isHex(s, i + 1, 2))
      {
        sb.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else sb.append(c);
    }
    return sb.toString();
  }

  private static boolean isHex(String s, int from, int n)
  {
    if (from + n > s.length()) return false;
    for (int i = from; i < from + n; i++) if (Character.digit(s.charAt(i), 16) < 0) return false;
    return true;
  }
}
