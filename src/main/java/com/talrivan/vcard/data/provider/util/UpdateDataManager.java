/*
 * Syncs local content with the server by reading, for eight content-provider tables, the
 * MODIFY_TIME of the one row each query returns, then sending a single request that carries all
 * eight values. start() launches the cursor loaders. Each onLoadFinished fills one of the
 * modify-time fields, and the eighth delivery triggers callGetDataMapByModifyTimeWS, which sends
 * the request. The RequestListener methods handle results only for requests still in the caller's
 * shared list. On success they broadcast DATABASE_UPDATE_FINISHED_ACTION and notify the listener.
 * On failure they notify the listener and, for app-start updates, finish the activity.
 */
package com.talrivan.vcard.data.provider.util;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.talrivan.vcard.data.provider.DbActivity;
import com.talrivan.vcard.data.provider.DbCard;
import com.talrivan.vcard.data.provider.DbCardSendMode;
import com.talrivan.vcard.data.provider.DbCategory;
import com.talrivan.vcard.data.provider.DbEnvelope;
import com.talrivan.vcard.data.provider.DbMusic;
import com.talrivan.vcard.data.provider.DbPage;
import com.talrivan.vcard.data.provider.DbTag;
import com.talrivan.vcard.data.requestmanager.VCardRequestFactory;
import com.talrivan.vcard.data.requestmanager.VCardRequestManager;
import com.talrivan.vcard.ui.dialog.ConnectionErrorDialogFragment;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;

/**
 * One instance is handed both to the loader manager and to the request manager, so query results,
 * request outcomes and error-dialog choices all come back to this object and share its fields.
 */
public class UpdateDataManager implements RequestManager.RequestListener, ConnectionErrorDialogFragment.ConnectionErrorDialogListener, LoaderManager.LoaderCallbacks<Cursor> {

    public final static String TAG = UpdateDataManager.class.getSimpleName();

    /**
     * Key of the broadcast extra that carries dataUpdateType, so receivers can tell which kind of
     * refresh produced the DATABASE_UPDATE_FINISHED_ACTION broadcast.
     */
    public static final String EXTRA_DATA_UPDATE_DATA_TYPE = "com.talrivan.vcard.extra.data.data_update_type";
    /**
     * Read when the request is sent and again in every result callback, so set it before start()
     * and leave it unchanged until the result arrives.
     */
    private int dataUpdateType = DATA_UPDATE_APP_START;

    private FragmentActivity mActivity;
    /**
     * mRequestList is the caller's list, not a copy. A request's presence in it is the gate that
     * every RequestListener method checks, and removing it on the first result means each request
     * is handled at most once.
     */
    private VCardRequestManager mRequestManager;
    private ArrayList<Request> mRequestList;
    /**
     * -1 means this table's loader has not delivered yet in this run; start() sets them back. An
     * empty table is stored as 0.
     */
    private long cardModifyTime = -1, categoryModifyTime = -1, tagModifyTime = -1, envelopeModifyTime = -1, musicModifyTime = -1, pageModifyTime = -1, sendModeModifyTime = -1, goldActModifyTime = -1;
    private OnUpdateDataListener onUpdateDataListener;

    /**
     * Holds only the most recently built request; a later start() replaces it, and the callbacks
     * then no longer treat an older request as the update request.
     */
    private Request getDataRequest;

    /**
     * Values for dataUpdateType. Only DATA_UPDATE_APP_START fires onUpdateDataStart and finishes
     * the activity on errors. The two card-list pull refreshes broadcast only when the result
     * mentions cards.
     */
    public static final int DATA_UPDATE_APP_START = 0;
    public static final int DATA_UPDATE_LATEST_PULL_REFRESH = 1;
    public static final int DATA_UPDATE_CATEGORY_LIST_PULL_REFRESH = 2;
    public static final int DATA_UPDATE_CATEGORY_CARD_LIST_PULL_REFRESH = 3;

    public UpdateDataManager(FragmentActivity mActivity, VCardRequestManager mRequestManager, ArrayList<Request> mRequestList) {
        this.mActivity = mActivity;

        this.mRequestManager = mRequestManager;

        this.mRequestList = mRequestList;
    }

