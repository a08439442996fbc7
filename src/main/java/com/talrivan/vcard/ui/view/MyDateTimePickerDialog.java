/*
 * Builds a Gregorian date picker from three WheelViews whose positions map directly to values: the
 * year is the position plus MIN_YEAR, the month and day are the position plus one. The day list is
 * rebuilt whenever the year or month wheel changes, with Calendar giving the month's length.
 * Listeners are added only after today is placed.
 */
package com.talrivan.vcard.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.talrivan.vcard.R;
import com.talrivan.vcard.ui.activity.alarm.util.AlarmCalendar;
import com.talrivan.vcard.ui.view.wheel.LunarNumericWheelAdapter;
import com.talrivan.vcard.ui.view.wheel.OnWheelChangedListener;
import com.talrivan.vcard.ui.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Solar date picker on three wheels, starting at today; the month it returns is 1..12.
 */
public class MyDateTimePickerDialog extends AlertDialog implements OnWheelChangedListener {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth);
	}

	private final WheelView mYear, mMonth, mDay;

	public MyDateTimePickerDialog(Context context, final OnDateTimeSetListener listener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.time_layout, null);
		setView(view);
		mYear = (WheelView) view.findViewById(R.id.year);
		mMonth = (WheelView) view.findViewById(R.id.month);
		mDay = (WheelView) view.findViewById(R.id.day);

		Calendar today = Calendar.getInstance();
		mYear.setAdapter(new LunarNumericWheelAdapter(numbers(AlarmCalendar.MIN_YEAR, AlarmCalendar.MAX_YEAR, "年")));
		mYear.setCurrentItem(today.get(Calendar.YEAR) - AlarmCalendar.MIN_YEAR);
		mMonth.setAdapter(new LunarNumericWheelAdapter(numbers(1, 12, "月")));
		// Calendar.MONTH is zero-based, which matches the wheel position directly.
		mMonth.setCurrentItem(today.get(Calendar.MONTH));
		updateDays();
		mDay.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
		mYear.addChangingListener(this);
		mMonth.addChangingListener(this);

		setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDateTimeSet(AlarmCalendar.MIN_YEAR + mYear.getCurrentItem(), mMonth.getCurrentItem() + 1,
						mDay.getCurrentItem() + 1);
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		updateDays();
	}

	private void updateDays() {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// clear removes the current time fields, so only year, month and day 1 are set. February
		// of a leap year then gives a maximum of 29.
		cal.set(AlarmCalendar.MIN_YEAR + mYear.getCurrentItem(), mMonth.getCurrentItem(), 1);
		mDay.setAdapter(new LunarNumericWheelAdapter(numbers(1, cal.getActualMaximum(Calendar.DAY_OF_MONTH), "日")));
		// Keeps the day position but clamps it into the new list. For example, day 31 becomes day
		// 30 when moving to April.
		mDay.setCurrentItem(mDay.getCurrentItem());
	}

	private static List<String> numbers(int from, int to, String unit) {
		List<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(i + unit);
		}
		return list;
	}
}
