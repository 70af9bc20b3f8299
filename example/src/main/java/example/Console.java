/*
 * Builds a station with a Milesight network under Drivers, starts it, then reads lines from
 * standard input and passes each to exec until "quit" or end of input. main points the Workbench
 * hooks (show, ask, hyperlink) at this console, and ask reads the same reader as the command loop.
 * exec tokenizes with split, finds targets with resolve and edits slots under the USER context.
 * view, cmd, commands and printCommands share the view and menu fields, so cmd only works after
 * view has opened something. All printing goes through the synchronized out, so concurrent callers
 * print whole lines.
 */
package example;

import com.drariria.milesightBacnet.driverExt.BMilesightNetwork;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.baja.naming.SlotPath;
import javax.baja.sys.Action;
import javax.baja.sys.BBlob;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;

import javax.baja.ui.BActionMenuItem;
import javax.baja.ui.BLabel;
import javax.baja.ui.BMenu;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.transfer.BTransferWidget;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.BMgrTable;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrController;
import javax.baja.workbench.view.BWbComponentView;

import com.tridium.workbench.nav.BComponentMenuAgent;

import niagarastub.Registry;
import niagarastub.Station;
import niagarastub.Workbench;

/**
 * The host's part: starts a station stand-in with its services and a MilesightNetwork under
 * Drivers, then runs typed commands from standard input, each made by the user "admin":
 * show, set, invoke, add, remove, rename, view (the Workbench view registered for a component),
 * cmd (one of the open view's commands), wait, quit. Topic events print as they fire; a dialog
 * that asks reads its answer from the next input line.
 */
public final class Console
{
  public static void main(String[] args) throws Exception
  {
    BStation station = Station.make();
    station.getDrivers().add("MilesightNetwork", new BMilesightNetwork());
    Station.start(station);
    Station.addTopicListener(e -> out("event " + e.getSourceComponent().getSlotPath().getBody() + " "
      + e.getSlot().getName() + ": " + e.getValue()));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    Console console = new Console(station, in);
    Workbench.show = Console::out;
    // A prompt takes the next input line, so a script answers a dialog on the line after the
    // command that opens it; an IOException gives an empty answer.
    Workbench.ask = prompt -> {
      out("? " + prompt);
      try { String a = in.readLine(); out("> " + a); return a; } catch (java.io.IOException e) { return ""; }
    };
    Workbench.hyperlink = ord -> {
      // Opens the default view of the linked component; failures are printed instead of ending the
      // loop.
      try { out("hyperlink " + ord); console.view((BComplex)ord.get(), null); } catch (Exception e) { out("error: " + e); }
    };
    for (String line; (line = in.readLine()) != null; )
    {
      line = line.trim();
      // Blank lines and lines starting with # are skipped without being echoed.
      if (line.isEmpty() || line.startsWith("#")) continue;
      out("> " + line);
      try
      {
        // exec returns false only for quit; the loop also ends at end of input, and the station is
        // stopped either way.
        if (!console.exec(line)) break;
      }
      catch (Exception e)
      {
        Throwable t = e;
        while (t.getCause() != null && (t instanceof RuntimeException || t instanceof java.lang.reflect.InvocationTargetException)) t = t.getCause();
        out("error: " + t);
      }
    }
    Station.stop();
  }

  Console(BStation station, BufferedReader in)
  {
    this.station = station;
    this.in = in;
  }

