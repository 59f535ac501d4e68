/*
 * A builder collects the title, the message and both buttons' text resources and listeners, and
 * create() builds the AlertDialog from them in one step. Nothing appears until the caller shows
 * the returned dialog. The private constructor leaves the builder as the only way to make one.
 */
package com.tortetec;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with a confirm and a cancel button. A button calls its listener with the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public class CustomDialogHint extends AlertDialog {

    private CustomDialogHint(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        /**
         * String resource ids that create() resolves for both buttons, so both buttons must be set
         * before create(), since an unset id of 0 names no resource.
         */
        private int positiveText;
        private int negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The int overloads resolve the resource at once through the builder's context and store
         * the resulting text.
         */
        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public CustomDialogHint create() {
            CustomDialogHint dialog = new CustomDialogHint(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setButton(BUTTON_POSITIVE, context.getString(positiveText), positiveListener);
            dialog.setButton(BUTTON_NEGATIVE, context.getString(negativeText), negativeListener);
            return dialog;
        }
    }
}
