package app.core;

import android.content.ClipData;
import android.view.ContentInfo;

/**
 * Read-only view of content: its ClipData, platform ContentInfo, flags and source.
 */
public interface DropPayload {
   ClipData getClipData();

   ContentInfo getContentInfo();

   int getFlags();

   int getSource();
}
