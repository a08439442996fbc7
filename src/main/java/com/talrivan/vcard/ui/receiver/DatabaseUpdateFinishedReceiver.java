/*
 * Reloads the screen whose data an update just refreshed when a DATABASE_UPDATE_FINISHED broadcast
 * arrives, picking the screen from the update-type extra. Each screen is reached through its
 * static instance field and is skipped when that field is null.
 */
package com.talrivan.vcard.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrivan.vcard.data.provider.util.UpdateDataManager;
import com.talrivan.vcard.ui.activity.cardview.CategoryCardListActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsCategoryActivity;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsLatestActivity;

public class DatabaseUpdateFinishedReceiver extends BroadcastReceiver {

    private static final String TAG = DatabaseUpdateFinishedReceiver.class.getSimpleName();

    public static final String ACTION = "com.talrivan.vcard.ui.receiver.DATABASE_UPDATE_FINISHED_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d(TAG, "ACTION: " + action);

        // The constant-first comparison lets a null action fall through to nothing instead of
        // throwing.
        if (ACTION.equals(action)){

            // A missing extra reads as 0; a value matching none of the four constants reloads
            // nothing but is still logged.
            int dataUpdateType = intent.getIntExtra("com.talrivan.vcard.extra.data.data_update_type",0);

            /***
             * 
             * 更新 + 重新拉取 数据
             * 
             */
            if (dataUpdateType == UpdateDataManager.DATA_UPDATE_APP_START){
                // At app start the latest list reloads only while it is empty, whereas a pull
                // refresh on the same screen reloads it unconditionally.
                if (MainTabsLatestActivity.instance != null && MainTabsLatestActivity.instance.isEmpty()){
                    MainTabsLatestActivity.instance.reloadData();
                }
            }
            else if (dataUpdateType == UpdateDataManager.DATA_UPDATE_LATEST_PULL_REFRESH){
                if (MainTabsLatestActivity.instance != null){
                    MainTabsLatestActivity.instance.reloadData();
                }
            }
            else if (dataUpdateType == UpdateDataManager.DATA_UPDATE_CATEGORY_CARD_LIST_PULL_REFRESH){
                if (CategoryCardListActivity.instance != null){
                    CategoryCardListActivity.instance.reloadData();
                }
            }
            else if (dataUpdateType == UpdateDataManager.DATA_UPDATE_CATEGORY_LIST_PULL_REFRESH){
                if (MainTabsCategoryActivity.instance != null){
                    MainTabsCategoryActivity.instance.reloadData();
                }
            }
            // Logged for every ACTION broadcast, whichever branch ran.
            Log.d(TAG, "database update finished~~com.talrivan.vcard.ui.receiver" );
        }
    }
}
