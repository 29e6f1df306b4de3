/*
 * Shows and edits one free-text note tied to the page given by the url extra, keeping all notes as
 * one JSON array string under "notesKey" in the private "prefFile" preferences. After the views
 * are bound, init wires the header buttons and picks the French or German title. It then parses
 * the stored array into mNotesArray and fills the editor with the text of the entry whose "url"
 * matches. Saving replaces the matching entry or appends a new one, then writes the whole array
 * back. Deleting writes back a rebuilt array without matching entries and leaves the screen.
 */
package ch.vs.apps.android.infovs.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import ch.vs.apps.android.infovs.R;
import ch.vs.apps.android.infovs.application.Constants;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.NoTitle;
import com.googlecode.androidannotations.annotations.ViewById;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_note)
@NoTitle
public class NoteActivity extends CommonActivity {
	
	private final static String LOG_TAG = "NoteActivity";
	
	@ViewById
	ImageButton homeButton;
	@ViewById
	ImageButton languageButton;
	@ViewById
	ImageButton backButton;
	@ViewById
	Button deleteButton;
	@ViewById
	Button saveButton;
	@ViewById
	TextView barTextView;
	@ViewById
	EditText editText;
	
	/**
	 * This may be missing from the launching intent, so init treats null as false; when true, the
	 * home button is hidden.
	 */
	@Extra
	Boolean firstLevel;
	@Extra
	String url;
	@Extra
	String title_fr;
	@Extra
	String title_de;
	
	private String mLanguage;
	/**
	 * Set by init and edited in place by saveNote, so repeated saves on the same screen build on
	 * earlier ones.
	 */
	private JSONArray mNotesArray;
	
	
	@AfterViews
	protected void init() {

		languageButton.setVisibility(View.VISIBLE);
		languageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Registering makes the view long-clickable, so that is switched off again;
				// unregistering right after opening means the language menu opens only through
				// this tap.
				NoteActivity.this.registerForContextMenu(v);
				v.setLongClickable(false);
				openContextMenu(v);
				unregisterForContextMenu(v);
			}
		});

		firstLevel = firstLevel!=null ? firstLevel : false;
		if(firstLevel)
			homeButton.setVisibility(View.GONE);
		else
			homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoteActivity.this, HomeActivity_.class);
				// CLEAR_TOP returns to an existing home activity in the task and finishes the
				// activities above it, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});

		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final Resources r = NoteActivity.this.getResources();

				final String m = r.getString(R.string.delete_note);
				final String y = r.getString(R.string.yes);
				final String n = r.getString(R.string.no);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(NoteActivity.this);
				builder.setMessage(m).setPositiveButton(y, new DialogInterface.OnClickListener() {				
					public void onClick(DialogInterface dialog, int which) {
						
						// Keeps every readable entry whose "url" differs from this screen's url,
						// so all duplicates are dropped; for example, entries for urls a, b, a
						// with url a leave only b.
						JSONArray newNotesArray = new JSONArray();
						Boolean wasNotePresent = false;
						
						for(int i=0; i<mNotesArray.length(); i++) {

							JSONObject note = null;
							try {
								note = mNotesArray.getJSONObject(i);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							if(note != null) {

								Object noteUrl = null;
								try {
									noteUrl = note.get("url");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								wasNotePresent = noteUrl.toString().equals(url);
								if(!wasNotePresent)			
									newNotesArray.put(note);
								
							}

						}
	
						SharedPreferences preferences = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
						Editor e = preferences.edit();
						e.putString("notesKey", newNotesArray.toString());
						e.commit();
						
						// The toast uses the application context, so it is still shown while this
						// activity is closing.
						NoteActivity.this.onBackPressed();
						
						String m;
						if (Constants.language(NoteActivity.this).equals("fr"))
							m = r.getString(R.string.note_removed_fr);
						else
							m = r.getString(R.string.note_removed_de);
						
						Toast toast = Toast.makeText(getApplicationContext(), m, Toast.LENGTH_SHORT);
						toast.show();
						
					}
				}).setNegativeButton(n, null).show();
		
			}
		});
		
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNote();
			}
		});
		
		mLanguage = Constants.language(this);
	    // Any language value other than "fr" falls back to the German title.
	    if (mLanguage.equals("fr")) {
			barTextView.setText(title_fr);
			Log.i(LOG_TAG, title_fr);
	    }
	    else {
			barTextView.setText(title_de);
	    }

	    SharedPreferences preferences = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
	    
		// With no stored notes, the empty default fails to parse as JSON, and the catch
		// substitutes an empty array.
		String notesString = preferences.getString("notesKey", "");
		JSONArray notesArray;
		try {
			notesArray = new JSONArray(notesString);
		} catch (JSONException e) {
			e.printStackTrace();
			notesArray = new JSONArray();
		}
		
		mNotesArray = notesArray;
		
		for(int i=0; i<notesArray.length(); i++) {
			
			JSONObject note = null;
			try {
				note = notesArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(note != null) {
				
				Object noteUrl = null;
				try {
					noteUrl = note.get("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// If several entries share the url, the last one's text is the one left in the
				// editor.
				if(noteUrl.toString().equals(url)) {
					String text = null;
					try {
						text = note.getString("text");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					editText.setText(text);
				}
				
			}
			
		}
		
	}
	
	/**
	 * Scans for the first entry whose "url" matches, replaces it with a new {url, text} object and
	 * stops; with no match, a new object is appended. For example, stored [a, b] with url b
	 * replaces index 1, and url c gives [a, b, c].
	 */
	private void saveNote() {
		
		// Has present note (indexed on its url) to be replaced or is it a new one?
		Boolean noteExists = false;
	
		for(int i=0; i<mNotesArray.length(); i++) {
			
			JSONObject previousNote = null;
			try {
				previousNote = mNotesArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(previousNote != null) {
	
				Object previousNoteUrl = null;
				try {
					previousNoteUrl = previousNote.get("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// This is reassigned on every pass, so after the loop it is true only if the break
				// was taken.
				noteExists = previousNoteUrl.toString().equals(url);
				
				if(noteExists) {

					JSONObject note = new JSONObject();
					try {
						note.put("url", url);
						note.put("text", editText.getText().toString());
						// put(i, ...) overwrites index i rather than inserting, so the array
						// length is unchanged.
						mNotesArray.put(i, note);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				}
				
			}
			
		}
		
		// If note does not already exist, a new one is added to the notes array.
		if(!noteExists) {
			
			JSONObject note = new JSONObject();
			try {
				note.put("url", url);
				note.put("text", editText.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mNotesArray.put(note);
			
		}
		
		// The whole array is serialised and committed synchronously under the same file and key
		// that init reads.
		SharedPreferences preferences = getSharedPreferences("prefFile", Context.MODE_PRIVATE);
		Editor e = preferences.edit();
		e.putString("notesKey", mNotesArray.toString());
		e.commit();
		
		Resources res = getResources();
		String m;
		if (Constants.language(NoteActivity.this).equals("fr"))
			m = res.getString(R.string.note_saved_fr);
		else
			m = res.getString(R.string.note_saved_de);
		
		Toast toast = Toast.makeText(getApplicationContext(), m, Toast.LENGTH_SHORT);
		toast.show();
	
		
	}
	
	
}
