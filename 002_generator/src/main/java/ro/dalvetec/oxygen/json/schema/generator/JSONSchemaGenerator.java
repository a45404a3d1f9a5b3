package ro.dalvetec.oxygen.json.schema.generator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.oxygen.JSONUtil;

import ro.dalvetec.basic.io.IOUtil;

/**
 * Generate JSON schema structure.
 * 
 */
public class JSONSchemaGenerator {

  /**
   * The options.
   */
  private JSONSchemaGeneratorOptions options;

  /**
   * JSON schema specification (currently draft 4, 6, 7 or 2019-09).
   */
  private JSONSchemaSpec schemaSpecification;

  /**
   * The definitions.
   */
  private JSONObject definitions;

  /**
   * Parameterized constructor.
   * 
   * @param options The options.
   */
  public JSONSchemaGenerator(JSONSchemaGeneratorOptions options) {
    this.options = options;
  }

  /**
   * Generate the JSON schema for JSON document.
   * 
   * @param jsonInstance JSON document. JSON instance.
   * 
   * @return A string containing the generated JSON schema.
   */
  public String generateJSONSchema(String jsonInstance) {
    return generateJSONSchema(jsonInstance, 4, false);
  }

  /**
   * Generate JSON schema.
   * 
   * @param jsonInstance JSON document. A valid JSON instance.
   * @param indentationSize The indentation size.
   * @param tabs <code>True</code> for tabs.
   * 
   * @return A string containing the generated JSON schema.
   */
  private String generateJSONSchema(String jsonInstance, int indentationSize, boolean tabs) {

    // The parsed instance may be an object, an array or a scalar; each case is handled by
    // generateJsonType.
    Object jsonNode = JSONUtil.createJsonInstance(jsonInstance);
    JSONObject jsonSchema = new JSONObject();
    // Definitions and the specification are reset on every call, so one generator can be reused,
    // but concurrent calls share these fields.
    definitions = new JSONObject();
    schemaSpecification = JSONSchemaSpec.DRAFT_4;

    // An option value matching none of the known version names silently falls back to Draft 4, the
    // value set just above.
    String schemaVersion = options.getSchemaVersion() != null ?
                           options.getSchemaVersion() : 
                           schemaSpecification.schemaVersion(); 
    if (schemaVersion.equals(JSONSchemaSpec.DRAFT_4.schemaVersion())) {
      schemaSpecification = JSONSchemaSpec.DRAFT_4;
    } else if (schemaVersion.equals(JSONSchemaSpec.DRAFT_6.schemaVersion())) {
      schemaSpecification = JSONSchemaSpec.DRAFT_6;
    } else if (schemaVersion.equals(JSONSchemaSpec.DRAFT_7.schemaVersion())) {
      schemaSpecification = JSONSchemaSpec.DRAFT_7;
    } else if (schemaVersion.equals(JSONSchemaSpec.DRAFT_2019_09.schemaVersion())) {
      schemaSpecification = JSONSchemaSpec.DRAFT_2019_09;
    }
    jsonSchema.put("$schema", schemaSpecification.metaSchemaURL());

    generateJsonType(jsonSchema, jsonNode);

    // The definitions block is written only when some object property held an object or array, so
    // flat documents get no empty "definitions".
    if (definitions.length() != 0) {
      jsonSchema.put("definitions", definitions);
    }

    return jsonSchema.toString(indentationSize, false, tabs);
  }

  /**
   * Generate and save JSON schema for given document.
   * 
   * @param jsonDocument JSON document.
   * @param indentationSize The indentation size.
   * @param tabs <code>True</code> for tabs.
   */
  public void generateJSONSchemaFile(URL jsonDocument, int indentationSize, boolean tabs) throws IOException {

    URL outputURL = options.getOutputSchemaFile().toURI().toURL();
    String generatedSchema = generateJSONSchema(IOUtil.readURL(jsonDocument, "UTF-8"), indentationSize, tabs);
    IOUtil.saveInURLWithUTF8(outputURL, generatedSchema);
  }

  /**
   * Get JSON type default value
   * 
   * @param jsonNode JSON type.
   * 
   * @return The default value.
   */
  private Object getDefaultValue(Object jsonNode) {
    Object defaultValue = null;
    if (jsonNode instanceof Boolean) {
      defaultValue = false;
    } else if (jsonNode instanceof Number) {
      defaultValue = 0;
    } else if (jsonNode instanceof String) {
      defaultValue = "";
    }
    return defaultValue;
  }

