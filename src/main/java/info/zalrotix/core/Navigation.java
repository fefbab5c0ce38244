/*
 * Drives the app's browse flow: given the Item the user picked, it decides which screen or
 * external viewer opens and builds the list of child Items that screen shows.
 * getViewForSelectedItem turns a selected Item into an Intent and passes the Item as a string
 * array extra under Api.ITEM_NAME. The retrieveItemFromCaller overloads rebuild the Item on the
 * receiving side. getNextItems branches on channel and action to produce a fixed menu, a merged
 * search, the download list, server connector results for playback, a DownloadManager enqueue, or
 * the result of a channel class found by reflection. The class keeps no state of its own; shared
 * state lives in Api's favorites and downloads stores and in static account settings on one
 * channel class and one server class.
 */
package info.zalrotix.core;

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

import info.zalrotix.activity.ActivityChannels;
import info.zalrotix.activity.ActivityListings;
import info.zalrotix.activity.ActivityListingsWithContentDetail;
import info.zalrotix.activity.ActivitySettings;
import info.zalrotix.channels.Zampaseries;
import info.zalrotix.commons.Item;
import info.zalrotix.commons.ItemComparator;
import info.zalrotix.commons.Itemlist;
import info.zalrotix.commons.PluginTools;
import info.zalrotix.servers.Allmyvideos;
import info.zalrotix.servers.Divxstage;
import info.zalrotix.servers.Movshare;
import info.zalrotix.servers.Netutv;
import info.zalrotix.servers.Netvdz;
import info.zalrotix.servers.Novamov;
import info.zalrotix.servers.Nowvideo;
import info.zalrotix.servers.Playedto;
import info.zalrotix.servers.Powvideo;
import info.zalrotix.servers.Rutube;
import info.zalrotix.servers.ServerException;
import info.zalrotix.servers.Streamcloud;
import info.zalrotix.servers.Streaminto;
import info.zalrotix.servers.Tumitv;
import info.zalrotix.servers.Uploaded;
import info.zalrotix.servers.Video4you;
import info.zalrotix.servers.Videobam;
import info.zalrotix.servers.Videomega;
import info.zalrotix.servers.Videoweed;
import info.zalrotix.servers.Vidspot;
import info.zalrotix.servers.Vk;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;

public class Navigation {

	/**
	 * Recupera el «Item» existente entre los argumentos del fragmento (o los extras de su actividad) con la clave indicada
	 * @param fragment Fragmento que llama
	 * @param itemId Clave del «Item»
	 * @return Item indicado
	 */	
	public static Item retrieveItemFromCaller(Fragment fragment, String itemId) {
		// Returns null when the key is absent from whichever source is checked, so callers must
		// handle a missing Item.
		Item item = null; 
		// The arguments bundle is the only source when it exists. The activity's intent extras are
		// read only when the fragment has no arguments at all, so a fragment whose arguments lack
		// this key gets null with no fallback.
		Bundle extras = fragment.getArguments();
		if (extras!=null){
			String[] itemArray = extras.getStringArray(itemId);
			if (itemArray!=null) {
				// The array is the form produced by Item.toStringArray in getViewForSelectedItem,
				// so both ends must agree on its layout.
				item = new Item(itemArray);
				Log.d("Navigation.retrieveItemFromCaller","item received="+item);
			}
		} else {
			String[] itemArray = fragment.getActivity().getIntent().getStringArrayExtra(itemId);
			if (itemArray!=null) {
				item = new Item(itemArray);
				Log.d("Navigation.retrieveItemFromCaller","item received="+item);
			}
		}
		
		return item;
	}
	
	/**
	 * Recupera el «Item» existente entre los extras con la clave indicada
	 * @param activity Actividad que llama
	 * @param itemId Clave del «Item»
	 * @return Item indicado
	 */	
	public static Item retrieveItemFromCaller(Activity activity, String itemId) {
		Item item = null; 
		// Reads the same string array extra that getViewForSelectedItem stores under
		// Api.ITEM_NAME; the result is null when the activity was started without it.
		String[] itemArray = activity.getIntent().getStringArrayExtra(itemId);
		if (itemArray!=null) {
			item = new Item(itemArray);
			Log.d("Navigation.retrieveItemFromCaller","item received="+item);
		}
		
		return item;
	}	
	
