/*
 * Shows a reward dialog that cannot be cancelled, where the bonus multiplier is picked by a
 * highlight bouncing across seven multiplier views. show() resets the claim flag and the
 * multiplier, then starts a background thread. Every 100 ms that thread posts a step to the UI
 * thread, and each step moves pointer, recolours the views and updates the button texts.
 * setUserClaimedRewardTrue() freezes the current multiplier, which callers read through
 * getMultiplier(), and dismiss() stops the thread.
 */
package com.melsazo.justriddles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Random;

public class RewardDialogActivity extends Dialog {

    //    array of title text heading with awesome text
    String[] titles;
    // array of ui views
    ArrayList<TextView> rewardBtnsList;

    // views of ui
    TextView awesome_text, dialog_reward_value_text, continue_button;
    TextView reward_x2_1, reward_x2_2, reward_x3_1, reward_x3_2;
    TextView reward_x4_1, reward_x4_2, get_multiplier_reward_button_multiplier_text;
    TextView reward_x5, get_multiplier_reward_button_reward_text;
    LinearLayout get_multiplier_reward_button;

    // others
    int[] multiplierValues = {2, 3, 4, 5, 4, 3, 2};
    /**
     * multiplier stays 1 from show() until the first tick about 100 ms later. show() does not
     * reset pointer or the direction flags, so the highlight resumes where the previous showing
     * left it.
     */
    int reward, multiplier = 1, pointer = 0;
    String defaultTitle;
    boolean pointerRight = true, pointerLeft = false;
    /**
     * Written by setUserClaimedRewardTrue() on the caller's thread and read inside the steps run
     * on the UI thread.
     */
    boolean userClaimedReward = false;
    Activity activity;
    Thread pickerThread;

    public RewardDialogActivity(Activity activity, Context context, int themeResId, int reward) {
        super(context, themeResId);
        // The layout must be set before init(), because findViewById only searches the content
        // view.
        setContentView(R.layout.rewarded_dialog_layout);
        Objects.requireNonNull(getWindow()).getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );
        // With cancelling off, a back press or an outside touch cannot close the dialog; only
        // dismiss() does.
        setCancelable(false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // An opacity of 180 out of 255 dims the screen behind the dialog.
        colorDrawable.setAlpha(180);
        Objects.requireNonNull(getWindow()).setBackgroundDrawable(colorDrawable);
        this.activity = activity;
        this.reward = reward;
        this.titles = context.getResources().getStringArray(R.array.level_complete_title);
        defaultTitle = context.getResources().getString(R.string.awesome);
        init();
    }

    private void init() {
        awesome_text = findViewById(R.id.awesome_text);
        awesome_text.setText(getTitle(this.titles));

        dialog_reward_value_text = findViewById(R.id.dialog_reward_value_text);
        dialog_reward_value_text.setText(String.valueOf(reward));

        reward_x2_1 = findViewById(R.id.reward_x2_1);
        reward_x2_2 = findViewById(R.id.reward_x2_2);
        reward_x3_1 = findViewById(R.id.reward_x3_1);
        reward_x3_2 = findViewById(R.id.reward_x3_2);
        reward_x4_1 = findViewById(R.id.reward_x4_1);
        reward_x4_2 = findViewById(R.id.reward_x4_2);
        reward_x5 = findViewById(R.id.reward_x5);

        // The order x2, x3, x4, x5, x4, x3, x2 is the path pointer walks, and it must stay aligned
        // with multiplierValues.
        rewardBtnsList = new ArrayList<>();
        rewardBtnsList.add(reward_x2_1);
        rewardBtnsList.add(reward_x3_1);
        rewardBtnsList.add(reward_x4_1);
        rewardBtnsList.add(reward_x5);
        rewardBtnsList.add(reward_x4_2);
        rewardBtnsList.add(reward_x3_2);
        rewardBtnsList.add(reward_x2_2);

        get_multiplier_reward_button_multiplier_text = findViewById(R.id.get_multiplier_reward_button_multiplier_text);
        get_multiplier_reward_button_reward_text = findViewById(R.id.get_multiplier_reward_button_reward_text);

        get_multiplier_reward_button = findViewById(R.id.get_multiplier_reward_button);
        continue_button = findViewById(R.id.continue_button);
    }

