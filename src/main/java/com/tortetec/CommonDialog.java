/*
 * Progress dialog with a custom layout holding a title, a message, a percentage label, a progress
 * bar and a cancel button. Setters called before onCreate keep their values in fields (mTitle,
 * mMessage, mMax, mProgressVal), and onCreate applies them once the views exist; after that the
 * setters write straight to the views. Each progress or max change posts a message to
 * mViewUpdateHandler, which recomputes the percentage label. setProgress is gated by mHasStarted,
 * which onStart sets and onStop clears.
 */
package com.tortetec;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetec.mg.R;

import java.text.NumberFormat;

public class CommonDialog extends AlertDialog {
	private String TAG = "CommonProgressDialog";
	private ProgressBar mProgress;
	private TextView mProgressPercent;
	private TextView tvTitlle;
	private TextView mProgressMessage;
	private Button button;
	private Handler mViewUpdateHandler;
	private CharSequence mTitle;
	private CharSequence mMessage;
	private String mProgressNumberFormat;
	private NumberFormat mProgressPercentFormat;
	private int mMax;
	private int mProgressVal;
	private boolean mHasStarted;

	public CommonDialog(Context context) {
		super(context);
		initFormats();
	}

	/* 绑定单击事件 */
	public void setClick() {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener field is read at click time, so setOnClickCancel may be called
				// either before or after onCreate.
				listener.MyOnclick();
			}
		});
	}

	/* 向外公开的setOnClick方法 */
	public void setOnClickCancel(MyOnClickListener listener) {
		this.listener = listener;
	}

	MyOnClickListener listener;

	/* 定义接口 */
	public interface MyOnClickListener {
		void MyOnclick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dow_progress_dialog);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		mProgressPercent = (TextView) findViewById(R.id.progress_percent);
		mProgressMessage = (TextView) findViewById(R.id.message);
		tvTitlle = (TextView) findViewById(R.id.hint_title);
		button = (Button) findViewById(R.id.cancel_button);
		setClick();

		// The handler reads progress and max back from the bar rather than from fields, so it
		// reflects whatever was last applied. For example, 50 of 200 gives 0.25, which is
		// formatted as "25%" in an English locale and rendered bold.
		mViewUpdateHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int progress = mProgress.getProgress();
				int max = mProgress.getMax();
				double dProgress = progress;
				double dMax = max;
				if (mProgressPercentFormat != null) {
					double percent = dProgress / dMax;
					SpannableString tmp = new SpannableString(
							mProgressPercentFormat.format(percent));
					tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
							0, tmp.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					mProgressPercent.setText(tmp);
				} else {
					mProgressPercent.setText("");
				}
			}
		};
		// The handler must exist before this first update, and before setMax below, which also
		// posts an update.
		onProgressChanged();
		if (mMessage != null) {
			setMessage(mMessage);
		}
		if (mTitle != null) {
			setTitle(mTitle);
		}
		// Zero or negative stored values are skipped, so in that case the bar keeps its layout
		// defaults.
		if (mMax > 0) {
			setMax(mMax);
		}

		if (mProgressVal > 0) {
			mProgress.setProgress(mProgressVal);
		}
	}

	private void initFormats() {
		mProgressNumberFormat = "%1.2fM/%2.2fM";
		// A percent format with no fraction digits, so the label shows whole percentages only.
		mProgressPercentFormat = NumberFormat.getPercentInstance();
		mProgressPercentFormat.setMaximumFractionDigits(0);
	}

	private void onProgressChanged() {
		mViewUpdateHandler.sendEmptyMessage(0);
	}

	public int getMax() {
		if (mProgress != null) {
			return mProgress.getMax();
		}
		return mMax;
	}

	/**
	 * Before onCreate mProgress is null, so the value is stored here and applied later by
	 * onCreate.
	 */
	public void setMax(int mMax) {
		if (mProgress != null) {
			mProgress.setMax(mMax);
			onProgressChanged();
		} else {
			this.mMax = mMax;
		}
	}

	public void setIndeterminate(boolean indeterminate) {
		if (mProgress != null) {
			mProgress.setIndeterminate(indeterminate);
		}
	}

	public void setProgress(int value) {
		// Before onStart the value is only stored, and onCreate applies it if it is positive. A
		// value set after onStop is also only stored, and it reaches the bar only through a later
		// setProgress call made while the dialog is started.
		if (mHasStarted) {
			mProgress.setProgress(value);
			onProgressChanged();
		} else {
			mProgressVal = value;
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		if (mProgressMessage != null) {
			mProgressMessage.setText(message);
		} else {
			mMessage = message;
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (tvTitlle != null) {
			tvTitlle.setText(title);
		} else {
			mTitle = title;
		}
	}

	public void setProgressStyle(int style) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHasStarted = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHasStarted = false;
	}

	public void dismiss() {
		super.dismiss();
	}
}
