/*
 * Each MediaFile becomes a DownloadListItem row in a RecyclerView, and showing the dialog starts
 * one background thread that downloads the waiting rows in list order. The thread streams each
 * file to disk and reports through show(), which updates the row's state and percent and posts the
 * redraw to the main thread. A row's cancel button only sets state 2. The stream loop and show()
 * both watch that state, so the download stops at the next buffer and the partial file is removed.
 */
package com.tortetec;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tortetec.Bean.DownloadListItem;
import com.tortetec.Bean.MediaFile;
import com.tortetec.mg.R;
import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.Util;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a batch of camera files into the phone's photo and movie folders, one after another,
 * showing each file's percent and state. It posts "success" on the EventBus after each file and
 * "finish" when the batch is over.
 */
public class DownloadListDailog extends Dialog {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadListItem> items = new ArrayList<>();
    private final DownloadAdapter2 adapter;

    public DownloadListDailog(Context context, List<MediaFile> files) {
        super(context);
        adapter = new DownloadAdapter2(context, items);
        adapter.setOnDownloadCancelListener(new DownloadAdapter2.OnDownloadCancelListener() {
            @Override
            public void onCancel(int position) {
                // The running download sees this at its next buffer and stops; a waiting row in
                // state 2 is skipped by the thread.
                items.get(position).setState(2);
                adapter.notifyItemChanged(position);
            }
        });
        setData(files);
    }

    /** A new batch, downloaded when the dialog shows. */
    public void setData(List<MediaFile> files) {
        items.clear();
        for (MediaFile file : files) {
            items.add(new DownloadListItem(file));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.muti_download);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.down_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The thread walks a copy taken here, so it never iterates items while setData changes it;
        // rows not in state 0 are skipped, so showing the dialog again does not fetch finished or
        // cancelled files a second time.
        final List<DownloadListItem> batch = new ArrayList<>(items);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < batch.size(); i++) {
                    if (batch.get(i).getState() == 0) {
                        download(batch.get(i), i);
                        EventBus.getDefault().post("success");
                    }
                }
                EventBus.getDefault().post("finish");
            }
        }, "download").start();
    }

    private void download(DownloadListItem item, int position) {
        MediaFile media = item.getMediaFile();
        String folder = Util.isContainExactWord(media.getName(), "JPG") ? Util.local_photo_path : Util.local_movie_path;
        File file = new File(folder, media.getName());
        show(item, position, 1, 0);
        try (InputStream in = HttpUtilXml.getXML(media.getUrl()); OutputStream out = new FileOutputStream(file)) {
            // A size that is not a number throws here and marks the row failed, and a size of 0
            // keeps the percent at 0; for example 4096 of 16384 bytes gives 25.
            long size = Long.parseLong(media.getSize());
            long done = 0;
            byte[] buffer = new byte[16384];
            for (int n; (n = in.read(buffer)) > 0 && item.getState() == 1; ) {
                out.write(buffer, 0, n);
                done += n;
                show(item, position, 1, (int) (size > 0 ? done * 100 / size : 0));
            }
        } catch (Exception e) {
            show(item, position, 4, item.getProgress());
        }
        // Only a download that ended with its state still 1 counts as done; a failed or cancelled
        // one has its partial file deleted.
        if (item.getState() == 1) {
            show(item, position, 3, 100);
        } else {
            file.delete();
        }
    }

    /** Sets the row's state and percent and redraws it. */
    private void show(DownloadListItem item, final int position, int state, int progress) {
        // A cancelled row keeps state 2 so that the download loop sees it; only its percent
        // changes.
        if (item.getState() != 2) {
            item.setState(state);
        }
        item.setProgress(progress);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyItemChanged(position);
            }
        });
    }
}
