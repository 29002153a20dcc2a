/*
 * Covers the menu and the screens it opens: the language written on launch, the timed title bar,
 * the category list and level grid, the share, feedback and privacy intents, and the exit rating
 * prompt. startMenu builds the menu from a launcher intent. click taps a view and returns the
 * intent it started. leave and answer open the exit dialog, press one of its buttons and drain the
 * main looper.
 */
package com.melsazo.justriddles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    static MainMenu startMenu() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.melsazo.justriddles", MainMenu.class.getName());
        return Robolectric.buildActivity(MainMenu.class, launch).setup().get();
    }

    static Intent click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensMenu() {
        // The default locale is changed partway through, so finally restores it for later tests.
        Locale before = Locale.getDefault();
        try {
            MainMenu menu = startMenu();
            assertTrue(menu.findViewById(R.id.load).isShown());
            assertEquals("Riddles", text(menu, R.id.logo));
            assertEquals("v: 1.0", text(menu, R.id.versionText));
            // The first launch stores the display language of the default locale.
            assertEquals(before.getDisplayLanguage(), SavedRow.get(DBHelper.COLUMN_SAVED_LANGUAGE));
            // Saved hint letters survive a relaunch in the same language but are cleared once the
            // locale changes, here to German, whose display language is Deutsch.
            SavedRow.set(DBHelper.COLUMN_SAVED_CORRECT_LETTERS, "P#%");
            startMenu();
            assertEquals("P#%", SavedRow.get(DBHelper.COLUMN_SAVED_CORRECT_LETTERS));

            Locale.setDefault(Locale.GERMAN);
            startMenu();
            assertEquals("Deutsch", SavedRow.get(DBHelper.COLUMN_SAVED_LANGUAGE));
            assertEquals("", SavedRow.get(DBHelper.COLUMN_SAVED_CORRECT_LETTERS));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void titleBarShowsTheProgressTitleAndWhatIsLeft() {
        // Index 130 is in the Thinker tier, 20 short of Puzzler. After 14 seconds the title is
        // blank; a first tap brings it back, and a second tap toasts the riddles left to the next
        // title.
        SavedRow.set(DBHelper.COLUMN_INDEX, 130);
        MainMenu menu = startMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals("", text(menu, R.id.user_title));

        menu.findViewById(R.id.user_title).performClick();
        assertEquals("Thinker", text(menu, R.id.user_title));
        menu.findViewById(R.id.user_title).performClick();
        assertEquals("20 riddles left to the title Puzzler soon!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleTiersAtTheEnds() {
        // Index 0 shows Beginner, 50 short of Curious. Index 600 reaches Riddle Master, and its
        // tap toasts only the title because no higher title exists.
        MainMenu menu = startMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Beginner", text(menu, R.id.user_title));
        menu.findViewById(R.id.user_title).performClick();
        assertEquals("50 riddles left to the title Curious soon!", ShadowToast.getTextOfLatestToast());

        SavedRow.set(DBHelper.COLUMN_INDEX, 600);
        menu = startMenu();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Riddle Master", text(menu, R.id.user_title));
        menu.findViewById(R.id.user_title).performClick();
        assertEquals("Riddle Master", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playOpensOneCategoryPerFiftyRiddles() {
        // The 55 riddles make two categories of up to fifty levels each. Tapping the second one
        // passes catId 2 to the level grid.
        Intent categories = click(startMenu(), R.id.load);
        Categories screen = Robolectric.buildActivity(Categories.class, categories).setup().get();
        LinearLayout list = screen.findViewById(R.id.cat_layout);
        assertEquals(2, list.getChildCount());
        assertEquals("Levels   1 - 50", ((Button) list.getChildAt(0)).getText().toString());
        assertEquals("Levels   51 - 100", ((Button) list.getChildAt(1)).getText().toString());

        list.getChildAt(1).performClick();
        Intent levels = shadowOf(screen).getNextStartedActivity();
        assertEquals(LvlsList.class.getName(), levels.getComponent().getClassName());
        assertEquals(2, levels.getIntExtra("catId", 0));
    }

    @Test
    public void levelGridLocksLevelsPastTheNextOne() {
        // At index 2, level 3 is the next one open and level 4 is locked with blank text. Button
        // ids equal level numbers; a locked button starts nothing, while an open one starts
        // MainActivity with its number as lvlId.
        SavedRow.set(DBHelper.COLUMN_INDEX, 2);
        Intent first = new Intent(RuntimeEnvironment.getApplication(), LvlsList.class).putExtra("catId", 1);
        LvlsList grid = Robolectric.buildActivity(LvlsList.class, first).setup().get();
        Button open = grid.findViewById(3), locked = grid.findViewById(4);
        assertEquals("1", ((Button) grid.findViewById(1)).getText().toString());
        assertEquals("3", open.getText().toString());
        assertEquals("", locked.getText().toString());
        assertEquals(50, grid.lvlList.size());

        locked.performClick();
        assertNull(shadowOf(grid).getNextStartedActivity());
        open.performClick();
        Intent level = shadowOf(grid).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), level.getComponent().getClassName());
        assertEquals(3, level.getIntExtra("lvlId", 0));
    }

    @Test
    public void levelGridBuildsNoButtonPastTheRiddleCount() {
        // Category 2 spans levels 51 to 100, but buttons are built only up to riddle 55, so there
        // are five with ids 51 to 55 and none for 56.
        Intent second = new Intent(RuntimeEnvironment.getApplication(), LvlsList.class).putExtra("catId", 2);
        LvlsList grid = Robolectric.buildActivity(LvlsList.class, second).setup().get();
        assertEquals(5, grid.lvlList.size());
        assertEquals(51, grid.lvlList.get(0).getId());
        assertEquals(55, grid.lvlList.get(4).getId());
        assertNull(grid.findViewById(56));
    }

    @Test
    public void shareOffersTheAppInAChooser() {
        Intent chooser = click(startMenu(), R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Riddles\nFree on Google Play", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void feedbackMailCarriesTheLogLine() {
        // The mail body is the typed text followed by a log line of the fresh save's values, the
        // device language and the version 1.0, joined by bars.
        Intent feedback = click(startMenu(), R.id.email);
        Em em = Robolectric.buildActivity(Em.class, feedback).setup().get();
        em.et.setText("Great game");
        Intent mail = click(em, R.id.send);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("Great game"));
        assertTrue(body, body.endsWith("Log: 0|400|false||0|" + Locale.getDefault().getDisplayLanguage() + "|1.0"));

        // With activity checking on, no mail app resolves, so send only shows an apology toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        em.findViewById(R.id.send).performClick();
        assertEquals("Sorry, no email client found :(", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyLinkOpensThePolicy() {
        Intent view = click(startMenu(), R.id.privacy_policy_btn);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://policies.example/riddles/privacy-policy", view.getDataString());
    }

    static AlertDialog leave(MainMenu menu) {
        // Back on the menu opens the rating dialog, which is returned as the latest alert dialog.
        menu.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Dialog clicks post work, so the looper is drained before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingAsksForARatingAndRateOpensTheStore() {
        MainMenu menu = startMenu();
        // The positive button saves user rate 1, leaves the index untouched, opens the market link
        // and closes the menu.
        SavedRow.set(DBHelper.COLUMN_INDEX, 7);
        AlertDialog dialog = leave(menu);
        assertTrue(dialog.isShowing());
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, SavedRow.getInt(DBHelper.COLUMN_USER_RATE));
        assertEquals(7, SavedRow.getInt(DBHelper.COLUMN_INDEX));
        assertEquals("market://details?id=com.melsazo.justriddles",
                shadowOf(menu).getNextStartedActivity().getDataString());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void ratePromptLaterNeverAndAlreadyRated() {
        MainMenu menu = startMenu();
        // The negative button closes without recording a rating. The neutral button records 1
        // without opening any store. Once rated, back closes straight away, so the latest dialog
        // is still the earlier one, and it is no longer showing.
        answer(leave(menu), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(menu.isFinishing());
        assertEquals(0, SavedRow.getInt(DBHelper.COLUMN_USER_RATE));

        menu = startMenu();
        answer(leave(menu), AlertDialog.BUTTON_NEUTRAL);
        assertTrue(menu.isFinishing());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(1, SavedRow.getInt(DBHelper.COLUMN_USER_RATE));

        menu = startMenu();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(before, leave(menu));
        assertTrue(menu.isFinishing());
        assertFalse(before.isShowing());
    }
}