  /**
   * Check if the items of a JSONArray are of the same type.
   * 
   * @param array The JSON array.
   * 
   * @return <code>True</code> if all items are the same.
   */
  private boolean hasSameTypeItems(JSONArray array) {
    // Compares every item's class with the first one; arrays of length 0 or 1 count as uniform. An
    // Integer and a Double item differ here, giving a per-position items array.
    for (int i = 0; i < array.length() - 1; i++) {
      if (array.get(0).getClass() != array.get(i + 1).getClass()) {
        return false;
      }
    }
    return true;
  }

  /**
   * Generate schema for array element object type.
   * 
   * @param jsonArray The JSON array.
   * 
   * @return Object items for JSON array.
   */
  private JSONObject generateObjectTypeItem(JSONArray jsonArray) {

    List<String> properties = new ArrayList<>();
    JSONObject combinedObject = new JSONObject();

    // Keep all the array items and declared properties
    for (int i = 0; i < jsonArray.length(); i++) {
      // The cast holds because hasSameTypeItems has already proven every item is a JSONObject when
      // this is called.
      JSONObject item = (JSONObject) jsonArray.get(i);

      for (String key : item.keySet()) {
        properties.add(key);
        if (!combinedObject.has(key)) {
          combinedObject.put(key, item.get(key));
        } else {
          // Nested objects are merged only one level deep; for a scalar or array value the first
          // item's value wins.
          if (item.get(key) instanceof JSONObject && combinedObject.get(key) instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) combinedObject.get(key);
            JSONObject propValue = (JSONObject) item.get(key);

            for (int j = 0; j < propValue.length(); j++) {
              String subkey = propValue.names().getString(j);
              jsonObject.put(subkey, propValue.get(subkey));
            }
          }
        }
      }
    }

    // Extract required properties. These are properties that exist in all array items
    Set<String> requiredProperties = new HashSet<>();
    for (String property : properties) {
      // A property is required when it occurs in every item, e.g. "id" present in 3 of 3 items
      // qualifies, "note" in 2 of 3 does not. This relies on each key appearing once per item.
      if (Collections.frequency(properties, property) == jsonArray.length()) {
        requiredProperties.add(property);
      }
    }

    JSONObject itemObject = new JSONObject();
    generateObjectSchema(itemObject, combinedObject, requiredProperties);

