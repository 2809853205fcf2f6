/*
 * Holds billing, trial-expiry, notification and prompt settings as public static fields that any
 * code can read or reassign. The static block gives each field its starting value when the class
 * first loads. Six of the seven URL fields start null, so readers must check them before use.
 */
package com.brabetix.billing.midp;

/**
 * <p>Title: MasUrl.java</p>
 * <p>Description: 设置CMD的URL</p>
 */
public class MasUrl {
    public static String     MAS_PACKET_BASE_BILLING_URL;

    public static String     MAS_SUBSCRIPTION_BASE_BILLING_URL;

    public static String     MAS_PRELOAD_APP_BASE_BILLING_URL;
    public static int        MAS_PRELOAD_APP_TRY_TIMES;

    public static String     MAS_OVERSTEP_DOWNLOAD_BY_TIMES_BILLING_URL;
    public static int        MAS_OVERSTEP_DOWNLOAD_BY_TIMES_TRY_TIMES;

    public static int        MAS_EXPIRATION_LAUNCHES;
    public static long       MAS_EXPIRATION_DATE;
    public static String     DISPLAY_MESSAGE;
    public static String     MAS_PERMITRUN_URL;

    public static String     OTA_NOTIFICATION_URL;
    public static String     OTA_NOTIFICATION_RECORD_STORE;

    public static String     DEFAULT_CLIENT_TIMED_RESPONSE_MESSAGE;
    public static String     MAS_CLIENT_TIMED_EXPIRATION_URL;
    public static String     CLIENT_TIMED_DECLINE_BUTTON_LABEL;
    public static String     CLIENT_TIMED_PURCHASE_BUTTON_LABEL;
    static {
        // Runs once at class load, before any field is read; the explicit nulls equal Java's own
        // defaults but list every setting in one place.
        MasUrl.MAS_PACKET_BASE_BILLING_URL = null;

        MasUrl.MAS_SUBSCRIPTION_BASE_BILLING_URL = null;

        MasUrl.MAS_PRELOAD_APP_BASE_BILLING_URL = null;
        // A count of -1 is below any real number of tries.
        MasUrl.MAS_PRELOAD_APP_TRY_TIMES = -1;

        MasUrl.MAS_OVERSTEP_DOWNLOAD_BY_TIMES_BILLING_URL = null;
        MasUrl.MAS_OVERSTEP_DOWNLOAD_BY_TIMES_TRY_TIMES = -1;

        MasUrl.MAS_EXPIRATION_LAUNCHES = 1;
        MasUrl.MAS_EXPIRATION_DATE = -1;
        // Apart from the permit-run URL, this is the only text field given a non-null default.
        MasUrl.DISPLAY_MESSAGE = "This trial application has expired. " +
                "Please download the full version";
        MasUrl.MAS_PERMITRUN_URL =
                "http://mbox.monternet.com/4g/w?d=nokia3100&url=http%3A%2F%2Ff%2FMasCmd%3Fc%3DPermitRun%26key%3DAPP_KEY_PLACEHOLDER";

        OTA_NOTIFICATION_URL = null;
        OTA_NOTIFICATION_RECORD_STORE = null;

        DEFAULT_CLIENT_TIMED_RESPONSE_MESSAGE = null;
        MAS_CLIENT_TIMED_EXPIRATION_URL = null;
        CLIENT_TIMED_DECLINE_BUTTON_LABEL = null;
        CLIENT_TIMED_PURCHASE_BUTTON_LABEL = null;
    }
    /**
     * Creating an instance adds no state, since every field is static and shared.
     */
    public MasUrl() {
    }

}
