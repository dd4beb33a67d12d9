/*
 * Base64 with a replaceable table of 65 characters: 64 digit characters followed by the pad
 * character. The table lives in one static field, which setAlphabet overwrites for every later
 * encode and decode in the process. Callers therefore set the table before encoding, so that both
 * sides use the same mapping.
 */
package com.almetix.commonrequestauthority;

import java.io.ByteArrayOutputStream;

/**
 * 可设置码表的Base64：码表为64个字符加一个填充字符，设置后由静态的encode/decode使用
 */
class Base64Codec {
    /**
     * Indexes 0 to 63 are the digit values; index 64 is the pad character.
     */
    private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

    /**
     * An instance method that changes the static table, so one call affects every user. The table
     * needs at least 65 characters, or encode fails on charAt(64).
     */
    public void setAlphabet(String table) {
        alphabet = table;
    }

    public static String encode(byte[] data) {
        char pad = alphabet.charAt(64);
        StringBuilder sb = new StringBuilder();
        // Each three-byte group becomes four characters, and a short final group is padded. For
        // example, the single byte 0x41 gives bits 0x410000, digits 16 and 16, then two pads
        // ("QQ==" with the default table).
        for (int i = 0; i < data.length; i += 3) {
            int bits = (data[i] & 0xff) << 16;
            if (i + 1 < data.length) bits |= (data[i + 1] & 0xff) << 8;
            if (i + 2 < data.length) bits |= data[i + 2] & 0xff;
            sb.append(alphabet.charAt(bits >> 18 & 63));
            sb.append(alphabet.charAt(bits >> 12 & 63));
            sb.append(i + 1 < data.length ? alphabet.charAt(bits >> 6 & 63) : pad);
            sb.append(i + 2 < data.length ? alphabet.charAt(bits & 63) : pad);
        }
        return sb.toString();
    }

    // 填充字符及码表外的字符被跳过
    public static byte[] decode(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each digit shifts six bits into the buffer, and one byte is written whenever at
            // least eight bits are pending. Fewer than eight bits left at the end are dropped. The
            // 24-bit mask is enough, because at most 13 bits are ever pending.
            int value = alphabet.indexOf(text.charAt(i));
            if (value < 0 || value == 64) continue;
            buffer = (buffer << 6 | value) & 0xffffff;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write(buffer >> bits & 0xff);
            }
        }
        return out.toByteArray();
    }
}