    return itemObject;
  }

  /**
   * Generate schema for array.
   * 
   * @param jsonSchema The JSON schema.
   * @param jsonArray The JSON node.
   */
  private void generateArraySchema(JSONObject jsonSchema, JSONArray jsonArray) {

    jsonSchema.put("type", "array");
    jsonSchema.put("minItems", 0);

    if (jsonArray.length() != 0) {
      // Only the first item decides whether the uniform branch treats items as objects or as
      // single values.
      Object itemNode = jsonArray.get(0);
      Object itemsType;

      if (hasSameTypeItems(jsonArray)) {
        if (itemNode instanceof JSONObject) {
          itemsType = generateObjectTypeItem(jsonArray);
        } else {
          JSONObject itemObject = new JSONObject();
          generateJsonType(itemObject, itemNode);
          itemsType = itemObject;
        }
      } else {
        // Mixed item types produce a tuple-style items array with one schema per position.
        JSONArray itemsArray = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject itemType = new JSONObject();
          generateJsonType(itemType, jsonArray.get(i));
          itemsArray.put(itemType);
        }
        itemsType = itemsArray;
      }

      jsonSchema.put("items", itemsType);
    }

    if (options.restrictAdditionals()) {
      jsonSchema.put("additionalItems", false);
    }
  }

  /**
   * Generate schema for object.
   * 
   * @param jsonSchema The JSON schema.
   * @param jsonObj The JSON node.
   * @param requiredProps JSON node's required properties (used only for array items).
   */
  private void generateObjectSchema(JSONObject jsonSchema, JSONObject jsonObj, Set<String> requiredProps) {

    JSONObject properties = new JSONObject();

    jsonSchema.put("type", "object");

    for (String propertyName : jsonObj.keySet()) {
      JSONObject polishedSchema = new JSONObject();
      generateJsonType(polishedSchema, jsonObj.get(propertyName));

      // Extract the complex type (object or array) and create a global definition for it
      if ("object".equals(polishedSchema.get("type")) || "array".equals(polishedSchema.get("type"))) {
        String definition = extractDefinition(propertyName, polishedSchema);
        // The nested schema is already complete here, since generateJsonType above recursed into
        // it before naming.
        definitions.put(definition, polishedSchema);

        String reference = "#/definitions/" + definition;
        properties.put(propertyName, new JSONObject().put("$ref", reference));
      } else {
        properties.put(propertyName, polishedSchema);
      }
    }

    jsonSchema.put("properties", properties);

    if (options.isMakeAllRequired()) {
      // With the make-all-required option every generated property is required, overriding the
      // per-item set computed for arrays.
      jsonSchema.put("required", properties.names());
    } else {
      if (requiredProps != null && !requiredProps.isEmpty()) {
        jsonSchema.put("required", requiredProps);
      }
    }

    if (options.restrictAdditionals()) {
      jsonSchema.put("additionalProperties", false);
    }
  }

  /**
   * Extract definition of a complex type (object or array) and store it for later use.
   * 
   * @param propertyName The property name.
   * @param polishedSchema The property schema.
   * 
   * @return The definition name.
   */
  private String extractDefinition(String propertyName, JSONObject polishedSchema) {

    // Naming order: reuse "<name>_type" if free and no similar schema exists; reuse any existing
    // similar definition; otherwise append a counter starting at 2, e.g. "address2_type",
    // "address3_type".
    String definition = propertyName + "_type";

    if (!definitions.has(definition)) {
      for (String globalDef : definitions.keySet()) {
        // similar compares structure, so two properties with equal schemas share one definition
        // even under different names.
        if (polishedSchema.similar(definitions.get(globalDef))) {
          definition = globalDef;
          break;
        }
      }
    } else {
      JSONObject definitionValue = (JSONObject) definitions.get(definition);
      // The same name holding an equal schema is reused unchanged.
      if (!definitionValue.similar(polishedSchema)) {
        boolean similarDef = false;

        for (String globalDef : definitions.keySet()) {
          if (polishedSchema.similar(definitions.get(globalDef))) {
            similarDef = true;
            definition = globalDef;
            break;
          }
        }

        if (!similarDef) {
          int defIndex = 2;
          while (definitions.has(definition)) {
            definition = propertyName + (defIndex++) + "_type";
          }
        }
      }
    }

    return definition;
  }

  /**
   * Generate JSON type.
   * 
   * @param jsonSchema The JSON schema.
   * @param jsonNode The JSON node.
   */
  private void generateJsonType(JSONObject jsonSchema, Object jsonNode) {

    if (jsonNode instanceof JSONArray) {
      generateArraySchema(jsonSchema, (JSONArray) jsonNode);
    } else if (jsonNode instanceof JSONObject) {
      generateObjectSchema(jsonSchema, (JSONObject) jsonNode, null);
    } else if (jsonNode instanceof Boolean) {
      jsonSchema.put("type", "boolean");
    } else if (jsonNode instanceof Integer) {
      jsonSchema.put("type", "integer");
    } else if (jsonNode instanceof Number) {
      jsonSchema.put("type", "number");
    } else if (jsonNode.equals(JSONObject.NULL)) {
      jsonSchema.put("type", "null");
    } else if (jsonNode instanceof String) {
      jsonSchema.put("type", "string");

      if (options.isMatchFormat()) {
        String format = new FormatMatcher(schemaSpecification).getFormatToMatch(jsonNode.toString());
        if (format != null) {
          jsonSchema.put("format", format);
        }
      }
    }

    // Defaults go only on scalar schemas; objects and arrays never get "default".
    if (options.isAddDefaultValues() && !JSONUtil.isComplexValue(jsonNode)) {
      // "examples" appears from Draft 6 on, and only for non-empty strings, since the empty string
      // already equals the default.
      if (jsonNode instanceof String && schemaSpecification.isAtLeast(JSONSchemaSpec.DRAFT_6)
          && !jsonNode.toString().equals(getDefaultValue(jsonNode))) {
        jsonSchema.put("examples", new JSONArray().put(jsonNode.toString()));
      }
      // For a null value getDefaultValue returns null; what put then does depends on the JSON
      // library.
      jsonSchema.put("default", getDefaultValue(jsonNode));
    }
  }
}
