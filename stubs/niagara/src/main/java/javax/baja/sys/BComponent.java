/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.spy.SpyWriter;
import javax.baja.util.IFuture;
import javax.baja.util.Invocation;

import niagarastub.Station;
import niagarastub.Workbench;

/**
 * A complex with dynamic slots, actions, topics, a life cycle and subscribers. The framework calls
 * back in this order: checkAdd, add, start of the new child, added; checkRemove, stop, remove,
 * removed; rename, renamed; set, changed.
 */
public class BComponent extends BComplex
{
  protected static Action newAction(int flags, BValue parameterDefault, BFacets facets) { return new Action(flags, parameterDefault, facets); }
  protected static Action newAction(int flags, BFacets facets) { return new Action(flags, null, facets); }
  protected static Topic newTopic(int flags, BFacets facets) { return new Topic(flags, facets); }

  @Override public String toString() { return getType() + " " + getSlotPath(); }

  @Override public String toString(Context cx) { return getDisplayName(cx); }

////////////////////////////////////////////////////////////////
// Children
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue value) { return add(name, value, 0, null, null); }
  public Property add(String name, BValue value, int flags) { return add(name, value, flags, null, null); }
  public Property add(String name, BValue value, int flags, Context cx) { return add(name, value, flags, null, cx); }
  public Property add(String name, BValue value, int flags, BFacets facets) { return add(name, value, flags, facets, null); }

  /** A name ending in '?' gets a unique legal name: escaped if needed, then numbered from 1. */
  public Property add(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    cx = Workbench.enter(this, cx);
    try { return add0(name, value, flags, facets, cx); } finally { Workbench.exit(); }
  }

  private Property add0(String name, BValue value, int flags, BFacets facets, Context cx)
  {
    if (value instanceof BComplex && ((BComplex)value).parent != null) throw new IllegalStateException("Value already parented: " + name);
    Property p;
    synchronized (this)
    {
      name = uniqueName(name == null ? "?" : name);
      checkAdd(name, value, flags, facets, cx);
      // Only this component's isChildLegal is asked here; Niagara also asks the child's
      // isParentLegal.
      if (value instanceof BComponent && !isChildLegal((BComponent)value))
        throw new IllegalArgumentException("Illegal child " + value.getType() + " in " + getType());
      p = new Property(flags, value, facets, false);
      Entry e = addEntry(p, name);
      attach(value, p);
      e.value = value;
    }
    if (value instanceof BComponent && isRunning()) ((BComponent)value).start();
    added(p, cx);
    deliver(new BComponentEvent(BComponentEvent.PROPERTY_ADDED, this, p, value, cx));
    return p;
  }

  private String uniqueName(String name)
  {
    if (!name.endsWith("?"))
    {
      if (!SlotPath.isValidName(name)) throw new IllegalArgumentException("Illegal name: " + name);
      if (find(name) != null) throw new IllegalArgumentException("Duplicate name: " + name);
      return name;
    }
    String base = name.substring(0, name.length() - 1);
    if (!SlotPath.isValidName(base)) base = SlotPath.escape(base);
    String n = base;
    for (int i = 1; find(n) != null; i++) n = base + i;
    return n;
  }

  public void remove(String name) { remove(getProperty(name), null); }
  public void remove(Property p) { remove(p, null); }
  public void remove(BComplex child) { remove(child.getPropertyInParent(), null); }
  public void remove(BComplex child, Context cx) { remove(child.getPropertyInParent(), cx); }

  /** checkRemove may refuse (throw); otherwise the child is stopped, removed, then removed() runs. */
  public void remove(Property p, Context cx)
  {
    cx = Workbench.enter(this, cx);
    try { remove0(p, cx); } finally { Workbench.exit(); }
  }

  private void remove0(Property p, Context cx)
  {
    if (p == null) throw new IllegalArgumentException("No such property");
    Entry e = entry(p);
    if (e.slot.isFrozen()) throw new IllegalArgumentException("Cannot remove frozen slot: " + p);
    checkRemove(e.prop(), cx);
    BValue old = e.value;
    if (old instanceof BComponent && ((BComponent)old).isRunning()) ((BComponent)old).stop();
    entries().remove(e);
    if (old instanceof BComplex) ((BComplex)old).parent = null;
    removed(e.prop(), old, cx);
    deliver(new BComponentEvent(BComponentEvent.PROPERTY_REMOVED, this, e.prop(), old, cx));
  }

  public void removeAll() { removeAll(null); }

  public void removeAll(Context cx)
  {
    for (Property p : getPropertiesArray()) if (p.isDynamic()) remove(p, cx);
  }

  public void rename(Property p, String newName) { rename(p, newName, null); }

  public void rename(Property p, String newName, Context cx)
  {
    cx = Workbench.enter(this, cx);
    try { rename0(p, newName, cx); } finally { Workbench.exit(); }
  }

  private void rename0(Property p, String newName, Context cx)
  {
    Entry e = entry(p);
    if (e.slot.isFrozen()) throw new IllegalArgumentException("Cannot rename frozen slot: " + p);
    String oldName = p.getName();
    if (oldName.equals(newName)) return;
    if (!SlotPath.isValidName(newName)) throw new IllegalArgumentException("Illegal name: " + newName);
    if (find(newName) != null) throw new IllegalArgumentException("Duplicate name: " + newName);
    e.slot.name = newName;
    renamed(e.prop(), oldName, cx);
    deliver(new BComponentEvent(BComponentEvent.PROPERTY_RENAMED, this, e.prop(), e.value, cx));
  }

  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<T> list = new ArrayList<>();
    for (Entry e : entries()) if (e.slot.isProperty() && cls.isInstance(e.value)) list.add((T)e.value);
    return list.toArray((T[])Array.newInstance(cls, list.size()));
  }

  public BComponent[] getChildComponents() { return getChildren(BComponent.class); }

  public Action[] getActionsArray()
  {
    List<Action> list = new ArrayList<>();
    for (Entry e : entries()) if (e.slot.isAction()) list.add((Action)e.slot);
    return list.toArray(new Action[0]);
  }

  public Action getAction(String name) { Slot s = getSlot(name); return s != null && s.isAction() ? (Action)s : null; }

  /** Makes sure a remote component is loaded; station components always are. */
  public void lease() { }
  public void lease(int depth) { }

  /**
   * Adds a link named name: when the source fires sourceSlot (a topic), this component invokes
   * targetSlot (an action) or fires it (a topic) with the event.
   */
  public Property linkTo(String name, BComponent source, Slot sourceSlot, Slot targetSlot)
  {
    BLink link = new BLink(this, sourceSlot, targetSlot);
    Property p = add(name, link);
    link.subscribe(source);
    return p;
  }

  public BOrd getNavOrd() { return BOrd.make("station:|" + getSlotPath()); }

  public BComponentSpace getSpace()
  {
    BComplex c = this;
    while (c.parent != null) c = c.parent;
    return c instanceof BStation ? Station.space() : null;
  }

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  public void started() throws Exception { }
  public void stopped() throws Exception { }
  public void atSteadyState() throws Exception { }
  public void changed(Property property, Context cx) { }
  public void added(Property property, Context cx) { }
  public void removed(Property property, BValue oldValue, Context cx) { }
  public void renamed(Property property, String oldName, Context cx) { }
  public void checkAdd(String name, BValue value, int flags, BFacets facets, Context cx) { }
  public void checkRemove(Property property, Context cx) { }
  public boolean isChildLegal(BComponent child) { return true; }
  public void subscribed() { }
  public void unsubscribed() { }
  public IPropertyValidator getPropertyValidator(Property property, Context cx) { return null; }
  public IPropertyValidator getPropertyValidator(Property[] properties, Context cx) { return null; }
  public void spy(SpyWriter out) throws Exception { }

