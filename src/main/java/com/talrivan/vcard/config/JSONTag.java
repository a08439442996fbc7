/*
 * Holds nothing but string constants, grouped into nested final holder classes, one per kind of
 * record, with two ungrouped constants on the outer class. Each group names a record's field keys,
 * and most groups also carry two extra constants: one for the element that wraps a single record
 * and one for the key of the list of records. No group has state or methods, and no call order
 * applies. Several groups deliberately share the same key text, so a value changed in one place
 * may need the matching value in another group changed too.
 */
package com.talrivan.vcard.config;

/**
 * Final with a private constructor, so it can be neither subclassed nor instantiated; every member
 * is reached statically, as JSONTag.ERROR or through a nested group such as JSONTag.CardTag.
 */
public final class JSONTag {
	
	/**
	 * These two sit outside every record group, so callers reach them without naming any nested
	 * class.
	 */
	public final static String ERROR = "error";
	public final static String JSON_EXCEPTION = "JSONException";
	
	/**
	 * Private so the class only serves as a namespace; the same pattern repeats in every nested
	 * group below.
	 */
	private JSONTag() {}
	
	/**
	 * Each constant here is a static final String set from a literal, which Java treats as a
	 * compile-time constant and copies into the classes that use it, so changing a value takes
	 * effect only after those classes are recompiled too.
	 */
	public static final class ActivityTag {
		
		/**
		 * The singular constant names the wrapper of one record, and the constant ending in S
		 * names the list key; they differ in text entirely, "GoldActivities" against "gold_acts",
		 * so neither can be built from the other.
		 */
		public final static String ACTIVITY_LIST_ELEM_ACTIVITY = "GoldActivities";
		public final static String ACTIVITY_LIST_ELEM_ACTIVITYS = "gold_acts";
		public final static String ACTIVITY_LIST_ELEM_ACTIVITY_CREATE_TIME = "create_time";
		public final static String ACTIVITY_LIST_ELEM_ACTIVITY_DESCRIPTION = "act_description";
		/**
		 * Keys such as "id", "create_time", "update_time" and "status" recur with the same text
		 * across nearly every group, so a key's value alone does not reveal which record it
		 * belongs to; the holder class is what tells them apart.
		 */
		public final static String ACTIVITY_LIST_ELEM_ACTIVITY_ID = "id";
		public final static String ACTIVITY_LIST_ELEM_ACTIVITY_IMAGE = "act_image";
		public final static String ACTIVITY_LIST_ELEM_ACTIVITY_MODIFY_TIME = "update_time";
		public final static String ACTIVITY_LIST_ELEM_ACTIVITY_NAME = "act_name";
		/**
		 * The PARAM_NAME and PARAM_VALUE pair uses the text "app_redirect" and "app_param",
		 * identical to the pair in BannerTag, so the two record kinds share these key names.
		 */
		public final static String ACTIVITY_LIST_ELEM_ACTIVITY_PARAM_NAME = "app_redirect";
		public final static String ACTIVITY_LIST_ELEM_ACTIVITY_PARAM_VALUE = "app_param";
		/**
		 * The constant name and the key text differ here: REWARD maps to "gold", so a search by
		 * either one alone will miss the other.
		 */
		public final static String ACTIVITY_LIST_ELEM_ACTIVITY_REWARD = "gold";
		public final static String ACTIVITY_LIST_ELEM_ACTIVITY_STATUS = "status";
		public final static String ACTIVITY_LIST_ELEM_ACTIVITY_URL = "activity_url";

		private ActivityTag() {}
		
	}
	
	/**
	 * Same layout as ActivityTag: a wrapper key "Banner", a list key "banners", then the field
	 * keys.
	 */
	public static final class BannerTag {
		
