/*
 * Feeds a paged drag-and-drop grid with stock buttons kept in a list of GridPage objects. The
 * constructor puts all the given items on a single page, so the page-move methods do nothing until
 * more pages exist. view builds each cell as a LinearLayout tagged with the stock id that wraps a
 * fixed-width oval label, padded by its column within a row of three. Long clicks on the label are
 * passed to the grid's own onLongClick. Swaps, moves and deletes edit the GridPage item lists in
 * place, at the page and item indexes the grid supplies.
 */
package com.priralor.finance.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralor.finance.R;
import com.priralor.finance.entity.GridItem;
import com.priralor.finance.entity.GridPage;
import com.priralor.finance.pageddragdropgrid.PagedDragDropGrid;
import com.priralor.finance.pageddragdropgrid.PagedDragDropGridAdapter;
import com.priralor.finance.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IFuturePagedDragDropGridAdapter implements PagedDragDropGridAdapter {

	/**
	 * Indexes in this list are the page indexes the grid passes in.
	 */
	List<GridPage> pages = new ArrayList<GridPage>();
	private Context context;
	private PagedDragDropGrid gridview;
	private int defaultWidth;

	public IFuturePagedDragDropGridAdapter(Context context, PagedDragDropGrid gridview, List<GridItem> items, int defaultWidth) {
		super();
		this.context = context;
		this.gridview = gridview;
		this.defaultWidth = defaultWidth;

		GridPage page1 = new GridPage();
		page1.setItems(items);
		pages.add(page1);
	}

	@Override
	public int pageCount() {
		return pages.size();
	}

	private List<GridItem> itemsInPage(int page) {
		// A page index at or past the end yields an empty list instead of throwing, so
		// itemCountInPage reports 0 for it.
		return pages.size() > page ? pages.get(page).getItems() : Collections.<GridItem> emptyList();

	}

	@Override
	public View view(final int page, int index) {
		LinearLayout layout = new LinearLayout(context);
		GridItem item = getItem(page, index);

		String itemName = item.getName();
		// A null name becomes an empty label, so the length check below can still run.
		if (itemName == null) {
			itemName = "";
		}
		TextView label = new TextView(context);
		// The stock id is set as the tag of the outer layout, not of the label.
		layout.setTag(item.getStockid());
		label.setText(itemName);
		if (itemName.length() >= 5) {
			// 文字太多超出范围显示小字
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		} else {
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		}
		label.setTextColor(context.getResources().getColor(R.color.white));
		label.setGravity(Gravity.CENTER);
		label.setBackgroundResource(R.drawable.btn_oval_gradient);
		// The label width is the caller's defaultWidth in pixels and its height is 40dp; the
		// wrapping layout is 41dp high.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(defaultWidth, CommonUtils.dip2px(context, 40));
		label.setLayoutParams(params);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CommonUtils.dip2px(context, 41)));
		// The column comes from index mod 3. Index 4 is column 1 and gets 5dp left and 2dp right
		// padding, while the outer columns get 8dp on their outer edge.
		if (index % 3 == 0) {
			layout.setPadding(CommonUtils.dip2px(context, 8), CommonUtils.dip2px(context, 0), CommonUtils.dip2px(context, 2), CommonUtils.dip2px(context, 0));
		} else if (index % 3 == 1) {
			layout.setPadding(CommonUtils.dip2px(context, 5), CommonUtils.dip2px(context, 0), CommonUtils.dip2px(context, 2), CommonUtils.dip2px(context, 0));
		} else if (index % 3 == 2) {
			layout.setPadding(CommonUtils.dip2px(context, 5), CommonUtils.dip2px(context, 0), CommonUtils.dip2px(context, 8), CommonUtils.dip2px(context, 0));
		}

		label.setClickable(true);
		// The clickable label takes the touch, so its long click is forwarded so that the grid's
		// own long-click handling still runs.
		label.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return gridview.onLongClick(v);
			}
		});
		layout.addView(label);
		return layout;
	}

	private GridItem getItem(int page, int index) {
		List<GridItem> items = itemsInPage(page);
		return items.get(index);
	}

	@Override
	public int rowCount() {
		return AUTOMATIC;
	}

	@Override
	public int columnCount() {
		return AUTOMATIC;
	}

	@Override
	public int itemCountInPage(int page) {
		return itemsInPage(page).size();
	}

	@Override
	public void printLayout() {

		int pageNumber = 0;

		for (GridPage page : pages) {
			Log.d("Page", Integer.toString(pageNumber++));

			for (GridItem item : page.getItems()) {
				Log.d("Item", Long.toString(item.getId()));

			}
		}

	}

	private GridPage getPage(int pageIndex) {
		return pages.get(pageIndex);
	}

	@Override
	public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
		GridPage page = getPage(pageIndex);
		page.swapItems(itemIndexA, itemIndexB);
	}

	@Override
	public void moveItemToPreviousPage(int pageIndex, int itemIndex) {
		// On page 0 there is no left page and nothing moves; otherwise the item is removed from
		// its page and added to the left page.
		int leftPageIndex = pageIndex - 1;
		if (leftPageIndex >= 0) {
			GridPage startpage = getPage(pageIndex);
			GridPage landingPage = getPage(leftPageIndex);

			GridItem item = startpage.removeItem(itemIndex);
			landingPage.addItem(item);

		}

	}

	@Override
	public void moveItemToNextPage(int pageIndex, int itemIndex) {
		int rightPageIndex = pageIndex + 1;
		// On the last page nothing moves.
		if (rightPageIndex < pageCount()) {
			GridPage startpage = getPage(pageIndex);
			GridPage landingPage = getPage(rightPageIndex);

			GridItem item = startpage.removeItem(itemIndex);
			landingPage.addItem(item);

		}

	}

	@Override
	public void deleteItem(int pageIndex, int itemIndex) {
		getPage(pageIndex).deleteItem(itemIndex);

	}

	@Override
	public int deleteDropZoneLocation() {
		// The delete drop zone sits at the bottom, and showRemoveDropZone always asks for it to be
		// shown.
		return BOTTOM;
	}

	@Override
	public boolean showRemoveDropZone() {
		return true;
	}

}
