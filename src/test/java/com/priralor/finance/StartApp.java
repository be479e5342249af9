package com.priralor.finance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.priralor.finance.adapter.IFutureHomeGridItemAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.ApiServer;

/**
 * Starts the program (README.md): the stand-in server, then LoadingActivity under Robolectric
 * through to MainActivity, and prints what the main screen shows: the tab labels (the lit one in
 * brackets) and the home tab's favourites with their prices. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	static final int[][] TILES = { { R.id.name, R.id.sell }, { R.id.name2, R.id.sell2 }, { R.id.name3, R.id.sell3 } };

	@Test
	public void start() throws Exception {
		ApiServer.startOnce();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, StartTest.load(loading)).setup().get();
		System.out.println("Tabs: " + String.join("  ", StartTest.tabs(main)));
		System.out.println("Favourites:");
		for (String tile : favourites(main)) {
			System.out.println("  " + tile);
		}
	}

	/** The home grid's tiles, "name price", once the quotes have come. */
	static java.util.List<String> favourites(MainActivity main) throws InterruptedException {
		java.util.List<String> tiles = new java.util.ArrayList<String>();
		for (int wait = 0; wait < 500 && (tiles.isEmpty() || tiles.get(0).endsWith(" ")); wait++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
			tiles.clear();
			ListView grid = grid((ViewGroup) main.findViewById(R.id.viewpager));
			ListAdapter adapter = grid == null ? null : grid.getAdapter();
			for (int row = 0; adapter != null && row < adapter.getCount(); row++) {
				View view = adapter.getView(row, null, grid);
				for (int[] tile : TILES) {
					TextView name = (TextView) view.findViewById(tile[0]);
					if (name.getText().length() > 0) {
						tiles.add(name.getText() + " " + ((TextView) view.findViewById(tile[1])).getText());
					}
				}
			}
		}
		return tiles;
	}

	private static ListView grid(ViewGroup pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.home_listview);
			if (list != null && list.getAdapter() instanceof IFutureHomeGridItemAdapter) {
				return list;
			}
		}
		return null;
	}
}