		public final static String BANNER_LIST_ELEM_BANNER = "Banner";
		public final static String BANNER_LIST_ELEM_BANNERS = "banners";
		public final static String BANNER_LIST_ELEM_BANNER_CREATE_TIME = "create_time";
		public final static String BANNER_LIST_ELEM_BANNER_ID = "id";
		public final static String BANNER_LIST_ELEM_BANNER_IMAGE = "banner_image";
		public final static String BANNER_LIST_ELEM_BANNER_MODIFY_TIME = "update_time";
		public final static String BANNER_LIST_ELEM_BANNER_PARAM_NAME = "app_redirect";
		public final static String BANNER_LIST_ELEM_BANNER_PARAM_VALUE = "app_param";
		public final static String BANNER_LIST_ELEM_BANNER_STATUS = "status";
		public final static String BANNER_LIST_ELEM_BANNER_URL = "banner_url";

		private BannerTag() {}
		
	}
	
	/**
	 * Besides a card's own fields, this group holds the keys of the groups nested inside a card:
	 * the lists of categories, music and tags, plus the link records joining a card to each of
	 * them.
	 */
	public static final class CardTag {
		
		public final static String CARD_LIST_ELEM_CARD = "NewCard";
		public final static String CARD_LIST_ELEM_CARDS = "cards";
		public final static String CARD_LIST_ELEM_CARD_CAN_CHANGE_MUSIC = "can_change_music";
		/**
		 * "Category" is the same text as CardCategoryTag's list key, so both constants must stay
		 * equal for the card and link groups to name the same list.
		 */
		public final static String CARD_LIST_ELEM_CARD_CATEGORIES = "Category";
		public final static String CARD_LIST_ELEM_CARD_CREATE_TIME = "create_time";
		public final static String CARD_LIST_ELEM_CARD_DESCRIPTION = "description";
		/**
		 * ENVELOPE_ID holds the text "cover_id", matching EnvelopeTag, whose wrapper key is
		 * "NewCover" rather than any "envelope" text.
		 */
		public final static String CARD_LIST_ELEM_CARD_ENVELOPE_ID = "cover_id";
		public final static String CARD_LIST_ELEM_CARD_ID = "id";
		public final static String CARD_LIST_ELEM_CARD_IS_TOP = "is_top";
		public final static String CARD_LIST_ELEM_CARD_MODEL = "card_model";
		public final static String CARD_LIST_ELEM_CARD_MODIFY_TIME = "update_time";
		/**
		 * "Music" serves here as a list key, yet the same text is the single-record wrapper key in
		 * MusicTag and the list key in CardMusicTag, so one string fills both roles.
		 */
		public final static String CARD_LIST_ELEM_CARD_MUSICS = "Music";
		public final static String CARD_LIST_ELEM_CARD_NAME = "card_name";
		public final static String CARD_LIST_ELEM_CARD_NATIVE_THUMBNAIL = "native_thumbnail";
		public final static String CARD_LIST_ELEM_CARD_PAGES = "card_pages";
		public final static String CARD_LIST_ELEM_CARD_POSITION = "show_position";
		public final static String CARD_LIST_ELEM_CARD_PRICE = "price";
		public final static String CARD_LIST_ELEM_CARD_SAVED_COUNT = "saved_count";
		public final static String CARD_LIST_ELEM_CARD_STATUS = "status";
		/**
		 * "Tag" matches CardTagTag's list key in the same way that "Category" and "Music" match
		 * their link groups.
		 */
		public final static String CARD_LIST_ELEM_CARD_TAGS = "Tag";
		/**
		 * These three values equal the wrapper keys of CardCategoryTag, CardMusicTag and
		 * CardTagTag, tying each card to its link records.
		 */
		public final static String CARD_LIST_ELEM_CARD_TCARDCATEGORY = "TCardCategory";
		public final static String CARD_LIST_ELEM_CARD_TCARDMUSIC = "TCardMusic";
		public final static String CARD_LIST_ELEM_CARD_TCARDTAG = "TCardTag";
		public final static String CARD_LIST_ELEM_CARD_USED_COUNT = "used_count";
		public final static String CARD_LIST_ELEM_CARD_WEB_THUMBNAIL = "web_thumbnail";
		public final static String CARD_LIST_ELEM_CARD_WEIXIN_TITTLE = "weixin_title";
		
