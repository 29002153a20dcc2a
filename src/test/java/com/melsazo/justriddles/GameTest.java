/*
 * Drives MainActivity end to end under Robolectric. Each test starts the game on the saved row,
 * taps letter buttons and answer cells, and checks the screen, toasts, dialogs and the values
 * written back, read through SavedRow. Activities are started through launch, which records them
 * so stopThreads can interrupt their threads after each test. Posted work is drained with idle or
 * polled with waitFor. Riddle 0's answer is PIANO and riddle 1's is SNOW, and the letters, cells
 * and coin sums below are traced from those.
 */
package com.melsazo.justriddles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Every activity started by the current test, kept so the After method can stop its threads.
     */
    private final List<MainActivity> started = new ArrayList<>();

    private ActivityController<MainActivity> launch(Intent intent) {
        // setup() takes the activity through create, start and resume, so the layout and the saved
        // level are on screen before the test taps anything.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller.get());
        return controller;
    }

    private MainActivity start(Intent intent) {
        return launch(intent).get();
    }

    private MainActivity start() {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    @After
    public void stopThreads() {
        // Stops the game timer and, when the reward dialog has one, its picker thread, so no
        // background thread keeps posting into the next test.
        for (MainActivity game : started) {
            game.timer.interrupt();
            if (game.continueDialog.pickerThread != null) game.continueDialog.pickerThread.interrupt();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about five seconds), running queued main-looper
        // tasks after each sleep so posts from background threads land; the final assert fails the
        // test if the condition never came true.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Taps a visible letter button for each letter of the word. */
    private static void type(MainActivity game, String word) {
        for (char letter : word.toCharArray()) {
            for (Button b : game.actionBtns) {
                // Only visible buttons are matched, so a button already tapped is not reused, and
                // a repeated letter in the word takes the next visible button with that text.
                if (b.getVisibility() == View.VISIBLE && b.getText().toString().equals(String.valueOf(letter))) {
                    b.performClick();
                    // Stops after one tap so each letter of the word uses exactly one button.
                    break;
                }
            }
        }
    }

    private static String answer(MainActivity game) {
        // answers is indexed by the static MainActivity.index, the level currently shown.
        return game.answers[MainActivity.index];
    }

    private static String cells(MainActivity game) {
        StringBuilder word = new StringBuilder();
        for (TextView cell : game.answerField) {
            // Appends a bar after each visible cell, so an empty five-letter field reads "|||||"
            // and a filled PIANO reads "P|I|A|N|O|".
            if (cell.getVisibility() == View.VISIBLE) word.append(cell.getText()).append('|');
        }
        return word.toString();
    }

    private static void yes(View button) {
        button.performClick();
        // The tapped view asks for confirmation; the latest alert dialog's positive button
        // confirms it, and idling the looper lets the confirmed action's posts finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void solveAndContinue(MainActivity game) {
        type(game, answer(game));
        // Typing the right answer opens the continue dialog, and its continue button moves the
        // game to the next riddle.
        game.continueDialog.findViewById(R.id.continue_button).performClick();
    }

    @Test
    public void playARiddle() {
        MainActivity game = start();
        assertEquals(game.riddles[0], game.riddle.getText().toString());
        assertEquals("1", game.levelText.getText().toString());
        assertEquals("400", game.coinText.getText().toString());
        // Five empty cells, one per letter of PIANO.
        assertEquals("|||||", cells(game));
        char[] letters = new char[12];
        for (int i = 0; i < 12; i++) letters[i] = game.actionBtns[i].getText().charAt(0);
        String buttons = new String(letters);
        // Each found letter is cut from the string, so a letter that appeared twice in the answer
        // would need a second button of its own.
        for (char c : "PIANO".toCharArray()) {
            assertTrue(buttons, buttons.indexOf(c) >= 0);
            buttons = buttons.replaceFirst(String.valueOf(c), "");
        }

        type(game, "N");
        assertEquals("N|||||", cells(game));
        // Tapping a filled cell clears it and brings its letter button back, so all twelve buttons
        // are visible again.
        game.answerField[0].performClick();
        assertEquals("|||||", cells(game));
        for (Button b : game.actionBtns) assertEquals(View.VISIBLE, b.getVisibility());

        type(game, "ONAIP");
        assertEquals("O|N|A|I|P|", cells(game));
        // A full but wrong arrangement toasts Wrong and leaves the continue dialog closed.
        assertEquals("Wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(game.continueDialog.isShowing());
    }

    @Test
    public void partialWordIsNeitherRightNorWrong() {
        MainActivity game = start();
        type(game, "PAN");
        assertEquals("P|A|N|||", cells(game));
        // With three of five cells filled, no toast appears and the dialog stays closed.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(game.continueDialog.isShowing());
    }

    @Test
    public void solveAndGoOn() {
        MainActivity game = start();
        type(game, "PIANO");
        assertTrue(game.continueDialog.isShowing());
        game.continueDialog.findViewById(R.id.continue_button).performClick();
        assertFalse(game.continueDialog.isShowing());
        // Solving pays 30 coins, so 400 becomes 430. The new index and coins are already saved, so
        // a fresh start opens on level 2.
        assertEquals("430", game.coinText.getText().toString());
        assertEquals("2", game.levelText.getText().toString());
        assertEquals(game.riddles[1], game.riddle.getText().toString());
        assertEquals("||||", cells(game));
        assertEquals(1, SavedRow.getInt(DBHelper.COLUMN_INDEX));
        assertEquals(430, SavedRow.getInt(DBHelper.COLUMN_COINS));

        assertEquals("2", start().levelText.getText().toString());
    }

    @Test
    public void multiplierAdPaysTheRewardTimesTheMultiplier() throws InterruptedException {
        MainActivity game = start();
        type(game, "PIANO");
        RewardDialogActivity dialog = game.continueDialog;
        // The picker runs on its own thread, so the test waits until it has moved past x1 before
        // reading the multiplier.
        waitFor(() -> dialog.getMultiplier() > 1);
        int multiplier = dialog.getMultiplier();
        View get = dialog.findViewById(R.id.get_multiplier_reward_button);
        get.performClick();
        // The claimed reward reads x, the multiplier, then 30 times it; for example, x4 shows "x4
        // 120".
        assertEquals("x" + multiplier + " " + 30 * multiplier,
                ((TextView) dialog.findViewById(R.id.dialog_reward_value_text)).getText().toString());

        // A second claim finds no ad ready and only shows a toast.
        get.performClick();
        assertEquals("No ads available now, try again later", ShadowToast.getTextOfLatestToast());

        Thread.sleep(500); // picker ticks queue up behind the claim
        // Continuing pays 400 plus 30 times the claimed multiplier and hides the claim button.
        // MainActivity.reward stays at the base 30 rather than the multiplied sum.
        dialog.findViewById(R.id.continue_button).performClick();
        idle();
        assertEquals(View.INVISIBLE, get.getVisibility());
        // Picker ticks queued during the sleep must not move the multiplier once it has been
        // claimed.
        assertEquals(multiplier, dialog.getMultiplier());
        assertEquals(400 + 30 * multiplier, SavedRow.getInt(DBHelper.COLUMN_COINS));
        assertEquals(30, MainActivity.reward);
    }

    @Test
    public void multiplierSweepsBackAndForth() {
        MainActivity game = start();
        // With the game timer stopped, fewer tasks share the main looper; any task that leaves the
        // pointer state unchanged is skipped by the comparison below.
        game.timer.interrupt();
        type(game, "PIANO");
        RewardDialogActivity dialog = game.continueDialog;
        int[] seen = new int[14];
        for (int i = 0; i < seen.length; ) {
            String before = dialog.pointer + " " + dialog.pointerRight;
            while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.yield();
            // Runs exactly one queued task once the picker thread has posted it.
            shadowOf(Looper.getMainLooper()).runOneTask();
            // every tick of the picker moves the pointer or turns it
            if (!before.equals(dialog.pointer + " " + dialog.pointerRight)) seen[i++] = dialog.getMultiplier();
        }
        // The recorded values start at x3 and sweep between x2 and x5. A repeated value is a tick
        // that changed the pointer state but not the multiplier.
        assertEquals("[3, 4, 5, 4, 3, 2, 3, 4, 5, 4, 3, 2, 2, 3]", Arrays.toString(seen));
        // The last recorded value is x3, so the button offers 3 × 30 = 90.
        assertEquals("GET x3", ((TextView) dialog.findViewById(R.id.get_multiplier_reward_button_multiplier_text)).getText().toString());
        assertEquals("90", ((TextView) dialog.findViewById(R.id.get_multiplier_reward_button_reward_text)).getText().toString());
    }

    @Test
    public void buyALetter() {
        MainActivity game = start();
        // A letter hint costs 100 coins (400 to 300) and fills the first cell with P. That cell
        // ignores taps, and the hint survives both a restart and a back press.
        yes(game.shopLetterBtn);
        assertEquals("P|||||", cells(game));
        assertEquals("300", game.coinText.getText().toString());
        assertEquals(300, SavedRow.getInt(DBHelper.COLUMN_COINS));
        game.answerField[0].performClick();
        assertEquals("P", game.answerField[0].getText().toString());

        MainActivity reopened = start();
        assertEquals("P|||||", cells(reopened));
        reopened.answerField[0].performClick();
        assertEquals("P", reopened.answerField[0].getText().toString());
        // Back saves the board, so a third start still shows the hint.
        reopened.onBackPressed();
        assertEquals("P|||||", cells(start()));
    }

    @Test
    public void savedLettersKeepOnlyHintLettersInPlace() {
        MainActivity game = start();
        type(game, "PI");
        yes(game.shopLetterBtn);
        assertEquals("P|I|A|||", cells(game));
        assertEquals("#%#%A#%#%#%", SavedRow.get(DBHelper.COLUMN_SAVED_CORRECT_LETTERS));

        MainActivity reopened = start();
        assertEquals("||A|||", cells(reopened));
        // A restored hint cell is tagged right_letter_green, while a plain cell is tagged
        // simple_cell.
        assertEquals("right_letter_green", reopened.answerField[2].getTag(R.string.key_right_letter));
        assertEquals("simple_cell", reopened.answerField[1].getTag(R.string.key_right_letter));
    }

    @Test
    public void removeLetters() {
        MainActivity game = start();
        // Removing letters costs 150 coins (400 to 250). Afterwards a button is visible exactly
        // when its letter occurs in PIANO.
        yes(game.shopRLBtn);
        for (Button b : game.actionBtns) {
            assertEquals(b.getText().toString(), "PIANO".contains(b.getText()), b.getVisibility() == View.VISIBLE);
        }
        assertEquals(250, SavedRow.getInt(DBHelper.COLUMN_COINS));
    }

    @Test
    public void hintsNeedEnoughCoins() {
        // 99 coins is one short of the 100-coin letter hint, and 149 is one short of the 150-coin
        // removal.
        SavedRow.set(DBHelper.COLUMN_COINS, 99);
        MainActivity game = start();
        yes(game.shopLetterBtn);
        assertEquals("Not enough coins", ShadowToast.getTextOfLatestToast());
        assertEquals("|||||", cells(game));

        SavedRow.set(DBHelper.COLUMN_COINS, 149);
        game = start();
        yes(game.shopRLBtn);
        // Two toasts in all means each refused purchase showed one refusal toast, and neither
        // changed the board or the coins.
        assertEquals(2, ShadowToast.shownToastCount());
        for (Button b : game.actionBtns) assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals(149, SavedRow.getInt(DBHelper.COLUMN_COINS));
    }

    @Test
    public void streakOfFiveGivesAnAchievementAndAsksForStars() {
        // Starting from index 19 and solving five in a row shows the five-streak achievement.
        // Coins are 400 + 5 × 30 + 35 = 585, and the rating row shows because the index is now
        // past 20.
        SavedRow.set(DBHelper.COLUMN_INDEX, 19);
        MainActivity game = start();
        for (int i = 0; i < 5; i++) solveAndContinue(game);
        Achievement achievement = game.achievementDialog;
        assertTrue(achievement.isShowing());
        assertEquals("5 riddles in a row", achievement.achievNameTextView.getText().toString());
        assertEquals("35", achievement.achievementRewardTextView.getText().toString());
        assertEquals(400 + 5 * 30 + 35, SavedRow.getInt(DBHelper.COLUMN_COINS));
        assertEquals(View.VISIBLE, achievement.achieveRateLayout.getVisibility());

        // A four-star tap saves user rate 1, thanks the player and opens the market link.
        achievement.four_star.performClick();
        assertEquals(1, SavedRow.getInt(DBHelper.COLUMN_USER_RATE));
        assertEquals("Thank you!", achievement.achievRateTitle.getText().toString());
        assertEquals("market://details?id=com.melsazo.justriddles", shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingStarsShowFromProgress20UntilRated() {
        MainActivity game = start();
        Achievement achievement = game.achievementDialog;
        // The index is changed after start, so each show must reread it: 19 hides the rating row
        // and 20 shows it.
        SavedRow.set(DBHelper.COLUMN_INDEX, 19);
        achievement.show();
        assertEquals(View.INVISIBLE, achievement.achieveRateLayout.getVisibility());
        SavedRow.set(DBHelper.COLUMN_INDEX, 20);
        achievement.show();
        assertEquals(View.VISIBLE, achievement.achieveRateLayout.getVisibility());

        // With activity checking on, only the registered web store address resolves, and five
        // stars opens it. After rating, the row stays hidden.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.melsazo.justriddles"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        achievement.five_star.performClick();
        assertEquals(web.getData(), shadowOf(game).getNextStartedActivity().getData());
        achievement.show();
        assertEquals(View.INVISIBLE, achievement.achieveRateLayout.getVisibility());
    }

    @Test
    public void everyThirdRiddleShowsTheInterstitial() {
        // The counter goes from 1 to 2 after one solve and back to 0 after the next, so every
        // third solved riddle resets it.
        SavedRow.set(DBHelper.COLUMN_LVLS_COMPLEATE_TO_SHOW_AD, 1);
        MainActivity game = start();
        solveAndContinue(game);
        assertEquals(2, SavedRow.getInt(DBHelper.COLUMN_LVLS_COMPLEATE_TO_SHOW_AD));
        solveAndContinue(game);
        assertEquals(0, SavedRow.getInt(DBHelper.COLUMN_LVLS_COMPLEATE_TO_SHOW_AD));
    }

    @Test
    public void rewardedVideoButtonPays100Coins() throws InterruptedException {
        MainActivity game = start();
        // Lowering the countdown to 2 lets the video button appear within waitFor's limit.
        // Watching adds 100 coins and hides the button again.
        game.secsToShowPlayRVBtn = 2;
        waitFor(() -> game.playRVBtn.getVisibility() == View.VISIBLE);
        yes(game.playRVBtn);
        assertEquals("500", game.coinText.getText().toString());
        assertEquals(500, SavedRow.getInt(DBHelper.COLUMN_COINS));
        assertEquals(View.INVISIBLE, game.playRVBtn.getVisibility());
    }

    @Test
    public void shareARiddleScreenshot() throws Exception {
        MainActivity game = start();
        // Confirming on the riddle text shares a PNG screenshot. The send intent carries the share
        // text and a content URI under the app's provider authority, backed by a cache file whose
        // first four bytes are the PNG signature.
        yes(game.riddle);
        Intent send = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("Riddles\nFree on Google Play", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.melsazo.justriddles.provider", uri.getAuthority());
        File png = new File(game.getCacheDir(), "tempShareScrShotJR.png");
        byte[] head = Arrays.copyOf(Files.readAllBytes(png.toPath()), 4);
        assertEquals("\u0089PNG", new String(head, "ISO-8859-1"));
    }

    @Test
    public void solvedLevelOnlyShowsItsAnswer() {
        // At index 3, level 2 is already solved. Opening it from the grid (button id 2) shows SNOW
        // filled in, hides the top bar and both letter rows, and ignores cell taps.
        SavedRow.set(DBHelper.COLUMN_INDEX, 3);
        Intent list = new Intent(RuntimeEnvironment.getApplication(), LvlsList.class);
        LvlsList grid = Robolectric.buildActivity(LvlsList.class, list).setup().get();
        grid.findViewById(2).performClick();
        MainActivity game = start(shadowOf(grid).getNextStartedActivity());
        assertEquals(game.riddles[1], game.riddle.getText().toString());
        assertEquals("S|N|O|W|", cells(game));
        assertEquals(View.INVISIBLE, game.topBar.getVisibility());
        assertEquals(View.INVISIBLE, game.lettersLayout1.getVisibility());
        assertEquals(View.INVISIBLE, game.lettersLayout2.getVisibility());
        game.answerField[0].performClick();
        assertEquals("S|N|O|W|", cells(game));
    }

    @Test
    public void backSavesAndCloses() {
        MainActivity game = start();
        solveAndContinue(game);
        // Zeroing the saved index after solving shows that back writes the current index 1 again
        // before finishing.
        SavedRow.set(DBHelper.COLUMN_INDEX, 0);
        game.onBackPressed();
        assertTrue(game.isFinishing());
        assertEquals(1, SavedRow.getInt(DBHelper.COLUMN_INDEX));
    }

    @Test
    public void lastRiddleWins() throws InterruptedException {
        // Index 54 is the last riddle, since the level grid ends at 55. Solving it with LIGHT
        // starts WinPage and finishes the game.
        SavedRow.set(DBHelper.COLUMN_INDEX, 54);
        ActivityController<MainActivity> controller = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity game = controller.get();
        type(game, "LIGHT");
        Intent win = shadowOf(game).getNextStartedActivity();
        assertEquals(WinPage.class.getName(), win.getComponent().getClassName());
        assertTrue(game.isFinishing());
        // Destroying the activity must let the timer thread end within two seconds.
        controller.destroy();
        game.timer.join(2000);
        assertFalse(game.timer.isAlive());
        WinPage page = Robolectric.buildActivity(WinPage.class, win).setup().get();
        // The first child of the content root must be the visible win text.
        TextView text = (TextView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.getString(R.string.win_text), text.getText().toString());
        assertTrue(text.isShown());
    }

    @Test
    public void shuffleKeepsEveryLetter() {
        // Sorting both arrays checks that shuffle keeps every letter with its count, and an empty
        // string stays empty.
        char[] in = "BACKPACKXYZ".toCharArray(), out = MainActivity.shuffle("BACKPACKXYZ").toCharArray();
        Arrays.sort(in);
        Arrays.sort(out);
        assertEquals(new String(in), new String(out));
        assertEquals("", MainActivity.shuffle(""));
    }
}
