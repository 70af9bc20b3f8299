/*
 * Builds slot facets for the generated property declarations. Most builders put the JSON field
 * name under the key "JKey", so a slot can be matched to its gateway JSON field. They then add a
 * range, a maximum length, units, lexicon-backed boolean texts or a field editor. For example,
 * buildInt("payload_codec_object_id", 0, 0x3fffff) yields JKey, min 0 and max 0x3fffff.
 * buildAlarmRange and the two-argument buildBool carry no JSON key.
 */
package com.drariria.milesightBacnet.util;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.units.BUnit;

/** Small utility class for building slot facets */
public final class FUtil
{
  
  private FUtil() {}
  
  /**
   * Facet key under which every JSON-keyed builder stores the gateway JSON field name.
   */
  public static final String jsonKey = "JKey";
  
  /*─────────────────────────────────────────────────────────────────────────────────────────────*/
  /*─────┼────────────────────────────────────────────────────────────────────────────────*/
  
  public static BFacets build(String keyName) {
    return
      BFacets.make(jsonKey, keyName);
  }
  /*─────┼────────────────────────────────────────────────────────────────────────────────*/
  
  public static BFacets buildNameList(String keyName) {
    // Adds a facet that names a workbench field editor for picking from a list of names, next to
    // the JSON key.
    return BFacets.make(
      new String[] {jsonKey, "fieldEditor"},
      new BIDataValue[] {BString.make(keyName), BString.make("workbench:GenericNameListFE")});
  }
  /*─────┼────────────────────────────────────────────────────────────────────────────────*/

  public static BFacets buildAlarmRange() {
    return BFacets.make(
        new String[] {"fieldEditor", "uxFieldEditor"},
        new BIDataValue[] {BString.make("alarm:EnumAlarmRangeFE"), BString.make("alarm:EnumAlarmRangeEditor")}
  );
  }

  /*─────┼────────────────────────────────────────────────────────────────────────────────*/
  public static BFacets build(String keyName, BFacets facets) {
    // Adds or sets the JSON key on facets the caller already built, so ranges or units made
    // elsewhere keep their entries.
    return
      BFacets.make(facets, jsonKey, BString.make(keyName));
  }
  /*─────┼────────────────────────────────────────────────────────────────────────────────*/
  
  public static BFacets buildBool(String keyName, String lexTrue, String lexFalse) {
    // Boolean texts are lexicon references resolved at display time. For example, lexTrue
    // "enabled" becomes "%lexicon(milesightBacnet:enabled)%".
    return BFacets.make(
      new String[] {jsonKey, "trueText", "falseText"},
      new BIDataValue[] {
        BString.make(keyName),
        BString.make("%lexicon(milesightBacnet:" + lexTrue + ")%"),
        BString.make("%lexicon(milesightBacnet:" + lexFalse + ")%")
      }
    );
  }
  /*─────┼────────────────────────────────────────────────────────────────────────────────*/
  
  public static BFacets buildStr(String keyName, int maxLen) {
    return BFacets.make(
      new String[] {jsonKey, "max"},
      new BIDataValue[] {BString.make(keyName), BInteger.make(maxLen)});
  }
  /*─────┼────────────────────────────────────────────────────────────────────────────────*/
  
  public static BFacets buildInt(String keyName, int min, int max) {
    return BFacets.make(
      new String[] {jsonKey, "min", "max"},
      new BIDataValue[] {BString.make(keyName), BInteger.make(min), BInteger.make(max)});
  }
  /*─────┼────────────────────────────────────────────────────────────────────────────────*/
  
  public static BFacets buildInt(String keyName, String unitName, int min, int max) {
    // Looks up the unit by name in the unit database and stores it next to the JSON key and range.
    return BFacets.make(
      new String[] {jsonKey, "units", "min", "max"},
      new BIDataValue[] {BString.make(keyName), BUnit.getUnit(unitName), BInteger.make(min), BInteger.make(max)});
  }
  /*─────┼────────────────────────────────────────────────────────────────────────────────*/
  
  public static BFacets buildBool(String lexTrue, String lexFalse) {
    return BFacets.make(
      new String[] {"trueText", "falseText"},
      new BIDataValue[] {
        BString.make("%lexicon(milesightBacnet:" + lexTrue + ")%"),
        BString.make("%lexicon(milesightBacnet:" + lexFalse + ")%")
      }
    );
  }
  /*─────┼────────────────────────────────────────────────────────────────────────────────*/
}
