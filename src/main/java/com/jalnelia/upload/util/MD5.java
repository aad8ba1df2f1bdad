/*
 * Streams a file through an MD5 digest and renders the 16-byte result as 32 lower-case hex
 * characters.
 */
package com.jalnelia.upload.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of a file's contents, as the server keys uploaded files by it.
 */
public class MD5 {

    /**
     * Lower-case hex digest of the file, "" when it cannot be read.
     */
    public static String md5File(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes actually read are hashed, so a short last chunk adds nothing
                // extra.
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Lower-case hex of a digest.
     */
    public static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking to 0..255 stops a negative byte from printing sign-extended: -1 prints "ff"
            // and 10 prints "0a".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
