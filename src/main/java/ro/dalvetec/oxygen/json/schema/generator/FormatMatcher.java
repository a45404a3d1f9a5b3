package ro.dalvetec.oxygen.json.schema.generator;

import java.net.URI;
import java.net.URISyntaxException;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.regex.Pattern;

/**
 * Finds the JSON Schema format that a string value matches.
 */
public class FormatMatcher {
  /**
   * Full date, as in RFC 3339.
   */
  private static final String DATE = "\\d{4}-\\d{2}-\\d{2}";
  /**
   * Time with offset, as in RFC 3339.
   */
  private static final String TIME = "\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?([Zz]|[+-]\\d{2}:\\d{2})";
  /**
   * Host name: two or more dot-separated labels, the last starting with a letter.
   */
  private static final String HOSTNAME =
      "([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]([A-Za-z0-9-]*[A-Za-z0-9])?";
  /**
   * Email address: a local part, "@" and a host name.
   */
  private static final Pattern EMAIL =
      Pattern.compile("[\\w!#$%&'*+/=?^`{|}~-]+(\\.[\\w!#$%&'*+/=?^`{|}~-]+)*@" + HOSTNAME);
  /**
   * IPv4 address: a dotted quad of 0-255.
   */
  private static final Pattern IPV4 =
      Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

  /**
   * The JSON Schema specification whose formats are matched.
   */
  private final JSONSchemaSpec schemaSpecification;

  /**
   * Constructor
   * @param schemaSpecification the JSON Schema specification; date and time exist from Draft 7 on
   */
  public FormatMatcher(JSONSchemaSpec schemaSpecification) {
    this.schemaSpecification = schemaSpecification;
  }

  /**
   * @param value string value
   * @return the JSONSchemaKeywords format that the value matches, or null
   */
  public String getFormatToMatch(String value) {
    // Date and time are reported only from Draft 7 on; date-time is reported for every draft.
    boolean draft7 = schemaSpecification.isAtLeast(JSONSchemaSpec.DRAFT_7);
    if (isTemporal(value, DATE + "[Tt]" + TIME, DateTimeFormatter.ISO_OFFSET_DATE_TIME)) {
      return JSONSchemaKeywords.DATE_TIME;
    } else if (draft7 && isTemporal(value, DATE, DateTimeFormatter.ISO_LOCAL_DATE)) {
      return JSONSchemaKeywords.DATE;
    } else if (draft7 && isTemporal(value, TIME, DateTimeFormatter.ISO_OFFSET_TIME)) {
      return JSONSchemaKeywords.TIME;
    } else if (EMAIL.matcher(value).matches()) {
      return JSONSchemaKeywords.EMAIL;
    } else if (IPV4.matcher(value).matches()) {
      return JSONSchemaKeywords.IPV4;
    } else if (isAbsoluteURI(value)) {
      return JSONSchemaKeywords.URI;
    } else if (value.matches(HOSTNAME)) {
      return JSONSchemaKeywords.HOSTNAME;
    }
    return null;
  }

  /**
   * @param value string value
   * @param shape the RFC 3339 shape the value must have
   * @param formatter the formatter that checks the field ranges
   * @return true if the value has the shape and is a real date or time
   */
  private static boolean isTemporal(String value, String shape, DateTimeFormatter formatter) {
    try {
      // Both checks are needed: the shape alone passes "1995-02-30", and the formatter alone
      // accepts times without seconds such as "10:00Z". Upper-casing lets the lowercase t and z
      // that the shape allows parse like T and Z.
      return value.matches(shape) && formatter.parse(value.toUpperCase()) != null;
    } catch (DateTimeParseException e) {
      return false;
    }
  }

  /**
   * @param value string value
   * @return true if the value is an absolute URI, one with a scheme
   */
  private static boolean isAbsoluteURI(String value) {
    try {
      return new URI(value).isAbsolute();
    } catch (URISyntaxException e) {
      return false;
    }
  }
}
