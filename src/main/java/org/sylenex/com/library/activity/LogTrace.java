/*
 * Shows a settings screen whose logtrace checkbox is backed by the string "true" or "false" in the
 * logtrace_settings preferences file, not by the default preferences.
 */
package org.sylenex.com.library.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.sylenex.com.library.R;

public class LogTrace extends PreferenceActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		addPreferencesFromResource(R.layout.settings);
       
        final CheckBoxPreference checkboxPref = (CheckBoxPreference) getPreferenceManager().findPreference("logtrace");
        final SharedPreferences prefs = getSharedPreferences("logtrace_settings", MODE_WORLD_READABLE);
        // Any stored value other than exactly "true", including a missing one, counts as off.
        boolean b = prefs.getString("logtrace", "false").equals("true");
        checkboxPref.setDefaultValue(b);
         
        checkboxPref.setOnPreferenceChangeListener(  
			   new Preference.OnPreferenceChangeListener() {

			    public boolean onPreferenceChange(Preference preference, Object newValue) {
			     SharedPreferences sp = getSharedPreferences("logtrace_settings", MODE_WORLD_READABLE);
			     SharedPreferences.Editor ed = sp.edit();
			     // The Boolean is stored through toString as "true" or "false", the form onCreate
			     // reads back.
			     ed.putString("logtrace", newValue.toString());
			     ed.commit();
			    
			     // Returning true accepts the change, so the checkbox also updates its own state.
			     return true;
			    }
			   });
	}

}
