package com.talsafen.sfly.dnsconfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zips one file (the log upload) and unpacks the DNS config bundle.
 */
public class ZipUtils {

    /**
     * Writes srcFile into zipFile as a single entry named after the file.
     */
    public static void zip(String srcFile, String zipFile) throws Exception {
        File src = new File(srcFile);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        try {
            // The entry gets only the file's own name and no folders, so the archive unpacks flat.
            out.putNextEntry(new ZipEntry(src.getName()));
            InputStream in = new FileInputStream(src);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
            out.closeEntry();
        } finally {
            out.close();
        }
    }

    /**
     * Unpacks every file entry of zipFile straight into destDir. Only the last part of an entry's
     * name is used, so nothing is written outside destDir.
     */
    public static void unzip(File zipFile, File destDir) throws IOException {
        // An existing destDir is used as it is, and files already in it with the same names are
        // overwritten.
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new IOException("can not create " + destDir);
        }
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                // Entries with the same last name in different folders overwrite each other, and
                // the last one read wins.
                OutputStream out = new FileOutputStream(new File(destDir, new File(entry.getName()).getName()));
                try {
                    // ZipInputStream reports -1 at the end of the current entry, so copy takes
                    // just this entry and not the rest of the archive.
                    copy(in, out);
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
