package com.priralor.finance.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One page of the favourites grid. It works on the list it is given, so a reorder or a removal
 * shows in the caller's list too.
 */
public class GridPage {
	private List<GridItem> items = new ArrayList<GridItem>();

	public List<GridItem> getItems() {
		return items;
	}

	public void setItems(List<GridItem> items) {
		this.items = items;
	}

	public void swapItems(int indexA, int indexB) {
		Collections.swap(items, indexA, indexB);
	}

	public GridItem removeItem(int index) {
		return items.remove(index);
	}

	public void addItem(GridItem item) {
		items.add(item);
	}

	public void deleteItem(int index) {
		items.remove(index);
	}
}
