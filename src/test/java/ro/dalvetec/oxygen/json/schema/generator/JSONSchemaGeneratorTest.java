/*
 * Drives JSONSchemaGenerator as the host does, from JSON text or from a document URL plus an
 * output file, and checks the schema produced under each option: types, shared and numbered
 * definitions, array item merging, indentation, schema version, defaults, formats, closed objects
 * and required properties. Most cases parse the schema back with org.json, and the helper follows
 * $ref links into the definitions section.
 */
package ro.dalvetec.oxygen.json.schema.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of the generator's jobs, called as the host calls it.
 */
class JSONSchemaGeneratorTest {

  /**
   * @param options the generator options
   * @param json JSON document
   * @return the generated schema, parsed
   */
  private static JSONObject generate(JSONSchemaGeneratorOptions options, String json) {
    // Parses the generated text so that tests compare values rather than layout; only the
    // indentation checks look at the raw text.
    return new JSONObject(new JSONSchemaGenerator(options).generateJSONSchema(json));
  }

  /**
   * @param schema generated schema
   * @param property root property holding an object or array
   * @return the definition that the property refers to
   */
  private static JSONObject definition(JSONObject schema, String property) {
    // Expects the property to hold a $ref of the form "#/definitions/NAME"; cutting the prefix
    // leaves the key, so "#/definitions/home_type" gives "home_type".
    String ref = schema.getJSONObject("properties").getJSONObject(property).getString("$ref");
    return schema.getJSONObject("definitions").getJSONObject(ref.substring("#/definitions/".length()));
  }

  @Test
  void schemaFromJsonText() {
    String json = "{\"name\":\"Ann\",\"age\":30,\"height\":1.7,\"active\":true,\"nick\":null}";
    String text = new JSONSchemaGenerator(new JSONSchemaGeneratorOptions()).generateJSONSchema(json);
    // The default layout indents by four spaces, so the root's type line follows a newline and
    // four spaces.
    assertTrue(text.contains("\n    \"type\": \"object\""), text);
    JSONObject schema = new JSONObject(text);
    JSONObject properties = schema.getJSONObject("properties");
    assertEquals("string", properties.getJSONObject("name").get("type"));
    assertEquals("integer", properties.getJSONObject("age").get("type"));
    assertEquals("number", properties.getJSONObject("height").get("type"));
    assertEquals("boolean", properties.getJSONObject("active").get("type"));
    assertEquals("null", properties.getJSONObject("nick").get("type"));
    // With no option set, a flat object of scalars gets neither a required list nor a definitions
    // section.
    assertFalse(schema.has("required"));
    assertFalse(schema.has("definitions"));

    // The root need not be an object: an array describes its elements under items, and a scalar
    // gets just its type.
    JSONObject array = generate(new JSONSchemaGeneratorOptions(), "[1, 2]");
    assertEquals("array", array.get("type"));
    assertEquals("integer", array.getJSONObject("items").get("type"));
    assertEquals("string", generate(new JSONSchemaGeneratorOptions(), "\"x\"").get("type"));
  }

  @Test
  void sharedAndNumberedDefinitions() {
    JSONObject shared = generate(new JSONSchemaGeneratorOptions(),
        "{\"home\":{\"street\":\"a\"},\"work\":{\"street\":\"b\"}}");
    // Two objects of the same shape under different names share one definition, so both refs lead
    // to equal definitions.
    assertEquals(1, shared.getJSONObject("definitions").length());
    assertTrue(definition(shared, "home").similar(definition(shared, "work")));

    JSONObject numbered = generate(new JSONSchemaGeneratorOptions(),
        "{\"home\":{\"street\":\"a\"},\"other\":{\"home\":[1]}}");
    // Two different shapes under the same name home get a numbered second definition, home2_type,
    // so the inner and outer refs differ.
    assertEquals(Set.of("home_type", "home2_type", "other_type"), numbered.getJSONObject("definitions").keySet());
    String innerRef = definition(numbered, "other").getJSONObject("properties").getJSONObject("home").getString("$ref");
    assertNotEquals(numbered.getJSONObject("properties").getJSONObject("home").get("$ref"), innerRef);
  }

