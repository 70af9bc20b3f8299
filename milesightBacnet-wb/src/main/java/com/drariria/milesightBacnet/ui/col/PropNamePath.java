/*
 * A manager-table column whose value comes from a dot-separated slot path, walked through nested
 * BComplex values down to its last slot. Display uses the row object as base and formats with the
 * facets of the last slot. Editing uses the edit row target, picking a field editor by value and
 * facets and writing back only changed values. After an edit, fromEditor writes one value to every
 * selected row and then shows, hides or re-facets sibling editors picked by fixed child index,
 * depending on whether the column index is 2, 4 or 21.
 */
package com.drariria.milesightBacnet.ui.col;

import com.tridium.workbench.fieldeditors.BStringFE;
import com.tridium.workbench.fieldeditors.BStringMgrColFE;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Slot;
import javax.baja.ui.BWidget;
import javax.baja.util.BNameList;
import javax.baja.workbench.BWbEditor;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;

//
// 用于将字段转换为一个属性名列表
// propName 格式为 X.Y.Z...
// 可由依次循环的方式进行遍历，点则取其复合类型 get的方式进行遍历
// Y X都是复合类型，而改属性Y X 仍可能是复合类型，则取其基合类型get的方式进行遍历
// 从而找到该属性的最深层次对象，如Z对象，显示时对应toDisplay 内部的toString
//
public class PropNamePath
  extends MgrColumn
{  
  /**
   * Construct a column using a dot separated
   * path of component slot names (e.g. "a.b.cur").
   */
  public PropNamePath(String columnName, String propPathName, int columnFlags)
  {
    super(columnName, columnFlags);
    // The dot is escaped because split takes a regex; a path with no dot gives one entry, so the
    // loops below are skipped and the slot is read from the base directly.
    props = propPathName.split("\\.");
  }

  /**
   * Override to start the path somewhere other than the row object itself.
   */
  protected BComplex getRowBase(Object row) {
	  return (BComplex)row;
  }
  /**
   * Get the property value.
   */
  public Object get(Object row)
  {
	  BComplex val = getRowBase(row);
	  // Each intermediate is cast without a check, so a non-BComplex value on the path throws
	  // ClassCastException here, while toDisplayString returns "" for the same path.
	  for(int i=0;i<props.length-1;i++) {
		  val = (BComplex)val.get(props[i]);
	  }
	  String prop = props[props.length-1];
	  return val.get(prop);
  }

  /**
   * Get string display for the property value.
   */
  public String toDisplayString(Object row, Object value, Context cx)
  {
	Context ctx = cx;
	BComplex complex = getRowBase(row);
	// Any intermediate that is not a BComplex ends the walk with an empty display string.
	for(int i=0;i<props.length-1;i++) {
		BValue val = complex.get(props[i]);
		if(val instanceof BComplex) {
			complex = (BComplex)val;
		}else {
			return "";
		}
	}
	if(complex==null) return "";
	String sProp = props[props.length-1];
	Slot slot = complex.getSlot(sProp);
    if (slot == null) return "";
    // Facets of the last slot on its owning complex, e.g. units or an enum range.
    BFacets facets = complex.getSlotFacets(slot);

    // to faciliate rendering we reuse the context's
    // cached format object, but change the facets
    if (!facets.isNull()) ctx = new BasicContext(ctx, facets);
    
    BObject valueObj = (BObject)value;
    return valueObj.toString(ctx);
  }

  /////////////////////////////////////////////////////////////////
  // Editor Support
  /////////////////////////////////////////////////////////////////

  protected BComplex getTargetBase(MgrEditRow row) {
	  return row.getTarget();
  }
  @Override
  public BValue load(MgrEditRow row)
  {
	  // Walks every segment including the last; a non-BComplex value before the end makes the cell
	  // null.
	  BValue val = getTargetBase(row);
	  for(String prop : props) {
		  if((val instanceof BComplex)) {
			  val = ((BComplex)val).get(prop);
		  }else {
			  return null;
		  }
	  }
	  // A copy is returned so editing the cell does not change the target until save.
	  return val == null? null : val.newCopy();
  }

  @Override
  public void save(MgrEditRow row, BValue val, Context cx)
  {
	  BComplex target = getTargetBase(row);
	  int len = props.length;
	  for(int i=0;i<len-1;i++) {
		  if( (target instanceof BComplex)) {
			  target = (BComplex)target.get(props[i]);
		  }else {
			  return;
		  }
	  }
	  String prop = props[len-1];
	  BValue old = target.get(prop);
	  // Nothing is written when either value is null, and set runs only when the value is not
	  // equivalent, so unchanged cells cause no slot change.
	  if (old != null && val != null)
	  {
	      if (!old.equivalent(val))
	        target.set(prop, val.newCopy(), cx);
	  }
  }


  @Override
  public BWbEditor toEditor(MgrEditRow[] rows, int col, BWbEditor oldEditor)
  {
	// Kept so callers can reach it through getCurrentEditor.
	currentEditor = toFieldEditor(rows, col, oldEditor,props);
    return currentEditor;
  }
  
  @Override
  public void fromEditor(MgrEditRow[] rows, int col, BWbEditor widget) throws Exception
  {
    fromFieldEditor(rows, col, widget,props);
    
    // update dependent sibling editors by column index
    BWidget[]  widgets = widget.getParentWidget().getChildWidgets();
    // A boolean in column 2 shows or hides children 6 and 7.
    if ( col == 2) {
    	BObject obj = widget.saveValue();
    	if (obj instanceof BBoolean) {
    		boolean bool = ((BBoolean)obj).getBoolean();
    		widgets[6].setVisible(bool);
    		widgets[7].setVisible(bool);
    	}
    }else if ( col == 4) {
    	BObject obj = widget.saveValue();
    	if (obj instanceof BBoolean) {
    		boolean bool = ((BBoolean)obj).getBoolean();
    		// A boolean in column 4 toggles children 10 to 31 (22 widgets) and also 40 and 41.
    		for(int i=10;i<32;i++){
    			widgets[i].setVisible(bool);
    		}
    		widgets[40].setVisible(bool);
    		widgets[41].setVisible(bool);
    	}
    }else if ( col == 21 ) {
    	BObject obj = widget.saveValue();
    	// A name list in column 21 becomes an enum range; children 29 and 31 are reloaded with
    	// their current values under the new enum facets so their choices follow the names.
    	if (obj instanceof BNameList) {
    		BNameList nlist = (BNameList)obj;
    		String[] nlstr = nlist.getNames();
    		BEnumRange rangeAll = Util.buildBacnetEnum(nlstr);
    		BFacets newFacets = BFacets.makeEnum(rangeAll);
    		BObject oldobj = ((BWbEditor)widgets[29]).saveValue();
    		BObject oldobj1 = ((BWbEditor)widgets[31]).saveValue();
    		((BWbEditor)widgets[29]).loadValue(oldobj,newFacets);
    		((BWbEditor)widgets[31]).loadValue(oldobj1,newFacets);
    	}
    }
  }
  
  public static BWbFieldEditor toFieldEditor(MgrEditRow[] rows, int col, BWbEditor currentEditor,String[] props)
  {
    // first get the BValue to edit, make sure all the same types
    BValue val = rows[0].getCell(col);
    for (int i = 1; i < rows.length; ++i)
    {
      BValue x = rows[i].getCell(col);
      if (x.getClass() != val.getClass()) return null;
    }
    
	// Facets are taken from row 0's target only, walking the same path without type checks.
	BComplex target = rows[0].getTarget();
	int len = props.length;
	for(int i=0;i<len-1;i++) {
		target = (BComplex)target.get(props[i]);
	}
	String prop = props[len-1];
	BFacets facets = target.getSlotFacets(target.getSlot(prop));
    
    // get context if applicable
    Context cx = rows[0].getManager().getCurrentContext();

    
    // setup facets if applicable
    if (!facets.isNull()) cx = new BasicContext(cx, facets);

    // get field editor that can edit this value
    BWbFieldEditor fe = BWbFieldEditor.makeFor(val, cx);

    // A plain string editor is swapped for one that knows the column index.
    if (fe instanceof BStringFE)
      fe = new BStringMgrColFE(col);

    // reuse old editor if it has the same class
    if ((currentEditor != null) && (currentEditor.getClass() == fe.getClass()))
      fe = (BWbFieldEditor)currentEditor;

    // load up the current data
    fe.loadValue(val, cx);
    
      return fe;
  }

  public static void fromFieldEditor(MgrEditRow[] rows, int col, BWbEditor widget,String[] propPath)
    throws Exception
  {
    // get value from editor
    BWbFieldEditor fe = (BWbFieldEditor)widget;
    BValue val = (BValue)fe.saveValue();

    // apply to all selected rows
    for (int i = 0; i < rows.length; ++i)
    {
      // The same value object is placed in each row's cell.
      rows[i].setCell(col, val);
    }
  }
  
  public BWbEditor getCurrentEditor() {return currentEditor;}
  
  /**
   * Path segments from the constructor, in order from the base.
   */
  String[] props;
  BWbEditor currentEditor;
}