		private CardTag() {}
		
	}
	
	/**
	 * A link record joining one card to one category, through its own id plus card_id and
	 * category_id.
	 */
	public static final class CardCategoryTag {
		
		public final static String CARD_CATEGORY_LIST_ELEM_CARD_CATEGORY = "TCardCategory";
		public final static String CARD_CATEGORY_LIST_ELEM_CARD_CATEGORYS = "Category";
		/**
		 * card_id appears with this same text in every link group and in PageTag, UserSavedTag and
		 * UserUsedTag.
		 */
		public final static String CARD_CATEGORY_LIST_ELEM_CARD_CATEGORY_CARD_ID = "card_id";
		public final static String CARD_CATEGORY_LIST_ELEM_CARD_CATEGORY_CATEGORY_ID = "category_id";
		public final static String CARD_CATEGORY_LIST_ELEM_CARD_CATEGORY_ID = "id";

		private CardCategoryTag() {}
		
	}
	
	/**
	 * Links a card to a piece of music; is_default is the only field here beyond the three ids.
	 */
	public static final class CardMusicTag {
	
		public final static String CARD_MUSIC_LIST_ELEM_CARD_MUSIC = "TCardMusic";
		public final static String CARD_MUSIC_LIST_ELEM_CARD_MUSICS = "Music";
		public final static String CARD_MUSIC_LIST_ELEM_CARD_MUSIC_CARD_ID = "card_id";
		public final static String CARD_MUSIC_LIST_ELEM_CARD_MUSIC_ID = "id";
		/**
		 * The only key in this group beyond the card, music and link ids.
		 */
		public final static String CARD_MUSIC_LIST_ELEM_CARD_MUSIC_IS_DEFAULT = "is_default";
		public final static String CARD_MUSIC_LIST_ELEM_CARD_MUSIC_MUSIC_ID = "music_id";

		private CardMusicTag() {}
		
	}

	/**
	 * Links a card to a tag and, unlike the other two link groups, adds times and a tag_weight.
	 */
	public static final class CardTagTag {
		
		public final static String CARD_TAG_LIST_ELEM_CARD_TAG = "TCardTag";
		public final static String CARD_TAG_LIST_ELEM_CARD_TAGS = "Tag";
		public final static String CARD_TAG_LIST_ELEM_CARD_TAG_CARD_ID = "card_id";
		public final static String CARD_TAG_LIST_ELEM_CARD_TAG_CREATE_TIME = "create_time";
		public final static String CARD_TAG_LIST_ELEM_CARD_TAG_ID = "id";
		public final static String CARD_TAG_LIST_ELEM_CARD_TAG_MODIFY_TIME = "update_time";
		public final static String CARD_TAG_LIST_ELEM_CARD_TAG_TAG_ID = "tag_id";
		/**
		 * tag_weight is a key that appears in this group only.
		 */
		public final static String CARD_TAG_LIST_ELEM_CARD_TAG_WEIGHT = "tag_weight";

		private CardTagTag() {}
		
	}
	
	/**
	 * The list key "SendWay" is the same text as SendModeTag's wrapper key, while the wrapper here
	 * is "TCardWay".
	 */
	public static final class CardSendModeTag {
		
