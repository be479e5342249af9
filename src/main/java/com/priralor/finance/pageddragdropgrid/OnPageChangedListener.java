package com.priralor.finance.pageddragdropgrid;

/**
 * Callback interface when the current page is changed
 *
 */
public interface OnPageChangedListener {
	/**
	 * Called when the current page is changed
	 * 
	 * @param gridView reference to the {@link PagedDragDropGrid} instance
	 * @param currentPage the current page
	 */
	void onPageChanged(PagedDragDropGrid gridView, int currentPage);
}