    private Thread createPickerThread() {
        return new Thread() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        // An interrupt usually lands during sleep and throws InterruptedException,
                        // which ends the loop. An interrupt that arrives between sleeps is caught
                        // by the loop condition instead.
                        Thread.sleep(100);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A claim stops the picker on the next tick, leaving multiplier at
                                // the last highlighted value.
                                if (userClaimedReward) { // to remove thread
                                    get_multiplier_reward_button.setVisibility(View.INVISIBLE);
                                    // dismiss() has already stopped the thread when it is null
                                    if (pickerThread != null) pickerThread.interrupt();
                                } else {
                                    // Moving right, 5 becomes 6; on the next tick at 6 the
                                    // direction flips, and the left block in that same tick drops
                                    // pointer to 5. At 0 while moving left only the flip happens,
                                    // so index 0 stays lit for two ticks and index 6 for one.
                                    if (pointerRight) {
                                        if (pointer >= rewardBtnsList.size() - 1) {
                                            // change pointerRight/pointerLeft direction
                                            pointerRight = false;
                                            pointerLeft = true;
                                        } else {
                                            pointer++;
                                        }
                                    }
                                    if (pointerLeft) {
                                        if (pointer <= 0) {
                                            // change pointerRight/pointerLeft direction
                                            pointerRight = true;
                                            pointerLeft = false;
                                        } else {
                                            pointer--;
                                        }
                                    }

                                    // Every view is reset first, so that only the one at pointer
                                    // keeps the picker background.
                                    setDefaultButtonsColor();
                                    rewardBtnsList.get(pointer).setBackgroundResource(R.drawable.reward_picker_bg);
                                    multiplier = multiplierValues[pointer];

                                    // For example, reward 10 at pointer 3 shows the GET_X string
                                    // followed by 5, and 50 as the reward text.
                                    get_multiplier_reward_button_multiplier_text.setText(activity.getResources().getString(R.string.GET_X) + multiplierValues[pointer]);
                                    get_multiplier_reward_button_reward_text.setText(String.valueOf(reward * multiplierValues[pointer]));
                                }
                            }
                        });
                    }

                } catch (InterruptedException e) {
                    // Restores the interrupt status; run then returns and the thread ends.
                    Thread.currentThread().interrupt();
                }
            }
        };
    }

    private void setDefaultButtonsColor() {
        reward_x2_1.setBackgroundColor(Color.parseColor("#D73E40"));
        reward_x2_2.setBackgroundColor(Color.parseColor("#D73E40"));
        reward_x3_1.setBackgroundColor(Color.parseColor("#FF6A00"));
        reward_x3_2.setBackgroundColor(Color.parseColor("#FF6A00"));
        reward_x4_1.setBackgroundColor(Color.parseColor("#FFD800"));
        reward_x4_2.setBackgroundColor(Color.parseColor("#FFD800"));
        reward_x5.setBackgroundColor(Color.parseColor("#74CB51"));
    }

    @Override
    public void show() {
        super.show();
        // A new random title is chosen for each showing.
        this.awesome_text.setText(getTitle(this.titles));
        userClaimedReward = false;
        this.dialog_reward_value_text.setText(String.valueOf(reward));
        get_multiplier_reward_button.setVisibility(View.VISIBLE);
        this.multiplier = 1;
        // A fresh thread is created for each showing, because a Thread can be started only once.
        pickerThread = createPickerThread();
        pickerThread.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Requires show() to have run since the last dismiss(), otherwise pickerThread is null
        // here. Setting it to null lets UI steps still queued skip their interrupt.
        pickerThread.interrupt();
        pickerThread = null;
    }

    private String getTitle(String[] titles) {
        if (titles != null) {
            if (titles.length > 0) {
                // Picks an index from 0 to length - 1; a null or empty array falls through to
                // defaultTitle.
                return titles[new Random().nextInt(titles.length)];
            }
        }
        return this.defaultTitle;
    }

    /**
     * Returns 1 before the first tick, otherwise the value under the highlight at its last move.
     */
    public int getMultiplier() {
        return multiplier;
    }

    public void setUserClaimedRewardTrue() {
        this.userClaimedReward = true;
    }
}
