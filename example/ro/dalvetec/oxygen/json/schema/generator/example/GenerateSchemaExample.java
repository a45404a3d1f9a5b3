package ro.dalvetec.oxygen.json.schema.generator.example;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;

import ro.dalvetec.oxygen.json.schema.generator.JSONSchemaGenerator;
import ro.dalvetec.oxygen.json.schema.generator.JSONSchemaGeneratorOptions;

/**
 * Example that stands where the host editor calls the library: it fills the options from the command
 * line, generates the schema file and shows it.
 */
public class GenerateSchemaExample {

  /**
   * No instances needed.
   */
  private GenerateSchemaExample() {
  }

  /**
   * @param args JSON document (file path or URL), schema file, then any of --version NAME, --defaults,
   *     --formats, --restrict, --all-required, --indent N, --tabs
   * @throws Exception when the document cannot be read or is not JSON, or the schema cannot be written
   */
  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: DOCUMENT SCHEMA_FILE [--version NAME] [--defaults] [--formats] [--restrict]"
          + " [--all-required] [--indent N] [--tabs]");
      System.exit(1);
    }
    JSONSchemaGeneratorOptions options = new JSONSchemaGeneratorOptions();
    URL document;
    try {
      // A value with a URL scheme is used as is; anything else, such as a plain path, is read as a
      // local file.
      document = new URL(args[0]);
    } catch (MalformedURLException e) {
      document = new File(args[0]).toURI().toURL();
    }
    options.setJsonInstanceUrl(document);
    options.setOutputSchemaFile(new File(args[1]));
    int indent = 4;
    boolean tabs = false;
    for (int i = 2; i < args.length; i++) {
      switch (args[i]) {
        // The option value is the next argument, taken by ++i; a trailing --version or --indent
        // with nothing after it throws ArrayIndexOutOfBoundsException.
        case "--version": options.setSchemaVersion(args[++i]); break;
        case "--defaults": options.setAddDefaultValues(true); break;
        case "--formats": options.setMatchFormat(true); break;
        case "--restrict": options.setRestrictAdditionals(true); break;
        case "--all-required": options.setMakeAllRequired(true); break;
        // A non-numeric N throws NumberFormatException before anything is written.
        case "--indent": indent = Integer.parseInt(args[++i]); break;
        case "--tabs": tabs = true; break;
        default: throw new IllegalArgumentException("Unknown option: " + args[i]);
      }
    }
    // The input URL is passed explicitly; the generator does not read it back from the options
    // itself.
    new JSONSchemaGenerator(options).generateJSONSchemaFile(options.getJsonInstanceUrl(), indent, tabs);
    // The flag starts true and nothing here clears it, so the written schema is always printed
    // back.
    if (options.isOpenInEditor()) {
      System.out.println(Files.readString(options.getOutputSchemaFile().toPath()));
    }
  }
}
