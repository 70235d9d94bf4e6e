/*
 * Turns a MIME type into a file extension with a leading dot, using Android's MimeTypeMap lookup.
 */
package com.welvodor.happyrail.utils;

import android.webkit.MimeTypeMap;

public class FileUtils {


    /*
    exam: mimeType=application/vnd.openxmlformats-officedocument.wordprocessingml.document
          return=.docx
     */
    public static String getExtFromMimeType(String mimeType) {
        return "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }
}