		public final static String CARD_SEND_MODE_LIST_ELEM_CARD_SEND_MODE = "TCardWay";
		public final static String CARD_SEND_MODE_LIST_ELEM_CARD_SEND_MODES = "SendWay";
		public final static String CARD_SEND_MODE_LIST_ELEM_CARD_SEND_MODE_CARD_ID = "card_id";
		public final static String CARD_SEND_MODE_LIST_ELEM_CARD_SEND_MODE_CREATE_TIME = "create_time";
		public final static String CARD_SEND_MODE_LIST_ELEM_CARD_SEND_MODE_FLAG = "flag";
		public final static String CARD_SEND_MODE_LIST_ELEM_CARD_SEND_MODE_ID = "id";
		/**
		 * MODE_ID maps to "way_type", not to any text containing "mode".
		 */
		public final static String CARD_SEND_MODE_LIST_ELEM_CARD_SEND_MODE_MODE_ID = "way_type";
		public final static String CARD_SEND_MODE_LIST_ELEM_CARD_SEND_MODE_MODIFY_TIME = "update_time";
		public final static String CARD_SEND_MODE_LIST_ELEM_CARD_SEND_MODE_STATUS = "status";

		private CardSendModeTag() {}
		
	}
	
	/**
	 * Wrapper key "NewCategory", list key "categories", then fields.
	 */
	public static final class CategoryTag {
		
		public final static String CATEGORY_LIST_ELEM_CATEGORIES = "categories";
		public final static String CATEGORY_LIST_ELEM_CATEGORY = "NewCategory";
		public final static String CATEGORY_LIST_ELEM_CATEGORY_CREATE_TIME = "create_time";
		public final static String CATEGORY_LIST_ELEM_CATEGORY_ID = "id";
		public final static String CATEGORY_LIST_ELEM_CATEGORY_IMAGE = "category_image";
		public final static String CATEGORY_LIST_ELEM_CATEGORY_MODIFY_TIME = "update_time";
		public final static String CATEGORY_LIST_ELEM_CATEGORY_NAME = "category_name";
		public final static String CATEGORY_LIST_ELEM_CATEGORY_STATUS = "status";

		private CategoryTag() {}
		
	}
	
	/**
	 * Holds key text for the receiver box placed on an envelope, beside its images, stamp and
	 * postmark.
	 */
	public static final class EnvelopeTag {
		
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE = "NewCover";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPES = "envelopes";
		/**
		 * Alignment, font name and font size all carry a "receive_" prefix, the same as the box
		 * position and width keys.
		 */
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_ALIGN = "receive_align";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_BACK_IMAGE = "back_image";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_CAN_CHANGE_STAMP = "can_change_stamp";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_CREATE_TIME = "create_time";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_FONT_NAME = "receive_font_name";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_FONT_SIZE = "receive_font_size";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_FRONT_IMAGE = "front_image";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_ID = "id";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_MODIFY_TIME = "update_time";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_NAME = "name";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_POSTMARK = "postmark";
		/**
		 * The coordinate names and their text differ: W is "receive_width", X is "receive_left"
		 * and Y is "receive_top", so code naming X and Y reads left and top.
		 */
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_RECEIVER_W = "receive_width";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_RECEIVER_X = "receive_left";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_RECEIVER_Y = "receive_top";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_STAMP_URL = "stamp_url";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_STATUS = "status";
		public final static String ENVELOPE_LIST_ELEM_ENVELOPE_TOP_IMAGE = "top_image";

		private EnvelopeTag() {}
		
	}
	
	/**
	 * Here "Music" is the wrapper of one music record and "musics" the list key.
	 */
	public static final class MusicTag {
		
		public final static String MUSIC_LIST_ELEM_MUSIC = "Music";
		public final static String MUSIC_LIST_ELEM_MUSICS = "musics";
		public final static String MUSIC_LIST_ELEM_MUSIC_CREATE_TIME = "create_time";
		public final static String MUSIC_LIST_ELEM_MUSIC_ICON = "music_icon";
		public final static String MUSIC_LIST_ELEM_MUSIC_ID = "id";
		public final static String MUSIC_LIST_ELEM_MUSIC_MODIFY_TIME = "update_time";
		public final static String MUSIC_LIST_ELEM_MUSIC_NAME = "music_name";
		public final static String MUSIC_LIST_ELEM_MUSIC_STATUS = "status";
		public final static String MUSIC_LIST_ELEM_MUSIC_URL = "music_url";

