/*
 * Checks which format FormatMatcher picks for sample strings under Draft 7, where date and time
 * are also matched, and that strings fitting no format give null.
 */
package ro.dalvetec.oxygen.json.schema.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Tests of the formats that FormatMatcher finds.
 */
class FormatMatcherTest {

  @Test
  void formats() {
    FormatMatcher matcher = new FormatMatcher(JSONSchemaSpec.DRAFT_7);
    assertEquals("date-time", matcher.getFormatToMatch("2024-01-02T10:00:00Z"));
    assertEquals("date-time", matcher.getFormatToMatch("2024-01-02T10:00:00.5+02:00"));
    assertEquals("date", matcher.getFormatToMatch("1995-04-02"));
    assertEquals("time", matcher.getFormatToMatch("09:30:00Z"));
    assertEquals("ipv4", matcher.getFormatToMatch("10.0.0.1"));
    assertEquals("email", matcher.getFormatToMatch("ann@example.org"));
    assertEquals("hostname", matcher.getFormatToMatch("www.example.org"));
    assertEquals("uri", matcher.getFormatToMatch("https://example.org/x"));
    assertEquals("uri", matcher.getFormatToMatch("urn:isbn:0451450523"));
    // Each of these fails every check: "1995-02-30" and hour 25 have the right shape but fail the
    // strict parse, "10:00Z" lacks seconds, "3.14" ends in a label starting with a digit, and
    // "hello" has no dot.
    for (String none : new String[] {"hello world", "", "hello", "3.14", "256.1.1.1", "1995-02-30",
        "2024-01-02T10:00Z", "2024-01-02T25:00:00Z"}) {
      assertNull(matcher.getFormatToMatch(none), none);
    }
  }
}
