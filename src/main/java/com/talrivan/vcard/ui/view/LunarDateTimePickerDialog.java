/*
 * Builds a lunar date picker from three WheelViews. The year list covers AlarmCalendar's range.
 * The month list is rebuilt for each year, with the leap month inserted after its ordinary month,
 * and the day list is rebuilt for the chosen month. Change listeners are added only after today's
 * date is placed, so construction triggers no rebuilds. Turning the year wheel rebuilds months and
 * then days; turning the month wheel rebuilds only days.
 */
package com.talrivan.vcard.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.talrivan.vcard.R;
import com.talrivan.vcard.ui.activity.alarm.util.AlarmCalendar;
import com.talrivan.vcard.ui.activity.alarm.util.AlarmUtil;
import com.talrivan.vcard.ui.activity.alarm.util.LunarCalendar2;
import com.talrivan.vcard.ui.view.wheel.LunarNumericWheelAdapter;
import com.talrivan.vcard.ui.view.wheel.OnWheelChangedListener;
import com.talrivan.vcard.ui.view.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lunar date picker on three wheels, starting at today; a year's leap month follows the month of
 * the same number. Returns month 1..12, day 1..30 and whether the month is the leap one.
 */
public class LunarDateTimePickerDialog extends AlertDialog implements OnWheelChangedListener {

	public interface OnLunarDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, boolean isLeapMonth);
	}

	private final WheelView mYear, mMonth, mDay;

	public LunarDateTimePickerDialog(Context context, final OnLunarDateTimeSetListener listener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.time_layout, null);
		setView(view);
		mYear = (WheelView) view.findViewById(R.id.year);
		mMonth = (WheelView) view.findViewById(R.id.month);
		mDay = (WheelView) view.findViewById(R.id.day);

		LunarCalendar2 today = new LunarCalendar2(Calendar.getInstance());
		List<String> years = new ArrayList<String>();
		for (int y = AlarmCalendar.MIN_YEAR; y <= AlarmCalendar.MAX_YEAR; y++) {
			years.add(y + "年");
		}
		mYear.setAdapter(new LunarNumericWheelAdapter(years));
		// The wheel position is the year minus MIN_YEAR. getYear reverses this.
		mYear.setCurrentItem(today.year - AlarmCalendar.MIN_YEAR);
		updateMonths();
		int leap = AlarmCalendar.leapMonth(today.year);
		// Steps past the inserted leap entry when today falls after the leap month or when
		// get_leap() returns non-empty text. For example, with leap month 4, today's fifth month
		// is at position 5.
		mMonth.setCurrentItem(today.month - 1 + (leap != 0 && today.month > leap || today.get_leap().length() > 0 ? 1 : 0));
		updateDays();
		mDay.setCurrentItem(today.day - 1);
		mYear.addChangingListener(this);
		mMonth.addChangingListener(this);

		setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDateTimeSet(getYear(), getMonth(), mDay.getCurrentItem() + 1, isLeap());
			}
		});
		setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		if (wheel == mYear) {
			updateMonths();
		}
		updateDays();
	}

	private int getYear() {
		return AlarmCalendar.MIN_YEAR + mYear.getCurrentItem();
	}

	/** Month 1..12 at the month wheel's position: the leap month takes the place after its month. */
	private int getMonth() {
		int leap = AlarmCalendar.leapMonth(getYear());
		int item = mMonth.getCurrentItem();
		// With leap month 4: position 3 is month 4, position 4 is leap month 4 (isLeap is true),
		// and position 5 is month 5.
		return leap != 0 && item >= leap ? item : item + 1;
	}

	private boolean isLeap() {
		int leap = AlarmCalendar.leapMonth(getYear());
		return leap != 0 && mMonth.getCurrentItem() == leap;
	}

	private void updateMonths() {
		int leap = AlarmCalendar.leapMonth(getYear());
		List<String> months = new ArrayList<String>();
		for (int m = 1; m <= 12; m++) {
			months.add(AlarmUtil.getMonth(m) + "月");
			if (m == leap) {
				months.add("闰" + AlarmUtil.getMonth(m) + "月");
			}
		}
		mMonth.setAdapter(new LunarNumericWheelAdapter(months));
		// setAdapter keeps the old position, so this clamps it into the new list. The position is
		// kept, not the month it showed, so a year with a different leap month can shift the
		// meaning of that position.
		mMonth.setCurrentItem(mMonth.getCurrentItem());
	}

	private void updateDays() {
		List<String> days = new ArrayList<String>();
		for (int d = 1; d <= AlarmCalendar.monthDays(getYear(), getMonth(), isLeap()); d++) {
			days.add(AlarmUtil.getChinaDayString(d));
		}
		mDay.setAdapter(new LunarNumericWheelAdapter(days));
		// Clamps the kept day position. For example, day 30 becomes day 29 when the new month is
		// shorter.
		mDay.setCurrentItem(mDay.getCurrentItem());
	}
}
