/*
 * Converts between text and files. readFileToString reads a stream line by line, and
 * writeStringToFile writes a string's bytes to a BIFile. Both use the platform default charset.
 */
package com.drariria.milesightBacnet.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.baja.file.BIFile;

public final class FileUtil
{
  private FileUtil() { }

  /**
   * Appends '\n' after every line, so "\r\n" endings become "\n" and a final line gains a trailing
   * newline. An IOException is swallowed, and the text read so far is returned.
   */
  public static String readFileToString(InputStream inputStream)
  {
    StringBuilder content = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
      String line;
      while ((line = reader.readLine()) != null) {
        content.append(line).append('\n');
      }
    } catch (IOException e) {
    } finally {
      try {
        inputStream.close();
      } catch (IOException e) {
      }
    }
    return content.toString();
  }

  /**
   * Both streams are closed by try-with-resources, which flushes the buffered bytes. An
   * IOException goes to the caller.
   */
  public static void writeStringToFile(String content, BIFile file) throws IOException
  {
      try (OutputStream os = file.getOutputStream();
           BufferedOutputStream bos = new BufferedOutputStream(os))
      {
          bos.write(content.getBytes());
      }
  }


}
