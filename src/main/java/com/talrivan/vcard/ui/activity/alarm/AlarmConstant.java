package com.talrivan.vcard.ui.activity.alarm;

/**
 * 闹钟相关的常量
 */
public class AlarmConstant {

	/**闹钟**/
	public static final String ALARM = "alarm";
	/**普通闹钟**/
	public static final int ALARM_NORMAL = 0;
	/**节日闹钟**/
	public static final int ALARM_FEST = 1;
	/*** 闹钟id */
	public static final String ALARM_ID = "alarm_id";
	/*** 闹钟类型  */
	public static final String ALARM_TYPE = "alarm_type";
	/*** 模式 */
	public static final String MODE = "mode";
	/*** 提醒响应的类名 */
	public static final String CLASS_NAME = "class_name";
	/*** 提醒响应的action */
	public static final String REMIND_ACTION_KEY = "action";
	/*** 提醒action的前缀 */
	public static final String REMIND_ACTION_PREFIX = "REMIND_ALARM_";
	/*** 系统启动标记 */
	public static final String REMIND_SYSTEM_ON_BOOT = "boot";
	/** 同步完成广播 */
	public static final String SYNC_FINISHED = "com.broadcast.sync.finished";
	
}
