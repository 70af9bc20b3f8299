/*
 * Mirrors one BACnet notification class held on a Milesight gateway as a Niagara component and
 * keeps both sides in step through JSON. A user edit (a property change with a non-null context
 * while the station runs) marks the component stale and asks the parent
 * BMilesightNotificationClassContainer to download it by slot name. addInGateway and
 * updateInGateway post the output of toJSONObject to the gateway's yruo_bacnet CGI and set status
 * and sync from the reply. findJSON picks this object's entry out of a gateway list by
 * instance_id, and fromJSONObject copies that entry into the properties. Every setter here passes
 * a null context, so values written from the gateway do not start another download.
 */
package com.drariria.milesightBacnet.alarm;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.driverExt.BWrapHttpCommConfig;
import com.drariria.milesightBacnet.interfaces.IJSONObjectComponent;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.alarm.BAlarmTransitionBits;
import javax.baja.naming.SlotPath;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BIStatus;
import javax.baja.status.BStatus;
import javax.baja.sys.Action;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BMilesightNotificationClass represents a BACnet Notification Class object
 * stored within a Milesight gateway. This component synchronizes configuration
 * data (priorities, acknowledgment requirements, recipients, etc.) with the
 * corresponding notification class entry on the device.
 */
@NiagaraType
@NiagaraProperties({
        // status starts stale and becomes ok or alarm after each add or update attempt; sync holds
        // the text of the last result message.
        @NiagaraProperty(name = "status", type = "BStatus", defaultValue = "BStatus.stale", flags = Flags.READONLY),
        @NiagaraProperty(name = "id", type = "int", defaultValue = "0", flags = Flags.READONLY),
        @NiagaraProperty(name = "description", type = "String", defaultValue = "\"\"", facets = @Facet("BFacets.makeInt(0,64)")),
        @NiagaraProperty(name = "sync", type = "String", defaultValue = "\"\"", flags = Flags.READONLY),
        @NiagaraProperty(name = "instanceId", type = "int", defaultValue = "0", flags = Flags.READONLY),
        @NiagaraProperty(name = "toOffnormalPriority", type = "int", defaultValue = "0", facets = @Facet("BFacets.makeInt(0,255)")),
        @NiagaraProperty(name = "toNormalPriority", type = "int", defaultValue = "0", facets = @Facet("BFacets.makeInt(0,255)")),
        @NiagaraProperty(name = "toFaultPriority", type = "int", defaultValue = "0", facets = @Facet("BFacets.makeInt(0,255)")),
        @NiagaraProperty(name = "ackRequired", type = "BAlarmTransitionBits", defaultValue = "BAlarmTransitionBits.make(7)", facets = @Facet(name = "\"showAlert\"", value = "false")),
        @NiagaraProperty(name = "recipients", type = "BMilesightRecipientContainer", defaultValue = "new BMilesightRecipientContainer()")
})
@NiagaraAction(
        name = "forceDelete",
        parameterType = "BBoolean",
        defaultValue = "BBoolean.FALSE",
        flags = Flags.CONFIRM_REQUIRED,
        facets = @Facet("BFacets.makeBoolean(\"Delete offline(without check)\",\"Delete online\")")
)
public class BMilesightNotificationClass
        extends BComponent
        implements IJSONObjectComponent, BIStatus {

    public BStatus getStatus() {
        return (BStatus) get( status );
    }

    public void setStatus( BStatus v ) {
        set( status, v, null );
    }

    public static final Property status = newProperty( Flags.READONLY, BStatus.stale, null );

    public int getId() {
        return getInt( id );
    }

    public void setId( int v ) {
        setInt( id, v, null );
    }

    // id is the gateway's own index, sent as index by updateInGateway, while instanceId is the
    // BACnet instance that findJSON matches on.
    public static final Property id = newProperty( Flags.READONLY, 0, null );

    public String getDescription() {
        return getString( description );
    }

    public void setDescription( String v ) {
        setString( description, v, null );
    }

    public static final Property description = newProperty( 0, "", BFacets.makeInt( 0, 64 ) );

    public String getSync() {
        return getString( sync );
    }

    public void setSync( String v ) {
        setString( sync, v, null );
    }

    public static final Property sync = newProperty( Flags.READONLY, "", null );

    public int getInstanceId() {
        return getInt( instanceId );
    }

    public void setInstanceId( int v ) {
        setInt( instanceId, v, null );
    }

    public static final Property instanceId = newProperty( Flags.READONLY, 0, null );

    public int getToOffnormalPriority() {
        return getInt( toOffnormalPriority );
    }

    public void setToOffnormalPriority( int v ) {
        setInt( toOffnormalPriority, v, null );
    }

    public static final Property toOffnormalPriority = newProperty( 0, 0, BFacets.makeInt( 0, 255 ) );

    public int getToNormalPriority() {
        return getInt( toNormalPriority );
    }

    public void setToNormalPriority( int v ) {
        setInt( toNormalPriority, v, null );
    }

    public static final Property toNormalPriority = newProperty( 0, 0, BFacets.makeInt( 0, 255 ) );

    public int getToFaultPriority() {
        return getInt( toFaultPriority );
    }

    public void setToFaultPriority( int v ) {
        setInt( toFaultPriority, v, null );
    }

    public static final Property toFaultPriority = newProperty( 0, 0, BFacets.makeInt( 0, 255 ) );

    public BAlarmTransitionBits getAckRequired() {
        return (BAlarmTransitionBits) get( ackRequired );
    }

    public void setAckRequired( BAlarmTransitionBits v ) {
        set( ackRequired, v, null );
    }

    // The default 7 has all three transition bits set, so every transition requires acknowledgment
    // until the gateway supplies another value.
    public static final Property ackRequired = newProperty( 0, BAlarmTransitionBits.make( 7 ), BFacets.make( "showAlert", false ) );

    public BMilesightRecipientContainer getRecipients() {
        return (BMilesightRecipientContainer) get( recipients );
    }

    public void setRecipients( BMilesightRecipientContainer v ) {
        set( recipients, v, null );
    }

    public static final Property recipients = newProperty( 0, new BMilesightRecipientContainer(), null );

    public void forceDelete( BBoolean parameter ) {
        invoke( forceDelete, parameter, null );
    }
    
    public static final Action forceDelete = newAction( Flags.CONFIRM_REQUIRED, BBoolean.FALSE, BFacets.makeBoolean( "Delete offline(without check)", "Delete online" ) );

    //region Type

    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType( BMilesightNotificationClass.class );

    //endregion Type

    @Override
    public void changed( Property property, Context context ) {
        super.changed( property, context );
        // Only changes made with a context while running start a download; setStatus on the next
        // line passes null, so it does not re-enter this branch, and neither do the setters used
        // by fromJSONObject.
        if( isRunning() && context != null ) {
            // Mark the component stale and request synchronization from the parent container.
            setStatus( BStatus.stale );
            // The parent must be a BMilesightNotificationClassContainer; any other parent fails at
            // this cast.
            BMilesightNotificationClassContainer parent = (BMilesightNotificationClassContainer) getParent();
            parent.download( BString.make( getName() ) );
        }

    }

    @Override
    public JSONObject toJSONObject( JSONObject jObj ) {
        // Serialize this object into the Milesight "notification-class-object" JSON format.
        if( jObj == null ) jObj = new JSONObject();
        // Slot names are stored escaped and the gateway gets the readable form, e.g. a slot named
        // Zone$201 is sent as Zone 1, in both object_name and name.
        String sName = SlotPath.unescape( getName() );
        // Only the fields up to recipient_list come from properties; lora_name, type, type_alias,
        // unit and lora_unit_type_id are the same fixed values for every instance.
        jObj.put( "id", getId() )
                .put( "object_name", sName )
                .put( "to_offnormal_priority", getToOffnormalPriority() )
                .put( "to_normal_priority", getToNormalPriority() )
                .put( "to_fault_priority", getToFaultPriority() )
                .put( "description", getDescription() )
                .put( "ack_required", getAckRequired().getBits() )
                .put( "instance_id", getInstanceId() )
                .put( "recipient_list", getRecipients().toJSONArray( null ) )
                .put( "lora_name", "custom" )
                .put( "name", sName )
                .put( "type", "notification-class-object" )
                .put( "type_alias", "Notification-Class" )
                .put( "unit", "" )
                .put( "lora_unit_type_id", 95 );
        return jObj;
    }

    @Override
    public void fromJSONObject( JSONObject jObj ) {
        // Apply the remote JSON configuration to the local object.
        BComponent parent = getParent().asComponent();
        // The gateway name is escaped before comparing so it forms a valid slot name, and the slot
        // is renamed only when the escaped name differs from the current one.
        String sName = jObj.optString( "object_name" );
        sName = SlotPath.escape( sName );
        if( !getName().equals( sName ) ) parent.rename( getPropertyInParent(), sName );
        setId( jObj.optInt( "id" ) );
        setToOffnormalPriority( jObj.optInt( "to_offnormal_priority" ) );
        setToNormalPriority( jObj.optInt( "to_normal_priority" ) );
        setToFaultPriority( jObj.optInt( "to_fault_priority" ) );
        setDescription( jObj.optString( "description" ) );
        setAckRequired( BAlarmTransitionBits.make( jObj.optInt( "ack_required" ) ) );
        setInstanceId( jObj.optInt( "instance_id" ) );
        // The recipient container rebuilds itself from the gateway's recipient_list array.
        getRecipients().fromJSONArray( jObj.optJSONArray( "recipient_list" ) );
    }

    // Scans the list in order, skips elements that are not JSON objects, and returns the first
    // entry whose instance_id equals this component's; returns null when none matches.
    public JSONObject findJSON( JSONArray jNotifications ) {
        // Locate the corresponding remote notification object by instance ID.
        for( int i = 0; i < jNotifications.length(); i++ ) {
            JSONObject jObj = jNotifications.optJSONObject( i );
            if( jObj == null ) continue;
            if( jObj.optInt( "instance_id" ) == getInstanceId() ) return jObj;
        }
        return null;
    }

    public void addInGateway( BWrapHttpCommConfig http ) throws Exception {
        // Add this notification class to the gateway and update the sync status.
        BMilesightNotificationClassContainer parent = (BMilesightNotificationClassContainer) getParent();
        JSONObject jN = new JSONObject();
        // The body is a one-element array of the form [{"base":"object","value":jN}], where jN is
        // filled by toJSONObject on the next line before the array is turned into text.
        JSONArray jArrReq = new JSONArray().put( new JSONObject().put( "base", "object" ).put( "value", jN ) );
        toJSONObject( jN );
        String sRes = http.postCgi( "yruo_bacnet", "add_notification", jArrReq.toString() );
        JSONObject jRes = new JSONObject( sRes );
        String err = jRes.optString( "error" );
        // A non-empty error field means failure; any reply without one counts as success and sets
        // status to ok.
        if( !err.isEmpty() ) {
            message( "Failed to add: " + err, parent );
            setStatus( BStatus.alarm ); // mark not synced
        } else {
            message( "Added successfully.", parent );
            setStatus( BStatus.ok ); // successful sync
        }
    }

    public void updateInGateway( BWrapHttpCommConfig http, JSONObject jN ) throws Exception {
        // Update only if any configuration has changed.
        BMilesightNotificationClassContainer parent = (BMilesightNotificationClassContainer) getParent();
        // Each gateway value is compared with the local one, and the non-short-circuit | evaluates
        // every comparison instead of stopping at the first difference. id and instance_id are not
        // compared, so a difference in only those never causes an update.
        boolean downloadRequired =
                Util.checkChanged( jN, "object_name", SlotPath.unescape( getName() ) ) |
                        Util.checkChanged( jN, "description", getDescription() ) |
                        Util.checkChanged( jN, "to_offnormal_priority", getToOffnormalPriority() ) |
                        Util.checkChanged( jN, "to_normal_priority", getToNormalPriority() ) |
                        Util.checkChanged( jN, "to_fault_priority", getToFaultPriority() ) |
                        Util.checkChanged( jN, "ack_required", getAckRequired().getBits() ) |
                        getRecipients().checkChanged( jN.optJSONArray( "recipient_list" ) );
        // When nothing differs, no request is sent and status and sync keep their previous values.
        if( !downloadRequired ) return;
        // Unlike the add request, this one carries index, the gateway id as text (id 12 gives
        // "12"), to select the entry being replaced.
        JSONArray jArrReq = new JSONArray().put( new JSONObject()
                .put( "index", "" + getId() )
                .put( "base", "object" )
                .put( "value", jN ) );
        // Overwrites the gateway's own object in place with local values; keys that toJSONObject
        // does not write keep what the gateway sent.
        toJSONObject( jN );
        String sRes = http.postCgi( "yruo_bacnet", "set_notification", jArrReq.toString() );
        JSONObject jRes = new JSONObject( sRes );
        String err = jRes.optString( "error" );
        if( !err.isEmpty() ) {
            message( "Failed to update: " + err, parent );
            setStatus( BStatus.alarm ); // mark not synced
        } else {
            message( "Updated successfully.", parent );
            setStatus( BStatus.ok ); // successful sync
        }
    }

    public void doForceDelete( BBoolean para, Context cx ) {
        BComponent parent = (BComponent) getParent();
        if (parent == null) return;

        // true removes with a null context ("Delete offline(without check)"), false keeps the caller's context
        Context context = para.getBoolean() ? null : cx;
        parent.remove( getPropertyInParent(), context );
    }


    // Stores msg in sync on this component and passes the same text to the parent's fireNotify, so
    // each add or update result is reported in both places.
    private void message( String msg, BMilesightNotificationClassContainer parent ) {
        setSync( msg );
        parent.fireNotify( BString.make( msg ) );
    }
}
