// Stand-in for Android-PickerView 3.x's TimePickerView (com.bigkoo.pickerview, which no registry
// serves), written from the app's calls. Instead of wheels it uses the platform dialogs: show()
// opens a DatePickerDialog when the type shows year, month or day, then a 24-hour TimePickerDialog
// when it shows hour or minute, starting from setDate's calendar (or now), and hands the picked
// Date to OnTimeSelectListener.onTimeSelect. Fields the type hides keep the starting value.
// The look setters (labels, colours, text size, offsets, decor view) are recorded only.
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    /** Told the picked date and time once the user confirms; a cancelled pick tells nothing. */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final Calendar date;

    TimePickerView(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
        this.type = builder.type.clone();
        this.date = builder.date == null ? null : (Calendar) builder.date.clone();
    }

    /** Opens the date and/or time dialog the type asks for. */
    public void show() {
        final Calendar picked = date == null ? Calendar.getInstance() : (Calendar) date.clone();
        if (type[0] || type[1] || type[2]) {
            DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                private boolean done;

                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // some platform versions call this twice
                    if (done) {
                        return;
                    }
                    done = true;
                    if (type[0]) {
                        picked.set(Calendar.YEAR, year);
                    }
                    if (type[1]) {
                        picked.set(Calendar.MONTH, month);
                    }
                    if (type[2]) {
                        picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    }
                    showTime(picked);
                }
            }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        } else {
            showTime(picked);
        }
    }

    private void showTime(final Calendar picked) {
        if (!type[3] && !type[4]) {
            deliver(picked);
            return;
        }
        TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            private boolean done;

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (done) {
                    return;
                }
                done = true;
                if (type[3]) {
                    picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                }
                if (type[4]) {
                    picked.set(Calendar.MINUTE, minute);
                }
                deliver(picked);
            }
        }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), true);
        dialog.show();
    }

    private void deliver(Calendar picked) {
        if (listener != null) {
            listener.onTimeSelect(picked.getTime(), null);
        }
    }

    public static class Builder {

        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = {true, true, true, true, true, true};
        private Calendar date;
        private String[] labels;
        private boolean cyclic;
        private int backgroundId;
        private int textColorCenter;
        private int textColorOut;
        private int contentSize;
        private float lineSpacingMultiplier;
        private int[] textXOffset;
        private ViewGroup decorView;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** Which of year, month, day, hour, minute, second to ask for; all by default. */
        public Builder setType(boolean[] type) {
            boolean[] copy = {false, false, false, false, false, false};
            for (int i = 0; i < copy.length && type != null && i < type.length; i++) {
                copy[i] = type[i];
            }
            this.type = copy;
            return this;
        }

        /** Recorded only: unit labels for year, month, day, hour, minute, second. */
        public Builder setLabel(String year, String month, String day, String hours, String minutes, String seconds) {
            this.labels = new String[]{year, month, day, hours, minutes, seconds};
            return this;
        }

        /** Recorded only. */
        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        /** Recorded only: the colour of the shade behind the picker. */
        public Builder setBackgroundId(int backgroundId) {
            this.backgroundId = backgroundId;
            return this;
        }

        /** Recorded only. */
        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        /** Recorded only. */
        public Builder setTextColorOut(int textColorOut) {
            this.textColorOut = textColorOut;
            return this;
        }

        /** Recorded only: the text size. */
        public Builder setContentSize(int contentSize) {
            this.contentSize = contentSize;
            return this;
        }

        /** Where the dialogs start. */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /** Recorded only. */
        public Builder setLineSpacingMultiplier(float lineSpacingMultiplier) {
            this.lineSpacingMultiplier = lineSpacingMultiplier;
            return this;
        }

        /** Recorded only. */
        public Builder setTextXOffset(int year, int month, int day, int hours, int minutes, int seconds) {
            this.textXOffset = new int[]{year, month, day, hours, minutes, seconds};
            return this;
        }

        /** Recorded only: the platform dialogs need no parent view. */
        public Builder setDecorView(ViewGroup decorView) {
            this.decorView = decorView;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
