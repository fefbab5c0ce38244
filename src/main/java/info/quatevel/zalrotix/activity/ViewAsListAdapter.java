package info.quatevel.zalrotix.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import info.quatevel.commons.Item;
import info.quatevel.zalrotix.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows for a list of Items; the rows handle clicks themselves rather than through the ListView's
 * item click listener.
 */
public class ViewAsListAdapter extends ArrayAdapter<Item> implements View.OnFocusChangeListener, View.OnClickListener {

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
		// init is called on the shared ImageLoader singleton each time an adapter is built, which
		// happens on every list load.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.i("ViewAsListAdapter.getView", ".");

		View row = convertView;
		ItemHolder holder = null;

		// Recycled rows keep their ItemHolder in the tag; only new rows are inflated and get
		// listeners.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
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
			// Position must be refreshed on reuse because onClick looks up the item through
			// holder.position.
			holder.position = position;
		}

		Item item = itemlist.get(position);

		Log.i("ViewAsListAdapter.getView", "item=" + item);

		holder.title.setText(item.title);
		holder.plot.setText(item.plot);

		// With no plot the title is given match parent for both sizes so it fills the row; reused
		// rows keep that layout even when the next item has a plot.
		if ("".equals(item.plot)) {

			LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(-1, -1);

			holder.title.setLayoutParams(paramsText);
		}

		// Cacha la imagen para que se muestre correctamente.
		// Ponemos una por defecto. Si es folder, la de carpeta. Si no, la de
		// video
		if (item.thumbnail.startsWith("http://")) {

			// Imagen por defecto
			int nouri = R.drawable.thumb_folder;

			try {

				if (!item.folder)
					nouri = R.drawable.thumb_nofolder;
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(nouri)
						.showImageOnFail(nouri).cacheOnDisc(true).cacheInMemory(true).resetViewBeforeLoading(true)
						.delayBeforeLoading(1000).build();

				imageLoader.displayImage(item.thumbnail, holder.thumbnail, defaultOptions);

			} catch (Exception e) {
				Log.i("ViewAsListAdapter.getView", "Error al leer imagen ", e);
			}

		} else {
			// An empty thumbnail uses the folder or video placeholder, matching the loader's
			// fallbacks.
			if ("".equals(item.thumbnail)) {

				int nouri = R.drawable.thumb_folder;
				if (!item.folder)
					nouri = R.drawable.thumb_nofolder;
				holder.thumbnail.setImageResource(nouri);

			} else {
				String uri = "drawable/" + item.thumbnail;
				Log.i("ViewAsListAdapter.getView", "uri=" + uri);
				// Any other value is taken as a drawable name in this package; an unknown name
				// gives id 0.
				int imageResource = context.getResources().getIdentifier(uri, null, "info.quatevel.zalrotix");
				Log.i("ViewAsListAdapter.getView", "imageResource=" + imageResource);

				holder.thumbnail.setImageResource(imageResource);
			}
		}

		return row;

	}

	@Override
	public void onFocusChange(View view, boolean b) {
		Log.d("ViewAsListAdapter.onFocusChange", "b TRUE=" + b);
	}

	@Override
	public void onClick(View view) {
		Log.d("ViewAsListAdapter.onClick", ".");

		ItemHolder itemHolder = (ItemHolder) view.getTag();
		Log.d("ViewAsListAdapter.onClick", "position=" + itemHolder.position);
		Item item = itemlist.get(itemHolder.position);
		Log.i("ViewAsListActivity.onClick", "item=" + item);

		if ("playable".equals(item.action)) {

			// Si empieza con http es un video remoto
			if (item.url.startsWith("http")) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.url));
				intent.setDataAndType(Uri.parse(item.url), "video/*");
				context.startActivity(intent);

			} else {

				// Non-http urls are file names relative to the public Downloads directory.
				File movieFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
						item.url);

				Log.i("ViewAsListActivity.onClick", "movieFile=" + movieFile);

				Intent intent = new Intent(Intent.ACTION_VIEW);

				// Parsing a bare absolute path gives a Uri with no file scheme.
				intent.setDataAndType(Uri.parse(movieFile.getAbsolutePath()), "video/*");

				context.startActivity(intent);
			}

		} else {
			// Lanza un alert de descarga iniciada
			if ("download".equals(item.action)) {
				Toast.makeText(context, "Descarga iniciada...", Toast.LENGTH_LONG).show();
			}
			
			Intent intent = new Intent(context, ViewAsListActivity.class);
			// Any action other than playable opens a new list screen; episodios opens the episodes
			// screen instead, and download opens the list screen after the toast.
			if (item.action.equals("episodios"))
			  intent = new Intent(context, ViewAsEpisodesActivity.class);

			

			intent.putExtra("info.quatevel.zalrotix.item", item.toStringArray());
			context.startActivity(intent);
		}
	}

	static class ItemHolder {
		ImageView thumbnail;
		TextView title;
		TextView plot;
		int position;
	}

}
