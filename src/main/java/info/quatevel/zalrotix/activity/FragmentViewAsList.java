/*
 * Shows the children of one navigation item as a list. The item comes from the caller when the
 * view is created, and its action decides whether a search prompt, a confirmation prompt or an
 * immediate load comes first. Every path ends in launchLoadTask, whose background task asks
 * Navigation for the next items and, back on the UI thread, fills the list through the adapter
 * defined here. The item, progress layer and root view are fields shared by the dialogs, the task
 * and the list setup, so onCreateView must set them before any load runs. Tapping a row turns its
 * Item into an Intent through Navigation.
 */
package info.quatevel.zalrotix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import info.quatevel.zalrotix.R;
import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.core.Api;
import info.quatevel.zalrotix.core.Navigation;

import java.util.ArrayList;

public class FragmentViewAsList extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Log tag shared by the lifecycle log calls; the other log calls pass their own method names
	 * as tags.
	 */
	private static final String TAG = "info.zalrotix";
	private View rootView;
	private ListView listView;
	/**
	 * Item whose children this screen lists; set in onCreateView and read by the dialogs, the load
	 * task and its logging, and the search dialog writes the typed text into its extra field.
	 */
	private Item item = null;
	/**
	 * Overlay shown while a LoadTask runs and hidden when its result arrives.
	 */
	LinearLayout progress;
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {

		Log.i(TAG, "FragmentViewAsList.onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "FragmentViewAsList.onCreateView");
		
		rootView = inflater.inflate(R.layout.fragment_view_as_list, container,
				false);
		
		
		// Must run before the action check below, since all three branches depend on the item read
		// here; a null item takes the plain load branch.
		this.item = Navigation.retrieveItemFromCaller(this, Api.ITEM_NAME); 
		progress = (LinearLayout) rootView.findViewById(R.id.progress_layer_list);

		//XBMC: se usa para las busquedas
		if (item != null && "search".equals(item.action)) {
			// The load waits for the dialog's Ok, so cancelling leaves the list unfilled.
			launchSearchDialog();
			
		//XBMC: se usa para las descargas
		} else if (item != null && "borrar_descarga".equals(item.action)) {
			// Nothing loads until the user confirms, so answering No leaves the list without
			// content.
			launchConfirmationDialog();
			
		//XBMC: cuando se navega hacia la programación o hacia otra carpeta
		} else {
			launchLoadTask();
		}
		
		return rootView;
	}
	/**
	 * Asks for a search text through a single EditText; Ok stores the text, possibly empty, in
	 * item.extra and only then starts the load, so the search sees the query, while Cancel does
	 * nothing.
	 */
	public void launchSearchDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

		alert.setTitle("Texto a buscar");

		// Set an EditText view to get user input 
		final EditText input = new EditText(getActivity());
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String value = input.getText().toString();
			item.extra = value;
			launchLoadTask();
		  }
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
		  }
		});

		alert.show();
	}
	/**
	 * Yes/No prompt guarding the load for deletion items; only the positive button starts the load
	 * and the negative one just dismisses the dialog.
	 */
	public void launchConfirmationDialog() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

		// Setting Dialog Title
		alertDialog.setTitle("Confirmación");

		// Setting Dialog Message
		alertDialog.setMessage("¿Estás seguro?");

		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton("Sí",	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				launchLoadTask();
			}
		});

		// Setting Negative "NO" Button
		alertDialog.setNegativeButton("No",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}
	/**
	 * Each call makes a new LoadTask because an AsyncTask instance can execute only once; the
	 * current item field is passed as the task's single argument.
	 */
	public void launchLoadTask() {
		LoadTask loadTask = new LoadTask(this);
        loadTask.execute(item);
	}

	// AdapterView.OnItemClickListener
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		Log.i("FragmentViewAsList.onItemClick", ".");

		// Reads the Item from the adapter's own list by position, so the list must hold a
		// FragmentViewAsListAdapter, as set in LoadTask.onPostExecute.
		FragmentViewAsListAdapter adapter = (FragmentViewAsListAdapter)parent.getAdapter();
		Item item = adapter.getItemlist().get(position);
		Log.i("FragmentViewAsList.onItemClick", "item="+item); 
		
		// Navigation decides which screen handles the picked Item.
		Intent intent = Navigation.getViewForSelectedItem(getActivity(),item);
		startActivity(intent);
	}
	
	/**
	 * Internal class for use by the adapter
	 * 
	 */
	static class ItemHolder {
		ImageView thumbnail;
		TextView  title;
		TextView  plot;
		/**
		 * Position of the item the row currently shows; rewritten on every getView so that a click
		 * on a recycled row reads the right entry.
		 */
		int       position;
	}
	
	/**
	 * Binds Items to row views and handles row clicks itself, looking the Item up through the
	 * position stored in the row's holder.
	 */
	public class FragmentViewAsListAdapter
		extends ArrayAdapter<Item>
		implements android.view.View.OnFocusChangeListener, View.OnClickListener {

		/**
		 * Same list handed to the ArrayAdapter superclass; kept for lookups by position in
		 * getView, onClick and onItemClick.
		 */
		ArrayList<Item> itemlist = null;
		int layoutResourceId;
		Context context;
		ImageLoader imageLoader;
		
		public FragmentViewAsListAdapter(Context context, int layoutResourceId, ArrayList<Item> itemlist) {
			super(context, layoutResourceId, itemlist);
			
			Log.i("FragmentViewAsListAdapter.onCreate", ".");

			this.layoutResourceId = layoutResourceId;
			this.context = context;
			this.itemlist = itemlist;
			
			// Create global configuration and initialize ImageLoader with this configuration
			imageLoader = ImageLoader.getInstance();
			// Sets up the ImageLoader singleton with its default configuration before getView uses
			// it.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		
		public ArrayList<Item> getItemlist() {
			return itemlist;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Log.i("FragmentViewAsListAdapter.getView", ".");
			
			ItemHolder holder = null;
			View row = convertView;
			
			// A new row gets its listeners and a holder caching its three child views in its tag;
			// a recycled row reuses that holder, so findViewById runs only once per row.
			if (row == null) {

				LayoutInflater inflater = LayoutInflater.from(getContext());
				row = (LinearLayout) inflater.inflate(layoutResourceId, parent, false);
				
				// Set the OnFocusChangeListener to this view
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
				holder.position = position;
				
			}

			Item item = itemlist.get(position);			
			Log.i("FragmentViewAsListAdapter.getView", "item="+item);
			
			holder.title.setText( item.title );
			holder.plot.setText( item.plot );
			
			// With no plot, the title is set to fill the whole row. A recycled row that is reused
			// for an item with a plot gets the title's own height back.
			if ("".equals(item.plot)) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				holder.title.setLayoutParams(layoutParams);
			} else {
				holder.title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			
            // The thumbnail string picks the source: an http URL is loaded by ImageLoader, an
            // empty string shows the folder or non-folder placeholder, and anything else is taken
            // as the name of a drawable in this app.
            if (item.thumbnail.startsWith("http://")) {

        		// Placeholder for empty URIs and failed loads: thumb_folder for folders,
        		// thumb_nofolder otherwise.
        		int nouri = R.drawable.thumb_folder;
        		try {
            		if (!item.folder) nouri = R.drawable.thumb_nofolder;
            		
            		// Caches in memory and on disc; resetViewBeforeLoading clears the recycled
            		// ImageView so it does not show the previous row's image while loading.
            		DisplayImageOptions options = new DisplayImageOptions.Builder() 
            		.showImageForEmptyUri(nouri) 
            		.showImageOnFail(nouri) 
            		.cacheOnDisc(true)
            		.cacheInMemory(true)
            		.resetViewBeforeLoading(true)
            		.delayBeforeLoading(0)
            		.build();
      
            		imageLoader.displayImage(item.thumbnail, holder.thumbnail, options);
                    
            	} catch (Exception e) {
            		Log.i("FragmentViewAsListAdapter.getView", "Error al leer imagen ",e);
        		}

             } else if ("".equals(item.thumbnail)) {
            	 
         		int nouri = R.drawable.thumb_folder;
         		if (!item.folder) nouri = R.drawable.thumb_nofolder;
         		holder.thumbnail.setImageResource(nouri);

             } else {
            	 // For example thumbnail "foo" becomes "drawable/foo", resolved against the app
            	 // package; getIdentifier returns 0 when no such resource exists.
            	 String uri = "drawable/" + item.thumbnail;
                 Log.i("FragmentViewAsListAdapter.getView","uri="+uri);
                 
            	 int imageResource = context.getResources().getIdentifier(uri, null, getContext().getPackageName());
            	 Log.i("FragmentViewAsListAdapter.getView","imageResource="+imageResource);
            	 
                             
                 holder.thumbnail.setImageResource(imageResource);
             }
			
			return row;
		}

		/**
		 * OnFocusChangeListener methods
		 **/
		public void onFocusChange(View view, boolean hasFocus) {
			Log.d("FragmentViewAsListAdapter.onFocusChange", "b TRUE="+hasFocus );
		}

		@Override
		public void onClick(View v) {
			
			Log.d("FragmentViewAsListAdapter.onClick",".");
			
			// The tag is the ItemHolder stored when the row was created, and its position is the
			// one getView last bound.
			ItemHolder itemHolder = (ItemHolder) v.getTag();
			Log.d("FragmentViewAsListAdapter.onClick","position="+itemHolder.position);
			Item item = itemlist.get(itemHolder.position); 
			Log.i("FragmentViewAsListAdapter.onClick", "item=" + item);
			
			// Uses the adapter's context, the activity passed in by LoadTask, to start the chosen
			// screen.
			Intent intent = Navigation.getViewForSelectedItem(context, item);
			context.startActivity(intent);
		}

	}

	/**
	 * AsyncTask para cargar en segundo plano los items de la lista
	 **/
	private class LoadTask extends AsyncTask<Item, Void, Itemlist> {
		
		/**
		 * Fragment whose activity builds the adapter and which receives list item clicks.
		 */
		public FragmentViewAsList fragment;
		
		public LoadTask(FragmentViewAsList fragment) {
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
			Log.i("FragmentViewAsList.LoadItemlistTask.onPreExecute", ".");
			// Runs on the UI thread before the background work, so the progress layer shows at
			// once.
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected Itemlist doInBackground(Item... item) {
			Log.i("FragmentViewAsList.LoadItemlistTask.doInBackground", ".");
			
			Itemlist itemlist;
			try {
				// Only the first argument is read; launchLoadTask always passes exactly one item.
				itemlist = Navigation.getNextItems(item[0]);
			} catch (Exception ex) {
				Log.e("FragmentViewAsList.LoadItemlistTask.doInBackground", ".", ex);
				// On any failure an empty list is returned, so onPostExecute still hides the
				// progress layer and sets an empty adapter.
				itemlist  = new Itemlist();
			}
			
			return itemlist;
		}
		
		@Override
		protected void onCancelled() {
			Log.i("FragmentViewAsList.LoadItemlistTask.onCancelled", ".");
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Itemlist itemlist) {
			Log.i("FragmentViewAsList.LoadItemlistTask.onPostExecute", ".");
			// Reads the fragment's own item only to log its content plot.
			if (item != null && !"".equals(item.contentPlot))
				Log.i("FragmentViewAsList.LoadItemlistTask.onPostExecute", "contentPlot="+item.contentPlot);
			
			try {
				
				// Hidden first, so an error while building the list does not leave the progress
				// showing.
				progress.setVisibility(View.GONE);
				
				FragmentViewAsListAdapter adapter = new FragmentViewAsListAdapter(fragment.getActivity(), R.layout.fragment_view_as_list_row, itemlist.getArrayList());
				listView = (ListView) rootView.findViewById(R.id.view_as_list_items);			
				
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(fragment);
				// Allows focus to pass to the rows, whose focus listener logs each change.
				listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				listView.setItemsCanFocus(true);
				
			} catch (Exception ex) {
				Log.e("FragmentViewAsList.LoadItemlistTask.onPostExecute", ".", ex);
			}

			super.onPostExecute(itemlist);
		}
	}

}
