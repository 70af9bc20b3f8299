/* Stand-in for the Niagara framework (not Tridium code): only what the module calls. */
package javax.baja.util;

import javax.baja.sys.BStruct;
import javax.baja.sys.BTime;
import javax.baja.sys.Property;

/** A start and an end time of day. */
public class BTimeRange extends BStruct
{
  public static final Property startTime = newProperty(0, BTime.DEFAULT, null);
  public static final Property endTime = newProperty(0, BTime.DEFAULT, null);

  public BTimeRange() { }

  public BTimeRange(BTime start, BTime end)
  {
    set(startTime, start);
    set(endTime, end);
  }

  public BTime getStartTime() { return (BTime)get(startTime); }
  public BTime getEndTime() { return (BTime)get(endTime); }
}
