/*
 * Builds the list of items that a menu screen shows next, choosing what to do from the selected
 * item's channel and action. A null item yields the root menu. Items whose channel is navigation
 * are handled here: fixed menus, favorites, the download list with live DownloadManager status,
 * video lookup on servers, and starting downloads. Any other channel is resolved by reflection to
 * a static method of a channel class named after it. After dispatch, items reached through a
 * findvideos or play action inherit the caller's full title.
 */
package info.quatevel.commons;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import info.quatevel.servers.Allmyvideos;
import info.quatevel.servers.Divxstage;
import info.quatevel.servers.Magnovideo;
import info.quatevel.servers.Novamov;
import info.quatevel.servers.Nowvideo;
import info.quatevel.servers.Playedto;
import info.quatevel.servers.Putlocker;
import info.quatevel.servers.ServerException;
import info.quatevel.servers.Streamcloud;
import info.quatevel.servers.Vk;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Navigation {
	
	/**
	 * Every branch starts from or replaces a fresh list. Branches that only act, such as deleting
	 * or starting a download, return it empty, as does a reflection failure. Example: channel abc
	 * with action mainlist ends in the else branch and calls
	 * info.quatevel.zalrotix.channels.Abc.mainlist(item).
	 */
	public static ArrayList<Item> getNextItems(Item item) {
		
		Log.d("Navigation.getNextItems", "item="+item);
		
		ArrayList<Item> itemlist = new ArrayList<Item>();
		 
		if (item==null) {

			// Ayuda and Configuración have no dedicated branch below, so selecting either falls
			// through to the reflection lookup.
			itemlist.add(new Item( "navigation" , "canales" , "Canales" , "" , "thumb_canales" , "" , ""));
			itemlist.add(new Item( "navigation" , "descargas" , "Descargas" , "" , "thumb_descargas" , "" , ""));
			itemlist.add(new Item( "navigation" , "favoritos" , "Favoritos" , "" , "thumb_favoritos" , "" , "" ));
			itemlist.add(new Item( "ayuda" , "mainlist" , "Ayuda" , "" , "thumb_ayuda" , "" , "" ));
			itemlist.add(new Item( "navigation" , "configuracion" , "Configuración" , "" , "thumb_configuracion" , "" , "" ));
			
		}else if ("navigation".equals(item.channel) && "canales".equals(item.action)){
			
			itemlist.add(new Item( "animeflv" , "mainlist" , "AnimeFLV" , "" , "http://zalrotix.mimediacenter.info/squares/animeflv.png" , "" , "" ));
			itemlist.add(new Item( "cinetube" , "mainlist" , "Cinetube" , "" , "http://zalrotix.mimediacenter.info/squares/cinetube.png" , "" , "" ));
			itemlist.add(new Item( "divxatope" , "mainlist" , "Divxatope" , "" , "http://zalrotix.mimediacenter.info/squares/divxatope.png" , "" , "" ));
			itemlist.add(new Item( "documaniatv" , "mainlist" , "Documania TV" , "" , "http://zalrotix.mimediacenter.info/squares/documaniatv.png" , "" , "" ));
			itemlist.add(new Item( "pelis24" , "mainlist" , "Pelis24" , "" , "http://zalrotix.mimediacenter.info/squares/pelis24.png" , "" , "" ));
			itemlist.add(new Item( "seriesdanko" , "mainlist" , "Seriesdanko" , "" , "http://zalrotix.mimediacenter.info/squares/seriesdanko.png" , "" , "" ));
			itemlist.add(new Item( "shurweb" , "mainlist" , "Shurweb" , "" , "http://zalrotix.mimediacenter.info/squares/shurweb.png" , "" , "" ));

		}else if ("navigation".equals(item.channel) && "favoritos".equals(item.action)){
			
			// The favorites list is returned as Core gives it, with no status check or cleanup.
			itemlist = Core.getItemsFromFavoritesFolder();
		
		}else if ("navigation".equals(item.channel) && "descargas".equals(item.action)){
			
			ArrayList<Item> newItemlist = Core.getItemsFromDownloadFolder();
			
			for (Item newItem : newItemlist){
				
				// Calcula la ruta del archivo
		        File movieFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), newItem.url);
		        
		        // pending becomes true only for running, paused or pending downloads. It keeps an
		        // entry listed even before its file exists.
		        boolean pending = false;
		        String statusName = "";
		        Log.i("ViewAsListActivity.onClick", "movieFile=" + movieFile);
		        
		        // An empty extra means no DownloadManager id was recorded, so only the file check
		        // below decides whether the entry stays.
		        if (!"".equals(newItem.extra)){
		            
		        	// Buscamos la descarga en el gestor de descargas
		            DownloadManager dm = App.getDownloadManager();

		            DownloadManager.Query query = new DownloadManager.Query();
		            // extra must hold the numeric id that the download branch stores. A
		            // non-numeric value throws NumberFormatException, which this branch does not
		            // catch.
		            query.setFilterById(Long.parseLong(newItem.extra));
		            Cursor c = dm.query(query);
		            
		            // An id the manager no longer knows gives an empty cursor, leaving the title
		            // unchanged and pending false.
		            if (c.moveToFirst()) {
		              int sizeIndex = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
		              int downloadedIndex = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
		              int size = c.getInt(sizeIndex);
		              int downloaded = c.getInt(downloadedIndex);
		              int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		              switch (status) {
		              case DownloadManager.STATUS_RUNNING:
		            	  statusName = "En curso";
		            	  pending = true;
		            	  break;
		              case DownloadManager.STATUS_PAUSED:
		            	  statusName = "Pausada";
		            	  pending = true;
		            	  break;
		              case DownloadManager.STATUS_PENDING:
		            	  statusName = "Pendiente";
		            	  pending = true;
		            	  break;
		              case DownloadManager.STATUS_FAILED:
		            	  statusName = "Fallida";
		            	  break;
		              case DownloadManager.STATUS_SUCCESSFUL:
		            	  statusName = "Completada";
		            	  break;
		              }
		              // A status not matched above leaves statusName empty, so the title gains "
		              // ()".
		              newItem.title = newItem.title + " ("+statusName+")";
		              
		            }
		            // The cursor is closed whether or not a row was found, so each pass of the
		            // loop releases its own query.
		            c.close();
		            
		        }
		        // Example: a finished download whose file was deleted is removed from the stored
		        // downloads and not shown, while a running one with no file yet stays listed.
		        if(!movieFile.exists() && !pending) {
	
		        	newItem.title = newItem.title + "(PARA BORRAR)";
		        	Core.removeItemFromDownloads(newItem);
		        	
		        }else{
		        	itemlist.add(newItem);
		        }
			}
			
		}else if ("navigation".equals(item.channel) && "findvideos".equals(item.action)){
			
			// The page at item.url is fetched once and then scanned by every server parser in
			// findvideos.
			itemlist = findvideos(PluginTools.read(item.url));
			
		}else if ("navigation".equals(item.channel) && "descarga".equals(item.action)){
			
			// Both options are built from the selected download's string array and then given a
			// new channel, action, title and thumbnail.
			Item ver = new Item(item.toStringArray());
			ver.setThumbnail("thumb_nofolder");
			ver.setChannel("navigation");
			ver.setAction("playable");
			ver.setTitle("Ver el vídeo");
			itemlist.add(ver);
			
			Item descargar = new Item(item.toStringArray());
			descargar.setThumbnail("thumb_borrar");
			descargar.setChannel("navigation");
			descargar.setAction("borrar_descarga");
			descargar.setTitle("Borrar esta descarga");
			itemlist.add(descargar);

		}else if ("navigation".equals(item.channel) && "borrar_descarga".equals(item.action)){
			
			// Nothing is added after the removal, so the caller receives an empty list.
			Core.removeItemFromDownloads(item);
			
		}else if ("navigation".equals(item.channel) && "play".equals(item.action)){
			
			try{
				// A server with no match here leaves the list empty, so the loop does nothing and
				// no download entry is added.
				if ("vk".equals(item.server)) 
					itemlist = Vk.getVideoUrl(item.url);
				else if("putlocker".equals(item.server))
					itemlist = Putlocker.getVideoUrl(item.url);
				else if("streamcloud".equals(item.server))
					itemlist = Streamcloud.getVideoUrl(item.url);
				else if("divxstage".equals(item.server))
					itemlist = Divxstage.getVideoUrl(item.url);
				else if("novamov".equals(item.server))
					itemlist = Novamov.getVideoUrl(item.url);
				else if("magnovideo".equals(item.server))
					itemlist = Magnovideo.getVideoUrl(item.url);
				else if("nowvideo".equals(item.server))
					itemlist = Nowvideo.getVideoUrl(item.url);
				else if("allmyvideos".equals(item.server))
					itemlist = Allmyvideos.getVideoUrl(item.url);
				else if("playedto".equals(item.server))
					itemlist = Playedto.getVideoUrl(item.url);
				
				// Prefixes each resolved link, so a link titled 360p becomes Ver el vídeo 360p.
				for (Item videoitem : itemlist){
					videoitem.title = "Ver el vídeo " + videoitem.title;
				}
				
				if (itemlist.size() > 0 ){

					// The download entry copies the last link in the list, so that link's url is
					// the one downloaded.
					Item descargar = new Item(itemlist.get(itemlist.size()-1).toStringArray());
					descargar.setThumbnail("thumb_descargas");
					descargar.setChannel("navigation");
					descargar.setAction("download");
					descargar.setTitle("Descargar el vídeo");
					itemlist.add(descargar);
				}
				
			}catch(ServerException e){
				Log.e("Navigation.getNextItems", "." , e);
				// On failure, any partial list is discarded and replaced by a single entry whose
				// title is the exception message and whose action points back at findvideos.
				itemlist = new ArrayList<Item>();
				itemlist.add(new Item( "navigation" , "findvideos" , e.getMessage() , "" , "" , "" , "" , false));
			}catch(Exception e){
				Log.e("Navigation.getNextItems", "." , e);
				itemlist = new ArrayList<Item>();
				itemlist.add(new Item( "navigation" , "findvideos" , e.getMessage() , "" , "" , "" , "" , false));
			}

		}else if ("navigation".equals(item.channel) && "download".equals(item.action)){
			
        	// Removes characters that are invalid in file names; for example "Serie: 1x01?"
        	// becomes "Serie- 1x01", and slashes become dashes so the file stays in Downloads.
        	String cleanTitle = item.fullTitle.replaceAll("\\?","").replaceAll("\\*","").replaceAll("\\:","-").replaceAll("[/\\\\]","-");
			String filename = cleanTitle + PluginTools.getExtensionFromURL(item.url);
			Log.d("Navigation.getNextItems", "filename=" + filename);
			
            // Inicia la descarga
            
            DownloadManager dm = App.getDownloadManager();
            // The manager saves the file into the public Downloads directory under filename, the
            // same directory the descargas branch later checks.
            DownloadManager.Request request = new DownloadManager.Request( Uri.parse(item.url));
            request.setTitle(cleanTitle);
            request.setDescription(filename);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
            // enqueue returns the manager's id. It is kept in extra so the descargas branch can
            // query the download's status.
            long id = dm.enqueue(request);

            // Lo almacena en local
            Item newItem = new Item(item.toStringArray());
            newItem.setTitle(cleanTitle);
            // Stored with action descarga, so choosing it later opens the watch/delete submenu
            // built above.
            newItem.setAction("descarga");
            newItem.setExtra(id+"");
            // This branch adds nothing to the returned list; the stored entry appears the next
            // time descargas is opened.
            Core.addItemToDownloads(newItem, filename);
            
		}else{

			try {
				// The first letter is upper-cased to match the class name, so channel abc maps to
				// class Abc.
				String channelClassName = Character.toUpperCase(item.channel.charAt(0)) + item.channel.substring(1);
				Class<?> channelClass = Class.forName("info.quatevel.zalrotix.channels." + channelClassName);
				Method actionMethod = channelClass.getMethod(item.action, Item.class); 
				// Calling invoke with a null receiver requires the method to be static. The result
				// is cast, unchecked, to a list of items.
				itemlist = (ArrayList<Item>) (actionMethod.invoke(null,item));
			} catch (Exception e) {
				// Any failure, from a missing class or method to an exception inside the channel
				// method, is only logged, and the empty list is returned.
				Log.e("Navigation.getNextItems", "Error al instanciar canal", e);
			} 
			
		}
		
		// En cualquier caso se conserva el fulltitle
		if (item != null && ("findvideos".equals(item.action) || "play".equals(item.action))){
			
			// The test matches the action alone, whatever the channel, so channel methods named
			// findvideos or play also pass the title on. An empty fullTitle falls back to the
			// parent's title.
			for (Item videoitem : itemlist){
				if (item.fullTitle.equals("")){
					videoitem.fullTitle = item.title;
				}else{
					videoitem.fullTitle = item.fullTitle;
				}
				
				Log.d("Navigation.getNextItems", "item renombrado=" + videoitem);
			}
			
		}
		
		Log.d("Navigation.getNextItems", "-> itemlist de " + itemlist.size() + " elementos");
		
		return itemlist;
	}

	/**
	 * Results are appended in this fixed server order. Links found by more than one parser are
	 * kept as separate entries.
	 */
	public static ArrayList<Item> findvideos(String body) {
		
		ArrayList<Item> itemlist = new ArrayList<Item>();
		
		itemlist.addAll(Vk.findVideos(body));
		itemlist.addAll(Nowvideo.findVideos(body));
		itemlist.addAll(Allmyvideos.findVideos(body));
		itemlist.addAll(Putlocker.findVideos(body));
		itemlist.addAll(Divxstage.findVideos(body));
		itemlist.addAll(Novamov.findVideos(body));
		itemlist.addAll(Magnovideo.findVideos(body));
		itemlist.addAll(Playedto.findVideos(body));
		return itemlist;
	}
	
}
