/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** Receives the events of the components it subscribes to. */
public class Subscriber
{
  public void event(BComponentEvent event) { }

  public void subscribe(BComponent c) { c.subscribe(this); }

  public void unsubscribe(BComponent c) { c.unsubscribe(this); }
}
