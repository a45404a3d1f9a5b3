package ro.dalvetec.oxygen.json.schema.generator;

/**
 * The supported JSON Schema specifications.
 * 
 */
public enum JSONSchemaSpec {
  /**
   * JSON Schema Specification. Draft 4.
   */
  DRAFT_4 {
    @Override
    public String idKeyword() {
      return "id";
    }

    @Override
    public String metaSchemaURL() {
      return "https://json-schema.org/draft-04/schema#";
    }

    @Override
    public String schemaVersion() {
      return "Draft 4";
    }
  },
  
  /**
   * JSON Schema Specification. Draft 6.
   */
  DRAFT_6 {
    @Override
    public String idKeyword() {
      return "$id";
    }

    @Override
    public String metaSchemaURL() {
      return "https://json-schema.org/draft-06/schema#";
    }

    @Override
    public String schemaVersion() {
      return "Draft 6";
    }
  },

  /**
   * JSON Schema Specification. Draft 7.
   */
  DRAFT_7 {
    @Override
    public String idKeyword() {
      // Draft 7 and 2019-09 delegate to Draft 6 so the "$id" keyword is defined in one place.
      return DRAFT_6.idKeyword();
    }

    @Override
    public String metaSchemaURL() {
      return "https://json-schema.org/draft-07/schema#";
    }

    @Override
    public String schemaVersion() {
      return "Draft 7";
    }
  },

  /**
   * JSON Schema Specification. Draft 2019-09.
   */
  DRAFT_2019_09 {
    @Override
    public String idKeyword() {
      return DRAFT_6.idKeyword();
    }

    @Override
    public String metaSchemaURL() {
      return "https://json-schema.org/draft/2019-09/schema#";
    }

    @Override
    public String schemaVersion() {
      return "Draft 2019-09";
    }
  };

  /**
   * Get the id keyword used in this specification.
   * 
   * @return The id keyword.
   */
  public abstract String idKeyword();
  
  /**
   * Get the JSON Schema version, ex: 'Draft 7', 'Draft 6'...
   * 
   * @return The schema version.
   */
  public abstract String schemaVersion();
  
  /**
   * Gets the meta-schema URL for this specification.
   * 
   * @return The meta-schema URL.
   */
  public abstract String metaSchemaURL();

  /**
   * Check if the current specification is at least given specification
   * 
   * @param specification The required specification.
   * 
   * @return <code>True</code> if current JSON Schema specification is at least the required one
   */
  public boolean isAtLeast(JSONSchemaSpec specification) {
    // Relies on declaration order: constants must stay listed from oldest to newest, or isAtLeast
    // checks such as the Draft 6 "examples" gate break.
    return this.ordinal() >= specification.ordinal();
  }
}
