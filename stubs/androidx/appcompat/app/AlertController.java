// Stand-in for androidx AlertController, holding only its RecycleListView (compile-only;
// PooledReader's unused dialog half).
package androidx.appcompat.app;

import app.core.ItemClickHandler;

public class AlertController {
    public interface RecycleListView {
        void setOnItemClickListener(ItemClickHandler listener);

        void setChoiceMode(int choiceMode);
    }
}
