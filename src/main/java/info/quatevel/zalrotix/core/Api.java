package info.quatevel.zalrotix.core;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

/**
 * API de descargas y favoritos
 */
public class Api {

	private static boolean initialized = false;
	private static boolean isDataPathWritable = false;

	private static File favoritesFolder = null;
	private static File downloadFolder = null;

	private static DownloadManager downloadManager = null;

	/**
	 * Nombre usado para almacenar un Item en un extra
	 */
	public static String ITEM_NAME = "info.zalrotix.item";
	
	/**
	 * Inicializa la clase
	 * @param context
	 */
	public static void init(Context context){
		// Runs once per process; after the first call that sets initialized, later calls change
		// nothing, even with a different Context.
		Log.d("App.init", ".");
		
		if (!initialized){
	
			// Comprobación del estado de la SD externa
			boolean externalStorageAvailable = false;
			boolean externalStorageWriteable = false;

			String state = Environment.getExternalStorageState();

			// Only a fully mounted state sets isDataPathWritable; read-only or absent media leave
			// it false, which blocks every add and remove below.
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				externalStorageAvailable = externalStorageWriteable = true;
				isDataPathWritable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media
				externalStorageAvailable = true;
				externalStorageWriteable = false;
			} else {
				// Something else is wrong. It may be one of many other states, but all we need
				//  to know is we can neither read nor write
				externalStorageAvailable = externalStorageWriteable = false;
			}
			
			Log.d("App.init","externalStorageAvailable="+externalStorageAvailable+", externalStorageWriteable="+externalStorageWriteable);

			// Crea el directorio de favoritos
			File newFavoritesFolder = new File(context.getExternalFilesDir(null),"favorites");
			// When storage is not writable the folders are still set to their paths without
			// creating them, so the getters may return a File that does not exist.
			if (externalStorageWriteable){
				Log.d("App.init","favoritesFolder="+newFavoritesFolder.getAbsolutePath());
				if (!newFavoritesFolder.exists()){
					Log.d("App.init","favoritesFolder no existe");
					// If mkdirs fails the folder stays null, and every add, remove and list method
					// then does nothing or returns false or an empty list.
					if (!newFavoritesFolder.mkdirs()){
						Log.d("App.init","favoritesFolder no creado");
						favoritesFolder = null;
					}else{
						Log.d("App.init","favoritesFolder creado");
						favoritesFolder = newFavoritesFolder;
					}
				}else{
					Log.d("App.init","favoritesFolder existe");
					favoritesFolder = newFavoritesFolder;
				}
			}
			else{
				favoritesFolder = newFavoritesFolder; 
			}
				
			// Crea el directorio de descargas
			File newDownloadFolder = new File(context.getExternalFilesDir(null),"downloads");
			if (externalStorageWriteable){
				Log.d("App.init","downloadFolder="+newDownloadFolder.getAbsolutePath());
				if (!newDownloadFolder.exists()){
					Log.d("App.init","downloadFolder no existe");
					if (!newDownloadFolder.mkdirs()){
						Log.d("App.init","downloadFolder no creado");
						downloadFolder = null;
					}else{
						Log.d("App.init","downloadFolder creado");
						downloadFolder = newDownloadFolder;
					}
				}else{
					Log.d("App.init","downloadFolder existe");
					downloadFolder = newDownloadFolder;
				}
			}
			else{
				downloadFolder = newDownloadFolder; 
			}
			
			// Recupera el gestor de descargas
			downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			
			// Set last, so a call that throws earlier retries the whole setup next time.
			initialized = true;
		}
	}
	
	/**
	 * Retorna el directorio de los Favoritos, o null si no puede crearlo
	 * 
	 * @return
	 */
	public static File getFavoritesFolder() {
		return favoritesFolder;
	}

	/**
	 * Retorna el directorio de los Downloads, o null si no puede crearlo
	 * 
	 * @return
	 */
	public static File getDownloadFolder() {
		return downloadFolder;
	}
	
	/**
	 * Retorna el gestor de descargas
	 * 
	 * @return
	 */
	public static DownloadManager getDownloadManager() {
		return downloadManager;
	}

	/**
	 * Indica si el directorio de datos (sdcard) se puede escribir o no
	 * 
	 * @return
	 */
	public static boolean isDataPathWritable() {
		return isDataPathWritable;
	}

	/**
	 * Añade un Item al directorio de descargas
	 * 
	 * @param item
	 * @param fileName
	 * @return
	 */
	public static boolean addItemToDownloads(Item item, String fileName) {
		Log.d("Core.addItemToDownloads", ".");

		// The file name is built from fileName slugified plus ".xml", and the copy's url is set to
		// fileName, so removeItemFromDownloads finds the same file by slugifying item.url.
		if (getDownloadFolder() != null && isDataPathWritable()) {

			String downloadsFileName = PluginTools.slugify(fileName) + ".xml";
			File downloadsFile = new File(getDownloadFolder(), downloadsFileName);
			Log.d("Core.addItemToDownloads",
					"downloadsFile=" + downloadsFile.getAbsolutePath());

			// --- Guarda el fichero de descarga -----------------------

			try {
				// A copy is written so that setting the url does not change the caller's item.
				Item downloadItem = new Item(item.toStringArray());
				downloadItem.setUrl(fileName);
				
				try (FileWriter fileWriter = new FileWriter(downloadsFile)) {
					fileWriter.write(downloadItem.toXML());
				}

				return true;
			} catch (Exception e) {
				Log.e("Core.addItemToFavorites", "Error writing " + downloadsFileName,
						e);
			}
		}

		return false;
	}

	/**
	 * Elimina un Item del directorio de descargas
	 * 
	 * @param item
	 * @return
	 */	
	public static boolean removeItemFromDownloads(Item item) {
		Log.d("Core.removeItemFromDownloads", "item="+item);

		if (getDownloadFolder() != null && isDataPathWritable()) {
			
			// Elimina el fichero de la descarga
			String downloadsFileName = PluginTools.slugify(item.url) + ".xml";
			File downloadsFile = new File(getDownloadFolder(), downloadsFileName);
			Log.d("Core.removeItemFromDownloads", "downloadsFile=" + downloadsFile.getAbsolutePath());
			if (downloadsFile.exists()){
				Log.d("Core.removeItemFromDownloads", "Existe");
				downloadsFile.delete();
			}else{
				Log.d("Core.removeItemFromDownloads", "NO Existe");
			}
			
			// Si el fichero descargado existe, lo elimina
			File realFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),item.url);
			Log.d("Core.removeItemFromDownloads", "realFile=" + realFile.getAbsolutePath());
			if (realFile.exists()){
				Log.d("Core.removeItemFromDownloads", "Existe");
				realFile.delete();
			}else{
				Log.d("Core.removeItemFromDownloads", "NO Existe");
			}
			return !downloadsFile.exists() && !realFile.exists();
		}
		
		// Storage that cannot be written gives false.
		return false;
	}	
	
	/**
	 * Recupera la lista de archivos en el directorio de descargas
	 * 
	 * @return
	 */
	public static Itemlist getItemsFromDownloadFolder() {
		Log.d("Core.getItemsFromDownloadFolder", ".");
		Itemlist itemlist = new Itemlist();

		File[] files = downloadFolder != null ? downloadFolder.listFiles() : null;
		if (files != null) {
			// listFiles gives null if the folder is missing or unreadable, which can happen when
			// init ran on unwritable storage; the list is then empty.
			Log.d("Core.getItemsFromDownloadFolder", "Hay " + files.length + " ficheros");

			for (int f = 0; f < files.length; f++) {
				Log.d("Core.getItemsFromDownloadFolder", files[f].getAbsolutePath());
				// A file that cannot be read or parsed is logged and skipped, so one bad file does
				// not drop the rest.
				try (BufferedReader br = new BufferedReader(new FileReader(files[f]))) {
				    StringBuilder sb = new StringBuilder();
				    String line;
				    String ls = System.getProperty("line.separator");
				    while( ( line = br.readLine() ) != null ) {
				        sb.append( line );
				        sb.append( ls );
				    }

				    String contenido = sb.toString();
					Item item = new Item(contenido);
					// Every loaded entry is marked with the action "descarga", whatever action was
					// saved.
					item.action = "descarga";
		    		itemlist.add(item);
				} catch (Exception e) {
					Log.e("Core.getItemsFromDownloadFolder", ".", e);
				}

			}

		}
		return itemlist;
	}
	
	/**
	 * Devuelve un objeto File con el nombre adecuado para el fichero de
	 * favoritos correspondiente a este Item
	 * 
	 * @param item
	 * @return
	 */
	private static File getFavoriteFile(Item item) {
		String fileName;
		// The name depends on channel, action, title fields and url, so add, remove and lookup
		// must be given an item with the same values or they miss the file. Changing any of these
		// fields after saving orphans the old file.
		if (item.hasContentDetails()) {
			fileName = PluginTools.slugify(item.channel + " " + item.action
					+ " " + item.contentTitle + " " + item.contentSerieName
					+ " " + item.contentEpisodeTitle + " " + item.url)
					+ ".xml";
		} else {
			fileName = PluginTools.slugify(item.channel + " " + item.action
					+ " " + item.title + " " + item.url) + ".xml";
		}
		Log.d("Core.getFavoriteFile", "filename=" + fileName);
		return new File(getFavoritesFolder(), fileName);
	}	
	
	/**
	 * Añade el Item a favoritos
	 * 
	 * @param item
	 * @return
	 */
	public static boolean addItemToFavorites(Item item) {
		Log.d("Core.addItemToFavorites", ".");
		if (getFavoritesFolder() != null && isDataPathWritable()) {

			File favoritesFile = getFavoriteFile(item);
			Log.d("Core.addItemToFavorites", "favoritesFile=" + favoritesFile.getAbsolutePath());

			// --- Guarda el fichero 'favoritos' -----------------------
			try {
				try (FileWriter fileWriter = new FileWriter(favoritesFile)) {
					fileWriter.write(item.toXML());
				}
				return true;
			} catch (Exception e) {
				Log.e("Core.addItemToFavorites", "Error writing " + favoritesFile.getAbsolutePath(), e);
			}
		}else{
			Log.d("Core.addItemToFavorites", "favorites folder="+getFavoritesFolder()+", isDataPathWritable="+isDataPathWritable());
		}
		return false;
	}

	/**
	 * Elimina el Item de favoritos
	 * 
	 * @param item
	 * @return
	 */
	public static boolean removeItemFromFavorites(Item item) {
		Log.d("Core.removeItemFromFavorites", ".");
		if (getFavoritesFolder() != null && isDataPathWritable()) {

			File favoritesFile = getFavoriteFile(item);
			Log.d("Core.removeItemFromFavorites", "favoritesFile=" + favoritesFile.getAbsolutePath());

			// Elimina el fichero 'favoritos' si es necesario
			if (favoritesFile.exists()) {
				// Returns the delete result; a missing file counts as already removed and gives
				// true.
				return favoritesFile.delete();
			}
			return true;
		}

		return false;
	}
	
	/**
	 * Indica si el Item ya está en favoritos
	 * 
	 * @param item
	 * @return
	 */	
	public static boolean isItemInFavorites(Item item){
		Log.d("Core.isItemInFavorites", ".");
		// Unlike add and remove, this does not require writable storage, so it can report true on
		// read-only media.
		if (getFavoritesFolder() != null){

			File favoritesFile = getFavoriteFile(item);
			Log.d("Core.isItemInFavorites", "existe="+favoritesFile.exists()+" favoritesFile=" + favoritesFile.getAbsolutePath());
			return favoritesFile.exists();
		}else{
			Log.d("Core.isItemInFavorites", "No hay directorio de favoritos");
		}
		
		return false;
	}
	
	/**
	 * Recupera la lista de items en el directorio de favoritos
	 * 
	 * @return
	 */
	public static Itemlist getItemsFromFavoritesFolder() {
		Log.d("Core.getItemsFromFavoritesFolder", ".");
		Itemlist itemlist = new Itemlist();

		File[] files = favoritesFolder != null ? favoritesFolder.listFiles() : null;
		if (files != null) {
			Log.d("Core.getItemsFromFavoritesFolder", "Hay " + files.length + " ficheros");

			for (int f = 0; f < files.length; f++) {
				Log.d("Core.getItemsFromFavoritesFolder", files[f].getAbsolutePath());
				try (BufferedReader br = new BufferedReader(new FileReader(files[f]))) {
					StringBuilder sb = new StringBuilder();
					String line;
					String ls = System.getProperty("line.separator");
					while ((line = br.readLine()) != null) {
						sb.append(line);
						sb.append(ls);
					}

					String contenido = sb.toString();
					Item item = new Item(contenido);

					// Actualiza el título de la serie
					if (!"".equals(item.contentTitle)) {
						item.title = item.contentTitle;
					} else if (!"".equals(item.contentSerieName)
							&& "".equals(item.contentEpisodeTitle)) {
						item.title = item.contentSerieName;
					} else if (!"".equals(item.contentSerieName)
							&& !"".equals(item.contentEpisodeTitle)) {
						item.title = item.contentSerieName + " "
								+ item.contentEpisodeTitle;
					}
					if (!"".equals(item.contentPlot))
						item.plot = item.contentPlot;

					if (!"".equals(item.contentThumbnail))
						item.thumbnail = item.contentThumbnail;

					// Añade el Item al Itemlist
					itemlist.add(item);

				} catch (Exception e) {
					Log.e("Core.getItemsFromFavoritesFolder", ".", e);
				}

			}

		}
		return itemlist;
	}

}
