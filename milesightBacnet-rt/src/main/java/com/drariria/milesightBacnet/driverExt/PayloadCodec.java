/*
 * Holds one payload codec's name, id, DevEUI prefix and custom flag, and converts it to and from a
 * four-element JSON array in that order.
 */
package com.drariria.milesightBacnet.driverExt;

import com.tridium.json.JSONArray;

public class PayloadCodec {

  /**
   * Any nonzero isCustom counts as custom; toJsonArray writes it back as 1.
   */
  public PayloadCodec(String name, int id,
                      String prefix, int isCustom) {
    this.name = name;
    this.id = id;
    this.devEUIPrefix = prefix;
    this.isCustom = isCustom != 0;
  }

  public String getName() {
    return name;
  }

  public int getId() {
    return id;
  }

  public String getDevEUIPrefix() {
    return devEUIPrefix;
  }

  public boolean getIsCustom() {return isCustom;}

  public String toString() {
    return name;
  }

  public JSONArray toJsonArray() {
    return new JSONArray()
      .put(name)
      .put(id)
      .put(devEUIPrefix)
      .put(isCustom ? 1 : 0);
  }

  /**
   * Missing or mistyped elements fall back to an empty string or zero, so an empty array gives an
   * unnamed codec with id 0 that is not custom.
   */
  public static PayloadCodec make(JSONArray jArr) {
    return new PayloadCodec(
      jArr.optString(0),
      jArr.optInt(1),
      jArr.optString(2),
      jArr.optInt(3));
  }

  
  private final String name;
  private final int id;
  private final String devEUIPrefix;
  private final boolean isCustom;

}
