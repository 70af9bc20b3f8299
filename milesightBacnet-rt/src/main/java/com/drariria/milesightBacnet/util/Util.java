/*
 * Static helpers shared by the Milesight BACnet driver. They build request URIs, read cookies,
 * check IPv4 addresses and user credentials, and create files from ords. They find gateway
 * devices, sub-devices, alarms, codecs and points by key, keep JSON in step with local values, and
 * build enum ranges. They also add or update dynamic properties on components. No method depends
 * on another's prior call. The only shared state is the digit pattern used by the IPv4 check and a
 * public logger named "Milesight".
 */
package com.drariria.milesightBacnet.util;

import com.tridium.driver.util.DrUtil;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;
import com.drariria.milesightBacnet.alarm.BMilesightNotificationClass;
import com.drariria.milesightBacnet.driverExt.BMilesightGatewayDevice;
import com.drariria.milesightBacnet.driverExt.BPayloadCodec;
import com.drariria.milesightBacnet.driverExt.BSubDevice;
import com.drariria.milesightBacnet.points.BPointParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.point.BBacnetProxyExt;
import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BNumber;
import javax.baja.sys.BValue;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;

public final class Util {

    private Util() {
    }

    public static String buildUri(String uri, BFacets params) {
        if (params != null) {
            StringBuilder sb = new StringBuilder(uri);
            if (uri.indexOf('?') < 0) {
                sb.append('?');
            } else if (!uri.endsWith("&")) {
                sb.append('&');
            }

            for (String key : params.list()) {
                sb.append(SlotPath.unescape(key)).append('=').append(params.get(key)).append('&');
            }
            if (sb.charAt(sb.length() - 1) == '&') {
                sb.deleteCharAt(sb.length() - 1);
            }
            return sb.toString();
        } else {
            return uri;
        }
    }

    /**
     * With forceDelete false, an ord that resolves returns the existing file untouched. With
     * forceDelete true, any existing file is deleted first. If resolving or deleting throws, the
     * error is swallowed and creation still happens.
     */
    public static BIFile createFile(BOrd fileOrd, boolean forceDelete) throws Exception {
        try {
            BIFile file = (BIFile) fileOrd.get();
            if (!forceDelete) {
                return file;
            }
            if (file != null) {
                deleteFile(fileOrd);
            }
        } catch (Exception ignored) {
        }
        // The last query of the parsed ord must be a FilePath, or the cast throws.
        OrdQuery[] queries = fileOrd.parse();
        FilePath filePath = (FilePath) queries[queries.length - 1];
        return BFileSystem.INSTANCE.makeFile(filePath);
    }

    /**
     * The ord must resolve to an existing file; the file is removed through its own file path.
     */
    public static void deleteFile(BOrd fileOrd) throws Exception {
        BIFile file = (BIFile) fileOrd.get();
        BFileSystem.INSTANCE.delete(file.getFilePath(), null);
    }

    /**
     * Returns the enclosing gateway device of the given component, looked up by the gateway's
     * type.
     */
    public static BMilesightGatewayDevice getDevice(BComplex currentObject) {
        return (BMilesightGatewayDevice) DrUtil.getParent(currentObject, BMilesightGatewayDevice.TYPE);
    }

    /**
     * Exact, case-sensitive devEUI match; the first match wins and null means none.
     */
    public static BSubDevice findDevice(BSubDevice[] devices, String devEUI) {
        for (BSubDevice device : devices) {
            if (device.getDevEUI().equals(devEUI)) {
                return device;
            }
        }
        return null;
    }

    /**
     * Returns the first notification class with the given instance id, or null.
     */
    public static BMilesightNotificationClass findAlarm(BMilesightNotificationClass[] notificationClasses, int instanceId) {
        for (BMilesightNotificationClass notificationClass : notificationClasses) {
            if (notificationClass.getInstanceId() == instanceId) {
                return notificationClass;
            }
        }
        return null;
    }

    /**
     * Returns the first codec with the given id, or null.
     */
    public static BPayloadCodec findPayload(BPayloadCodec[] payloads, int payloadId) {
        for (BPayloadCodec payload : payloads) {
            if (payload.getId() == payloadId) {
                return payload;
            }
        }
        return null;
    }