		private MusicTag() {}
		
	}
	
	/**
	 * The largest group; it names a page's background size, photo box and three text blocks
	 * (receiver, sender and wish word), each with its own position and colour keys.
	 */
	public static final class PageTag {
		
		public final static String PAGE_LIST_ELEM_PAGE = "NewPage";
		public final static String PAGE_LIST_ELEM_PAGES = "pages";
		/**
		 * BACKGROUND_ULR maps to "bg_src", while H and W below map to "bg_height" and "bg_width".
		 */
		public final static String PAGE_LIST_ELEM_PAGE_BACKGROUND_ULR = "bg_src";
		public final static String PAGE_LIST_ELEM_PAGE_CAN_CHANGE_PICTURE = "can_change_pic";
		public final static String PAGE_LIST_ELEM_PAGE_CARD_ID = "card_id";
		public final static String PAGE_LIST_ELEM_PAGE_CREATE_TIME = "create_time";
		public final static String PAGE_LIST_ELEM_PAGE_FONT_NAME = "font_name";
		public final static String PAGE_LIST_ELEM_PAGE_FONT_SIZE = "font_size";
		public final static String PAGE_LIST_ELEM_PAGE_H = "bg_height";
		public final static String PAGE_LIST_ELEM_PAGE_HAS_WORD_TEXT = "has_word_text";
		public final static String PAGE_LIST_ELEM_PAGE_HEAD_PHOTO = "head_photo";
		public final static String PAGE_LIST_ELEM_PAGE_HEAD_PHOTO_BG = "head_photo_bg";
		public final static String PAGE_LIST_ELEM_PAGE_ID = "id";
		public final static String PAGE_LIST_ELEM_PAGE_INDEX = "page_index";
		public final static String PAGE_LIST_ELEM_PAGE_MODIFY_TIME = "update_time";
		/**
		 * Photo box keys mirror the envelope pattern: X is "photo_left" and Y is "photo_top".
		 */
		public final static String PAGE_LIST_ELEM_PAGE_PHOTO_H = "photo_height";
		public final static String PAGE_LIST_ELEM_PAGE_PHOTO_W = "photo_width";
		public final static String PAGE_LIST_ELEM_PAGE_PHOTO_X = "photo_left";
		public final static String PAGE_LIST_ELEM_PAGE_PHOTO_Y = "photo_top";
		/**
		 * Each colour is split into three separate channel keys, one each for red, green and blue,
		 * with prefix r for receiver, s for sender and w for wish word, so one colour needs all
		 * three values read together.
		 */
		public final static String PAGE_LIST_ELEM_PAGE_RECEIVER_BLUE_COLOR = "rblue_color";
		public final static String PAGE_LIST_ELEM_PAGE_RECEIVER_GREEN_COLOR = "rgreen_color";
		public final static String PAGE_LIST_ELEM_PAGE_RECEIVER_RED_COLOR = "rred_color";
		/**
		 * Unlike the photo box, these positions keep x and y in their key text.
		 */
		public final static String PAGE_LIST_ELEM_PAGE_RECEIVER_X = "receive_x";
		public final static String PAGE_LIST_ELEM_PAGE_RECEIVER_Y = "receive_y";
		public final static String PAGE_LIST_ELEM_PAGE_SENDER_BLUE_COLOR = "sblue_color";
		public final static String PAGE_LIST_ELEM_PAGE_SENDER_GREEN_COLOR = "sgreen_color";
		public final static String PAGE_LIST_ELEM_PAGE_SENDER_RED_COLOR = "sred_color";
		public final static String PAGE_LIST_ELEM_PAGE_SENDER_X = "sender_x";
		public final static String PAGE_LIST_ELEM_PAGE_SENDER_Y = "sender_y";
		public final static String PAGE_LIST_ELEM_PAGE_STATUS = "status";
		public final static String PAGE_LIST_ELEM_PAGE_TYPE = "type";
		public final static String PAGE_LIST_ELEM_PAGE_W = "bg_width";
		/**
		 * wish_word_length and the w_ keys below describe the wish-word text block on this page.
		 */
		public final static String PAGE_LIST_ELEM_PAGE_WISH_WORD_LENGTH = "wish_word_length";
		public final static String PAGE_LIST_ELEM_PAGE_WORD_BLUE_COLOR = "wblue_color";
		/**
		 * "w_font_size" is a separate key from "font_size" above, so the word block and the rest
		 * of the page each have their own size.
		 */
		public final static String PAGE_LIST_ELEM_PAGE_WORD_FONT_SIZE = "w_font_size";
		public final static String PAGE_LIST_ELEM_PAGE_WORD_GREEN_COLOR = "wgreen_color";
		public final static String PAGE_LIST_ELEM_PAGE_WORD_RED_COLOR = "wred_color";
		public final static String PAGE_LIST_ELEM_PAGE_WORD_WIDTH = "w_width";
		public final static String PAGE_LIST_ELEM_PAGE_WORD_X = "word_x";
		public final static String PAGE_LIST_ELEM_PAGE_WORD_Y = "word_y";

