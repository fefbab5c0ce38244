/*
 * Shows one level of navigation as a scrolling list. The fragment reads the Item passed by its
 * caller and, for some actions, first asks for search text or a confirmation. It then runs
 * LoadTask, which fetches the next Itemlist off the UI thread through Navigation.getNextItems and
 * binds it with FragmentViewAsListAdapter. The adapter fills each row with a title, a plot and a
 * thumbnail taken from a URL, a bundled drawable or a folder placeholder. Tapping a row asks
 * Navigation for an Intent for that Item and starts it.
 */
package info.zalrotix.activity;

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

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.core.Api;
import info.zalrotix.core.Navigation;
import info.quatevel.zalrotix.R;

import java.util.ArrayList;

public class FragmentViewAsList extends Fragment implements AdapterView.OnItemClickListener {
	private static final String TAG = "info.zalrotix";

	private View rootView;
	private ListView listView;
	/**
	 * The Item this screen was opened for. When the caller passed none it is null, and the load
	 * still runs with null as its argument.
	 */
	private Item item = null;
	/**
	 * Loading layer toggled by LoadTask. It must be looked up before launchLoadTask runs, because
	 * onPreExecute shows it at once.
	 */
	LinearLayout progress;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG,"FragmentViewAsList.onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG,"FragmentViewAsList.onCreateView");
		rootView = inflater.inflate(R.layout.fragment_view_as_list, container, false);

		// Navigation State
		item = Navigation.retrieveItemFromCaller(this, Api.ITEM_NAME);
		
		// Spinner de carga
		progress = (LinearLayout) rootView.findViewById(R.id.progress_layer_list);
		
		// Carga el contenido
		if ((item!=null) && ("search".equals(item.action))) launchSearchDialog();
		else if ((item!=null) && ("borrar_descarga".equals(item.action))) launchConfirmationDialog();
		else launchLoadTask();
		
