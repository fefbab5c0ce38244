/*
 * Wraps one ArrayList of Item. getArrayList hands out the list itself and setArrayList stores the
 * given one, so changes through either reference show in both. extend(Itemlist) appends another
 * list's items through extend(ArrayList).
 */
package info.quatevel.zalrotix.commons;

import java.util.ArrayList;

/**
 * An itemlist is an list of items
 *
 */
public class Itemlist {
    private ArrayList<Item> arrayList = new ArrayList<Item>();

    public void add(Item item)
    {
        arrayList.add(item);
    }

    public long size()
    {
        return this.arrayList.size();
    }

    public ArrayList<Item> getArrayList() {
        return this.arrayList;
    }

    public void setArrayList(ArrayList<Item> arrayList) {
        this.arrayList = arrayList;
    }

    public void extend(ArrayList<Item> arrayList)
    {
        this.arrayList.addAll(arrayList);
    }

    public void extend(Itemlist itemlist)
    {
        this.extend(itemlist.getArrayList());
    }

}
