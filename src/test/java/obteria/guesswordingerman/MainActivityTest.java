/*
 * Robolectric tests drive MainActivity only through its views, a forced question index and a few
 * reflected private fields. setUp builds a fresh activity for each test. The helpers read the
 * keyboard keys row by row, read the drawable resource an image view shows, and start a round on
 * one fixed word with the interstitial spied. The tests cover the launch state, sound pool release
 * on destroy, the volume toggle, the help dialog, a new round, both ways a round ends, and the
 * bundled word list.
 */
package obteria.guesswordingerman;

import static org.junit.Assert.*;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.SoundPool;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int ANANAS = 6; // the line "die Ananas" of all_nouns

    private MainActivity activity;
    private ViewGroup keyboard;
    private TextView word;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MainActivity.class);
        keyboard = activity.findViewById(R.id.keyboard_layout);
        word = activity.findViewById(R.id.word_textView);
    }

    /**
     * Treats each child of the keyboard layout as a row and each child of a row as a Button, so
     * keys come back in row order. Any other nesting fails the cast.
     */
    private List<Button> keys() {
        List<Button> keys = new ArrayList<>();
        for (int i = 0; i < keyboard.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) keys.add((Button) row.getChildAt(j));
        }
        return keys;
    }

    /**
     * Matches the exact key label. A missing letter raises AssertionError, so the test fails with
     * the letter named.
     */
    private Button key(String letter) {
        for (Button key : keys()) if (key.getText().toString().equals(letter)) return key;
        throw new AssertionError("no key " + letter);
    }

    /**
     * The Robolectric drawable shadow records the resource id the drawable was built from, so
     * callers can compare it with R.drawable constants.
     */
    private int shownResource(int viewId) {
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /** Starts a round on "die Ananas", with the interstitial watched. */
    private void startAnanas() {
        // The start click runs the normal round setup first, and askQuestion then swaps in the
        // known word.
        activity.findViewById(R.id.start_button).performClick();
        activity.askQuestion(ANANAS);
        // The spy wraps the ad only after launch, so the load made at launch is not counted and
        // verify sees only calls made during the round.
        activity.mInterstitialAd = spy(activity.mInterstitialAd);
    }

    /**
     * With the InterstitialAd shown, show clears the loaded flag and fires onAdClosed. isLoaded
     * being true afterwards therefore proves a load ran after the show.
     */
    private void assertInterstitialShownAndReloaded() {
        verify(activity.mInterstitialAd).show();
        verify(activity.mInterstitialAd).loadAd(any());
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void launchHidesKeyboardAndShowsVolumeOn() {
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
        assertEquals(R.drawable.volume_on, shownResource(R.id.volume_imageButton));
        assertNotNull(activity.getSupportActionBar());
        assertTrue(activity.mInterstitialAd.isLoaded());
    }

    @Test
    public void destroyReleasesTheSoundPool() throws Exception {
        // Builds its own controller because the test has to call destroy itself. The private pool
        // is replaced with a mock before destroy runs.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Field pool = MainActivity.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        SoundPool sounds = mock(SoundPool.class);
        pool.set(controller.get(), sounds);
        controller.destroy();
        verify(sounds).release();
    }

    @Test
    public void volumeButtonToggles() {
        View volume = activity.findViewById(R.id.volume_imageButton);
        volume.performClick();
        assertEquals(R.drawable.volume_off, shownResource(R.id.volume_imageButton));
        volume.performClick();
        assertEquals(R.drawable.volume_on, shownResource(R.id.volume_imageButton));
    }

    @Test
    public void helpShowsDialogWithClickablePrivacyLink() {
        activity.findViewById(R.id.help_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Help", shadowOf(dialog).getTitle().toString());
        Spanned text = (Spanned) ((TextView) shadowOf(dialog).getView()).getText();
        // links[0] needs at least one URLSpan in the help text.
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals("http://app.example/privacy-policy", links[0].getURL());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-looper work so the dismissal has taken effect before isShowing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startShowsArticleBarsFullMakeupAndEnabledKeys() {
        // Disables a key before start to show that starting a round enables every key again.
        key("q").setEnabled(false);
        activity.findViewById(R.id.start_button).performClick();
        String article = ((TextView) activity.findViewById(R.id.article_textView)).getText().toString();
        assertTrue(article, article.matches("D(er|ie|as) "));
        assertTrue(word.getText().toString().matches("\u2015+"));
        assertEquals(R.drawable.guess_word0, shownResource(R.id.makeup_imageView));
        for (Button key : keys()) assertTrue(key.isEnabled());
        assertEquals(View.VISIBLE, keyboard.getVisibility());
    }

    @Test
    public void rightLettersRevealEveryPlaceAndSolvingEndsTheRound() {
        startAnanas();
        // Ananas has six letters, so there are six U+2015 bars.
        assertEquals("\u2015\u2015\u2015\u2015\u2015\u2015", word.getText().toString());
        key("a").performClick();
        // The lowercase key reveals positions 0, 2 and 4, and the first one keeps its capital.
        assertEquals("A\u2015a\u2015a\u2015", word.getText().toString());
        assertFalse(key("a").isEnabled());
        key("n").performClick();
        // After n the word reads "Anana―", so the round is still open.
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        key("s").performClick();
        assertEquals("Ananas", word.getText().toString());
        assertEquals(R.drawable.guess_word0, shownResource(R.id.makeup_imageView));
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
        assertInterstitialShownAndReloaded();
    }

    @Test
    public void fifteenMissesRemoveAllMakeupAndEndTheRound() {
        startAnanas();
        key("b").performClick();
        assertEquals(R.drawable.guess_word1, shownResource(R.id.makeup_imageView));
        // split("") yields 13 single letters, none of them in Ananas, so b and these letters make
        // 14 misses.
        for (String letter : "cdefghijklmop".split("")) key(letter).performClick();
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        verify(activity.mInterstitialAd, never()).show();
        // q is miss 15, which ends the round, shows the last makeup image and reveals the word.
        key("q").performClick();
        assertEquals(R.drawable.guess_word15, shownResource(R.id.makeup_imageView));
        assertEquals("Ananas", word.getText().toString());
        assertEquals(View.INVISIBLE, keyboard.getVisibility());
        assertInterstitialShownAndReloaded();
    }

    @Test
    public void everyLineOfTheListIsAWordTheKeyboardSolves() throws Exception {
        StringBuilder letters = new StringBuilder();
        for (Button key : keys()) letters.append(key.getText());
        // The first letter must be an uppercase key label, followed by one or more lowercase key
        // labels, so every word can be typed on the keyboard.
        String wordPattern = "[" + letters.toString().toUpperCase() + "][" + letters + "]+";
        Field quesNum = MainActivity.class.getDeclaredField("quesNum");
        quesNum.setAccessible(true);

        BufferedReader lines = new BufferedReader(new InputStreamReader(
                activity.getResources().openRawResource(R.raw.all_nouns)));
        Set<String> seen = new HashSet<>();
        String line;
        while ((line = lines.readLine()) != null) {
            assertTrue(line, line.matches("(der|die|das) " + wordPattern));
            // seen keys on the noun alone, so the same noun under two articles also fails.
            assertTrue(line, seen.add(line.split(" ")[1]));
        }
        // The private quesNum must equal the number of distinct nouns in the list.
        assertEquals(quesNum.getInt(activity), seen.size());
    }
}
