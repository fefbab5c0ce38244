/*
 * Routes what the user taps. Each Item is treated as a pair of channel and action strings.
 * getViewForSelectedItem turns a tapped Item into an Intent for a screen, a player or the browser.
 * getNextItems builds the child Items a list screen shows: fixed menus, channel methods found by
 * reflection, server connectors, and downloads tracked with the platform DownloadManager and Api's
 * download records. Items pass between screens as string arrays under Api.ITEM_NAME and are
 * rebuilt by retrieveItemFromCaller. When a download is enqueued, its DownloadManager id is stored
 * in the item's extra field, and the downloads listing reads it back to show progress.
 */
package info.quatevel.zalrotix.core;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import info.quatevel.zalrotix.activity.ActivityChannels;
import info.quatevel.zalrotix.activity.ActivityListings;
import info.quatevel.zalrotix.activity.ActivityListingsWithContentDetail;
import info.quatevel.zalrotix.activity.ActivitySettings;
import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.ItemComparator;
import info.quatevel.zalrotix.commons.Itemlist;
import info.quatevel.zalrotix.commons.PluginTools;
import info.quatevel.zalrotix.servers.Allmyvideos;
import info.quatevel.zalrotix.servers.Divxstage;
import info.quatevel.zalrotix.servers.Movshare;
import info.quatevel.zalrotix.servers.Netutv;
import info.quatevel.zalrotix.servers.Netvdz;
import info.quatevel.zalrotix.servers.Novamov;
import info.quatevel.zalrotix.servers.Nowvideo;
import info.quatevel.zalrotix.servers.Playedto;
import info.quatevel.zalrotix.servers.Powvideo;
import info.quatevel.zalrotix.servers.Realvid;
import info.quatevel.zalrotix.servers.Rutube;
import info.quatevel.zalrotix.servers.ServerException;
import info.quatevel.zalrotix.servers.Spruto;
import info.quatevel.zalrotix.servers.Streamcloud;
import info.quatevel.zalrotix.servers.Streaminto;
import info.quatevel.zalrotix.servers.Tumitv;
import info.quatevel.zalrotix.servers.Uploaded;
import info.quatevel.zalrotix.servers.Video4you;
import info.quatevel.zalrotix.servers.Videobam;
import info.quatevel.zalrotix.servers.Videomega;
import info.quatevel.zalrotix.servers.Videoweed;
import info.quatevel.zalrotix.servers.Vidspot;
import info.quatevel.zalrotix.servers.Vk;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;

/**
 * Holds no fields and only static methods, so calls need no setup and share no state here beyond
 * what Api and the server classes keep.
 */
public class Navigation  {

	/**
	 * If the fragment has an arguments bundle, the item is read only from that bundle, and a
	 * bundle without the key gives null with no fallback. The hosting activity's intent is read
	 * only when there is no bundle at all. The result is null when the key is absent.
	 */
	public static Item retrieveItemFromCaller(Fragment fragment, String parameter) {
		Item item = null;
		Bundle arguments = fragment.getArguments();
		if (arguments != null) {
			String[] itemArray = arguments.getStringArray(parameter);
			if (itemArray != null) {
				item = new Item(itemArray);
				Log.d("Navigation.retrieveItemFromCaller", "item received=" + item);
			}
		} else {
			// Reached only without an arguments bundle, so the fragment must already be attached
			// for getActivity() to be non-null.
			String[] itemArray = fragment.getActivity().getIntent()
					.getStringArrayExtra(parameter);
			if (itemArray != null) {
				item = new Item(itemArray);
				Log.d("Navigation.retrieveItemFromCaller", "item received=" + item);
			}
		}

		return item;
	}

	/**
	 * Same decoding for an activity: the string array extra under the given key becomes an Item,
	 * or the result is null when the extra is absent.
	 */
	public static Item retrieveItemFromCaller(Activity activity, String parameter) {
		Item item = null;
		
    	String[] itemArray = activity.getIntent().getStringArrayExtra(parameter);
        if (itemArray!=null) {
        	item = new Item (itemArray);
        	Log.d("Navigation.retrieveItemFromCaller","item received="+item);
        }
		
		return item;
	}

