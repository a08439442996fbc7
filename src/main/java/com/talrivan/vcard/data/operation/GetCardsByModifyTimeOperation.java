package com.talrivan.vcard.data.operation;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.factory.CardListFactory;
import com.talrivan.vcard.data.model.Card;
import com.talrivan.vcard.data.model.CardCategory;
import com.talrivan.vcard.data.model.CardMusic;
import com.talrivan.vcard.data.model.CardSendMode;
import com.talrivan.vcard.data.model.CardTag;
import com.talrivan.vcard.data.provider.DbCard;
import com.talrivan.vcard.data.provider.DbCardCategory;
import com.talrivan.vcard.data.provider.DbCardMusic;
import com.talrivan.vcard.data.provider.DbCardSendMode;
import com.talrivan.vcard.data.provider.DbCardTag;
import com.talrivan.vcard.data.provider.util.ProviderCriteria;
import com.talrivan.vcard.ui.activity.maintabs.MainTabsLatestActivity;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class GetCardsByModifyTimeOperation implements RequestService.Operation {

    private static final String TAG = GetCardsByModifyTimeOperation.class.getSimpleName();

    /**
     * Request key whose long value is sent as "modify_time", so the server returns cards changed
     * since then.
     */
    public static final String MODIFY_TIME = "com.talrivan.vcard.extra.modify_time";

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException,
            DataException, CustomRequestException {

        final String url = "http://www.vcard-service.example/new_card/getCardByModifyTime.json";

        NetworkConnection connection = new NetworkConnection(context, url);
        connection.setMethod(NetworkConnection.Method.POST);


        // The form has a single parameter, the modify time as the decimal text of a long.
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

        // 得到post form string并封装为BasicNameValuePair格式
        BasicNameValuePair modifyTimeParam = new BasicNameValuePair("modify_time", request.getLongAsString
                (MODIFY_TIME));

        params.add(modifyTimeParam);



        // 设置请求参数
        connection.setParameters(params);

        // 开启http请求
        NetworkConnection.ConnectionResult result = connection.execute();
        Log.d(TAG, result.body);

        // 解析返回的数据
        ArrayList<Card> newCardList = CardListFactory.parseResult(result.body);


        // 更新数据库
        updateCardDb(newCardList, context);
        return null;
    }

    /**
     * Replaces each returned card and its categories, music, tags and send modes across five
     * tables. Each table gets its own operation list: first the inserts, then one delete at the
     * front of each list. The lists are applied in turn, and a broadcast follows only if all five
     * succeed.
     */
    public static void updateCardDb(ArrayList<Card> newCardList, Context context) throws VCardRequestException {
        // 获取当前获取的名片个数
        int cardListSize = newCardList.size();
        // When no cards are returned, nothing is written and no update broadcast is sent.
        if (cardListSize > 0) {
            // 多个操作集合
            ArrayList<ContentProviderOperation> cardOperations = new ArrayList<ContentProviderOperation>();
            ArrayList<ContentProviderOperation> cardCategoryOperations = new ArrayList
                    <ContentProviderOperation>();
            ArrayList<ContentProviderOperation> cardMusicOperations = new ArrayList
                    <ContentProviderOperation>();
            ArrayList<ContentProviderOperation> cardTagOperations = new ArrayList
                    <ContentProviderOperation>();
            ArrayList<ContentProviderOperation> cardSendModeOperations = new ArrayList
                    <ContentProviderOperation>();
            ProviderCriteria providerCriteria = new ProviderCriteria();
            List<Long> needToDeleteCardIds = new ArrayList<Long>();
            // One pass over the cards fills all five lists, so child inserts for a card land in
            // the same lists as those of every other card.
            for (int i = 0; i < cardListSize; i++) {
                Card tempCard = newCardList.get(i);
                // Unlike the alarm and holiday syncs, no ID column is forced here; the row's key
                // comes only from toContentValues.
                cardOperations.add(ContentProviderOperation.newInsert(DbCard.CONTENT_URI)
                        .withValues(tempCard.toContentValues()).build());

                // Each card's category, music, tag and send-mode lists are iterated directly, so
                // each must be non-null even when it has no entries.
                ArrayList<CardCategory> categories = tempCard.cardCategories;
                for (CardCategory cc : categories) {
                    cardCategoryOperations.add(ContentProviderOperation.newInsert(DbCardCategory
                            .CONTENT_URI)
                            .withValues(cc.toContentValues())
                            .build());
                }


                ArrayList<CardMusic> musics = tempCard.cardMusics;
                for (CardMusic m : musics) {
                    cardMusicOperations.add(ContentProviderOperation.newInsert(DbCardMusic
                            .CONTENT_URI)
                            .withValues(m.toContentValues())
                            .build());
                }

                ArrayList<CardTag> tags = tempCard.cardTags;
                for (CardTag tag : tags) {
                    cardTagOperations.add(ContentProviderOperation.newInsert(DbCardTag.CONTENT_URI)
                            .withValues(tag.toContentValues())
                            .build());
                }

                ArrayList<CardSendMode> sendModes = tempCard.cardSendModes;
                for (CardSendMode sm : sendModes) {
                    cardSendModeOperations.add(ContentProviderOperation.newInsert(DbCardSendMode
                            .CONTENT_URI)
                            .withValues(sm.toContentValues())
                            .build());
                }

                // Only card ids are collected, and that set decides what every one of the five
                // deletes removes.
                needToDeleteCardIds.add(tempCard.cardId);

            }

            // A single criteria built on the card id column is reused as the selection for the
            // delete on all five tables.
            providerCriteria.addInList(DbCard.Columns.CARD_ID, needToDeleteCardIds);

            // 先删除所有的要更新的名片
            cardOperations.add(0, ContentProviderOperation.newDelete(DbCard.CONTENT_URI)
                    .withSelection(providerCriteria.getWhereClause(), providerCriteria.getWhereParams()).build());
            // Each child delete also sits at index 0 of its own list, so old child rows go before
            // new ones are inserted.
            cardCategoryOperations.add(0, ContentProviderOperation.newDelete(DbCardCategory.CONTENT_URI)
                    .withSelection(providerCriteria.getWhereClause(), providerCriteria.getWhereParams()).build());
            cardMusicOperations.add(0, ContentProviderOperation.newDelete(DbCardMusic.CONTENT_URI)
                    .withSelection(providerCriteria.getWhereClause(), providerCriteria.getWhereParams()).build());
            cardTagOperations.add(0, ContentProviderOperation.newDelete(DbCardTag.CONTENT_URI)
                    .withSelection(providerCriteria.getWhereClause(), providerCriteria.getWhereParams()).build());
            cardSendModeOperations.add(0, ContentProviderOperation.newDelete(DbCardSendMode.CONTENT_URI)
                    .withSelection(providerCriteria.getWhereClause(), providerCriteria.getWhereParams()).build());
            // The five lists are applied as five separate batches in a fixed order. If a later
            // batch fails, the earlier ones have already been applied and the remaining ones are
            // skipped.
            try {
                // 将所有的名片插入数据库
                context.getContentResolver().applyBatch("com.talrivan.vcard.provider.VCardProvider",
                        cardOperations);
                context.getContentResolver().applyBatch("com.talrivan.vcard.provider.VCardProvider",
                        cardCategoryOperations);
                context.getContentResolver().applyBatch("com.talrivan.vcard.provider.VCardProvider",
                        cardMusicOperations);
                context.getContentResolver().applyBatch("com.talrivan.vcard.provider.VCardProvider",
                        cardTagOperations);
                context.getContentResolver().applyBatch("com.talrivan.vcard.provider.VCardProvider",
                        cardSendModeOperations);

                // 如果MainTabsLatestActivity存在，则通知其更新UI
                if (MainTabsLatestActivity.instance != null) {
                    // The broadcast is sent only when all five batches succeed and the static
                    // activity instance is set; otherwise no update notice goes out.
                    Log.d(TAG, "Send DatabaseUpdateFinishedReceiver");
                    Intent intent = new Intent();
                    intent.setAction("com.talrivan.vcard.ui.receiver.DATABASE_UPDATE_FINISHED_ACTION");
                    // The update-type extra is always 0 for this operation.
                    intent.putExtra("com.talrivan.vcard.extra.data.data_update_type", 0);
                    // The static activity instance is used as the Context for sending the
                    // broadcast.
                    MainTabsLatestActivity.instance.sendBroadcast(intent);
                }
            } catch (RemoteException e) {
                // Both batch failure types are turned into the same VCardRequestException without
                // keeping the cause.
                throw new VCardRequestException("存储失败");
            } catch (OperationApplicationException e) {
                throw new VCardRequestException("存储失败");
            }
        }
    }
}
