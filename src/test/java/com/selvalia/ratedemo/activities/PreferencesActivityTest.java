/*
 * Opens the settings screen under Robolectric and checks two things. First, the timer alert choice
 * and the default it stores. Second, what tapping list rows 1 to 4 does: two information dialogs
 * and two email choosers. Rows are tapped by position through the click helper, so the tests
 * depend on the order the preference list lays them out. emailChosen unwraps each chooser to check
 * the send intent inside it.
 */
package com.selvalia.ratedemo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvalia.ratedemo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

    private PreferencesActivity activity;

    @Before
    public void openSettings() {
        // setup() takes the activity through create, start and resume, so the preference list is
        // built before each test.
        activity = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void timerAlertIsStoredAsOneTwoOrThree() {
        ListPreference timerAlert = (ListPreference) activity.findPreference("timer_alert");
        // The stored values are the strings "1" to "3", the same ones the main screen's alert test
        // writes under this key.
        assertArrayEquals(new CharSequence[]{"1", "2", "3"}, timerAlert.getEntryValues());
        // "3" is already stored right after opening, so merely showing the settings screen writes
        // the default.
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(activity).getString("timer_alert", null));
    }

    @Test
    public void aboutAndUserAgreementShowDialogs() {
        MaterialDialog about = click(1);
        assertEquals("About", about.getTitleView().getText().toString());
        assertEquals("Gas Rate Calculator Demo\nVersion 2.4.1", about.getContentView().getText().toString());

        MaterialDialog agreement = click(2);
        assertEquals("User agreement", agreement.getTitleView().getText().toString());
        // The agreement body is compared with the string resource itself, so rewording it does not
        // break this test.
        assertEquals(activity.getString(R.string.dialog_user_agreement_message), agreement.getContentView().getText().toString());
    }

    @Test
    public void feedbackAndTellFriendOfferEmail() {
        // The returned dialog is ignored here, since the email rows start an activity instead of
        // showing a dialog.
        click(3);
        Intent feedback = emailChosen();
        assertArrayEquals(new String[]{"feedback@mail.example"}, feedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Gas Rate Calculator Demo 2.4.1 feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));

        click(4);
        Intent tellFriend = emailChosen();
        assertEquals("Gas Rate Calculator Demo", tellFriend.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text appends the web store address from resources to a fixed lead-in.
        assertEquals("Take a look at Gas Rate Calculator Demo: " + activity.getString(R.string.play_store_url_web),
                tellFriend.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Clicks a list row with a null view, the given position and the adapter's id for it; returns
     * the latest dialog, which for rows that show none is whatever was shown earlier.
     */
    private MaterialDialog click(int position) {
        ListView list = activity.getListView();
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Takes the next started intent, requires it to be a chooser, and returns the wrapped
     * ACTION_SEND intent after checking its message/rfc822 type.
     */
    private Intent emailChosen() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        return email;
    }
}
