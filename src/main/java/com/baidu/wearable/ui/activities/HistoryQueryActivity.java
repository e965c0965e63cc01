/*
 * Lets the user pick a day, month and year and opens HistoryDayInfoActivity for that date.
 * onCreate binds the three pickers, then seeds them with today's date, with the year limited to
 * the range from six years ago to the current year. The year and month listeners reset the day
 * picker's maximum through getDays, which reads the year picker, so February follows leap years.
 * The query handler pads day and month to two digits and sends a day-month-year string as an
 * intent extra.
 */
package com.baidu.wearable.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.baidu.wearable.ui.widget.HorizontalNumberPicker;
import com.oppo.wearable.R;

import java.util.Calendar;

public class HistoryQueryActivity extends BaseActivity {

    private final static String TAG = HistoryQueryActivity.class.getSimpleName();

    private HorizontalNumberPicker mDayPicker;
    private HorizontalNumberPicker mMonthPicker;
    private HorizontalNumberPicker mYearPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_query);

        // setupViews must run first, because initPicker dereferences the picker fields it assigns.
        setupViews();
        initPicker();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    private void initPicker() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January gives 0 and is shifted to 1 to match the
        // picker's 1..12 range.
        int month = c.get(Calendar.MONTH);
        month += 1;
        int day = c.get(Calendar.DATE);
        mYearPicker.setFocusable(true);
        mYearPicker.setFocusableInTouchMode(true);
        mYearPicker.setMinValue(year - 6);
        mYearPicker.setMaxValue(year);
        // The year value is set before the day range is computed, because getDays reads the year
        // picker.
        mYearPicker.setValue(year);
        mYearPicker.setOnValueChangedListener(mYearPickerListener);

        mMonthPicker.setFocusable(true);
        mMonthPicker.setFocusableInTouchMode(true);
        mMonthPicker.setMinValue(1);
        mMonthPicker.setMaxValue(12);
        mMonthPicker.setValue(month);
        mMonthPicker.setOnValueChangedListener(mMonthPickerListener);

        mDayPicker.setFocusable(true);
        mDayPicker.setFocusableInTouchMode(true);
        mDayPicker.setMinValue(1);
        mDayPicker.setMaxValue(getDays(month));
        mDayPicker.setValue(day);
    }

    private HorizontalNumberPicker.OnValueChangeListener mYearPickerListener = new HorizontalNumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(HorizontalNumberPicker picker, int oldVal, int newVal) {
            // A year change can only alter February's length. For example, moving from 2024 to
            // 2023 with month 2 drops the maximum from 29 to 28.
            if (mDayPicker != null) {
                mDayPicker.setMaxValue(getDays(mMonthPicker.getValue()));
            }
        }
    };

    private HorizontalNumberPicker.OnValueChangeListener mMonthPickerListener = new HorizontalNumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(HorizontalNumberPicker picker, int oldVal, int newVal) {
            if (mDayPicker != null) {
                mDayPicker.setMaxValue(getDays(picker.getValue()));
            }
        }
    };

    // Number of days in the given month of the currently selected year.
    private int getDays(int month) {
        int days = 31;

        switch (month) {
        case 2:
            // Gregorian leap rule: divisible by 4 but not by 100, or divisible by 400. So 2000
            // gives 29 days and 1900 gives 28.
            days = ((mYearPicker.getValue() % 4 == 0 && mYearPicker.getValue() % 100 != 0) || mYearPicker
                    .getValue() % 400 == 0) ? 29 : 28;
            break;
        case 4:
        case 6:
        case 9:
        case 11:
            days = 30;
            break;
        // Any month not listed above, including a value outside 1..12, gets 31 days.
        default:
            days = 31;
        }

        return days;
    }

    private void setupViews() {
        mDayPicker = (HorizontalNumberPicker)findViewById(R.id.birth_day_picker);
        mMonthPicker = (HorizontalNumberPicker)findViewById(R.id.birth_month_picker);
        mYearPicker = (HorizontalNumberPicker)findViewById(R.id.birth_year_picker);
    }

    public void onClick_Back(View v) {
        finish();
    }

    public void onClick_Query(View v) {
        int day = mDayPicker.getValue();
        int month = mMonthPicker.getValue();
        int year = mYearPicker.getValue();

        Intent i = new Intent(this, HistoryDayInfoActivity.class);
        String dayStr = String.valueOf(day);
        String monthStr = String.valueOf(month);
        // Single digits are padded, so 5 March 2024 becomes "05-03-2024". The year is appended
        // unpadded.
        if (dayStr.length() < 2) {
            dayStr = "0" + dayStr;
        }
        if (monthStr.length() < 2) {
            monthStr = "0" + monthStr;
        }
        i.putExtra(HistoryDayInfoActivity.KEY_DATA_QUERY, dayStr + "-" + monthStr + "-" + year);
        startActivity(i);
    }
}
