/*
 * Builds the settings screen from the preferences XML resource and attaches click handlers to four
 * of its entries. Two entries open dialogs: one with the full app name and version text, and one
 * with the user agreement. The other two build email send intents, offered through a chooser: one
 * for feedback with a preset recipient and subject, the other a share message carrying the web
 * store link.
 */
package com.selvalia.ratedemo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.selvalia.ratedemo.R;

public class PreferencesActivity extends PreferenceActivity {
	
	 @SuppressWarnings("deprecation")
	@Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Preferences must be inflated before findPreference can look entries up by key, and each
         // key below must exist in that resource because its result is used directly.
         addPreferencesFromResource(R.xml.preferences);

         final Preference aboutPref = findPreference("about");
         aboutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

             // Returning true marks the click as handled, so no further click processing runs for
             // this entry.
             @Override
             public boolean onPreferenceClick(Preference preference) {
            	String appName = getString(R.string.app_name_full);
            	// The about message format receives the full app name and the version text as its
            	// two arguments.
            	String dialogMessage = getString(R.string.dialog_about_message, appName, "2.4.1");

				new MaterialDialog.Builder(PreferencesActivity.this)
						.title(R.string.preference_about)
						.content(dialogMessage)
						.positiveText(R.string.dialog_btn_done)
						.iconRes(R.drawable.ic_icon)
						.show();
					
             	return true;
             }
         });


        final Preference userAgreementPref = findPreference("user_agreement");
        userAgreementPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Shows the agreement text from a string resource with a single Done button.
                new MaterialDialog.Builder(PreferencesActivity.this)
                        .title(R.string.preference_user_agreement)
                        .content(R.string.dialog_user_agreement_message)
                        .positiveText(R.string.dialog_btn_done)
                        .show();

                return true;
            }
        });


         final Preference feedbackPref = findPreference("feedback");
         feedbackPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

             @Override
             public boolean onPreferenceClick(Preference preference) {
            	 
            	String appName = getString(R.string.app_name_full);
              	String subject = getString(R.string.preference_send_feedback_email_subject, appName, "2.4.1");
              	 
            	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The message/rfc822 type limits the chooser to apps that handle email.
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
				
				// The chooser asks the user to pick an email app each time, under a title from a
				// string resource.
				PreferencesActivity.this.startActivity(Intent.createChooser(emailIntent, getString(R.string.preference_send_email_intent_title)));
				
             	return true;
             }
         });


        final Preference tellFriendPref = findPreference("tell_friend");
        tellFriendPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {

              	String appName = getString(R.string.app_name_full);
                String playStoreUrl = getString(R.string.play_store_url_web);
                // The body is formatted with the app name and the web store URL, and the app name
                // also serves as the subject.
                String messageBody = getString(R.string.preference_tell_friend_email_body, appName, playStoreUrl);

                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appName);
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);

                PreferencesActivity.this.startActivity(Intent.createChooser(emailIntent, getString(R.string.preference_send_email_intent_title)));

                return true;
            }
        });
     }

}
