package info.quatevel.zalrotix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import info.quatevel.commons.CompruebaConexion;
import info.quatevel.zalrotix.R;
import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.core.Api;
import info.quatevel.zalrotix.core.Navigation;

import java.util.ArrayList;

/**
 * List screen for one Item passed as a string array extra; with no extra it only runs the
 * connection check and loads the list with a null item.
 */
public class ViewAsListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Item item;
	LinearLayout linlaHeaderProgress;
	private ListView listView;
	private boolean enFavoritos = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Api.init(this);

		Log.i("ViewAsListActivity.onCreate", ".");

		// requestWindowFeature must run before setContentView, otherwise Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_view_as_list);

		// Si arranca sin item comprueba si hay conexion o error de red
		Intent intent = getIntent();
		item = null;
		// The extra must be the array produced by Item.toStringArray, under the key Navigation
		// writes when it opens a screen.
		String[] strings = intent.getStringArrayExtra(Api.ITEM_NAME);

		if (strings == null) {

			Log.i("ViewAsListActivity.onCreate", "no item");

			// Comprueba si hay conexion
			CompruebaConexion compruebaConexion = new CompruebaConexion(this);
			compruebaConexion.execute();

		} else {
			item = new Item(strings);

			Log.i("ViewAsListActivity.onCreate", "item received=" + item);

			TextView breadcrumb = (TextView) findViewById(R.id.breadcrumb);
			// An empty contentTitle falls back to the short title, so the breadcrumb is never left
			// blank for items that only set title.
			if ("".equals(item.contentTitle))
				breadcrumb.setText(item.title);
			else
				breadcrumb.setText(item.contentTitle);

		}

		// Listener del boton de favoritos
		ImageView favoritos = (ImageView) findViewById(R.id.favoritos_view_as_list);
		if (favoritos != null) {
			favoritos.setOnClickListener(this);

			// Muestra el icono de favoritos solo si el canal lo requiere
			if (item == null || item.channel.equals("navigation")) {
				favoritos.setVisibility(View.INVISIBLE);
			} else {

				// Carga el favorito correcto segun si esta en favoritos o no
				enFavoritos = Api.isItemInFavorites(item);
				if (enFavoritos)
					favoritos.setImageResource(R.drawable.header_favoritos_enabled);
			}
		}

		// Lanza la carga de la lista
		linlaHeaderProgress = (LinearLayout) findViewById(R.id.linlaHeaderProgress);
		LoadTask loadTask = new LoadTask(this);
		// Runs even when item is null; doInBackground then passes null to Navigation.getNextItems.
		loadTask.execute(item);
	}

	@Override
	public void onClick(View view) {

		ImageView favoritos = (ImageView) findViewById(R.id.favoritos_view_as_list);

		// enFavoritos only flips when Api reports success, so the icon follows the stored state.
		if (!enFavoritos) {
			// Mete el ítem en favoritos
			if (Api.addItemToFavorites(item)) {
				Toast.makeText(this, "Este elemento ha sido añadido a favoritos", Toast.LENGTH_LONG).show();
				favoritos.setImageResource(R.drawable.header_favoritos_enabled);
				enFavoritos = true;
			} else {
				Toast.makeText(this, "Error al añadir a favoritos", Toast.LENGTH_LONG).show();
			}
		} else {
			// Quita de favoritos
			if (Api.removeItemFromFavorites(item)) {
				Toast.makeText(this, "Este elemento ha sido eliminado de favoritos", Toast.LENGTH_LONG).show();
				favoritos.setImageResource(R.drawable.header_favoritos_disabled);
				enFavoritos = false;
			} else {
				Toast.makeText(this, "Error al eliminar de favoritos", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		Log.i("ViewAsListActivity.onItemClick", ".");
	}

	/**
	 * Inner class, so it reads item, listView and linlaHeaderProgress straight from the running
	 * activity.
	 */
	private class LoadTask extends AsyncTask<Item, Void, ArrayList<Item>> {
		public ViewAsListActivity activity;

		public LoadTask(ViewAsListActivity owner) {
			this.activity = owner;
		}

		@Override
		protected void onPreExecute() {
			Log.i("ViewAsListActivity.LoadItemlistTask.onPreExecute", ".");
			linlaHeaderProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Item> doInBackground(Item... item) {

			Log.i("ViewAsListActivity.LoadItemlistTask.doInBackground", ".");

			ArrayList<Item> arrayList;

			try {
				// Only the first argument is used; the caller always passes exactly one item.
				arrayList = Navigation.getNextItems(item[0]).getArrayList();

				Log.i("ViewAsListActivity.onCreate", "arrayList=" + arrayList);

				for (Item list_item : arrayList) {
					Log.i("ViewAsListActivity.onCreate", "  list_item=" + list_item);

				}
			} catch (Exception e) {
				Log.e("ViewAsListActivity.onCreate", ".", e);
				// Any failure turns into an empty list so onPostExecute still hides the spinner
				// and sets an adapter.
				arrayList = new ArrayList<Item>();
			}

			return arrayList;
		}

		@Override
		protected void onCancelled() {
			Log.i("ViewAsListActivity.LoadItemlistTask.onCancelled", ".");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(ArrayList<Item> itemlist) {
			Log.i("ViewAsListActivity.LoadItemlistTask.onPostExecute", ".");
			linlaHeaderProgress.setVisibility(View.GONE);

			ViewAsListAdapter adapter = new ViewAsListAdapter(this.activity, R.layout.activity_view_as_list_row,
					itemlist);

			listView = (ListView) findViewById(R.id.view_as_list_items);

			listView.setAdapter(adapter);

			// OnClicks
			listView.setOnItemClickListener(activity);
			listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			listView.setItemsCanFocus(true);
			// Cierra la actividad si viene desde un elemento de descargas
			super.onPostExecute(itemlist);

			// Here item is the activity's field, not a task parameter; a navigation item with
			// action download only needs the list built, then the screen closes.
			if (item != null && "navigation".equals(item.channel) && "download".equals(item.action)) {
				this.activity.finish();
			}
		}

	}

}
