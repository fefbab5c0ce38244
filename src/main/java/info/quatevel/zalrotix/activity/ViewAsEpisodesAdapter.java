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

public class ViewAsEpisodesAdapter extends ArrayAdapter<Item> implements View.OnFocusChangeListener, View.OnClickListener {

	Context context;
	int layoutResourceId;
	/**
	 * The same list that is passed to the superclass. Positions stored in ItemHolder index into
	 * it.
	 */
	ArrayList<Item> itemlist = null;

	// Background image loader
	ImageLoader imageLoader;

	public ViewAsEpisodesAdapter(Context context, int layoutResourceId, ArrayList<Item> itemlist) {
		super(context, layoutResourceId, itemlist);

		Log.i("ViewAsEpisodesAdapter.onCreate", ".");

		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.itemlist = itemlist;

		// Background image loader
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i("ViewAsEpisodesAdapter.getView", ".");

		View row = convertView;
		ItemHolder holder = null;

		if (row == null) {

			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = (LinearLayout) inflater.inflate(layoutResourceId, parent, false);
			// Listeners are attached only when a row is inflated; a recycled row keeps the ones it
			// already has.
			row.setOnFocusChangeListener(this);
			row.setOnClickListener(this);

			holder = new ItemHolder();
			holder.thumbnail = (ImageView) row.findViewById(R.id.rowthumbnail_episode);
			holder.title = (TextView) row.findViewById(R.id.rowtitle_episode);
			holder.position = position;

			row.setTag(holder);

		} else {

			holder = (ItemHolder) row.getTag();
			// Must be refreshed on reuse, or a click would open the item the row showed before.
			holder.position = position;
		}

		Item item = itemlist.get(position);
		Log.i("ViewAsEpisodesAdapter.getView", "item=" + item);

		holder.title.setText(item.title);

		// Adjust title according to description presence
		if ("".equals(item.plot)) {
			// Rows without a plot let the title fill the whole row; a recycled row gets the
			// title's own height back below.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			holder.title.setLayoutParams(params);
		} else {
			holder.title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}

		// Only this exact prefix is sent to the image loader; any other non-empty value is looked
		// up as a drawable name.
		if (item.thumbnail.startsWith("http://")) {

			int nouri = R.drawable.thumb_folder;
			try {
				if (!item.folder)
					nouri = R.drawable.thumb_nofolder;
				
				// Create configuration for ImageLoader (all options are
				// optional)
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showImageForEmptyUri(nouri).showImageOnFail(nouri).cacheOnDisc(true).cacheInMemory(true).resetViewBeforeLoading(true)
						.delayBeforeLoading(1000).build();

				imageLoader.displayImage(item.thumbnail, holder.thumbnail, options);

			} catch (Exception e) {
				Log.i("ViewAsEpisodesAdapter.getView", "Error al leer imagen ", e);
			}

		} else if ("".equals(item.thumbnail)) {

			// Imagen cuadrada por defecto si falla la carga
			int nouri = R.drawable.thumb_folder;
			if (!item.folder)
				nouri = R.drawable.thumb_nofolder;
			
			holder.thumbnail.setImageResource(nouri);

		} else {

			String uri = "drawable/" + item.thumbnail;
			Log.i("ViewAsEpisodesAdapter.getView", "uri=" + uri);
			// Example: thumbnail thumb_descargas becomes drawable/thumb_descargas, looked up in
			// package info.quatevel.zalrotix. A name with no matching resource yields identifier
			// 0.
			int imageResource = context.getResources().getIdentifier(uri, null, "info.quatevel.zalrotix");
			Log.i("ViewAsEpisodesAdapter.getView", "imageResource=" + imageResource);
			holder.thumbnail.setImageResource(imageResource);

		}

		return row;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Focus changes are only logged; the row does nothing else with them.
		Log.d("ViewAsEpisodesAdapter.onFocusChange", "b TRUE=" + hasFocus);
	}

	/**
	 * Ejecuta la acción correspondiente al elemento pulsado
	 * 
	 * @param v
	 *            View
	 */
	@Override
	public void onClick(View v) {
		Log.d("ViewAsEpisodesAdapter.onClick", ".");

		ItemHolder itemHolder = (ItemHolder) v.getTag();
		Log.d("ViewAsEpisodesAdapter.onClick", "position=" + itemHolder.position);

		Item item = itemlist.get(itemHolder.position);

		Log.i("ViewAsListActivity.onClick", "item=" + item);

		// The item opens where the program sends it: a listing, the settings, the browser or the
		// player.
		context.startActivity(Navigation.getViewForSelectedItem(context, item));
	}

	/**
	 * position is the one field that changes on each bind. thumbnail and title are found once for
	 * each inflated row.
	 */
	static class ItemHolder {
		int position;
		ImageView thumbnail;
		TextView title;
	}
}
