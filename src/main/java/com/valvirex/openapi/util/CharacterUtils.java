package com.valvirex.openapi.util;

public class CharacterUtils {

    /**
     * Keeps ASCII and writes every other character as a backslash, "u" and four lowercase hex
     * digits of its UTF-16 unit, so "Li 明" gives "Li \u660e". Null stays null.
     */
    public static String toChineseHex(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
