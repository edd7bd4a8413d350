// Stand-in for androidx AlertController.RecycleListView (compile-only; PooledReader's unused dialog
// half). A top-level type whose name holds the '$', because PooledReader imports it by that name.
package androidx.appcompat.app;

import app.core.ItemClickHandler;

public interface AlertController$RecycleListView {
    void setOnItemClickListener(ItemClickHandler listener);

    void setChoiceMode(int choiceMode);
}
