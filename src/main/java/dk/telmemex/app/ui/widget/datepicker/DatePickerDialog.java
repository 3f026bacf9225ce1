/*
 * Builds a date picker inside an AlertDialog, entirely in code: a header with the title and the
 * picked date above a spinner-style DatePicker. DatePickerBuilder copies its settings straight
 * into the fragment's fields, and onCreateDialog reads them from there. Every picker change
 * rebuilds the header text from getSelectedTimeInMillis. OK hands the same value to the listener,
 * and cancel only dismisses. None of the fields are kept in the instance state, which is why
 * onCreate closes a recreated dialog whose listener is gone.
 */
package dk.telmemex.app.ui.widget.datepicker;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Date picker dialog with a coloured header that shows the title and the date picked so far.
 * Build it with {@link DatePickerBuilder}; the picked date is reported in milliseconds to the
 * {@link OnDateSetListener} when OK is pressed.
 */
public class DatePickerDialog extends DialogFragment {

    /**
     * timeInMillis is the picked day combined with the time of day of the initial date.
     */
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, long timeInMillis);
    }

    /**
     * Set only by DatePickerBuilder.build. A fragment created any other way keeps the field
     * defaults, including null texts and an initialDate of 0.
     */
    private OnDateSetListener onDateSetListener;
    private String title;
    private String okText;
    private String cancelText;
    private boolean hapticFeedback;
    private long initialDate;
    @ColorInt private int toolbarColor;
    private Drawable toolbarBackground;
    @ColorInt private int headerTextColor;
    @ColorInt private int defaultTextColor;
    @ColorInt private int selectedTextColor;
    private DatePicker datePicker;
    private TextView selectedDateView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener and drawables only live in the builder's instance, so a dialog recreated
        // by the framework has nothing to report to and is closed.
        if (savedInstanceState != null && onDateSetListener == null) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);

        // Header: title and the currently picked date.
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding, converted for the screen density; at a density of 2 this is 32 pixels.
        int padding = dpToPx(16);
        header.setPadding(padding, padding, padding, padding);
        // A background drawable takes precedence over the plain colour when both are set.
        if (toolbarBackground != null) {
            header.setBackground(toolbarBackground);
        } else {
            header.setBackgroundColor(toolbarColor);
        }

        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(headerTextColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        header.addView(titleView);

        selectedDateView = new TextView(getContext());
        selectedDateView.setTextColor(headerTextColor);
        selectedDateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        selectedDateView.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(selectedDateView);
        content.addView(header);

        // The legacy style gives the spinner layout, without the calendar.
        datePicker = new DatePicker(getContext(), null, 0, android.R.style.Widget_DatePicker);
        datePicker.setCalendarViewShown(false);
        LinearLayout.LayoutParams pickerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        pickerParams.gravity = Gravity.CENTER_HORIZONTAL;
        content.addView(datePicker, pickerParams);

        Calendar initial = Calendar.getInstance();
        // The picker starts on the initial date's day in the default time zone. Calendar and
        // DatePicker both count months from 0, so the month passes through unchanged.
        initial.setTimeInMillis(initialDate);
        datePicker.init(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The haptic tap is given on every date change the picker reports.
                        if (hapticFeedback) {
                            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                        }
                        showSelectedDate();
                    }
                });
        // Called once by hand, because init does not report the starting date to the listener.
        showSelectedDate();

        // The OK button reports the date through onOk. The cancel button has no listener, so it
        // only dismisses the dialog and the date listener is not called.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(content)
                .setPositiveButton(okText, (d, which) -> onOk())
                .setNegativeButton(cancelText, null)
                .create();
        // The button colours are applied on show, because AlertDialog creates its buttons only
        // then and getButton returns null before that.
        dialog.setOnShowListener(d -> {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(selectedTextColor);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(defaultTextColor);
        });
        return dialog;
    }

    /**
     * The picked day keeps the time of day of the initial date.
     */
    private long getSelectedTimeInMillis() {
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(initialDate);
        // Only year, month and day are replaced: an initial time of 14:30 combined with a newly
        // picked day gives that day at 14:30.
        selected.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return selected.getTimeInMillis();
    }

    private void showSelectedDate() {
        // Long date style in the default locale, formatted again on every change.
        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
        selectedDateView.setText(format.format(getSelectedTimeInMillis()));
    }

    private void onOk() {
        // Without a listener, OK only closes the dialog.
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(this, getSelectedTimeInMillis());
        }
    }

    private int dpToPx(float dp) {
        // Rounded to the nearest whole pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    public static class DatePickerBuilder {

        private OnDateSetListener onDateSetListener;
        private String title;
        private String okText;
        private String cancelText;
        /**
         * Unless changed, the dialog can be dismissed with back or a tap outside it.
         */
        private boolean cancelable = true;
        private boolean hapticFeedback;
        /**
         * The default initial date is the moment the builder is created, not the moment the dialog
         * is shown.
         */
        private long initialDate = System.currentTimeMillis();
        /**
         * Colours left unset stay 0, which as a colour int is fully transparent.
         */
        @ColorInt private int toolbarColor;
        private Drawable toolbarBackground;
        @ColorInt private int headerTextColor;
        @ColorInt private int defaultTextColor;
        @ColorInt private int selectedTextColor;

        public DatePickerBuilder setOnDateSetListener(OnDateSetListener onDateSetListener) {
            this.onDateSetListener = onDateSetListener;
            return this;
        }

        public DatePickerBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DatePickerBuilder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public DatePickerBuilder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public DatePickerBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * With haptic feedback on, every change of the picked date gives a short tap.
         */
        public DatePickerBuilder setHapticFeedback(boolean hapticFeedback) {
            this.hapticFeedback = hapticFeedback;
            return this;
        }

        public DatePickerBuilder setInitialDate(long timeInMillis) {
            this.initialDate = timeInMillis;
            return this;
        }

        /**
         * Header colour, used when no header background is set.
         */
        public DatePickerBuilder setToolbarColor(@ColorInt int toolbarColor) {
            this.toolbarColor = toolbarColor;
            return this;
        }

        public DatePickerBuilder setToolbarBackground(Drawable toolbarBackground) {
            this.toolbarBackground = toolbarBackground;
            return this;
        }

        public DatePickerBuilder setHeaderTextColor(@ColorInt int headerTextColor) {
            this.headerTextColor = headerTextColor;
            return this;
        }

        /**
         * Colour of the cancel button.
         */
        public DatePickerBuilder setDefaultTextColor(@ColorInt int defaultTextColor) {
            this.defaultTextColor = defaultTextColor;
            return this;
        }

        /**
         * Colour of the OK button, which takes the picked date.
         */
        public DatePickerBuilder setSelectedTextColor(@ColorInt int selectedTextColor) {
            this.selectedTextColor = selectedTextColor;
            return this;
        }

        public DatePickerDialog build() {
            DatePickerDialog dialog = new DatePickerDialog();
            // The fields are assigned directly on the new fragment instead of through arguments,
            // so they exist only in this instance.
            dialog.onDateSetListener = onDateSetListener;
            dialog.title = title;
            dialog.okText = okText;
            dialog.cancelText = cancelText;
            // Cancelable goes through DialogFragment.setCancelable rather than into a field, since
            // the fragment applies it to its dialog itself.
            dialog.setCancelable(cancelable);
            dialog.hapticFeedback = hapticFeedback;
            dialog.initialDate = initialDate;
            dialog.toolbarColor = toolbarColor;
            dialog.toolbarBackground = toolbarBackground;
            dialog.headerTextColor = headerTextColor;
            dialog.defaultTextColor = defaultTextColor;
            dialog.selectedTextColor = selectedTextColor;
            return dialog;
        }
    }
}
