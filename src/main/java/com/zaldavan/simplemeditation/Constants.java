package com.zaldavan.simplemeditation;

/**
 * App-wide values.
 */
public class Constants {

    /**
     * True once the remove-ads item is owned; no banner ads are shown then.
     */
    public static boolean isPaidUser = false;

    /**
     * Where each submitted feedback is mailed.
     */
    public static String[] NOTIFICATION_EMAILS = {"feedback@simplemeditation.example"};
}
