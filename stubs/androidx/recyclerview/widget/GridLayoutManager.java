// Stand-in for androidx GridLayoutManager: no spans; the stand-in RecyclerView stacks the cards.
package androidx.recyclerview.widget;

public class GridLayoutManager extends LinearLayoutManager {
}
