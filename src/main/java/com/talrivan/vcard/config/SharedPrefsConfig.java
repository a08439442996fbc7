/*
 * Names the shared-preferences file and the keys under which the app stores download flags,
 * compound-step progress, current image paths, posting and settings flags, and the signed-in
 * user's details.
 */
package com.talrivan.vcard.config;

public final class SharedPrefsConfig {
    /**
     * Private constructor, so other classes cannot create instances of this constants holder.
     */
    private SharedPrefsConfig() {

    }

    public static final String SHARED_PREFS_FILENAME = "com.talrivan.vcard.config.sp";

    public static final String SHARED_PREFS_JUST_DOWNLOAD = "justDownload";

    public static final String SHARED_PREFS_JUST_DOWNLOAD_1 = "justDownload1";

    public static final String SHARED_PREFS_COMPOUND_CURRENT_STEP = "currentStep";

    public static final String SHARED_PREFS_CURRENT_IMAGE_PATH = "currentImagePath";

    /**
     * The stored key is exactly this literal, so changing it would leave values saved under the
     * existing key unreadable.
     */
    public static final String SHARED_PREFS_CURRENT_IMAGE_URL = "urrentImageUrl";

    public static final String SHARED_PREFS_TAKE_PHOTO_PATH = "takePhotoPath";

    public static final String SHARED_PREFS_POST_FLAG = "postFlag";

    public static final String SHARED_PREFS_USER_GROUP_NAME = "groupName";

    public static final String SHARED_PREFS_USER_ID = "userId";

    /**
     * As with the other keys, editing this literal would cut off any entries already saved under
     * it.
     */
    public static final String SHARED_PREFS_USER_NAME = "userNmae";

    public static final String SHARED_PREFS_USER_SIGN_NAME = "userSignNmae";

    public static final String SHARED_PREFS_CURRENT_GROUP_ID = "currentGroupId";

    public static final String SHARED_PREFS_SETTINGS_FLAG = "settingsFlag";

    public static final String SHARED_PREFS_USER_CURRENT_GOLD = "userCurrentGold";

    public static final String SHARED_PREFS_USER_CURRENT_PORTRAIT_URL = "userCurrentPortraitUrl";

}
