/*
 * Fills the learn pane from the BPointLeaf children of a completed point discovery job and maps
 * each leaf onto a new control point. Each leaf's point type names a "control:" type, which sets
 * both its icon and the types offered for it. When a row is added, the leaf's JSON goes into the
 * point's Milesight parameters, and the proxy cells are filled from the leaf's object id and
 * facets. A discovered leaf counts as existing when a point's BACnet proxy has the same object id.
 */
package com.drariria.milesightBacnet.ui.pointMgr;

import com.drariria.milesightBacnet.discover.BPointDiscoveryJob;
import com.drariria.milesightBacnet.discover.BPointLeaf;
import com.drariria.milesightBacnet.points.BPointParams;

import java.util.regex.Pattern;

import javax.baja.bacnet.enums.BBacnetPropertyIdentifier;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.control.BControlPoint;
import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.util.BTypeSpec;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class MsPointLearn
        extends MgrLearn
{

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

    public MsPointLearn(BAbstractManager manager)
    {
        super(manager);
    }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

    public BImage getIcon(Object discovery)
    {
        // The icon comes from an instance of the control type the leaf names, so an unknown point
        // type fails here.
        BPointLeaf leaf = (BPointLeaf)discovery;
        BTypeSpec typeSpec = BTypeSpec.make("control:" + leaf.getPointType());
        return BImage.make(typeSpec.getTypeInfo().getInstance().getIcon());
    }

    protected MgrColumn[] makeColumns()
    {
        return new MgrColumn[]{
                new MgrColumn.Prop(BPointLeaf.objectName),
                new MgrColumn.Prop(BPointLeaf.objectId),
                new MgrColumn.Prop(BPointLeaf.pointType),
                new MgrColumn.Prop(BPointLeaf.facets),
                new MgrColumn.Prop(BPointLeaf.description)
        };
    }

    public MgrTypeInfo[] toTypes(Object discovery)
            throws Exception
    {
        BPointLeaf leaf = (BPointLeaf)discovery;

        // discoveredType
        if (leaf.getPointType().endsWith("Point"))
        {
            BTypeSpec typeSpec = BTypeSpec.make("control:" + leaf.getPointType());
            return new MgrTypeInfo[]{MgrTypeInfo.make(typeSpec.getTypeInfo())};
        }

        // Otherwise a read-only variant is offered after the writable one: "NumericWritable"
        // yields control:NumericWritable and then control:NumericPoint. If the name has no
        // "Writable" in it, both entries name the same type.
        String sNewType = WRITABLE_PATTERN.matcher(leaf.getPointType()).replaceAll("Point");
        BTypeSpec t0 = BTypeSpec.make("control:" + leaf.getPointType());
        BTypeSpec t1 = BTypeSpec.make("control:" + sNewType);
        return new MgrTypeInfo[]{MgrTypeInfo.make(t0.getTypeInfo()), MgrTypeInfo.make(t1.getTypeInfo())};

    }

    public void toRow(Object discovery, MgrEditRow row)
            throws Exception
    {
        BPointLeaf leaf = (BPointLeaf)discovery;
        BControlPoint pt = (BControlPoint)row.getTarget();

        String sJson = leaf.getJson();
        // The point's Milesight slot receives the leaf's JSON only when that slot exists. A point
        // without it keeps default parameters and still gets the cells below.
        BPointParams pointParams = (BPointParams) pt.get("Milesight");
        if (pointParams != null) {
            pointParams.fromJson(sJson);
        }

        // Object names can hold characters that are not legal in slot names, so the name is
        // escaped before it is used as the default.
        row.setDefaultName(SlotPath.escape(leaf.getObjectName()));
        MsPointModel model = (MsPointModel)getManager().getModel();
        row.setCell(model.colOid, leaf.getObjectId());
        // New rows always read presentValue with index -1. The leaf supplies only the object id.
        row.setCell(model.colProperty,
                BDynamicEnum.make(BBacnetPropertyIdentifier.presentValue.getOrdinal(),
                        BEnumRange.make(BBacnetPropertyIdentifier.TYPE)));
        row.setCell(model.colIndex, BInteger.make(-1));
        // The status text depends on the chosen point type, so picking the read-only variant from
        // toTypes gives "readonly".
        row.setCell(model.colWriteStatus, BString.make(pt.isWritablePoint() ? "writable" : "readonly"));
        row.setCell(model.colReadStatus, BString.make("unsubscribed"));

        // Both the device facets and the point facets start from the same discovered facets.
        row.setCell(model.colDeviceFacets, leaf.getFacets());
        row.setCell(model.colFacets, leaf.getFacets());
    }

    public boolean isExisting(Object discovery, BComponent component)
    {
        BPointLeaf leaf = (BPointLeaf)discovery;
        BControlPoint pt = (BControlPoint)component;
        // Every compared point must have a BBacnetProxyExt, or this cast fails. Matching looks
        // only at object id, so two leaves with the same id both match one point.
        BBacnetProxyExt pe = (BBacnetProxyExt)pt.getProxyExt();
        return pe.getObjectId().equals(leaf.getObjectId());
    }
    public void jobComplete(BJob job)
    {
        super.jobComplete(job);

        // Other job types finish through the base class without changing the rows.
        if (job instanceof BPointDiscoveryJob) {

            // update the roots with the discovered point leaves
            updateRoots(job.getChildren(BPointLeaf.class));
        }
    }

    /**
     * LITERAL makes the pattern match the text "Writable" exactly, with no regex meaning.
     */
    private static final Pattern WRITABLE_PATTERN = Pattern.compile("Writable", Pattern.LITERAL);

}
