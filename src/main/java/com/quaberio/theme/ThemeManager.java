/*
 * Hands out fixed values: the notification icon resource and a constant station name.
 */
package com.quaberio.theme;

import com.quaberio.ebsfm.R;

public class ThemeManager {
    private static final String STATION_NAME = "Radio Station";

    public static int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

    public static String getStationName() {
        return STATION_NAME;
    }
}
