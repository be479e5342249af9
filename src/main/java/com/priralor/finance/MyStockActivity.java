/*
 * Lets the user edit a watch list of instruments, shown as a drag-and-drop grid above a paged list
 * of exchanges from which more can be added. onCreate loads the saved list for the account kept in
 * preferences into items, sizes the grid by its row count, and starts initData. initData refreshes
 * the exchanges in the background and strips from each exchange's stock list anything already in
 * the grid. Tapping a grid cell moves that stock back to its exchange's list, and the add handler
 * does the reverse; both rebuild the grid adapter. Leaving through the back button or back key
 * calls save, which stores the list and, for a non-empty account, uploads the comma-joined ids.
 */
package com.priralor.finance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.priralor.finance.adapter.IFutureHomeNavViewPagerAdapter;
import com.priralor.finance.adapter.IFutureMyStockViewPagerAdapter;
import com.priralor.finance.adapter.IFuturePagedDragDropGridAdapter;
import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.BourseVO;
import com.priralor.finance.entity.GridItem;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.fragment.IFutureHomeFragment;
import com.priralor.finance.pageddragdropgrid.PagedDragDropGrid;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选列表编辑页面
 */
@SuppressLint("NewApi")
public class MyStockActivity extends FragmentActivity {
	public static  Typeface tScoreBoard;
	/**
	 * Cell width in pixels: device width minus 40dp, split into three columns.
	 */
	int defaultWidth;
	public Context context;
	public PagedDragDropGrid gridview; 
	
	
	/**
	 * Grid height in pixels, 50dp for each row of three cells, recomputed whenever items changes
	 * size.
	 */
	int defaultHeight;
	SharedPreferences sp;
	IFuturePagedDragDropGridAdapter adapter;
	/**
	 * Ordered grid contents, shared by the grid adapter, both handlers, the background load and
	 * save.
	 */
	List<GridItem> items = new ArrayList<GridItem>();
	private LinearLayout gridlayout;
	
	
	/**
	 * Both lists receive the same exchange objects, so pruning the stock lists reached through
	 * tempBourseVOlist also changes those seen through bourseVOlist.
	 */
	private List<BourseVO> bourseVOlist = new ArrayList<BourseVO>();
	private List<BourseVO> tempBourseVOlist = new ArrayList<BourseVO>();
	
	
	private ViewPager mViewPager;
	private ViewPager mNavViewPager;
	/**
	 * Static exchange names for the navigation pager, rewritten on the background thread by
	 * initData.
	 */
	public   static  ArrayList<String> titleList = new   ArrayList<String> ();
	private IFutureMyStockViewPagerAdapter mAdapter;
	private IFutureHomeNavViewPagerAdapter mNavAdapter;
	/**
	 * Current load task; initData cancels and replaces it on each call.
	 */
	private  AsyncTask<Void, Void, String> receiveDataTask;
	/**
	 * Sequence number given to added items; it starts at 1 and grows by one per stored item, so
	 * with 4 stored items it is 5.
	 */
	int index = 1;
	/**
	 * Stays empty when no account is stored, and an empty account makes save skip the upload.
	 */
	String account = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_my_stock);
		
		sp = getSharedPreferences("sp_ifuture.sp", Context.MODE_PRIVATE);
		account = sp.getString("ACCOUNT", "");
			
		context = this;
		gridlayout = (LinearLayout) findViewById(R.id.gridlayout);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mNavViewPager = (ViewPager) findViewById(R.id.navviewpager);
		
		final SQLiteDatabase db = DatabaseHelper.open(context);
		List<MyStockVO> mystocks = DatabaseHelper.getMyStockList(db,account);
		for(MyStockVO mystock:mystocks){
			index++;
			items.add(new GridItem(mystock.getSeqNo(),mystock.getSeqNo(), mystock.getStockId(),mystock.getStockName(),R.drawable.ic_launcher,mystock.getBourseCode()));
		}
		
		// Row count is size divided by 3, rounded up: 7 items give 2 + 1 = 3 rows, 6 items give
		// exactly 2.
		int rows = items.size()%3==0?items.size()/3:items.size()/3+1;
		defaultWidth = (Constants.DEVICE_WIDTH-CommonUtils.dip2px(this, 40))/3;
		defaultHeight = CommonUtils.dip2px(this, 50)*rows;
		
		// The grid takes its height in the constructor, so the height has to be computed first.
		gridview = new PagedDragDropGrid(this,defaultHeight);
		gridlayout.addView(gridview, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		adapter = new IFuturePagedDragDropGridAdapter(this, gridview, items,defaultWidth);
		gridview.setAdapter(adapter);
		// The tapped view's tag carries the stock id of the cell to remove.
		gridview.setClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// At least one item always remains; removing the last one is refused with a
				// message.
				if (items.size()<=1) {
					Toast.makeText(context, R.string.msg_error_last, Toast.LENGTH_SHORT).show();
				}else{
					if (view.getTag() != null) {
						String removeId = (String) view.getTag();
						for (GridItem item : items) {
							if (item.getStockid() == removeId) {
								items.remove(item);
								// Gives the removed stock back to the first exchange with the same
								// bourse code, so it shows up again on that exchange's page and
								// can be re-added.
								for (int i = 0; i < tempBourseVOlist.size(); i++) {
									// 获得交易所集合
									String bourseCode = tempBourseVOlist.get(i).getBourseCode();
									if(bourseCode.equals(item.getBoursecode())){
										MyStockVO mystockvo = new MyStockVO();
										mystockvo.setStockId(item.getStockid());
										mystockvo.setStockName(item.getName());
										mystockvo.setBourseCode(item.getBoursecode());
										tempBourseVOlist.get(i).getStockList().add(mystockvo);
										break;
									}
								}
								// Leaving the for-each right after items.remove avoids a
								// ConcurrentModificationException from the next iteration.
								break;
							}
						}
						
						// mAdapter stays null until the background load has finished, so the
						// exchange pages may not exist yet.
						if (mAdapter!=null) {
							mAdapter.notifyDataSetChanged();
						}
						
						int rows = items.size()%3==0?items.size()/3:items.size()/3+1;
						defaultHeight = CommonUtils.dip2px(MyStockActivity.this, 50)*rows;
						// A fresh adapter with the new height replaces the old one instead of
						// updating it in place.
						adapter = new IFuturePagedDragDropGridAdapter(MyStockActivity.this, gridview, items,defaultWidth);
						gridview.setAdapter(adapter);
						gridview.setDefaultHeight(defaultHeight);
						gridview.notifyDataSetChanged();
					}
				}
			}
		});
		
		findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
				finish();
			}
		});
		
		initData();
	}
	
	/**
	 * Message codes: what 1 moves the content pager to arg1, what 0 moves it to the first page,
	 * and what 2 syncs the navigation pager. The navigation pager is treated as four titles per
	 * page, so position 9 gives page 9/4 = 2.
	 */
	private   Handler mHandler=  new  Handler(){
	     @Override
	     public   void  handleMessage(Message msg) {
	         super .handleMessage(msg);
	         int  postion=msg.arg1;
	         if (msg.what==1) {
	        	 mViewPager.setCurrentItem(postion);
			}else if(msg.what==2){
				if (postion/4!=mNavViewPager.getCurrentItem()) {
					mNavViewPager.setCurrentItem(postion/4);
					mNavAdapter.setSelectedPosition(postion);
				}else{
					mNavAdapter.setSelectedPosition(postion);
				}
			}else if(msg.what==0){
				mViewPager.setCurrentItem(0);
			}
	     }
	};
	
	/**
	 * Receives additions from the exchange pages as a bundle holding stockId, name and boursecode.
	 */
	private Handler mAddStockHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				String stockId = (String) data.get("stockId");
				String name = data.getString("name");
				String boursecode = data.getString("boursecode");
				
				boolean isAddedBofore = false;
				// A stock already in the grid, matched by id, is not added twice.
				for (GridItem item : items) {
					if (item.getStockid().equals(stockId)) {
						isAddedBofore = true;
						break;
					}
				}
				if(isAddedBofore){
					Toast.makeText(context, "你已经添加过"+name, Toast.LENGTH_SHORT).show();
				}else{
					// The new item takes the current index as both of its sequence values.
					items.add(new GridItem(index, index,stockId,name,R.drawable.ic_launcher,boursecode));
					int rows = items.size()%3==0?items.size()/3:items.size()/3+1;
					defaultHeight = CommonUtils.dip2px(MyStockActivity.this, 50)*rows;
					adapter = new IFuturePagedDragDropGridAdapter(MyStockActivity.this, gridview, items,defaultWidth);
					gridview.setAdapter(adapter);
					gridview.setDefaultHeight(defaultHeight);
					gridview.notifyDataSetChanged();
					
					
					// Removes every grid id from every exchange's stock list, which drops the new
					// stock from its page.
					if (tempBourseVOlist.size()>0) {
						for (int i = 0; i < tempBourseVOlist.size(); i++) {
							// 获得交易所集合
							List<MyStockVO> stockList = tempBourseVOlist.get(i).getStockList();
							int j = 0;
							while(j < stockList.size()){
								boolean isfixed = false;
								for (GridItem item : items) {
									String dragStockId = item.getStockid();
									String stockItemId = stockList.get(j).getStockId();
									if(dragStockId.equals(stockItemId)){
										stockList.remove(j);
										isfixed = true;
										break;
									}
								}
								
								// j only advances when nothing was removed, because a removal
								// shifts the next element down into position j.
								if (!isfixed) {
									j++;
								}
							}
						}
					}
					
					if (mAdapter!=null) {
						mAdapter.notifyDataSetChanged();
					}
					
				}
				

			}
	};

	/**
	 * Comma-joined ids kept in a field so the upload task created in save can read them.
	 */
	String ids = "";
	
	private void save() {
		SQLiteDatabase db = DatabaseHelper.open(context);
		List<MyStockVO> myStockVOs = new ArrayList<MyStockVO>();
		// Items with ids A, B, C produce "A,B,C".
		ids = "";
		for(GridItem item:items){
			MyStockVO myStockVO = new MyStockVO();
			if(ids.length() > 0){
				ids = ids + "," + item.getStockid();
			}else{
				ids = item.getStockid();
			}
			myStockVO.setAccount(account);
			myStockVO.setStockId(item.getStockid());
			myStockVO.setBourseCode(item.getBoursecode());
			myStockVO.setStockName(item.getName());
			myStockVOs.add(myStockVO);
		}
		// Writes the whole current list for the account.
		DatabaseHelper.insertMyStockVO(db, myStockVOs,account);
		
		//向服务器上传自己的关注列表
		if (!"".equals(account)) {
			new AsyncTask<Void, Void, String>(){
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected String doInBackground(Void... params) {
					return HTTPRequestHelper.setFocusFuture(account, ids);
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
				}
			}.execute(null, null, null);
		}
		
		//通知主页刷新数据
		IFutureHomeFragment.isFromAdd = true;
	}
	
	private void initData() {
		// Cancels any earlier load that is still running before a new one starts.
		if (receiveDataTask!=null&&!receiveDataTask.isCancelled()) {
			receiveDataTask.cancel(true);
			receiveDataTask = null;
		}
		
		receiveDataTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Requests the exchange list, then reads the exchanges from the local database.
				HTTPRequestHelper.getBourseList(context);
				
				final SQLiteDatabase db = DatabaseHelper.open(MyStockActivity.this);
				List<BourseVO> localbourseList = DatabaseHelper.getBourseList(db);
				// These lists, and titleList, are filled here on the background thread; the
				// adapters are only built afterwards in onPostExecute.
				bourseVOlist.clear();
				tempBourseVOlist.clear();
				bourseVOlist.addAll(localbourseList);
				tempBourseVOlist.addAll(localbourseList);
				
				// Titles are replaced only when at least one exchange came back, so an empty
				// result keeps the earlier titles.
				if (bourseVOlist.size()>0) {
					titleList.clear();
					for (int i = 0; i < bourseVOlist.size(); i++) {
						titleList.add(bourseVOlist.get(i).getBourseName());
					}
				}
				
				if (tempBourseVOlist.size()>0) {
					for (int i = 0; i < tempBourseVOlist.size(); i++) {
						// 获得交易所集合
						List<MyStockVO> stockList = tempBourseVOlist.get(i).getStockList();
						int j = 0;
						// Same pruning as the add handler: exchange pages offer only stocks not
						// yet in the grid.
						while(j < stockList.size()){
							boolean isfixed = false;
							for (GridItem item : items) {
								String dragStockId = item.getStockid();
								String stockItemId = stockList.get(j).getStockId();
								if(dragStockId.equals(stockItemId)){
									stockList.remove(j);
									isfixed = true;
									break;
								}
							}
							
							if (!isfixed) {
								j++;
							}
						}
					}
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The adapters are built on the UI thread; the add handler and nav handler let
				// their pages post additions and selections back here.
				mAdapter = new IFutureMyStockViewPagerAdapter(context,tempBourseVOlist,mAddStockHandler);
				mNavAdapter = new IFutureHomeNavViewPagerAdapter(context,titleList,mHandler);
				mNavViewPager.setAdapter(mNavAdapter);
				mViewPager.setAdapter(mAdapter);
				
				mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}

					// Each page change sends what 2 so the navigation pager follows the content
					// pager.
					@Override
					public void onPageSelected(int position) {
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = position;
						mHandler.sendMessage(msg);
					}
					
				});
			}
		};
		
		receiveDataTask.execute(null, null, null);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key saves and finishes exactly like the on-screen back button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			save();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
