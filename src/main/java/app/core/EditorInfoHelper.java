package app.core;

import android.view.inputmethod.EditorInfo;

/**
 * Writes the accepted content MIME types straight into a given EditorInfo field.
 */
public abstract class EditorInfoHelper {
   public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
      editorInfo.contentMimeTypes = contentMimeTypes;
   }
}
