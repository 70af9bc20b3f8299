/* Stand-in for the Niagara framework (not Tridium code): only what the module calls; nothing is rendered. */
package javax.baja.driver.ui.point;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.sys.Sys;
import javax.baja.workbench.mgr.MgrTypeInfo;

/** The control point types a point manager offers. */
public final class PointModel
{
  private PointModel() { }
  public static final MgrTypeInfo BOOLEAN_WRITABLE = MgrTypeInfo.make(Sys.loadType(BBooleanWritable.class));
  public static final MgrTypeInfo BOOLEAN_POINT = MgrTypeInfo.make(Sys.loadType(BBooleanPoint.class));
  public static final MgrTypeInfo NUMERIC_WRITABLE = MgrTypeInfo.make(Sys.loadType(BNumericWritable.class));
  public static final MgrTypeInfo NUMERIC_POINT = MgrTypeInfo.make(Sys.loadType(BNumericPoint.class));
  public static final MgrTypeInfo ENUM_WRITABLE = MgrTypeInfo.make(Sys.loadType(BEnumWritable.class));
  public static final MgrTypeInfo ENUM_POINT = MgrTypeInfo.make(Sys.loadType(BEnumPoint.class));
  public static final MgrTypeInfo STRING_POINT = MgrTypeInfo.make(Sys.loadType(BStringPoint.class));
}
