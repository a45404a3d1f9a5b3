/*
 * Stand-in for the host editor's own IOUtil, which cannot be had: only the members the generator
 * calls, handing the work to the JDK.
 */
package ro.dalvetec.basic.io;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * IO utilities.
 */
public class IOUtil {

  /**
   * No instances needed.
   */
  private IOUtil() {
  }

  /**
   * Read the whole resource at a URL as text.
   *
   * @param url the resource
   * @param encoding the text encoding, such as "UTF-8"
   * @return the text
   * @throws IOException when the resource cannot be read
   */
  public static String readURL(URL url, String encoding) throws IOException {
    try (InputStream in = url.openStream()) {
      return new String(in.readAllBytes(), encoding);
    }
  }

  /**
   * Write text as UTF-8 to the file that a file: URL names, replacing it.
   *
   * @param url the file URL
   * @param text the text
   * @throws IOException when the file cannot be written
   */
  public static void saveInURLWithUTF8(URL url, String text) throws IOException {
    try {
      Files.writeString(Path.of(url.toURI()), text, StandardCharsets.UTF_8);
    } catch (URISyntaxException e) {
      throw new IOException(e);
    }
  }
}
