/*
 * Runs one riddle screen of a letter-tile word game: a riddle text, a row of answer cells sized to
 * the answer, and twelve letter buttons holding the shuffled answer plus random filler letters.
 * Progress (riddle index, coins, ad counter, bought letters) is read from one SQLite table in init
 * before any view is built, and is written back after a solve, a hint purchase, an earned reward
 * and on back press. Tapping a button fills the first empty visible cell and tapping a cell gives
 * its letter back. Every button tap ends in checkForCorrectAnswer, which opens the continue
 * dialog; its buttons advance to the next riddle or multiply the reward through an ad. A
 * background thread ticks once a second on the UI thread to reveal a rewarded-video button, and
 * the lvlId intent extra switches to a read-only view of an already solved riddle.
 */
package com.melsazo.justriddles;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Acts as the click listener for the twelve letter buttons only; the answer cells use the separate
 * answerFieldListener, and the shop, riddle and ad buttons get their own anonymous listeners in
 * onCreate.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * These are static, so they outlive a single activity instance. index and coins are
     * overwritten by loadFromDB in init, and reward is reset to 30 after each continue and
     * multiplied in place by the rewarded interstitial.
     */
    static int index = 0,
    coins = 400,
    shop1LPrice = 100,
    shopRLPrice = 150,
    reward = 30;

    /**
     * Resource arrays matched by position: riddles[i] goes with answers[i], and abc is the pool
     * that filler letters are drawn from. Each answer must have at most LETTERS characters, since
     * each character needs one answer cell and one button.
     */
    public String[] riddles, answers, abc;
    Achievement achievementDialog;
    DBHelper dbHelper;
    Animation animWord, slideInLeft, slideOutRight, drop;
    TextView coinText, levelText, riddle;
    RelativeLayout topBar;
    LinearLayout wordLayout;
    ScrollView image;
    LinearLayout lettersLayout1, lettersLayout2;
    LinearLayout.LayoutParams answerFieldParams, actionBtnsParams;
    Button[] actionBtns;
    Typeface typeface;
    Button shopLetterBtn, shopRLBtn;
    ObjectAnimator animation;
    /**
     * Only the first answers[index].length() cells are visible during play. Each cell carries a
     * tag under R.string.key_right_letter, "simple_cell" for a cell the user fills or
     * "right_letter_green" for a letter locked by a bought hint.
     */
    TextView[] answerField;
    RewardDialogActivity continueDialog;
    ProgressDialog loadingDialog;
    Button playRVBtn;

    private AdView mAdView;
    private AdRequest bannerAdRequest, interstitialAdRequest, rewardedAdRequest;
    private InterstitialAd mInterstitialAd;
    private RewardedAd rewardedAd;
    private RewardedInterstitialAd rewardedInterstitialAd;


    Intent lvlIntent;
    int lvlsCompleteToShowAd = 0;   //shows ads after 3 riddles
    boolean timeToShowRewardedAdBtn = false;    //when it is time to set button visible
    int secsToShowPlayRVBtn = 60;   //how many seconds have to pass to show rewardedVideoAd button
    int lvlId = 0;  //lvlId equals index in riddles array + 1, sent by Intent
    boolean lvlViewMode = false;   //passed riddles and the one user stopped on are available for view. if true - not allow changes

    /**
     * Hint letters bought for the current riddle, one entry per visible cell, each followed by
     * "#%", with the letter for a locked cell and nothing otherwise. For a four-letter answer with
     * only the second letter bought, it is "#%A#%#%#%". It is cleared when a riddle is solved and
     * stored in the saved_correct_letters column.
     */
    String savedLetters = "";
    boolean userRate = false;
    /**
     * Size of both the answer cell array and the button array; makeActionBtns pads each answer up
     * to this many letters so every button gets one.
     */
    int LETTERS = 12;

    /**
     * Slot of the Achievement dialog's reward array granted last; achievement() sets it before
     * passing it to the dialog.
     */
    int achieveIndex = 0;
    int riddlesInARow = 0;  //achievement count riddles solved in a row

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lets the layout extend under the navigation bar and hides that bar while this screen is
        // shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        init();//init vars and objects
        // The timer thread object belongs to this instance and is started only here, because
        // starting the same Thread twice throws.
        timer.start();
        // A lvlId below index + 1 names an already solved riddle. For example, with index 4 (fifth
        // riddle current) and lvlId 2, riddle 2 is shown read-only with its answer filled in.
        // Without the extra, lvlId defaults to index + 1 and the current riddle is played.
        if(lvlId < index + 1){
            lvlViewMode = true;
            topBar.setVisibility(View.INVISIBLE);
            levelText.setText(String.valueOf(lvlId));
            riddle.setText(riddles[lvlId - 1]);
            // Both button rows are hidden so no input is possible; the cells below only display
            // the stored answer.
            lettersLayout1.setVisibility(View.INVISIBLE);
            lettersLayout2.setVisibility(View.INVISIBLE);
            clearAnswerFieldText();
            hideAnswerField();
            // Cell tags stay unset in view mode, which is fine only because answerFieldListener
            // returns early when lvlViewMode is true.
            for(int i = 0; i < answers[lvlId-1].length(); i++) {
                answerField[i].setVisibility(View.VISIBLE);
                answerField[i].setText(String.valueOf(answers[lvlId-1].charAt(i)));
            }
        }
        else {
            // Play mode runs the same steps as makeLevel except saveToDB, as progress was just
            // loaded. Cells are emptied and all hidden before makeAnswerField shows only those the
            // answer needs and refills bought letters.
            lvlViewMode = false;
            Log.v("DEBUG", "firstLvl");
            clearAnswerFieldText();
            hideAnswerField();
            makeAnswerField();
            showActionBtns();
            makeActionBtns();
            riddle.setText(riddles[index]);
            levelText.setText(String.valueOf(index + 1));
            coinText.setText(String.valueOf(coins));
        }

        //buttons & riddle handlers
        shopLetterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopLetterDialog(getResources().getString(R.string.show_one_letter) + "\n" + shop1LPrice + " " + getResources().getString(R.string.coin));
            }
        });
        shopRLBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shopRLDialog(getResources().getString(R.string.remove_letters) + "\n" + shopRLPrice + " " + getResources().getString(R.string.coin));
            }
        });

        riddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screenshot is taken at tap time, before the share dialog is built, so the
                // image holds the riddle screen without the dialog.
                Bitmap image = screenShot(getWindow().getDecorView().getRootView());
                showShareDialog(getResources().getString(R.string.askInSocial), image);
            }
        });

        playRVBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRewardedVideoAdDialog(getResources().getString(R.string.admsg));
                // Hidden as soon as the dialog opens; the timer shows it again after its next
                // countdown if a rewarded ad is loaded then.
                playRVBtn.setVisibility(View.INVISIBLE);
            }
        });

    }

    //vars init
    private void init(){
        // A blocking progress dialog stays up while setup runs and is dismissed at the end of
        // init.
        loadingDialog = ProgressDialog.show(MainActivity.this, "Loading", "Please wait...", true);
        //getting data from resources
        riddles = getResources().getStringArray(R.array.riddles);
        answers = getResources().getStringArray(R.array.answers);
        abc = getResources().getStringArray(R.array.abc);
        Log.v("DEBUG", "riddles.length=" + riddles.length + "\nanswers.length=" + answers.length);

        dbHelper = new DBHelper(this, null, null, DBHelper.DB_VERSION);

        // Must run before lvlId is read below, because the default lvlId is derived from the
        // loaded index.
        loadFromDB();   //saved progress loaded


        //banner ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        bannerAdRequest = new AdRequest.Builder().build();
        mAdView.loadAd(bannerAdRequest);

        //interstitial ad
        interstitialAdRequest = new AdRequest.Builder().build();
        // Full-screen ads are preloaded so they can be shown without waiting: the interstitial
        // after three solved riddles, the rewarded ad from the play button and the rewarded
        // interstitial from the multiplier button.
        loadInterstitial();

        //rewarded ad
        rewardedAdRequest = new AdRequest.Builder().build();
        loadRewardedAd();

        loadRewardedInterstitialAd();

        lvlIntent = getIntent();
        // With no lvlId extra the current riddle number index + 1 is used, which puts onCreate
        // into play mode.
        lvlId = lvlIntent.getIntExtra("lvlId", index + 1);

        playRVBtn = findViewById(R.id.play_rva_btn);
        // Starts hidden; only the timer thread makes it visible, and only once a rewarded ad is
        // loaded.
        playRVBtn.setVisibility(View.INVISIBLE);

        //animation
        animWord = AnimationUtils.loadAnimation(this, R.anim.rotate0to360);
        slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        drop = AnimationUtils.loadAnimation(this, R.anim.drop);

        typeface = ResourcesCompat.getFont(this, R.font.vollda);// font for dialog messages

        topBar = findViewById(R.id.topbar);

        coinText = findViewById(R.id.coins);
        levelText = findViewById(R.id.level);
        wordLayout = findViewById(R.id.wordLayout);

        riddle = findViewById(R.id.riddle);
        shopLetterBtn = findViewById(R.id.shopLetter);
        shopRLBtn = findViewById(R.id.shopRL);
        image = findViewById(R.id.image);

        lettersLayout1 = findViewById(R.id.linearLayout1);
        lettersLayout2 = findViewById(R.id.linearLayout2);

        //engine of answer field
        answerField = new TextView[LETTERS];
        answerField[0] = findViewById(R.id.t1);
        answerField[1] = findViewById(R.id.t2);
        answerField[2] = findViewById(R.id.t3);
        answerField[3] = findViewById(R.id.t4);
        answerField[4] = findViewById(R.id.t5);
        answerField[5] = findViewById(R.id.t6);
        answerField[6] = findViewById(R.id.t7);
        answerField[7] = findViewById(R.id.t8);
        answerField[8] = findViewById(R.id.t9);
        answerField[9] = findViewById(R.id.t10);
        answerField[10] = findViewById(R.id.t11);
        answerField[11] = findViewById(R.id.t12);

        // Cell size follows the screen width: on a 1080 px screen each cell is 1080/13 = 83 px
        // wide and 1080/11 = 98 px high, so twelve cells with 2 px margins on each side take 12 *
        // 87 = 1044 px and fit in one row.
        answerFieldParams = new LinearLayout.LayoutParams(getScreenWidth()/13, getScreenWidth()/11);
        answerFieldParams.setMargins(2, 2, 2, 2);

        // All twelve cells share one LayoutParams object and one listener; the listener decides
        // per cell whether a tap may take the letter back.
        for (TextView text: answerField) {
            text.setLayoutParams(answerFieldParams);
            text.setOnClickListener(answerFieldListener);
        }

        //engine of action buttons
        actionBtns = new Button[LETTERS];
        actionBtns[0] = findViewById(R.id.a);
        actionBtns[1] = findViewById(R.id.b);
        actionBtns[2] = findViewById(R.id.c);
        actionBtns[3] = findViewById(R.id.d);
        actionBtns[4] = findViewById(R.id.e);
        actionBtns[5] = findViewById(R.id.f);
        actionBtns[6] = findViewById(R.id.g);
        actionBtns[7] = findViewById(R.id.h);
        actionBtns[8] = findViewById(R.id.i);
        actionBtns[9] = findViewById(R.id.j);
        actionBtns[10] = findViewById(R.id.k);
        actionBtns[11] = findViewById(R.id.l);

        // Buttons are square, an eighth of the screen width each, for example 1080/8 = 135 px on a
        // 1080 px screen, with 3 px margins.
        actionBtnsParams = new LinearLayout.LayoutParams(getScreenWidth()/8, getScreenWidth()/8);
        actionBtnsParams.setMargins(3, 3, 3, 3);
        for (Button btn: actionBtns) {
            btn.setOnClickListener(this);
            btn.setLayoutParams(actionBtnsParams);
        }

        // The shop buttons reuse the same params so they match the letter buttons in size.
        shopLetterBtn.setLayoutParams(actionBtnsParams);
        shopRLBtn.setLayoutParams(actionBtnsParams);

        achievementDialog = new Achievement(this, R.style.AppTheme);
        // reward is passed as an int, so the dialog receives the value current at this point;
        // later changes to reward reach the dialog only by writing its dialog_reward_value_text
        // view directly, as the multiplier callback does.
        continueDialog = new RewardDialogActivity(this,this, R.style.AppTheme, reward);

        //when the user has solved the riddle, close the dialog and open the next one
        continueDialog.findViewById(R.id.continue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //codes when user solved riddle

                continueDialog.dismiss();
                // index is advanced before makeLevel so the next riddle is built, and savedLetters
                // is cleared so the old riddle's bought letters are not restored into the new
                // cells.
                index++;
                savedLetters = "";
                //track when its needs to show interstitial ad
                lvlsCompleteToShowAd++;

                Log.v("DEBUG", "lvlsCompleteToShowAd = " + lvlsCompleteToShowAd);
                //show ad after 3 riddles

                if(lvlsCompleteToShowAd >= 3) {
                    showInterstitial();
                }

                // addCoins adds only when index > 0, which always holds here because index was
                // just incremented.
                addCoins(reward);//add reward

                //check achievements
                riddlesInARow += 1;
                Log.v("DEBUG", "riddlesInARow=" + riddlesInARow);
                achievement();

                // makeLevel ends with saveToDB, so the new index, the reward coins and the cleared
                // savedLetters reach the database here.
                makeLevel();//codes when the riddle is solved

                //default reward
                reward = 30;
            }
        });
        continueDialog.findViewById(R.id.get_multiplier_reward_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //user tapped multiplyButton
                if (rewardedInterstitialAd != null) {
                    continueDialog.setUserClaimedRewardTrue();
                    Log.v("DEBUG", "multiplierButtonIsTapped multiplier=" + continueDialog.getMultiplier()
                            + "\ntotal reward=" + reward * continueDialog.getMultiplier());
                    rewardedInterstitialAd.show(MainActivity.this, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            // Watching this ad also counts as an ad view, so the interstitial
                            // counter restarts from zero.
                            lvlsCompleteToShowAd = 0;
                            // For example, a base reward of 30 with multiplier 3 becomes 90, which
                            // the continue button then adds through addCoins.
                            reward = reward * continueDialog.getMultiplier();
                            ((TextView)continueDialog.findViewById(R.id.dialog_reward_value_text)).setText("x" + continueDialog.getMultiplier() + " " + reward);
                            Log.i("DEBUG", "rewardedInterstitial User earned reward. User rewarded " + reward);
                        }
                    });
                }
                //error
                else {
                    Log.v("DEBUG", "user tried to get multiplier reward but rewardedInterstitialAd = null");
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.noAdsAvailable), Toast.LENGTH_SHORT).show();
                    if(rewardedInterstitialAd == null) loadRewardedInterstitialAd();
                }
            }
        });

        loadingDialog.dismiss();
    }


    @Override
    public void onClick(View v) {
        Button currentBtn = (Button)v;
        // Fills the first empty visible cell from left to right, so a cell emptied by tapping it
        // is refilled before later ones. If no cell is empty, the loop ends without hiding the
        // button, and the word is still checked.
        for (TextView text: answerField) {
            if (text.getText().toString().equals("") && text.getVisibility() == View.VISIBLE) {
                text.setText(currentBtn.getText().toString());
                animate(text, 1000);
                hideLetter(currentBtn);
                break;
            }

        }
        // Checked after every tap, including a tap that placed nothing.
        checkForCorrectAnswer();
    }

    //whats makes when riddle is solved
    public void makeLevel(){

        // Builds the screen for answers[index], so the caller must have updated index first. Cells
        // are emptied and all hidden before makeAnswerField shows as many as the new answer has
        // letters.
        clearAnswerFieldText();
        hideAnswerField();
        makeAnswerField();
        showActionBtns();
        makeActionBtns();

        riddle.setText(riddles[index]);

        Log.v("DEBUG", "answer = " + answers[index]);
        levelText.setText(String.valueOf(index + 1));
        // Saving last persists the new index together with coins, the ad counter and the cleared
        // letters.
        saveToDB();
    }

    public void makeActionBtns(){
        // Pads the answer with random letters from abc up to LETTERS and shuffles the result. A
        // five-letter answer gets seven fillers, and the twelve shuffled characters go one per
        // button. Fillers may repeat each other or equal answer letters.
        String str = answers[index];
        String fillers = "";
        for(int i = str.length(); i < LETTERS; i++){
            fillers += abc[(int) (Math.random() * abc.length)];
        }
        str = str + fillers;
        str = shuffle(str);
        // str has exactly LETTERS characters here, matching actionBtns.length, so charAt(i) stays
        // in range for answers of at most twelve letters.
        for(int i = 0; i < actionBtns.length; i++)
            actionBtns[i].setText(String.valueOf(str.charAt(i)));
    }

    public void hideLetter(Button btn){
        btn.setVisibility(View.INVISIBLE);
    }

    //showing active letters when it is time for new level
    public void showActionBtns(){
        for(Button btn : actionBtns){
            btn.setVisibility(View.VISIBLE);
        }
    }

    //showing a letter again through a hint
    public void showLetter(Button btn){
        btn.setVisibility(View.VISIBLE);
    }

    //adding transparent cells and showing 'em
    public void makeAnswerField(){
        // Only the first answer-length cells are shown, for example 5 of 12 for a five-letter
        // answer. Each starts as a plain cell tagged "simple_cell", so the tap listener and
        // saveCorrectLetters treat it as unlocked.
        for(int i = 0; i < answers[index].length(); i++){
            answerField[i].setVisibility(View.VISIBLE);
            answerField[i].setBackgroundResource(R.drawable.glassb);
            answerField[i].setTag(R.string.key_right_letter, "simple_cell");
        }
        wordLayout.setGravity(Gravity.CENTER);

        // Restores letters bought earlier for this riddle. This must run after the tags are reset
        // above, so that only the restored matches are locked again.
        setSavedCorrectLetters();
    }

    public void hideAnswerField(){
        for (int i = 0; i < answerField.length; i++){
            // GONE rather than INVISIBLE, so hidden cells take no space and the centered row holds
            // only the answer's cells.
            answerField[i].setVisibility(View.GONE);
        }
    }

    public void clearAnswerFieldText(){
        for(int i = 0; i < answerField.length; i++){
            answerField[i].setText("");
        }
    }

    public void checkForCorrectAnswer(){
        // Joins the non-empty cells in order and skips blanks, so cells "C", "", "T" give "CT".
        String word = "";
        for(int i = 0; i < answerField.length; i++){
            if(answerField[i].getText().length() > 0){
                word += answerField[i].getText().toString();
            }
        }
        // A match on the last riddle opens the win screen instead of the continue dialog.
        if(word.equals(answers[index])){
            if(index < answers.length - 1) {
                continueDialog.show();
            } else if(index == answers.length - 1){
                win();
            }
        }
        // Hidden cells stay empty and blanks are skipped, so the length matches only when every
        // visible cell is filled; only then does a wrong word produce the toast.
        if(word.length() == answers[index].length() && !word.equals(answers[index])){
            Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.wrong), Toast.LENGTH_SHORT).show();
        }
    }


    //onTap answerTextField
    private final View.OnClickListener answerFieldListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In view mode the cells are read-only and taps are ignored.
            if(!lvlViewMode) {
                TextView t = (TextView) v;
                // Letters locked by a hint cannot be taken back. For any other cell, the first
                // hidden button with the same letter is shown again and the cell is emptied. An
                // empty cell matches no button text, so it is only cleared again.
                if(!t.getTag(R.string.key_right_letter).toString().equals("right_letter_green")) {
                    for (Button b : actionBtns) {
                        if (b.getText().toString().equals(t.getText().toString())) {
                            if (b.getVisibility() == View.INVISIBLE) {
                                b.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                    t.setText("");
                }
            }
        }
    };

    //rotation animation of a view
    public void animate(View v, long millis){
        // Spins the view once around its vertical axis; the field keeps only the latest animator,
        // and each call replaces it.
        animation = ObjectAnimator.ofFloat(v, "rotationY", 0f, 360f);
        animation.setDuration(millis);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.start();
    }

    //add coins
    public void addCoins(int amount){

        // Coins are added only when index > 0; for index 0 the display is just refreshed.
        if(index > 0) {
            coins += amount;
            Log.v("DEBUG", "addCoins() called added " + amount);
        }
        coinText.setText(String.valueOf(coins));
    }

    //purchase help dialog
    public void shopLetterDialog(String str){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setMessage(str);
        adb.setCancelable(true);

        adb.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Reveals the first cell, scanning left to right, whose text differs from the
                // answer letter at that position. If that cell held a wrong letter, its button is
                // made visible again. Then one visible button with the correct letter is hidden,
                // and the cell is filled and locked. With answer "CAT" and cells "C", "T", "",
                // cell 1 is fixed: the T button returns, an A button is hidden and cell 1 becomes
                // a locked A.
                if (coins >= shop1LPrice) {
                    for(int j = 0; j < answerField.length; j++) {
                        if(!answerField[j].getText().toString().equals(String.valueOf(answers[index].charAt(j)))) {
                            for (Button b : actionBtns) {
                                if (b.getText().toString().equals(answerField[j].getText().toString()))
                                    if (b.getVisibility() == View.INVISIBLE) {
                                        b.setVisibility(View.VISIBLE);
                                        break;
                                    }
                            }
                            for (Button b : actionBtns) {
                                if (b.getText().toString().equals(String.valueOf(answers[index].charAt(j))))
                                    if (b.getVisibility() == View.VISIBLE) {
                                        b.setVisibility(View.INVISIBLE);
                                        break;
                                    }
                            }
                            answerField[j].setText(String.valueOf(answers[index].charAt(j)));
                            answerField[j].setTag(R.string.key_right_letter, "right_letter_green");
                            answerField[j].setBackgroundResource(R.color.blue);
                            // Only one letter is revealed per purchase.
                            break;
                        }
                    }
                    coins -= shop1LPrice;
                    coinText.setText(String.valueOf(coins));
                    // checkForCorrectAnswer may open the continue dialog if this letter completes
                    // the word. saveCorrectLetters then records the lock, and saveToDB persists it
                    // so the letter survives a restart.
                    checkForCorrectAnswer();
                    saveCorrectLetters();
                    saveToDB();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_enough_coins), Toast.LENGTH_SHORT).show();
                }
                dialogInterface.cancel();
            }
        });

        adb.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog alert = adb.create();
        alert.setMessage(str);
        alert.show();

        // The message view can be looked up only after show(), so the styling follows it.
        TextView textView = alert.findViewById(android.R.id.message);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(22.f);
        textView.setTypeface(typeface);
        textView.setGravity(Gravity.CENTER);
    }

    public void shopRLDialog(String str){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(str);
        adb.setCancelable(true);

        adb.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Hides every button, then shows again each one whose letter occurs anywhere in
                // the answer. Filler duplicates of answer letters and buttons whose letters
                // already sit in cells end up visible too.
                if (coins >= shopRLPrice) {
                    String str = answers[index];
                    for (Button btn : actionBtns) {
                        btn.setVisibility(View.INVISIBLE);
                        if(str.contains(btn.getText().toString() )){
                            showLetter(btn);
                        }
                    }
                    coins -= shopRLPrice;
                    coinText.setText(String.valueOf(coins));
                    saveToDB();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.not_enough_coins), Toast.LENGTH_SHORT).show();
                }
                dialogInterface.cancel();
            }
        });

        adb.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog alert = adb.create();
        alert.setMessage(str);
        alert.show();

        TextView textView = alert.findViewById(android.R.id.message);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(22.f);
        textView.setTypeface(typeface);
        textView.setGravity(Gravity.CENTER);
    }

    //saving correct letters
    void saveCorrectLetters(){
        // Rebuilt from scratch each time. Hidden cells are skipped, so the number of entries
        // equals the answer length.
        savedLetters = "";
        //saving
        for(int i = 0; i < answerField.length; i++){
            if(answerField[i].getVisibility() == View.VISIBLE){
                if(answerField[i].getTag(R.string.key_right_letter).toString().equals("right_letter_green")){
                    savedLetters = savedLetters + answerField[i].getText().toString() + "#%";
                }
                else {
                    savedLetters = savedLetters + "#%";
                }
            }
        }
        Log.v("DEBUG", savedLetters);
    }

    //retrieving correct letters
    void setSavedCorrectLetters(){
        // String.split drops trailing empty entries, so "#%A#%#%" yields ["", "A"] and only the
        // first two cells are touched. An empty string yields [""]. Only letters that match the
        // answer at their position are locked again. savedLetters is then rebuilt from the locked
        // cells, so the next saveToDB keeps the bought letters.
        String[] letters = savedLetters.split("#%");
        for(int i = 0; i < letters.length; i++){
            if(answerField[i].getVisibility() == View.VISIBLE) {
                answerField[i].setText(letters[i]);
                if (answerField[i].getText().toString().equals(String.valueOf(answers[index].charAt(i)))) {
                    answerField[i].setBackgroundResource(R.color.blue);
                    answerField[i].setTag(R.string.key_right_letter, "right_letter_green");
                }
            }
        }
        saveCorrectLetters();
    }

    public void win(){
        // finish removes this screen, so leaving the win page does not return to the solved last
        // riddle.
        startActivity(new Intent(this, WinPage.class));
        finish();
    }

    /**
     * Each round picks a random remaining character and removes it from str, so every input
     * character appears exactly once in the result, for example "ABC" may give "CAB". An empty
     * string returns an empty string.
     */
    public static String shuffle(String str){
        String result = "";
        while(str.length() != 0){
            int pick = (int) Math.floor(Math.random() * str.length());
            result += str.charAt(pick);
            str = str.substring(0, pick) + str.substring(pick + 1);
        }
        return result;
    }

    //saving progress to DB
    void saveToDB(){
        // Column names must match the data table. update with no where clause writes every row,
        // and loadFromDB reads the first row back.
        ContentValues cv = new ContentValues();
        cv.put("index_clmn", index);
        cv.put("coins_clmn", coins);
        cv.put("lvls_compleate_to_show_ad_clmn", lvlsCompleteToShowAd);
        cv.put("saved_correct_letters", savedLetters);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update("data", cv, null, null);
        dbHelper.close();
        Log.v("DEBUG", "saveToDB() \nindex=" + index + "\ncoins=" + coins + "\n");
    }
    //loading from DB
    void loadFromDB(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Columns are read by position: 0 index, 1 coins, 2 the rate flag, 3 the ad counter and 4
        // the saved letters, so their order in the table matters. The table must already hold a
        // row, as the cursor is read right after moveToFirst.
        Cursor c = db.rawQuery("SELECT * FROM data", null);
        c.moveToFirst();

        index = c.getInt(0);
        coins = c.getInt(1);
        userRate = (c.getInt(2) == 1);
        lvlsCompleteToShowAd = c.getInt(3);
        savedLetters = c.getString(4);
        c.close();

        Log.v("DEBUG", "loadFromDB() \nindex=" + index + "\ncoins=" + coins + "\nuserRate=" + userRate);
        dbHelper.close();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.v("DEBUG", "MainActivity onResume\nt.isInterrupted=" + timer.isInterrupted());
    }
    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Saves progress before leaving and stops the timer, so it no longer posts ticks for this
        // screen.
        saveToDB();
        timer.interrupt();
        finish();
    }


    public void showRewardedVideoAdDialog(String s){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setMessage(s);
        adb.setCancelable(true);

        adb.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                    showRewardedAd();
                playRVBtn.setVisibility(View.INVISIBLE);
            }
        });
        adb.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                playRVBtn.setVisibility(View.INVISIBLE);
                dialogInterface.cancel();
            }
        });

        AlertDialog alert = adb.create();
        alert.setMessage(s);
        alert.show();

        TextView textView = alert.findViewById(android.R.id.message);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(22.f);
        textView.setTypeface(typeface);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Sleeps on a background thread and posts each tick to the UI thread, where the countdown and
     * all view changes happen. Starting from 60, the check fires on the 59th tick, when the
     * counter drops to 1. If no rewarded ad is loaded then, one is requested, and either way the
     * countdown starts over at 60.
     */
    Thread timer = new Thread(){
        @Override
        public void run(){
            try{
                while (!isInterrupted()){
                    Thread.sleep(1000);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(secsToShowPlayRVBtn > 0){
                                secsToShowPlayRVBtn--;
                                if(secsToShowPlayRVBtn % 10 ==0) Log.v("DEBUG", String.valueOf(secsToShowPlayRVBtn));
                                if(secsToShowPlayRVBtn <= 1) {
                                    if(rewardedAd != null){
                                        Log.v("DEBUG", "playRVBtn show");
                                        playRVBtn.setVisibility(View.VISIBLE);
                                        playRVBtn.startAnimation(drop);
                                    }
                                    else {
                                        loadRewardedAd();
                                    }

                                    secsToShowPlayRVBtn = 60;
                                }
                                // While the button is visible it spins every 20 ticks, when the
                                // counter is 60 right after a reset, then at 40 and at 20.
                                if(playRVBtn.getVisibility() == View.VISIBLE){
                                    if (secsToShowPlayRVBtn %20 == 0)animate(playRVBtn, 500);
                                }
                            }
                        }
                    });
                }
            }catch (InterruptedException e) {
                // An interrupt during sleep lands here and ends the loop; an interrupt between
                // sleeps is caught by the isInterrupted check.
                e.printStackTrace();
            }
        }
    };


    /**
     * Each milestone maps to a slot of the Achievement reward array: 5 to slot 0, 10 to 1, 20 to
     * 2, 30 to 3, 50 to 4 and 100 to 5. At most one branch matches per call, so a streak of 10
     * pays slot 1 alone, slot 0 having been paid at 5.
     */
    void achievement(){
        if(riddlesInARow == 5){
            achieveIndex = 0;
            coins += achievementDialog.getAchieveRewardArray()[achieveIndex];
            coinText.setText(String.valueOf(coins));
            saveToDB();
            achievementDialog.setAchieveIndex(achieveIndex);
            achievementDialog.show();
        }
        if(riddlesInARow == 10){
            achieveIndex = 1;
            coins += achievementDialog.getAchieveRewardArray()[achieveIndex];
            coinText.setText(String.valueOf(coins));
            saveToDB();
            achievementDialog.setAchieveIndex(achieveIndex);
            achievementDialog.show();
        }
        if(riddlesInARow == 20){
            achieveIndex = 2;
            coins += achievementDialog.getAchieveRewardArray()[achieveIndex];
            coinText.setText(String.valueOf(coins));
            saveToDB();
            achievementDialog.setAchieveIndex(achieveIndex);
            achievementDialog.show();
        }
        if(riddlesInARow == 30){
            achieveIndex = 3;
            coins += achievementDialog.getAchieveRewardArray()[achieveIndex];
            coinText.setText(String.valueOf(coins));
            saveToDB();
            achievementDialog.setAchieveIndex(achieveIndex);
            achievementDialog.show();
        }
        if(riddlesInARow == 50){
            achieveIndex = 4;
            coins += achievementDialog.getAchieveRewardArray()[achieveIndex];
            coinText.setText(String.valueOf(coins));
            saveToDB();
            achievementDialog.setAchieveIndex(achieveIndex);
            achievementDialog.show();
        }
        if(riddlesInARow == 100){
            achieveIndex = 5;
            coins += achievementDialog.getAchieveRewardArray()[achieveIndex];
            coinText.setText(String.valueOf(coins));
            saveToDB();
            achievementDialog.setAchieveIndex(achieveIndex);
            achievementDialog.show();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Interrupting the timer ends its loop, so it stops posting ticks to this activity's
        // views.
        timer.interrupt();
        Log.v("DEBUG", "MainActivity.onDestroy()");
    }


    //screen shot of riddle for share reason
    public Bitmap screenShot(View v) {
        // Draws the view at its current size into a new ARGB bitmap. The view must already be laid
        // out, since createBitmap throws for a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    //preparing to share on Socials
    private void shareBitmap(Bitmap bitmap, String fileName){
        try {
            // The file name is fixed, so each share overwrites the previous cached image.
            File file = new File(this.getCacheDir(), fileName + ".png");
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            file.setReadable(true, false);
            fileOutputStream.flush();
            fileOutputStream.close();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + "\n" + getResources().getString(R.string.free_on_gp));
            // The URI authority is the package name plus ".provider" and must match a FileProvider
            // declared for the app; getUriForFile throws otherwise, which ends in the catch below.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file));
            intent.setType("image/png");
            startActivity(intent);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showShareDialog(String s, Bitmap bitmap){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);

        adb.setMessage(s);
        adb.setCancelable(true);

        adb.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                shareBitmap(bitmap, "tempShareScrShotJR");
                Log.v("DEBUG", "shareDialog - ok");
            }
        });
        adb.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        AlertDialog alert = adb.create();
        alert.setMessage(s);
        alert.show();

        TextView textView = alert.findViewById(android.R.id.message);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(22.f);
        textView.setTypeface(typeface);
        textView.setGravity(Gravity.CENTER);
    }

    public static int getScreenWidth(){
        // Reads the system display metrics, so this is the full screen width in pixels rather than
        // this window's width.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }


    private void loadRewardedAd() {
        // The result lands in rewardedAd asynchronously; until then it stays null, and the timer
        // requests again on its next check if it is still null.
        RewardedAd.load(
                this,
                getResources().getString(R.string.admob_rewardedAdId),
                rewardedAdRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("DEBUG", loadAdError.toString());
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        Log.d("DEBUG", "Rewarded Ad was loaded.");
                    }
                });
    }

    void showRewardedAd() {
        if (rewardedAd != null) {
            // After the reference is cleared on dismiss or show failure, the timer's next check
            // finds it null and loads a new ad.
            rewardedAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            Log.d("DEBUG", "rewardedAd Ad was clicked.");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            // Set the ad reference to null so you don't show the ad a second time.
                            Log.d("DEBUG", "rewardedAd Ad dismissed fullscreen content.");
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            Log.e("DEBUG", "rewardedAd Ad failed to show fullscreen content.");
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d("DEBUG", "rewardedAd Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d("DEBUG", "rewardedAd Ad showed fullscreen content.");
                        }
                    });
            rewardedAd.show(
                    MainActivity.this,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            Log.d("DEBUG", "The user earned the reward.");
                            // The payout is a fixed 100 coins, independent of rewardItem's amount.
                            // The countdown restarts, so the button can appear again about a
                            // minute later.
                            coins += 100;
                            coinText.setText(String.valueOf(coins));
                            secsToShowPlayRVBtn = 60;
                            saveToDB();
                            Toast.makeText(getApplicationContext(), "+100 coins", Toast.LENGTH_LONG).show();
                        }
                    });
        } else {
            Log.d("DEBUG", "The rewarded ad wasn't ready yet.");
        }
    }

    void loadInterstitial(){
        InterstitialAd.load(
                this,
                getResources().getString(R.string.admob_interstitialAdId),
                interstitialAdRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i("DEBUG", "Interstitial onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("DEBUG", loadAdError.toString());
                        mInterstitialAd = null;
                    }
                });
    }

    void showInterstitial(){
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d("DEBUG", "Interstitial Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    Log.d("DEBUG", "Interstitial Ad dismissed fullscreen content.");
                    mInterstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.e("DEBUG", "Interstitial Ad failed to show fullscreen content.");
                    mInterstitialAd = null;
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d("DEBUG", "Interstitial Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d("DEBUG", "Interstitial Ad showed fullscreen content.");
                }
            });
            mInterstitialAd.show(MainActivity.this);

            // The counter is reset right after show() is called, not when the ad closes.
            lvlsCompleteToShowAd = 0;

        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            // A new interstitial is requested only here and in init, so after a shown ad is
            // cleared on dismiss, the next attempt finds null and only starts a reload.
            loadInterstitial();
        }
    }

    public void loadRewardedInterstitialAd(){
        // Builds a fresh request for each load. The full-screen callback is attached on load, and
        // both dismissal and a show failure clear the reference and start the next load, so an ad
        // can be ready for the next multiplier tap.
        RewardedInterstitialAd.load(this, getResources().getString(R.string.admob_rewardedInterstitialAdId),
                new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(RewardedInterstitialAd ad){
                        Log.d("DEBUG", "RewardedInterstitialAd was loaded.");
                        rewardedInterstitialAd = ad;
                        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                                // Called when a click is recorded for an ad.
                                Log.d("DEBUG", "RewardedInterstitialAd was clicked.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                // Set the ad reference to null so you don't show the ad a second time.
                                Log.d("DEBUG", "RewardedInterstitialAd dismissed fullscreen content.");
                                rewardedInterstitialAd = null;
                                loadRewardedInterstitialAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e("DEBUG", "RewardedInterstitialAd failed to show fullscreen content.");
                                rewardedInterstitialAd = null;
                                loadRewardedInterstitialAd();
                            }

                            @Override
                            public void onAdImpression() {
                                // Called when an impression is recorded for an ad.
                                Log.d("DEBUG", "RewardedInterstitialAd recorded an impression.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.d("DEBUG", "RewardedInterstitialAd showed fullscreen content.");
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Handle the error
                        Log.d("DEBUG", adError.toString());
                        rewardedInterstitialAd = null;
                    }

                });
    }

}
