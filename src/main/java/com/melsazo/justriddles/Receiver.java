/*
 * Reacts to a broadcast by building a message from a localized prefix and the broadcast's "data"
 * extra, then handing it to NoteService under the same "data" key.
 */
package com.melsazo.justriddles;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Receiver extends BroadcastReceiver {
    final String LOG_TAG = "DEBUG";
    String message = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "onReceive");
        // With extra Rome, message becomes the prefix, a space, then "Rome" in quotes followed by
        // two spaces and ;).
        message = context.getResources().getString(R.string.notification_letter) + " \"" + intent.getExtras().get("data") + "\"  ;)";
        Intent serv = new Intent(context, NoteService.class);
        serv.putExtra("data", message);
        try {
            context.startService(serv);
        } catch (IllegalStateException e) {
            Log.v("DEBUG", "IllegalStateException");
        }
    }
}
