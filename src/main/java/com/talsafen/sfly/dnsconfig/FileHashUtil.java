/*
 * Holds static helpers that read a whole file into memory, either as UTF-8 text or as an MD5 hex
 * digest, each closing its stream in a finally block.
 */
package com.talsafen.sfly.dnsconfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * File helpers for the DNS config: whole-file text reads and the md5 a download is checked with.
 */
public class FileHashUtil {

    /**
     * Buffers the entire file before decoding, so the file must fit in memory.
     */
    public static String readFile(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding after all bytes are read keeps multi-byte characters that cross an
            // 8192-byte read boundary intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Lower-case hex md5 of the file's bytes.
     */
    public static String md5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapped as IOException so callers handle one exception type for both a missing
            // algorithm and read errors.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte is masked to 0–255 and padded to two digits, for example -1 gives "ff" and
            // 10 gives "0a", so the result is always 32 characters long.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
