// Stand-in for androidx LinearLayoutManager: only holds its RecyclerView; the stand-in
// RecyclerView lays its rows out itself.
package androidx.recyclerview.widget;

import android.view.View;

import app.core.NodeInfoCompat;

public class LinearLayoutManager {
   public RecyclerView recyclerView;

   public void onInitializeAccessibilityNodeInfoForItem(View view, NodeInfoCompat info) {
   }
}
