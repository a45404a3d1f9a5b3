package ro.dalvetec.oxygen.json.schema.generator;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.oxygen.JSONUtil;

import ro.dalvetec.basic.io.IOUtil;

/**
 * JSON schema generator.
 */
public class JSONSchemaGenerator {

  /**
   * The options.
   */
  private JSONSchemaGeneratorOptions options;

  /**
   * The definitions.
   */
  private JSONObject definitions;

  /**
   * JSON schema specification (currently draft 4, 6, 7 or 2019-09).
   */
  private JSONSchemaSpec schemaSpecification;

  /**
   * Constructor
   */
  JSONSchemaGenerator() {
   options = new JSONSchemaGeneratorOptions();
  }

  /**
   * Parameterized constructor.
   * @param options JSONSchemaGeneratorOptions object
   */
  public JSONSchemaGenerator(JSONSchemaGeneratorOptions options){
    this.options = options;
  }

  /**
   * Generate the JSON schema for JSON document.
   *
   * @param jsonInstance JSON document. JSON instance.
   *
   * @return A string containing the generated JSON schema.
   */
  public String generateJSONSchema(String jsonInstance){
    return generateJSONSchema(jsonInstance,4, false);
  }

  /**
   * Generate JSON schema.
   *
   * @param jsonInstance  JSON document to infer the schema from
   * @param indentSize    How much indent to use for pretty printing
   * @param useTabs       If tab characters should be used for the indent
   * @return the generated JSON Schema
   */
  private String generateJSONSchema(String jsonInstance, int indentSize, boolean useTabs){
    //create JSON document from content read given as string
    Object jsonNode = JSONUtil.createJsonInstance(jsonInstance);

    JSONObject jsonSchema = new JSONObject();
    // Definitions are reset on every call, so an instance can be reused but must not be shared by
    // concurrent calls; name clashes are only checked within one document.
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
    //set draft version
    jsonSchema.put(JSONSchemaKeywords.SCHEMA, schemaSpecification.metaSchemaURL());

    // generate the schema body according to the root node type
    generateJsonType(jsonSchema, jsonNode);

    // if more definitions have been added
    if(definitions.length() != 0){
      //put them in the schema
      jsonSchema.put(JSONSchemaKeywords.DEFINITIONS, definitions);
    }

    // Pretty-printing indents each level by indentSize spaces, or, with useTabs, prints one space a
    // level and turns those leading spaces into tabs; spaces inside values stay.
    return useTabs ? Pattern.compile("(?m)^ +").matcher(jsonSchema.toString(1))
        .replaceAll(indent -> "\t".repeat(indent.group().length())) : jsonSchema.toString(indentSize);
  }

  /**
   * Generate JSON schema using given json instance.
   *
   * @param jsonDocument JSON document
   * @param indentSize How much indent to use for pretty printing
   * @param useTabs If tab characters should be used for the indent
   * @throws IOException IO exception
   */
  public void generateJSONSchemaFile(URL jsonDocument, int indentSize, boolean useTabs) throws IOException {
    // Needs the output file set in the options; the no-arg constructor leaves it null, so this
    // call would fail.
    URL outputURL = options.getOutputSchemaFile().toURI().toURL();
    String generatedSchema = generateJSONSchema(IOUtil.readURL(jsonDocument, "UTF-8"), indentSize, useTabs);
    IOUtil.saveInURLWithUTF8(outputURL, generatedSchema);
  }


  /**
   * Decides which default value to set given a JSON node type
   * @param jsonNode JSON node
   * @return default value object
   */
  private Object getDefaultValue(Object jsonNode){
    Object defaultValue = null;
    if(jsonNode instanceof Boolean){
      // Booleans default to false, numbers to 0, strings to empty; any other node yields null.
      defaultValue = false;
    }else if(jsonNode instanceof Number){
      defaultValue = 0;
    }else if(jsonNode instanceof String){
      defaultValue = "";
    }
    return defaultValue;
  }

