/*
 * getView draws each ListItem from data, and every redraw through notifyDataSetChanged also hands
 * the checked items to the listener. add(int) queues thumbnail fetches on a single worker thread,
 * which saves them in the thumbnail folder. The item is then marked on the main thread, so the
 * next getView shows the thumbnail. stopLoading drops queued fetches and release also stops the
 * worker; a later add starts a fresh one.
 */
package com.tortetec.album;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetec.mg.R;
import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The camera's files: a row shows the thumbnail, name, time, size, a lock mark for ATTR 33 and,
 * in selection mode, a check that follows the item's isChoose. Camera work runs on the adapter's
 * own worker thread.
 */
public class AlbumListAdapter extends BaseAdapter {
    protected final Context context;
    protected ArrayList<ListItem> data;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Futures of the queued thumbnail fetches, kept so that stopLoading can cancel them.
     */
    private final List<Future<?>> thumbnails = new ArrayList<>();
    private ExecutorService worker;
    private OnCheckedDataListener onCheckedDataListener;
    private boolean showCheck;
    /**
     * Written by the UI thread and read by the worker, hence volatile.
     */
    private volatile boolean scrolling;

    public interface OnCheckedDataListener {
        void checkedData(List<ListItem> checkedData);
    }

    public AlbumListAdapter(Context context, ArrayList<ListItem> data, List<HashMap<String, String>> list) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row gets every view, its check state and its click listener set again, so
        // nothing from its last item stays.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.album_item, parent, false);
        final ListItem item = data.get(position);
        File thumbnail = new File(Util.local_thumbnail_path, item.getName());
        ImageView image = (ImageView) row.findViewById(R.id.item_thumbnail);
        // The thumbnail is used only once the item is marked downloaded and the file has bytes; a
        // missing file has length 0.
        if (item.isImageDownload() && thumbnail.length() > 0) {
            image.setImageBitmap(BitmapFactory.decodeFile(thumbnail.getPath()));
        } else {
            image.setImageResource(R.mipmap.icon_file);
        }
        ((TextView) row.findViewById(R.id.item_name)).setText(item.getName());
        ((TextView) row.findViewById(R.id.item_time)).setText(item.getTime());
        ((TextView) row.findViewById(R.id.item_size)).setText(item.getSize());
        row.findViewById(R.id.item_lock).setVisibility("33".equals(item.getAttr()) ? View.VISIBLE : View.GONE);
        CheckBox check = (CheckBox) row.findViewById(R.id.item_check);
        check.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        check.setChecked(item.isChoose());
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling and then redrawing reports the new checked list to the listener.
                item.setIsChoose(!item.isChoose());
                notifyDataSetChanged();
            }
        });
        return row;
    }

    /** Redraws the rows and reports the checked items. */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (onCheckedDataListener != null) {
            // A new list is built on each redraw, in data order; with no listener this is only a
            // redraw.
            ArrayList<ListItem> checked = new ArrayList<>();
            for (ListItem item : data) {
                if (item.isChoose()) {
                    checked.add(item);
                }
            }
            onCheckedDataListener.checkedData(checked);
        }
    }

    public void setOnCheckedDataListener(OnCheckedDataListener listener) {
        onCheckedDataListener = listener;
    }

    /** Runs task on the adapter's worker thread, after the tasks before it. */
    public synchronized Future<?> add(Runnable task) {
        if (worker == null || worker.isShutdown()) {
            // A shut-down executor rejects tasks, so a new one is made after release; its single
            // thread runs tasks in the order they were added.
            worker = Executors.newSingleThreadExecutor();
        }
        return worker.submit(task);
    }

    /** Queues the fetch of the thumbnail of the row at position, unless it is on the phone already. */
    public synchronized void add(int position) {
        // Out-of-range positions and rows whose thumbnail is already marked are ignored.
        if (position < 0 || position >= data.size() || data.get(position).isImageDownload()) {
            return;
        }
        final ListItem item = data.get(position);
        thumbnails.add(add(new Runnable() {
            @Override
            public void run() {
                // Checked when the task starts, not when it was queued; a skipped row stays
                // unmarked, so a later add queues it again.
                if (scrolling) {
                    return;
                }
                File file = new File(Util.local_thumbnail_path, item.getName());
                try (InputStream in = HttpUtilXml.getXML(item.getUrl() + "?custom=1&cmd=4001");
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    // A failed fetch removes the partial file and leaves the item unmarked, so
                    // getView keeps the file icon.
                    file.delete();
                    return;
                }
                // The mark and the redraw go to the main thread, where adapter changes must
                // happen.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        item.setImageDownload(true);
                        notifyDataSetChanged();
                    }
                });
            }
        }));
    }

    /** Drops the thumbnail fetches not yet begun. */
    public synchronized void stopLoading() {
        for (Future<?> thumbnail : thumbnails) {
            // cancel(false) does not interrupt a fetch already running; it only keeps queued
            // fetches from starting.
            thumbnail.cancel(false);
        }
        thumbnails.clear();
    }

    /** Thumbnails are not fetched while the list scrolls. */
    public void setScrollingState(int scrollState) {
        // Touch scrolling and flinging both count as scrolling.
        scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    /** Stops the worker thread; a later add starts a new one. */
    public synchronized void release() {
        stopLoading();
        if (worker != null) {
            // shutdownNow also interrupts a running task; worker stays set, and add replaces it
            // because it is shut down.
            worker.shutdownNow();
        }
    }

    /** Shows list, newest first. */
    public void paixu(ArrayList<ListItem> list) {
        // The given list becomes the data and is sorted in place; nothing is redrawn here, so the
        // caller must notify.
        data = list;
        Collections.sort(data, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem a, ListItem b) {
                // Times are compared as text with the larger first, which is newest first only
                // when all times share one fixed-width format; a null time becomes the text "null"
                // rather than throwing.
                return String.valueOf(b.getTime()).compareTo(String.valueOf(a.getTime()));
            }
        });
    }

    public void showCheck() {
        // Unlike noShowCheck, this does not redraw; the checks appear at the next
        // notifyDataSetChanged.
        showCheck = true;
    }

    public void noShowCheck() {
        showCheck = false;
        notifyDataSetChanged();
    }

    /** Unchecks every row. */
    public void clearCheckedMap() {
        // Neither redraws nor calls the listener.
        for (ListItem item : data) {
            item.setIsChoose(false);
        }
    }

    /** Redraws the rows once selection mode is over. */
    public void enableItem() {
        notifyDataSetChanged();
    }

    /** Whether a file in the list is locked. */
    public boolean isHasLock() {
        for (ListItem item : data) {
            if ("33".equals(item.getAttr())) {
                return true;
            }
        }
        return false;
    }

    public void removeAll() {
        // Clears the list in place, which after paixu is the caller's own list.
        data.clear();
    }
}
