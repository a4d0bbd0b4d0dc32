/* Stand-in for Android-PickerView (com.bigkoo.pickerview): date/time picker, one wheel per shown
   part (R.id.pickerview_year, _month (1-12), _day, _hour, _minute, _second), kept inside the range
   date; starts at now. Parts without a wheel keep now's value. Confirm reports the date. */
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.lj.fjw.R;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[] IDS = {R.id.pickerview_year, R.id.pickerview_month, R.id.pickerview_day,
            R.id.pickerview_hour, R.id.pickerview_minute, R.id.pickerview_second};
    private static final int[] MIN = {0, 0, 1, 0, 0, 0};
    private static final int[] MAX = {0, 11, 31, 23, 59, 59};

    private final NumberPicker[] wheels = new NumberPicker[6];
    private final int[] start;
    private final int[] end;
    private final int[] values;

    public TimePickerView(PickerOptions options) {
        super(options);
        Calendar startDate = options.startDate != null ? options.startDate : calendar(1900, 0, 1, 0, 0, 0);
        Calendar endDate = options.endDate != null ? options.endDate : calendar(2100, 11, 31, 23, 59, 59);
        Calendar now = Calendar.getInstance();
        if (now.before(startDate)) now = (Calendar) startDate.clone();
        if (now.after(endDate)) now = (Calendar) endDate.clone();
        start = values(startDate);
        end = values(endDate);
        values = values(now);
        for (int i = 0; i < 6; i++) {
            if (i >= options.type.length || !options.type[i]) continue;
            final int part = i;
            wheels[i] = addWheel(IDS[i], (picker, oldVal, newVal) -> {
                values[part] = newVal - (part == 1 ? 1 : 0);
                refresh();
                if (options.timeSelectChangeListener != null) {
                    options.timeSelectChangeListener.onTimeSelectChanged(date());
                }
            });
            wheels[i].setWrapSelectorWheel(false);
        }
        refresh();
    }

    private static Calendar calendar(int y, int mo, int d, int h, int mi, int s) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mo, d, h, mi, s);
        return c;
    }

    private static int[] values(Calendar c) {
        int[] v = new int[6];
        for (int i = 0; i < 6; i++) v[i] = c.get(FIELDS[i]);
        return v;
    }

    private boolean samePrefix(int[] bound, int part) {
        for (int j = 0; j < part; j++) {
            if (values[j] != bound[j]) return false;
        }
        return true;
    }

    /** Keeps every part inside the range, given the parts above it, and updates the wheels. */
    private void refresh() {
        updating = true;
        for (int i = 0; i < 6; i++) {
            int lo = i == 0 ? start[0] : MIN[i];
            int hi = i == 0 ? end[0] : MAX[i];
            if (i == 2) hi = calendar(values[0], values[1], 1, 0, 0, 0).getActualMaximum(Calendar.DAY_OF_MONTH);
            if (samePrefix(start, i)) lo = Math.max(lo, start[i]);
            if (samePrefix(end, i)) hi = Math.min(hi, end[i]);
            if (hi < lo) hi = lo;
            values[i] = Math.max(lo, Math.min(hi, values[i]));
            NumberPicker wheel = wheels[i];
            if (wheel != null) {
                int shift = i == 1 ? 1 : 0;
                // NumberPicker keeps its value inside min..max; move the bound on the far side first.
                if (lo + shift > wheel.getMaxValue()) {
                    wheel.setMaxValue(hi + shift);
                    wheel.setMinValue(lo + shift);
                } else {
                    wheel.setMinValue(lo + shift);
                    wheel.setMaxValue(hi + shift);
                }
                wheel.setValue(values[i] + shift);
            }
        }
        updating = false;
    }

    private Date date() {
        return calendar(values[0], values[1], values[2], values[3], values[4], values[5]).getTime();
    }

    @Override
    protected void onSubmit(View v) {
        if (options.timeSelectListener != null) options.timeSelectListener.onTimeSelect(date(), v);
    }
}
