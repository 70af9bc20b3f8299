/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.driver.ui.device;

import java.util.ArrayList;
import java.util.List;

import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceExt;
import javax.baja.workbench.mgr.MgrColumn;

/** Lists a device's extensions. */
public class DeviceExtsColumn extends MgrColumn
{
  public DeviceExtsColumn(BDevice prototype) { super("Exts", 0); }

  @Override
  public Object get(Object row)
  {
    List<String> names = new ArrayList<>();
    for (BDeviceExt e : ((BDevice)row).getChildren(BDeviceExt.class)) names.add(e.getName());
    return String.join(" ", names);
  }
}
