/*
 * Turns a web service JSON response into a list of Page objects. parseResult parses the text,
 * rejects a response that carries an "error" field, and passes the "pages" array to getPages.
 * getPages copies each page's layout: background image and size, receiver, sender and word text
 * positions and colours, font, photo frame and page index. Every field is required, so one missing
 * or mistyped value fails the whole parse, and parseResult reports it as a VCardRequestException.
 */
package com.talrivan.vcard.data.factory;

import android.util.Log;

import com.talrivan.vcard.data.exception.VCardRequestException;
import com.talrivan.vcard.data.model.Page;
import com.talrivan.vcard.data.model.Status;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageListFactory {

    private static final String TAG = PageListFactory.class.getSimpleName();

    private PageListFactory() {
    }

    public static ArrayList<Page> parseResult(String wsResponse)
            throws VCardRequestException {
        ArrayList<Page> pageList = new ArrayList<Page>();
        try {
            JSONObject parser = new JSONObject(wsResponse);
            // A JSONException while reading the "error" value is swallowed, so parsing continues
            // to the "pages" key.
            try {
                if (parser.has("error")) {
                    String error = parser.getString("error");
                    Log.e(TAG, "Data Error: " + error);
                    throw new VCardRequestException(error);
                }
            } catch (JSONException e) {
            }

            // A missing "pages" key or a non-array value throws JSONException and becomes
            // VCardRequestException("JSONException"); an empty array gives an empty list.
            JSONArray jsonPageArray = parser.getJSONArray("pages");
            pageList = getPages(jsonPageArray);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
            throw new VCardRequestException("JSONException");
        }
        return pageList;
    }

    /**
     * Returns an empty list for a null array; any failing element throws JSONException and the
     * pages already built are discarded.
     */
    public static ArrayList<Page> getPages(JSONArray jsonPageArray)
            throws JSONException {
        ArrayList<Page> cardPageList = new ArrayList<Page>();
        if (jsonPageArray != null) {
            int size = jsonPageArray.length();
            JSONObject jsonPage;
            Page page;
            for (int i = 0; i < size; i++) {

                // Each element wraps the page under a "NewPage" key, e.g.
                // [{"NewPage":{"id":7,...}}].
                jsonPage = jsonPageArray.getJSONObject(i).getJSONObject(
                        "NewPage");
                page = new Page();
                page.pageId = jsonPage.getLong("id");
                page.createTime = jsonPage.getLong("create_time");
                page.modifyTime = jsonPage.getLong("update_time");
                page.status = Status
                        .getStatus(jsonPage.getInt("status"));
                // The background image URL comes from "bg_src"; its size is read further down from
                // bg_width and bg_height.
                page.originalUrl = jsonPage.getString("bg_src");
                page.type = Page.PageType.getPageType(jsonPage.getInt("type"));
                page.status = Status.getStatus(jsonPage.getInt("status"));

                // canChangePic and canWriteWord keep the raw ints from the JSON and are not turned
                // into booleans.
                page.canChangePic = jsonPage.getInt("can_change_pic");
                // Colours arrive as separate red, green and blue integers per text area: the "r"
                // prefix fills the receiver fields, "s" the sender fields and "w" the word fields.
                page.receiverBlueColor = jsonPage.getInt("rblue_color");
                page.receiverGreenColor = jsonPage
                        .getInt("rgreen_color");
                page.receiverRedColor = jsonPage.getInt("rred_color");
                page.receiverX = jsonPage.getInt("receive_x");
                page.receiverY = jsonPage.getInt("receive_y");

                page.senderBlueColor = jsonPage.getInt("sblue_color");
                page.senderGreenColor = jsonPage.getInt("sgreen_color");
                page.senderRedColor = jsonPage.getInt("sred_color");
                page.senderX = jsonPage.getInt("sender_x");
                page.senderY = jsonPage.getInt("sender_y");
                // fontSize and fontName come from unprefixed keys; the word text has its own size
                // in w_font_size.
                page.fontSize = jsonPage.getInt("font_size");
                page.fontName = jsonPage.getString("font_name");

                page.canWriteWord = jsonPage.getInt("has_word_text");
                page.wordBlueColor = jsonPage.getInt("wblue_color");
                page.wordGreenColor = jsonPage.getInt("wgreen_color");
                page.wordRedColor = jsonPage.getInt("wred_color");
                page.wordFontSize = jsonPage.getInt("w_font_size");
                page.wordWidth = jsonPage.getInt("w_width");
                page.wordX = jsonPage.getInt("word_x");
                page.wordY = jsonPage.getInt("word_y");
                page.cardId = jsonPage.getLong("card_id");
                // The photo frame's left and top map to photoX and photoY.
                page.photoX = jsonPage.getInt("photo_left");
                page.photoY = jsonPage.getInt("photo_top");
                page.photoW = jsonPage.getInt("photo_width");
                page.photoH = jsonPage.getInt("photo_height");
                // page_index is stored as given; the list keeps the order of the JSON array, not
                // this value.
                page.index = jsonPage.getInt("page_index");
                page.headPhoto = jsonPage.getString("head_photo");
                page.headPhotoBg = jsonPage.getString("head_photo_bg");
                // bg_height fills pageH and bg_width fills pageW.
                page.pageH = jsonPage.getInt("bg_height");
                page.pageW = jsonPage.getInt("bg_width");
                page.wishWordLength = jsonPage.getInt("wish_word_length");
                cardPageList.add(page);
            }
        }
        return cardPageList;
    }
}
