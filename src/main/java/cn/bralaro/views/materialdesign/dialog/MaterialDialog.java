/*
 * The Builder collects resource ids and flags in package fields, and build hands the Builder
 * itself to the constructor. The constructor turns the set texts into spans and adds the buttons
 * and the progress bar. Once the dialog is created, both buttons report to onClick. onClick calls
 * ButtonCallback.onPositive or SingleButtonCallback.onClick with NEGATIVE, then dismisses when
 * autoDismiss holds.
 */
package cn.bralaro.views.materialdesign.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ProgressBar;

/**
 * A plain dialog over Android's AlertDialog, set up through its Builder: title, content, a
 * positive and a negative button, each in its own colour, and an optional progress bar. The
 * buttons report to the callbacks and close the dialog unless autoDismiss is off.
 */
public class MaterialDialog extends AlertDialog implements View.OnClickListener {
    /**
     * The Builder is kept so that onCreate, onClick and setContent can read its texts, colours and
     * callbacks after construction.
     */
    private final Builder builder;

    protected MaterialDialog(Builder builder) {
        super(builder.context, builder.theme);
        this.builder = builder;
        setCancelable(builder.cancelable);
        // A text id of 0 means unset, so that part of the dialog is left out.
        if (builder.title != 0) {
            setTitle(builder.colored(builder.title, builder.titleColor));
        }
        if (builder.content != 0) {
            setContent(builder.content);
        }
        if (builder.positiveText != 0) {
            // A null listener still makes AlertDialog create the button, and onCreate then puts
            // this dialog's own listener on it.
            setButton(BUTTON_POSITIVE, builder.colored(builder.positiveText, builder.positiveColor), (OnClickListener) null);
        }
        if (builder.negativeText != 0) {
            setButton(BUTTON_NEGATIVE, builder.colored(builder.negativeText, builder.negativeColor), (OnClickListener) null);
        }
        if (builder.progress) {
            // The bar is horizontal when progress is determinate or when the horizontal style was
            // asked for; otherwise it spins. For example, progress(true, 0) alone gives a spinner,
            // and progress(false, 100) gives a bar.
            ProgressBar bar = new ProgressBar(builder.context, null, builder.horizontal || !builder.indeterminate
                    ? android.R.attr.progressBarStyleHorizontal : android.R.attr.progressBarStyle);
            bar.setIndeterminate(builder.indeterminate);
            bar.setMax(builder.max);
            if (builder.widgetColor != 0) {
                // One tint is used for both the spinning and the filling drawable, so the bar
                // shows the widget colour in either mode.
                ColorStateList tint = ColorStateList.valueOf(builder.context.getResources().getColor(builder.widgetColor));
                bar.setIndeterminateTintList(tint);
                bar.setProgressTintList(tint);
            }
            setView(bar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate has to run first, because AlertDialog builds its buttons there and
        // getButton returns null before that.
        super.onCreate(savedInstanceState);
        // Android's own button handling always dismisses, so the buttons report here instead.
        if (builder.positiveText != 0) {
            getButton(BUTTON_POSITIVE).setOnClickListener(this);
        }
        if (builder.negativeText != 0) {
            getButton(BUTTON_NEGATIVE).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the positive button is taken as the negative one, since only
        // those two buttons carry this listener.
        if (v == getButton(BUTTON_POSITIVE)) {
            if (builder.callback != null) {
                builder.callback.onPositive(this);
            }
        } else if (builder.onNegative != null) {
            builder.onNegative.onClick(this, DialogAction.NEGATIVE);
        }
        // With autoDismiss off, the dialog stays up after either button, and the callbacks decide
        // when to close it.
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    public void setContent(int resId) {
        setMessage(builder.colored(resId, builder.contentColor));
    }

    /** Called with the dialog and the button pressed. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    /** Called for the positive button. */
    public abstract static class ButtonCallback {
        public abstract void onPositive(MaterialDialog dialog);
    }

    public static class Builder {
        final Context context;
        final int theme;
        int title;
        int titleColor;
        int content;
        int contentColor;
        int positiveText;
        int positiveColor;
        int negativeText;
        int negativeColor;
        int widgetColor;
        boolean progress;
        boolean indeterminate;
        boolean horizontal;
        int max;
        /**
         * Both default to true: the back key cancels the dialog, and any button press closes it.
         */
        boolean cancelable = true;
        boolean autoDismiss = true;
        ButtonCallback callback;
        SingleButtonCallback onNegative;

        /** theme is an AlertDialog theme: a style resource or a constant such as THEME_TRADITIONAL. */
        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        /**
         * Wraps the text in a colour span over its full length. A colorRes of 0 returns the text
         * uncoloured, so it keeps the dialog's own colour.
         */
        CharSequence colored(int textRes, int colorRes) {
            SpannableString text = new SpannableString(context.getText(textRes));
            if (colorRes != 0) {
                text.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorRes)), 0, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return text;
        }

        public Builder title(int resId) {
            title = resId;
            return this;
        }

        public Builder titleColorRes(int resId) {
            titleColor = resId;
            return this;
        }

        public Builder content(int resId) {
            content = resId;
            return this;
        }

        public Builder contentColorRes(int resId) {
            contentColor = resId;
            return this;
        }

        public Builder positiveText(int resId) {
            positiveText = resId;
            return this;
        }

        public Builder positiveColorRes(int resId) {
            positiveColor = resId;
            return this;
        }

        public Builder negativeText(int resId) {
            negativeText = resId;
            return this;
        }

        public Builder negativeColorRes(int resId) {
            negativeColor = resId;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Turns the progress bar on; max is set on the bar in both modes.
         */
        public Builder progress(boolean indeterminate, int max) {
            progress = true;
            this.indeterminate = indeterminate;
            this.max = max;
            return this;
        }

        public Builder widgetColorRes(int resId) {
            widgetColor = resId;
            return this;
        }

        /**
         * Only matters for an indeterminate bar, since a determinate one is always horizontal.
         */
        public Builder progressIndeterminateStyle(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        /**
         * Builds a new dialog on each call, so calling it twice shows two dialogs.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
