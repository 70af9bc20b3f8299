/*
 * Stateless static helpers for the workbench UI: depth-first searches of a widget tree by type or
 * by name, reordering a manager type list so one type comes first, wrapping text at a fixed width,
 * and checking a fixed-length hex string. Each method works only on its arguments.
 */
package com.drariria.milesightBacnet.ui.util;

import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.workbench.mgr.MgrTypeInfo;

public final class Util {
    private Util() {
    }

    /**
     * Pre-order depth-first search: the widget itself is tested first (Type.is also matches
     * subtypes), then each child subtree in order, and the first match found is returned, or null.
     */
    public static BWidget findFirstWidget(BWidget widget, Type typeToFind) {
        if (widget == null) {
            return null;
        } else {
            if (widget.getType().is(typeToFind)) {
                return widget;
            } else {
                for (BWidget childWidget : widget.getChildWidgets()) {
                    BWidget found = findFirstWidget(childWidget, typeToFind);
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            }
        }
    }

    /**
     * Moves the entry equal to typeToMove to index 0 by shifting the entries before it one place
     * right, changing the array in place and also returning it; for [A,B,C] with C, the result is
     * [C,A,B].
     */
    public static MgrTypeInfo[] moveTop(MgrTypeInfo[] types, Type typeToMove) {
        int index = -1;

        MgrTypeInfo typeInfoToMove = MgrTypeInfo.make(typeToMove);
        for (int i = 0; i < types.length; i++) {
            if (typeInfoToMove.equals(types[i])) {
                index = i;
                break;
            }
        }

        // An index of 0 means the type is already first and -1 means it was not found, so both
        // leave the array untouched.
        if (index > 0) {
            MgrTypeInfo target = types[index];
            System.arraycopy(types, 0, types, 1, index);
            types[0] = target;
        }
        return types;
    }

    /**
     * Same search as findFirstWidget but matching by name; a widget with a null name ends the
     * search of that whole branch, so its children are never visited.
     */
    public static BWidget findFirstWidgetByName(BWidget wid, String name) {
        if (wid == null) {
            return null;
        } else {
            String wName = wid.getName();
            if (wName == null) {
                return null;
            } else if (wName.equals(name)) {
                return wid;
            } else {
                BWidget[] kids = wid.getChildWidgets();
                for (BWidget kid : kids) {
                    BWidget found = findFirstWidgetByName(kid, name);
                    if (found != null) {
                        return found;
                    }
                }

                return null;
            }
        }
    }


    /**
     * Splits on "\n" and cuts each line longer than maxCharsPerLine into chunks of that size, one
     * per line; "abcdefg" with 3 gives "abc\ndef\ng". String.split drops trailing empty strings,
     * so trailing newlines in the input are not kept.
     */
    public static String formatString(String input, int maxCharsPerLine) {
        StringBuilder result = new StringBuilder();
        // First, split the input on line breaks
        String[] lines = input.split("\n");

        for (String line : lines) {
            if (line.length() > maxCharsPerLine) {
                // Break the line into chunks of maxCharsPerLine
                for (int i = 0; i < line.length(); i += maxCharsPerLine) {
                    result.append(line, i, Math.min(i + maxCharsPerLine, line.length()));
                    // If it's not the last chunk, add a newline
                    if (i + maxCharsPerLine < line.length()) {
                        result.append('\n');
                    }
                }
            } else {
                result.append(line);
            }
            // Add a newline after processing each original line
            result.append('\n');
        }

        // Remove the last added newline
        if (result.length() > 0) {
            // Removes the newline appended after the last line so the result does not end with
            // one.
            result.setLength(result.length() - 1);
        }

        return result.toString();
    }

    /**
     * True only for a non-null string of exactly length characters, all in 0-9, a-f or A-F; with
     * length 3, "1aF" passes while "1aG" and "1a" fail.
     */
    public static boolean isValidHex(String str, int length) {
        // Check if the string is null or not of the expected length
        if (str == null || str.length() != length) {
            return false;
        }

        // Check if each character is a valid hexadecimal character
        for (char c : str.toCharArray()) {
            if (!((c >= '0' && c <= '9') ||
                    (c >= 'a' && c <= 'f') ||
                    (c >= 'A' && c <= 'F'))) {
                return false;
            }
        }
        return true;
    }
}
