/*
 * Help channel with a one-entry menu whose action, proximamente, names the method below, which
 * returns an empty list.
 */
package info.quatevel.zalrotix.channels;

import android.util.Log;

import info.quatevel.zalrotix.commons.Item;
import info.quatevel.zalrotix.commons.Itemlist;

public class Ayuda {

	public static String CHANNEL_NAME = "ayuda";
	
	public static Itemlist mainlist(Item item) {
		Log.d("Ayuda.mainlist",".");
		
		Itemlist itemlist = new Itemlist();
		itemlist.add( new Item(CHANNEL_NAME, "proximamente", "Proximamente", ""));
		
		return itemlist;
	}
	
	/**
	 * Returns an empty Itemlist whatever item it gets.
	 */
	public static Itemlist proximamente(Item item) {
		Log.d("Ayuda.proximamente", "item="+item);
		Itemlist itemlist = new Itemlist();
		
		return itemlist;
	}
	
}
