/*
 * Date and time picker popup made of five wheels: year, month, day, hour and minute. The Type
 * chosen in the constructor hides the wheels it doesn't need. Each wheel's item index maps to a
 * value: year is startYear plus the index, month and day are the index plus one, and hour and
 * minute are the index itself. setPicker rebuilds every adapter and selection, and it is the
 * shared path for the constructor, setRange, setTime and the dated showAtLocation. The year and
 * month listeners keep the day wheel's length right for the chosen month. On submit, getTime's
 * text is parsed into a Date and passed to OnTimeSelectListener with the popup's tag and flag.
 */
package com.bellebex.ultimatefram.view.pupupwindow;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bellebex.ultimatefram.R;
import com.bellebex.ultimatefram.util.Compatible;
import com.bellebex.ultimatefram.util.DateFormat;
import com.bellebex.ultimatefram.util.InputHelper;
import com.bellebex.ultimatefram.view.wheel.OnWheelChangedListener;
import com.bellebex.ultimatefram.view.wheel.WheelView;
import com.bellebex.ultimatefram.view.wheel.adapters.NumericWheelAdapter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Listens to clicks on the submit and cancel views of the inflated layout.
 */
public class TimePopupWindow extends UltimatePopupWindow implements View.OnClickListener {

    public enum Type {
        /**
         * 全部
         */
        ALL,
        /**
         * 年 月 日
         */
        YEAR_MONTH_DAY,
        /**
         * 时 分
         */
        HOURS_MINS,
        /**
         * 月 日 时 分
         */
        MONTH_DAY_HOUR_MIN
    }

    /**
     * Decides which wheels setPicker hides; it must be set before setPicker runs, because the
     * switch there reads it.
     */
    private Type type;

    /**
     * These fields are reassigned by every setPicker call from the same layout ids, so they always
     * point at the same views.
     */
    private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;

    /**
     * The year range is inclusive. setRange rebuilds the wheels at once and keeps the selected
     * date.
     */
    private int startYear = 1950;
    private int endYear = 2050;

    /**
     * Called only when the submit view is clicked.
     */
    private OnTimeSelectListener timeSelectListener;

    public TimePopupWindow(Context context, Type type) {
        super(context, R.layout.lay_popup_timepicker, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Runs after the base constructor, which has already called initView and initEvent, so the
        // layout exists when setPicker looks up the wheels.
        initWithType(type);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {
        setAnimationStyle(R.style.DialogTransBottomAnim);
        setOnClick(this, R.id.tv_submit, R.id.tv_cancel);
        Compatible.compatHeight(((ViewGroup) findViewById(R.id.tv_submit).getParent()), 150);
    }

    /**
     * Calendar.MONTH counts from 0, which matches the month wheel's index; DAY_OF_MONTH counts
     * from 1, and setPicker subtracts 1 from it.
     */
    private void initWithType(Type type) {
        this.type = type;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Reads the selected year using the old startYear before replacing it; for example, index 74
     * with start 1950 is 2024, which becomes index 24 after setRange(2000, 2030).
     */
    public void setRange(int startYear, int endYear) {
        int year = yearWheel.getCurrentItem() + this.startYear;
        this.startYear = startYear;
        this.endYear = endYear;
        // The day index gets 1 added back because setPicker subtracts 1 from the day it is given.
        setPicker(year, monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1, hourWheel.getCurrentItem(), minuteWheel.getCurrentItem());
    }

    /**
     * A null date selects the current time.
     */
    public void setTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTime(date);
        }

        setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }

    /**
     * Sets the wheels to the given date (or to now when it is null), then shows the popup through
     * the override below.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar calendar = Calendar.getInstance();
        if (date == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        } else {
            calendar.setTime(date);
        }
        setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        update();
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * Hides the soft keyboard for the parent before showing, so the keyboard doesn't sit over the
     * bottom-anchored wheels.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        InputHelper.hideInput(parent);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_submit) {
            if (timeSelectListener != null) {
                Log.i("TimePopupWindow", getTime());
                // getTime never returns null or an empty string here, because it always adds the
                // year, month, day, hour and minute numbers.
                if (!"".equals(getTime()) && getTime() != null) {
                    timeSelectListener.onTimeSelect(DateFormat.parseDate(getTime(), "yyyy-MM-dd HH:mm"), getTag(), getFlag());
                }
            }
        }
        // Every click, submit or cancel, closes the popup, and the submit click reports its date
        // first.
        this.dismiss();
    }

    /**
     * Expects a 0-based month and a 1-based day, the same numbering Calendar uses.
     */
    public void setPicker(int year, int month, int day, int h, int m) {
        // 添加大小月月份并将其转换为list,方便之后的判断
        String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
        String[] months_little = {"4", "6", "9", "11"};

        // Months are compared as decimal strings of month plus one against these lists; any month
        // in neither list is February.
        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // 年
        final Context context = getContext();
        yearWheel = (WheelView) findViewById(R.id.year);
        yearWheel.setViewAdapter(new NumericWheelAdapter(context, startYear, endYear));
        yearWheel.setLabel(context.getString(R.string.text_year));
        // Converts the year into an index; for example, 2024 with startYear 1950 selects index 74.
        yearWheel.setCurrentItem(year - startYear);

        // 月
        monthWheel = (WheelView) findViewById(R.id.month);
        monthWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 12));
        monthWheel.setLabel(context.getString(R.string.text_month));
        monthWheel.setCurrentItem(month);