	/**
	 * Tests channel and action in a fixed order, and the first matching branch builds the Intent.
	 * Every branch assigns it, so the result is never null. Nothing is started here; the caller
	 * starts the Intent. Action must be non-null, because the fallback branch calls equals on it.
	 */
	public static Intent getViewForSelectedItem(Context context, Item selectedItem) {

		Intent intent = null;

		Log.d("Navigation.getViewForSelectedItem","item="+selectedItem);

		// Item canales. pulsado => listado de canales
		if ( "navigation".equals( selectedItem.channel) && "canales".equals(selectedItem.action) ) {
			// The item is passed as its string array so the channel screen can rebuild it with
			// retrieveItemFromCaller.
			intent = new Intent(context, ActivityChannels.class);
			intent.putExtra( Api.ITEM_NAME, selectedItem.toStringArray() );
			Log.d("Navigation.getViewForSelectedItem","-> ActivityChannels");
		}

		// Item configuracion. pulsado => panel de configuracion de la app
		else if ( "navigation".equals( selectedItem.channel) && "configuracion".equals(selectedItem.action) ) {
			// The settings screen needs no item, so no extra is attached.
			intent = new Intent(context, ActivitySettings.class);
			Log.d("Navigation.getViewForSelectedItem","-> ActivitySettings");
		}

		// Item playable. pulsado => player
		else if ( "playable".equals( selectedItem.action ) ) {
			// A url starting with "http" (which includes https) is streamed. Any other url is
			// taken as a file name under the public Downloads directory, the same name the
			// download branch of getNextItems passes to setDestinationInExternalPublicDir.
			if (selectedItem.url.startsWith("http")) {
				intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(selectedItem.url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				if ("torrent".equals(selectedItem.server)) {
					intent.setDataAndType(Uri.parse(selectedItem.url), "application/x-bittorrent");
				} else {
					intent.setDataAndType(Uri.parse(selectedItem.url), "video/*");
				}
				Log.d("Navigation.getViewForSelectedItem","-> Player (video remoto)");
			} else {
				// Resolves the stored file name against public Downloads, so "movie.mp4" becomes
				// that name inside the Downloads folder.
				File movieFile = new File(
						Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS), selectedItem.url);
				Log.i("ViewAsListActivity.onClick","movieFile="+movieFile);
				
				intent = new Intent(
						android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(movieFile.getAbsolutePath()),
						"video/*");
				Log.d("Navigation.getViewForSelectedItem","-> Player (video local)");
			}

		}

		// Item playable web. pulsado => lanza el navegador de internet
		else if ("playable_web".equals(selectedItem.action)) {
			// The "text/html" type lets a browser handle the link. This branch matches on action
			// alone, so the help entry opens here even though its channel is not "navigation".
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedItem.url));
			intent.setDataAndType(Uri.parse(selectedItem.url), "text/html");
		}

		// En cualquier otro caso => listado
		else {

			// A "download" item only shows a toast here and then opens a list screen like any
			// other item. The DownloadManager request itself is made in the download branch of
			// getNextItems.
			if("download".equals(selectedItem.action)) {
				Log.d("Navigation.getViewForSelectedItem","Descarga iniciada...");
				Toast.makeText(context,"Descarga iniciada...",Toast.LENGTH_LONG).show();
			}

			// Episodio de serie => listado
			if ( selectedItem.action.equals("episodios") || selectedItem.hasContentDetails() ) {
				intent = new Intent(context, ActivityListingsWithContentDetail.class);
			}
			// Resto => listado
			else
				intent = new Intent(context, ActivityListings.class);

			// Both list screens receive the item as a string array under Api.ITEM_NAME.
			intent.putExtra( Api.ITEM_NAME, selectedItem.toStringArray() );

			Log.d("Navigation.getViewForSelectedItem","-> ActivityListings");
		}

		if ( "zampaseries".equals(selectedItem.channel) ) {

		}
		
		//Si ha seleccionado la opcion de Uploaded.to de pulsar en ver video configura el usuario y password para ver el video
		if ( "navigation".equals( selectedItem.channel) && "play".equals( selectedItem.action) )
		{
			// A "play" item matches none of the earlier branches, so it opens a list screen.
			// Before that, an "uploaded" server gets its premium flag, user and password from
			// settings, so that the play branch of getNextItems can resolve the link with them.
			// Unset settings give false and empty strings.
			if ( "uploaded".equals( selectedItem.server ))
			{
				Uploaded.setAccount(PluginTools.getBooleanSetting(context, "uploadedtopremium", false), PluginTools.getSetting(context, "uploadedtouser",""), PluginTools.getSetting(context, "uploadedtopassword", ""));
			}
		}
		
		return intent;

	}

	/**
	 * retorna los items para un item dado cargando las clases de los canales.
	 * @param parent el item seleccionado, o null para el menú principal
	 * @return los items siguientes
	 */
	public static Itemlist getNextItems(Item parent) {
		Log.d("Navigation.getNextItems","item="+parent);
		// Starts empty. The delete and download branches, a server name no connector matches, and
		// a failed reflective call all leave it empty, so the list screen shows nothing for them.
		Itemlist itemlist = new Itemlist();

		// Menú principal =========================================
		if (parent==null) {
			// Seven fixed entries. Those with channel "navigation" and actions handled below
			// re-enter this method when selected. The two "playable_web" entries open the browser
			// through getViewForSelectedItem instead.
			itemlist.add( new Item("navigation", "canales","Canales","","thumb_canales","","") );
			itemlist.add( new Item("navigation", "search","Buscador","","thumb_buscar","","") );
			itemlist.add( new Item("navigation", "descargas","Descargas","","thumb_descargas","","") );
			itemlist.add( new Item("navigation", "favoritos","Favoritos","","thumb_favoritos","","") );
			itemlist.add( new Item("navigation", "playable_web","Biblioteca","http://blog.videoapp.example/ayuda/zalrotix/biblioteca/","thumb_biblioteca","","") );
			itemlist.add( new Item("navigation", "configuracion","Configuración","","thumb_configuracion","","") );
			itemlist.add( new Item("ayuda", "playable_web","Ayuda","http://blog.videoapp.example/ayuda/zalrotix/","thumb_ayuda","","") );
		} 

		// Lista de canales =========================================
		else if ( "navigation".equals( parent.channel) && "canales".equals(parent.action) ) {
			// Every channel entry has action "mainlist", which reaches the reflective branch at
			// the end. That branch calls the static mainlist(Item) of the capitalised channel
			// class, so "animeflv" leads to channels.Animeflv. Its content channel, fanart and
			// background are handed down to children by the loop at the end.
			itemlist.add( new Item().setChannel("animeflv").setContentChannel("Anime FLV").setAction("mainlist").setTitle("Anime FLV").setFanart("http://media.videoapp.example/zalrotix/banners/animeflv.png").setFanartBackground("#f7f7f7"));
			itemlist.add( new Item().setChannel("divxatope").setContentChannel("Divx a tope").setAction("mainlist").setTitle("Divx a tope").setFanart("http://media.videoapp.example/zalrotix/banners/divxatope.png").setFanartBackground("#ffffff"));
			itemlist.add( new Item().setChannel("documaniatv").setContentChannel("Documania TV").setAction("mainlist").setTitle("Documania TV").setFanart("http://media.videoapp.example/zalrotix/banners/documaniatv.png").setFanartBackground("#1a3139"));
			itemlist.add( new Item().setChannel("filmpertutti").setContentChannel("Film Per Tutti (IT)").setAction("mainlist").setTitle("Film per tutti (IT)").setFanart("http://media.videoapp.example/zalrotix/banners/filmpertutti.png").setFanartBackground("#2a2a2a"));
			itemlist.add( new Item().setChannel("oranline").setContentChannel("Oranline").setAction("mainlist").setTitle("Oranline").setFanart("http://media.videoapp.example/zalrotix/banners/oranline.png").setFanartBackground("#323232"));
			itemlist.add( new Item().setChannel("peliculasaudiolatino").setContentChannel("Películas Audio Latino").setAction("mainlist").setTitle("Peliculas Audio Latino").setFanart("http://media.videoapp.example/zalrotix/banners/peliculasaudiolatino.png").setFanartBackground("#face36"));
			itemlist.add( new Item().setChannel("pelis24").setContentChannel("Pelis 24").setAction("mainlist").setTitle("Pelis 24").setFanart("http://media.videoapp.example/zalrotix/banners/pelis24.png").setFanartBackground("#000002"));
			itemlist.add( new Item().setChannel("pelispekes").setContentChannel("Pelis Pekes").setAction("mainlist").setTitle("Pelis Pekes").setFanart("http://media.videoapp.example/zalrotix/banners/pelispekes.png").setFanartBackground("#ff6c6c"));
			itemlist.add( new Item().setChannel("peliculasmx").setContentChannel("Peliculas MX").setAction("mainlist").setTitle("Peliculas MX").setFanart("http://media.videoapp.example/zalrotix/banners/peliculasmx.png").setFanartBackground("#000700"));
			itemlist.add( new Item().setChannel("seriesdanko").setContentChannel("Series Danko").setAction("mainlist").setTitle("Series Danko").setFanart("http://media.videoapp.example/zalrotix/banners/seriesdanko.png").setFanartBackground("#000000"));
			itemlist.add( new Item().setChannel("seriesflv").setContentChannel("SeriesFLV").setAction("mainlist").setTitle("SeriesFLV").setFanart("http://media.videoapp.example/zalrotix/banners/seriesflv.png").setFanartBackground("#25569e"));
			itemlist.add( new Item().setChannel("vseries").setContentChannel("V Series").setAction("mainlist").setTitle("V Series").setFanart("http://media.videoapp.example/zalrotix/banners/vseries.png").setFanartBackground("#003950"));
			itemlist.add( new Item().setChannel("zpeliculas").setContentChannel("Zpeliculas").setAction("mainlist").setTitle("Zpeliculas").setFanart("http://media.videoapp.example/zalrotix/banners/zpeliculas.png").setFanartBackground("#04374e"));
		}

		// Buscador =========================================
		else if ( "navigation".equals( parent.channel) && "search".equals(parent.action) ) {
			// Search calls the static search(Item) of seven channel classes by reflection, each in
			// its own try. A channel that fails is only logged, and the results of the others are
			// still collected.
			try { itemlist.extend( (Itemlist) Class.forName("info.quatevel.zalrotix.channels.Animeflv").getMethod("search", Item.class).invoke(null, parent) );
			} catch (Exception e) { Log.e("Navigation.getNextItems", "Error en el bscador de Animeflv", e); }

			try { itemlist.extend( (Itemlist) Class.forName("info.quatevel.zalrotix.channels.Divxatope").getMethod("search", Item.class).invoke(null, parent) );
			} catch (Exception e) { Log.e("Navigation.getNextItems", "Error en el buscador de Divxatope", e); }

			try { itemlist.extend( (Itemlist) Class.forName("info.quatevel.zalrotix.channels.Oranline").getMethod("search", Item.class).invoke(null, parent) );
			} catch (Exception e) { Log.e("Navigation.getNextItems", "Error en el buscador de Oranline", e); }

			try { itemlist.extend( (Itemlist) Class.forName("info.quatevel.zalrotix.channels.Peliculasaudiolatino").getMethod("search", Item.class).invoke(null, parent) );
			} catch (Exception e) { Log.e("Navigation.getNextItems", "Error en el buscador de Peliculasaudiolatino", e); }

			try { itemlist.extend( (Itemlist) Class.forName("info.quatevel.zalrotix.channels.Peliculasmx").getMethod("search", Item.class).invoke(null, parent) );
			} catch (Exception e) { Log.e("Navigation.getNextItems", "Error en el buscador de Peliculasmx", e); }

			try { itemlist.extend( (Itemlist) Class.forName("info.quatevel.zalrotix.channels.Seriesdanko").getMethod("search", Item.class).invoke(null, parent) );
			} catch (Exception e) { Log.e("Navigation.getNextItems", "Error en el buscador de Seriesdanko", e); }

			try { itemlist.extend( (Itemlist) Class.forName("info.quatevel.zalrotix.channels.Seriesflv").getMethod("search", Item.class).invoke(null, parent) );
			} catch (Exception e) { Log.e("Navigation.getNextItems", "Error en el buscador de Seriesflv", e); }

			// Ordena el resultado
			Collections.sort(itemlist.getArrayList(), new ItemComparator());

			// Runs after sorting, so ItemComparator sees the titles without the suffix. Each title
			// then gains its channel, so "Title" from seriesflv becomes "Title [seriesflv]".
			for (Item resultado : itemlist.getArrayList()) {
				resultado.title = resultado.title+" ["+resultado.channel+"]";
			}
		}

		// Favoritos =========================================
		else if ( "navigation".equals( parent.channel) && "favoritos".equals(parent.action) ) {
			// Replaces the empty list with the favourites Api returns.
			itemlist = Api.getItemsFromFavoritesFolder();
		}

		// Descargas =========================================
		else if ( "navigation".equals( parent.channel) && "descargas".equals(parent.action) ) {
			// A recorded download is listed if its file exists or if the DownloadManager reports
			// it as not yet finished. Otherwise it is removed from Api's download records and not
			// listed.
			Itemlist descargas = Api.getItemsFromDownloadFolder();
			for (Item descarga : descargas.getArrayList()) {

				// Same resolution against public Downloads as local playback in
				// getViewForSelectedItem.
				File movieFile = new File(
						Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS), descarga.url);
				Log.i("Navigation.getNextItems","movieFile="+movieFile);

				String status = "";
				boolean readableStatus = false;
				// extra holds the DownloadManager id as the decimal string written by the download
				// branch. With an empty extra there is no status to read, so file existence alone
				// decides.
				if (!"".equals(descarga.extra)) {
					DownloadManager downloadManager = Api.getDownloadManager();
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(Long.parseLong(descarga.extra));
					// Filtering by a single id gives at most one row. If the manager no longer
					// knows the id, moveToFirst fails, the title stays as is and readableStatus
					// stays false.
					Cursor c = downloadManager.query(query);

					if (c.moveToFirst()) {
						int sizeIndex = c
								.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
						int downloadedIndex = c.getColumnIndex(
								DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
						long size = c.getInt(sizeIndex);
						long downloaded = c.getInt(downloadedIndex);

						int estado = c.getInt(c
								.getColumnIndex(DownloadManager.COLUMN_STATUS));

						// Running, paused and pending set readableStatus, because the file may not
						// exist yet while the record must stay. Failed and successful leave it
						// false, so such an entry stays only while its file is on disk. For
						// example, a completed download whose file was deleted is dropped from the
						// records.
						if (estado == DownloadManager.STATUS_RUNNING) {
							status = "En curso";
							readableStatus = true;
						}

						else if (estado == DownloadManager.STATUS_FAILED) {
							status = "Fallida";
							readableStatus = false;
						}

						else if (estado == DownloadManager.STATUS_PAUSED) {
							status = "Pausada";
							readableStatus = true;
						}

						else if (estado == DownloadManager.STATUS_PENDING) {
							status = "Pendiente";
							readableStatus = true;
						}

						else if (estado == DownloadManager.STATUS_SUCCESSFUL) {
							status = "Completada";
							readableStatus = false;
						}

						// Appends the state, for example "Movie (En curso)". A status code other
						// than these five leaves status empty, and the title gains " ()".
						descarga.title = descarga.title + " (" + status + ")";
					}
					// Closed whether or not a row was found, before moving to the next download.
					c.close();
				}

				// Combines the two checks: the file being present or the download still in
				// progress keeps the entry.
				if (movieFile.exists() || readableStatus) {
					itemlist.add(descarga);
				} else {
					descarga.title = descarga.title+"(PARA BORRAR)";
					Api.removeItemFromDownloads(descarga);
				}
			}
			
		}

		// Busqueda de vídeos =========================================
		else if ( "navigation".equals( parent.channel) && "findvideos".equals( parent.action) ) {
			// Lee la página
			String data = PluginTools.read(parent.url);
			// Busca los vídeos
			itemlist = findvideos(data);
			// The page at parent.url is scanned by every connector in findvideos. Each video found
			// then takes the parent's content fields through setParentContent.
			for (Item videoItem : itemlist.getArrayList()) videoItem.setParentContent(parent);
		}
		
		else if ( "navigation".equals( parent.channel) && "descarga".equals( parent.action) ) {
			// Both options are copies of the download item, so they keep its url, extra and
			// content fields. Only the channel, action, title and thumbnail change, and the delete
			// option drops the content-details flag so that it opens the list screen, which asks
			// for confirmation before it deletes.
			Item item = new Item(parent.toStringArray());
			item.setThumbnail("thumb_nofolder");
			item.setChannel("navigation");
			item.setAction("playable");
			item.setTitle("Ver el vídeo");
			itemlist.add(item);

			Item itemBorrar = new Item(parent.toStringArray());
			itemBorrar.setThumbnail("thumb_borrar");
			itemBorrar.setChannel("navigation");
			itemBorrar.setAction("borrar_descarga");
			itemBorrar.setTitle("Borrar esta descarga");
			itemBorrar.setHasContentDetails(false);
			itemlist.add(itemBorrar);
		}
		
		else if ( "navigation".equals( parent.channel) && "borrar_descarga".equals( parent.action) ) {
			// Removes the item from Api's download records and returns an empty list.
			Api.removeItemFromDownloads(parent);
		}

		// Acción de reproducir =========================================
		else if ( "navigation".equals( parent.channel) && "play".equals( parent.action) ) {
			// Dispatches on parent.server to the matching connector. If no name matches, the list
			// stays empty. Any failure inside a connector is turned into a message item by the
			// catch blocks below.
			try {
				if ( "allmyvideos".equals( parent.server ))
					itemlist = Allmyvideos.getVideoUrl(parent.url);
				else if ( "divxstage".equals( parent.server ))
					itemlist = Divxstage.getVideoUrl(parent.url);
				else if ( "movshare".equals( parent.server ))
					itemlist = Movshare.getVideoUrl(parent.url);
				else if ( "netutv".equals( parent.server ))
					itemlist = Netutv.getVideoUrl(parent.url);
				else if ( "netvdz".equals( parent.server ))
					itemlist = Netvdz.getVideoUrl(parent.url);
				else if ( "novamov".equals( parent.server ))
					itemlist = Novamov.getVideoUrl(parent.url);
				else if ( "nowvideo".equals( parent.server ))
					itemlist = Nowvideo.getVideoUrl(parent.url);
				else if ( "playedto".equals( parent.server ))
					itemlist = Playedto.getVideoUrl(parent.url);
				else if ( "powvideo".equals( parent.server ))
					itemlist = Powvideo.getVideoUrl(parent.url);
				else if ( "realvid".equals( parent.server ))
					itemlist = Realvid.getVideoUrl(parent.url);
				else if ( "rutube".equals( parent.server ))
					itemlist = Rutube.getVideoUrl(parent.url);
				else if ( "spruto".equals( parent.server ))
					itemlist = Spruto.getVideoUrl(parent.url);
				else if ( "streamcloud".equals( parent.server ))
					itemlist = Streamcloud.getVideoUrl(parent.url);
				else if ( "streaminto".equals( parent.server ))
					itemlist = Streaminto.getVideoUrl(parent.url);
				else if ( "tumitv".equals( parent.server ))
					itemlist = Tumitv.getVideoUrl(parent.url);
				else if ( "uploaded".equals( parent.server ))
					itemlist = Uploaded.getVideoUrl(parent.url);
				else if ( "video4you".equals( parent.server ))
					itemlist = Video4you.getVideoUrl(parent.url);
				else if ( "videobam".equals( parent.server ))
					itemlist = Videobam.getVideoUrl(parent.url);
				else if ( "videomega".equals( parent.server ))
					itemlist = Videomega.getVideoUrl(parent.url);
				else if ( "videoweed".equals( parent.server ))
					itemlist = Videoweed.getVideoUrl(parent.url);
				else if ( "vidspot".equals( parent.server ))
					itemlist = Vidspot.getVideoUrl(parent.url);
				else if ( "vk".equals( parent.server ))
					itemlist = Vk.getVideoUrl(parent.url);

				// An empty url in the first result counts as a failed resolution. The whole list
				// is replaced by one item whose title names the server.
				if (itemlist.size()>0) {
					if ("".equals(itemlist.getArrayList().get(0).url)) {
						itemlist.getArrayList().clear();
						Item noexiste = new Item();
						noexiste.setThumbnail("thumb_nofolder");
						noexiste.setChannel("navigation");
						noexiste.setAction("");
						noexiste.setTitle("El conector con "+parent.server+" ha devuelto un enlace vacío");
						itemlist.add(noexiste);
					} else {
						// Items with action "playable_web" open in the browser and keep their
						// titles. The others get "Ver el vídeo " prefixed. All of them take the
						// parent's content fields.
						boolean webPlayer = false;
						for (Item playItem : itemlist.getArrayList()) {
							if ("playable_web".equals(playItem.action)) {
								webPlayer = true;
								playItem.setParentContent(parent);
							} else {
								playItem.title = "Ver el vídeo " + playItem.title;
								playItem.setParentContent(parent);
							}
						}
						if (!webPlayer) {
							// Item download en la última posición
							Item download = new Item(itemlist.getArrayList().get((int) itemlist.size() - 1).toStringArray());
							download.setThumbnail("thumb_descargas");
							download.setChannel("navigation");
							download.setAction("download");
							download.setTitle("Descargar el vídeo");
							itemlist.add(download);
						}
					}
				}
			} catch(ServerException e) {
				// Both catches drop any partial result and return a single item whose title is the
				// exception message, so the failure is shown in the list.
				Log.e("Navigation.getNextItems", ".", e);
				itemlist = new Itemlist();
				itemlist.add( new Item("navigation","findvideos",e.getMessage(),"","","","",false) );
			} catch(Exception e) {
				Log.e("Navigation.getNextItems", ".", e);
				itemlist = new Itemlist();
				itemlist.add( new Item("navigation","findvideos",e.getMessage(),"","","","",false) );
			}
		}

		// Descargas =========================================
		else if ( "navigation".equals( parent.channel) && "download".equals( parent.action) ) {
			// The file title comes from contentTitle, or for a series from series name plus
			// episode title. Then "?" and "*" are removed and ":" becomes "-", so "Who? 2: Part*"
			// becomes "Who 2- Part". With neither source the title is empty and the filename is
			// just the extension.
			String titleToClean = "";
			if (!"".equals(parent.contentTitle)) {
				titleToClean = parent.contentTitle;
				titleToClean = titleToClean.replaceAll("\\?","");
				titleToClean = titleToClean.replaceAll("\\*","");
				titleToClean = titleToClean.replaceAll("\\:","-");
			} else if ( Item.CONTENT_TYPE_SERIE.equals(parent.contentType) ) {
				titleToClean = parent.contentSerieName+" "+parent.contentEpisodeTitle;
				titleToClean = titleToClean.replaceAll("\\?","");
				titleToClean = titleToClean.replaceAll("\\*","");
				titleToClean = titleToClean.replaceAll("\\:","-");
			}

			String extension = PluginTools.getExtensionFromURL(parent.url);
			// Slashes and backslashes become "-", so the name cannot point into a subfolder:
			// "AC/DC.mp4" becomes "AC-DC.mp4".
			String filename = (titleToClean+extension).replaceAll("[/\\\\]","-");
			// A name of exactly "." or ".." would name a directory, not a file. Its dots become
			// underscores, giving "_" or "__".
			if (".".equals(filename) || "..".equals(filename)) {
				filename = filename.replace('.', '_');
			}
			Log.d("Navigation.getNextItems","filename="+filename);

			DownloadManager downloadManager = Api.getDownloadManager();

			// The file is saved under public Downloads with this filename. The same filename is
			// stored with the record, and both the downloads listing and local playback resolve it
			// against that directory.
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(parent.url));
			request.setTitle(titleToClean);
			request.setDescription(filename);
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
			// enqueue returns the id that goes into extra. The record gets action "descarga", so
			// selecting it in the downloads list gives the watch and delete options above. This
			// branch returns an empty list.
			long id = downloadManager.enqueue(request);

			Item descarga = new Item(parent.toStringArray());
			descarga.setTitle(titleToClean);
			descarga.setAction("descarga");
			descarga.setExtra(id+"");
			Api.addItemToDownloads(descarga, filename);
		}

		// La acción es el nombre de un método de un canal =========================================
		else {
			try {
				Log.d("Navigation.getNextItems","Instanciando canal "+parent.channel+", accion="+parent.action);
				// Only the first letter is upper-cased, so "seriesdanko" gives "Seriesdanko". The
				// action must name a public static method of that class that takes one Item and
				// returns an Itemlist. A missing class or method, an empty channel or an exception
				// in the call is logged and leaves the list empty.
				String channelClassName = ""+Character.toUpperCase(parent.channel.charAt(0))+parent.channel.substring(1);
				Log.d("Navigation.getNextItems","channelClassName="+channelClassName);
				Class<?> channelClass = Class.forName("info.quatevel.zalrotix.channels."+channelClassName);
				Method actionMethod = channelClass.getMethod(parent.action, Item.class);
				itemlist = (Itemlist) actionMethod.invoke(null, parent);
			} catch (Exception e) {
				Log.e("Navigation.getNextItems", "Error al instanciar canal", e);
			}
		}

		// Children of any non-root item take the parent's content channel when the parent has one,
		// replacing their own. They take the parent's fanart and background only when their own
		// fanart is empty. Entries under "Anime FLV" therefore keep its name and banner.
		if (parent!=null) {
			for (Item item : itemlist.getArrayList()) {
				if (!"".equals(parent.contentChannel))
					item.contentChannel = parent.contentChannel;

				if ("".equals(item.fanart)) {
					item.fanart = parent.fanart;
					item.fanartBackground = parent.fanartBackground;
				}
			}
		}

		Log.d("Navigation.getNextItems","-> itemlist de "+itemlist.size()+" elementos");
		return itemlist;
	}

	/**
	 * Busca los vídeos para una página dada
	 * @param page página
	 * @return los vídeos encontrados
	 */
	public static Itemlist findvideos(String page) {
		
		Itemlist itemlist = new Itemlist();

		// Runs every connector's findVideos over the same page text and concatenates the results
		// in this fixed order, which is the order shown. A link found by more than one connector
		// appears once per connector.
		itemlist.getArrayList().addAll( Allmyvideos.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Divxstage.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Movshare.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Netutv.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Netvdz.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Novamov.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Nowvideo.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Powvideo.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Playedto.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Realvid.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Rutube.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Spruto.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Streamcloud.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Streaminto.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Tumitv.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Uploaded.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Video4you.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Videobam.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Videomega.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Videoweed.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Vidspot.findVideos(page).getArrayList() );
		itemlist.getArrayList().addAll( Vk.findVideos(page).getArrayList() );
		
		return itemlist;
	}
}
