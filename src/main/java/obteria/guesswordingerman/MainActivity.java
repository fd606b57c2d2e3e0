package obteria.guesswordingerman;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MainActivity extends AppCompatActivity {

    private LinearLayout keyboardLayout;
    private TextView articleTextView, wordTextView;
    private String wordArticle, wordItself, wordCovered;
    private ImageView makeupImageView;
    private ImageButton volumeImageButton;
    private SoundPool mSoundPool;   // mSoundPool is created in onCreate via createSoundPool
    private int gameStartSoundID, correctSoundID, wrongSoundID, victorySoundID, gameOverSoundID; // Loaded sound ids
    /**
     * volume is passed as both the left and the right level to every play call, so 0 plays
     * silently.
     */
    private float volume; // volume should be 1 or 0.
    /**
     * quesNum must equal the number of lines in all_nouns, because the random index in
     * onStartClick is drawn from 0 to quesNum - 1.
     */
    private int wrongNum, quesNum=600; // Number of questions Or words
    InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Adds a banner at bottom of app screen
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Adds an full screen interstitial ad
        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Reloading after every close keeps an interstitial ready for the end of the next round.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Prepare the first ad for viewing
        requestNewInterstitial();


        keyboardLayout=  findViewById( R.id.keyboard_layout);
        articleTextView = findViewById( R.id.article_textView);
        wordTextView = findViewById( R.id.word_textView);
        makeupImageView = findViewById( R.id.makeup_imageView);
        volumeImageButton = findViewById( R.id. volume_imageButton);

        // The keyboard stays hidden until the first Start press has picked a word, so no key can
        // be pressed while wordItself is still null.
        keyboardLayout.setVisibility(View.INVISIBLE);

        // Initializing the sound and its button
        volume = 1;
        volumeImageButton.setImageResource(R.drawable.volume_on);

        /*
            invoke the defined method for creating sound-pool object
            based on the version of SDK being used (21 or more for recent devices, less for old versions)
         */
        createSoundPool();
        // createSoundPool must run first so that mSoundPool exists; the returned ids are the ones
        // passed to play later.
        gameStartSoundID = mSoundPool.load(this, R.raw.game_start, 1);
        correctSoundID = mSoundPool.load(this, R.raw.correct, 1);
        wrongSoundID = mSoundPool.load(this, R.raw.wrong, 1);
        victorySoundID = mSoundPool.load(this, R.raw.victory, 1);
        gameOverSoundID = mSoundPool.load(this, R.raw.game_over, 1);
    }

    // Each onCreate makes a new pool, so this one and its samples are freed with the activity.
    @Override
    protected void onDestroy() {
        mSoundPool.release();
        super.onDestroy();
    }


    // Preparing full screen interstitial ads
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Showing full screen interstitial ads
    public void showMyInterstitialAd(){
        // If no ad has finished loading, nothing is shown and the game goes on.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }


    //To prevent failure while using sound-pool in older and newer versions of Android
    @SuppressWarnings("deprecation")
    protected void createSoundPool()  {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }
    }


    // For Android 21 or greater, use AudioAttributes.Builder
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void createNewSoundPool() {
        AudioAttributes attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        mSoundPool = new SoundPool.Builder().setAudioAttributes(attributes).build();
    }


    //For lower versions of Android (below 21), SoundPool constructor is usable
    @SuppressWarnings("deprecation")
    protected void createOldSoundPool(){
        // At most 5 sounds play at once, on the music stream; 0 is the sample-rate quality
        // argument.
        mSoundPool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
    }


    public void onStartClick(View view) {
        // Playing game start sound
        mSoundPool.play(gameStartSoundID, volume, volume, 1, 0, 1f); // 0 means no loop, 1f is the normal playback rate

        wrongNum = 0;
        //Setting the image of makeup from a number
        makeupImageView.setImageResource(this.getResources().getIdentifier("guess_word" + 0, "drawable", this.getPackageName()));
        // The word id is taken randomly from the whole number of words
        int quesIndex = (int)(Math.random()* quesNum);

        askQuestion(quesIndex);


        // The keyboard must be LinearLayout rows holding only Buttons; any other child fails these
        // casts.
        for (int i=0; i < keyboardLayout.getChildCount(); i++){
            LinearLayout childLL = (LinearLayout) keyboardLayout.getChildAt(i);
            for (int j=0; j < childLL.getChildCount(); j++){
                Button childBtn= (Button) childLL.getChildAt(j);
                childBtn.setEnabled(true);
            }
        }
        keyboardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Each line of all_nouns must read "article noun" separated by one space. Any failure is only
     * printed, and the fields keep their values from the previous round.
     */
    public void askQuestion(int quesIdx) {
        try {
            InputStream inputStream = getResources().openRawResource(R.raw.all_nouns);
            String quesWord;

            if (inputStream != null) {
                BufferedReader buffReader = new BufferedReader(new InputStreamReader(inputStream));
                int i;
                // pass over n lines to get the line with number n
                for (i=0; i<quesIdx; i++) buffReader.readLine();

                quesWord = buffReader.readLine();

                inputStream.close();

                // Split the string based on single spaces
                String[] wordAll= TextUtils.split(quesWord, " ");
                wordArticle = wordAll[0].trim();
                wordItself = wordAll[1].trim();
                //Uppercase the word's first letter
                wordArticle = wordArticle.substring(0, 1).toUpperCase() + wordArticle.substring(1) + " ";
                //Write word's article on the screen
                articleTextView.setText(wordArticle);

                // Define free lines equal to the length of word to be guessed
                wordCovered= "";
                // One horizontal-bar character per letter keeps wordCovered index-aligned with
                // wordItself; onKeyClick depends on that to replace position i in place without
                // changing the length.
                for (i=0; i < wordItself.length(); i++){
                    wordCovered = wordCovered + "\u2015";
                }
                // Print free lines on the screen
                wordTextView.setText(wordCovered);
            }
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Disabling the pressed key means each letter is judged only once per round, so a repeated
     * wrong letter can never add to wrongNum twice.
     */
    public void onKeyClick(View view){
        Button keyButton= (Button) view;
        keyButton.setEnabled(false);
        String letter= keyButton.getText().toString();

        // The key text is compared against the lowercased word, so key labels must be lowercase
        // for a match.
        int letterPos= wordItself.toLowerCase().indexOf(letter);  // convert word to lower case to make the search case insensitive
        if (letterPos != -1){ // The letter found
            // Playing correct sound
            mSoundPool.play(correctSoundID, volume, volume, 1, 0, 1f);
            // Reveal every occurrence of the letter in the word
            for (int i=0; i < wordItself.length(); i++){
                // Each character is lowercased before comparing but the original character is
                // revealed, so a capital first letter keeps its case.
                if (String.valueOf(wordItself.charAt(i)).toLowerCase().equals(letter))
                    wordCovered= wordCovered.substring(0, i) + wordItself.charAt(i) + wordCovered.substring(i + 1);
            }
            wordTextView.setText(wordCovered);

            // The word is solved once no horizontal bar remains.
            int dashPos=wordCovered.indexOf("\u2015"); // position of a remaining dash signals that the user has not found whole of the word
            if (dashPos==-1){ // means success in finding the whole word
                // Playing victory sound
                mSoundPool.play(victorySoundID, volume, volume, 1, 0, 1f);
                keyboardLayout.setVisibility(View.INVISIBLE);
                showMyInterstitialAd();
            }
        }
        else{ // the letter not found
            // Playing wrong sound
            mSoundPool.play(wrongSoundID, volume, volume, 1, 0, 1f);
            wrongNum++;

            // Remove some makeup
            makeupImageView.setImageResource(this.getResources().getIdentifier("guess_word" + wrongNum, "drawable", this.getPackageName()));
            // The game ends after 15 misses, so the drawables guess_word0 through guess_word15 are
            // looked up by name across a round.
            if (wrongNum==15){
                // Playing Game over sound
                mSoundPool.play(gameOverSoundID, volume, volume, 1, 0, 1f);
                // Hiding the keyboard blocks further guesses until onStartClick shows it again.
                keyboardLayout.setVisibility(View.INVISIBLE);
                wordTextView.setText(wordItself);
                showMyInterstitialAd();
            }
        }
    }


    public void onVolumeClick(View view) {
        // The exact comparison works only because volume is never set to anything but 0 or 1.
        if (volume==1){
            volume=0;
            volumeImageButton.setImageResource(R.drawable.volume_off);
        }
        else{
            volume=1;
            volumeImageButton.setImageResource(R.drawable.volume_on);
        }
    }


    // Shows a brief information about the application
    public void onHelpClick(View view) {
        // A TextView with linkified text makes the web URL in the alert message clickable
        //Build the about dialog
        TextView textView = new TextView(this);
        textView.setPadding(20, 20, 20, 20);

        String helpString = "This is an entertaining educational game that helps in learning the German language. " +
                "It is actually a funny game in which a word is selected randomly from the set of whole German nouns up to level B1. " +
                "The user should find the word by guessing individual letters in the word.\n" +
                "At the start of the game, there is a girl with full makeup. " +
                " Each time the user guesses a letter wrongly, some makeup is removed from the girl's face " +
                "revealing her original face gradually. The game is over when all the makeup is removed from the girl's face.\n\n" +

                "Read the app privacy policy here:\n" +
                "http://app.example/privacy-policy";

        SpannableString s = new SpannableString(helpString);
        Linkify.addLinks(s, Linkify.WEB_URLS);

        textView.setText(s);
        // Without a LinkMovementMethod, the link span added by Linkify is drawn but taps on it do
        // nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder aboutAlertDialog = new AlertDialog.Builder(this);
        aboutAlertDialog.setTitle("Help");
        aboutAlertDialog.setView(textView);
        aboutAlertDialog.setCancelable(true);
        aboutAlertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog aboutAlert = aboutAlertDialog.create();
        aboutAlert.show();
    }
}
