/*
 * Keeps favorites and downloads as one small XML file per Item, in folders supplied by App, and
 * reads them back into lists. Favorites are keyed by a slug of channel, action, title and url, so
 * the same four values map to the same file. Downloads are keyed by a slug of the destination file
 * name, which is also stored as the copied item's url so that removal can find the file again.
 * Writes and deletes go ahead only when the folder exists and App reports the data path as
 * writable, while lookups and listings only need the folder.
 */
package info.quatevel.commons;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class Core {
	
	/**
	 * Add, remove and lookup all use this name, so changing the key fields strands favorites saved
	 * earlier. Example: channel a, action b, title c and url d are joined as "a b c d", passed to
	 * slugify, and .xml is appended.
	 */
	private static File getFavoriteFile(Item item) {
		String filename = PluginTools.slugify(item.channel+" "+item.action+" "+item.title+" "+item.url)+".xml";
		return new File(App.getFavoritesFolder(),filename);
	}
	
	public static boolean addItemToFavorites(Item item) {
		Log.d("Core.addItemToFavorites",".");
		
		if (App.getFavoritesFolder()!=null && App.isDataPathWritable()) {
			
			File favoritesFile = getFavoriteFile(item);
			
			Log.d("Core.addItemToFavorites","favoritesFile="+favoritesFile.getAbsolutePath());
    		
    		try {
				// An existing favorite with the same four key fields is overwritten. The writer is
				// closed even if write throws.
				try (FileWriter fileWriter = new FileWriter(favoritesFile)) {
					fileWriter.write(item.toXML());
				}
	    		return true;
    		} catch(Exception e) {
    			Log.e("Core.addItemToFavorites", "Error writing "+favoritesFile.getAbsolutePath(), e);
    		}
		}
		
		// Reached when the folder is missing, the path is not writable, or writing threw.
		return false;
	}

	public static boolean removeItemFromFavorites(Item item) {
		Log.d("Core.removeItemFromFavorites",".");
		
		if (App.getFavoritesFolder()!=null && App.isDataPathWritable()) {
			
			File favoritesFile = getFavoriteFile(item);
			Log.d("Core.addItemToFavorites","favoritesFile="+favoritesFile.getAbsolutePath());
			
			// A missing file already counts as removed and returns true; otherwise the result is
			// whatever delete reports.
			if (favoritesFile.exists()) {
				return favoritesFile.delete();
			} else {
				return true;
			}
		}
	
		return false;
	}

	public static boolean isItemInFavorites(Item item) {
		Log.d("Core.isItemInFavorites",".");
		
		// No writable check here, since only the file's existence is tested.
		if (App.getFavoritesFolder()!=null) {
			
			File favoritesFile = getFavoriteFile(item);
			Log.d("Core.addItemToFavorites","favoritesFile="+favoritesFile.getAbsolutePath()+" existe "+favoritesFile.exists());
			return favoritesFile.exists();
		}
	
		return false;
	}
	
	public static boolean addItemToDownloads(Item item, String destinationFileName) {
		Log.d("Core.addItemToDownloads",".");
		
		if (App.getDownloadFolder()!=null && App.isDataPathWritable()) {
			
			String filename = PluginTools.slugify(destinationFileName)+".xml";
			File downloadsFile = new File(App.getDownloadFolder(),filename);
			
			Log.d("Core.addItemToDownloads","downloadsFile="+downloadsFile.getAbsolutePath());
    		
    		try {
    			// The item is copied through its string array, so setting url below leaves the
    			// caller's item unchanged.
    			Item newItem = new Item(item.toStringArray());
    			newItem.setUrl(destinationFileName);
    			
				try (FileWriter fileWriter = new FileWriter(downloadsFile)) {
					fileWriter.write(newItem.toXML());
				}
	    		return true;
    		} catch(Exception e) {
    			Log.e("Core.addItemToFavorites", "Error writing "+filename, e);
    		}
		}
		
		return false;
	}
	
	public static boolean removeItemFromDownloads(Item item) {
		Log.d("Core.removeItemFromDownloads","item="+item);
		
		if (App.getDownloadFolder()!=null && App.isDataPathWritable()) {
			
			// Matches the name made in addItemToDownloads, because that method stored
			// destinationFileName as the url.
			String filename = PluginTools.slugify(item.url)+".xml";
			File downloadsFile = new File(App.getDownloadFolder(),filename);
			Log.d("Core.removeItemFromDownloads","downloadsFile="+downloadsFile.getAbsolutePath());

			if (downloadsFile.exists()) {
				Log.d("Core.removeItemFromDownloads","Existe");
				downloadsFile.delete();
			} else {
				Log.d("Core.removeItemFromDownloads","NO Existe");				
			}
			
			// The downloaded content is looked up under the public Downloads directory, with the
			// url as its relative name, and deleted along with the record.
			File realFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),item.url);
			Log.d("Core.removeItemFromDownloads","realFile="+realFile.getAbsolutePath());
			if (realFile.exists()) {
				Log.d("Core.removeItemFromDownloads","Existe");
				realFile.delete();
			} else {
				Log.d("Core.removeItemFromDownloads","NO Existe");				
			}
			// True only when neither the record nor the downloaded file remains, whether or not
			// each existed before.
			return !downloadsFile.exists() && !realFile.exists();
		}
	
		// Storage that cannot be written gives false.
		return false;
	}
 
	public static ArrayList<Item> getItemsFromFavoritesFolder() {
		Log.d("Core.getItemsFromFavoritesFolder",".");
		
		File favoritesFolder = App.getFavoritesFolder();
		// An absent folder gives an empty list, never null.
		ArrayList<Item> itemlist = new ArrayList<Item>();
		if (favoritesFolder!=null) {
			
			File[] files = favoritesFolder.listFiles();
			Log.d("Core.getItemsFromFavoritesFolder","Hay "+files.length+" ficheros");
							
			for (int i=0;i<files.length;i++) {
				Log.d("Core.getItemsFromFavoritesFolder",files[i].getAbsolutePath());
	    		// Each file is read whole into one string; a file whose reading or parsing throws
	    		// is logged and skipped, so the list can be shorter than the file count.
	    		try (BufferedReader br = new BufferedReader(new FileReader(files[i]))) {
		    		
		            StringBuilder sb = new StringBuilder();
		            String line;
		            String ls = System.getProperty("line.separator");

		            while( ( line = br.readLine() ) != null ) {
		                sb.append( line );
		                sb.append( ls );
		            }

		            String xml = sb.toString();
		            Item item = new Item(xml);
		            
		            itemlist.add(item);
	    		
	    		} catch (Exception e) {
	    			Log.e("Core.getItemsFromFavoritesFolder", ".", e);
	    		}
			}		
		}
		return itemlist;
	}

	public static ArrayList<Item> getItemsFromDownloadFolder() {
		Log.d("Core.getItemsFromDownloadFolder",".");
		
		File downloadFolder = App.getDownloadFolder();
		ArrayList<Item> itemlist = new ArrayList<Item>();
		if (downloadFolder!=null) {
			
			File[] files = downloadFolder.listFiles();
			Log.d("Core.getItemsFromDownloadFolder","Hay "+files.length+" ficheros");
							
			for (int i=0;i<files.length;i++) {
				Log.d("Core.getItemsFromDownloadFolder",files[i].getAbsolutePath());
	    		try (BufferedReader br = new BufferedReader(new FileReader(files[i]))) {
		    		
		            StringBuilder sb = new StringBuilder();
		            String line;
		            String ls = System.getProperty("line.separator");

		            while( ( line = br.readLine() ) != null ) {
		                sb.append( line );
		                sb.append( ls );
		            }

		            String xml = sb.toString();
		            Item item = new Item(xml);
		            // Every loaded download item gets the action descarga, whatever action is
		            // stored in its file.
		            item.setAction("descarga");
		            
		            itemlist.add(item);
	    		
	    		} catch (Exception e) {
	    			Log.e("Core.getItemsFromDownloadFolder", ".", e);
	    		}
			}		
		}
		return itemlist;
	}
}
