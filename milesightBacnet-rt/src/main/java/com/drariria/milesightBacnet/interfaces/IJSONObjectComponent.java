package com.drariria.milesightBacnet.interfaces;

import com.tridium.json.JSONObject;

/**
 * Interface class to implement on components that can be serialized to JSON from object
 */
public interface IJSONObjectComponent
{
  /**
   * Converts between the component and the JSON object form used over HTTP.
   */
  public JSONObject toJSONObject(JSONObject snTimeJsonObject);
  public void fromJSONObject(JSONObject snTimeJsonObject);
}
