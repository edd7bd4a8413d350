// Stand-in for androidx LinearLayoutManager: it holds nothing, for the stand-in
// RecyclerView lays its rows out itself.
package androidx.recyclerview.widget;

import android.view.View;

import app.core.NodeInfoCompat;

public class LinearLayoutManager {
   public void onInitializeAccessibilityNodeInfoForItem(View view, NodeInfoCompat info) {
   }
}
