/*
 * Turns the text in an intent's "data" extra into one system notification. onCreate fetches the
 * notification manager. onStartCommand loads the large icon, uses the app name as the title and
 * reads the message, then calls sendNotif only when the message is non-empty. sendNotif posts a
 * notification that opens MainMenu when tapped, then stops the service.
 */
package com.melsazo.justriddles;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

public class NoteService extends Service {

    NotificationManager notificationManager;
    String message = "";
    String title = "";
    /**
     * Set together with title and message on each start command, so sendNotif always reads values
     * from the current intent.
     */
    Bitmap icon;

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("DEBUG", " NoteSerivce onStartCommand");
        // A sticky restart delivers a null intent, which posts nothing.
        if (intent != null && intent.getExtras() != null) {
            icon = BitmapFactory.decodeResource(getResources(), R.drawable.iconnote);
            title = getResources().getString(R.string.app_name);
            message = (String)intent.getExtras().get("data");
            // A missing or empty message posts nothing and leaves the service running.
            if (message != null && !message.equals(""))
                sendNotif();
            else
                Log.d("extras", "Null Extras");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void sendNotif() {
        Context context = getApplicationContext();
        Notification.Builder builder = new Notification.Builder(context);

        Intent notificationIntent = new Intent(context, MainMenu.class);
        // FLAG_CANCEL_CURRENT drops any earlier pending intent for this request code and target,
        // so the tap always uses a fresh intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setLargeIcon(icon)
                .setSmallIcon(R.drawable.star)
                .setContentTitle(title)
                .setContentText(message);
        Notification notification = builder.build();
        // Assigned after build so the built notification also plays the default sound and
        // vibration.
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // The fixed id 195 means each new message replaces the notification already shown instead
        // of adding another.
        notificationManager.notify(195, notification);
        Log.v("DEBUG", "notification send: " + message);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("DEBUG", "service destroyed");
    }
}