  boolean exec(String line) throws Exception
  {
    // At most four words, so the last one keeps its blanks: "set /a/b name some text" gives set,
    // /a/b, name and "some text".
    List<String> t = split(line, 4);
    String cmd = t.get(0);
    switch (cmd)
    {
      case "quit": return false;
      case "view":
        // Without a path this reprints the open view and its commands; with no view open it does
        // nothing.
        if (t.size() > 1) view(resolve(t.get(1)), t.size() > 2 ? t.get(2) : null);
        else if (view != null) { print(view); printCommands(); }
        return true;
      // Re-split into three words so everything after the label stays one argument, such as "1
      // Points" in "cmd click 1 Points".
      case "cmd": cmd(split(line, 3)); return true;
      case "wait": out(Station.waitIdle(60_000) ? "idle" : "still busy after 60 s"); return true;
      case "show": show(resolve(t.get(1))); return true;
      case "set":
      {
        BComplex target = resolve(t.get(1));
        Property p = property(target, t.get(2));
        String text = t.size() > 3 ? t.get(3) : "";
        BObject range = target.getSlotFacets(p).get(BFacets.RANGE);
        // For a dynamic enum slot with a range facet, the text is a tag looked up in the range and
        // stored by its ordinal; otherwise parse decodes it in the current value's type. Missing
        // text is the empty string.
        target.set(p, range instanceof BEnumRange && target.get(p) instanceof BDynamicEnum
          ? BDynamicEnum.make(((BEnumRange)range).get(text).getOrdinal()) : parse(target.get(p), text), USER);
        // Echoes the stored value formatted with the slot's facets.
        out(t.get(2) + " = " + target.get(p).toString(target.getSlotFacets(p)));
        return true;
      }
      case "invoke":
      {
        BComponent c = (BComponent)resolve(t.get(1));
        Action a = c.getAction(t.get(2));
        if (a == null) throw new IllegalArgumentException("No such action: " + t.get(2));
        // The argument is null when the action takes no parameter or the line gives no text.
        BValue arg = a.getParameterDefault() == null || t.size() < 4 ? null : argument(a.getParameterDefault(), t.get(3));
        BValue r = c.invoke(a, arg, USER);
        // An async action is only queued by invoke, so no result is printed for it.
        out((c.getFlags(a) & Flags.ASYNC) != 0 ? "posted" : "result: " + (r == null ? "(none)" : r.toString(null)));
        return true;
      }
      case "add":
      {
        // Unbounded split: word 1 is the parent path, 2 the type spec, 3 the new name, and each
        // later word a "path=text" initial value split at its first '='; a word without '='
        // throws.
        List<String> a = split(line, Integer.MAX_VALUE);
        BComponent parent = (BComponent)resolve(a.get(1));
        BValue v = (BValue)Sys.getType(a.get(2)).getInstance();
        for (String kv : a.subList(4, a.size())) init(v, kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        // Initial values are applied before the add, so the child enters the tree already set; it
        // gets no flags and no facets.
        Property p = parent.add(a.get(3), v, 0, null, USER);
        out("added " + ((BComplex)parent.get(p)).getSlotPath().getBody());
        return true;
      }
      case "remove":
      {
        // The target's parent must be a component, or the cast throws.
        BComplex c = resolve(t.get(1));
        ((BComponent)c.getParent()).remove(c.getPropertyInParent(), USER);
        out("removed");
        return true;
      }
      case "rename":
      {
        BComplex c = resolve(t.get(1));
        ((BComponent)c.getParent()).rename(c.getPropertyInParent(), t.get(2), USER);
        out("renamed " + c.getSlotPath().getBody());
        return true;
      }
      default: throw new IllegalArgumentException("Unknown command: " + cmd);
    }
  }

  /** Opens the Workbench view registered for the component (or the named agent), subscribes it and prints it. */
  private void view(BComplex c, String agent) throws Exception
  {
    // The previous view is closed and the menu dropped before anything new is opened.
    if (view != null) view.close();
    view = null;
    menu = null;
    List<Type> agents = Registry.agentsOn(c.getType());
    Type type = null;
    for (Type a : agents)
      if (agent == null ? type == null && BWbComponentView.class.isAssignableFrom(a.getTypeClass()) : a.toString().equals(agent)) type = a;
    // If no agent is a component view, the first registered agent is used.
    if (type == null && agent == null && !agents.isEmpty()) type = agents.get(0);
    // No matching agent: a plain component view is loaded directly and the properties are listed.
    if (type == null)
    {
      BWbComponentView sheet = new BWbComponentView();
      sheet.loadValue(c, null);
      view = sheet;
      show(c);
      return;
    }
    // A menu agent builds a menu with the component selected in a transfer widget; view stays
    // null, so commands come only from the menu items.
    if (BComponentMenuAgent.class.isAssignableFrom(type.getTypeClass()))
    {
      BTransferWidget owner = new BTransferWidget();
      owner.setSelection((BComponent)c);
      menu = ((BComponentMenuAgent)type.getInstance()).makeMenu(owner, c, USER);
      out(c.getSlotPath().getBody() + " menu (" + type + ")");
      printCommands();
      return;
    }
    BWbComponentView v = (BWbComponentView)type.getInstance();
    Workbench.call(() -> { v.loadValue(c, null); return null; });
    view = v;
    out(c.getSlotPath().getBody() + " view (" + type + ")");
    print(v);
    printCommands();
  }

  /** Runs a command of the open view by its label: "cmd Edit 2", "cmd Add d1,d2", "cmd click 1 Points". */
  private void cmd(List<String> a) throws Exception
  {
    // Row numbers are 1-based, so "1 Points" is row 0 in the column whose display name equals
    // "Points" ignoring case; an unknown name runs past the last column and throws.
    if (a.get(1).equals("click"))
    {
      List<String> w = split(a.get(2), 2);
      BAbstractManager m = manager(view);
      int row = Integer.parseInt(w.get(0)) - 1;
      MgrColumn[] cols = m.getModel().getColumns();
      int col = 0;
      while (!cols[col].getDisplayName(null).equalsIgnoreCase(w.get(1))) col++;
      BMgrTable table = m.getController().getTable();
      int column = col;
      // The click lands 10 pixels inside the cell's left edge.
      Workbench.call(() -> { m.getController().cellDoubleClicked(table, new BMouseEvent(table.getCellBounds(row, column).x + 10, 0), row, column); return null; });
      return;
    }
    Command c = null;
    // Labels match ignoring blanks and case, so "AddDevice" matches "Add Device"; the key base
    // must match exactly, and a later match replaces an earlier one.
    for (Command k : commands()) if (k.getLabel().replace(" ", "").equalsIgnoreCase(a.get(1)) || a.get(1).equals(k.getKeyBase())) c = k;
    if (c == null) throw new IllegalArgumentException("No such command: " + a.get(1));
    BAbstractManager m = manager(view);
    if (a.size() > 2 && m != null)
    {
      // A "d" prefix picks discovered rows from the learn table, otherwise main table rows:
      // "d1,d3" selects learn roots 0 and 2.
      boolean learned = a.get(2).startsWith("d");
      int[] rows = java.util.Arrays.stream(a.get(2).replace("d", "").split(",")).mapToInt(x -> Integer.parseInt(x.trim()) - 1).toArray();
      if (learned) m.getLearn().setSelectedRoots(rows); else m.getController().setSelectedRows(rows);
    }
    // The enabled check comes after the selection, so it sees the state the selection leaves.
    if (!c.isEnabled()) throw new IllegalStateException(c.getLabel() + " is disabled");
    Command run = c;
    Workbench.call(() -> run.invoke());
    // Reprints the view so the command's effect shows.
    if (view != null) print(view);
  }

  private void print(BWidget w)
  {
    if (w instanceof BLabel && !((BLabel)w).getText().isEmpty()) out("  " + ((BLabel)w).getText());
    if (w instanceof BAbstractManager)
    {
      BAbstractManager m = (BAbstractManager)w;
      // Discovered rows print with the "d" prefix, matching the row numbers cmd accepts.
      table(m.getModel().getColumns(), m.getModel().getRows(), "");
      if (m.getModel().getNewTypes().length > 0) out("  new types: " + java.util.Arrays.toString(m.getModel().getNewTypes()));
      if (m.getLearn() != null && m.getLearn().getRoots().length > 0) table(m.getLearn().getColumns(), m.getLearn().getRoots(), "d");
    }
    for (BWidget c : w.getChildWidgets()) print(c);
  }

  private static void table(MgrColumn[] cols, Object[] rows, String prefix)
  {
    StringBuilder sb = new StringBuilder("  " + (prefix.isEmpty() ? "" : "discovered ") + "columns:");
    // Columns flagged UNSEEN are skipped in the header and in every row, so cells stay aligned
    // with their headers.
    for (MgrColumn c : cols) if ((c.getFlags() & MgrColumn.UNSEEN) == 0) sb.append(" | ").append(c.getDisplayName(null));
    out(sb.toString());
    for (int r = 0; r < rows.length; r++)
    {
      sb = new StringBuilder("  " + prefix + (r + 1) + ":");
      for (MgrColumn c : cols)
        if ((c.getFlags() & MgrColumn.UNSEEN) == 0) sb.append(" | ").append(c.toDisplayString(rows[r], c.get(rows[r]), null));
      out(sb.toString());
    }
  }

  private List<Command> commands()
  {
    List<Command> out = new ArrayList<>();
    // Menu item commands come first, then the commands of any manager in the view.
    if (menu != null) for (BActionMenuItem i : menu.getChildren(BActionMenuItem.class)) out.add(i.getCommand());
    BAbstractManager m = manager(view);
    if (m != null) for (MgrController.IMgrCommand c : m.getController().getCommands()) out.add((Command)c);
    return out;
  }

  private void printCommands()
  {
    StringBuilder sb = new StringBuilder("  commands:");
    for (Command c : commands()) sb.append(" [").append(c.getLabel()).append(c.isEnabled() ? "" : " (disabled)").append(']');
    out(sb.toString());
  }

  private static BAbstractManager manager(BWidget w)
  {
    // Depth-first search of the widget tree; the first manager found is returned, and a null
    // widget gives null.
    if (w == null || w instanceof BAbstractManager) return (BAbstractManager)w;
    for (BWidget c : w.getChildWidgets()) { BAbstractManager m = manager(c); if (m != null) return m; }
    return null;
  }

  private void show(BComplex c)
  {
    out(c.getSlotPath().getBody() + " (" + c.getType() + ")");
    for (Property p : c.getPropertiesArray())
    {
      BValue v = c.get(p);
      int f = c.getFlags(p);
      // Child components show only their type instead of being expanded.
      out("  " + p.getName() + " = " + (v instanceof BComponent ? "<" + v.getType() + ">" : v.toString(c.getSlotFacets(p)))
        + ((f & Flags.HIDDEN) != 0 ? " (hidden)" : "") + ((f & Flags.READONLY) != 0 ? " (readonly)" : ""));
    }
    if (c instanceof BComponent)
    {
      StringBuilder sb = new StringBuilder();
      for (Action a : ((BComponent)c).getActionsArray()) sb.append(' ').append(a.getName());
      if (sb.length() > 0) out("  actions:" + sb);
    }
  }

  /** Sets an initial value "a.b=text" on a new value; a missing name on a component adds a child of the named type. */
  private static void init(BValue v, String path, String text)
  {
    BComplex c = (BComplex)v;
    String[] names = path.split("\\.");
    // Every name but the last steps into a nested value: "a.b=5" gets a, then sets b on it.
    for (int i = 0; i < names.length - 1; i++) c = (BComplex)c.get(names[i]);
    String name = names[names.length - 1];
    Property p = c.getProperty(name);
    // A missing last name makes the text a type spec and the value must be a component.
    if (p == null) ((BComponent)c).add(name, (BValue)Sys.getType(text).getInstance());
    else c.set(p, parse(c.get(p), text), null);
  }

  /** A simple is read from its text form; a complex is a new instance of the named type. */
  private static BValue parse(BValue current, String text)
  {
    if (current instanceof BSimple) return ((BSimple)current).decodeFromString(text);
    return (BValue)Sys.getType(text).getInstance();
  }

  /** A blob argument is the bytes of the named file; a string is the rest of the line. */
  private static BValue argument(BValue def, String text) throws Exception
  {
    if (def instanceof BBlob) return BBlob.make(Files.readAllBytes(Paths.get(text)));
    if (def instanceof BString) return BString.make(text);
    return ((BSimple)def).decodeFromString(text);
  }

  private static Property property(BComplex c, String name)
  {
    Property p = c.getProperty(name);
    if (p == null) throw new IllegalArgumentException("No such property: " + name);
    return p;
  }

  /** A slot path from the station, such as /Drivers/MilesightNetwork/gw; names may be given unescaped. */
  BComplex resolve(String path)
  {
    BComplex c = station;
    // An optional "slot:" prefix is dropped before the path is split into names.
    for (String name : new SlotPath(path.startsWith("slot:") ? path.substring(5) : path).getNames())
    {
      BValue v = c.get(name);
      // The raw name is tried first, then its escaped form, so a name with blanks typed plainly
      // still finds the escaped slot.
      if (v == null) v = c.get(SlotPath.escape(name));
      if (!(v instanceof BComplex)) throw new IllegalArgumentException("Not found: " + path);
      c = (BComplex)v;
    }
    return c;
  }

  /** Splits on blanks into at most max words; the last word takes the rest of the line. Quotes group words. */
  static List<String> split(String line, int max)
  {
    List<String> out = new ArrayList<>();
    int i = 0;
    while (i < line.length())
    {
      while (i < line.length() && line.charAt(i) == ' ') i++;
      if (i >= line.length()) break;
      // Once max-1 words are taken, the rest is kept verbatim, quotes included: split("a b c", 2)
      // gives "a" and "b c".
      if (out.size() == max - 1) { out.add(line.substring(i)); break; }
      StringBuilder w = new StringBuilder();
      boolean quoted = false;
      for (; i < line.length() && (quoted || line.charAt(i) != ' '); i++)
      {
        // Quote marks are dropped and blanks between them kept: x "a b" gives x and "a b".
        if (line.charAt(i) == '"') quoted = !quoted; else w.append(line.charAt(i));
      }
      out.add(w.toString());
    }
    return out;
  }

  static synchronized void out(String s) { System.out.println(s); }

  /**
   * Every edit, invoke and menu build runs under this context for the user admin.
   */
  static final Context USER = new BasicContext(new BUser("admin"));
  final BStation station;
  final BufferedReader in;
  /**
   * The open view; null when nothing is open or a menu agent was chosen.
   */
  BWbComponentView view;
  BMenu menu;
}