  /**
   * Check if the items of a JSONArray are of the same type.
   *
   * @param array JSONArray
   * @return true if all items in the array are of the same type
   */
  private boolean hasSameTypeItems(JSONArray array){
    for (int i = 0; i< array.length()-1; i++){
      // Compares only against the first element's runtime class, so Integer and Double items count
      // as different types and lead to a per-position tuple schema.
      if(array.get(0).getClass() != array.get(i+1).getClass()){
        return false;
      }
    }
    return true;
  }

  /**
   * Generate schema for array element object type.
   *
   * @param jsonArray JSONArray in which items in the array are of type object
   * @return JSONObject representation of all objects inside the array translated in a single JSONObject
   */
  private JSONObject generateObjectTypeItem(JSONArray jsonArray){
    List<String> properties = new ArrayList<>();
    JSONObject combinedObject = new JSONObject();
    for(int i=0; i<jsonArray.length(); i++){
      // Safe only because hasSameTypeItems already proved every element has the class of the first
      // one, which is a JSONObject.
      JSONObject item = (JSONObject) jsonArray.get(i);
      //for every property
      for (String key : item.keySet()){
        //take all keys in an array list
        properties.add(key);
        // if combined object doesn't contain the key
        if (!combinedObject.has(key)) {
          // add it to combined object
          combinedObject.put(key, item.get(key));
        } else {
          //if the value in array element is a JSONObject and the key is already in combined object
          if (item.get(key) instanceof JSONObject && combinedObject.get(key) instanceof JSONObject) {
            //take the current key in combined object
            JSONObject jsonObject = (JSONObject) combinedObject.get(key);
            //take the value corresponding at the current key
            JSONObject propValue = (JSONObject) item.get(key);
            //put the value in combined object
            for (int j = 0; j < propValue.length(); j++) {
              String subkey = propValue.names().getString(j);
              // Nested objects are merged one level deep; a later item's subkey overwrites an
              // earlier one with the same name.
              jsonObject.put(subkey, propValue.get(subkey));
            }
          }
        }
      }
    }
    // A key is required only if it appears in every element; counting works because keys are
    // unique within one object, e.g. 3 items with "id" in all gives frequency 3.
    Set<String> requiredProperties = new HashSet<>();
    //for each element in array list of keys at item level
    for (String property: properties) {
      //if is present for number of array elements times
      if (Collections.frequency(properties, property) == jsonArray.length()) {
        //it is added in set of required properties
        requiredProperties.add(property);
      }
    }
    //create a JSONObject from combined object
    JSONObject itemObject = new JSONObject();
    generateObjectSchema(itemObject, combinedObject, requiredProperties);
    return itemObject;
  }

  /**
   * Generate schema for array.
   *
   * @param jsonSchema JSON schema
   * @param jsonArray JSONArray
   */
  private void generateArraySchema(JSONObject jsonSchema, JSONArray jsonArray){
    // array type
    jsonSchema.put(JSONSchemaKeywords.TYPE, JSONSchemaKeywords.ARRAY);
    // add at least 0 minimum items (tuple definitions should be added in items array)
    jsonSchema.put(JSONSchemaKeywords.MINITEMS, 0);

    // An empty array gets no items keyword, so any item is allowed.
    if(jsonArray.length() != 0) {
      // get the first item in the array
      Object itemNode = jsonArray.get(0);
      Object itemsType;

      //if all items child nodes in an array are of the same type
      if (hasSameTypeItems(jsonArray)) {

        //in case array items are JSONObjects
        if (itemNode instanceof JSONObject) {
          //generate an object which is the resultant of all objects in the array
          itemsType = generateObjectTypeItem(jsonArray);
        }
        //if the array items are of primitive type
        else{
          //all items from the array has the schema of the first element or with more specific options related to data type
          JSONObject itemObject = new JSONObject();
          // Primitive items use the first element alone, so a format or example found there
          // applies to the whole array.
          generateJsonType(itemObject, itemNode);
          itemsType = itemObject;
        }
      }
      //if first item object has not the same type as other items from the array
      else {
        //create for every element from the array a schema
        JSONArray itemsArray = new JSONArray();
        for (int i = 0; i < jsonArray.length(); i++) {
          JSONObject itemType = new JSONObject();
          generateJsonType(itemType, jsonArray.get(i));
          itemsArray.put(itemType);
        }
        // Different types give one schema per position, a tuple matching this exact order.
        itemsType = itemsArray;
      }
      jsonSchema.put(JSONSchemaKeywords.ITEMS, itemsType);
    }

    //if should restrict to other properties than specifies
    if(options.restrictAdditionals()){
      //disable additional items than specifies in items array
      jsonSchema.put(JSONSchemaKeywords.ADDITIONAL_ITEMS, false);
    }
  }

