package ro.dalvetec.oxygen.json.schema.generator;

import java.io.File;
import java.net.URL;

/**
 * Options for generating schema from JSON instance document.
 */
public class JSONSchemaGeneratorOptions {
  /**
   * JSON instance file URL.
   */
  private URL jsonInstanceUrl;
  /**
   * Output schema file.
   */
  private File outputSchemaFile;
  /**
   * If should add default values in properties.
   */
  private boolean addDefaultValues;
  /**
   * If should try to find formats.
   */
  private boolean matchFormat;
  /**
   * Open generated schema in a editor panel.
   */
  private boolean openInEditor = true;
  /**
   * If additional properties should be restricted.
   */
  private boolean restrictAdditionals;
  /**
   * JSON Schema version, a JSONSchemaSpec schema version such as "Draft 7".
   */
  private String schemaVersion;
  /**
   * If all properties should be required.
   */
  private boolean makeAllRequired;

  /**
   * @return true if additional properties/items should be restricted.
   */
  public boolean restrictAdditionals() {
    // Shared switch: also disables additionalItems for arrays, not only additionalProperties for
    // objects.
    return restrictAdditionals;
  }

  /**
   * @param restrictAdditionals restrict additional properties
   */
  public void setRestrictAdditionals(boolean restrictAdditionals) {
    this.restrictAdditionals = restrictAdditionals;
  }

  /**
   * @return JSON instance document
   */
  public URL getJsonInstanceUrl() {
    // Stored here for callers; schema generation takes its input URL as a parameter instead.
    return jsonInstanceUrl;
  }

  /**
   * Set JSON instance document.
   *
   * @param jsonInstanceUrl  JSON instance document as URL object
   */
  public void setJsonInstanceUrl(URL jsonInstanceUrl) {
    this.jsonInstanceUrl = jsonInstanceUrl;
  }

  /**
   * @return output JSON schema file
   */
  public File getOutputSchemaFile() {
    // Null until set; generateJSONSchemaFile needs it.
    return outputSchemaFile;
  }

  /**
   * Set output JSON schema file.
   *
   * @param outputSchemaFile  output schema file
   */
  public void setOutputSchemaFile(File outputSchemaFile) {
    this.outputSchemaFile = outputSchemaFile;
  }

  /**
   * @return if default values should be added in generated JSON schema
   */
  public boolean isAddDefaultValues() {
    // When enabled, every primitive node gets a type-neutral default and strings also an example.
    return addDefaultValues;
  }

  /**
   * Set if default values should be added in generated JSON schema.
   *
   * @param addDefaultValues  if default values should be added
   */
  public void setAddDefaultValues(boolean addDefaultValues) {
    this.addDefaultValues = addDefaultValues;
  }

  /**
   * @return if try to find format for all properties
   */
  public boolean isMatchFormat() {
    // Format checking runs only on string values.
    return matchFormat;
  }

  /**
   * Try to find format for all properties.
   *
   * @param matchFormat  if try to find formats
   */
  public void setMatchFormat(boolean matchFormat) {
    this.matchFormat = matchFormat;
  }

  /**
   * @return if the generated schema file should be open in a new edit panel
   */
  public boolean isOpenInEditor() {
    // True unless cleared, unlike the other flags, which start false.
    return openInEditor;
  }

  /**
   * Set if the generated schema file should be open in a new edit panel.
   *
   * @param openInEditor  if the generated document should be open in a new edit panel
   */
  public void setOpenInEditor(boolean openInEditor) {
    this.openInEditor = openInEditor;
  }

  /**
   * @return the JSON Schema version, or null when not set
   */
  public String getSchemaVersion() {
    return schemaVersion;
  }

  /**
   * Set the JSON Schema version.
   *
   * @param schemaVersion  a JSONSchemaSpec schema version, such as "Draft 7"
   */
  public void setSchemaVersion(String schemaVersion) {
    this.schemaVersion = schemaVersion;
  }

  /**
   * @return if all properties should be required
   */
  public boolean isMakeAllRequired() {
    return makeAllRequired;
  }

  /**
   * Set if all properties should be required.
   *
   * @param makeAllRequired  if all properties should be required
   */
  public void setMakeAllRequired(boolean makeAllRequired) {
    this.makeAllRequired = makeAllRequired;
  }
}
