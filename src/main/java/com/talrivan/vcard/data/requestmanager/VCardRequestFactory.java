/*
 * Builds the DataDroid Request objects that the app hands to its request manager, with one static
 * method per server call. Each method creates a Request tagged with one of the REQUEST_TYPE
 * constants and stores its arguments under fixed string keys. VCardRequestService switches on that
 * type to pick the operation that runs it, so each type number must stay unique; 0 to 17 are in
 * use. The BUNDLE_EXTRA constants name keys in result Bundles. No method checks its arguments
 * before storing them.
 */
package com.talrivan.vcard.data.requestmanager;

import com.talrivan.vcard.data.model.Alarm;
import com.talrivan.vcard.data.model.UserUsed;
import com.foxykeep.datadroid.requestmanager.Request;

/**
 * @Title VCardRequestFactory
 */
public final class VCardRequestFactory {

	/**
	 * 结果 Bundle 中使用的键
	 */
	public static final String BUNDLE_EXTRA_DATA_BANNER = "com.talrivan.vcard.extra.banner";

	public static final String BUNDLE_EXTRA_DATA_RESULT = "com.talrivan.vcard.extra.boolean.result";
	
	public static final String BUNDLE_EXTRA_DATA_USER = "com.talrivan.vcard.extra.user";
	
	public static final String BUNDLE_EXTRA_DATA_USER_SEND_CARD = "com.talrivan.vcard.extra.user.send.card";
	
	public static final String BUNDLE_EXTRA_DATA_VERSION = "com.talrivan.vcard.extra.version";

	/**
	 * Carries the message of a VCardRequestException; VCardRequestService puts it in an otherwise
	 * empty Bundle.
	 */
	public static final String BUNDLE_EXTRA_ERROR_MESSAGE = "com.talrivan.vcard.extra.errorMessage";

	// 按修改时间获取类别
	public static final int REQUEST_TYPE_GET_CATEGORIES_BY_MODIFY_TIME = 1;
	// 按修改时间获取信封
	public static final int REQUEST_TYPE_GET_ENVELOPES_BY_MODIFY_TIME = 2;
	// 按修改时间获取音乐
	public static final int REQUEST_TYPE_GET_MUSICS_BY_MODIFY_TIME = 3;
	// 按修改时间获取扩展页
	public static final int REQUEST_TYPE_GET_PAGES_BY_MODIFY_TIME = 4;
	// 按修改时间获取标签
	public static final int REQUEST_TYPE_GET_TAGS_BY_MODIFY_TIME = 5;
	// 按修改时间获取贺卡
	public static final int REQUEST_TYPE_GET_CARDS_BY_MODIFY_TIME = 6;
	// 按修改时间获取全部数据
	public static final int REQUEST_TYPE_GET_DATA_BY_MODIFY_TIME = 7;
	
	// 发送贺卡
	public static final int REQUEST_TYPE_SEND_CARD = 8;
	
	// 获取最新版本信息
	public static final int REQUEST_TYPE_GET_LATEST_VERSION = 9;
	
	// 用户保存的贺卡
	public static final int REQUEST_TYPE_SAVED_CARD = 10;
	
	// 意见反馈
	public static final int REQUEST_TYPE_USER_FEEDBACK = 11;
	
	// banner
	public static final int REQUEST_TYPE_GET_BANNER = 12;
	
	// 获取节假日
	public static final int REQUEST_TYPE_GET_HOLIDAY = 13;
	
	// 获取提醒
	public static final int REQUEST_TYPE_GET_NOTIFICATION = 14;
	
	// 添加提醒
	public static final int REQUEST_TYPE_ADD_NOTIFICATION = 15;
	
	// 修改提醒
	public static final int REQUEST_TYPE_UPDATE_NOTIFICATION = 16;
	
	// 删除提醒
	public static final int REQUEST_TYPE_DELETE_NOTIFICATION = 17;
	
	// user
	public static final int REQUEST_TYPE_GET_USER_BY_DEVICE_ID_OR_USER_ID = 0;

	/**
	 * Only static members are used, so the constructor is private to stop instances being made.
	 */
	private VCardRequestFactory() {}