    /**
     * Points whose proxy extension is not a BACnet proxy are skipped, so only BACnet-proxied
     * points can match the object identifier.
     */
    public static BControlPoint findPoint(BControlPoint[] points, BBacnetObjectIdentifier objectId) {
        for (BControlPoint point : points) {
            BAbstractProxyExt ape = point.getProxyExt();
            if (ape instanceof BBacnetProxyExt) {
                BBacnetProxyExt bpe = (BBacnetProxyExt) ape;
                if (bpe.getObjectId().equals(objectId)) {
                    return point;
                }
            }
        }
        return null;
    }

    public static BControlPoint findPoint(BControlPoint[] points, String dataId) {
        for (BControlPoint point : points) {
            // Matching uses the point's "Milesight" child, which must hold BPointParams; an empty
            // id never matches, even for an empty dataId.
            BValue val = point.get("Milesight");
            if (val instanceof BPointParams) {
                BPointParams pp = (BPointParams) val;
                if (!pp.getId().isEmpty() && pp.getId().equals(dataId)) {
                    return point;
                }
            }
        }
        return null;
    }

    /**
     * Splits a Cookie-style string on ';' and returns the text after the first "td=" item.
     * Example: "a=1; td=abc" gives "abc". Null, empty or no td item gives null.
     */
    public static String getTdValue(String cookieString) {
        if (cookieString == null || cookieString.isEmpty()) {
            return null;
        }

        String[] cookieItems = cookieString.split(";");
        for (String item : cookieItems) {
            item = item.trim();
            if (item.startsWith("td=")) {
                return item.substring(3);
            }
        }
        return null;
    }

