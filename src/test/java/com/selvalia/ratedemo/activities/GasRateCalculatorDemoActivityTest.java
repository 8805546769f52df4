/*
 * Drives the demo calculator screen under Robolectric and checks what a user sees. It covers the
 * starting fields, the rate dialog for two readings, and the toast, vibration and focus for bad
 * readings. It also covers the two-minute countdown with its "Time's Up!" alert, the back-key
 * guard and the menu. Each test gets a fresh screen from the setup method with frame callbacks
 * paused, so time moves only through explicit looper idles or clock advances. The calculate helper
 * clears the dialog record before clicking, so a null from it means that click showed no dialog,
 * while runTimerOut returns whatever dialog was shown last.
 */
package com.selvalia.ratedemo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvalia.ratedemo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GasRateCalculatorDemoActivityTest {

    /**
     * Expected data of the view intent fired both by "more" in the rate dialog and by the full-app
     * menu entry; both paths are checked through assertStorePageStarted.
     */
    private static final Uri STORE_PAGE = Uri.parse("https://market.android.com/details?id=com.selvalia.rate");

    /**
     * Kept so a test can drive the rest of the lifecycle (pause, stop, destroy) after the screen
     * is shown.
     */
    private ActivityController<GasRateCalculatorDemoActivity> controller;
    private GasRateCalculatorDemoActivity activity;
    /**
     * Shadow of the activity's vibrator service, read to tell whether the screen is vibrating and
     * for how many milliseconds.
     */
    private ShadowVibrator vibrator;

    @Before
    public void startMainScreen() {
        // Without frames the clock moves only when a test says so, one timer step at a time.
        ShadowChoreographer.setPaused(true);
        // setup() runs create, start, resume and makes the window visible, so the views and
        // options menu exist before any test touches them.
        controller = Robolectric.buildActivity(GasRateCalculatorDemoActivity.class).setup();
        activity = controller.get();
        vibrator = shadowOf(activity.getSystemService(Vibrator.class));
    }

    @Test
    public void mainScreenStartsWithTimerFieldsAndSmallIcon() {
        assertEquals("2:00", text(R.id.Time));
        assertEquals("Start Timer", text(R.id.TimerButton));
        assertEquals("", text(R.id.MetInitial));
        assertEquals("", text(R.id.MetFinal));
        // The action bar is found through the appcompat id, and its logo is checked by the
        // resource it was decoded from, which the BitmapDrawable shadow records.
        Toolbar actionBar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals(R.drawable.ic_icon_small, shadowOf((BitmapDrawable) actionBar.getLogo()).getCreatedFromResId());
    }

    @Test
    public void calculateShowsRatesForTwoMinutes() {
        // Readings 100.000 and 100.050 differ by 0.050 m³ over the two-minute timer length: 0.025
        // m³ a minute, x 60 = 1.50 m³/h, the same rate ResultsGeneratorTest feeds in directly.
        MaterialDialog dialog = calculate("100.000", "100.050");
        assertEquals("Vol in 2 minutes = 0.050 m³", dialog.getTitleView().getText().toString());
        String content = dialog.getContentView().getText().toString();
        // Only the start and one fragment are matched, since the body also carries the heat-input
        // lines that ResultsGeneratorTest checks in full, followed by text about the full app.
        assertTrue(content, content.startsWith("Gas rate:\n1.50 m³/h\n0.42 l/s\n52.97 ft³/h"));
        assertTrue(content, content.contains("natural gas calorific value of 39.71 MJ/m³\n\nThe full Gas Rate Calculator"));
        assertEquals("more", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertEquals("done", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
    }

    @Test
    public void moreOpensStorePage() {
        calculate("100.000", "100.050").getActionButton(DialogAction.POSITIVE).performClick();
        assertStorePageStarted();
    }

    @Test
    public void calculateTurnsAwayMissingOrFallingReadings() {
        // Each row holds initial text, final text, the expected toast, and which field should end
        // up focused ("none" for neither); a lone "." counts as missing, and equal readings get
        // the resource message instead of a field-specific one.
        String[][] cases = {
                {"", "100.050", "Please enter the initial meter reading", "initial"},
                {".", "100.050", "Please enter the initial meter reading", "initial"},
                {"100.000", "", "Please enter the final meter reading", "final"},
                {"100.000", ".", "Please enter the final meter reading", "final"},
                {"100.000", "100.000", activity.getString(R.string.error_metric_check_values), "none"},
        };
        for (String[] c : cases) {
            // Reset between rows clears both fields and their focus, so one row's focus cannot
            // carry into the next row's check.
            activity.findViewById(R.id.reset_button).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // lets the last vibration end
            // Null here proves the rejected click showed no dialog, because calculate cleared the
            // dialog record just before clicking.
            assertNull(calculate(c[0], c[1]));
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertTrue(vibrator.isVibrating());
            // Every rejection vibrates for 300 ms, which the one-second idle before the next row
            // lets run out.
            assertEquals(300, vibrator.getMilliseconds());
            assertEquals(c[3].equals("initial"), field(R.id.MetInitial).isFocused());
            assertEquals(c[3].equals("final"), field(R.id.MetFinal).isFocused());
        }
    }

    @Test
    public void resetClearsBothReadings() {
        field(R.id.MetInitial).setText("100.000");
        field(R.id.MetFinal).setText("100.050");
        // Focus is put on the final field so the test shows reset drops focus as well as text.
        field(R.id.MetFinal).requestFocus();
        activity.findViewById(R.id.reset_button).performClick();
        assertEquals("", text(R.id.MetInitial));
        assertEquals("", text(R.id.MetFinal));
        assertFalse(field(R.id.MetFinal).isFocused());
    }

    @Test
    public void timerCountsDownStopsAndEndsWithTimesUp() {
        // One idled second moves the display from 2:00 to 1:59 and flips the button label, proving
        // the first press starts the countdown.
        activity.findViewById(R.id.TimerButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("1:59", text(R.id.Time));
        assertEquals("Reset Timer", text(R.id.TimerButton));

        // A second press while running stops and resets; five further idled seconds leave 2:00, so
        // no tick keeps running after the stop.
        activity.findViewById(R.id.TimerButton).performClick();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("2:00", text(R.id.Time));
        assertEquals("Start Timer", text(R.id.TimerButton));

        // A third press starts a fresh run that reaches 0:00 and shows the alert; its positive
        // button puts the screen back to the start state.
        MaterialDialog timesUp = runTimerOut();
        assertEquals("0:00", text(R.id.Time));
        assertEquals("Time's Up!", timesUp.getTitleView().getText().toString());
        timesUp.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("2:00", text(R.id.Time));
        assertEquals("Start Timer", text(R.id.TimerButton));
    }

    @Test
    public void timesUpSoundsTheAlertChosenInSettings() {
        // Every media source reports a 300 ms length, so a beep player finishes within the
        // one-second idle that ends each round.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Collects each MediaPlayer the screen creates, so a round can tell whether exactly one
        // beep was started and is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // "timer_alert": 1 beep only, 2 vibrate only, 3 (the default, unset here) both
        String[][] cases = {{"1", "beep"}, {"2", "vibrate"}, {null, "beep vibrate"}};
        for (String[] c : cases) {
            // putString with null removes the key, so the last row runs with the setting unset and
            // exercises the default.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("timer_alert", c[0]).commit();
            players.clear();
            // Dismissing the alert each round returns the timer to its start state, which the next
            // round's runTimerOut needs.
            runTimerOut().getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals(c[1].contains("beep"), players.size() == 1 && players.get(0).isPlaying());
            // An alert vibration lasts 500 ms, unlike the 300 ms buzz for rejected readings, so
            // the length tells the two apart.
            assertEquals(c[1].contains("vibrate"), vibrator.isVibrating() && vibrator.getMilliseconds() == 500);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // lets the vibration and the beep end
        }
    }

    @Test
    public void backWhileTimingAsksBeforeLeaving() {
        // Starting the timer is what makes back ask before leaving.
        activity.findViewById(R.id.TimerButton).performClick();
        activity.onBackPressed();
        // Not finishing shows back was held for the dialog instead of closing the screen.
        assertFalse(activity.isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit?", dialog.getTitleView().getText().toString());
        assertEquals("This will cancel the timer.", dialog.getContentView().getText().toString());
        assertEquals("no", dialog.getActionButton(DialogAction.NEGATIVE).getText().toString());
        // The positive button confirms leaving, after which the activity finishes.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());

        // The timer ends with the screen: no "Time's Up!" two minutes on, on the closed one.
        controller.pause().stop().destroy();
        // Cleared so that only a dialog shown after destroy would be found below.
        ShadowDialog.reset();
        // Moving the system clock past two minutes and draining the looper runs any delayed timer
        // callback still posted.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backWithoutTimerLeavesAtOnce() {
        activity.onBackPressed();
        // With no timer running, back shows no dialog and finishes at once.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOffersFullAppInstructionsAndSettings() {
        // The full-app entry shows an information dialog whose positive button opens the store
        // page.
        shadowOf(activity).clickMenuItem(R.id.buy_full_app);
        MaterialDialog fullApp = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Full app information", fullApp.getTitleView().getText().toString());
        assertEquals("later", fullApp.getActionButton(DialogAction.NEGATIVE).getText().toString());
        fullApp.getActionButton(DialogAction.POSITIVE).performClick();
        assertStorePageStarted();

        shadowOf(activity).clickMenuItem(R.id.instructions);
        MaterialDialog instructions = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Instructions", instructions.getTitleView().getText().toString());
        assertEquals(activity.getString(R.string.instructions), instructions.getContentView().getText().toString());

        // The information entry starts the settings screen instead of showing a dialog.
        shadowOf(activity).clickMenuItem(R.id.information);
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills both reading fields, clears the dialog record and clicks calculate; returns the rate
     * dialog, or null when the readings were turned away.
     */
    private MaterialDialog calculate(String initial, String fin) {
        field(R.id.MetInitial).setText(initial);
        field(R.id.MetFinal).setText(fin);
        ShadowDialog.reset();
        activity.findViewById(R.id.calculate_button).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the timer button and idles 120 seconds, one whole countdown; the timer must be
     * stopped beforehand, since a press while running resets it instead.
     */
    private MaterialDialog runTimerOut() {
        activity.findViewById(R.id.TimerButton).performClick();
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Consumes the next started intent, so each call checks exactly one launch and two launches
     * need two calls.
     */
    private void assertStorePageStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(STORE_PAGE, intent.getData());
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /**
     * Works for any TextView, including buttons and edit fields, since both extend it.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
