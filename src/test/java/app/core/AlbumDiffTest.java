/*
 * Checks that AlbumListAdapter.updateItems keeps each new page and its position offset, and that
 * registered observers are notified exactly when the albums or the offset change. A counting
 * observer is registered first, and apply compares its count before and after each update. A fixed
 * run of edits (insert, remove, move, reorder, retitle, offset change, empty page) is followed by
 * 300 random pages drawn from a seeded Random, so every run sees the same pages.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The diff rules of AlbumListAdapter.updateItems that no library job reaches. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDiffTest {
    /**
     * All three constructor arguments are null; this test uses only updateItems, items,
     * positionOffset and observers.
     */
    private final AlbumListAdapter adapter = new AlbumListAdapter(null, null, null);
    /**
     * The observer registered in the test increments this; apply reads only whether it grew.
     */
    private int notified;

    private static AlbumItem album(String key, String title) {
        // The key becomes the path "/m/<key>", which tells albums apart, while the title may
        // repeat across keys.
        return new AlbumItem(0, "/m/" + key, title, "A", true, false, List.of(), List.of(), 0, false, 1, 44100, 16, 0);
    }

    private static List<AlbumItem> albums(String keys) {
        List<AlbumItem> list = new ArrayList<>();
        for (char c : keys.toCharArray()) {
            list.add(album(String.valueOf(c), "T" + c));
        }
        return list;
    }

    /** Applies one page; the observers must fire exactly when the cards would draw differently. */
    private void apply(List<AlbumItem> page, int offset, boolean redraws) {
        int before = notified;
        adapter.updateItems(page, true, offset);
        assertEquals(page, adapter.items);
        assertEquals(offset, adapter.positionOffset);
        // One notification or several count the same; only whether any fired is checked.
        assertEquals(redraws, notified > before);
    }

    @Test
    public void insertRemoveMoveAndChangeReachTheObserversAndTheNewPageIsKept() {
        // Must be registered before the first apply, or notified stays 0 and every expected redraw
        // fails.
        adapter.observers.registerObserver(() -> notified++);
        apply(albums("abcdef"), 0, true);
        // Inserts x after b.
        apply(albums("abxcdef"), 0, true);
        // Removes x and e.
        apply(albums("abcdf"), 0, true);
        // Moves f to the front.
        apply(albums("fabcd"), 0, true);
        apply(albums("dcbaf"), 0, true);
        List<AlbumItem> retitled = albums("dcbaf");
        // Index 2 of "dcbaf" is b: same key, new title, so this is a change with no move.
        retitled.set(2, album("b", "New title"));
        apply(retitled, 0, true);
        // The same albums further on draw other "Album #N" numbers and cover indexes.
        apply(retitled, 40, true);
        // A different list that is equal to the current one, at the same offset, must not notify,
        // so equality decides and not identity.
        apply(new ArrayList<>(retitled), 40, false);
        // Every album is removed.
        apply(albums(""), 40, true);
        // Any mix of edits, with repeated titles under different keys.
        Random random = new Random(5);
        for (int round = 0; round < 300; round++) {
            List<AlbumItem> next = new ArrayList<>();
            for (int i = random.nextInt(12); i > 0; i--) {
                String key = String.valueOf((char) ('a' + random.nextInt(16)));
                // Keys already in this page are skipped, so a page holds 0 to 11 albums with
                // distinct paths.
                boolean taken = next.stream().anyMatch(x -> x.path.equals("/m/" + key));
                if (!taken) {
                    next.add(album(key, "T" + random.nextInt(3)));
                }
            }
            // The offset stays 0, so a redraw is expected exactly when the new page differs by
            // equals from the one held.
            apply(next, 0, !next.equals(adapter.items));
        }
    }
}
