package ch.vs.apps.android.infovs.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.vs.apps.android.infovs.activities.HomeActivity_;
import ch.vs.apps.android.infovs.activities.LanguageChooserActivity_;

import com.googlecode.androidannotations.annotations.EActivity;

/**
 * 
 * Entry point: starts the next Activity and completes.
 * 
 */
@EActivity
public class MainActivity extends Activity {

    /* The name of the stored preferences file.*/
    private static final String PREFS_NAME = "prefFile"; // FIXME Duplicate

    /**
     * Launches an Activity depending on whether this
     * activity has been lauched once or not.
     * 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing flag means first launch. This class only reads the flag and never writes it.
        Boolean didLaunchOnce =
                getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).
                getBoolean("didLaunchOnce", false);

        Intent i;
        if (didLaunchOnce) {
            i = new Intent(this, HomeActivity_.class);
        } else {
            i = new Intent(this, LanguageChooserActivity_.class);
            // Tells the chooser it was opened on first launch.
            i.putExtra("didLaunchOnce", false);
        }

        startActivity(i);
        // Finishing removes this activity, so Back does not return to it.
        finish();
    }
}
