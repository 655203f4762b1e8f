/*
 * Holds process-wide settings as public static fields and has no methods. The int switches start
 * at 0, and the string arrays stay null until other code assigns them. Any class reads and writes
 * these fields directly; nothing here saves them or synchronizes access.
 */
package com.beltara.sjkong;

public class SKSettingData {
    public static int SWITCH_BLOCK = 0;
    public static int SWITCH_BLOCK_CALL = 0;
    public static int SWITCH_BLOCK_CALL_TIMER = 0;
    public static int SWITCH_BLOCK_TIMER = 0;
    public static int SWITCH_BLOCK_CALL_BLACK = 0;
    public static int SWITCH_BLOCK_BLACK = 0;
    public static int SWITCH_BLOCK_SMART = 0;
    public static int SWITCH_SETTING_BOOT = 0;
    public static int SWITCH_SETTING_NUMBERAREA = 0;
    
    /**
     * Null until assigned, so readers must check for null before iterating.
     */
    public static String[] SMS_LIST_BLACK = null;
    public static String[] SMS_LIST_BLACK_CALL = null;
    public static String[] SMS_LIST_PHONEBOOK = null;
    public static String[] SMS_LIST_SMART_TEXT = null;
    
    public static int SWITCH_LOCK_SOFTWARE = 0;
    public static int SWITCH_LOCK_CONTRACT = 0;
    public static int SWITCH_LOCK_ACCOUNT = 0;
    public static int SWITCH_LOCK_PHOTO = 0;
    public static int SWITCH_LOCK_NOTE = 0;
    public static int SWITCH_LOCK_INBOX = 0;
}