////////////////////////////////////////////////////////////////
// Actions and topics
////////////////////////////////////////////////////////////////

  /** ASYNC actions go through post() and return null; others run do&lt;Action&gt; on this thread. */
  public BValue invoke(Action action, BValue arg) { return invoke(action, arg, null); }

  public BValue invoke(Action action, BValue arg, Context cx)
  {
    cx = Workbench.enter(this, cx);
    try { return invoke0(action, arg, cx); } finally { Workbench.exit(); }
  }

  private BValue invoke0(Action action, BValue arg, Context cx)
  {
    if (arg == null) arg = action.getParameterDefault();
    if ((getFlags(action) & Flags.ASYNC) != 0)
    {
      post(action, arg, cx);
      return null;
    }
    try
    {
      return doInvoke(action, arg, cx);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  /** Queues the invocation on the framework's action thread. */
  public IFuture post(Action action, BValue arg, Context cx)
  {
    Station.post(new Invocation(this, action, arg, cx));
    return null;
  }

  /** Calls do&lt;Action&gt;([arg], [cx]) on this component. */
  public BValue doInvoke(Action action, BValue arg, Context cx) throws Exception
  {
    String name = "do" + Character.toUpperCase(action.getName().charAt(0)) + action.getName().substring(1);
    Method best = null;
    for (Method m : getClass().getMethods())
    {
      if (!m.getName().equals(name)) continue;
      if (best == null || m.getParameterCount() > best.getParameterCount()) best = m;
    }
    if (best == null) throw new NoSuchMethodException(getType() + "." + name);
    Class<?>[] pt = best.getParameterTypes();
    Object[] args = new Object[pt.length];
    int i = 0;
    if (action.getParameterDefault() != null && i < pt.length && !Context.class.equals(pt[i])) args[i++] = arg;
    if (i < pt.length) args[i] = cx;
    try
    {
      return (BValue)best.invoke(this, args);
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof Exception) throw (Exception)t;
      throw (Error)t;
    }
  }

  public void fire(Topic topic, BValue event, Context cx)
  {
    BComponentEvent e = new BComponentEvent(BComponentEvent.TOPIC_FIRED, this, topic, event, cx);
    deliver(e);
    Station.topicFired(e);
  }

////////////////////////////////////////////////////////////////
// Life cycle
////////////////////////////////////////////////////////////////

  public final boolean isRunning() { return running; }

  /** Marks this component running, calls started(), then starts its children (top-down). */
  public final void start()
  {
    if (running) return;
    running = true;
    try { started(); } catch (Exception e) { LOG.log(Level.WARNING, "started failed: " + getSlotPath(), e); }
    for (BComponent c : getChildComponents()) c.start();
  }

  public final void stop()
  {
    if (!running) return;
    for (BComponent c : getChildComponents()) c.stop();
    try { stopped(); } catch (Exception e) { LOG.log(Level.WARNING, "stopped failed: " + getSlotPath(), e); }
    running = false;
  }

  /** Runs atSteadyState() on this component and its running children, top-down. */
  public final void steadyState()
  {
    if (!running) return;
    try { atSteadyState(); } catch (Exception e) { LOG.log(Level.WARNING, "atSteadyState failed: " + getSlotPath(), e); }
    for (BComponent c : getChildComponents()) c.steadyState();
  }

////////////////////////////////////////////////////////////////
// Subscription
////////////////////////////////////////////////////////////////

  void subscribe(Subscriber s)
  {
    if (subscribers.addIfAbsent(s) && subscribers.size() == 1) subscribed();
  }

  void unsubscribe(Subscriber s)
  {
    if (subscribers.remove(s) && subscribers.isEmpty()) unsubscribed();
  }

  void deliver(BComponentEvent e)
  {
    for (Subscriber s : subscribers)
    {
      try { s.event(e); } catch (RuntimeException ex) { LOG.log(Level.WARNING, "subscriber failed", ex); }
    }
  }

  private volatile boolean running;
  private final CopyOnWriteArrayList<Subscriber> subscribers = new CopyOnWriteArrayList<>();
  private static final Logger LOG = Logger.getLogger("baja.component");
}
