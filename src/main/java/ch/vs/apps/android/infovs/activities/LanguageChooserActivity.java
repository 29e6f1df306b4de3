/*
 * Lets the user choose German or French. Either button stores the choice and a launched-once flag
 * in private preferences, then moves on. If the screen was opened with didLaunchOnce explicitly
 * false, it starts the home screen; otherwise it returns to the screen that opened it.
 */
package ch.vs.apps.android.infovs.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import ch.vs.apps.android.infovs.R;

import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.NoTitle;

@EActivity(R.layout.activity_language_chooser)
@NoTitle
public class LanguageChooserActivity extends Activity  {
			
	@Extra Boolean didLaunchOnce;
	
	@Click(R.id.language_chooser_de)
	void germanWasClicked() {
		setLanguage("de");
		nextActivity();
	}
	
	@Click(R.id.language_chooser_fr)
	void frenchWasClicked() {
		setLanguage("fr");
		nextActivity();
	}
	
	private void setLanguage(String language) {
			SharedPreferences preferences = getSharedPreferences("prefFile", MODE_PRIVATE);
			SharedPreferences.Editor e = preferences.edit();
			
			e.putString("language", language);
			e.putBoolean("didLaunchOnce", true);
			e.commit();
	}

	// Next screen in process
	private void nextActivity() {
		// A missing extra is treated like true, so only an explicit false leads to home.
		if (didLaunchOnce != null && !didLaunchOnce) {
			Intent intent = new Intent(this, HomeActivity_.class);
			startActivity(intent);
			
		} else {
			this.onBackPressed();
		}
	}
	
}