		// Both dialogs return without waiting for an answer, so the empty view is returned now and
		// the list is filled later by LoadTask.
		return rootView;
	}
	
	/**
	 * Prompts for free text. On Ok the text goes into item.extra, where a channel search method
	 * such as Animeflv.search reads it, and only then does the list load. Cancel does nothing, so
	 * no load runs.
	 */
	public void launchSearchDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle("Texto a buscar");

		// Set an EditText view to get user input 
		final EditText input = new EditText(getActivity());
		alert.setView(input);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				// item is not null here, because this dialog is opened only when item.action is
				// "search".
				FragmentViewAsList.this.item.extra=value;
				launchLoadTask();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int whichButton) {}});

		alert.show();
	}
	
	/**
	 * Only the positive button starts LoadTask, so answering No leaves the list unfilled.
	 */
	public void launchConfirmationDialog()
	{
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
    	alertDialog.setTitle("Confirmación");
    	alertDialog.setMessage("¿Estás seguro?");
    	alertDialog.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog,int which) {
    			launchLoadTask();
    		}
    	});
    	alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.cancel();
    		}
    	});
    	alertDialog.show();
	}
	
	/**
	 * A new LoadTask is built for every load because an AsyncTask instance can be executed only
	 * once. The current item, possibly null, becomes its single parameter.
	 */
	public void launchLoadTask()
	{
		LoadTask loadTask = new LoadTask(this);
		loadTask.execute(item);
	}
	
	/**
	 * The tapped position indexes the adapter's own list, and Navigation turns that Item into the
	 * Intent to start.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("FragmentViewAsList.onItemClick",".");
		
		FragmentViewAsListAdapter adapter = (FragmentViewAsListAdapter)parent.getAdapter();
	    Item item = adapter.getItemlist().get(position);
		Log.i("FragmentViewAsList.onItemClick","item="+item);

	    // Construye el intent según el item seleccionado
	    Intent intent = Navigation.getViewForSelectedItem(getActivity(), item);
	    
	    startActivity(intent);
	}	
	
	/**
	 * onPreExecute shows the progress layer on the UI thread, and doInBackground fetches the
	 * Itemlist on a worker thread. onPostExecute then hides the layer and installs the adapter,
	 * again on the UI thread. The fragment field supplies the activity and serves as the list's
	 * click listener.
	 */
	private class LoadTask extends AsyncTask<Item, Void, Itemlist> {

		public FragmentViewAsList fragment;
		
		public LoadTask(FragmentViewAsList fragment) {
			this.fragment = fragment;
		}

		@Override
		protected void onPreExecute() {
			Log.i("FragmentViewAsList.LoadItemlistTask.onPreExecute",".");
	    	progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected Itemlist doInBackground(Item... item) {
			Log.i("FragmentViewAsList.LoadItemlistTask.doInBackground",".");
			Itemlist itemlist = null;
			try {
				itemlist = Navigation.getNextItems( item[0] );
			} catch (Exception e) {
				Log.e("FragmentViewAsList.LoadItemlistTask.doInBackground",".", e);
				// Any failure becomes an empty Itemlist, so onPostExecute follows its normal path
				// and shows an empty list instead of receiving null.
				itemlist = new Itemlist();
			}
			return itemlist;
		}

		@Override
		protected void onCancelled() {
			Log.i("FragmentViewAsList.LoadItemlistTask.onCancelled",".");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Itemlist itemlist) {
			Log.i("FragmentViewAsList.LoadItemlistTask.onPostExecute",".");
			
			if ((FragmentViewAsList.this.item != null) && (!"".equals(FragmentViewAsList.this.item.contentPlot))) 
   	    		Log.i("FragmentViewAsList.LoadItemlistTask.onPostExecute","contentPlot="+FragmentViewAsList.this.item.contentPlot);
			
			try
			{
		    	progress.setVisibility(View.GONE);
				
				// Hay que recuperar los ítems y se asignan en la lista
				FragmentViewAsListAdapter adapter = new FragmentViewAsListAdapter( fragment.getActivity(), R.layout.fragment_view_as_list_row, itemlist.getArrayList() );
				listView = (ListView) rootView.findViewById(R.id.view_as_list_items);
    			listView.setAdapter(adapter);  
    			listView.setOnItemClickListener(fragment);
    			// FOCUS_AFTER_DESCENDANTS together with setItemsCanFocus(true) lets the rows
    			// themselves take focus, which the focus and click listeners set on them in
    			// getView rely on.
    			listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    			listView.setItemsCanFocus(true);
			}
			catch (Exception e)
			{
				Log.e("FragmentViewAsList.LoadItemlistTask.onPostExecute",".", e);
			}

			super.onPostExecute(itemlist);
		}
    }

	/**
     * Contains title, plot and thumbnail views and the row position
     */
    static class ItemHolder {
        TextView plot ;
        TextView title;
        ImageView thumbnail ;
        /**
         * Index of the row this holder is currently bound to. getView rewrites it on every bind,
         * so onClick reads the right item after a row view is recycled.
         */
        int position;
    }
	
	/**
	 * Binds Items to rows and also acts as each row's click and focus listener. It keeps its own
	 * reference to the list so getItemlist and onClick can index it by position.
	 */
	public  class FragmentViewAsListAdapter extends ArrayAdapter<Item> implements View.OnFocusChangeListener, View.OnClickListener
	{
		Context context; 
	    int layoutResourceId;   
	    ArrayList<Item> itemlist=null;
		ImageLoader imageLoader;

	    public FragmentViewAsListAdapter(Context context, int layoutResourceId, ArrayList<Item> itemlist) 
	    {
	        super(context, layoutResourceId, itemlist);
			Log.i("FragmentViewAsListAdapter.onCreate",".");
	        
	        this.layoutResourceId = layoutResourceId;
	        this.context = context;
	        this.itemlist = itemlist;

			// Create global configuration and initialize ImageLoader with this config
			this.imageLoader = ImageLoader.getInstance();
			// ImageLoader is a process-wide singleton. It is configured here with defaults before
			// getView calls displayImage.
			this.imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	    }
	    
	    public ArrayList<Item> getItemlist()
	    {
	    	return itemlist;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
			Log.i("FragmentViewAsListAdapter.getView",".");
	    	View row = convertView;
	        ItemHolder holder = null;
	       
	        // A null convertView means there is no row to recycle, so a new row is inflated and
	        // given the listeners and an ItemHolder in its tag. Otherwise the tagged holder is
	        // reused, so the findViewById lookups happen once per row view.
	        if(row == null)
	        {
	        	LayoutInflater inflater = LayoutInflater.from(getContext());
	            row = (LinearLayout) inflater.inflate(layoutResourceId, parent, false);
	            row.setOnFocusChangeListener(this);
	            row.setOnClickListener(this);
	           
	            holder = new ItemHolder();
	            holder.thumbnail = (ImageView)row.findViewById(R.id.rowthumbnail);
	            holder.title= (TextView)row.findViewById(R.id.rowtitle);
	            holder.plot = (TextView)row.findViewById(R.id.rowplot);
	            holder.position = position;
	            
	            row.setTag(holder);
	        }
	        else
	        {
	            holder = (ItemHolder)row.getTag();
	            holder.position = position;
	        }
	        
	        Item item = itemlist.get(position);
			Log.i("FragmentViewAsListAdapter.getView","item="+item);
	        
	        holder.title.setText(item.title);
	        holder.plot.setText(item.plot);
	        
	        // With no plot the title is stretched to fill the row; with one it keeps its own height.
	        if (("").equals(item.plot)) {
			    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			    holder.title.setLayoutParams(layoutParams);
	        } else {
			    holder.title.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	        }
	        
	        // There are three thumbnail cases: an http URL is loaded asynchronously, an empty
	        // string shows a placeholder, and anything else is the name of a drawable in this app.
	        if (item.thumbnail.startsWith("http://")) 
	        {
	        	int nouri = R.drawable.thumb_folder;

	        	// Control para evitar errores al procesar una imagen
	        	try
	        	{
		        	if (!item.folder) nouri = R.drawable.thumb_nofolder;
			        // thumb_folder is the placeholder for folder items and thumb_nofolder for the
			        // rest, shown both for an empty URI and for a failed load.
			        // resetViewBeforeLoading clears a recycled row's earlier image.
			        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(nouri).showImageOnFail(nouri).cacheOnDisc(true).cacheInMemory(true).resetViewBeforeLoading(true).delayBeforeLoading(0).build();
			        imageLoader.displayImage(item.thumbnail, holder.thumbnail, options);
	        	}
	        	catch (Exception e)
	        	{
					Log.i("FragmentViewAsListAdapter.getView","Error al leer imagen ",e);
	        	}
	        }
	        else if (("").equals(item.thumbnail))
	        {
	        	int nouri = R.drawable.thumb_folder;
	        	if (!item.folder) nouri = R.drawable.thumb_nofolder;
	        	holder.thumbnail.setImageResource(nouri);
	        }
	        else
	        {
		        // A name such as "thumb_x" becomes "drawable/thumb_x", which getIdentifier
		        // resolves in the app's package. It returns 0 when no resource has that name.
		        String uri = "drawable/"+ item.thumbnail;
				Log.i("FragmentViewAsListAdapter.getView","uri="+uri);
		        int imageResource = context.getResources().getIdentifier(uri, null, getContext().getPackageName());
				Log.i("FragmentViewAsListAdapter.getView","imageResource="+imageResource);
	        	holder.thumbnail.setImageResource(imageResource);
	        }
	        
	        return row;
	    }
	    
	    @Override
	    public void onFocusChange(View v, boolean hasFocus) 
	    {
	    	Log.d("FragmentViewAsListAdapter.onFocusChange","b TRUE="+hasFocus);
	    }

		/**
		 * Handles clicks on a row view itself. holder.position selects the Item, and the Intent is
		 * started from the adapter's context.
		 */
		@Override
		public void onClick(View v)
		{
			Log.d("FragmentViewAsListAdapter.onClick","."); 
			ItemHolder itemHolder = (ItemHolder)v.getTag();
			Log.d("FragmentViewAsListAdapter.onClick","position="+itemHolder.position); 

			Item item = itemlist.get(itemHolder.position);
			Log.i("FragmentViewAsListAdapter.onClick","item="+item);

			// Construye el intent según el item seleccionado
			Intent intent = Navigation.getViewForSelectedItem(context, item);
			
			context.startActivity(intent);
		}

	}
}
