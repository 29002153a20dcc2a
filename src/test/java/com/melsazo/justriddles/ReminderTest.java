/*
 * Checks the reminder path. A broadcast to Receiver starts NoteService with the same data extra.
 * The service posts one notification titled Riddles that quotes the text and opens MainMenu when
 * tapped, then stops itself. Empty text, or a retried start with a null intent, posts nothing.
 */
package com.melsazo.justriddles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static ShadowNotificationManager notifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void broadcastPostsOneReminderThatOpensTheMenu() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, Receiver.class).putExtra("data", "Solve me"));
        // The broadcast is delivered through the main looper, so the looper is drained before the
        // started service is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NoteService.class.getName(), start.getComponent().getClassName());

        // create and then startCommand with start id 1 run the posting path once for the forwarded
        // intent.
        NoteService service = Robolectric.buildService(NoteService.class, start).create().startCommand(0, 1).get();
        assertEquals(1, notifications(app).size());
        Notification n = notifications(app).getAllNotifications().get(0);
        assertEquals("Riddles", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new riddle is waiting for you: \"Solve me\"  ;)", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainMenu.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void emptyTextPostsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, NoteService.class).putExtra("data", "");
        NoteService service = Robolectric.buildService(NoteService.class, start).create().startCommand(0, 1).get();
        // A redelivered start with no intent must neither throw nor post a notification.
        service.onStartCommand(null, android.app.Service.START_FLAG_RETRY, 2);
        assertEquals(0, notifications(app).size());
    }
}
