/*
 * Gives alarm models a type code and a remaining-day count, both starting at zero.
 */
package com.talrivan.vcard.data.model;

public class BaseAlarm {
    public int alarmType = 0;
    public int remainDays = 0;
}
