/*
 * Uses one buffer and one int in different ways depending on which constructor ran. A Context
 * gives dialog parameters plus a theme id, which buildDialog turns into an AppAlertDialog. A size
 * gives an Object[] stack, where position counts stored items for push and pop. A byte[] gives a
 * cursor, where position is the read offset, and readRecord and readMetadata parse fixed field
 * sequences from varints, bytes and length-prefixed strings. Each method casts buffer to its own
 * type, so calling it on an instance built for another role throws ClassCastException.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertController.RecycleListView;

import java.util.ArrayList;

public final class PooledReader {
    public final Object buffer;
    public int position;

    public PooledReader(Context context) {
        // The resolved theme id is kept in position and passed to the dialog in buildDialog.
        int i = AppAlertDialog.resolveDialogTheme(context, 0);
        this.buffer = new DialogParams(new ContextThemeWrapper(context, AppAlertDialog.resolveDialogTheme(context, i)));
        this.position = i;
    }

    public PooledReader(int size) {
        if (size <= 0) {
            ThrowHelper.throwIllegalArgument("The max pool size must be > 0");
            // throwIllegalArgument always throws, so this statement is never reached. It only ends
            // the branch.
            throw null;
        }
        // position starts at 0, so the pool starts empty.
        this.buffer = new Object[size];
    }

    public void push(Object instance) {
        Object[] pool = (Object[]) this.buffer;
        // Calling getClass makes a null instance throw NullPointerException before it is stored.
        instance.getClass();
        int length = this.position;
        // Compares identity, not equals, across the filled slots. Pushing the same object twice
        // throws IllegalStateException.
        for (int i = 0; i < length; i++) {
            if (pool[i] == instance) {
                ThrowHelper.throwIllegalState("Already in the pool!");
                return;
            }
        }
        int length2 = this.position;
        // When the pool is full, the instance is not stored and no error is raised.
        if (length2 < pool.length) {
            pool[length2] = instance;
            this.position = length2 + 1;
        }
    }

    /**
     * Returns the most recently pushed object (last in, first out), or null when the pool is
     * empty.
     */
    public Object pop() {
        Object[] pool = (Object[]) this.buffer;
        int length = this.position;
        if (length > 0) {
            int length2 = length - 1;
            Object value = pool[length2];
            value.getClass();
            // Clears the slot so the pool stops referencing an object it has handed out.
            pool[length2] = null;
            this.position = length - 1;
            return value;
        }
        return null;
    }

    public AppAlertDialog buildDialog() {
        DialogParams params = (DialogParams) this.buffer;
        AppAlertDialog dialog = new AppAlertDialog(params.context, this.position);
        View view = params.customTitleView;
        DialogController controller = dialog.controller;
        // A custom title view replaces both the title text and the icon.
        if (view != null) {
            controller.customTitleView = view;
        } else {
            CharSequence title = params.title;
            if (title != null) {
                controller.title = title;
                TextView titleView = controller.titleView;
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
            Drawable icon = params.icon;
            if (icon != null) {
                controller.icon = icon;
                ImageView iconView = controller.iconView;
                if (iconView != null) {
                    iconView.setVisibility(View.VISIBLE);
                    controller.iconView.setImageDrawable(icon);
                }
            }
        }
        // The list view is inflated only when an adapter was supplied.
        if (params.adapter != null) {
            RecycleListView listView = (RecycleListView) params.inflater.inflate(controller.listLayout, null);
            // Single-choice dialogs use the single-choice row layout.
            int i = params.isSingleChoice ? controller.singleChoiceItemLayout : controller.listItemLayout;
            ListAdapter listAdapter = params.adapter;
            if (listAdapter == null) {
                listAdapter = new ItemAdapter(params.context, i, android.R.id.text1, null);
            }
            controller.adapter = listAdapter;
            controller.checkedItem = params.checkedItem;
            if (params.onClickListener != null) {
                // The click handler gets both params and controller so it can route item clicks to
                // the listener.
                listView.setOnItemClickListener(new ItemClickHandler(params, controller));
            }
            if (params.isSingleChoice) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
            controller.listView = listView;
        }
        // Every built dialog is cancelable by the back key and by touching outside it, and its
        // cancel and dismiss listeners are cleared.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(null);
        dialog.setOnDismissListener(null);
        DialogKeyListener keyListener = params.onKeyListener;
        if (keyListener != null) {
            dialog.setOnKeyListener(keyListener);
        }
        return dialog;
    }

    public boolean readBoolean() {
        // Any nonzero byte reads as true.
        return readByte() != 0;
    }

    public PlaybackPosition readHeader() {
        // Java evaluates arguments left to right, so the argument order here is the order the
        // fields appear in the bytes.
        return new PlaybackPosition(readVarint(), readVarint(), readBoolean(), (int) readVarint(), readVarint(), readVarint(), 64);
    }

    public PlaybackState readRecord() {
        // The header comes first, followed by the record-specific fields in a fixed order.
        PlaybackPosition header = readHeader();
        int varint = (int) readVarint();
        int varint2 = (int) readVarint();
        int varint3 = (int) readVarint();
        int varint4 = (int) readVarint();
        int varint5 = (int) readVarint();
        int varint6 = (int) readVarint();
        int byte1 = readByte();
        int i = 1;
        // This flag is 1 only when the varint is exactly 1. Any other value, such as 2, gives 0.
        if (((int) readVarint()) != 1) {
            i = 0;
        }
        int varint7 = (int) readVarint();
        int varint8 = (int) readVarint();
        int byte2 = readByte();
        boolean readBoolean = readBoolean();
        int varint9 = (int) readVarint();
        boolean readBoolean2 = readBoolean();
        long readVarint = readVarint();
        long readVarint2 = readVarint();
        int varint10 = (int) readVarint();
        ScanProgress details = null;
        // A presence byte decides whether three detail varints follow.
        if (readBoolean()) {
            details = new ScanProgress((int) readVarint(), (int) readVarint(), (int) readVarint());
        }
        // The final boolean and varint are read after the optional details, so their position
        // depends on that presence byte.
        return new PlaybackState(header, varint, varint2, varint3, varint4, varint5, varint6, byte1, i, varint7, varint8, byte2, readBoolean, varint9, readBoolean2, readVarint, readVarint2, varint10, details, readBoolean(), readVarint());
    }

    public AlbumItem readMetadata() {
        int varint = (int) readVarint();
        String readString = readString();
        String readString2 = readString();
        String readString3 = readString();
        boolean readBoolean = readBoolean();
        boolean readBoolean2 = readBoolean();
        // Each list is prefixed by its element count: strings first, then varint longs.
        int varint2 = (int) readVarint();
        ArrayList arrayList = new ArrayList(varint2);
        for (int i = 0; i < varint2; i++) {
            arrayList.add(readString());
        }
        int varint3 = (int) readVarint();
        ArrayList arrayList2 = new ArrayList(varint3);
        for (int j = 0; j < varint3; j++) {
            arrayList2.add(Long.valueOf(readVarint()));
        }
        return new AlbumItem(varint, readString, readString2, readString3, readBoolean, readBoolean2, arrayList, arrayList2, readVarint(), readBoolean(), (int) readVarint(), (int) readVarint(), (int) readVarint(), readVarint());
    }

    /**
     * Reads a varint length, then that many bytes. For example, the bytes 3,'a','b','c' give a
     * three-character string and move position forward by 4.
     */
    public String readString() {
        int varint = (int) readVarint();
        int i = this.position;
        byte[] bytes = (byte[]) this.buffer;
        // A negative length, or one that runs past the end of the array, throws before any bytes
        // are decoded.
        if (varint < 0 || i + varint > bytes.length) {
            throw new IndexOutOfBoundsException("String len=" + varint);
        }
        String str = new String(bytes, i, varint, Encodings.DEFAULT);
        this.position += varint;
        return str;
    }

    /**
     * Returns the byte as 0–255 and advances position by one.
     */
    public int readByte() {
        int i = this.position;
        byte[] bytes = (byte[]) this.buffer;
        if (i >= bytes.length) {
            throw new IndexOutOfBoundsException("EOF u8");
        }
        this.position = i + 1;
        return bytes[i] & 255;
    }

    // Little-endian base-128 varint, 7 bits per byte
    public long readVarint() {
        long j = 0;
        // Shifts of 0, 7, …, 63 allow at most ten bytes. For example, 0xAC 0x02 decodes as 44 | (2
        // << 7) = 300.
        for (int i = 0; i < 64; i += 7) {
            int byte1 = readByte();
            j |= ((long) (byte1 & 127)) << i;
            if ((byte1 & 128) == 0) {
                return j;
            }
        }
        // A tenth byte that still has its high bit set throws. The return after it is never
        // reached.
        ThrowHelper.throwIllegalState("Varint overflow");
        return 0L;
    }

    public PooledReader(int i, Entry[] entries) {
        this.position = i;
        this.buffer = entries;
    }

    /**
     * position is the starting offset for all the read methods.
     */
    public PooledReader(int i, byte[] bytes) {
        this.buffer = bytes;
        this.position = i;
    }
}