    public static boolean isValidIPv4(String ip) {
        if (ip == null || ip.isEmpty()) {
            return false;
        }

        final String[] parts = ip.split("\\.");
        // 确保分割后得到4个部分
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            // 检查每部分是否为空
            if (part.isEmpty() || part.length() > 3) {
                return false;
            }
            // 使用正则匹配验证是否为数字
            if (!PATTERN.matcher(part).matches()) {
                return false;
            }
            // 验证数值范围（0-255）
            final int num = Integer.parseInt(part);
            if (num < 0 || num > 255) {
                return false;
            }
            // 处理前导零（如01、001）
            if (part.length() > 1 && part.startsWith("0")) {
                return false;
            }
        }
        return true;
    }

    public static String getGatewayIp(final String ipAddress) {
        // 将IP地址按点分割成各个部分
        final String[] parts = ipAddress.split("\\.");

        // 确保IP地址格式正确
        if (parts.length != 4) {
            throw new IllegalArgumentException("无效的IPv4地址格式");
        }

        // 将最后一部分替换为1
        parts[3] = "1";

        // 重新组合成IP地址字符串
        return String.join(".", parts);
    }

    /**
     * The 16-byte digest becomes 32 lowercase hex characters; %02x on a byte prints it unsigned,
     * so 0xAB gives "ab" rather than a sign-extended value.
     */
    public static String calculateMD5(byte[] input) {
        try {
            // 获取MD5加密算法的MessageDigest实例
            final MessageDigest md = MessageDigest.getInstance("MD5");

            // 更新摘要
            md.update(input);

            // 计算哈希值
            final byte[] digest = md.digest();

            // 将字节数组转换为十六进制字符串
            final StringBuilder sb = new StringBuilder();
            for (final byte b : digest) {
                sb.append(String.format("%02x", b));
            }

            return sb.toString();

        } catch (final NoSuchAlgorithmException e) {
            // 这个异常在正常的环境下不会发生，因为MD5算法总是可用的
            throw new RuntimeException("MD5 algorithm not found", e);
        }
    }

    /**
     * Compares the JSON value with the local one; when they differ, it overwrites the JSON with
     * the local value and returns true. A missing key reads as "", so an empty local string counts
     * as unchanged.
     */
    public static boolean checkChanged(JSONObject jObj, String key, String localVal) {
        String newVal = jObj.optString(key);
        if (!localVal.equals(newVal)) {
            jObj.put(key, localVal);
            return true;
        }
        return false;
    }

    /**
     * A missing or non-numeric key reads as 0, so a local 0 counts as unchanged.
     */
    public static boolean checkChanged(JSONObject jObj, String key, int localVal) {
        int newVal = jObj.optInt(key);
        if (localVal != newVal) {
            jObj.put(key, localVal);
            return true;
        }
        return false;
    }

    /**
     * Each element is read as a string and slot-escaped so it can serve as an enum tag.
     */
    public static String[] JArrToStrArr(JSONArray jTexts) {
        String[] texts = new String[jTexts.length()];
        for (int i = 0; i < jTexts.length(); i++) {
            texts[i] = SlotPath.escape(jTexts.optString(i));
        }
        return texts;
    }


    /**
     * Elements that are not numbers become 0.
     */
    public static int[] JArrToIntArr(JSONArray jValues) {
        int[] iValues = new int[jValues.length()];
        for (int i = 0; i < jValues.length(); i++) {
            iValues[i] = jValues.optInt(i);
        }
        return iValues;
    }

    public static String[] escape(String[] inputs) {
        String[] outs = new String[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            outs[i] = SlotPath.escape(inputs[i]);
        }
        return outs;
    }

    public static String[] unescape(String[] inputs) {
        String[] outs = new String[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            outs[i] = SlotPath.unescape(inputs[i]);
        }
        return outs;
    }

    /**
     * Builds a sub-range that keeps the given ordinals and takes each one's tag from the parent
     * range, in the order of subItems.
     */
    public static BEnumRange buildAlarms(BEnumRange parentRange, int[] subItems) {
        String[] tags = new String[subItems.length];
        for (int i = 0; i < subItems.length; i++) {
            tags[i] = parentRange.getTag(subItems[i]);
        }
        return BEnumRange.make(subItems, tags);
    }

    /**
     * Returns the first object whose value at key equals valueToMatch, ignoring case, or null if
     * none matches.
     */
    public static JSONObject findJsonInJArray(JSONArray jsonArray, String key, String valueToMatch) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jObj = jsonArray.optJSONObject(i);
            if (valueToMatch.equalsIgnoreCase(jObj.optString(key))) {
                return jObj;
            }
        }
        return null;
    }

    public static byte[] bacnetAddressToBytes(final String ip, final int port) {
        final byte[] b = new byte[6];

        final String[] ss = ip.split("\\.");
        for (int i = 0; i < 4; i++) {
            if (i < ss.length) {
                b[i] = (byte) Integer.decode(ss[i]).intValue();
            }
        }

        b[4] = (byte) ((port >> 8) & 0xFF);
        b[5] = (byte) (port & 0xFF);

        return b;
    }

    /**
     * Ordinals start at 1, not 0. Example: ["Off","On"] gives {1:Off, 2:On}.
     */
    public static BEnumRange buildBacnetEnum(String[] tags) {
        int[] ordinals = new int[tags.length];
        for (int i = 0; i < tags.length; i++) {
            ordinals[i] = i + 1;
        }
        return BEnumRange.make(ordinals, tags);
    }

    public static BEnumRange buildBacnetEnum(Integer[] ordinals, String[] tags) {
        // Only as many ordinals and tags as the shorter array holds are used.
        int[] ordinals0 = new int[Math.min(tags.length, ordinals.length)];
        for (int i = 0; i < ordinals0.length; i++) {
            ordinals0[i] = ordinals[i];
        }
        return BEnumRange.make(ordinals0, Arrays.copyOf(tags, ordinals0.length));
    }

    /**
     * The unit fields are always cleared, even when there are no references. Each lora_name is
     * swapped for the id of its entry in jAll, in the same position; a name with no entry stays.
     */
    public static void convertReferenceFromNameToPayload(JSONObject jNewPoint, JSONArray jAll) {
        jNewPoint.put("unit", "");
        jNewPoint.put("units", new JSONArray());
        JSONArray references = jNewPoint.optJSONArray("reference");
        if (references == null) {
            return;
        }

        String[] newReferences = new String[references.length()];

        for (int i = 0; i < references.length(); i++) {
            String loraName = references.optString(i);
            JSONObject jRef = findJsonInJArray(jAll, "lora_name", loraName);
            // Names are matched against lora_name ignoring case.
            newReferences[i] = jRef == null ? loraName : jRef.optString("id");
        }

        jNewPoint.put("reference", newReferences);
    }

    /**
     * The first character must be a lowercase letter or '_', and the rest may add digits and '-'.
     * Example: "_a-1" passes, while "Abc" and "1abc" fail.
     */
    public static boolean isValidUsername(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        char firstChar = str.charAt(0);
        if (!(firstChar >= 'a' && firstChar <= 'z' || firstChar == '_')) {
            return false;
        }
        for (char c : str.toCharArray()) {
            if (!(c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '-' || c == '_')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the length is checked, 5 to 31 characters; the content is not.
     */
    public static boolean isValidPassword(String pwd) {
        if (pwd == null) {
            return false;
        }
        int len = pwd.length();
        if (len < 5 || len > 31) {
            return false;
        }
        return true;
    }

    /**
     * A property whose value has a different type is removed and re-added rather than set. New
     * properties are read-only and get the given facets. With hasProperty false, any existing
     * property is removed.
     */
    public static void setDynPropValue(BComponent comp, String propName, BValue newValue, boolean hasProperty, BFacets facets) {
        BValue value = comp.get(propName);

        if (hasProperty) {
            // A type check with is() lets an existing value of the same type or a subtype stay in
            // place and just be set.
            if (value != null && !value.getType().is(newValue.getType())) {
                comp.remove(propName);
                value = null;
            }

            if (value == null) {
                comp.add(propName, newValue, Flags.READONLY, facets, null);
            } else {
                comp.set(propName, newValue);
                // On update the slot facets are replaced outright by the given facets.
                comp.setFacets(comp.getProperty(propName), facets);
            }
        } else {
            if (value != null) {
                comp.remove(propName);
            }
        }
    }

    public static void fillJson(JSONObject jObj, BComponent comp, String propName, String key) {
        fillJson(jObj, comp, propName, key, true);
    }

    /**
     * Enums write their ordinal, numbers their double and enum ranges their ordinals array, as
     * strings when isStrVal is true. Example: 21.5 gives "21.5" and a range {1,2,3} gives
     * "[1,2,3]". A missing property or another type leaves jObj untouched.
     */
    public static void fillJson(JSONObject jObj, BComponent comp, String propName, String key, boolean isStrVal) {
        BValue value = comp.get(propName);

        if (value instanceof BEnum) {
            jObj.put(key, isStrVal ? String.valueOf(((BEnum) value).getOrdinal()) : ((BEnum) value).getOrdinal());
        } else if (value instanceof BNumber) {
            jObj.put(key, isStrVal ? String.valueOf(((BNumber) value).getDouble()) : ((BNumber) value).getDouble());
        } else if (value instanceof BEnumRange) {
            jObj.put(key, isStrVal ? new JSONArray(((BEnumRange) value).getOrdinals()).toString() : new JSONArray(((BEnumRange) value).getOrdinals()));
        }
    }

    /**
     * Merges the given facets into the property's current slot facets; an absent property is
     * ignored.
     */
    public static void setDynPropFacets(BComponent comp, String propName, BFacets facets) {
        Property p = comp.getProperty(propName);
        if (p != null) {
            comp.setFacets(p, BFacets.make(comp.getSlotFacets(p), facets));
        }
    }

    /**
     * Replaces all flags on the property rather than adding to them; an absent property is
     * ignored.
     */
    public static void setDynPropFlags(BComponent comp, String propName, int newFlags) {
        Property p = comp.getProperty(propName);
        if (p != null) {
            comp.setFlags(p, newFlags);
        }
    }

    /**
     * Rotates a 7-bit day mask one place, right for JSON and left for local use, so the two
     * directions undo each other. Example: 3 (0000011) to JSON gives 65 (1000001), and 65 back
     * gives 3.
     */
    public static int validDayBitConvert(int input, boolean toJson) {
        if (toJson) { // 右移一位，原最低位移到第6位
            boolean bit0 = (input & 0b00000001) == 0b00000001;
            input >>= 1;
            if (bit0) {
                input |= 0b01000000;
            }
        } else { // 左移一位，原第6位移到最低位，保留低7位
            boolean bit7 = (input & 0b01000000) == 0b01000000;
            input <<= 1;
            if (bit7) {
                input |= 0b00000001;
            }
            // The left shift can push bit 6 into bit 7, so masking to seven bits removes it.
            input &= 0b01111111;
        }
        return input;
    }

    /**
     * Matches digit-only octets in isValidIPv4; it is static, so it is ready before any method
     * runs.
     */
    private static final Pattern PATTERN = Pattern.compile("\\d+");
    public static Logger log = Logger.getLogger("Milesight");
}
