/*
 * Stand-in for the host editor's own JSONUtil, which cannot be had: only the members the generator
 * calls, handing the parsing to org.json.
 */
package org.json.oxygen;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON utilities.
 */
public class JSONUtil {

  /**
   * No instances needed.
   */
  private JSONUtil() {
  }

  /**
   * Parse a JSON text.
   *
   * @param jsonText JSON text: an object, an array or a scalar
   * @return the parsed value: a JSONObject, a JSONArray, a String, a Number, a Boolean or JSONObject.NULL
   * @throws JSONException when the text is not JSON
   */
  public static Object createJsonInstance(String jsonText) throws JSONException {
    JSONTokener tokener = new JSONTokener(jsonText);
    Object value = tokener.nextValue();
    if (tokener.nextClean() != 0) {
      throw tokener.syntaxError("Unexpected text after the JSON value");
    }
    return value;
  }

  /**
   * @param value parsed JSON value
   * @return true if the value is an object or an array
   */
  public static boolean isComplexValue(Object value) {
    return value instanceof JSONObject || value instanceof JSONArray;
  }
}
