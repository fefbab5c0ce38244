/*
 * Shows the detail screen of one item: a header with its title, plot and thumbnail, a favorites
 * toggle, and a list of the item's children. onCreate rebuilds the item from the string array in
 * the intent, fills the header, reads the favorite state and then starts LoadTask. LoadTask shows
 * the progress layout, fetches the children through Navigation.getNextItems off the main thread,
 * and hands them to ViewAsEpisodesAdapter, which handles clicks on the rows. The enFavoritos flag
 * is shared by onCreate and onClick and tracks what the favorites icon shows.
 */
package info.quatevel.zalrotix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import info.quatevel.zalrotix.R;
import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.core.Api;
import info.quatevel.zalrotix.core.Navigation;

import java.util.ArrayList;

public class ActivityListingsWithContentDetail extends Activity implements View.OnClickListener {

	/**
	 * Null when the intent carries no item array. It is read by onClick and by
	 * LoadTask.onPostExecute.
	 */
	Item item;
	private boolean enFavoritos = false;
	private ListView listView;

	// Background image loader
	ImageLoader imageLoader;
	/**
	 * Found in onCreate before the task starts, because onPreExecute shows it immediately.
	 */
	LinearLayout progressAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Api is initialised with this activity before any of the Api calls that follow.
		Api.init(this);
		Log.i("ActivityListingsWithContentDetail.onCreate", ".");
 
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_as_episodes);
		
		Intent intent = getIntent();
		item = null;
		String[] stringArray = intent.getStringArrayExtra(Api.ITEM_NAME);
		if (stringArray != null){
			item = new Item(stringArray);

			Log.i("ActivityListingsWithContentDetail.onCreate", "item received=" + item);
			
			((TextView) findViewById(R.id.breadcrumb_episodes_view)).setText("Serie");
			
			TextView textView = (TextView) findViewById(R.id.show_title);
			// contentTitle takes priority over title whenever it is not empty.
			if ("".equals(item.contentTitle))
				textView.setText(item.title);
			else
				textView.setText(item.contentTitle);
			
			TextView plotView = (TextView) findViewById(R.id.show_plot);
			plotView.setText(item.contentPlot);
			
			// -- THUMBNAIL
			ImageView showThumbnailImageView = (ImageView) findViewById(R.id.show_thumbnail);
			
			// Imagen cuadrada por defecto si falla la carga
			int nouri = R.drawable.thumb_folder;
			// Folder items fall back to the folder square and other items to the no-folder square.
			// The same image covers both an empty URI and a failed load.
			if (!item.folder)
				nouri = R.drawable.thumb_nofolder;
			
	        imageLoader = ImageLoader.getInstance();
	        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	        // Create configuration for ImageLoader (all options are optional)
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .showImageForEmptyUri(nouri)
	        .showImageOnFail(nouri)
	        .cacheOnDisc(true)
	        .cacheInMemory(true)
	        .resetViewBeforeLoading(true)
	        .delayBeforeLoading(1000)
	        .build();
	        
	        // Loading is asynchronous: the view is cleared first, and the request waits 1000 ms
	        // before it starts.
	        imageLoader.displayImage(item.thumbnail, showThumbnailImageView, options);
			
			
		}else{
			Log.i("ActivityListingsWithContentDetail.onCreate", "no item");
		}

		// Favoritos
		ImageView imageView = (ImageView) findViewById(R.id.favoritos_episodes_view);
		if (imageView != null) {
			imageView.setOnClickListener(this);
		}

		// Runs even when no item was received, so Api must accept a null item here; imageView is
		// used without the null check applied above.
		enFavoritos = Api.isItemInFavorites(item);
		if (enFavoritos)
			imageView.setImageResource(R.drawable.header_favoritos_enabled);

		progressAnimation = (LinearLayout) findViewById(R.id.progress_layout_episodes_view);
		
		// Started last, so the progress layout found above is ready for onPreExecute. item may be
		// null here.
		LoadTask loadTask = new LoadTask(this);
		loadTask.execute(item);
	}
	
	public void onClick(View v) {

		ImageView imageView = (ImageView) findViewById(R.id.favoritos_episodes_view);

		// The flag only flips when Api reports success, so the icon always follows the stored
		// state.
		if (!enFavoritos) {
			if (Api.addItemToFavorites(item)) {
				Toast.makeText(this, "Este elemento ha sido añadido a favoritos",
						Toast.LENGTH_LONG).show();
				imageView.setImageResource(R.drawable.header_favoritos_enabled);
				enFavoritos = true;
			} else {
				Toast.makeText(this, "Error al añadir a favoritos",
						Toast.LENGTH_LONG).show();
			}
		} else {
			if (Api.removeItemFromFavorites(item)) {
				Toast.makeText(this, "Este elemento ha sido eliminado de favoritos",
						Toast.LENGTH_LONG).show();
				imageView.setImageResource(R.drawable.header_favoritos_disabled);
				enFavoritos = false;
			} else {
				Toast.makeText(this, "Error al eliminar de favoritos",
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private class LoadTask extends AsyncTask<Item, Void, ArrayList<Item>> {

		/**
		 * Passed to the adapter as its context.
		 */
		public ActivityListingsWithContentDetail activity;
		
		public LoadTask(ActivityListingsWithContentDetail activity){
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() {

			Log.i("ActivityListingsWithContentDetail.LoadItemlistTask.onPreExecute", ".");

			// Muestra el mensaje de progreso
			progressAnimation.setVisibility(View.VISIBLE);

			super.onPreExecute();
		}

		@Override
		protected ArrayList<Item> doInBackground(Item... item) {
			Log.i("ActivityListingsWithContentDetail.LoadItemlistTask.doInBackground", ".");

			ArrayList<Item> itemlist;
			try {

				// item[0] is the activity's item as given to execute. getArrayList unwraps the
				// result returned by info.quatevel.zalrotix.core.Navigation.
				itemlist = Navigation.getNextItems(item[0]).getArrayList();
				Log.i("ActivityListingsWithContentDetail.onCreate", "arrayList=" + itemlist);
				for (Item list_item : itemlist) {
					Log.i("ActivityListingsWithContentDetail.onCreate", "  list_item=" + list_item);
				}

			} catch (Exception e) {

				// Any failure yields an empty list, so onPostExecute still hides the progress
				// layout and sets an adapter.
				Log.e("ActivityListingsWithContentDetail.onCreate", ".", e);
				itemlist = new ArrayList<Item>();

			}
			return itemlist;
		}

		@Override
		protected void onCancelled() {
			Log.i("ActivityListingsWithContentDetail.LoadItemlistTask.onCancelled", ".");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Item> itemlist) {
			Log.i("ActivityListingsWithContentDetail.LoadItemlistTask.onPostExecute", ".");
			// Oculta el mensaje de progreso
			progressAnimation.setVisibility(View.GONE);

			// onPostExecute runs on the main thread, so the list views can be built here.
			ViewAsEpisodesAdapter adapter = new ViewAsEpisodesAdapter(activity, R.layout.activity_view_as_episodes_row, itemlist);
			listView = (ListView) findViewById(R.id.view_as_episodes_items);
			listView.setAdapter(adapter);
			listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			listView.setItemsCanFocus(true);
		    
		    TextView textView = (TextView) findViewById(R.id.show_plot);
			// item here is the activity field, not the array passed to doInBackground, so the plot
			// shown is the original item's.
			textView.setText(item.contentPlot);
			
			super.onPostExecute(itemlist);
		}

	}

}
