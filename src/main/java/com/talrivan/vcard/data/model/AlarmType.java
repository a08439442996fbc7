/*
 * Names three alarm kinds; getAlarmType maps a stored ordinal back to its constant, or to null
 * when no constant matches.
 */
package com.talrivan.vcard.data.model;

public enum AlarmType {

    BIRTH,
    ANNI,
    FEST;

    /**
     * For example, 1 gives ANNI, while 3 or -1 gives null.
     */
    public static AlarmType getAlarmType(int type) {
        AlarmType s = null;
        AlarmType[] values = AlarmType.values();
        for (AlarmType v : values) {
            if (v.ordinal() == type) {
                s = v;
                break;
            }
        }
        return s;
    }
}
