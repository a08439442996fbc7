/*
 * Central list of web-service endpoints and request parameter names for the card backend. Each
 * endpoint URL appends a path to one root address, so changing the root moves every endpoint at
 * once, while resource files use a separate host. The parameter names are the form-field keys the
 * client sends. They fall into card and music identifiers, reminder fields, user and saved-card
 * fields, and modify-time keys for the update check requests.
 */
package com.talrivan.vcard.config;

public final class WSConfig {

    /**
     * Base address for the API endpoints. These are compile-time constants, so the concatenations
     * are inlined into callers, and changing the root requires recompiling every class that uses
     * them.
     */
    public static final String ROOT_URL = "http://www.greeting-cards.example";

    /**
     * Only the scheme prefix, with no host attached.
     */
    public static final String HTTP_TAG = "http://";

    /**
     * A different host from the API root, so resource addresses do not follow changes to ROOT_URL.
     */
    public static final String RESOURCE_ROOT_URL = "http://resource.greeting-cards.example";

    /**
     * The card display path ends in a slash, so an identifier can be appended directly.
     */
    public static final String CARD_VIEW_URL = ROOT_URL + "/new_card/showCard/";

    /**
     * get app version update request
     */
    public static final String WS_VERSIONS_GET_LATEST_VERSION_URL = ROOT_URL + "/new_card/getLastVersion.json";

    /**
     * get cards request
     */
    public static final String WS_CARDS_GET_BY_MODIFY_TIME_URL = ROOT_URL + "/new_card/getCardByModifyTime.json";

    /**
     * get pages request
     */
    public static final String WS_PAGES_GET_BY_MODIFY_TIME_URL = ROOT_URL + "/new_card/getPageByModifyTime.json";

    /**
     * get categories request
     */
    public static final String WS_CATEGORIES_GET_BY_MODIFY_TIME_URL = ROOT_URL + "/new_card/getNewCategory.json";

    /**
     * get groups request
     */
    public static final String WS_GROUPS_GET_BY_MODIFY_TIME_URL = ROOT_URL + "/groups/getGroupsByModifyTime";


    /**
     * get musics request
     */
    public static final String WS_MUSICS_GET_BY_MODIFY_TIME_URL = ROOT_URL + "/new_card/getMusicByModifyTime.json";


    /**
     * get all data request
     */
    public static final String WS_GET_DATA_BY_MODIFY_TIME_URL = ROOT_URL + "/new_card/getDataByModifyTime.json";

    /**
     * get tags request
     */
    public static final String WS_TAGS_GET_BY_MODIFY_TIME_URL = ROOT_URL + "/new_card/getTagByModifyTime.json";

    /**
     * get alarms request
     */
    public static final String WS_ALARM_GET_NOTIFY = ROOT_URL + "/new_card/getNotify.json";
    /**
     * delete alarm  request
     */
    public static final String WS_ALARM_DELETE_NOTIFY = ROOT_URL + "/new_card/delNotify.json";

    /**
     * add alarm request
     */
    public static final String WS_ALARM_ADD_NOTIFY = ROOT_URL + "/new_card/addNotify.json";

    /**
     * get alarm holiday request
     */
    public static final String WS_ALARM_GET_HOLIDAY = ROOT_URL + "/new_card/getHoliday.json";

    /**
     * user saved card request
     */
    public static final String WS_USER_SAVED_CARD_URL = ROOT_URL + "/new_card/userSaveCard.json";

    /**
     * add feedback request
     */
    public static final String WS_FEEDBACKS_ADD_FEEDBACK_URL = ROOT_URL + "/users/feedback.json";

    /**
     * get user request
     */
    public static final String WS_USERS_GET_USER_BY_DEVICE_ID_OR_USER_ID_URL = ROOT_URL + "/new_card/getUser.json";


    /**
     * get envelopes request
     */
    public static final String WS_ENVELOPES_GET_BY_MODIFY_TIME_URL = ROOT_URL + "/new_card/getCoverByModifyTime.json";

    /**
     * get banner request
     */
    public static final String WS_BANNER_GET_BANNER_URL = ROOT_URL + "/new_card/getBanner.json";

    /**
     * send card request
     */
    public static final String WS_SEND_CARD_URL = ROOT_URL + "/new_card/send_card.json";

    /**
     * get post detail request
     */
    public static final String WS_POSTS_POST_DETAIL = ROOT_URL + "/posts/post/";
    /**
     * This path has no .json suffix, unlike most endpoints above.
     */
    public static final String WS_POSTS_WRITE_POST_URL = ROOT_URL + "/posts/writePost";
    /**
     * Non-HTTP marker addresses for a successful and a failed post write; neither is built from
     * the root address.
     */
    public static final String WS_POSTS_WRITE_SUCCESS = "contactlist://success";
    public static final String WS_POSTS_WRITE_FAIL = "contactlist://fail";

    /**
     * An Android intent extra key rather than a request parameter; it carries a post detail
     * address.
     */
    public static final String WS_INTENT_PARAM_POST_DETAIL_URL = "post_detail_url";

