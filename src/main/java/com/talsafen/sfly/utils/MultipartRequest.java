/*
 * Lets a Volley request expose named file and text parts, which MultipartHttpStack sends as a
 * multipart body.
 */
package com.talsafen.sfly.utils;

import java.io.File;
import java.util.Map;

public interface MultipartRequest {
    Map<String, File> getFileUploads();

    Map<String, String> getStringUploads();

    void addFileUpload(String name, File fileUpload);

    void addStringUpload(String name, String value);
}
