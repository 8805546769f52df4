/*
 * Runs a two-minute gas meter test: the user starts a countdown, reads the meter at the start and
 * end, and the calculate button turns the two readings into an hourly rate shown in a dialog. A
 * Runnable reposted on a Handler drives the countdown, working out the remaining time from a start
 * timestamp on each run. The timerStarted flag records whether the countdown is running, so the
 * timer button, the back button and the reset logic agree. When the countdown reaches zero, a
 * dialog appears and a stored preference picks beep, vibration or both. Menu items open a full-app
 * information dialog, the instructions or the preferences screen.
 */
package com.selvalia.ratedemo.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.selvalia.ratedemo.R;
import com.selvalia.ratedemo.model.ResultsGenerator;

public class GasRateCalculatorDemoActivity extends AppCompatActivity {

    private TextView timerTextView;
    private EditText initialValue, finalValue;
    private Button timerButton;

    /**
     * Uptime in milliseconds when the countdown began; the runnable subtracts it from the current
     * uptime, so the display stays correct however late a repost actually runs.
     */
    private long startTime;
    private Handler handler;
    /**
     * True from startTimer until resetTimer; it decides whether the timer button starts or resets,
     * and whether the back button asks for confirmation first.
     */
    private boolean timerStarted = false;

    /**
     * Validates both readings, then scales the volume used over the fixed two-minute test up to
     * one hour; e.g. readings 100.000 and 100.050 give 0.05 m³, shown as 0.050 in the title, and
     * 0.05 / 2 * 60 = 1.5 m³ per hour is passed to ResultsGenerator.
     */
    private OnClickListener calculateListener = new OnClickListener() {
		@Override
		@SuppressLint("DefaultLocale")
		public void onClick(View v) {

			hideKeyboard();

			//check if values in textfies are appropriate
			if (initialValue.getText().toString().equals("") || initialValue.getText().toString().equals(".")) {
				// An empty field or a lone decimal point is rejected before parsing, since
				// Double.parseDouble throws on both; focus then moves to the field that needs
				// fixing.
				Toast.makeText(GasRateCalculatorDemoActivity.this, "Please enter the initial meter reading", Toast.LENGTH_LONG).show();
				// A 300 ms vibration with no sound signals an input error; every validation
				// failure in this listener uses the same pattern.
				vibrateAndBeep(300, false);
				initialValue.requestFocus();
			}
			else if(finalValue.getText().toString().equals("") || finalValue.getText().toString().equals(".")) {
				Toast.makeText(GasRateCalculatorDemoActivity.this, "Please enter the final meter reading", Toast.LENGTH_LONG).show();
				vibrateAndBeep(300, false);
				finalValue.requestFocus();
			}
			else {

				// get values from fields
				double initial_volume = Double.parseDouble(initialValue.getText().toString());
				double final_volume = Double.parseDouble(finalValue.getText().toString());

				// check if the final volume is greater than the initial volume
				if (final_volume > initial_volume) {

					// set result values

					// all in m3
					double calorific_value = 39.71;
					// The calorific value and gross-to-net factor are fixed for natural gas on
					// this screen and go to ResultsGenerator unchanged.
					double gross_net_value = 1.11;
					String selectedGas = "natural gas";

					// The outer check requires the final reading to be strictly greater, so this
					// difference is always positive; equal readings go to the error branch
					// instead.
					double vol_in_m3 = (final_volume - initial_volume);
					double vol_in_an_hour_m3 = vol_in_m3 / 2 * 60; // always a two minute timer

					// show alert dialog with results
					String vol = String.format("%.3f", vol_in_m3);// round number
					// The title shows the two-minute volume rounded to three decimals, while the
					// message body is built from the hourly figure.
					String alert_title = "Vol in 2 minutes = " + vol + " m" + "³";

					ResultsGenerator results = new ResultsGenerator(vol_in_an_hour_m3, calorific_value, gross_net_value, selectedGas);
					String message = results.getResults();

					String appText = "\n\nThe full Gas Rate Calculator & Guide allows you to change the calorific value of natural gas (plus butune and propane) to the value in your area. Using the wrong CV can affect your results by as much as 5%. Press the menu button for a link.";
					String alert_message = message + appText;

					// show alert
                    new MaterialDialog.Builder(GasRateCalculatorDemoActivity.this)
                            .title(alert_title)
                            .content(alert_message)
                            .positiveText(R.string.dialog_btn_more)
                            .onPositive(showFullAppCallback())
                            .negativeText(R.string.dialog_btn_done)
                            .show();
				}
				else {
					//display error message - final volume should be greater than initial
					Toast.makeText(GasRateCalculatorDemoActivity.this, R.string.error_metric_check_values, Toast.LENGTH_LONG).show();
					vibrateAndBeep(300, false);
				}
			}
		}
	};