		private PageTag() {}
		
	}
	
	/**
	 * Wrapper key "SendWay" and list key "send_ways"; the same "SendWay" text is CardSendModeTag's
	 * list key.
	 */
	public static final class SendModeTag {
		
		public final static String SEND_MODE_LIST_ELEM_SEND_MODE = "SendWay";
		public final static String SEND_MODE_LIST_ELEM_SEND_MODES = "send_ways";
		public final static String SEND_MODE_LIST_ELEM_SEND_MODE_CREATE_TIME = "create_time";
		public final static String SEND_MODE_LIST_ELEM_SEND_MODE_ID = "id";
		public final static String SEND_MODE_LIST_ELEM_SEND_MODE_MODIFY_TIME = "update_time";
		/**
		 * NAME maps to "way_name", not to any text with "mode" in it.
		 */
		public final static String SEND_MODE_LIST_ELEM_SEND_MODE_NAME = "way_name";
		public final static String SEND_MODE_LIST_ELEM_SEND_MODE_STATUS = "status";

		private SendModeTag() {}
		
	}
	
	/**
	 * Wrapper key "NewTag", list key "tags", followed by image and name fields.
	 */
	public static final class TagTag {
		
		public final static String TAG_LIST_ELEM_TAG = "NewTag";
		public final static String TAG_LIST_ELEM_TAGS = "tags";
		public final static String TAG_LIST_ELEM_TAG_CREATE_TIME = "create_time";
		public final static String TAG_LIST_ELEM_TAG_ID = "id";
		public final static String TAG_LIST_ELEM_TAG_IMAGE = "tag_image";
		public final static String TAG_LIST_ELEM_TAG_MODIFY_TIME = "update_time";
		public final static String TAG_LIST_ELEM_TAG_NAME = "tag_name";
		public final static String TAG_LIST_ELEM_TAG_STATUS = "status";

		private TagTag() {}
		
	}
	
	/**
	 * Several constant names differ from their key text, for example GENDER is "sex", PHONE_NUMBER
	 * is "phone_num" and CURRENT_GOLD is "curr_gold", so search by value when tracing a key.
	 */
	public static final class UserTag {
		