    /**
     * ws request type param
     */
    public static final String WS_REQUEST_TYPE_CARD_ID = "card_id";
    public static final String WS_REQUEST_TYPE_MUSIC_ID = "music_id";
    /**
     * Reminder date fields; the reminder parser reads these same names back from the server's
     * Notification objects.
     */
    public static final String WS_REQUEST_TYPE_ALARM_YEAR = "notify_year";
    public static final String WS_REQUEST_TYPE_ALARM_MONTH = "notify_month";
    public static final String WS_REQUEST_TYPE_ALARM_DAY = "notify_day";
    /**
     * Four separate advance-reminder flags for seven, three, one and zero days ahead, each sent as
     * its own field.
     */
    public static final String WS_REQUEST_TYPE_ALARM_BEFORE_7 = "before_seven_notify";
    public static final String WS_REQUEST_TYPE_ALARM_BEFORE_3 = "before_three_notify";
    public static final String WS_REQUEST_TYPE_ALARM_BEFORE_1 = "before_one_notify";
    public static final String WS_REQUEST_TYPE_ALARM_BEFORE_0 = "before_zero_notify";
    public static final String WS_REQUEST_TYPE_ALARM_TITLE = "title";
    public static final String WS_REQUEST_TYPE_ALARM_NOTE = "note";
    public static final String WS_REQUEST_TYPE_ALARM_TYPE = "notify_type";
    /**
     * The parsers read is_lunar and is_leap back as integers rather than booleans.
     */
    public static final String WS_REQUEST_TYPE_ALARM_IS_LUNAR = "is_lunar";
    public static final String WS_REQUEST_TYPE_ALARM_IS_LEAP = "is_leap";
    public static final String WS_REQUEST_TYPE_ALARM_IS_TOP = "is_top";
    /**
     * Same string as WS_REQUEST_TYPE_USER_FEEDBACK below, so either constant produces the
     * identical field name.
     */
    public static final String WS_REQUEST_TYPE_FEEDBACK = "feedback";
    /**
     * store user type param
     */
    public static final String WS_REQUEST_TYPE_ID = "id";
    public static final String WS_REQUEST_TYPE_RECEIVER = "receive";
    public static final String WS_REQUEST_TYPE_SENDER = "sender";
    public static final String WS_REQUEST_TYPE_WORD = "wish_word";
    public static final String WS_REQUEST_TYPE_POSITION_COMPANY = "company";
    /**
     * Shares the value title with the reminder title field; the two differ only in which request
     * they are used for.
     */
    public static final String WS_REQUEST_TYPE_POSITION_TITLE = "title";
    public static final String WS_REQUEST_TYPE_POSITION_DEPARTMENT = "department";
    public static final String WS_REQUEST_TYPE_POSITION = "position";
    public static final String WS_REQUEST_TYPE_VERSION_TYPE = "version_type";
    public static final String WS_REQUEST_TYPE_SAVED_ACTION = "save_action";
    public static final String WS_REQUEST_TYPE_STAMP = "stamp";
    public static final String WS_REQUEST_TYPE_EMAIL = "email";
    public static final String WS_REQUEST_TYPE_USER_DESCRIPTION = "desc";
    public static final String WS_REQUEST_TYPE_PHONE_NUBER = "phone_number";
    public static final String WS_REQUEST_TYPE_PHONE_SECURE = "phone_secure";
    public static final String WS_REQUEST_TYPE_PHOTO = "photo";
    public static final String WS_REQUEST_TYPE_CHANNEL = "channel";
    public static final String WS_REQUEST_TYPE_PHONE_UUID = "phone_uuid";
    public static final String WS_REQUEST_TYPE_DEVICE_ID = "device_token";
    public static final String WS_REQUEST_TYPE_USER_USER_NAME = "user_name";
    public static final String WS_REQUEST_TYPE_USER_ID = "user_id";
    public static final String WS_REQUEST_TYPE_USER_FEEDBACK = "feedback";
    public static final String WS_REQUEST_TYPE_FROM_TYPE = "from_type";
    public static final String WS_REQUEST_TYPE_GENDER = "gender";
    public static final String WS_REQUEST_TYPE_PASSWORD = "password";
    public static final String WS_REQUEST_TYPE_UPDATE_TIME = "update_time";


    /**
     * check update request type param
     */
    public static final String WS_REQUEST_TYPE_CATEGORY_MODIFY_TIME = "category_modify_time";
    public static final String WS_REQUEST_TYPE_PAGE_MODIFY_TIME = "page_modify_time";
    public static final String WS_REQUEST_TYPE_TAG_MODIFY_TIME = "tag_modify_time";
    public static final String WS_REQUEST_TYPE_ENVELOPE_MODIFY_TIME = "envelope_modify_time";
    public static final String WS_REQUEST_TYPE_CARD_MODIFY_TIME = "card_modify_time";
    public static final String WS_REQUEST_TYPE_SEND_MODE_MODIFY_TIME = "send_way_modify_time";
    public static final String WS_REQUEST_TYPE_MUSIC_MODIFY_TIME = "music_modify_time";
    public static final String WS_REQUEST_TYPE_MODIFY_TIME = "modify_time";
    public static final String WS_REQUEST_TYPE_GOLD_ACT_MODIFY_TIME = "gold_act_modify_time";
    /**
     * Sends the client's current version number, which is separate from version_type above.
     */
    public static final String WS_REQUEST_TYPE_CURRENT_VERSION_NUMBER = "version_number";

    /**
     * Private so the class serves only as a holder of constants.
     */
    private WSConfig() {
    }

}
