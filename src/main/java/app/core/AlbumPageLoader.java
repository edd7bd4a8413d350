/*
 * Runnable that does one of two jobs, chosen by which constructor built it. Kind 0 passes an index
 * and a callback object to a DispatchHost's receiver. Kind 1 downloads and decodes one page of
 * list entries through a RemoteFileClient and hands the resulting EntryPage to a PageCallback. The
 * same fields serve both jobs, so what each one holds depends on kind.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class AlbumPageLoader implements Runnable {
    /**
     * 0 selects the dispatch job; any other value, in practice 1, takes the page-download path in
     * run.
     */
    public final int kind;
    public final Object target;
    /**
     * Holds the task type for kind 0 and the requested page number for kind 1.
     */
    public final int index;
    public final Object callback;

    public AlbumPageLoader(DispatchHost target, int taskType, Object attrWatcher) {
        kind = 0;
        this.target = target;
        this.index = taskType;
        this.callback = attrWatcher;
    }

    public AlbumPageLoader(int pageNum, RemoteFileClient repo, PageCallback cb) {
        kind = 1;
        this.index = pageNum;
        this.target = repo;
        this.callback = cb;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                DispatchHost view = (DispatchHost) this.target;
                // The index and the callback are forwarded unchanged to the host's receiver.
                view.receiver.deliver(this.index, this.callback);
                break;
            }
            default: {
                // Fetches one page of 40 entries; the callback gets null when the download or decoding fails.
                int pageNum = this.index;
                RemoteFileClient repo = (RemoteFileClient) this.target;
                final PageCallback cb = (PageCallback) this.callback;
                // Negative page numbers are clamped to 0, so page -3 requests offset 0 while page
                // 2 requests offset 80.
                int effectivePage = pageNum < 0 ? 0 : pageNum;
                int offset = effectivePage * 40;
                // The query asks for 40 entries starting at that offset, sorted by title in
                // ascending order.
                String url = repo.baseUrl + HandshakeHeaders.listPath.getValue()
                        + "?offset=" + offset + "&limit=40&sort=title&desc=false";
                // A null download result skips decoding entirely, so decodedPage stays null.
                byte[] bytes = RemoteFileClient.downloadBytes(url);
                EntryPage decodedPage = null;
                if (bytes != null) {
                    try {
                        PooledReader pooled = new PooledReader(0, bytes);
                        // The header is three varints in a fixed order: offset, total, then item
                        // count. Reordering these reads breaks decoding of every item after them.
                        int pageOffset = (int) pooled.readVarint();
                        int total = (int) pooled.readVarint();
                        int count = (int) pooled.readVarint();

                        // The count read from the header sizes the list, and each item is then
                        // read in sequence from the same reader by readMetadata.
                        ArrayList items = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            items.add(pooled.readMetadata());
                        }
                        EntryPage fullPage = new EntryPage(pageOffset, total, items);

                        // If the response holds more than 40 items, only the first 40 are kept in
                        // a new EntryPage with the same offset and total; otherwise the decoded
                        // page is used unchanged.
                        if (items.size() > 40) {
                            List requestedItems;
                            if (40 < items.size()) {
                                requestedItems = new ArrayList<>(40);
                                int seen = 0;
                                for (Object item : items) {
                                    requestedItems.add(item);
                                    seen++;
                                    if (seen == 40) {
                                        break;
                                    }
                                }
                                // A kept list of size zero or one is replaced with
                                // EmptyLists.INSTANCE or with a single-element list from
                                // ValueConverter.
                                int resultSize = requestedItems.size();
                                if (resultSize == 0) {
                                    requestedItems = EmptyLists.INSTANCE;
                                } else if (resultSize == 1) {
                                    requestedItems = ValueConverter.singletonList(requestedItems.get(0));
                                }
                            } else {
                                requestedItems = kotlin.collections.CollectionsKt.toList(items);
                            }
                            decodedPage = new EntryPage(pageOffset, total, requestedItems);
                        } else {
                            decodedPage = fullPage;
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }

                // onPage is called exactly once per run, on whichever thread executes this task,
                // and it receives either a page or null.
                cb.onPage(decodedPage);
                break;
            }
        }
    }
}
