package com.drariria.milesightBacnet.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.baja.file.BIFile;

/** Builds the multipart/form-data bodies of file uploads to the gateway. */
public final class PostUtil
{
  private PostUtil() { }

  /** A boundary such as "----WebKitFormBoundary" followed by 16 random letters and digits. */
  public static String generateWebKitFormBoundary()
  {
    StringBuilder sb = new StringBuilder("----WebKitFormBoundary");
    for (int i = 0; i < 16; i++) sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
    return sb.toString();
  }

  /**
   * One text part "sessionid" with the session id, one text part per "name=value" pair of the
   * customType ("type=x&file=y"), then the file part (named "upload" when fileFieldName is null)
   * with its file name and MIME type.
   */
  public static byte[] getUploadPayloadBody(String boundary, String fileName, String mimeType, byte[] fileBuffer,
                                            String sessionId, String customType, String fileFieldName)
  {
    StringBuilder head = new StringBuilder();
    field(head, boundary, "sessionid", sessionId == null ? "" : sessionId);
    if (customType != null) {
      for (String pair : customType.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) field(head, boundary, pair.substring(0, eq), pair.substring(eq + 1));
      }
    }
    head.append("--").append(boundary).append("\r\n")
      .append("Content-Disposition: form-data; name=\"").append(fileFieldName == null ? "upload" : fileFieldName)
      .append("\"; filename=\"").append(fileName).append("\"\r\n")
      .append("Content-Type: ").append(mimeType).append("\r\n\r\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.writeBytes(head.toString().getBytes(StandardCharsets.UTF_8));
    out.writeBytes(fileBuffer);
    out.writeBytes(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    return out.toByteArray();
  }

  public static byte[] readFile(BIFile file) throws IOException
  {
    try (InputStream in = file.getInputStream()) {
      return in.readAllBytes();
    }
  }

  private static void field(StringBuilder sb, String boundary, String name, String value)
  {
    sb.append("--").append(boundary).append("\r\n")
      .append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n\r\n")
      .append(value).append("\r\n");
  }

  private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
  private static final SecureRandom RANDOM = new SecureRandom();
}
