/*
 * Handles the share-card callback broadcast. Any action is logged, and when it equals ACTION the
 * receiver reads CardSendActivity's static instance and logs again.
 */
package com.talrivan.vcard.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talrivan.vcard.ui.activity.cardview.CardSendActivity;

public class ShareCardCallbackReceiver extends BroadcastReceiver {

    private static final String TAG = ShareCardCallbackReceiver.class.getSimpleName();

    public static final String ACTION = "com.talrivan.vcard.ui.receiver.SHARE_CARD_CALLBACK_ACTION";

    public static final String EXTRA_DATA_RESULT = "com.talrivan.vcard.extra.data.result";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d(TAG, "ACTION: " + action);

        // The constant-first comparison keeps a null action from throwing.
        if (ACTION.equals(action)) {

            CardSendActivity cardSendActivity = CardSendActivity.instance;

            Log.d(TAG, "database update finished~~com.talrivan.vcard.ui.receiver" );
        }
    }
}
