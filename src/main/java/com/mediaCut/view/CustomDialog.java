/*
 * A plain dialog whose only content is an indeterminate spinner, with no text or buttons, so
 * callers only show and dismiss it.
 */
package com.mediaCut.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * The loading dialog the screens show while they wait for the camera: a spinner.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
