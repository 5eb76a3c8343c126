/*
 * Stand-in for the pickview library's DatePickerPopWin, which no registry here serves: the Builder
 * members that SendFormActivity calls, over the framework's DatePickerDialog. The pick view's text
 * size and the day-month-year order are accepted and left to the framework's picker.
 */
package com.bruce.pickerview.popwindow;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerPopWin {

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    private final Builder builder;

    private DatePickerPopWin(Builder builder) {
        this.builder = builder;
    }

    /** Shows the picker over the activity, set to dateChose, limited to minYear-maxYear. */
    public void showPopWin(Activity activity) {
        String[] date = builder.dateChose.split("-");
        // This stub shows the framework's DatePickerDialog, unlike the pickview library, which
        // shows its own popup window of wheels.
        final DatePickerDialog dialog = new DatePickerDialog(activity, null,
                Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        Calendar calendar = Calendar.getInstance();
        calendar.set(builder.minYear, Calendar.JANUARY, 1);
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        calendar.set(builder.maxYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, builder.textConfirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                int year = dialog.getDatePicker().getYear();
                int month = dialog.getDatePicker().getMonth() + 1;
                int day = dialog.getDatePicker().getDayOfMonth();
                builder.listener.onDatePickCompleted(year, month, day,
                        String.format(Locale.US, "%04d-%02d-%02d", year, month, day));
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, builder.textCancel, (DialogInterface.OnClickListener) null);
        dialog.show();
        style(dialog.getButton(DialogInterface.BUTTON_POSITIVE), builder.colorConfirm);
        style(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), builder.colorCancel);
    }

    private void style(Button button, int color) {
        button.setTextColor(color);
        button.setTextSize(builder.btnTextSize);
    }

    public static class Builder {
        private final OnDatePickedListener listener;
        private String textConfirm;
        private String textCancel;
        private int btnTextSize;
        private int colorCancel;
        private int colorConfirm;
        private int minYear;
        private int maxYear;
        private String dateChose;

        public Builder(Context context, OnDatePickedListener listener) {
            this.listener = listener;
        }

        public Builder textConfirm(String textConfirm) {
            this.textConfirm = textConfirm;
            return this;
        }

        public Builder textCancel(String textCancel) {
            this.textCancel = textCancel;
            return this;
        }

        public Builder btnTextSize(int btnTextSize) {
            this.btnTextSize = btnTextSize;
            return this;
        }

        /**
         * The stub ignores the text size, while the library applies it to the picker's wheels.
         */
        public Builder viewTextSize(int viewTextSize) {
            return this;
        }

        public Builder colorCancel(int colorCancel) {
            this.colorCancel = colorCancel;
            return this;
        }

        public Builder colorConfirm(int colorConfirm) {
            this.colorConfirm = colorConfirm;
            return this;
        }

        public Builder minYear(int minYear) {
            this.minYear = minYear;
            return this;
        }

        public Builder maxYear(int maxYear) {
            this.maxYear = maxYear;
            return this;
        }

        /**
         * The stub ignores the flag, so the framework's picker keeps its own field order, unlike
         * the library, which orders its wheels by this flag.
         */
        public Builder showDayMonthYear(boolean showDayMonthYear) {
            return this;
        }

        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }
}
