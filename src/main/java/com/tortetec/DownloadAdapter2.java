/*
 * RecyclerView adapter for a download queue. Each row shows a DownloadListItem's file name,
 * progress bar, percentage text and state label, plus a cancel control. The list is held by
 * reference. Cancel taps are reported by position to an optional OnDownloadCancelListener, which
 * decides what cancelling does.
 */
package com.tortetec;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetec.Bean.DownloadListItem;
import com.tortetec.Bean.MediaFile;
import com.tortetec.mg.R;

import java.util.List;

public class DownloadAdapter2 extends RecyclerView.Adapter<DownloadAdapter2.ViewHolder> {

    private List<DownloadListItem> mListData;
    private Context context;
    private OnDownloadCancelListener mOnDownloadCancelListener;
    public DownloadAdapter2(Context context,List<DownloadListItem> mListData) {
        this.context=context;
        this.mListData=mListData;
    }

    public void setData(List<DownloadListItem> listData) {
        // This only swaps the reference and makes no notify call, so the caller has to refresh the
        // adapter before the new rows appear.
        this.mListData = listData;
    }

    public void setOnDownloadCancelListener(OnDownloadCancelListener onDownloadCancelListener) {
        this.mOnDownloadCancelListener = onDownloadCancelListener;
    }

    public interface OnDownloadCancelListener {
        void onCancel(int position);
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.download, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder view, final int position) {
        final DownloadListItem item = mListData.get(position);
        final MediaFile data = item.getMediaFile();
        view.tvName.setText(data.getName());
        view.progressBar.setProgress(item.getProgress());
        // Progress is shown as a whole number with a percent sign, e.g. 42 becomes "42%".
        view.textView.setText(item.getProgress() + "%");
        /*取消下载按钮点击*/
        view.down_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDownloadCancelListener != null) {
                    mOnDownloadCancelListener.onCancel(position);
                }
            }
        });
        
        // States 0 and 1 each get their own label and keep the cancel control visible. States 2, 3
        // and 4 get their own labels and hide it. Any other state leaves both views as they were
        // in the reused holder.
        switch (item.getState()) {
            case 0:
                view.down_start.setText(context.getString(R.string.wait_download));
                view.down_cancel.setVisibility(View.VISIBLE);
                break;
            case 1:
                view.down_start.setText(context.getString(R.string.downloding_download));
                view.down_cancel.setVisibility(View.VISIBLE);
                break;
            case 2:
                view.down_start.setText(context.getString(R.string.cancel_dd));
                view.down_cancel.setVisibility(View.GONE);
                break;
            case 3:
                view.down_start.setText(context.getString(R.string.finish_download));
                view.down_cancel.setVisibility(View.GONE);
                break;
            case 4:
                view.down_start.setText(context.getString(R.string.download_failure));
                view.down_cancel.setVisibility(View.GONE);
                break;
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type. RecyclerView then never reuses
        // one row's holder for another position, and it creates a holder per row.
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mListData != null ? mListData.size() : 0;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView textView;
        TextView tvName;
        TextView down_start;
        TextView down_cancel;


        ViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.down_progress);
            textView = (TextView) itemView.findViewById(R.id.down_current);
            tvName = (TextView) itemView.findViewById(R.id.down_name);
            down_start = (TextView) itemView.findViewById(R.id.down_start);
            down_cancel = (TextView) itemView.findViewById(R.id.down_cancel);
        }
    }

}
