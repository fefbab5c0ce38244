/*
 * Entry screen that inflates its layout without a title bar, then immediately opens the list view
 * and closes itself.
 */
package info.quatevel.zalrotix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import info.quatevel.zalrotix.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("MainActivity.onCreate",".");
		// Must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		Intent i = new Intent(this, ViewAsListActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		// Finishing stops Back from returning to this screen.
		finish();
	}
}