  @Test
  void arrayItems() {
    JSONObject merged = generate(new JSONSchemaGeneratorOptions(),
        "[{\"id\":1,\"name\":\"a\"},{\"id\":2,\"age\":3}]");
    // Item objects are merged: properties are the union of all items' keys, while required keeps
    // only the keys found in every item, here id; minItems is 0.
    assertEquals(0, merged.getInt("minItems"));
    JSONObject item = merged.getJSONObject("items");
    assertEquals(Set.of("id", "name", "age"), item.getJSONObject("properties").keySet());
    assertEquals(Set.of("id"), Set.copyOf(item.getJSONArray("required").toList()));

    // Elements of different types give items as a list with one schema per position instead of a
    // merged schema.
    JSONArray mixed = generate(new JSONSchemaGeneratorOptions(), "[1, \"a\"]").getJSONArray("items");
    assertEquals("integer", mixed.getJSONObject(0).get("type"));
    assertEquals("string", mixed.getJSONObject(1).get("type"));

    // An empty array still gets minItems 0 but no items entry.
    JSONObject empty = generate(new JSONSchemaGeneratorOptions(), "[]");
    assertEquals(0, empty.getInt("minItems"));
    assertFalse(empty.has("items"));
  }

  @Test
  void nonJsonInput() {
    JSONSchemaGenerator generator = new JSONSchemaGenerator(new JSONSchemaGeneratorOptions());
    // Both an empty text and text after a complete value must raise JSONException instead of
    // giving a schema from part of the input.
    assertThrows(JSONException.class, () -> generator.generateJSONSchema(""));
    assertThrows(JSONException.class, () -> generator.generateJSONSchema("{\"a\":1} x"));
  }

  @Test
  void schemaFile(@TempDir Path dir) throws Exception {
    Path document = dir.resolve("doc.json");
    // The non-ASCII letter checks that reading the document and writing the schema keep its
    // characters unchanged.
    Files.writeString(document, "{\"city\":\"Brașov old town\",\"tags\":[\"a\"]}", StandardCharsets.UTF_8);
    File output = dir.resolve("doc.schema.json").toFile();
    JSONSchemaGeneratorOptions options = new JSONSchemaGeneratorOptions();
    options.setOutputSchemaFile(output);
    JSONSchemaGenerator generator = new JSONSchemaGenerator(options);

    // The same document and output file are used first with two-space indentation, then with tabs;
    // the parsed results must be equal, so only whitespace differs.
    generator.generateJSONSchemaFile(document.toUri().toURL(), 2, false);
    String spaces = Files.readString(output.toPath(), StandardCharsets.UTF_8);
    assertTrue(spaces.contains("\n  \"properties\": {\n    \"city\": {"), spaces);

    generator.generateJSONSchemaFile(document.toUri().toURL(), 2, true);
    String tabs = Files.readString(output.toPath(), StandardCharsets.UTF_8);
    assertTrue(tabs.contains("\n\t\"properties\": {\n\t\t\"city\": {"), tabs);
    assertFalse(tabs.contains("\n "), tabs);
    assertEquals(new JSONObject(spaces).toMap(), new JSONObject(tabs).toMap());

    // The options change after the generator was built and the next call uses them, so the
    // generator reads its options on each run.
    options.setAddDefaultValues(true);
    options.setSchemaVersion("Draft 6");
    generator.generateJSONSchemaFile(document.toUri().toURL(), 2, true);
    JSONObject city = new JSONObject(Files.readString(output.toPath(), StandardCharsets.UTF_8))
        .getJSONObject("properties").getJSONObject("city");
    // From Draft 6 on, with defaults on, a string property's value is recorded as its first
    // example.
    assertEquals("Brașov old town", city.getJSONArray("examples").get(0));
  }

  @Test
  void schemaVersion() {
    JSONSchemaGeneratorOptions options = new JSONSchemaGeneratorOptions();
    // With no version set, the schema names the Draft 4 meta-schema; each spec's own version name
    // selects its URL, and an unknown name such as Draft 5 falls back to Draft 4.
    assertEquals(JSONSchemaSpec.DRAFT_4.metaSchemaURL(), generate(options, "{}").get("$schema"));
    for (JSONSchemaSpec spec : JSONSchemaSpec.values()) {
      options.setSchemaVersion(spec.schemaVersion());
      assertEquals(spec.metaSchemaURL(), generate(options, "{}").get("$schema"));
    }
    options.setSchemaVersion("Draft 5");
    assertEquals(JSONSchemaSpec.DRAFT_4.metaSchemaURL(), generate(options, "{}").get("$schema"));
  }