	/**
	 * Gets a user with the given user id or device id.
	 * 
	 * @return A new {@link Request} that will get a user.
	 */
	public static Request getUserByDeviceIdOrUserIdRequest(String userId, String deviceId) {
		// Both identifiers are stored unconditionally, whichever of them is empty or null. Here
		// userId is a String, unlike the long userId taken by the alarm, saved-card and feedback
		// methods.
		Request request = new Request(REQUEST_TYPE_GET_USER_BY_DEVICE_ID_OR_USER_ID);

		request.put("com.talrivan.vcard.extra.params.deviceId", deviceId);
		request.put("com.talrivan.vcard.extra.params.userId", userId);
		return request;
	}

	/**
	 * Gets categories by modifyTime
	 */
	public static Request getCategoriesByModifyTimeRequest(long modifyTime) {
		Request request = new Request(REQUEST_TYPE_GET_CATEGORIES_BY_MODIFY_TIME);

		// The categories, envelopes, musics, pages, tags and cards requests all use this same
		// modify_time key; only the request type tells them apart.
		request.put("com.talrivan.vcard.extra.modify_time", modifyTime);

		return request;
	}
	
	/**
	 * Gets holidays by updateTime
	 */
	public static Request getHolidaysByUpdateTimeRequest(long updateTime) {
		Request request = new Request(REQUEST_TYPE_GET_HOLIDAY);

		// Holidays are keyed by update_time, which is a different key from the modify_time used by
		// the content requests.
		request.put("com.talrivan.vcard.extra.update_time", updateTime);

		return request;
	}
	
	/**
	 * Gets birthday and anniversary alarms by updateTime and userId
	 */
	public static Request getAlarmsByUpdateTimeAndUserIdRequest(long userId, long updateTime) {
		Request request = new Request(REQUEST_TYPE_GET_NOTIFICATION);
		// This userId goes under extra.user_id, not under the params.userId key used by the user,
		// saved-card and feedback requests.
		request.put("com.talrivan.vcard.extra.user_id", userId);
		request.put("com.talrivan.vcard.extra.update_time", updateTime);

		return request;
	}
	
	/**
	 * Adds an alarm
	 **/
	public static Request getAddAlarmRequest(Alarm alarm) {
		Request request = new Request(REQUEST_TYPE_ADD_NOTIFICATION);

		// Add and update store the Alarm under the same key, so only the request type decides
		// whether the add operation or the update operation runs it.
		request.put("com.talrivan.vcard.extra.alarm", alarm);

		return request;
	}
	
	/** 
	  * Deletes an alarm
	**/ 
	public static Request getDeleteAlarmRequest(int alarmId){
		Request request = new Request(REQUEST_TYPE_DELETE_NOTIFICATION);
		
		// Only the int id is stored, not an Alarm object.
		request.put("com.talrivan.vcard.extra.alarm_id", alarmId);
		return request;
	}

	/**
	 * Updates an alarm
	 **/
	public static Request getUpdateAlarmRequest(Alarm alarm) {
		Request request = new Request(REQUEST_TYPE_UPDATE_NOTIFICATION);

		request.put("com.talrivan.vcard.extra.alarm", alarm);

		return request;
	}
	
	/**
	 * Gets envelopes by modifyTime
	 */
	public static Request getEnvelopesByModifyTimeRequest(long modifyTime) {
		Request request = new Request(REQUEST_TYPE_GET_ENVELOPES_BY_MODIFY_TIME);

		request.put("com.talrivan.vcard.extra.modify_time", modifyTime);

		return request;
	}

	/**
	 * Gets musics by modifyTime
	 */
	public static Request getMusicsByModifyTimeRequest(long modifyTime) {
		Request request = new Request(REQUEST_TYPE_GET_MUSICS_BY_MODIFY_TIME);

		request.put("com.talrivan.vcard.extra.modify_time", modifyTime);

		return request;
	}

	/**
	 * Gets pages by modifyTime
	 */
	public static Request getPagesByModifyTimeRequest(long modifyTime) {
		Request request = new Request(REQUEST_TYPE_GET_PAGES_BY_MODIFY_TIME);

		request.put("com.talrivan.vcard.extra.modify_time", modifyTime);

		return request;
	}
	
