/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package niagarastub;

import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComplex;
import javax.baja.sys.BStation;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

/**
 * The person at the Workbench: dialogs ask through {@link #ask}, panes and dialogs show text
 * through {@link #show}. UI work run through {@link #call} acts as the signed-in user: the first
 * framework call it makes without a context gets the user's context, as a call that crosses the
 * station connection does; calls nested inside it keep their own contexts.
 */
public final class Workbench
{
  private Workbench() { }

  /** Answers a prompt; an empty answer or "cancel" cancels. */
  public static volatile Function<String, String> ask = prompt -> "";
  public static volatile Consumer<String> show = System.out::println;
  /** Opens the view of an ord the person followed. */
  public static volatile Consumer<BOrd> hyperlink = ord -> show("hyperlink " + ord);
  public static final Context USER = new BasicContext(new BUser("admin"));

  public static String ask(String prompt) { String a = ask.apply(prompt); return a == null ? "" : a.trim(); }

  public static void show(String text) { show.accept(text); }

  public static <T> T call(Callable<T> work) throws Exception
  {
    SESSION.set(new int[1]);
    try { return work.call(); } finally { SESSION.remove(); }
  }

  /**
   * At the start of a framework call on target: the user's context for the outermost call of UI
   * work on a component of the station (components made in the UI and not yet added stay local).
   */
  public static Context enter(BComplex target, Context cx)
  {
    int[] depth = SESSION.get();
    if (depth == null) return cx;
    return depth[0]++ == 0 && cx == null && inStation(target) ? USER : cx;
  }

  private static boolean inStation(BComplex c)
  {
    while (c.getParent() != null) c = c.getParent();
    return c instanceof BStation;
  }

  public static void exit()
  {
    int[] depth = SESSION.get();
    if (depth != null) depth[0]--;
  }

  private static final ThreadLocal<int[]> SESSION = new ThreadLocal<>();
}