		public final static String USER_LIST_ELEM_USER = "NewUser";
		public final static String USER_LIST_ELEM_USERS = "users";
		public final static String USER_LIST_ELEM_USER_CREATE_TIME = "create_time";
		public final static String USER_LIST_ELEM_USER_CURRENT_GOLD = "curr_gold";
		public final static String USER_LIST_ELEM_USER_DEVICE_TOKEN = "device_token";
		public final static String USER_LIST_ELEM_USER_EMAIL = "user_email";
		public final static String USER_LIST_ELEM_USER_GENDER = "sex";
		public final static String USER_LIST_ELEM_USER_ID = "id";
		public final static String USER_LIST_ELEM_USER_MODIFY_TIME = "update_time";
		public final static String USER_LIST_ELEM_USER_NAME = "user_name";
		public final static String USER_LIST_ELEM_USER_PHONE_NUMBER = "phone_num";
		public final static String USER_LIST_ELEM_USER_PORTRAIT = "portrait";
		public final static String USER_LIST_ELEM_USER_QQ = "user_qq";
		public final static String USER_LIST_ELEM_USER_TUIJIANREN = "tuijianren_id";
		public final static String USER_LIST_ELEM_USER_WEIBO = "user_weibo_id";
		public final static String USER_LIST_ELEM_USER_WEIXIN = "user_weixin";

		private UserTag() {}
		
	}
	
	/**
	 * Wrapper and list keys are both lowercase and differ only by the trailing "s".
	 */
	public static final class UserSavedTag {
		
		/**
		 * Joins one user to one saved card through user_id and card_id.
		 */
		public final static String USER_SAVED_LIST_ELEM_USER_SAVED = "user_saved";
		public final static String USER_SAVED_LIST_ELEM_USER_SAVEDS = "user_saveds";
		public final static String USER_SAVED_LIST_ELEM_USER_SAVED_CARD_ID = "card_id";
		public final static String USER_SAVED_LIST_ELEM_USER_SAVED_CREATE_TIME = "create_time";
		public final static String USER_SAVED_LIST_ELEM_USER_SAVED_ID = "id";
		public final static String USER_SAVED_LIST_ELEM_USER_SAVED_USER_ID = "user_id";
		
		private UserSavedTag() {}
		
	}
	
	/**
	 * Wrapper key is "SendCard"; each record carries the card, music, stamp, photo, sender,
	 * receiver and wish word of one use.
	 */
	public static final class UserUsedTag {
		
		public final static String USER_USED_LIST_ELEM_USER_USED = "SendCard";
		/**
		 * Holds "user_saveds", the same text as UserSavedTag's list key, so the two list keys
		 * cannot be told apart by their text alone.
		 */
		public final static String USER_USED_LIST_ELEM_USER_USEDS = "user_saveds";
		public final static String USER_USED_LIST_ELEM_USER_USED_CARD_ID = "card_id";
		public final static String USER_USED_LIST_ELEM_USER_USED_CREATE_TIME = "create_time";
		public final static String USER_USED_LIST_ELEM_USER_USED_ID = "id";
		public final static String USER_USED_LIST_ELEM_USER_USED_MUSIC_ID = "music_id";
		public final static String USER_USED_LIST_ELEM_USER_USED_RECEIVER = "receive";
		public final static String USER_USED_LIST_ELEM_USER_USED_SENDER = "sender";
		/**
		 * STAMP_IMAGE is "stamp" and USER_PICTURE is "photo"; the key text omits "image" and
		 * "picture".
		 */
		public final static String USER_USED_LIST_ELEM_USER_USED_STAMP_IMAGE = "stamp";
		public final static String USER_USED_LIST_ELEM_USER_USED_USER_ID = "user_id";
		public final static String USER_USED_LIST_ELEM_USER_USED_USER_PICTURE = "photo";
		public final static String USER_USED_LIST_ELEM_USER_USED_WISH_WORD = "wish_word";
		
		private UserUsedTag() {}
		
	}
	
	/**
	 * Wrapper key "Version", list key "versions", then fields for name, number, type, summary,
	 * image and download_url.
	 */
	public static final class VersionTag {
		
