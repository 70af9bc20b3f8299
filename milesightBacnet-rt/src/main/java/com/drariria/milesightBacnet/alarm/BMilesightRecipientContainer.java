/*
 * Holds a gateway alarm's recipient list as child BMilesightRecipient components and converts it
 * to and from a JSON array. Edits that come with a context while the component is running are held
 * to between 1 and 10 recipients. Every add, remove or change goes through recipientChanged, which
 * collapses a burst of edits into a single notifyDownload action. That action then marks the
 * recipients property of the enclosing BMilesightNotificationClass as changed.
 */
package com.drariria.milesightBacnet.alarm;

import com.tridium.driver.util.DrUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.interfaces.IJSONArrayComponent;

import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraAction(
        name = "notifyDownload"
)
public class BMilesightRecipientContainer
        extends BComponent
        implements IJSONArrayComponent
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    ////////////////////////////////////////////////////////////////
    // Action "notifyDownload"
    ////////////////////////////////////////////////////////////////
  //region
    
    public static final Action notifyDownload = newAction(0, null);
    
    /**
     * Invoke the "notifyDownload" action.
     */
    public void notifyDownload() { invoke(notifyDownload, null, null); }

//endregion

    /**
     * Get the Type.
     */
    @Override
    public Type getType() {   return TYPE;   }

    public static final Type TYPE = Sys.loadType(BMilesightRecipientContainer.class);
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    Clock.Ticket ticket;
    
    @Override
    public void removed(Property property, BValue oldValue, Context context)
    {
        super.removed(property, oldValue, context);
        this.recipientChanged(context);
    }

    /**
     * Rejects removing the last recipient, but only for a running component and a non-null
     * context. For example, with one recipient present this throws, and with two present it allows
     * the removal.
     */
    public void checkRemove(Property property, Context context)
    {
        BValue value = this.get(property);
        if(context != null && this.isRunning()){
            if(value instanceof BMilesightRecipient){
                BMilesightRecipient[] list = getChildren(BMilesightRecipient.class);
                if(list.length == 1)
                    throw new RuntimeException("At least 1 recipient is required.");
            }
        }
    }

    /**
     * Refuses an eleventh recipient: with 10 already present the count check throws. Values of
     * other types, and any add made with a null context, skip the limit.
     */
    @Override
    public void checkAdd(String name, BValue value, int flags, BFacets facets, Context cx)
    {
        super.checkAdd(name, value, flags, facets, cx);
        if(cx != null && value instanceof BMilesightRecipient){
            BMilesightRecipient[] list = getChildren(BMilesightRecipient.class);
            if(list.length >= 10)
                throw new RuntimeException("Max recipient number is 10.");
        }
    }

    @Override
    public void added(Property property, Context context)
    {
        super.added(property, context);
        this.recipientChanged(context);
    }

    @Override
    public void changed(Property property, Context context)
    {
        super.changed(property, context);
        this.recipientChanged(context);
    }
    
    /**
     * Replaces the whole list, since all children are removed first. A null array leaves it empty,
     * and entries that are not JSON objects are skipped.
     */
    @Override
    public void fromJSONArray(JSONArray jArr) {
        this.removeAll();
        if(jArr == null){
            return;
        }
        for(int i=0; i<jArr.length(); i++){
            JSONObject jObj = jArr.optJSONObject(i);
            if(jObj == null)
                continue;
            BMilesightRecipient rc = new BMilesightRecipient();
            // The trailing "?" lets the framework pick a unique slot name for each recipient. It is
            // added before it is filled, so its changed callback finds the gateway device above it.
            this.add("MilesightRecipient?", rc);
            rc.fromJSONObject(jObj);
        }
    }

    /**
     * Appends to the given array rather than clearing it, so passing an array that already has
     * entries yields a combined list.
     */
    @Override
    public JSONArray toJSONArray(JSONArray jArr) {
        if(jArr == null)
            jArr = new JSONArray();
        BMilesightRecipient[] recipients = this.getChildren(BMilesightRecipient.class); 
        for(BMilesightRecipient recipient:recipients)
            jArr.put(recipient.toJSONObject(null));
        return jArr;
    }
    
    /**
     * Compares by position, so the same recipients in a different order count as changed. A length
     * mismatch returns true without looking at the entries.
     */
    public boolean checkChanged(JSONArray recipientList){
        BMilesightRecipient[] recipients = this.getChildren(BMilesightRecipient.class);
        if(recipientList.length() != recipients.length)
            return true;
        for(int i=0;i<recipients.length; i++){
            if(recipients[i].checkChanged(recipientList.optJSONObject(i)))
                return true;
        }
        return false;
    }

    /**
     * Expects to sit somewhere below a BMilesightNotificationClass. It reports the change through
     * that class's recipients property and passes BFacets.DEFAULT as the context.
     */
    public void doNotifyDownload(Context cx){
        if(!this.isRunning())
            return;
        BMilesightNotificationClass nc = (BMilesightNotificationClass) DrUtil.getParent(this, BMilesightNotificationClass.TYPE);
        nc.changed(BMilesightNotificationClass.recipients, BFacets.DEFAULT);
    }
    
    /**
     * Only context-bearing edits on a running component schedule a notification, so loading or
     * starting up does not trigger one. For example, three edits made 200 ms apart send one
     * notification about a second after the third.
     */
    private void recipientChanged(Context context){
        if(context != null && this.isRunning()){
            // debounce: notify once, one second after the last change
            if(ticket != null)
                ticket.cancel();
            ticket = Clock.schedule(this, BRelTime.SECOND, notifyDownload, null);
        }
    }
}