        // 日
        dayWheel = (WheelView) findViewById(R.id.day);
        // The day wheel is 31 long for the long months and 30 long for April, June, September and
        // November; February has 29 days in a leap year and 28 otherwise, so 2000 gets 29 and 1900
        // gets 28.
        if (list_big.contains(String.valueOf(month + 1))) {
            dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
        } else if (list_little.contains(String.valueOf(month + 1))) {
            dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 29));
            } else {
                dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 28));
            }
        }
        dayWheel.setLabel(context.getString(R.string.text_day));
        // The day wheel is 0-based, so day 5 selects index 4.
        dayWheel.setCurrentItem(day - 1);

        // 时
        hourWheel = (WheelView) findViewById(R.id.hour);
        hourWheel.setViewAdapter(new NumericWheelAdapter(context, 0, 23));
        hourWheel.setLabel(context.getString(R.string.text_hours));
        hourWheel.setCurrentItem(h);

        // 分
        minuteWheel = (WheelView) findViewById(R.id.min);
        minuteWheel.setViewAdapter(new NumericWheelAdapter(context, 0, 59));
        minuteWheel.setLabel(context.getString(R.string.text_minutes));
        minuteWheel.setCurrentItem(m);

        // 添加"年"监听
        OnWheelChangedListener wheelListenerYear = new OnWheelChangedListener() {
            // Runs when the year changes, and rebuilds the day list for the current month in the
            // new year, which only changes February's length.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Moves the day back to the first item before the adapter changes, so the
                // selection can't point past the end of a shorter month.
                dayWheel.setCurrentItem(0);
                // newValue is the wheel index, so startYear is added to get the actual year for
                // the leap year test.
                int year_num = newValue + startYear;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
                } else if (list_little.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                    dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
                } else {
                    if ((year_num % 4 == 0 && year_num % 100 != 0)
                            || year_num % 400 == 0)
                        dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 29));
                    else
                        dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 28));
                }
            }
        };
        // 添加"月"监听
        OnWheelChangedListener wheelListenerMonth = new OnWheelChangedListener() {
            // Runs when the month changes, and uses the year wheel's current year for February.
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Resets the day to the first item, as the year listener does, so that switching
                // from the 31st to a 30-day month stays in range.
                dayWheel.setCurrentItem(0);
                int month_num = newValue + 1;
                // 判断大小月及是否闰年,用来确定"日"的数据
                if (list_big.contains(String.valueOf(month_num))) {
                    dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 31));
                } else if (list_little.contains(String.valueOf(month_num))) {
                    dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 30));
                } else {
                    if (((yearWheel.getCurrentItem() + startYear) % 4 == 0 && (yearWheel.getCurrentItem() + startYear) % 100 != 0)
                            || (yearWheel.getCurrentItem() + startYear) % 400 == 0)
                        dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 29));
                    else
                        dayWheel.setViewAdapter(new NumericWheelAdapter(context, 1, 28));
                }
            }
        };
        // Each setPicker call adds new listeners to the wheels.
        yearWheel.addChangingListener(wheelListenerYear);
        monthWheel.addChangingListener(wheelListenerMonth);

        // ALL has no case here, so all five wheels stay visible.
        switch (type) {
            case YEAR_MONTH_DAY:
                hourWheel.setVisibility(View.GONE);
                minuteWheel.setVisibility(View.GONE);
                break;
            case HOURS_MINS:
                yearWheel.setVisibility(View.GONE);
                monthWheel.setVisibility(View.GONE);
                dayWheel.setVisibility(View.GONE);
                break;
            case MONTH_DAY_HOUR_MIN:
                yearWheel.setVisibility(View.GONE);
                break;
        }

        // 每个选择器可见的条目数
        int visibleItems = 6;
        // Each wheel shows seven rows at a time.
        monthWheel.setVisibleItems(visibleItems + 1);
        dayWheel.setVisibleItems(visibleItems + 1);
        yearWheel.setVisibleItems(visibleItems + 1);
        hourWheel.setVisibleItems(visibleItems + 1);
        minuteWheel.setVisibleItems(visibleItems + 1);
    }

    /**
     * Wheels exist from the constructor on, so this can be called at any time after construction.
     */
    public void setCyclic(boolean cyclic) {
        yearWheel.setCyclic(cyclic);
        monthWheel.setCyclic(cyclic);
        dayWheel.setCyclic(cyclic);
        hourWheel.setCyclic(cyclic);
        minuteWheel.setCyclic(cyclic);
    }

    /**
     * Builds an unpadded "year-month-day hour:minute" string; for example, indices 74, 2, 4, 9 and
     * 5 with startYear 1950 give "2024-3-5 9:5".
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        Log.i("TimePopupWindow mYear", yearWheel.getCurrentItem() + "");
        sb.append((yearWheel.getCurrentItem() + startYear)).append("-").append((monthWheel.getCurrentItem() + 1))
                .append("-").append((dayWheel.getCurrentItem() + 1)).append(" ").append(hourWheel.getCurrentItem())
                .append(":").append(minuteWheel.getCurrentItem());
        return sb.toString();
    }

    public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
        this.timeSelectListener = timeSelectListener;
    }

    /**
     * Gets the parsed date together with the popup's tag and flag, so one listener can tell
     * several pickers apart.
     */
    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, Object tag, int flag);
    }
}
