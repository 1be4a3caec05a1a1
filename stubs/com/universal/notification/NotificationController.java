// Replacement for the local notification library, on Android's own API: initAllNotifyMsg keeps
// the set; onStop (the game goes to the background) schedules each notification whose time is
// still ahead with AlarmManager, and onStart (the game is in front again) cancels them.
// NotifyReceiver posts a notification when its alarm fires.
package com.universal.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class NotificationController {
    private static final NotificationController instance = new NotificationController();

    private Map<Integer, NotifyObject> notifyObjects = new HashMap<>();
    private Context context;
    private Class<?> activityClass;

    public static NotificationController getInstance() {
        return instance;
    }

    public void initAllNotifyMsg(Map<Integer, NotifyObject> notifyObjects, Context context, Class<?> activityClass) {
        this.notifyObjects = notifyObjects;
        this.context = context.getApplicationContext();
        this.activityClass = activityClass;
    }

    public void onStop() {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        long now = System.currentTimeMillis();
        for (NotifyObject notifyObject : notifyObjects.values()) {
            if (notifyObject.timeMillis > now) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, notifyObject.timeMillis, alarm(notifyObject));
            }
        }
    }

    public void onStart() {
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        for (NotifyObject notifyObject : notifyObjects.values()) {
            alarmManager.cancel(alarm(notifyObject));
        }
    }

    private PendingIntent alarm(NotifyObject notifyObject) {
        Intent intent = new Intent(context, NotifyReceiver.class)
                .putExtra("id", notifyObject.id)
                .putExtra("icon", notifyObject.iconId)
                .putExtra("title", notifyObject.title)
                .putExtra("message", notifyObject.message)
                .putExtra("activity", activityClass.getName());
        return PendingIntent.getBroadcast(context, notifyObject.id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
