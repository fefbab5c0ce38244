package info.quatevel.zalrotix.activity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import info.quatevel.zalrotix.R;
import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.core.Navigation;

import java.util.ArrayList;

public class ViewAsListAdapter extends ArrayAdapter<Item> implements View.OnFocusChangeListener, View.OnClickListener {

	/**
	 * The same list handed to the ArrayAdapter; onClick indexes it by the holder's position.
	 */
	ArrayList<Item> itemlist = null;
	Context context;
	int layoutResourceId;
	ImageLoader imageLoader;

	public ViewAsListAdapter(Context context, int layoutResourceId, ArrayList<Item> itemlist) {
		super(context, layoutResourceId, itemlist);

		Log.i("ViewAsListAdapter.onCreate", ".");

		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.itemlist = itemlist;

		// ImageLoader para las imagenes
		imageLoader = ImageLoader.getInstance();
		// Runs every time an adapter is built, using the context it was given.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i("ViewAsListAdapter.getView", ".");

		View row = convertView;
		ItemHolder holder = null;

		// With no row to recycle, a new one is inflated, given this adapter as click and focus
		// listener, and tagged with its holder.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// The cast needs the row layout's root to be a LinearLayout; attachToRoot is false
			// because the ListView adds the row itself.
			row = (LinearLayout) inflater.inflate(layoutResourceId, parent, false);
			row.setOnFocusChangeListener(this);
			row.setOnClickListener(this);

			holder = new ItemHolder();
			holder.thumbnail = (ImageView) row.findViewById(R.id.rowthumbnail);
			holder.title = (TextView) row.findViewById(R.id.rowtitle);
			holder.plot = (TextView) row.findViewById(R.id.rowplot);

			holder.position = position;

			row.setTag(holder);
		} else {
			holder = (ItemHolder) row.getTag();
			// A recycled row may have shown another position, so without this onClick would open
			// the item that row showed before.
			holder.position = position;
		}

		Item item = itemlist.get(position);

		Log.i("ViewAsListAdapter.getView", "item=" + item);

		holder.title.setText(item.title);
		holder.plot.setText(item.plot);

		// With no plot the title is given match parent for both sizes so it fills the row; a
		// reused row gets the title's own height back when the next item has a plot.
		if ("".equals(item.plot)) {

			LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			holder.title.setLayoutParams(paramsText);
		} else {
			holder.title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// Cacha la imagen para que se muestre correctamente.
		// Ponemos una por defecto. Si es folder, la de carpeta. Si no, la de
		// video
		if (item.thumbnail.startsWith("http://")) {

			// Imagen por defecto
			int nouri = R.drawable.thumb_folder;

			try {

				// The default image is the folder icon for folders and the other icon otherwise;
				// it is used for an empty address and when loading fails.
				if (!item.folder)
					nouri = R.drawable.thumb_nofolder;
				// resetViewBeforeLoading clears the picture a recycled row still shows, and
				// loading starts after a 1000 ms delay.
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(nouri)
						.showImageOnFail(nouri).cacheOnDisc(true).cacheInMemory(true).resetViewBeforeLoading(true)
						.delayBeforeLoading(1000).build();

				imageLoader.displayImage(item.thumbnail, holder.thumbnail, defaultOptions);

			} catch (Exception e) {
				Log.i("ViewAsListAdapter.getView", "Error al leer imagen ", e);
			}

		} else {
			if ("".equals(item.thumbnail)) {

				int nouri = R.drawable.thumb_folder;
				if (!item.folder)
					nouri = R.drawable.thumb_nofolder;
				holder.thumbnail.setImageResource(nouri);

			} else {
				// A thumbnail of "x" becomes "drawable/x" and is looked up by name in the app
				// package; a name with no match gives 0.
				String uri = "drawable/" + item.thumbnail;
				Log.i("ViewAsListAdapter.getView", "uri=" + uri);
				int imageResource = context.getResources().getIdentifier(uri, null, "info.quatevel.zalrotix");
				Log.i("ViewAsListAdapter.getView", "imageResource=" + imageResource);

				holder.thumbnail.setImageResource(imageResource);
			}
		}

		return row;

	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		Log.d("ViewAsListAdapter.onFocusChange", "b TRUE=" + hasFocus);
	}

	@Override
	public void onClick(View view) {
		Log.d("ViewAsListAdapter.onClick", ".");

		// The tag is the ItemHolder set in getView, since only rows inflated there carry this
		// listener.
		ItemHolder itemHolder = (ItemHolder) view.getTag();
		Log.d("ViewAsListAdapter.onClick", "position=" + itemHolder.position);
		Item item = itemlist.get(itemHolder.position);
		Log.i("ViewAsListActivity.onClick", "item=" + item);

		// The item opens where the program sends it: a listing, the settings, the browser or the
		// player.
		context.startActivity(Navigation.getViewForSelectedItem(context, item));
	}

	/**
	 * Holds one row's views plus the list position it currently displays.
	 */
	static class ItemHolder {
		ImageView thumbnail;
		TextView title;
		TextView plot;
		int position;
	}

}
