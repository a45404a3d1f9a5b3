package ro.dalvetec.oxygen.json.schema.generator;

/**
 * JSON schema keywords.
 */
public class JSONSchemaKeywords {
  /**
   * Schema version.
   */
  public static final String SCHEMA = "$schema";
  /**
   * JSON Schema draft 07.
   */
  public static final String DRAFT = "http://json-schema.org/draft-07/schema#";
  /**
   * Schema id.
   */
  public static final String ID = "$id";
  /**
   * Definitions keyword.
   */
  public static final String DEFINITIONS = "definitions";
  /**
   * Reference keyword.
   */
  public static final String REF = "$ref";
  /**
   * Reference pointer to the current schema.
   */
  public static final String POINTER = "#/definitions/";
  /**
   * Type keyword.
   */
  public static final String TYPE = "type";
  /**
   * Default keyword.
   */
  public static final String DEFAULT = "default";
  /**
   * Object type.
   */
  public static final String OBJECT = "object";
  /**
   * Properties keyword.
   */
  public static final String PROPERTIES = "properties";
  /**
   * Required keyword.
   */
  public static final String REQUIRED = "required";
  /**
   * Additional properties keyword.
   */
  public static final String ADDITIONAL_PROPERTIES = "additionalProperties";
  /**
   * Array type.
   */
  public static final String ARRAY = "array";
  /**
   * Items keyword.
   */
  public static final String ITEMS = "items";
  /**
   * Additional items keyword.
   */
  public static final String ADDITIONAL_ITEMS = "additionalItems";
  /**
   * Minitems keyword.
   */
  public static final String MINITEMS = "minItems";
  /**
   * String type.
   */
  public static final String STRING = "string";
  /**
   * Examples keyword.
   */
  public static final String EXAMPLES = "examples";
  /**
   * Format keyword.
   */
  public static final String FORMAT = "format";
  /**
   * Email format.
   */
  public static final String EMAIL = "email";
  /**
   * Date-time format.
   */
  public static final String DATE_TIME = "date-time";
  /**
   * Date format.
   */
  public static final String DATE = "date";
  /**
   * Time format.
   */
  public static final String TIME = "time";
  /**
   * Uri format.
   */
  public static final String URI = "uri";
  /**
   * Ipv4 format.
   */
  public static final String IPV4 = "ipv4";
  /**
   * Hostname format.
   */
  public static final String HOSTNAME = "hostname";
  /**
   * Number type.
   */
  public static final String NUMBER = "number";
  /**
   * Integer type.
   */
  public static final String INTEGER = "integer";
  /**
   * Boolean type.
   */
  public static final String BOOLEAN = "boolean";
  /**
   * Null type.
   */
  public static final String NULL = "null";

  /**
   * No instances needed.
   */
  private JSONSchemaKeywords() {
  }

}
