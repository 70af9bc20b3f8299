package com.drariria.milesightBacnet.discover;

import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.util.Util;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetEngineeringUnits;
import javax.baja.bacnet.enums.BBacnetObjectType;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * Describes one discovered BACnet object for the point manager. The facets and the point type name
 * are derived from the gateway's "type" string, and json keeps the raw source object.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "dataId",
                type = "String",
                defaultValue = "\"\""
        ),
        @NiagaraProperty(
                name = "objectName",
                type = "String",
                defaultValue = "\"\""
        ),
        @NiagaraProperty(
                name = "objectId",
                type = "BBacnetObjectIdentifier",
                defaultValue = "BBacnetObjectIdentifier.DEFAULT"
        ),
        @NiagaraProperty(
                name = "facets",
                type = "BFacets",
                defaultValue = "BFacets.DEFAULT"
        ),
        @NiagaraProperty(
                name = "pointType",
                type = "String",
                defaultValue = "\"\""
        ),
        @NiagaraProperty(
                name = "description",
                type = "String",
                defaultValue = "\"\""
        ),
        @NiagaraProperty(
                name = "json",
                type = "String",
                defaultValue = "\"\"",
                flags = Flags.READONLY
        )
})
public class BPointLeaf
        extends BStruct
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    /**
     * Slot for the {@code dataId} property.
     * @see #getDataId
     * @see #setDataId
     */
    public static final Property dataId = newProperty(0, "", null);

    /**
     * Get the {@code dataId} property.
     * @see #dataId
     */
    public String getDataId() { return getString(dataId); }

    /**
     * Set the {@code dataId} property.
     * @see #dataId
     */
    public void setDataId(String v) { setString(dataId, v, null); }

//endregion

//region Property "objectName"
    
    /**
     * Slot for the {@code objectName} property.
     * @see #getObjectName
     * @see #setObjectName
     */
    public static final Property objectName = newProperty(0, "", null);
    
    /**
     * Get the {@code objectName} property.
     * @see #objectName
     */
    public String getObjectName() { return getString(objectName); }
    
    /**
     * Set the {@code objectName} property.
     * @see #objectName
     */
    public void setObjectName(String v) { setString(objectName, v, null); }

//endregion

//region Property "objectId"
    
    /**
     * Slot for the {@code objectId} property.
     * @see #getObjectId
     * @see #setObjectId
     */
    public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.DEFAULT, null);
    
    /**
     * Get the {@code objectId} property.
     * @see #objectId
     */
    public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }
    
    /**
     * Set the {@code objectId} property.
     * @see #objectId
     */
    public void setObjectId(BBacnetObjectIdentifier v) { set(objectId, v, null); }
    
//endregion

//region Property "facets"
    
    /**
     * Slot for the {@code facets} property.
     * @see #getFacets
     * @see #setFacets
     */
    public static final Property facets = newProperty(0, BFacets.DEFAULT, null);
    
    /**
     * Get the {@code facets} property.
     * @see #facets
     */
    public BFacets getFacets() { return (BFacets)get(facets); }
    
    /**
     * Set the {@code facets} property.
     * @see #facets
     */
    public void setFacets(BFacets v) { set(facets, v, null); }
    
//endregion

//region Property "pointType"
    
    /**
     * Slot for the {@code pointType} property.
     * @see #getPointType
     * @see #setPointType
     */
    public static final Property pointType = newProperty(0, "", null);
    
    /**
     * Get the {@code pointType} property.
     * @see #pointType
     */
    public String getPointType() { return getString(pointType); }
    
    /**
     * Set the {@code pointType} property.
     * @see #pointType
     */
    public void setPointType(String v) { setString(pointType, v, null); }
    
//endregion

//region Property "description"
    
    /**
     * Slot for the {@code description} property.
     * @see #getDescription
     * @see #setDescription
     */
    public static final Property description = newProperty(0, "", null);
    
    /**
     * Get the {@code description} property.
     * @see #description
     */
    public String getDescription() { return getString(description); }
    
    /**
     * Set the {@code description} property.
     * @see #description
     */
    public void setDescription(String v) { setString(description, v, null); }
    