    private OnClickListener resetListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// resets text fields and clears focus
			hideKeyboard();
			initialValue.setText("");
			finalValue.setText("");
			initialValue.clearFocus();
			finalValue.clearFocus();
		}
	};

    private OnClickListener timerListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// if timer is running reset it otherwise start it
			if (!timerStarted) startTimer();
			else resetTimer();
		}
	};

    /**
     * Each run works out the remaining time from startTime and reposts itself with no delay until
     * the display reads 0:00; e.g. 75300 ms elapsed gives 75 whole seconds, 120 - 75 = 45, shown
     * as 0:45.
     */
    public Runnable runnable = new Runnable() {
	    @Override
	    public void run() {
	      long millis = SystemClock.uptimeMillis() - startTime;

	      // 2 minute timer
	      int seconds = (int) (millis / 1000);
	      int timer_seconds = 120;
	      int minutes;

	      seconds = timer_seconds - seconds;// counts down from timer_seconds specified above
	      minutes = seconds / 60;
	      seconds = seconds % 60;

		  // The %02d format pads the seconds, so 65 remaining seconds show as 1:05 rather than
		  // 1:5.
		  timerTextView.setText("" + minutes + ":" + String.format("%02d", seconds));

	      //run finished function if timer has finished
	      if (minutes == 0 && seconds == 0) {
	        // Not reposting here is what ends the loop, so timerFinished runs once per countdown.
	        timerFinished();
	      }
	      else handler.postDelayed(this, 0);
	    }
	  };

	/**
	 * Every view field and the handler used by the listeners and timer methods are assigned here,
	 * so they are set before any click can arrive.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

		//set up gui
        setContentView(R.layout.main_layout);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(R.drawable.ic_icon_small);

        //set up ad
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Requests a banner ad for the view declared in the layout.
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // timer display
		timerTextView = findViewById(R.id.Time);
		timerTextView.setText("2:00"); // default value

		// calculate button
		Button calculateButton = findViewById(R.id.calculate_button);
		calculateButton.setOnClickListener(calculateListener);

		//reset button
		Button resetButton = findViewById(R.id.reset_button);
		resetButton.setOnClickListener(resetListener);

		// timer button
		timerButton = findViewById(R.id.TimerButton);
        // The button is kept in a field because startTimer and resetTimer switch its label.
        timerButton.setOnClickListener(timerListener);

		// text fields for user input
		initialValue = findViewById(R.id.MetInitial);
		finalValue = findViewById(R.id.MetFinal);

		//handler for timer
		handler = new Handler();
    }

    @Override
    protected void onDestroy() {
        // the timer ends with the screen it updates
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * The timestamp is recorded before the runnable is posted, so the first tick computes 0
     * elapsed seconds and shows 2:00.
     */
    private void startTimer(){
    	// start timer and button text change
		timerStarted = true;
		startTime = SystemClock.uptimeMillis();
		timerButton.setText("Reset Timer");
		handler.postDelayed(runnable, 0);
    }

    /**
     * Removing the pending callback stops the self-reposting countdown; the label goes back to its
     * initial 2:00.
     */
    private void resetTimer(){
    	// reset timer
    	timerStarted = false;
 	   	handler.removeCallbacks(runnable);
 	   	timerButton.setText("Start Timer");
 	    timerTextView.setText("2:00");
    }

    /**
     * Called from the runnable at zero; timerStarted stays true until the dialog's Done button
     * calls resetTimer, so the button keeps reading Reset Timer until then.
     */
    private void timerFinished(){
		timerTextView.setText("0:00");
      	new MaterialDialog.Builder(GasRateCalculatorDemoActivity.this)
                .title("Time's Up!")
                .positiveText(R.string.dialog_btn_done)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        resetTimer();
                    }
                })
                .show();

		// The timer_alert preference is stored as a string and defaults to "3"; 1 beeps only, 2
		// vibrates only, 3 does both, and any other number gives no alert.
		int audible_notification_value = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("timer_alert", "3"));

		// Failures from the vibrator or media player are caught here so the finished dialog stays
		// usable.
		try {
			if (audible_notification_value == 1)
				vibrateAndBeep(0, true); // beep only
			else if (audible_notification_value == 2)
				vibrateAndBeep(500, false); // vibrate only
			else if (audible_notification_value == 3)
				vibrateAndBeep(500, true); // beep and vibrate
		}
		catch (Exception e) {
		}
    }

    @Override
    public void onBackPressed() {
		// While the countdown runs, leaving asks for confirmation first; Yes runs the default back
		// action, which closes the activity, and onDestroy then removes the runnable.
		if (timerStarted) {
            new MaterialDialog.Builder(this)
                    .title("Exit?")
                    .content("This will cancel the timer.")
                    .positiveText(R.string.dialog_btn_yes)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            superOnBackPressed();
                        }
                    })
                    .negativeText(R.string.dialog_btn_no)
                    .show();
		}
		else {
			superOnBackPressed();
		}
	}

	/**
	 * Gives the dialog callback a way to run the inherited back behaviour.
	 */
	private void superOnBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Single-button dialog, used for the instructions menu item.
	 */
	private void showAlert(String alert_title, String alert_message) {
        new MaterialDialog.Builder(this)
                .title(alert_title)
                .content(alert_message)
                .positiveText(R.string.dialog_btn_done)
                .show();
	}

	/**
	 * A vibrate_time of 0 is how the beep-only alert is made; when beep is set, each call creates
	 * its own MediaPlayer for the beep sound, and that player resets and releases itself once
	 * playback completes.
	 */
	public void vibrateAndBeep(int vibrate_time, boolean beep) {

		Vibrator vibrator;
		vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(vibrate_time);

		if (beep) {
			MediaPlayer mPlayer;
			mPlayer = MediaPlayer.create(this, R.raw.beep);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.reset();
					mp.release();
				}
			});
			mPlayer.start();
		}
	}

	private void hideKeyboard() {
		// getCurrentFocus returns null when no view has focus; the resulting NullPointerException
		// is caught, so the call then does nothing.
		try {
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		catch (NullPointerException npe) {}
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Returns true for the three handled items; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
           case R.id.buy_full_app:
      			String alert_title = "Full app information";
      			String alert_message = "The full version of this app has lots of features:\n\n1) Calculators for both metric and imperial meters.\n\n2) Let-by and tightness test timers.\n\n3) Built-in conversion calculator.\n\n4) Built-in guide with full gas rate calculations.\n\n5) Support for butane and propane gases.\n\n6) Manually enter calorific values for all three gases (or use default values).\n\n7) Choose between 1 (U6 and G4 meters) and 2 minutes (E6 meters) for the metric timer.\n\n8) Support for ¼ft³/rev, 1ft³/rev, 2ft³/rev and 5ft³/rev imperial test dials.\n\n9) Email the results or share to other apps such as DropBox and Drive.\n\n10) Built-in torch.\n\n11) No ads.";

          new MaterialDialog.Builder(this)
                  .title(alert_title)
                  .content(alert_message)
                  .positiveText(R.string.dialog_btn_more)
                  .onPositive(showFullAppCallback())
                  .negativeText(R.string.dialog_btn_later)
                  .show();

       		return true;

            case R.id.instructions:
            	showAlert("Instructions", this.getText(R.string.instructions).toString());
                return true;

            case R.id.information:
			   // The information item opens the preferences screen, which holds the about,
			   // agreement, feedback and share entries.
			   Intent i = new Intent(this, PreferencesActivity.class);
               startActivity(i);
               return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shared by the results dialog and the full-app dialog; the positive button opens the full
     * app's store page through an ACTION_VIEW intent.
     */
    private MaterialDialog.SingleButtonCallback showFullAppCallback() {
        return new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Uri uri = Uri.parse("https://market.android.com/details?id=com.selvalia.rate");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        };
    }
}