  /**
   * Generate schema for object.
   *
   * @param jsonSchema The JSON schema.
   * @param jsonObj JSON object
   * @param requiredProps required property names, may be null
   */
  private void generateObjectSchema(JSONObject jsonSchema, JSONObject jsonObj, Set<String> requiredProps) {
    JSONObject properties = new JSONObject();

    //object type
    jsonSchema.put(JSONSchemaKeywords.TYPE, JSONSchemaKeywords.OBJECT);

    for (String propertyName : jsonObj.keySet()){

      //create a JSON schema
      JSONObject propertySchema = new JSONObject();
      //generate its body
      generateJsonType(propertySchema, jsonObj.get(propertyName));

      //if the property is array or object
      if(JSONSchemaKeywords.OBJECT.equals(propertySchema.get(JSONSchemaKeywords.TYPE)) || JSONSchemaKeywords.ARRAY.equals(propertySchema.get(JSONSchemaKeywords.TYPE))){
        // Object and array schemas are moved into definitions and replaced by a $ref; primitives
        // stay inline.
        String definition = extractDefinition(propertyName, propertySchema);
        // create the definition
        definitions.put(definition, propertySchema);
        //replace the array/object definition with a reference to definition
        String reference = JSONSchemaKeywords.POINTER + definition;
        // The definition was stored before this reference, so the pointer always resolves within
        // the generated schema.
        properties.put(propertyName, new JSONObject().put(JSONSchemaKeywords.REF, reference));
      }
      else {
        //add the primitive type property
        properties.put(propertyName, propertySchema);
      }
    }

    //put the properties
    jsonSchema.put(JSONSchemaKeywords.PROPERTIES, properties);

    // add required properties
    if (options.isMakeAllRequired()) {
      // With the make-all-required option every generated property is required, overriding the
      // per-item set computed for arrays.
      jsonSchema.put(JSONSchemaKeywords.REQUIRED, properties.names());
    } else {
      if(requiredProps != null && !requiredProps.isEmpty()){
        // Null only for a single object; array item schemas pass the keys found in every element.
        jsonSchema.put(JSONSchemaKeywords.REQUIRED, requiredProps);
      }
    }

    //if should restrict to other properties than specifies
    if(options.restrictAdditionals()) {
      //disable additional properties than specifies in the items array
      jsonSchema.put(JSONSchemaKeywords.ADDITIONAL_PROPERTIES, false);
    }
  }

