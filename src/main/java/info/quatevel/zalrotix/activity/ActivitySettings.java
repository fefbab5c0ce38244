package info.quatevel.zalrotix.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import info.quatevel.zalrotix.R;
import info.quatevel.zalrotix.core.Api;

/**
 * Preferences of the app; the connectors read them with PluginTools.getSetting.
 */
public class ActivitySettings extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Api is initialised before the preference screen is built, as in the other activities.
		Api.init(this);
		addPreferencesFromResource(R.xml.settings);
	}
}
