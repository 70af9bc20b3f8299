/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.view;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Subscriber;

/**
 * A view of a component: loading it subscribes the component and its descendants down to the
 * subscribe depth, and their events reach handleComponentEvent.
 */
public class BWbComponentView extends BWbView
{
  @Override
  public void loadValue(BObject value, Context cx)
  {
    super.loadValue(value, cx);
    if (value instanceof BComponent) subscribe((BComponent)value, getSubscribeDepth());
  }

  public void handleComponentEvent(BComponentEvent event) { }

  protected int getSubscribeDepth() { return 1; }

  /** Unsubscribes everything this view subscribed. */
  public void close() { subscriber.unsubscribeAll(); }

  private void subscribe(BComponent c, int depth)
  {
    subscriber.subscribe(c, depth);
    if (depth > 0) for (BComponent child : c.getChildComponents()) subscribe(child, depth - 1);
  }

  private final ViewSubscriber subscriber = new ViewSubscriber();

  private final class ViewSubscriber extends Subscriber
  {
    void subscribe(BComponent c, int depth) { depths.put(c, depth); subscribe(c); }

    void unsubscribeAll() { depths.keySet().forEach(this::unsubscribe); depths.clear(); }

    @Override
    public void event(BComponentEvent e)
    {
      Integer depth = depths.get(e.getSourceComponent());
      if (e.getId() == BComponentEvent.PROPERTY_ADDED && e.getValue() instanceof BComponent && depth != null && depth > 0)
        BWbComponentView.this.subscribe((BComponent)e.getValue(), depth - 1);
      handleComponentEvent(e);
    }

    private final java.util.Map<BComponent, Integer> depths = new java.util.concurrent.ConcurrentHashMap<>();
  }
}
