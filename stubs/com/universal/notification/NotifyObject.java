// Part of the replacement for the local notification library (see NotificationController): one
// notification, posted at timeMillis.
package com.universal.notification;

public class NotifyObject {
    public final int id;
    public final int iconId;
    public final String title;
    public final String message;
    public final long timeMillis;

    public NotifyObject(int id, int iconId, String title, String message, long timeMillis) {
        this.id = id;
        this.iconId = iconId;
        this.title = title;
        this.message = message;
        this.timeMillis = timeMillis;
    }
}
