/*
 * Shows a mixed list of alarms and holidays, each with the number of days left until its next
 * occurrence. getView sends alarms marked top to a pinned layout and every other item to a normal
 * layout. Both layouts count days through getRemainDay, turning lunar dates into solar month and
 * day first. In normal alarm rows a touch listener tells swipes from taps: a left swipe slides the
 * row with moveBox and enables its delete button, and a tap opens AddAlarmActivity to edit the
 * alarm. A delete click posts a message to the handler given through setHandler, so setHandler
 * must be called before any delete can be clicked.
 */
package com.talrivan.vcard.ui.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrivan.vcard.R;
import com.talrivan.vcard.data.model.Alarm;
import com.talrivan.vcard.data.model.BaseAlarm;
import com.talrivan.vcard.data.model.Holiday;
import com.talrivan.vcard.ui.activity.BaseActivity;
import com.talrivan.vcard.ui.activity.alarm.AddAlarmActivity;
import com.talrivan.vcard.ui.activity.alarm.AlarmConstant;
import com.talrivan.vcard.ui.activity.alarm.util.AlarmUtil;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsAlarmActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * @ClassName: AlarmAdapter
 * @Description: 节日提醒adapter
 *
 */
public class AlarmAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Indexed 0 for Sunday through 6 for Saturday, matching the index getWeekDay derives from
	 * DAY_OF_WEEK.
	 */
	private static final String[] WEEKDAYS = { "星期日", "星期一", "星期二", "星期三",
		"星期四", "星期五", "星期六" };
    
	//存放 闹铃信息 列表
	private List<BaseAlarm> mAlarmList = new ArrayList<BaseAlarm>();
	private BaseActivity mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Supplied by the host through setHandler and the target of delete messages; it stays null
	 * until set.
	 */
	private Handler mHandler;
    
    /**
     * Indexed by digit value 0 to 9. Pinned rows use these images to draw the day count as three
     * separate digits.
     */
    public static final int[] NUMBER_IMAGES = new int[] { 
		R.drawable.number_0, R.drawable.number_1,
		R.drawable.number_2, R.drawable.number_3,
		R.drawable.number_4, R.drawable.number_5,
		R.drawable.number_6, R.drawable.number_7,
		R.drawable.number_8, R.drawable.number_9};

	public AlarmAdapter(BaseActivity context, List<BaseAlarm> alarmList) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mAlarmList = alarmList;
	}
	
	/** 
	 * @Title getCount
	 * @Description 获取列表个数
	 * @return
	 */
	@Override
	public int getCount() {
		return mAlarmList.size();
	}
	
	/** 
	 * @Title getItem
	 * @Description 获取列表元素
	 * @param position
	 * @return
	 */
	@Override
	public Object getItem(int position) {
		return mAlarmList.get(position);
	}
	
	/** 
	 * @Title getItemId
	 * @Description 获取列表元素id
	 * @param position
	 * @return
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 设置列表数据
	 * @param alarmList
	 */
	public void setAlarmList(List<BaseAlarm> alarmList) {
		// Only swaps the reference and does not notify, so the caller must call
		// notifyDataSetChanged before the rows redraw.
		this.mAlarmList = alarmList;
	}


	/**
     * 
     * @Description 获取列表项视图
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast to Alarm relies on every ALARM_NORMAL item being an Alarm. Only those items can
		// be pinned; holidays always get the normal layout.
		if (mAlarmList.get(position).alarmType == AlarmConstant.ALARM_NORMAL) {
			Alarm alarm = (Alarm) mAlarmList.get(position);
			if (alarm.isTop == 1) {
				return getTopAlarmListView(position, convertView, parent);
			} else {
				return getNormalAlarmListView(position, convertView, parent);
			}
		} else {
			return getNormalAlarmListView(position, convertView, parent); 
		}
        
	}
	
	/**
	 * 获取置顶闹铃项
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getTopAlarmListView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is not used, so each row gets its
		// own fresh holder.
		View view = mInflater.inflate(R.layout.listitem_alarm_item_top, parent, false);
		AlarmViewHolderTop holder = new AlarmViewHolderTop();
		holder.alarmTitle = (TextView)view.findViewById(R.id.top_alarm_title);
		holder.alarmTime = (TextView)view.findViewById(R.id.top_date);
		holder.alarmRemainDayHundred = (ImageView)view.findViewById(R.id.top_day_num_hundred);
		holder.alarmRemainDayTen = (ImageView)view.findViewById(R.id.top_day_num_ten);
		holder.alarmRemainDaySingle = (ImageView)view.findViewById(R.id.top_day_num_single);
		holder.comments = (ImageView)view.findViewById(R.id.top_comments);
		view.setTag(holder);
		
		// 填充数据
		if ( mAlarmList.get(position).alarmType == AlarmConstant.ALARM_NORMAL) {
			Alarm alarm = (Alarm) mAlarmList.get(position);
			holder.alarmTitle.setText(alarm.title);
			String dateString = AlarmUtil.getDateString(alarm.isLunar, alarm.notifyMonth, alarm.notifyDay);
			holder.alarmTime.setText(dateString);
			
			int alarmRemainDay = 0;
			int notifyMonth = alarm.notifyMonth;
            int notifyDay =alarm.notifyDay;
			if (1 == alarm.isLunar) {
				// The next solar date of the lunar month and day, whatever year is stored; only
				// its month and day are used. getRemainDay places that date in the current or the
				// next year.
				int[] dates = AlarmUtil.getNextSolarDate(notifyMonth, notifyDay - 1);
				notifyMonth = dates[1];
				notifyDay = dates[2];
			}
			// getRemainDay works on a solar month and day, which is why the lunar case is
			// converted above.
			alarmRemainDay = getRemainDay(notifyMonth, notifyDay);
			
			// The count is split into digits, so 127 becomes 1, 2 and 7. getRemainDay looks at
			// most about a year ahead, which keeps the hundreds digit inside the ten images.
			int num_hundred = alarmRemainDay / 100;
			int num_ten = (alarmRemainDay % 100) / 10;
			int num_single = (alarmRemainDay % 10);
			holder.alarmRemainDayHundred.setImageResource(NUMBER_IMAGES[num_hundred]);
			holder.alarmRemainDayTen.setImageResource(NUMBER_IMAGES[num_ten]);
			holder.alarmRemainDaySingle.setImageResource(NUMBER_IMAGES[num_single]);
			
			int commentsVisibility = View.VISIBLE;
			// The comment icon shows only for a non-empty note; a null or empty note hides it.
			if (TextUtils.isEmpty(alarm.note)) {
				commentsVisibility = View.GONE;
			}
			holder.comments.setVisibility(commentsVisibility);
			view.setClickable(true);
		} else {
			// Any item that is not a normal alarm is treated as a Holiday. It never shows a
			// comment icon and the row is not clickable.
			Holiday holiday = (Holiday) mAlarmList.get(position);
			holder.alarmTitle.setText(holiday.holidayName);
			String dateString = AlarmUtil.getDateString(holiday.isLunar, holiday.holidayMonth, holiday.holidayDay);
			holder.alarmTime.setText(dateString);
			int alarmRemainDay = 0;
			int notifyMonth = holiday.holidayMonth;
            int notifyDay =holiday.holidayDay;
			if (1 == holiday.isLunar) {
				int[] dates = AlarmUtil.getNextSolarDate(notifyMonth, notifyDay - 1);
				notifyMonth = dates[1];
				notifyDay = dates[2];
			}
			alarmRemainDay = getRemainDay(notifyMonth, notifyDay);
			
			int num_hundred = alarmRemainDay / 100;
			int num_ten = (alarmRemainDay % 100) / 10;
			int num_single = (alarmRemainDay % 10);
			holder.alarmRemainDayHundred.setImageResource(NUMBER_IMAGES[num_hundred]);
			holder.alarmRemainDayTen.setImageResource(NUMBER_IMAGES[num_ten]);
			holder.alarmRemainDaySingle.setImageResource(NUMBER_IMAGES[num_single]);
			holder.comments.setVisibility(View.GONE);
			view.setClickable(false);
		}
		
		return view;
	}
	
	/**
	 * 获取普通（非置顶）闹钟项
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	private View getNormalAlarmListView(final int position, View convertView, ViewGroup parent) {
		// Fresh inflation again, as in the pinned view. The touch listener is attached only to
		// normal alarms, so holiday rows get no swipe or tap handling.
		View view = mInflater.inflate(R.layout.listitem_alarm_item_normal, parent, false);
        if (mAlarmList.get(position).alarmType == AlarmConstant.ALARM_NORMAL) {
		view.setOnTouchListener(new View.OnTouchListener() {
				 // Each inflated row gets its own listener, so these fields are per-row state.
				 // downX is the press position, upX the release position, and hasMoved records
				 // whether the row is currently slid open.
				 float downX = 0;
				 float upX = 0;
				 boolean hasMoved = false;
				 
				 public boolean onTouch(View v, MotionEvent event) {
					  
					 switch (event.getAction()) {
					 case MotionEvent.ACTION_DOWN:
						 downX = event.getX();
						 break;
					 case MotionEvent.ACTION_UP:
						 RelativeLayout alarmBox = (RelativeLayout)v.findViewById(R.id.alarm_item_box);
						 ImageView deleteBtn = (ImageView)v.findViewById(R.id.alarm_btn_delete);
						 upX = event.getX();
						 if (!hasMoved) {
							 // Example: a press at x=200 released at x=170 moves 30 > 20 pixels
							 // left, so a closed row slides open. A smaller or rightward movement
							 // counts as a tap and opens the editor instead.
							 if (downX - upX > 20) {
								 moveBox(1, alarmBox);
								 hasMoved = true;
								 deleteBtn.setEnabled(true);
							 } else {
								// The alarm is read from the box's tag, which is set when the row
								// is filled below.
								BaseAlarm alarmInfo = (BaseAlarm) alarmBox.getTag();
		    					if ( alarmInfo.alarmType == AlarmConstant.ALARM_NORMAL) {
		    						Alarm alarm = (Alarm) alarmInfo;
		    					    Intent intent = new Intent(mContext, AddAlarmActivity.class);
		    	    				Bundle bundle = new Bundle();
		    	    				bundle.putInt("mode", 2);
		    	    				bundle.putParcelable("alarm", alarm);
		    	    				intent.putExtras(bundle);
		    	    				// Mode 2 with the alarm as a parcelable opens the editor on
		    	    				// this alarm. The result comes back to the host under
		    	    				// REQUEST_CODE_UPDATE_NOTIFY.
		    	    				mContext.startActivityForResult(intent, MainTabsAlarmActivity.REQUEST_CODE_UPDATE_NOTIFY);
		    					}
							 }
						 } else {
							 // While the row is open, a rightward move of more than 20 pixels
							 // slides it back and disables delete. Any other release counts as a
							 // tap and still opens the editor.
							 if (upX - downX > 20) {
								 moveBox(-1, alarmBox);
								 hasMoved = false;
								 deleteBtn.setEnabled(false);
							 } else {
								BaseAlarm alarmInfo = (BaseAlarm) alarmBox.getTag();
		    					if ( alarmInfo.alarmType == AlarmConstant.ALARM_NORMAL) {
		    						Alarm alarm = (Alarm) alarmInfo;
		    					    Intent intent = new Intent(mContext, AddAlarmActivity.class);
		    	    				Bundle bundle = new Bundle();
		    	    				bundle.putInt("mode", 2);
		    	    				bundle.putParcelable("alarm", alarm);
		    	    				intent.putExtras(bundle);
		    	    				mContext.startActivityForResult(intent, MainTabsAlarmActivity.REQUEST_CODE_UPDATE_NOTIFY);
		    					}
							 }
						 }
						 break;
					 }
					 // Returning true consumes every touch event, so the row responds only through
					 // this listener.
					 return true;
				 }
			 });
         }
		AlarmViewHolder holder = new AlarmViewHolder();
		holder.alarmTitle = (TextView)view.findViewById(R.id.alarm_title);
		holder.alarmTime = (TextView)view.findViewById(R.id.alarm_time);
		holder.alarmRemainDay = (TextView)view.findViewById(R.id.alarm_remain_day);
		holder.comments = (ImageView) view.findViewById(R.id.comments);
		holder.delete = (ImageView)view.findViewById(R.id.alarm_btn_delete);
		// Delete starts disabled and only the left swipe enables it, so it cannot fire while it is
		// hidden.
		holder.delete.setEnabled(false);
		view.setTag(holder);
		
		// 填充数据		
		if ( mAlarmList.get(position).alarmType == AlarmConstant.ALARM_NORMAL) {
			Alarm alarm = (Alarm) mAlarmList.get(position);
			holder.alarmTitle.setText(alarm.title);
			String dateString = AlarmUtil.getDateString(alarm.isLunar, alarm.notifyMonth, alarm.notifyDay);
			holder.alarmTime.setText(dateString);			
			
			int alarmRemainDay = 0;
			int notifyMonth = alarm.notifyMonth;
            int notifyDay =alarm.notifyDay;
			if (1 == alarm.isLunar) {
				int[] dates = AlarmUtil.getNextSolarDate(notifyMonth, notifyDay - 1);
				notifyMonth = dates[1];
				notifyDay = dates[2];
			}
			alarmRemainDay = getRemainDay(notifyMonth, notifyDay);
			holder.alarmRemainDay.setText(String.valueOf(alarmRemainDay));
			holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The alarm id is cast to int and carried in arg1. mHandler must already be
					// set, or sendMessage is called on null.
					Message msg = new Message();
					msg.what = MainTabsAlarmActivity.MSG_DELETE_ALARM;
					long id = ((Alarm) mAlarmList.get(position)).id;
					msg.arg1 = (int) id;
					mHandler.sendMessage(msg);
			}
		});
			
			int commentsVisibility = View.VISIBLE;
			if (TextUtils.isEmpty(alarm.note)) {
				commentsVisibility  = View.GONE;
			}
			holder.comments.setVisibility(commentsVisibility);
			
			RelativeLayout alarmBox = (RelativeLayout)view.findViewById(R.id.alarm_item_box);
			// The touch listener's tap branch finds the alarm through this tag.
			alarmBox.setTag(alarm);
		} else {
			Holiday holiday = (Holiday) mAlarmList.get(position);
	       
			holder.alarmTitle.setText(holiday.holidayName);
			String dateString = AlarmUtil.getDateString( holiday.isLunar,holiday.holidayMonth, holiday.holidayDay);
			holder.alarmTime.setText(dateString);			
			
			int alarmRemainDay = 0;
			int notifyMonth = holiday.holidayMonth;
            int notifyDay =holiday.holidayDay;
			if (1 == holiday.isLunar) {
				int[] dates = AlarmUtil.getNextSolarDate(notifyMonth, notifyDay - 1);
				notifyMonth = dates[1];
				notifyDay = dates[2];
			}
			alarmRemainDay = getRemainDay(notifyMonth, notifyDay);
			holder.alarmRemainDay.setText(String.valueOf(alarmRemainDay));	
			holder.comments.setVisibility(View.GONE);
			
			RelativeLayout alarmBox = (RelativeLayout)view.findViewById(R.id.alarm_item_box);
			alarmBox.setTag(holiday);
		}
		
		return view;
	}
	

	/**
	 * A positive direction slides the box 50 pixels left, and anything else slides it 50 pixels
	 * right, back to its resting place. Both use a 500 ms overshoot animation.
	 */
	private void moveBox(final int direction, final RelativeLayout alarmBox) {
		TranslateAnimation move = null;
		if (direction > 0) {
		 move = new TranslateAnimation(
				 Animation.ABSOLUTE, 0,
				 Animation.ABSOLUTE, -50,
				 Animation.ABSOLUTE, 0,
				 Animation.ABSOLUTE, 0);
		}else {
			move = new TranslateAnimation(
					 Animation.ABSOLUTE, 0,
					 Animation.ABSOLUTE, 50,
					 Animation.ABSOLUTE, 0,
					 Animation.ABSOLUTE, 0);
		}
        move.setInterpolator(new OvershootInterpolator());
        move.setDuration(500);

        move.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					// A TranslateAnimation moves only the drawing, so on completion the animation
					// is cleared and the box is laid out at its final left, -50 when open and 0
					// when closed. Its top and size are kept, and the offset stays after the
					// animation ends.
					int left = 0;
					if (direction > 0) {
						left = -50;
					} else {
						left = 0;
					}
					int top = alarmBox.getTop();
					int width = alarmBox.getWidth();
					int height = alarmBox.getHeight();
					
					alarmBox.clearAnimation();
					alarmBox.layout(left, top, left + width, top + height);
				}
			});
        alarmBox.startAnimation(move);
        
	}
	
   
    /**
     * MARK 闹钟内部视图变量声明
     *
     */
	class AlarmViewHolder {
		TextView alarmTitle; 
		TextView alarmTime;
		TextView alarmRemainDay;
		ImageView comments;
		ImageView delete;
	}
	
	
    /**
     * 置顶闹钟项视图变量声明
     *
     */
	public class AlarmViewHolderTop {
		ImageView alarmRemainDayHundred;
		ImageView alarmRemainDayTen;
		ImageView alarmRemainDaySingle;	
		TextView alarmTitle;
		TextView alarmTime;
		ImageView comments;
	}


	
	/**
	 * Returns the days from today to the next occurrence of the given month and day, with today
	 * counting as 0. Dates earlier in the year roll over to next year.
	 */
	private int getRemainDay(int notifyMonth, int notifyDay) {
		int bir_month, bir_day, bir_year, year, month, day;
		Long margin = 1L;
		Calendar myCalendar = Calendar.getInstance();
		year = myCalendar.get(Calendar.YEAR);
		month = myCalendar.get(Calendar.MONTH)+1;
		day = myCalendar.get(Calendar.DAY_OF_MONTH);
		bir_month = notifyMonth;
		bir_day = notifyDay;
		bir_year = year;
		
		// A later month falls in the current year. Example: from 10 March to 15 May is 21 + 30 +
		// 15 = 66 days.
		if (month < bir_month) {
			bir_year = year;
			// Millisecond difference divided by 86,400,000 and rounded, so a day an hour short
			// across a DST change still counts.
			margin = Math.round((getDate(bir_year, bir_month, bir_day).getTime() - getDate(
					year, month, day).getTime())
					/ (1000 * 60 * 60 * 24.0));
		} else if (month == bir_month) {
			// Within the same month the plain difference is used, so the 3rd to the 15th gives 12.
			// A day already past is measured to the same date next year.
			if (day <= bir_day) {
				margin = (long) (bir_day - day);
			} else {
				bir_year = year + 1;
				margin = Math.round((getDate(bir_year, bir_month, bir_day).getTime() - getDate(
						year, month, day).getTime()) / (1000 * 60 * 60 * 24.0));
			}
		} else {
			// An earlier month has already passed, so the target moves to next year.
			bir_year = year + 1;
			margin = Math.round((getDate(bir_year, bir_month, bir_day).getTime() - getDate(year,
					month, day).getTime()) / (1000 * 60 * 60 * 24.0));
		}
		// The boxed Long is unboxed and then narrowed to int.
		return (int)(long)margin;
	}
	
	/**
	 * The string is built without zero padding, for example year-3-5, which the yyyy-MM-dd pattern
	 * still parses. A parse failure prints the stack trace and returns null.
	 */
	private Date getDate(int year, int month, int day) {
		Date date = null;
		String temp = year + "-" + month + "-" + day;
		SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd");
		try {
			date = formatDate.parse(temp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return date;
	}
	
	@SuppressWarnings("unused")
	private String getWeekDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives a WEEKDAYS
		// index. Anything below zero is clamped to Sunday.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		return WEEKDAYS[w];
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void setHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view's tag must hold an Alarm. The editor then opens exactly as a row tap
		// does, in mode 2 with the same request code.
		Alarm alarmInfo = (Alarm) v.getTag();
        Intent intent = new Intent(mContext,AddAlarmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 2);
        bundle.putParcelable("alarm", alarmInfo);
        intent.putExtras(bundle);
        mContext.startActivityForResult(intent, MainTabsAlarmActivity.REQUEST_CODE_UPDATE_NOTIFY);
	}
}
