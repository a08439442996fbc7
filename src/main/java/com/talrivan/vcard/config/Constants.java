/*
 * Shared fixed values: the no-music label and the default card coordinates.
 */
package com.talrivan.vcard.config;

public final class Constants {
    public static final String NO_MUSIC_NAME = "无音乐";

    public static final int CARD_DEFAULT_X = 40;
    public static final int CARD_DEFAULT_Y = 45;
}
