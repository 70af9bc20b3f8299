/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.sys;

/** Carries the events of a source's topic to a target's action or topic. */
public class BLink extends BStruct
{
  public BLink() { this(null, null, null); }

  BLink(BComponent target, Slot sourceSlot, Slot targetSlot)
  {
    this.target = target; this.sourceSlot = sourceSlot; this.targetSlot = targetSlot;
  }

  void subscribe(BComponent source)
  {
    new Subscriber()
    {
      @Override
      public void event(BComponentEvent e)
      {
        if (e.getId() != BComponentEvent.TOPIC_FIRED || !e.getSlot().getName().equals(sourceSlot.getName())) return;
        if (targetSlot.isAction()) target.invoke(targetSlot.asAction(), e.getValue(), null);
        else target.fire(targetSlot.asTopic(), e.getValue(), null);
      }
    }.subscribe(source);
  }

  private final BComponent target;
  private final Slot sourceSlot;
  private final Slot targetSlot;
}
