/*
 * Growable entity list whose first count slots in the public items array are live; subclasses
 * supply typed arrays through createArray.
 */
package com.pridanix.api.entity;

public abstract class AbstractEntityArray<T extends AbstractEntity>{
	
	public int count;
	public T[] items;

	public AbstractEntityArray(){
		items = createArray(500);
	}
	
	public void add(T entity){
		// When full, grows by 500 slots, so the 501st add copies 500 items into a 1000-slot array.
		if (count >= items.length){
			T[] newItems = createArray(items.length+500);
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}
		items[count] = entity;
		count++;
	}
	
	public void clear(){
		// Only resets count, so old references stay in items and capacity is kept.
		count = 0;
	}
	
	protected abstract T[] createArray(int size);
	
}
