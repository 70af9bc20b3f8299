// Stands in for the Milesight gateway device: the file transfers (/cgi-bin/file-import, file-export) of a small working stand-in for tests and the console, not the real firmware.
package gatewaystub;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import gatewaystub.GatewayServer.Reply;

/**
 * File transfers. file-import takes a multipart upload: a devices CSV (added to the devices at once)
 * or a payload codec package (a zip kept until /api/payloadcodecs-import); the reply carries the
 * MD5 of the received file as "checksum", or a "failure" list. file-export gives the sample devices CSV.
 *
 * The CSV has a header row naming its columns (any order): name, devEUI, description, applicationID,
 * payloadCodecID, appKey, timeout; devEUI and name are required. A package holds one JSON file per
 * codec ({name, devEUIPrefix, description, type, objects}) and optionally a "version.txt".
 */
final class FileApi
{
  static final String[] CSV_COLUMNS = {"name", "devEUI", "description", "applicationID", "payloadCodecID", "appKey", "timeout"};

  private final GatewayState state;

  FileApi(GatewayState state) { this.state = state; }

  // ---------------------------------------------------------------- import

  Reply importFile(String contentType, byte[] body) throws Exception
  {
    String boundary = contentType == null ? null : GatewayServer.cookieValue(contentType, "boundary");
    if (boundary == null) return failure(null, "not a multipart/form-data upload");
    Map<String, String> fields = new LinkedHashMap<>();
    String fileName = null;
    byte[] file = null;
    for (byte[] part : split(body, ("--" + unquote(boundary)).getBytes(StandardCharsets.ISO_8859_1))) {
      int headEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
      int gap = 4;
      if (headEnd < 0) {
        headEnd = indexOf(part, "\n\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        gap = 2;
      }
      if (headEnd < 0) continue;
      String head = new String(part, 0, headEnd, StandardCharsets.UTF_8);
      byte[] content = Arrays.copyOfRange(part, headEnd + gap, part.length);
      String name = attribute(head, "name");
      String fn = attribute(head, "filename");
      if (fn != null) {
        fileName = fn;
        file = content;
      }
      else if (name != null) {
        fields.put(name, new String(content, StandardCharsets.UTF_8));
      }
    }
    if (file == null) return failure(null, "no file in the upload");
    String md5 = md5(file);
    state.lastImportMd5 = md5;
    String kinds = String.join("&", fields.keySet()) + "&" + String.join("&", fields.values());
    boolean zip = kinds.contains("lora_payloadcodec_zip") || (!kinds.contains("lora_devices_csv") && fileName.endsWith(".zip"));
    boolean csv = kinds.contains("lora_devices_csv") || (!zip && fileName.endsWith(".csv"));
    if (zip) return acceptPackage(file, md5);
    if (csv) return importDevices(file, md5);
    return failure(md5, "unknown file type: " + fileName);
  }

  private static Reply failure(String md5, String... errors)
  {
    JSONObject r = new JSONObject().put("failure", new JSONArray(errors));
    return Reply.json(md5 == null ? r : r.put("checksum", md5));
  }

  private Reply acceptPackage(byte[] file, String md5) throws IOException
  {
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(file))) {
      if (in.getNextEntry() == null) return failure(md5, "not a zip archive");
    }
    state.lastImportType = "zip";
    state.pendingPayloadZip = file;
    return Reply.json(new JSONObject().put("checksum", md5).put("size", file.length));
  }

  private Reply importDevices(byte[] file, String md5)
  {
    String text = new String(file, StandardCharsets.UTF_8);
    List<List<String>> rows = new ArrayList<>();
    for (String line : text.replace("\uFEFF", "").split("\r?\n"))
      if (!line.isBlank()) rows.add(csvLine(line));
    if (rows.isEmpty()) return failure(md5, "the file is empty");
    List<String> header = rows.get(0).stream().map(String::trim).toList();
    if (!header.contains("devEUI") || !header.contains("name"))
      return failure(md5, "line 1: the header must name the devEUI and name columns");
    state.lastImportType = "csv";
    int ok = 0;
    List<String> errors = new ArrayList<>();
    for (int i = 1; i < rows.size(); i++) {
      JSONObject req = new JSONObject();
      for (int c = 0; c < header.size() && c < rows.get(i).size(); c++)
        if (!rows.get(i).get(c).isEmpty()) req.put(header.get(c), rows.get(i).get(c));
      for (String k : new String[] {"applicationID", "payloadCodecID", "timeout"})
        if (req.has(k)) req.put(k, RestApi.parseInt(req.getString(k), -1));
      if (!req.has("applicationID") && !state.applications.isEmpty())
        req.put("applicationID", state.applications.get(0).getInt("id"));
      String err = state.addDevice(req);
      if (err == null) ok++;
      else errors.add("line " + (i + 1) + ": " + err);
    }
    state.lastDeviceImport = new JSONObject().put("succCount", ok).put("failCount", errors.size())
      .put("error", String.join("; ", errors));
    return Reply.json(new JSONObject().put("checksum", md5).put("size", file.length));
  }

  /** GET /api/payloadcodecs-import: imports the package file-import received. */
  static Reply importPayloadPackage(GatewayState state)
  {
    if (state.pendingPayloadZip == null)
      return Reply.json(new JSONObject().put("succCount", 0).put("failCount", 0).put("error", "no payload codec package was uploaded"));
    int ok = 0;
    List<String> failed = new ArrayList<>();
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(state.pendingPayloadZip))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.isDirectory()) continue;
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (e.getName().endsWith("version.txt")) {
          state.payloadVersion = text.trim();
          continue;
        }
        try {
          JSONObject c = new JSONObject(text);
          if (!e.getName().endsWith(".json") || c.optString("name").isEmpty()) throw new JSONException("no codec");
          upsertCodec(state, c);
          ok++;
        }
        catch (JSONException x) {
          failed.add(e.getName());
        }
      }
    }
    catch (IOException x) {
      failed.add("package: " + x.getMessage());
    }
    state.pendingPayloadZip = null;
    return Reply.json(new JSONObject().put("succCount", ok).put("failCount", failed.size())
      .put("error", failed.isEmpty() ? "" : "not a codec: " + String.join(", ", failed)));
  }

  private static void upsertCodec(GatewayState state, JSONObject c)
  {
    JSONObject codec = null;
    for (JSONObject x : state.payloadCodecs)
      if (x.getString("name").equals(c.getString("name"))) codec = x;
    if (codec == null) {
      int id = state.payloadCodecs.stream().mapToInt(x -> x.getInt("id")).max().orElse(0) + 1;
      codec = new JSONObject().put("id", id).put("type", c.optString("type", "default"));
      state.payloadCodecs.add(codec);
    }
    codec.put("name", c.getString("name")).put("devEUIPrefix", c.optString("devEUIPrefix"))
      .put("description", c.optString("description"))
      .put("objects", c.optJSONArray("objects") == null ? new JSONArray() : c.getJSONArray("objects"));
  }

  // ---------------------------------------------------------------- export

  /** The sample devices CSV: the header and one example row per payload codec. */
  Reply export(Map<String, String> form)
  {
    if (!"lora_devices_example_csv".equals(form.get("type")))
      return Reply.error(400, "unknown export type: " + form.get("type"));
    StringBuilder sb = new StringBuilder(String.join(",", CSV_COLUMNS)).append("\r\n");
    String app = state.applications.isEmpty() ? "" : String.valueOf(state.applications.get(0).getInt("id"));
    int n = 1;
    for (JSONObject c : state.payloadCodecs) {
      String prefix = c.optString("devEUIPrefix").replaceAll("[^0-9A-Fa-f]", "");
      String eui = null;
      for (int k = n; eui == null || state.device(eui) != null; k++)
        eui = (prefix + "0000000000000000").substring(0, 14) + String.format("%02X", k & 0xFF);
      String[] row = {"Example " + n, eui, "example device for " + c.getString("name"), app,
        String.valueOf(c.getInt("id")), "00112233445566778899AABBCCDDEEFF", "1440"};
      for (int i = 0; i < row.length; i++) sb.append(i == 0 ? "" : ",").append(csvField(row[i]));
      sb.append("\r\n");
      n++;
    }
    return new Reply(200, "text/csv; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8), new ArrayList<>());
  }

  // ---------------------------------------------------------------- helpers

  private static String csvField(String s)
  {
    return s.matches(".*[\",\r\n].*") ? '"' + s.replace("\"", "\"\"") + '"' : s;
  }

  /** Splits one CSV line, honouring double quotes. */
  private static List<String> csvLine(String line)
  {
    List<String> out = new ArrayList<>();
    StringBuilder cur = new StringBuilder();
    boolean quoted = false;
    for (int i = 0; i < line.length(); i++) {
      char ch = line.charAt(i);
      if (quoted && ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
        cur.append('"');
        i++;
      }
      else if (ch == '"') quoted = !quoted;
      else if (ch == ',' && !quoted) {
        out.add(cur.toString());
        cur.setLength(0);
      }
      else cur.append(ch);
    }
    out.add(cur.toString());
    return out;
  }

  /** A header attribute such as {@code name="file"} from a Content-Disposition line. */
  private static String attribute(String head, String attr)
  {
    Matcher m = Pattern.compile("(?i)[; ]" + attr + "=(\"[^\"]*\"|[^;\\r\\n]*)").matcher(head);
    return m.find() ? unquote(m.group(1).trim()) : null;
  }

  private static String unquote(String s)
  {
    return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
  }

  /** The parts between boundary lines, each without its leading CRLF and the CRLF before the next boundary. */
  private static List<byte[]> split(byte[] body, byte[] delimiter)
  {
    List<byte[]> parts = new ArrayList<>();
    int at = indexOf(body, delimiter, 0);
    while (at >= 0) {
      int start = at + delimiter.length;
      if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
      if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') start += 2;
      int next = indexOf(body, delimiter, start);
      if (next < 0) break;
      int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
      parts.add(Arrays.copyOfRange(body, start, Math.max(start, end)));
      at = next;
    }
    return parts;
  }

  private static int indexOf(byte[] a, byte[] b, int from)
  {
    outer:
    for (int i = from; i <= a.length - b.length; i++) {
      for (int j = 0; j < b.length; j++)
        if (a[i + j] != b[j]) continue outer;
      return i;
    }
    return -1;
  }

  static String md5(byte[] data) throws Exception
  {
    StringBuilder sb = new StringBuilder();
    for (byte x : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", x));
    return sb.toString();
  }
}