		public final static String VERSION_LIST_ELEM_VERSION = "Version";
		public final static String VERSION_LIST_ELEM_VERSIONS = "versions";
		public final static String VERSION_LIST_ELEM_VERSION_CREATE_TIME = "create_time";
		public final static String VERSION_LIST_ELEM_VERSION_DOWNLOAD_URL = "download_url";
		public final static String VERSION_LIST_ELEM_VERSION_ID = "id";
		public final static String VERSION_LIST_ELEM_VERSION_IMAGE = "version_image";
		public final static String VERSION_LIST_ELEM_VERSION_NAME = "version_name";
		public final static String VERSION_LIST_ELEM_VERSION_NUMBER = "version_number";
		public final static String VERSION_LIST_ELEM_VERSION_STATUS = "status";
		public final static String VERSION_LIST_ELEM_VERSION_SUMMARY = "version_summary";
		public final static String VERSION_LIST_ELEM_VERSION_TYPE = "version_type";

		private VersionTag() {}
		
	}
	
	/**
	 * Wrapper "Notification" and list "notification" differ only in the case of the first letter,
	 * and Java string comparison with equals is case sensitive, so the two stay distinct keys.
	 */
	public static final class ALARMNOTIFICATIONTAG{
	
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALARM_NOTIFICATION = "Notification";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALARM_NOTIFICATIONS = "notification";
		/**
		 * Four reminder flags, for 0, 1, 3 and 7, with the numbers spelled out as words in the key
		 * text.
		 */
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_BEFORE_0_NOTIFY = "before_zero_notify";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_BEFORE_1_NOTIFY = "before_one_notify";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_BEFORE_3_NOTIFY = "before_three_notify";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_BEFORE_7_NOTIFY = "before_seven_notify";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_CREATE_TIME = "create_time";
		/**
		 * Day, month and year are kept as three separate keys with a "notify_" prefix.
		 */
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_DAY = "notify_day";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_ID = "id";
		/**
		 * is_leap appears only in this group; the holiday group has is_lunar but no is_leap.
		 */
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_IS_LEAP = "is_leap";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_IS_LUNAR = "is_lunar";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_IS_RECYCLE = "is_recycle";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_IS_TOP = "is_top";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_MONTH = "notify_month";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_NOTE = "note";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_TITLE = "title";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_TYPE = "notify_type";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_UPDATE_TIME = "update_time";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_USER_ID = "user_id";
		public final static String ALARM_NOTIFICATION_LIST_ELEM_ALRAM_NOTIFICATION_YEAR = "notify_year";
		
		
		private ALARMNOTIFICATIONTAG(){}
		
	}
	
	/**
	 * Shares the before_*_notify and is_lunar keys with the notification group, but its day, month
	 * and year keys use a "holiday_" prefix instead of "notify_".
	 */
	public static final class ALARMHOLIDAYTAG{
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALARM_HOLIDAY = "Holiday";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALARM_HOLIDAYS = "holiday";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALRAM_HOLIDAY_BEFORE_0_NOTIFY = "before_zero_notify";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALRAM_HOLIDAY_BEFORE_1_NOTIFY = "before_one_notify";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALRAM_HOLIDAY_BEFORE_3_NOTIFY = "before_three_notify";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALRAM_HOLIDAY_BEFORE_7_NOTIFY = "before_seven_notify";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALRAM_HOLIDAY_CREATE_TIME = "create_time";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALRAM_HOLIDAY_DAY = "holiday_day";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALRAM_HOLIDAY_ID = "id";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALRAM_HOLIDAY_IS_LUNAR = "is_lunar";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALRAM_HOLIDAY_MONTH = "holiday_month";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALRAM_HOLIDAY_NAME = "holiday_name";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALRAM_HOLIDAY_UPDATE_TIME = "update_time";
		public final static String ALARM_HOLIDAY_LIST_ELEM_ALRAM_HOLIDAY_YEAR = "holiday_year";
		
		/**
		 * Private like every other constructor here, so the holiday group is never instantiated
		 * either.
		 */
		private ALARMHOLIDAYTAG(){}
	}
}