    public void setDataUpdateType(int dataUpdateType) {
        this.dataUpdateType = dataUpdateType;
    }

    public void setOnUpdateDataListener(OnUpdateDataListener onUpdateDataListener) {
        this.onUpdateDataListener = onUpdateDataListener;
    }

    /**
     * Set the update type and listener before calling this. Each modify-time loader is destroyed
     * after it delivers, so initLoader here builds a fresh loader and queries again instead of
     * handing back a cached cursor.
     */
    public void start() {
        // Back to the not-yet-loaded marker, so the request waits for values from this run rather
        // than firing on leftovers from a previous one.
        cardModifyTime = categoryModifyTime = tagModifyTime = envelopeModifyTime = musicModifyTime = pageModifyTime = sendModeModifyTime = goldActModifyTime = -1;
        mActivity.getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_MAX_VERSION, null, this);
        mActivity.getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_CARD_MAX_MODIFY_TIME, null, this);
        mActivity.getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_CATEGORY_MAX_MODIFY_TIME, null, this);
        mActivity.getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_TAG_MAX_MODIFY_TIME, null, this);
        mActivity.getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_ENVELOPE_MAX_MODIFY_TIME, null, this);
        mActivity.getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_MUSIC_MAX_MODIFY_TIME, null, this);
        mActivity.getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_PAGE_MAX_MODIFY_TIME, null, this);
        mActivity.getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_SEND_MODE_MAX_MODIFY_TIME, null, this);
        mActivity.getSupportLoaderManager().initLoader(CursorLoaderFlagManager.GET_GOLD_ACT_MAX_MODIFY_TIME, null, this);
    }

    // Runs the update request once every table's latest modify time has been loaded
    private void callGetDataMapByModifyTimeWS() {

        // Acts only on the last of the eight deliveries. For example, with seven tables loaded and
        // page still -1, the call returns without doing anything; once the page loader stores 0 or
        // a real time, the request goes out.
        if (cardModifyTime != -1 && categoryModifyTime != -1 && tagModifyTime != -1 && envelopeModifyTime != -1 && musicModifyTime != -1 && pageModifyTime != -1 && sendModeModifyTime != -1 && goldActModifyTime != -1) {

            Log.d(TAG, "cardModifyTime: " + cardModifyTime +
                    "|categoryModifyTime: " + categoryModifyTime +
                    "|tagModifyTime: " + tagModifyTime +
                    "|envelopeModifyTime: " + envelopeModifyTime +
                    "|musicModifyTime: " + musicModifyTime +
                    "|pageModifyTime: " + pageModifyTime +
                    "|goldActModifyTime: " + goldActModifyTime);

            // An empty table is passed as 0, never as -1, because onLoadFinished replaces -1 with
            // 0 before this check runs.
            getDataRequest = VCardRequestFactory.getDataByModifyTimeRequest(cardModifyTime, categoryModifyTime, tagModifyTime, envelopeModifyTime, musicModifyTime, pageModifyTime, sendModeModifyTime, goldActModifyTime);

            mRequestManager.execute(getDataRequest, UpdateDataManager.this);

            // Recording the request in the shared list is what lets onRequestFinished and the
            // error callbacks recognise it.
            mRequestList.add(getDataRequest);

            // Pull refreshes skip the start notification; their listener still receives the error
            // and finished callbacks.
            if (onUpdateDataListener != null && dataUpdateType == DATA_UPDATE_APP_START) {
                onUpdateDataListener.onUpdateDataStart();
            }
        }
    }

    /**
     * For each of the eight table ids, builds a CursorLoader over that table's full projection
     * with no selection. The rows are ordered by the table's MODIFY_TIME column with the sort flag
     * false and limited to one row, so onLoadFinished reads only the first row.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;

        ProviderCriteria criteria;

        if (id == CursorLoaderFlagManager.GET_CARD_MAX_MODIFY_TIME) {
            criteria = new ProviderCriteria();
            criteria.addSortOrder(DbCard.Columns.MODIFY_TIME, false);
            // Selection and arguments are null and only getOrderClause() is passed as the sort
            // order, so the one-row limit reaches the provider only inside that clause.
            criteria.addLimit(1, -1);

            cursorLoader = new CursorLoader(mActivity,
                    DbCard.CONTENT_URI, DbCard.PROJECTION,
                    null, null,
                    criteria.getOrderClause());
        }
        else if (id == CursorLoaderFlagManager.GET_CATEGORY_MAX_MODIFY_TIME) {
            criteria = new ProviderCriteria();
            criteria.addSortOrder(DbCategory.Columns.MODIFY_TIME, false);
            criteria.addLimit(1, -1);

            cursorLoader = new CursorLoader(mActivity,
                    DbCategory.CONTENT_URI, DbCategory.PROJECTION,
                    null, null,
                    criteria.getOrderClause());
        }
        else if (id == CursorLoaderFlagManager.GET_TAG_MAX_MODIFY_TIME) {
            criteria = new ProviderCriteria();
            criteria.addSortOrder(DbTag.Columns.MODIFY_TIME, false);
            criteria.addLimit(1, -1);

            cursorLoader = new CursorLoader(mActivity,
                    DbTag.CONTENT_URI, DbTag.PROJECTION,
                    null, null,
                    criteria.getOrderClause());
        }
        else if (id == CursorLoaderFlagManager.GET_ENVELOPE_MAX_MODIFY_TIME) {
            criteria = new ProviderCriteria();
            criteria.addSortOrder(DbEnvelope.Columns.MODIFY_TIME, false);
            criteria.addLimit(1, -1);

            cursorLoader = new CursorLoader(mActivity,
                    DbEnvelope.CONTENT_URI, DbEnvelope.PROJECTION,
                    null, null,
                    criteria.getOrderClause());
        }
        else if (id == CursorLoaderFlagManager.GET_MUSIC_MAX_MODIFY_TIME) {
            criteria = new ProviderCriteria();
            criteria.addSortOrder(DbMusic.Columns.MODIFY_TIME, false);
            criteria.addLimit(1, -1);

            cursorLoader = new CursorLoader(mActivity,
                    DbMusic.CONTENT_URI, DbMusic.PROJECTION,
                    null, null,
                    criteria.getOrderClause());
        }
        else if (id == CursorLoaderFlagManager.GET_PAGE_MAX_MODIFY_TIME) {
            criteria = new ProviderCriteria();
            criteria.addSortOrder(DbPage.Columns.MODIFY_TIME, false);
            criteria.addLimit(1, -1);

            cursorLoader = new CursorLoader(mActivity,
                    DbPage.CONTENT_URI, DbPage.PROJECTION,
                    null, null,
                    criteria.getOrderClause());
        }
        else if (id == CursorLoaderFlagManager.GET_SEND_MODE_MAX_MODIFY_TIME) {
            criteria = new ProviderCriteria();
            criteria.addSortOrder(DbCardSendMode.Columns.MODIFY_TIME, false);
            criteria.addLimit(1, -1);

            cursorLoader = new CursorLoader(mActivity,
                    DbCardSendMode.CONTENT_URI, DbCardSendMode.PROJECTION,
                    null, null,
                    criteria.getOrderClause());
        }
        else if (id == CursorLoaderFlagManager.GET_GOLD_ACT_MAX_MODIFY_TIME) {
            criteria = new ProviderCriteria();
            criteria.addSortOrder(DbActivity.Columns.MODIFY_TIME, false);
            criteria.addLimit(1, -1);

            cursorLoader = new CursorLoader(mActivity,
                    DbActivity.CONTENT_URI, DbActivity.PROJECTION,
                    null, null,
                    criteria.getOrderClause());
        }

        // Any id without a branch above gets null.
        return cursorLoader;
    }

    /**
     * Every branch follows the same steps. It reads MODIFY_TIME from the first row using the
     * column's index, turns a missing row into 0, tries to send the request, then destroys its
     * loader so later table changes do not deliver again.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();
        if (id == CursorLoaderFlagManager.GET_CARD_MAX_MODIFY_TIME) {
            if (cursor != null) {
                // On a freshly delivered cursor, moveToNext moves to the first row and returns
                // false if the table is empty. In that case the field keeps its -1 marker.
                if (cursor.moveToNext()) {
                    cardModifyTime = cursor.getLong(DbCard.Columns.MODIFY_TIME.getIndex());
                }
            }

            // A null cursor or an empty table ends up as 0, which lets the all-loaded check pass.
            // A stored MODIFY_TIME of -1 would also become 0 here.
            if (cardModifyTime == -1) {
                cardModifyTime = 0;
            }

            // Called before destroyLoader, so on the eighth delivery the request goes out while
            // this loader is still being torn down.
            callGetDataMapByModifyTimeWS();
            mActivity.getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_CARD_MAX_MODIFY_TIME);
        }
        else if (id == CursorLoaderFlagManager.GET_CATEGORY_MAX_MODIFY_TIME) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    categoryModifyTime = cursor.getLong(DbCategory.Columns.MODIFY_TIME.getIndex());
                }
            }

            if (categoryModifyTime == -1) {
                categoryModifyTime = 0;
            }

            callGetDataMapByModifyTimeWS();
            mActivity.getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_CATEGORY_MAX_MODIFY_TIME);
        }
        else if (id == CursorLoaderFlagManager.GET_TAG_MAX_MODIFY_TIME) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    tagModifyTime = cursor.getLong(DbTag.Columns.MODIFY_TIME.getIndex());
                }
            }

            if (tagModifyTime == -1) {
                tagModifyTime = 0;
            }

            callGetDataMapByModifyTimeWS();
            mActivity.getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_TAG_MAX_MODIFY_TIME);
        }
        else if (id == CursorLoaderFlagManager.GET_ENVELOPE_MAX_MODIFY_TIME) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    envelopeModifyTime = cursor.getLong(DbEnvelope.Columns.MODIFY_TIME.getIndex());
                }
            }

            if (envelopeModifyTime == -1) {
                envelopeModifyTime = 0;
            }

            callGetDataMapByModifyTimeWS();
            mActivity.getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_ENVELOPE_MAX_MODIFY_TIME);
        }
        else if (id == CursorLoaderFlagManager.GET_MUSIC_MAX_MODIFY_TIME) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    musicModifyTime = cursor.getLong(DbMusic.Columns.MODIFY_TIME.getIndex());
                }
            }

            if (musicModifyTime == -1) {
                musicModifyTime = 0;
            }

            callGetDataMapByModifyTimeWS();
            mActivity.getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_MUSIC_MAX_MODIFY_TIME);
        }
        else if (id == CursorLoaderFlagManager.GET_PAGE_MAX_MODIFY_TIME) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    pageModifyTime = cursor.getLong(DbPage.Columns.MODIFY_TIME.getIndex());
                }
            }

            if (pageModifyTime == -1) {
                pageModifyTime = 0;
            }

            callGetDataMapByModifyTimeWS();
            mActivity.getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_PAGE_MAX_MODIFY_TIME);
        }
        else if (id == CursorLoaderFlagManager.GET_SEND_MODE_MAX_MODIFY_TIME) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    sendModeModifyTime = cursor.getLong(DbCardSendMode.Columns.MODIFY_TIME.getIndex());
                }
            }

            if (sendModeModifyTime == -1) {
                sendModeModifyTime = 0;
            }

            callGetDataMapByModifyTimeWS();
            mActivity.getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_SEND_MODE_MAX_MODIFY_TIME);
        }
        else if (id == CursorLoaderFlagManager.GET_GOLD_ACT_MAX_MODIFY_TIME) {
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    goldActModifyTime = cursor.getLong(DbActivity.Columns.MODIFY_TIME.getIndex());
                }
            }

            if (goldActModifyTime == -1) {
                goldActModifyTime = 0;
            }

            callGetDataMapByModifyTimeWS();
            mActivity.getSupportLoaderManager().destroyLoader(CursorLoaderFlagManager.GET_GOLD_ACT_MAX_MODIFY_TIME);
        }
    }

    /**
     * Nothing to release, since only the long value is copied out of the cursor and no reference
     * to it is kept.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Only acts when the dialog was raised for the current update request during an app-start
     * update, in which case the activity is closed; for any other sender or update type the choice
     * is ignored.
     */
    @Override
    public void connectionErrorDialogCancel(Request sender) {
        Log.d(TAG, "connectionErrorDialogCancel");

        if (sender.equals(getDataRequest) && dataUpdateType == DATA_UPDATE_APP_START) {
            mActivity.finish();
        }
    }

    /**
     * Same check and outcome as connectionErrorDialogCancel: no request is re-executed here.
     */
    @Override
    public void connectionErrorDialogRetry(Request sender) {
        Log.d(TAG, "connectionErrorDialogRetry");

        if (sender.equals(getDataRequest) && dataUpdateType == DATA_UPDATE_APP_START) {
            mActivity.finish();
        }
    }

    /**
     * Every error callback has the same shape. Any request found in the shared list, not only
     * getDataRequest, is removed and reported through onUpdateDataError. The activity is finished
     * only for the update request during an app-start update.
     */
    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        Log.d(TAG, "onRequestConnectionError");

        // Requests not in the list, including ones already handled, fall through with no effect.
        if (mRequestList.contains(request)) {
            mRequestList.remove(request);

            if (onUpdateDataListener != null) {
                onUpdateDataListener.onUpdateDataError();
            }

            if (request.equals(getDataRequest) && dataUpdateType == DATA_UPDATE_APP_START) {
                mActivity.finish();
            }
        }
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        Log.d(TAG, "onRequestCustomError");

        if (mRequestList.contains(request)) {
            mRequestList.remove(request);

            if (onUpdateDataListener != null) {
                onUpdateDataListener.onUpdateDataError();
            }

            if (request.equals(getDataRequest) && dataUpdateType == DATA_UPDATE_APP_START) {
                mActivity.finish();
            }
        }
    }

    @Override
    public void onRequestDataError(Request request) {
        Log.d(TAG, "onRequestDataError");

        if (mRequestList.contains(request)) {
            mRequestList.remove(request);

            if (onUpdateDataListener != null) {
                onUpdateDataListener.onUpdateDataError();
            }

            if (request.equals(getDataRequest) && dataUpdateType == DATA_UPDATE_APP_START) {
                mActivity.finish();
            }
        }
    }

    /**
     * The listed request is removed first. Only the update request then leads to the broadcast and
     * to onUpdateDataFinished; other listed requests are just dropped from the list.
     */
    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        Log.d(TAG, "onRequestFinished");

        if (mRequestList.contains(request)) {
            mRequestList.remove(request);

            // The intent carries dataUpdateType so that one receiver action can serve all four
            // update types.
            if (request.equals(getDataRequest)) {
                Intent intent = new Intent();
                intent.setAction("com.talrivan.vcard.ui.receiver.DATABASE_UPDATE_FINISHED_ACTION");
                intent.putExtra(EXTRA_DATA_UPDATE_DATA_TYPE, dataUpdateType);

                // App start always broadcasts, whatever the result data holds.
                if (dataUpdateType == DATA_UPDATE_APP_START) {
                    mActivity.sendBroadcast(intent);
                }
                else if (dataUpdateType == DATA_UPDATE_LATEST_PULL_REFRESH || dataUpdateType == DATA_UPDATE_CATEGORY_CARD_LIST_PULL_REFRESH) {
                    // Pull refreshes of card lists only broadcast when cards were updated
                    if (resultData.getString("com.talrivan.vcard.extra.card_string").contains("CARD")) {
                        mActivity.sendBroadcast(intent);
                    }
                }
                else {
                    // Reached for DATA_UPDATE_CATEGORY_LIST_PULL_REFRESH and for any other value,
                    // which broadcast without looking at the result.
                    mActivity.sendBroadcast(intent);
                }

                // Runs even when a card-list pull refresh sent no broadcast, so the listener can
                // end its refresh state either way.
                if (onUpdateDataListener != null) {
                    onUpdateDataListener.onUpdateDataFinished();
                }
            }
        }
    }

    /**
     * onUpdateDataStart fires only for app-start updates once the request is sent.
     * onUpdateDataError fires on any error for a request in the shared list. onUpdateDataFinished
     * fires only when the update request succeeds.
     */
    public interface OnUpdateDataListener {
        public void onUpdateDataStart();
        public void onUpdateDataError();
        public void onUpdateDataFinished();
    }
}