  @Test
  void defaultValues() {
    JSONSchemaGeneratorOptions options = new JSONSchemaGeneratorOptions();
    options.setAddDefaultValues(true);
    options.setSchemaVersion("Draft 6");
    JSONObject schema = generate(options,
        "{\"s\":\"abc\",\"e\":\"\",\"n\":5,\"d\":2.5,\"b\":true,\"z\":null,\"o\":{},\"l\":[]}");
    JSONObject properties = schema.getJSONObject("properties");
    // Defaults are each type's empty value, not the document's value: an empty string, 0 for both
    // 5 and 2.5, and false; null, objects, arrays and the root get none.
    assertEquals("", properties.getJSONObject("s").get("default"));
    assertEquals(new JSONArray().put("abc").toList(), properties.getJSONObject("s").getJSONArray("examples").toList());
    assertFalse(properties.getJSONObject("e").has("examples"));
    assertEquals(0, properties.getJSONObject("n").get("default"));
    assertEquals(0, properties.getJSONObject("d").get("default"));
    assertEquals(false, properties.getJSONObject("b").get("default"));
    assertFalse(properties.getJSONObject("z").has("default"));
    assertFalse(definition(schema, "o").has("default"));
    assertFalse(definition(schema, "l").has("default"));
    assertFalse(schema.has("default"));
  }

  @Test
  void examplesOnlyFromDraft6() {
    JSONSchemaGeneratorOptions options = new JSONSchemaGeneratorOptions();
    options.setAddDefaultValues(true);
    // Under the default Draft 4 the default is still written, but examples are left out.
    JSONObject draft4 = generate(options, "\"abc\"");
    assertEquals("", draft4.get("default"));
    assertFalse(draft4.has("examples"));
  }

  @Test
  void formats() {
    JSONSchemaGeneratorOptions options = new JSONSchemaGeneratorOptions();
    options.setMatchFormat(true);
    JSONObject properties = generate(options,
        "{\"when\":\"2024-01-02T10:00:00Z\",\"mail\":\"ann@example.org\",\"text\":\"hello world\"}")
        .getJSONObject("properties");
    // With format matching on, strings that FormatMatcher recognises get a format and plain text
    // gets none.
    assertEquals("date-time", properties.getJSONObject("when").get("format"));
    assertEquals("email", properties.getJSONObject("mail").get("format"));
    assertFalse(properties.getJSONObject("text").has("format"));
  }

  @Test
  void dateAndTimeOnlyFromDraft7() {
    JSONSchemaGeneratorOptions options = new JSONSchemaGeneratorOptions();
    options.setMatchFormat(true);
    String json = "{\"day\":\"1995-04-02\",\"at\":\"09:30:00Z\"}";
    for (String version : new String[] {"Draft 4", "Draft 6"}) {
      options.setSchemaVersion(version);
      JSONObject properties = generate(options, json).getJSONObject("properties");
      // Date and time formats appear only from Draft 7, in line with FormatMatcher's version
      // check.
      assertFalse(properties.getJSONObject("day").has("format"), version);
      assertFalse(properties.getJSONObject("at").has("format"), version);
    }
    options.setSchemaVersion("Draft 7");
    JSONObject properties = generate(options, json).getJSONObject("properties");
    assertEquals("date", properties.getJSONObject("day").get("format"));
    assertEquals("time", properties.getJSONObject("at").get("format"));
  }

  @Test
  void restrictAdditionals() {
    JSONSchemaGeneratorOptions options = new JSONSchemaGeneratorOptions();
    options.setRestrictAdditionals(true);
    JSONObject schema = generate(options, "{\"a\":{\"b\":1},\"l\":[{\"c\":2}]}");
    // The root and each object definition get additionalProperties false, the array definition
    // gets additionalItems false, and its merged item object is closed too.
    assertEquals(false, schema.get("additionalProperties"));
    assertEquals(false, definition(schema, "a").get("additionalProperties"));
    JSONObject list = definition(schema, "l");
    assertEquals(false, list.get("additionalItems"));
    assertEquals(false, list.getJSONObject("items").get("additionalProperties"));
  }

  @Test
  void makeAllRequired() {
    JSONSchemaGeneratorOptions options = new JSONSchemaGeneratorOptions();
    options.setMakeAllRequired(true);
    JSONObject schema = generate(options, "{\"a\":1,\"b\":{\"c\":2},\"l\":[{\"x\":1},{\"y\":2}]}");
    // Every key becomes required at each level, and for merged array items the list is the union x
    // and y, not the intersection used by default.
    assertEquals(Set.of("a", "b", "l"), Set.copyOf(schema.getJSONArray("required").toList()));
    assertEquals(Set.of("c"), Set.copyOf(definition(schema, "b").getJSONArray("required").toList()));
    JSONObject item = definition(schema, "l").getJSONObject("items");
    assertEquals(Set.of("x", "y"), Set.copyOf(item.getJSONArray("required").toList()));
  }
}
