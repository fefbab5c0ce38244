/*
 * Help channel whose mainlist offers a single "Proximamente" entry. That entry's action names
 * proximamente, which fetches nothing and returns an empty Itemlist.
 */
package info.zalrotix.channels;

import android.util.Log;

import info.zalrotix.commons.Item;
import info.zalrotix.commons.Itemlist;

public class Ayuda {
	public static String CHANNEL_NAME = "ayuda";

	public static Itemlist mainlist(Item item){
		Log.d("Ayuda.mainlist",".");

		Itemlist itemlist = new Itemlist();
		itemlist.add(new Item(CHANNEL_NAME,"proximamente","Proximamente",""));

		return itemlist;
	}
	
	public static Itemlist proximamente(Item item){
		Log.d("Ayuda.proximamente","item="+item);
		Itemlist itemlist = new Itemlist();
		return itemlist;
	}
}