	/**
	 * Calcula la forma visual que tendrá un elemento que se ha pulsado en el módulo Listings, y devuelve el «Intent».
	 * Puede ser un video que habrá que visualizar en el reproductor o en el navegador,
	 * puede ser otro «Listings» o puede ser un ajuste del «Settings».
	 * @param mainItem El elemento seleccionado en la pantalla
	 * @return El intent a ejecutar, empaquetado como extra
	 */
	public static Intent getViewForSelectedItem(Context context, Item mainItem) {
		
		// Every branch below assigns intent exactly once, so the account setup steps after the
		// chain run whichever screen was chosen.
		Intent intent;
		Log.d("Navigation.getViewForSelectedItem","item="+mainItem);

		// Branches are tested in order and only the first match applies. The two navigation menu
		// actions must come before the generic fallback, which would otherwise send them to a
		// listings screen.
		if ( "navigation".equals(mainItem.channel) && "canales".equals(mainItem.action) ) {
			intent = new Intent( context , ActivityChannels.class );
			intent.putExtra(Api.ITEM_NAME, mainItem.toStringArray());
			Log.d("Navigation.getViewForSelectedItem","-> ActivityChannels");
		} 
		else if ( "navigation".equals(mainItem.channel) && "configuracion".equals(mainItem.action) ) {
			// The settings screen receives no Item extra, unlike the other in-app screens.
			intent = new Intent( context , ActivitySettings.class );
			Log.d("Navigation.getViewForSelectedItem","-> ActivitySettings");
		} 
		else if ( "playable".equals(mainItem.action)) {
			// A URL starting with http is handed to an external app. Anything else is taken as a
			// file name relative to the public Downloads directory, the same place the download
			// branch of getNextItems saves files.
			if (mainItem.url.startsWith("http")) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mainItem.url));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				if ("torrent".equals(mainItem.server))
					intent.setDataAndType(Uri.parse(mainItem.url), "application/x-bittorrent");
				else
					intent.setDataAndType(Uri.parse(mainItem.url), "video/*");
				Log.d("Navigation.getViewForSelectedItem","-> Player (video remoto)");
			} else {
				// Example: url "Film.mp4" resolves to Film.mp4 inside the external public
				// Downloads folder.
				File movieFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),mainItem.url);
				Log.i("ViewAsListActivity.onClick","movieFile="+movieFile);
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(movieFile.getAbsolutePath()), "video/*");
				Log.d("Navigation.getViewForSelectedItem","-> Player (video local)");
			}
		} 
		else if ( "playable_web".equals(mainItem.action)) {
			// Web pages get an explicit text/html type so that a browser handles the view intent.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mainItem.url));
			intent.setDataAndType(Uri.parse(mainItem.url), "text/html");
		}
		else {
			// Only a toast is shown here; the download branch of getNextItems does the actual
			// enqueue for an Item with this action.
			if ( "download".equals(mainItem.action)) {
				Log.d("Navigation.getViewForSelectedItem","Descarga iniciada...");
				Toast.makeText(context, "Descarga iniciada...",Toast.LENGTH_LONG).show();
			}
			
			// The content-detail screen is used for the "episodios" action or for any Item that
			// reports content details; everything else gets the plain listings screen.
			if (!mainItem.action.equals("episodios") && !mainItem.hasContentDetails())
				intent = new Intent( context , ActivityListings.class );
			else
				intent = new Intent( context , ActivityListingsWithContentDetail.class );
		
			// The full Item travels as a string array so the receiving activity can rebuild it
			// with retrieveItemFromCaller.
			intent.putExtra(Api.ITEM_NAME, mainItem.toStringArray());
			Log.d("Navigation.getViewForSelectedItem","-> ActivityListings");
		}
		
		// Reads the channel's account switch, user and password from settings, defaulting to false
		// and empty strings. It stores them statically on the channel class, whatever screen the
		// intent opens.
		if ("zampaseries".equals(mainItem.channel)) {
			Zampaseries.setAccount( PluginTools.getBooleanSetting( context, "zampaseriesaccount",false), PluginTools.getSetting(context, "zampaseriesuser",""), PluginTools.getSetting(context, "zampaseriespassword",""));
		}

		// Same pattern for one server connector, but only for navigation play Items that use that
		// server. This puts its account in place ahead of the play branch of getNextItems, which
		// calls that connector's getVideoUrl.
		if ( "navigation".equals(mainItem.channel) && "play".equals(mainItem.action) && "uploaded".equals(mainItem.server)) {
			Uploaded.setAccount(PluginTools.getBooleanSetting( context, "uploadedtopremium",false), PluginTools.getSetting(context, "uploadedtouser",""), PluginTools.getSetting(context, "uploadedtopassword",""));
		}
		
		return intent;
	}

	/**
	 * Analiza el «Item» que se le indica y devuelve su detalle desde la URL que tenga programada.
	 * @param item El elemento que se desea analizar
	 * @return Lista de elementos que dependen del que se ha indicado
	 */
	public static Itemlist getNextItems( Item item ) {
		
		Log.d("Navigation.getNextItems","item="+item);
		// Starts empty; any branch that finds nothing returns it empty, and the fanart pass at the
		// end then has no children to touch.
		Itemlist itemlist = new Itemlist();

		// A null Item means the root menu: seven fixed entries, two of them playable_web entries
		// that open help pages in a browser.
		if ( item == null ) {
			itemlist.add( new Item( "navigation" , "canales" , "Canales" , "" , "thumb_canales" , "", "") );
			itemlist.add( new Item( "navigation" , "search" , "Buscador" , "" , "thumb_buscar" , "" , "") );
			itemlist.add( new Item( "navigation" , "descargas" , "Descargas" , "" , "thumb_descargas" , "" , "") );
			itemlist.add( new Item( "navigation" , "favoritos" , "Favoritos" , "" , "thumb_favoritos" , "" , "") );
			itemlist.add( new Item( "navigation" , "playable_web" , "Biblioteca" , "http://help.example/ayuda/biblioteca/", "thumb_biblioteca" , "" , "") );
			itemlist.add( new Item( "navigation" , "configuracion" , "Configuración" , "" , "thumb_configuracion" , "" , "") );
			itemlist.add( new Item( "ayuda" , "playable_web" , "Ayuda" , "http://help.example/ayuda/" , "thumb_ayuda" , "" , "") );

		} else if ( "navigation".equals(item.channel) && "canales".equals(item.action) ) {
			// Each channel entry uses the action mainlist, so the reflection branch at the end
			// calls that method on the class derived from the channel name. The fanart and its
			// background colour are later copied to children that lack their own.
			itemlist.add(new Item().setChannel("animeflv").setContentChannel("Anime FLV").setAction("mainlist").setTitle("Anime FLV").setFanart("http://media.example/banners/animeflv.png").setFanartBackground("#f7f7f7"));
			itemlist.add(new Item().setChannel("divxatope").setContentChannel("Divx a tope").setAction("mainlist").setTitle("Divx a tope").setFanart("http://media.example/banners/divxatope.png").setFanartBackground("#ffffff"));
			itemlist.add(new Item().setChannel("documaniatv").setContentChannel("Documania TV").setAction("mainlist").setTitle("Documania TV").setFanart("http://media.example/banners/documaniatv.png").setFanartBackground("#1a3139"));
			itemlist.add(new Item().setChannel("enlacia").setContentChannel("Enlacia").setAction("mainlist").setTitle("Enlacia").setFanart("http://media.example/banners/enlacia.png").setFanartBackground("#333333"));
			itemlist.add(new Item().setChannel("filmpertutti").setContentChannel("Film Per Tutti (IT)").setAction("mainlist").setTitle("Film per tutti (IT)").setFanart("http://media.example/banners/filmpertutti.png").setFanartBackground("#2a2a2a"));			
			itemlist.add(new Item().setChannel("oranline").setContentChannel("Oranline").setAction("mainlist").setTitle("Oranline").setFanart("http://media.example/banners/oranline.png").setFanartBackground("#323232"));
			itemlist.add(new Item().setChannel("peliculasaudiolatino").setContentChannel("Películas Audio Latino").setAction("mainlist").setTitle("Peliculas Audio Latino").setFanart("http://media.example/banners/peliculasaudiolatino.png").setFanartBackground("#face36"));
			itemlist.add(new Item().setChannel("pelis24").setContentChannel("Pelis 24").setAction("mainlist").setTitle("Pelis 24").setFanart("http://media.example/banners/pelis24.png").setFanartBackground("#000002"));
			itemlist.add(new Item().setChannel("pelispekes").setContentChannel("Pelis Pekes").setAction("mainlist").setTitle("Pelis Pekes").setFanart("http://media.example/banners/pelispekes.png").setFanartBackground("#ff6c6c"));
			itemlist.add(new Item().setChannel("peliculasmx").setContentChannel("Peliculas MX").setAction("mainlist").setTitle("Peliculas MX").setFanart("http://media.example/banners/peliculasmx.png").setFanartBackground("#000700"));
			itemlist.add(new Item().setChannel("seriesdanko").setContentChannel("Series Danko").setAction("mainlist").setTitle("Series Danko").setFanart("http://media.example/banners/seriesdanko.png").setFanartBackground("#000000"));
			itemlist.add(new Item().setChannel("seriesflv").setContentChannel("SeriesFLV").setAction("mainlist").setTitle("SeriesFLV").setFanart("http://media.example/banners/seriesflv.png").setFanartBackground("#25569e"));
			itemlist.add(new Item().setChannel("shurweb").setContentChannel("Shurweb").setAction("mainlist").setTitle("Shurweb").setFanart("http://media.example/banners/shurweb.png").setFanartBackground("#00bbb6"));
			itemlist.add(new Item().setChannel("zampaseries").setContentChannel("Zampaseries").setAction("mainlist").setTitle("Zampaseries").setFanart("http://media.example/banners/zampaseries.png").setFanartBackground("#1c3c50"));
			itemlist.add(new Item().setChannel("zpeliculas").setContentChannel("Zpeliculas").setAction("mainlist").setTitle("Zpeliculas").setFanart("http://media.example/banners/zpeliculas.png").setFanartBackground("#04374e"));
		} 
		else if ("navigation".equals(item.channel) && "search".equals(item.action)) {

			try {
				// Each search class is loaded by name and its static search method is invoked with
				// the search Item. A failure in one channel is logged and skipped, so the
				// remaining channels still add their results.
				Itemlist searchlist = (Itemlist) Class.forName("info.zalrotix.channels.Animeflv").getMethod("search",Item.class).invoke(null, item);
				itemlist.extend(searchlist);
			} catch (Exception e) {
				Log.e("Navigation.getNextItems", "Error en el bscador de Animeflv", e);
			}
		
			try {
				Itemlist searchlist = (Itemlist) Class.forName("info.zalrotix.channels.Divxatope").getMethod("search",Item.class).invoke(null, item);
				itemlist.extend(searchlist);
			} catch (Exception e) {
				Log.e("Navigation.getNextItems", "Error en el buscador de Divxatope", e);
			}

			try {
				Itemlist searchlist = (Itemlist) Class.forName("info.zalrotix.channels.Oranline").getMethod("search",Item.class).invoke(null, item);
				itemlist.extend(searchlist);
			} catch (Exception e) {
				Log.e("Navigation.getNextItems", "Error en el buscador de Oranline", e);
			}
			
			try {
				Itemlist searchlist = (Itemlist) Class.forName("info.zalrotix.channels.Peliculasaudiolatino").getMethod("search",Item.class).invoke(null, item);
				itemlist.extend(searchlist);
			} catch (Exception e) {
				Log.e("Navigation.getNextItems", "Error en el buscador de Peliculasaudiolatino", e);
			}

			try {
				Itemlist searchlist = (Itemlist) Class.forName("info.zalrotix.channels.Peliculasmx").getMethod("search",Item.class).invoke(null, item);
				itemlist.extend(searchlist);
			} catch (Exception e) {
				Log.e("Navigation.getNextItems", "Error en el buscador de Peliculasmx", e);
			}

			try {
				Itemlist searchlist = (Itemlist) Class.forName("info.zalrotix.channels.Seriesdanko").getMethod("search",Item.class).invoke(null, item);
				itemlist.extend(searchlist);
			} catch (Exception e) {
				Log.e("Navigation.getNextItems", "Error en el buscador de Seriesdanko", e);
			}

			try {
				Itemlist searchlist = (Itemlist) Class.forName("info.zalrotix.channels.Seriesflv").getMethod("search",Item.class).invoke(null, item);
				itemlist.extend(searchlist);
			} catch (Exception e) {
				Log.e("Navigation.getNextItems", "Error en el buscador de Seriesflv", e);
			}

			// Results from all channels are merged and sorted with ItemComparator before they are
			// tagged, so the comparator sees titles without the suffix. For example, title "Title"
			// from channel "abc" becomes "Title [abc]".
			Collections.sort(itemlist.getArrayList(), new ItemComparator());
			for (Item resultado : itemlist.getArrayList()) {
				resultado.title += " [" + resultado.channel + "]";
			}

		} else if ("navigation".equals(item.channel) && "favoritos".equals(item.action)) {
			// Replaces the working list with the stored favorites.
			itemlist = Api.getItemsFromFavoritesFolder();

		} else if ("navigation".equals(item.channel) && "descargas".equals(item.action)) {
			// The stored download list is reconciled on each visit: each entry is kept or pruned
			// depending on whether its file exists and on its DownloadManager state.
			Itemlist completelist = Api.getItemsFromDownloadFolder();
			for (Item downloadingItem : completelist.getArrayList()) {
				File movieFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), downloadingItem.url);
				boolean pending=false;
				String estado="";
				Log.i("Navigation.getNextItems", "movieFile=" + movieFile);
				// extra holds the DownloadManager id as decimal text, written by the download
				// branch below; an empty extra skips the status query.
				if (!"".equals(downloadingItem.extra)) {
					DownloadManager downloadmanager = Api.getDownloadManager();
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(Long.parseLong(downloadingItem.extra));
					Cursor c =downloadmanager.query(query);
					// An id unknown to DownloadManager yields an empty cursor, which leaves the
					// title unchanged and pending false.
					if(c.moveToFirst()){
						int sizeColumn = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
						int bytesColumn = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
						int statusColumn = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
						int tamanio=c.getInt(sizeColumn);
						int tamanio_descargado=c.getInt(bytesColumn);
						int status = c.getInt(statusColumn);
						// Running, paused and pending count as still in progress, while failed and
						// successful do not. For example, a paused download gets the suffix "
						// (Pausada)" and is kept even before its file exists.
						if (status==DownloadManager.STATUS_RUNNING) {estado="En curso"; pending=true;}
						else if (status==DownloadManager.STATUS_FAILED) {estado="Fallida"; pending=false;}
						else if (status==DownloadManager.STATUS_PAUSED) {estado="Pausada"; pending=true;}
						else if (status==DownloadManager.STATUS_PENDING) {estado="Pendiente"; pending=true;}
						else if (status==DownloadManager.STATUS_SUCCESSFUL) {estado="Completada"; pending=false;}
						downloadingItem.title += " (" + estado + ")";
					}
					c.close();
				}
				// Example: a failed download whose file never appeared is removed from the stored
				// downloads and left out of this list. A completed download whose file exists is
				// listed with " (Completada)".
				if (!movieFile.exists() && !pending)	{ //Si el fichero no existe y la descarga no está en curso se elimina de la lista
					downloadingItem.title += "(PARA BORRAR)";
					Api.removeItemFromDownloads(downloadingItem);
				}else{
					itemlist.add(downloadingItem);
				}
			}

		} else if ("navigation".equals(item.channel) && "findvideos".equals(item.action)) {
			// Fetches the page at the Item's URL and scans the text with every server's link
			// finder.
			itemlist = findvideos(PluginTools.read(item.url));
		} else if ( "navigation".equals(item.channel) && "descarga".equals(item.action)) {
			// Offers two children built from copies of the download Item. One plays the local
			// file: its url is the file name, which getViewForSelectedItem treats as local. The
			// other removes the entry.
			Item newItem = new Item( item.toStringArray() );
			newItem.setThumbnail( "thumb_nofolder" );
			newItem.setChannel("navigation");
			newItem.setAction("playable");
			newItem.setTitle( "Ver el vídeo" );
			itemlist.add(newItem);
			
			newItem = new Item( item.toStringArray() );
			newItem.setThumbnail( "thumb_borrar" );
			newItem.setChannel("navigation");
			newItem.setAction("borrar_descarga");
			newItem.setTitle( "Borrar esta descarga" );
			itemlist.add(newItem);

		} else if ( "navigation".equals(item.channel) && "borrar_descarga".equals(item.action)) {
			// Removes the entry from the stored downloads and returns an empty list.
			Api.removeItemFromDownloads(item);

		} else if ( "navigation".equals(item.channel) && "play".equals(item.action)) {
			try {
				// The server field selects the connector. A server not in this chain leaves the
				// list empty, and the checks below then add nothing.
				if ( "allmyvideos".equals(item.server)) itemlist = Allmyvideos.getVideoUrl(item.url);
				else if ( "divxstage".equals(item.server)) itemlist = Divxstage.getVideoUrl(item.url);
				else if ( "movshare".equals(item.server)) itemlist = Movshare.getVideoUrl(item.url);
				else if ( "netutv".equals(item.server)) itemlist = Netutv.getVideoUrl(item.url);
				else if ( "netvdz".equals(item.server)) itemlist = Netvdz.getVideoUrl(item.url);
				else if ( "novamov".equals(item.server)) itemlist = Novamov.getVideoUrl(item.url);
				else if ( "nowvideo".equals(item.server)) itemlist = Nowvideo.getVideoUrl(item.url);
				else if ( "playedto".equals(item.server)) itemlist = Playedto.getVideoUrl(item.url);
				else if ( "powvideo".equals(item.server)) itemlist = Powvideo.getVideoUrl(item.url);
				else if ( "rutube".equals(item.server)) itemlist = Rutube.getVideoUrl(item.url);
				else if ( "streamcloud".equals(item.server)) itemlist = Streamcloud.getVideoUrl(item.url);
				else if ( "streaminto".equals(item.server)) itemlist = Streaminto.getVideoUrl(item.url);
				else if ( "tumitv".equals(item.server)) itemlist = Tumitv.getVideoUrl(item.url);
				else if ( "uploaded".equals(item.server)) itemlist = Uploaded.getVideoUrl(item.url);
				else if ( "video4you".equals(item.server)) itemlist = Video4you.getVideoUrl(item.url);
				else if ( "videobam".equals(item.server)) itemlist = Videobam.getVideoUrl(item.url);
				else if ( "videomega".equals(item.server)) itemlist = Videomega.getVideoUrl(item.url);
				else if ( "videoweed".equals(item.server)) itemlist = Videoweed.getVideoUrl(item.url);
				else if ( "vidspot".equals(item.server)) itemlist = Vidspot.getVideoUrl(item.url);
				else if ( "vk".equals(item.server)) itemlist = Vk.getVideoUrl(item.url);
				
				if (itemlist.size()>0) {
					// A non-empty URL in the first entry is taken as success for the whole list.
					if (!"".equals(itemlist.getArrayList().get(0).url)) {
						boolean sonwebs=false;
						// Every entry records the requesting Item as its parent content; only
						// entries that are not web pages get the "Ver el vídeo " title prefix.
						for (Item videoItem : itemlist.getArrayList()) {
							if ("playable_web".equals(videoItem.action)) {
								sonwebs = true;
								videoItem.setParentContent(item);
							} else {
								videoItem.title = "Ver el vídeo " + videoItem.title;
								videoItem.setParentContent(item);
							}
						}
						
						// When no entry is a web page, a download entry is appended. It is copied
						// from the last entry so it carries that entry's URL;
						// getViewForSelectedItem shows a toast for it and the download branch
						// enqueues it.
						if (!sonwebs) {
							Item newItem = new Item( itemlist.getArrayList().get( (int) itemlist.size()-1 ).toStringArray() );				
							newItem.setThumbnail("thumb_descargas");
							newItem.setChannel("navigation");
							newItem.setAction("download");
							newItem.setTitle("Descargar el vídeo");
							itemlist.add(newItem);
						}
					} else 
					{
						// An empty first URL replaces all results with a single informational
						// entry that names the server.
						itemlist.getArrayList().clear();
						Item newItem = new Item();
						newItem.setThumbnail( "thumb_nofolder" );
						newItem.setChannel("navigation");
						newItem.setAction("");
						newItem.setTitle( "El conector con " + item.server + " ha devuelto un enlace vacío" );
						itemlist.add(newItem);
						
					}
				}
			} catch (ServerException e) {
				// Both catch blocks replace the list with one findvideos entry whose title is the
				// exception message, so a connector failure shows up as a list row rather than an
				// error.
				Log.e("Navigation.getNextItems", ".", e);
				itemlist = new Itemlist();
				itemlist.add( new Item( "navigation" , "findvideos" , e.getMessage() , "" , "" , "", "" , false ) );
			} catch (Exception e) {
				Log.e("Navigation.getNextItems", ".", e);
				itemlist = new Itemlist();
				itemlist.add( new Item( "navigation" , "findvideos" , e.getMessage() , "" , "" , "", "" , false ) );
			}
		} else if ( "navigation".equals(item.channel) && "download".equals(item.action)) {
	    	
			// The title becomes both the DownloadManager title and the stem of the file name.
			// Characters unsafe in file names are stripped or replaced, so "A: B/C?" becomes "A-
			// B-C".
			String title = "";
			if (!"".equals(item.contentTitle))
				title = item.contentTitle.replaceAll("\\?","").replaceAll("\\*","").replaceAll("\\:","-").replaceAll("[/\\\\]","-");
			else if (Item.CONTENT_TYPE_SERIE.equals(item.contentType)) {
				// For series, the series name and episode title are joined with a space before the
				// same cleanup.
				title = item.contentSerieName+" "+item.contentEpisodeTitle;
				title = title.replaceAll("\\?","").replaceAll("\\*","").replaceAll("\\:","-").replaceAll("[/\\\\]","-");
			}
			// The extension is taken from the video URL and appended to the cleaned title.
			String filename = title + PluginTools.getExtensionFromURL(item.url);
			Log.d("Navigation.getNextItems","filename="+filename);
					
			DownloadManager downloadmanager = Api.getDownloadManager();
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.url));
			request.setTitle(title);
			request.setDescription(filename);

			// Saves under the public Downloads directory, where getViewForSelectedItem and the
			// downloads branch look for the file by name.
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
			// enqueue returns the id that the downloads branch later uses to query progress.
			long id=downloadmanager.enqueue(request);
			
			// The stored copy gets the action descarga, so selecting it opens the play-and-delete
			// menu above, and it keeps the id as text in extra. This branch leaves the returned
			// list empty.
			Item newItem = new Item( item.toStringArray() );
			newItem.setTitle(title);
			newItem.setAction("descarga");
			newItem.setExtra(id+"");
			Api.addItemToDownloads(newItem,filename);
		} else {
		try {
			Log.d("Navigation.getNextItems","Instanciando canal "+item.channel+", accion="+item.action);
			
			// Maps a channel name to a class name by upper-casing its first letter. For example,
			// "mychannel" becomes info.zalrotix.channels.Mychannel, and the public static method
			// named after the action, taking an Item, is invoked with a null receiver.
			String channelClassName = Character.toUpperCase(item.channel.charAt(0))+item.channel.substring(1);
			Log.d("Navigation.getNextItems","channelClassName="+channelClassName);
			
			Class<?> channelClass = Class.forName("info.zalrotix.channels."+channelClassName);
			
			Method actionMethod = channelClass.getMethod(item.action, Item.class);
			itemlist = (Itemlist) actionMethod.invoke(null, item);
			
			
			} catch (Exception e) {
				// Missing classes or methods and exceptions thrown inside the channel method all
				// end here; they are logged and the list stays empty.
				Log.e("Navigation.getNextItems","Error al instanciar canal",e);
			}
		}

		// Children inherit the parent's content channel when the parent has one. They get the
		// parent's fanart and background colour only when their own fanart is empty. The root
		// menu, which has a null Item, is left as built.
		if (item!=null) {
			for (Item child : itemlist.getArrayList()) {
				if (!"".equals(item.contentChannel))
					child.contentChannel = item.contentChannel;
					
				if ("".equals(child.fanart)) {
					child.fanart = item.fanart;
					child.fanartBackground = item.fanartBackground;
				}
			}			
		}

		Log.d("Navigation.getNextItems","-> itemlist de "+itemlist.size()+" elementos");
		return itemlist;
		
	}
	
	/**
	 * Runs every server connector's link finder over the same page text and joins their matches in
	 * this fixed order, so results are grouped by server. A connector that finds nothing adds
	 * nothing, and nothing here catches exceptions from the finders.
	 */
	public static Itemlist findvideos(String data) {
		Itemlist itemlist = new Itemlist();
		
        itemlist.getArrayList().addAll( Allmyvideos.findVideos(data).getArrayList() );
        itemlist.getArrayList().addAll( Divxstage.findVideos(data).getArrayList() );
        itemlist.getArrayList().addAll( Movshare.findVideos(data).getArrayList() );
        itemlist.getArrayList().addAll( Netutv.findVideos(data).getArrayList() );
        itemlist.getArrayList().addAll( Netvdz.findVideos(data).getArrayList() );
        itemlist.getArrayList().addAll( Novamov.findVideos(data).getArrayList() );
        itemlist.getArrayList().addAll( Nowvideo.findVideos(data).getArrayList() );
        itemlist.getArrayList().addAll( Powvideo.findVideos(data).getArrayList() );
        itemlist.getArrayList().addAll( Playedto.findVideos(data).getArrayList() );
	    itemlist.getArrayList().addAll( Rutube.findVideos(data).getArrayList() );
	    itemlist.getArrayList().addAll( Streamcloud.findVideos(data).getArrayList() );
	    itemlist.getArrayList().addAll( Streaminto.findVideos(data).getArrayList() );
	    itemlist.getArrayList().addAll( Tumitv.findVideos(data).getArrayList() );
	    itemlist.getArrayList().addAll( Uploaded.findVideos(data).getArrayList() );
	    itemlist.getArrayList().addAll( Video4you.findVideos(data).getArrayList() );
	    itemlist.getArrayList().addAll( Videobam.findVideos(data).getArrayList() );
	    itemlist.getArrayList().addAll( Videomega.findVideos(data).getArrayList() );
	    itemlist.getArrayList().addAll( Videoweed.findVideos(data).getArrayList() );
	    itemlist.getArrayList().addAll( Vidspot.findVideos(data).getArrayList() );
	    itemlist.getArrayList().addAll( Vk.findVideos(data).getArrayList() );

		return itemlist;
	}
}
