package com.priralor.finance.pageddragdropgrid;

import android.view.View;

/**
 * An object that provides access to the data represented in the {@link PagedDragDropGrid}
 * 
 */
public interface PagedDragDropGridAdapter {
	int AUTOMATIC = -1;
	/**
	 * If the deletion zone requires user to move the item to the top of the view.
	 */
	public static final int TOP = 1;
	/**
	 * If the deletion zone requires user to move the item to the bottom of the view.
	 */
	public static final int BOTTOM = 2;

	/**
	 * Returns the number of pages
	 * @return the number of pages
	 */
	int pageCount();
	/**
	 * Returns the number of columns in a page
	 * @return the number of columns in a page
	 */
	int columnCount();
	/**
	 * Returns the number of rows in a page
	 * @return the number of rows in a page
	 */
	int rowCount();
	/**
	 * Returns the number of items in a page
	 * @param page which page
	 * @return the number of items in a page
	 */
	int itemCountInPage(int page);
	/**
	 * Returns the view of an item, identified by its page and its index in the page
	 * @param page the page
	 * @param index index of the item
	 * @return the view of the item
	 */
	View view(int page, int index);
	/**
	 * Swap the items in a page, identified by their indices
	 * @param page the page
	 * @param indexOne index of the first item
	 * @param indexTwo index of the second item
	 */
	void swapItems(int page, int indexOne, int indexTwo);
	/**
	 * Move an item of a page to the next page
	 * @param page the page
	 * @param index index of the item
	 */
	void moveItemToNextPage(int page, int index);
	/**
	 * Move an item of a page to the previous page
	 * @param page the page
	 * @param index index of the item
	 */
	void moveItemToPreviousPage(int page, int index);

	/**
	 * Whether to show the remove drop zone (i.e. the drop zone for deleting an item)
	 * @return true if the remove drop zone is shown
	 */
	boolean showRemoveDropZone();
	/**
	 * The location of the deletion zone.  The location could be:
	 * <ul>
	 * <li>
	 * {@link #AUTOMATIC}/-1: inferred from the orientation<br/>
	 * orientation == {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE landscape}: {@link #BOTTOM}<br/>
	 * orientation != {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE landscape}: {@link #TOP}
	 * </li>
	 * 	<li>{@link #TOP}
	 * 	<li>{@link #BOTTOM}</li>
	 * @return the location of the deletion zone
	 */
	int deleteDropZoneLocation();
	
	void deleteItem(int page, int index);
	
	void printLayout();
}