	/**
	 * Gets tags by modifyTime
	 */
	public static Request getTagsByModifyTimeRequest(long modifyTime) {
		Request request = new Request(REQUEST_TYPE_GET_TAGS_BY_MODIFY_TIME);

		request.put("com.talrivan.vcard.extra.modify_time", modifyTime);

		return request;
	}

	/**
	 * Gets cards by modifyTime
	 */
	public static Request getCardsByModifyTimeRequest(long modifyTime) {
		Request request = new Request(REQUEST_TYPE_GET_CARDS_BY_MODIFY_TIME);

		request.put("com.talrivan.vcard.extra.modify_time", modifyTime);

		return request;
	}
	
	/**
	 * Gets data by modifyTime
	 */
	public static Request getDataByModifyTimeRequest(long cardModifyTime, long categoryModifyTime, long tagModifyTime,
			long envelopeModifyTime, long musicModifyTime, long pageModifyTime, long sendModeModifyTime, long goldActModifyTime) {
		Request request = new Request(REQUEST_TYPE_GET_DATA_BY_MODIFY_TIME);

		// Each of the eight content kinds gets its own key, so one request can carry different
		// timestamps side by side, for example cardModifyTime 1000 and musicModifyTime 0.
		request.put("com.talrivan.vcard.extra.card_modify_time",
				cardModifyTime);
		request.put("com.talrivan.vcard.extra.category_modify_time",
				categoryModifyTime);
		request.put("com.talrivan.vcard.extra.tag_modify_time", tagModifyTime);
		request.put("com.talrivan.vcard.extra.envelope_modify_time",
				envelopeModifyTime);
		request.put("com.talrivan.vcard.extra.music_modify_time",
				musicModifyTime);
		request.put("com.talrivan.vcard.extra.page_modify_time",
				pageModifyTime);

		request.put("com.talrivan.vcard.extra.send_mode_modify_time", sendModeModifyTime);
		request.put("com.talrivan.vcard.extra.gold_act_modify_time", goldActModifyTime);

		return request;
	}
	
	
	/**
	 * Sends a card
	 */
	public static Request getSendCardRequest(UserUsed userUsed) {
		Request request = new Request(REQUEST_TYPE_SEND_CARD);
		// The whole UserUsed object is stored as the request's only parameter.
		request.put("com.talrivan.vcard.extra.params.userUsed", userUsed);

		return request;
	}
	
	/**
	 * Gets latest version
	 */
	public static Request getLatestVersionRequest(int currentVersionNumber) {
		Request request = new Request(REQUEST_TYPE_GET_LATEST_VERSION);
		// The version number is stored as text, so 42 becomes the String "42" rather than an int.
		request.put("com.talrivan.vcard.extra.params.current.version.number", String.valueOf(currentVersionNumber));

		return request;
	}
	
	
	/**
	 * Gets user saved card
	 */
	public static Request getUserSavedCardRequest(long userId, long cardId, int saveAction) {
		Request request = new Request(REQUEST_TYPE_SAVED_CARD);
		// Card id, user id and action are stored as long, long and int under separate params keys.
		request.put("com.talrivan.vcard.extra.params.cardId", cardId);
		request.put("com.talrivan.vcard.extra.params.userId", userId);
		request.put("com.talrivan.vcard.extra.params.saved_action", saveAction);

		return request;
	}
	
	/**
	 * User feedback
	 */
	public static Request getUserFeedbackRequest(long userId, String feedback) {
		Request request = new Request(REQUEST_TYPE_USER_FEEDBACK);
		// The feedback text is stored as given, alongside the numeric user id.
		request.put("com.talrivan.vcard.extra.params.feedback", feedback);
		request.put("com.talrivan.vcard.extra.params.userId", userId);

		return request;
	}
	
	/**
	 * Get banner
	 */
	public static Request getBannerRequest() {
		// The banner request carries no parameters, only its type.
		Request request = new Request(REQUEST_TYPE_GET_BANNER);

		return request;
	}
}
