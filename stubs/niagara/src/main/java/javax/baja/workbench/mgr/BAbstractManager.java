/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.workbench.mgr;

import javax.baja.sys.BComponent;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.workbench.view.BWbComponentView;

/** A view that manages a component's children through a model, a controller and a learn side. */
public class BAbstractManager extends BWbComponentView
{
  protected MgrModel makeModel() { return new MgrModel(this); }
  protected MgrController makeController() { return new MgrController(this); }
  protected MgrLearn makeLearn() { return null; }

  public MgrModel getModel() { return model; }
  public MgrController getController() { return controller; }
  public MgrLearn getLearn() { return learn; }
  public BComponent getTarget() { return (BComponent)getCurrentValue(); }

  @Override
  public void doLoadValue(BObject value, Context cx) throws Exception
  {
    setCurrentValue(value, cx);
    model = makeModel();
    controller = makeController();
    learn = makeLearn();
    controller.updateCommands();
  }

  @Override
  protected int getSubscribeDepth() { return model.getSubscribeDepth(); }

  @Override
  public void handleComponentEvent(BComponentEvent event)
  {
    if (event.getId() != BComponentEvent.TOPIC_FIRED && controller != null) controller.updateCommands();
  }

  private MgrModel model;
  private MgrController controller;
  private MgrLearn learn;
}
