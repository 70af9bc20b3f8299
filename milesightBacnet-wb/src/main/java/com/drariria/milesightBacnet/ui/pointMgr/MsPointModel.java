/*
 * Supplies the table model for the BACnet point manager. newInstance builds a control point of the
 * chosen type, fits it with a proxy ext that matches its value kind, and attaches a "Milesight"
 * parameters slot when one is available. getNewTypes lists the point types the New command offers.
 * The columns are instance fields, so each model builds its own set. Most columns read through the
 * point's proxyExt into BBacnetProxyExt properties, and MsPointLearn.toRow fills several of them
 * directly by field when discovered points are added.
 */
package com.drariria.milesightBacnet.ui.pointMgr;

import com.tridium.bacnet.ui.point.BBacnetPointManager;
import com.drariria.milesightBacnet.points.BPointParams;
import com.drariria.milesightBacnet.points.bacnetPE.BMilesightBooleanProxyExt;

import javax.baja.bacnet.point.BBacnetEnumProxyExt;
import javax.baja.bacnet.point.BBacnetNumericProxyExt;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.bacnet.point.BBacnetStringProxyExt;
import javax.baja.control.BBooleanPoint;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BStringPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.control.ext.BNullProxyExt;
import javax.baja.driver.point.BProxyExt;
import javax.baja.driver.ui.point.PointModel;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.ui.util.UiLexicon;
import javax.baja.util.Lexicon;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class MsPointModel extends MgrModel {


    public MsPointModel(BAbstractManager manager) {
        super(manager);
    }

    /**
     * Builds a control point with a BACnet proxy ext that matches its value kind and, when one is
     * available, a "Milesight" parameters slot.
     */
    public BComponent newInstance(MgrTypeInfo type) throws Exception {
        // The type must build a BControlPoint, or this cast throws. Every type in getNewTypes, and
        // every control type that MsPointLearn.toTypes returns, meets that rule.
        BControlPoint pt = (BControlPoint)type.newInstance();
        // This may return null. The null is handled below, where the slot is added only when a
        // value came back.
        BPointParams pp = BPointParams.newInstance(pt);

        // add the appropriate proxy ext
        Object proxyExt = new BNullProxyExt();
        // The first matching branch wins. A point that is none of the four kinds keeps the
        // BNullProxyExt chosen above.
        if (pt instanceof BBooleanPoint){
            proxyExt = new BMilesightBooleanProxyExt();
        } else if (pt instanceof BNumericPoint) {
            proxyExt = new BBacnetNumericProxyExt();
        } else if (pt instanceof BEnumPoint) {
            proxyExt = new BBacnetEnumProxyExt();
        } else if (pt instanceof BStringPoint) {
            proxyExt = new BBacnetStringProxyExt();
        }

        // create deviceFacets from the point's facets
        if (proxyExt instanceof BProxyExt) {
            // The device facets start as a copy of the point's current facets. When a discovered
            // point is added, MsPointLearn.toRow then overwrites both with the leaf's facets.
            BFacets deviceFacets = (BFacets)(pt.getFacets().newCopy());
            ((BProxyExt) proxyExt).setDeviceFacets(deviceFacets);
        }
        
        if (pp != null) {
            // MsPointLearn.toRow, the download command and RemotePointModel's "Milesight.x" paths
            // all look this slot up by this exact name. Renaming it would leave them finding
            // nothing.
            pt.add("Milesight", pp);
        }
        // The cast works for every value proxyExt can take here, because each branch and the
        // fallback produce a BAbstractProxyExt. The point is returned without a parent, and the
        // manager places it.
        pt.setProxyExt((BAbstractProxyExt) proxyExt);
        return pt;
    }


    /**
     * Depth 2 reaches the proxy ext under each point, which most columns read from.
     */
    public int getSubscribeDepth() {
        return 2;
    }

    /**
     * Each offered type falls into one of the boolean, numeric, enum or string branches of
     * newInstance. Each one therefore gets a BACnet-style proxy ext, not the null fallback.
     */
    public MgrTypeInfo[] getNewTypes() {
        return new MgrTypeInfo[] {
                PointModel.BOOLEAN_WRITABLE,
                PointModel.BOOLEAN_POINT,
                PointModel.NUMERIC_WRITABLE,
                PointModel.NUMERIC_POINT,
                PointModel.ENUM_WRITABLE,
                PointModel.ENUM_POINT,
                PointModel.STRING_POINT
        };
    }

    protected MgrColumn[] makeColumns() {
        // Returns a copy, so changes to the result leave cols as built.
        return cols.clone();
    }

    /**
     * Header texts come from the BACnet point manager lexicon.
     */
    static final UiLexicon lexicon = UiLexicon.makeUiLexicon(BBacnetPointManager.class);
    static Lexicon driverLex = Lexicon.make("driver");
    /**
     * The driver lexicon's "out" text is loaded once per class and becomes the header of colValue.
     */
    static String lexOut = driverLex.getText("out");

    protected MgrColumn colPath = new MgrColumn.Path(MgrColumn.UNSEEN);
    protected MgrColumn colName = new MgrColumn.Name();
    protected MgrColumn colType = new MgrColumn.Type(MgrColumn.EDITABLE | MgrColumn.UNSEEN);
    /**
     * Shows the point's out value as text. It has no flags, so it is neither editable nor hidden.
     */
    protected MgrColumn colValue = new MgrColumn.ToString(lexOut, 0);
    /**
     * colOid, colProperty, colIndex, colReadStatus, colWriteStatus, colDeviceFacets and colFacets
     * are set by MsPointLearn.toRow when discovered points are added.
     */
    protected MgrColumn colOid = new MgrColumn.PropPath(
            lexicon.getText("learn.objectId"),
            new Property[]{ BControlPoint.proxyExt, BBacnetProxyExt.objectId },
            MgrColumn.EDITABLE);
    /**
     * MsPointLearn.toRow sets this to presentValue, using the BACnet property identifier enum
     * range.
     */
    protected MgrColumn colProperty = new MgrColumn.PropPath(
            lexicon.getText("pointManager.property"),
            new Property[]{ BControlPoint.proxyExt, BBacnetProxyExt.propertyId },
            MgrColumn.EDITABLE);
    /**
     * MsPointLearn.toRow sets this to -1 for discovered points.
     */
    protected MgrColumn colIndex = new MgrColumn.PropPath(
            lexicon.getText("pointManager.index"),
            new Property[]{ BControlPoint.proxyExt, BBacnetProxyExt.propertyArrayIndex },
            MgrColumn.EDITABLE);
    protected MgrColumn colTuning = new MgrColumn.PropPath(
            new Property[]{ BControlPoint.proxyExt, BProxyExt.tuningPolicyName },
            MgrColumn.EDITABLE | MgrColumn.UNSEEN);
    /**
     * The data type is hidden and read-only, so it can be seen in the edit dialog but not changed
     * there.
     */
    protected MgrColumn colAsnType = new MgrColumn.PropPath(
            lexicon.getText("pointManager.dataType"),
            new Property[]{ BControlPoint.proxyExt, BBacnetProxyExt.dataType },
            MgrColumn.EDITABLE | MgrColumn.UNSEEN | MgrColumn.READONLY);
    protected MgrColumn colReadStatus = new MgrColumn.PropPath(
            lexicon.getText("pointManager.read"),
            new Property[]{ BControlPoint.proxyExt, BBacnetProxyExt.readStatus },
            MgrColumn.EDITABLE | MgrColumn.READONLY);
    protected MgrColumn colWriteStatus = new MgrColumn.PropPath(
            lexicon.getText("pointManager.write"),
            new Property[]{ BControlPoint.proxyExt, BBacnetProxyExt.writeStatus },
            MgrColumn.EDITABLE | MgrColumn.READONLY);
    protected MgrColumn colDeviceFacets = new MgrColumn.PropPath(
            new Property[]{ BControlPoint.proxyExt, BBacnetProxyExt.deviceFacets },
            MgrColumn.EDITABLE | MgrColumn.UNSEEN | MgrColumn.READONLY);
    /**
     * Unlike its neighbours, this column reads the facets property on the point itself rather than
     * going through the proxy ext.
     */
    protected MgrColumn colFacets = new MgrColumn.Prop(BControlPoint.facets, MgrColumn.EDITABLE | MgrColumn.UNSEEN);
    protected MgrColumn colConversion = new MgrColumn.PropPath(
            new Property[]{ BControlPoint.proxyExt, BBacnetProxyExt.conversion },
            MgrColumn.EDITABLE | MgrColumn.UNSEEN);
    protected MgrColumn colEnabled = new MgrColumn.PropPath(
            new Property[]{ BControlPoint.proxyExt, BProxyExt.enabled },
            MgrColumn.EDITABLE | MgrColumn.UNSEEN);
    protected MgrColumn colReadValue = new MgrColumn.PropPath(
            new Property[]{ BControlPoint.proxyExt, BProxyExt.readValue },
            MgrColumn.UNSEEN);
    protected MgrColumn colWriteValue = new MgrColumn.PropPath(
            new Property[]{ BControlPoint.proxyExt, BProxyExt.writeValue },
            MgrColumn.UNSEEN);
    protected MgrColumn colFaultCause = new MgrColumn.PropPath(
            new Property[]{ BControlPoint.proxyExt, BProxyExt.faultCause },
            MgrColumn.UNSEEN);

    /**
     * Instance fields initialize in textual order, so this array must stay below every column it
     * lists or it would hold nulls.
     */
    MgrColumn[] cols = {
            colPath,
            colName,
            colType,
            colValue,
            colEnabled,
            colOid,
            colProperty,
            colIndex,
            colTuning,
            colAsnType,
            colReadStatus,
            colWriteStatus,
            colDeviceFacets,
            colFacets,
            colConversion,
            colReadValue,
            colWriteValue,
            colFaultCause
    };


}
