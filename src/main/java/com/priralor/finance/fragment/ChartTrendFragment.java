/*
 * Shows a price-trend chart for one product over 24, 48 or 72 hours, with a quote panel that can
 * refresh on a timer. onCreateView binds the views, starts the quote refresh through
 * updatePosition, builds the product-picker popup and loads the 24-hour chart. The period tabs and
 * mHandler then reload the chart through initView. Its task fetches into the shared futureTrendVO
 * and hands off to initLineChart on the main thread. The number format in df and the static
 * Constants.decimal_format follow the chosen product's digit count, and the lifecycle methods
 * start and stop the timer, report analytics and cancel tasks on detach.
 */
package com.priralor.finance.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priralor.finance.ChartActivity;
import com.priralor.finance.R;
import com.priralor.finance.adapter.BourseProductListViewItemAdapter;
import com.priralor.finance.chart.entity.DateValueEntity;
import com.priralor.finance.chart.entity.LineEntity;
import com.priralor.finance.chart.entity.OHLCEntity;
import com.priralor.finance.chart.view.LineChart;
import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.FutureTrendVO;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.entity.StockVO;
import com.priralor.finance.quickaction.QuickAction;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.HTTPRequestHelper;
import com.priralor.finance.utils.HTTPResponseParser;
import com.priralor.finance.view.DialogSetCycleType;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class ChartTrendFragment extends CustomFragment {
	private LineChart linechart;
	// Cached trend data shared by initView and initLineChart; the handler sets it to null so the
	// next initView fetches again for the new product.
	FutureTrendVO futureTrendVO = null;
    private TextView btn_24_hours, btn_48_hours,btn_72_hours;
    private Context mContext;
    ListView bourse_product_listview;
    List<MyStockVO> currentBourseProductList = new ArrayList<MyStockVO>();
    View filterView = null;
    BourseProductListViewItemAdapter filterAdapter;
    ProgressBar mProgressBar;
    // Starts at two decimals; initFilterView and the handler replace it with four decimals when
    // the product's digit number is 4, and initLineChart uses it for the Y labels.
    DecimalFormat df = new DecimalFormat("0.00");

	private View rootView;
    private Handler handler = new Handler();
    private View hour24_selector, hour48_selector, hour72_selector;
    private LinearLayout btn_back;
    private QuickAction mQuickAction;

    private TextView titleTxt;
    private ImageView icon_filter;
    ProgressDialog progressDialog;
    List<OHLCEntity> ohlc;
    private  ImageView icon;
    private TextView sell,margin_mp,low,high, open, sell2, buy, date;
    URL url;
    private View view;
    // Each task reference is kept so that a newer request, or onDetach, can cancel the older one
    // before it draws stale data.
    private AsyncTask<Void, Void, String> receiveDataTask;
    private AsyncTask<Void, Void, String> receiveLastDayFutureTask;
    private AsyncTask<Void, Void, String> receiveDetailTask;
    
    // Filled by the constructor, read back from the arguments in onCreate, and overwritten by
    // mHandler when another product is picked.
    public String stockId;  //传递参数
    public String stockName; //传递参数
	private StockVO stockVO;

	// The system recreates fragments through this constructor; the product then comes only from
	// the arguments read in onCreate.
	public ChartTrendFragment() {
	}

	@SuppressLint("ValidFragment")
	public ChartTrendFragment(String stockId, String stockName) {
		super();
        this.stockId = stockId;
        this.stockName = stockName;
        // Storing the values as arguments as well as in fields lets them survive a recreation in
        // which only the no-argument constructor runs.
        keepArguments("stockId", stockId, "stockName", stockName);
	}

	// Reads back what keepArguments kept, also in a fragment the system made again.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stockId = getArguments().getString("stockId");
		stockName = getArguments().getString("stockName");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext = this.getActivity();
        rootView = inflater.inflate(R.layout.chart_trend_fragment, container, false);
        btn_24_hours = (TextView) rootView.findViewById(R.id.btn_24_hours); 
        btn_48_hours = (TextView) rootView.findViewById(R.id.btn_48_hours);
        btn_72_hours = (TextView) rootView.findViewById(R.id.btn_72_hours);

        hour24_selector = rootView.findViewById(R.id.hour24_selector);
        hour48_selector = rootView.findViewById(R.id.hour48_selector);
        hour72_selector = rootView.findViewById(R.id.hour72_selector);

        titleTxt = (TextView) rootView.findViewById(R.id.titleTxt);
		icon_filter = (ImageView)rootView.findViewById( R.id.icon_filter );
		sell = (TextView)rootView.findViewById( R.id.sell );
		margin_mp = (TextView)rootView.findViewById( R.id.margin_mp );
		low = (TextView)rootView.findViewById( R.id.low );
		high = (TextView)rootView.findViewById( R.id.high );
		open = (TextView)rootView.findViewById( R.id.open );
		sell2 = (TextView)rootView.findViewById( R.id.sell2 );
		buy = (TextView)rootView.findViewById( R.id.buy );
		date = (TextView)rootView.findViewById( R.id.date );
		icon = (ImageView)rootView.findViewById( R.id.icon );
		btn_back = (LinearLayout) rootView.findViewById(R.id.backBtn);
    	
        btn_24_hours.setOnClickListener(MyClickListener);
        btn_48_hours.setOnClickListener(MyClickListener);
        btn_72_hours.setOnClickListener(MyClickListener);
        btn_back.setOnClickListener(MyClickListener);
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.mProgressBar);
        
        
		// The chart is sized to the activity before any data is set, so initLineChart can draw
		// into it.
		linechart = (LineChart) rootView.findViewById(R.id.linechart);
		linechart.updateSize(getActivity());


		// Starts the quote request, and the timer when REFRESH_DURATION is positive; the views it
		// fills are already bound above.
		updatePosition();
		// Must run before initView so that df already has the product's precision when the chart
		// task finishes and builds the Y labels.
		initFilterView(inflater);

        // Matches the default of the type field, so a first tab click on 24 hours keeps the same
        // period.
        initView(24);
        return rootView;
	}
	
    // Builds the product list for the picker popup and sets the number precision for the current
    // product from the database.
    private void initFilterView(LayoutInflater inflater) {
		// 绑定值
    	filterView = inflater.inflate(R.layout.bourse_product_filter, null, false);
    	bourse_product_listview = (ListView)filterView.findViewById( R.id.bourse_product_listview );
		SQLiteDatabase db = DatabaseHelper.open(mContext);
		// Fetches the products stored with bourse code "0" and copies only id and name into the
		// list the adapter shows.
		List<StockVO> tempHomeFutureVOs = DatabaseHelper.getHomeItemByBourseCode(db, "0");
		currentBourseProductList.clear();
		for(StockVO t : tempHomeFutureVOs) {
			MyStockVO temp = new MyStockVO();
			temp.setStockId(t.getStockId());
			temp.setStockName(t.getName());
			currentBourseProductList.add(temp);
		}
		MyStockVO item = DatabaseHelper.getProduct(db, stockId);
		// Only a digit number of exactly 4 selects four decimals; any other value falls back to
		// two.
		if(item.getDigitnumber() == 4) {
			df = new DecimalFormat("0.0000");
			Constants.decimal_format = 4;
		} else {
			df = new DecimalFormat("0.00");
			Constants.decimal_format = 2;
		}
		// The adapter gets mHandler so that a pick can reach the handler's -1 branch, and it gets
		// stockId to know the current product.
		filterAdapter = new BourseProductListViewItemAdapter(getActivity(), currentBourseProductList, stockId, mHandler);
		bourse_product_listview.setAdapter( filterAdapter );
		rootView.findViewById( R.id.filter_layout ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any open popup is closed first with reset turned off, so at most one popup stays
				// in mQuickAction.
				if(mQuickAction != null) {
                	mQuickAction.setNeedReset(false);
                    mQuickAction.dismiss();
                    mQuickAction=null;
                } 
				// The arrow flips to "up" while the popup is open; the handler's -3 branch flips
				// it back to "down".
				icon_filter.setImageResource(R.drawable.icon_up );
                mQuickAction = new QuickAction(mContext, false, 3); 
                mQuickAction.setmHandler(mHandler);
                mQuickAction.setNeedReset(true);
                mQuickAction.addView(filterView);
				mQuickAction.showFilter(v);
			}
		} );
    }
    
    // Loads the quote panel once; it is called by updatePosition on each timed run.
    private void initDetail() {
		// Cancelling the older request first means its onPostExecute never runs, so only the
		// newest quote fills the panel.
		if (receiveDetailTask != null && !receiveDetailTask.isCancelled()) {
			receiveDetailTask.cancel(true);
			receiveDetailTask = null;
		}
		receiveDetailTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(Void... params) {
				// Reads the stockId field when the task runs, so after a product change the next
				// timed refresh already asks for the new product.
				return HTTPRequestHelper.getFutureDetail(stockId);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(result != null) {
					try {
						JSONObject json = new JSONObject(result);
						JSONObject data = json.getJSONObject("data");
						// Stays false when "margin" is missing, so the panel then shows the
						// falling (green) style; a margin such as "0.5" gives red and "-0.5" or
						// "0" gives green.
						boolean isRaised = false;
						if(data.has("margin")) {
							// A margin that is not a number throws here, is caught below, and
							// leaves the panel unchanged.
							if(Float.parseFloat(data.getString("margin")) > 0) {
								isRaised = true;
							} else {
								isRaised = false;
							}
						}
						if(data.has("s")) {
							sell.setText(data.getString("s"));
						}
						if(data.has("h")) {
							high.setText(data.getString("h"));
						}
						if(data.has("l")) {
							low.setText(data.getString("l"));
						}
						if(data.has("margin")) {
							margin_mp.setText(data.getString("margin"));
						}
						if(data.has("mp")) {
							// Appends to whatever margin_mp shows now; with margin "1.2" and mp
							// "0.8" the text becomes "1.2    [0.8%]".
							margin_mp.setText(margin_mp.getText().toString() + "    [" + data.getString("mp") + "%]");
						}
						// Each label is reset to its resource text before the value is appended,
						// so repeated refreshes don't pile up values.
						open.setText(R.string.labelOpen);
						if(data.has("o")) {
							open.setText(open.getText().toString() + "   " + data.getString("o"));
						}
						sell2.setText(R.string.labelSell);
						if(data.has("s")) {
							sell2.setText(sell2.getText().toString() + "   " + data.getString("s"));
						}
						buy.setText(R.string.labelBuy);
						if(data.has("b")) {
							buy.setText(buy.getText().toString() + "   " + data.getString("b"));
						}

						if(data.has("t")) {
							String d = data.getString("t");
							// Takes characters 4-5 and 6-7 joined by "-", then 8-13 as three pairs
							// joined by ":"; a string shorter than 14 characters throws, and the
							// colours below are then not set.
							date.setText(d.substring(4, 6) + "-" + d.substring(6, 8) +  " " + d.substring(8, 10) + ":" + d.substring(10,12) + ":" + d.substring(12,14));
						}
						
						// High is always red and low always green; only sell, margin and the arrow
						// depend on the margin's sign.
						high.setTextColor(mContext.getResources().getColor(R.color.red));
						low.setTextColor(mContext.getResources().getColor(R.color.green));
						if(isRaised) {
							sell.setTextColor(mContext.getResources().getColor(R.color.red));
							margin_mp.setTextColor(mContext.getResources().getColor(R.color.red));
							icon.setBackgroundResource(R.drawable.red_arrow);
						} else {
							sell.setTextColor(mContext.getResources().getColor(R.color.green));
							margin_mp.setTextColor(mContext.getResources().getColor(R.color.green));
							icon.setBackgroundResource(R.drawable.green_arrow);
						}
					} catch (Exception el) {
						el.printStackTrace();
					}
				}
			}
		}.execute(null, null, null);
	}
	
    // Shared by the three period tabs and the back button; every click first returns all tabs to
    // the normal colour, then only the chosen tab is highlighted.
    private View.OnClickListener MyClickListener = new View.OnClickListener() {
        public void onClick(View v) {
			btn_24_hours.setTextColor(mContext.getResources().getColor(R.color.nav_color));
			btn_48_hours.setTextColor(mContext.getResources().getColor(R.color.nav_color));
			btn_72_hours.setTextColor(mContext.getResources().getColor(R.color.nav_color));

			hour24_selector.setBackgroundColor(mContext.getResources().getColor(R.color.default_bg));
			hour48_selector.setBackgroundColor(mContext.getResources().getColor(R.color.default_bg));
			hour72_selector.setBackgroundColor(mContext.getResources().getColor(R.color.default_bg));

            switch (v.getId()) {
	            case R.id.backBtn:
	            	
	            	getActivity().finish();
                    break;
                case R.id.btn_24_hours:
                	// Stores the period in the field so that a later product change in mHandler
                	// reloads the same period.
                	type = 24;
                	initView(type);
        			btn_24_hours.setTextColor(mContext.getResources().getColor(R.color.nav_color_hover));
        			hour24_selector.setBackgroundColor(mContext.getResources().getColor(R.color.nav_color_hover));
                    
                    break;
                case R.id.btn_48_hours:
                	type = 48;
                	initView(type);
        			btn_48_hours.setTextColor(mContext.getResources().getColor(R.color.nav_color_hover));
        			hour48_selector.setBackgroundColor(mContext.getResources().getColor(R.color.nav_color_hover));
                	
                    break;
                case R.id.btn_72_hours:
                	type = 72;
                	initView(type);
        			btn_72_hours.setTextColor(mContext.getResources().getColor(R.color.nav_color_hover));
        			hour72_selector.setBackgroundColor(mContext.getResources().getColor(R.color.nav_color_hover));
                    break;
            }
        }
    };
    // The -1 branch switches the product using "stockId" and "stockName" from the message bundle;
    // -3 only restores the filter arrow; other codes are ignored.
    public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == -1) {
				stockId = msg.getData().getString("stockId");
				stockName = msg.getData().getString("stockName");
				if(filterAdapter != null) {
					filterAdapter.setCurrentStockId(stockId);
				}
				titleTxt.setText(stockName);
				SQLiteDatabase db = DatabaseHelper.open(mContext);
				MyStockVO item = DatabaseHelper.getProduct(db, stockId);
				// Same precision rule as in initFilterView, so the Y labels of the reloaded chart
				// use the new product's decimals.
				if(item.getDigitnumber() == 4) {
					df = new DecimalFormat("0.0000");
					Constants.decimal_format = 4;
				} else {
					df = new DecimalFormat("0.00");
					Constants.decimal_format = 2;
				}
				// Also pushes the new product to the activity through its static ichart reference.
				ChartActivity.ichart.updateStockInfo(stockId,stockName);
				// Dropping the cache forces initView to fetch, since its reuse check would
				// otherwise keep the old product's data.
				futureTrendVO = null;
				initView(type);
			} else if(msg.what == -3) {
				icon_filter.setImageResource(R.drawable.icon_down);
			}
		}
    };
    // Current period in hours; initView's parameter of the same name hides it inside that method.
    int type = 24;
    // Fetches trend data for the period when needed and draws it; the fetch runs on a worker
    // thread and the drawing runs in onPostExecute on the main thread.
    private void initView(final int type) {
    	titleTxt.setText(stockName);
    	// A still-running fetch is cancelled, so its onPostExecute never draws over the newer
    	// period or product.
    	if(receiveDataTask != null && !receiveDataTask.isCancelled()) {
        	receiveDataTask.cancel(true);
        	receiveDataTask = null;
    	}
    	receiveDataTask = new AsyncTask<Void, Void, String>() {
    			protected void onPreExecute() {
    				super.onPreExecute();
    				mProgressBar.setVisibility(View.VISIBLE);
    			};
    			@Override
    			protected String doInBackground(Void... params) {
    				if(type == 24) {
    					// The cache is reused only while its third series (dv3) is non-empty;
    					// otherwise the trend is fetched with one, two or three "0600" arguments
    					// for 24, 48 or 72 hours.
    					if(futureTrendVO == null || futureTrendVO.getDv3() == null || futureTrendVO.getDv3().size() <= 0) {
	    					String response = HTTPRequestHelper.getFutureTrend(mContext, stockId,"0600",null,null);
	    					futureTrendVO = HTTPResponseParser.parseGetFutureTrend(response);
    					}
    				} 
    				if (type == 48){
    					if(futureTrendVO == null || futureTrendVO.getDv3() == null || futureTrendVO.getDv3().size() <= 0) {
	    					String response = HTTPRequestHelper.getFutureTrend(mContext, stockId,"0600","0600",null);
	    					futureTrendVO = HTTPResponseParser.parseGetFutureTrend(response);
    					}
    				} 
    				if (type == 72){
    					if(futureTrendVO == null || futureTrendVO.getDv3() == null || futureTrendVO.getDv3().size() <= 0) {
    						String response = HTTPRequestHelper.getFutureTrend(mContext, stockId,"0600","0600","0600");
    						futureTrendVO = HTTPResponseParser.parseGetFutureTrend(response);
    					}
    				}
	        		return "";
    			} 
    			@Override
    			protected void onPostExecute(String result) {
    				super.onPostExecute(result);
    				mProgressBar.setVisibility(View.GONE);
    				initLineChart(type);
    			}
    	}.execute(null, null, null);
    }

    // Builds up to three lines, today, yesterday and the day before, from dv1, dv2 and dv3, then
    // derives the Y scale from the values of the shown lines.
    private void initLineChart(final int type) {

		List<LineEntity<DateValueEntity>> lines = new ArrayList<LineEntity<DateValueEntity>>();
		Calendar cal = Calendar.getInstance();
		int yy = cal.get(Calendar.YEAR);
		// Calendar months start at 0, hence the +1: January is read as 0 and shown as 1.
		int mm = cal.get(Calendar.MONTH)+1;
		int dd = cal.get(Calendar.DAY_OF_MONTH);
		if(futureTrendVO.getDv1().size() >= 0) {
			LineEntity<DateValueEntity> MA24 = new LineEntity<DateValueEntity>();
			MA24.setTitle("" + yy + "-" + mm + "-" + dd);
			MA24.setLineColor(Color.GREEN);
			MA24.setLineData(futureTrendVO.getDv1());
			lines.add(MA24);
		}
		// Stepping back one day also rolls month and year, so on the first of a month the title
		// shows the last day of the previous month.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		yy = cal.get(Calendar.YEAR);
		mm = cal.get(Calendar.MONTH)+1;
		dd = cal.get(Calendar.DAY_OF_MONTH);

		// The second line is added only for 48 or 72 hours, and the third below only for 72.
		if (type >= 48 && futureTrendVO.getDv2().size()>= 0) {
			LineEntity<DateValueEntity> MA48 = new LineEntity<DateValueEntity>();
			MA48.setTitle("" + yy + "-" + mm + "-" + dd);
			MA48.setLineColor(Color.WHITE);
			MA48.setLineData(futureTrendVO.getDv2());
			lines.add(MA48);
		}
		cal.add(Calendar.DAY_OF_MONTH, -1);
		yy = cal.get(Calendar.YEAR);
		mm = cal.get(Calendar.MONTH)+1;
		dd = cal.get(Calendar.DAY_OF_MONTH);
		if (type >=72 && futureTrendVO.getDv3().size() >= 0) {
			LineEntity<DateValueEntity> MA72 = new LineEntity<DateValueEntity>();

			MA72.setTitle("" + yy + "-" + mm + "-" + dd);
			MA72.setLineColor(Color.CYAN);
			MA72.setLineData(futureTrendVO.getDv3());
			lines.add(MA72);
		}

		// Y轴显示的刻度值
		List<String> ytitle = new ArrayList<String>();
		// The minimum starts high and the maximum at 0 so that the first point read replaces them.
		float maxvalue = 0, minvalue = 100000, step = 0;
		
		boolean isFixed = false;
		for(int i = 0; i< futureTrendVO.getDv1().size(); i++) {
			DateValueEntity item = futureTrendVO.getDv1().get(i);
			float value = item.getValue();
			if(value > maxvalue) {
				maxvalue = value;
				isFixed = true;
			}
			if(value < minvalue) {
				minvalue = value;
				isFixed = true;
			}
		}
		if (type >= 48 && futureTrendVO.getDv2().size()>= 0) {
			for(int i = 0; i< futureTrendVO.getDv2().size(); i++) {
				DateValueEntity item = futureTrendVO.getDv2().get(i);
				float value = item.getValue();
				if(value > maxvalue) {
					maxvalue = value;
					isFixed = true;
				}
				if(value < minvalue) {
					minvalue = value;
					isFixed = true;
				}
			}
		}
		if (type >=72 && futureTrendVO.getDv3().size() >= 0) {
			for(int i = 0; i< futureTrendVO.getDv3().size(); i++) {
				DateValueEntity item = futureTrendVO.getDv3().get(i);
				float value = item.getValue();
				if(value > maxvalue) {
					maxvalue = value;
					isFixed = true;
				}
				if(value < minvalue) {
					minvalue = value;
					isFixed = true;
				}
			}
		}
		// With no points at all both bounds become 0, so step is 0 and all six labels read "0.00".
		if(!isFixed) {
			minvalue = 0;
			maxvalue = 0;
		}
		// Five equal steps give six labels; for min 10 and max 20 the step is 2 and the labels are
		// 10.00, 12.00, 14.00, 16.00, 18.00 and 20.00.
		step = (float) ((maxvalue - minvalue) * 1.0 / 5);
		ytitle.add(""  + df.format(minvalue));
		ytitle.add(""  + df.format(minvalue + step));
		ytitle.add(""  + df.format(minvalue + 2 * step));
		ytitle.add(""  + df.format(minvalue + 3 * step));
		ytitle.add(""  + df.format(minvalue + 4 * step));
		ytitle.add(""  + df.format(maxvalue));
		// The X labels are fixed times that don't depend on the data or the period.
		List<String> xtitle = new ArrayList<String>();
		xtitle.add("6:00");
		xtitle.add("9:30");
		xtitle.add("13:00");
		xtitle.add("16:30");
		xtitle.add("20:00");
		xtitle.add("23:30");
		xtitle.add("4:00");
		
		linechart.setAxisXColor(Color.GRAY);			// X轴颜色
		linechart.setAxisYColor(Color.GRAY);			// Y轴颜色
		linechart.setBorderColor(Color.GRAY);			// 边框颜色
		linechart.setAxisYTitles(ytitle);				// Y轴刻度
		linechart.setAxisXTitles(xtitle);				// X轴刻度
		linechart.setLongitudeFontColor(Color.GRAY);
		linechart.setLatitudeColor(Color.GRAY);			// 横向线颜色
		linechart.setLatitudeFontColor(Color.GRAY);
		linechart.setLongitudeColor(Color.GRAY);		// 纵向线颜色
		// The axis range is the same min and max that the labels were built from, so the labels
		// line up with the plotted values.
		linechart.setMaxValue(maxvalue);				// Y轴坐标最大值
		linechart.setMinValue(minvalue);				// Y轴坐标最小值
		linechart.setMaxPointNum(1320);					// 显示点数最大值
		linechart.setDisplayAxisXTitle(true);
		linechart.setDisplayAxisYTitle(true);
		linechart.setDisplayLatitude(true);				// true：显示横线 false：不显示横线
		linechart.setDisplayLongitude(true);			// true：显示纵线 false：不显示纵线

		linechart.setDisplayCrossXOnTouch(false);		// true：显示手指触控定位线 false：不显示手指触控定位线
		linechart.setDisplayCrossYOnTouch(false);		// true：显示手指触控定位线 false：不显示手指触控定位线
		
		linechart.setDisplayBorder(false);				// true：显示边框 false：不显示边框
		// Hands over the new lines and redraws the chart in place of the previous ones.
		linechart.setLineData(lines);					// 传递数据
		linechart.invalidate();
    }
    
    // Only type 5 does anything: it opens a cycle-type dialog filling its parent, wired to
    // mHandler; case 0 and any other value do nothing.
    private void changeChild(int type){
        switch (type) {
        case 0:
        	break;

        case 5:
        	int w = CommonUtils.dip2px(mContext, 560);
        	int h = CommonUtils.dip2px(mContext, 800);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupDialog = new Dialog(mContext, R.style.MyDialogStyle);
			popupDialog.setContentView(new DialogSetCycleType(mContext,mHandler), params);
			// The dialog ignores touches outside it but can still be closed with the back key.
			popupDialog.setCanceledOnTouchOutside(false);
			popupDialog.setCancelable(true);
			popupDialog.show();
	        break;
        }
    }

	public Dialog popupDialog;

	// Dismisses the dialog opened by changeChild and clears the reference; safe to call when none
	// is open.
	private void hiddenPopup() {
		if (popupDialog != null) {
			popupDialog.dismiss();
			popupDialog = null;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if(receiveDataTask != null) {
			receiveDataTask.cancel(true);
			receiveDataTask = null;
		}
		if(receiveDetailTask != null) {
			receiveDetailTask.cancel(true);
			receiveDetailTask = null;
		}
	}
	
    // Each run calls updatePosition, which fetches the quote and posts this runnable again, giving
    // a refresh every REFRESH_DURATION seconds.
    private final Runnable updatePositionRunnable = new Runnable() 
    {
        public void run() 
        {
            updatePosition();
        }
    }; 

	// With a positive REFRESH_DURATION, pending runs are removed before a new one is posted, so at
	// most one run stays queued; with zero or less the quote loads once and no timer starts.
	private void updatePosition() {
		if(Constants.REFRESH_DURATION > 0) {
			handler.removeCallbacks(updatePositionRunnable);
			initDetail();
			handler.postDelayed(updatePositionRunnable, 1000*Constants.REFRESH_DURATION);
		} else {
			initDetail();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// The same page name is used in onPageStart and onPageEnd so the analytics library can
		// pair them into one visit.
		MobclickAgent.onPageStart("走势页面");
	    MobclickAgent.onResume(mContext);
		
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("走势页面");
		MobclickAgent.onPause(mContext);
	}
	// The refresh that onStop removes is posted again when the fragment starts; the first run
	// drops any second one still queued.
	@Override
	public void onStart() {
		super.onStart();
		if(Constants.REFRESH_DURATION > 0) {
			handler.postDelayed(updatePositionRunnable, 1000*Constants.REFRESH_DURATION);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Removing the runnable stops the timed quote refresh while the fragment isn't visible.
		if(handler != null) {
			handler.removeCallbacks(updatePositionRunnable);
		}
	}
}