//endregion

    /**
     * Slot for the {@code json} property.
     * @see #getJson
     * @see #setJson
     */
    public static final Property json = newProperty(Flags.READONLY, "", null);
    
    /**
     * Get the {@code json} property.
     * @see #json
     */
    public String getJson() { return getString(json); }
    
    /**
     * Set the {@code json} property.
     * @see #json
     */
    public void setJson(String v) { setString(json, v, null); }
    
//endregion

    /**
     * Get the Type.
     */
    @Override
    public Type getType() {   return TYPE;   }

    public static final Type TYPE = Sys.loadType(BPointLeaf.class);
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    public static BPointLeaf make(JSONObject jPoint){
        // Builds a leaf from one gateway object. A missing id, name or description becomes an
        // empty string, and a missing instance_id becomes instance 0.
        BPointLeaf leaf = new BPointLeaf();
        BFacets facets;
        String pointType;
        String sType = jPoint.optString("type");
        leaf.setDataId(jPoint.optString("id"));
        leaf.setObjectName(jPoint.optString("name"));
        leaf.setObjectId(getPointBacnetId(sType, jPoint.optInt("instance_id")));
        // The type prefix picks the facets. For example, "analog_input_object" with unit_type_id N
        // gets the Niagara unit mapped from BACnet engineering unit N.
        if(sType.startsWith("analog_")){
            BUnit unit = BBacnetEngineeringUnits.getNiagaraUnits(jPoint.optInt("unit_type_id"));
            facets = BFacets.make("units", unit);
            pointType = "Numeric";
        }
        else if(sType.startsWith("binary_")){
            // When the gateway gives no state texts, the leaf falls back to True and False.
            String trueText = jPoint.optString("active_text", "True");
            String falseText = jPoint.optString("inactive_text", "False");
            facets = BFacets.makeBoolean(trueText, falseText);
            pointType = "Boolean";
        }
        else if(sType.startsWith("multistate_")){
            JSONArray stateTexts = jPoint.optJSONArray("state_text");
            String[] texts = Util.JArrToStrArr(stateTexts);
            facets = BFacets.makeEnum(Util.buildBacnetEnum(texts));
            pointType = "Enum";
        }
        else{
            // Every other type, character-string values included, becomes a String point with no
            // facets.
            facets = BFacets.NULL;
            pointType = "String";
        }
        leaf.setFacets(facets);
        // "_output_" types are always writable, and "_value_" types are writable unless they are
        // strings. So "analog_value_object" gives NumericWritable, "binary_input_object" gives
        // BooleanPoint, and a string value type gives StringPoint.
        if(sType.contains("_output_") || (sType.contains("_value_") && !"String".equals(pointType)))
            pointType += "Writable";
        else
            pointType += "Point";
        leaf.setPointType(pointType);
        leaf.setDescription(jPoint.optString("description"));
        // The raw object is kept so later steps can read fields not copied into properties.
        leaf.setJson(jPoint.toString());
        return leaf;
    }

    // Only the nine exact type strings below are matched. Anything else maps to
    // characterStringValue, the same case make treats as a String point.
    private static BBacnetObjectIdentifier getPointBacnetId(String type, int instanceId){
        BBacnetObjectType bacnetObjectType;
        switch(type){
            case "analog_input_object":
                bacnetObjectType = BBacnetObjectType.analogInput;
                break;
            case "analog_output_object":
                bacnetObjectType = BBacnetObjectType.analogOutput;
                break;
            case "analog_value_object":
                bacnetObjectType = BBacnetObjectType.analogValue;
                break;
            case "binary_input_object":
                bacnetObjectType = BBacnetObjectType.binaryInput;
                break;
            case "binary_output_object":
                bacnetObjectType = BBacnetObjectType.binaryOutput;
                break;
            case "binary_value_object":
                bacnetObjectType = BBacnetObjectType.binaryValue;
                break;
            case "multistate_input_object":
                bacnetObjectType = BBacnetObjectType.multiStateInput;
                break;
            case "multistate_output_object":
                bacnetObjectType = BBacnetObjectType.multiStateOutput;
                break;
            case "multistate_value_object":
                bacnetObjectType = BBacnetObjectType.multiStateValue;
                break;
            default:
                bacnetObjectType = BBacnetObjectType.characterStringValue;
                break;
        }
        // The identifier is built from the object type's ordinal and the gateway's instance
        // number.
        return BBacnetObjectIdentifier.make(bacnetObjectType.getOrdinal(), instanceId);
    }
}