  /**
   * Extract a definition name for the property. If a same schema already exist, return its name.
   * @param propertyName  property name
   * @param propertySchema JSON schema for that property
   * @return definition name
   */
  private String extractDefinition(String propertyName, JSONObject propertySchema){
    // setting the name for definition
    String definition = propertyName + "_type";
    //if the definition doesn't exist yet
    if(!definitions.has(definition)){
      // search a similar definition
      for (String globalDef : definitions.keySet()){
        // Reusing a structurally equal definition means two properties with identical schemas
        // share one $ref, e.g. "home" and "work" with the same address shape both point to
        // home_type.
        if (propertySchema.similar(definitions.get(globalDef))) {
          // reuse the definition if a similar body is found
          definition = globalDef;
          break;
        }
      }
    }
    // if previous definition name is not available, check for similar definition
    else{
      JSONObject definitionValue = (JSONObject)definitions.get(definition);
      // The name is taken by a different body, so first look for any equal body under another name
      // before inventing a numbered one.
      if(!definitionValue.similar(propertySchema)){
        boolean similarDef = false;
        // last chance to find if a similar definition exist
        for (String globalDef : definitions.keySet()){
          if (propertySchema.similar(definitions.get(globalDef))){
            // reuse the definition if a similar body is found
            definition = globalDef;
            similarDef = true;
            break;
          }
        }
        // no similarities found, so, add a definition with the next index value
        if(!similarDef) {
          // Numbering starts at 2, so a second distinct "address" schema becomes address2_type,
          // then address3_type, until a free name is found.
          int defIndex = 2;
          //propertyName2_type, propertyName3_type etc
          while (definitions.has(definition))
            definition = propertyName + defIndex++ + "_type";
        }
      }
    }
    return definition;
  }

  /**
   * Generate JSON schema by traversing all JSON nodes
   * @param jsonSchema JSON schema
   * @param jsonNode current JSON node
   */
  private void generateJsonType(JSONObject jsonSchema, Object jsonNode){

    //add specific proprties according to object type
    if(jsonNode instanceof JSONArray){
      generateArraySchema(jsonSchema, (JSONArray)jsonNode);
    }
    //if it is an object
    else if(jsonNode instanceof JSONObject){
      generateObjectSchema(jsonSchema, (JSONObject)jsonNode, null);
    }
    //if it is a boolean value
    else if(jsonNode instanceof Boolean) {
      //boolean type
      jsonSchema.put(JSONSchemaKeywords.TYPE, JSONSchemaKeywords.BOOLEAN);
    }
    //if it is an integer value
    else if (jsonNode instanceof Integer) {
      jsonSchema.put(JSONSchemaKeywords.TYPE, JSONSchemaKeywords.INTEGER);
    }
    //if it is a numeric value
    else if(jsonNode instanceof Number) {
      //numeric type
      jsonSchema.put(JSONSchemaKeywords.TYPE, JSONSchemaKeywords.NUMBER);
    }
    //if it is a null value
    else if(jsonNode.equals(JSONObject.NULL)) {
      //null type
      jsonSchema.put(JSONSchemaKeywords.TYPE, JSONSchemaKeywords.NULL);
    }
    //if it is a string value
    else if(jsonNode instanceof String) {
      //string type
      jsonSchema.put(JSONSchemaKeywords.TYPE, JSONSchemaKeywords.STRING);
      if(options.isMatchFormat()) {
        // Format detection looks only at this single value, so one sample decides the format for
        // the property.
        String format = new FormatMatcher(schemaSpecification).getFormatToMatch(jsonNode.toString());
        if (format != null) {
          jsonSchema.put(JSONSchemaKeywords.FORMAT, format);
        }
      }
    }

    //if the default values are enabled and the nodes is not of complex type
    if(options.isAddDefaultValues() && !JSONUtil.isComplexValue(jsonNode)){
      // "examples" appears from Draft 6 on, and only for non-empty strings, since the empty string
      // already equals the default.
      //if default value of the string is not an empty string
      if(jsonNode instanceof String && schemaSpecification.isAtLeast(JSONSchemaSpec.DRAFT_6)
          && !jsonNode.toString().equals(getDefaultValue(jsonNode))){
        //it is predicted to be an example
        jsonSchema.put(JSONSchemaKeywords.EXAMPLES, new JSONArray().put(jsonNode.toString()));
      }
      //put default value for the current node
      jsonSchema.put(JSONSchemaKeywords.DEFAULT, getDefaultValue(jsonNode));
    }

  }
}
