package info.quatevel.zalrotix.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import info.quatevel.zalrotix.R;
import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.core.Api;
import info.quatevel.zalrotix.core.Navigation;

/**
 * Hosts FragmentViewAsList, which lists the item that Navigation put in this activity's intent,
 * under the banner of the item's channel.
 */
public class ActivityListings extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Api is initialised first, before Navigation and Api.ITEM_NAME are used below.
		Api.init(this);
		Log.i("ActivityListings.onCreate", ".");

		// requestWindowFeature must come before setContentView. Android throws
		// AndroidRuntimeException when it is called after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_listings);

		// The channel's banner over its background colour; nothing when the item has no fanart
		Item item = Navigation.retrieveItemFromCaller(this, Api.ITEM_NAME);
		ImageView fanart = (ImageView) findViewById(R.id.fanart);
		if (item != null && !"".equals(item.fanart)) {
			// Color.parseColor accepts forms like "#RRGGBB" and throws IllegalArgumentException on
			// text it cannot parse.
			if (!"".equals(item.fanartBackground))
				fanart.setBackgroundColor(Color.parseColor(item.fanartBackground));
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			imageLoader.displayImage(item.fanart, fanart);
		} else {
			// GONE also removes the banner's space from the layout, unlike INVISIBLE.
			fanart.setVisibility(View.GONE);
		}
	}
}
