package info.quatevel.zalrotix.commons;

import java.util.Comparator;

/**
 * Ordena los items por su título
 */
public class ItemComparator implements Comparator<Item> {

	@Override
	public int compare(Item item1, Item item2) {
		return item1.title.compareToIgnoreCase(item2.title);
	}
}
