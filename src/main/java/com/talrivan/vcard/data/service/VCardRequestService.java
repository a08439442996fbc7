/*
 * Runs the app's DataDroid requests in a background service. getOperationForType turns each
 * request type from VCardRequestFactory into a new operation object, and the base RequestService
 * executes that operation on its worker threads. When an operation throws a VCardRequestException,
 * onCustomRequestException turns it into a result Bundle that holds only the exception's message.
 * Every other custom exception is handed to the superclass.
 */
package com.talrivan.vcard.data.service;

import android.os.Bundle;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.operation.AddAlarmOperation;
import com.talrivan.vcard.data.operation.DeleteAlarmOperation;
import com.talrivan.vcard.data.operation.GetAlarmBirthAndAnniOperation;
import com.talrivan.vcard.data.operation.GetAlarmHolidaysOperation;
import com.talrivan.vcard.data.operation.GetBannerOperation;
import com.talrivan.vcard.data.operation.GetCardsByModifyTimeOperation;
import com.talrivan.vcard.data.operation.GetCategoriesByModifyTimeOperation;
import com.talrivan.vcard.data.operation.GetDataByModifyTimeOperation;
import com.talrivan.vcard.data.operation.GetEnvelopesByModifyTimeOperation;
import com.talrivan.vcard.data.operation.GetLatestVersionByCurrentVersionNumberOperation;
import com.talrivan.vcard.data.operation.GetMusicsByModifyTimeOperation;
import com.talrivan.vcard.data.operation.GetPagesByModifyTimeOperation;
import com.talrivan.vcard.data.operation.GetTagsByModifyTimeOperation;
import com.talrivan.vcard.data.operation.GetUserByDeviceIdOrUserIdOperation;
import com.talrivan.vcard.data.operation.SendCardOperation;
import com.talrivan.vcard.data.operation.UpdateAlarmOperation;
import com.talrivan.vcard.data.operation.UserFeedbackOperation;
import com.talrivan.vcard.data.operation.UserSavedCardOperation;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

/**
 * @Title VCardRequestService
 */
public class VCardRequestService extends RequestService {

	@Override
	protected int getMaximumNumberOfThreads() {
		// Caps the worker pool at three, so at most three requests run at the same time.
		return 3;
	}

	/**
	 * This is called with the type number that VCardRequestFactory passed to the Request
	 * constructor.
	 */
	@Override
	public Operation getOperationForType(int requestType) {

		// A new operation is created for every request, so no operation object is shared between
		// concurrent requests.
		Operation operation = null;
		switch (requestType) {
		// 节日提醒使用 GetAlarmHolidaysOperation
		// 生日和纪念日提醒使用 GetAlarmBirthAndAnniOperation
		case VCardRequestFactory.REQUEST_TYPE_GET_USER_BY_DEVICE_ID_OR_USER_ID:
			operation = new GetUserByDeviceIdOrUserIdOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_GET_CATEGORIES_BY_MODIFY_TIME:
			operation = new GetCategoriesByModifyTimeOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_GET_HOLIDAY:
			operation = new GetAlarmHolidaysOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_ADD_NOTIFICATION:
			// Add, delete and update each get their own operation, even though add and update
			// requests carry the same Alarm key.
			operation = new AddAlarmOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_DELETE_NOTIFICATION:
			operation = new DeleteAlarmOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_UPDATE_NOTIFICATION:
			operation = new UpdateAlarmOperation();
			break;
			
		case VCardRequestFactory.REQUEST_TYPE_GET_NOTIFICATION:
			operation = new GetAlarmBirthAndAnniOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_GET_ENVELOPES_BY_MODIFY_TIME:
			operation = new GetEnvelopesByModifyTimeOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_GET_MUSICS_BY_MODIFY_TIME:
			operation = new GetMusicsByModifyTimeOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_GET_PAGES_BY_MODIFY_TIME:
			operation = new GetPagesByModifyTimeOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_GET_TAGS_BY_MODIFY_TIME:
			operation = new GetTagsByModifyTimeOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_GET_CARDS_BY_MODIFY_TIME:
			operation = new GetCardsByModifyTimeOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_GET_DATA_BY_MODIFY_TIME:
			// This handles the single request that carries all eight timestamps built by
			// getDataByModifyTimeRequest, rather than one request per content kind.
			operation = new GetDataByModifyTimeOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_SEND_CARD:
			operation = new SendCardOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_GET_LATEST_VERSION:
			operation = new GetLatestVersionByCurrentVersionNumberOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_SAVED_CARD:
			operation = new UserSavedCardOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_USER_FEEDBACK:
			operation = new UserFeedbackOperation();
			break;
		case VCardRequestFactory.REQUEST_TYPE_GET_BANNER:
			operation = new GetBannerOperation();
			break;
		// Every constant from 0 to 17 has a case, so null comes back only for any other type
		// number.
		default:
			operation = null;
			break;
		}
		return operation;
	}

	/**
	 * Handles the VCardRequestException. In all other cases, it will
	 * delegate the handling to the superclass.
	 */
	@Override
	protected Bundle onCustomRequestException(Request request, CustomRequestException exception) {
		Bundle resultData;

		if (exception instanceof VCardRequestException) {
			// A fresh Bundle holds just the message under BUNDLE_EXTRA_ERROR_MESSAGE, and a
			// listener's onRequestCustomError then receives this Bundle.
			resultData = new Bundle();
			resultData.putString(VCardRequestFactory.BUNDLE_EXTRA_ERROR_MESSAGE, exception.getMessage());

		} else {
			// Other CustomRequestException subclasses get whatever Bundle the base class builds.
			resultData = super.onCustomRequestException(request, exception);
		}

		return resultData;
	}
}
