package com.drariria.milesightBacnet.interfaces;

import com.tridium.json.JSONArray;

/**
 * Interface for JSON Array format from http
 */
public interface IJSONArrayComponent
{
  /**
   * Converts between the component and the JSON array form used over HTTP.
   */
  public JSONArray toJSONArray(JSONArray jArr);
  public void      fromJSONArray(JSONArray jArr);
}
