/*
 * Shows saved favorites on two swipeable pages: stations (typeid 0) on page 0 and lines (typeid 1)
 * on page 1, each read from the local favorite table through SaveManager. Taps on the tab headers
 * and swipes of the pager both post messages to mHandler, which restyles the header and moves the
 * pager, so both ways of switching stay in step. Tapping an entry asks the server for its details
 * asynchronously and opens a detail screen, or posts an alert dialog if nothing comes back. A long
 * press asks for confirmation, deletes the row, and posts REFRESH_LISTVIEW, which re-reads both
 * lists and pushes them into their adapters; onResume posts the same refresh.
 */
package com.evnerel.activity;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cm.framework.net.ClientSession;
import cm.framework.net.ControlRunnable;
import cm.framework.net.IErrorListener;
import cm.framework.net.IResponseListener;
import cm.framework.protocol.BaseHttpRequest;
import cm.framework.protocol.BaseHttpResponse;
import cm.framework.protocol.ErrorResponse;

import com.evnerel.R;
import com.evnerel.base.BaseActivity;
import com.evnerel.data.FavoritesData;
import com.evnerel.database.SaveManager;
import com.evnerel.protocol.LineDetailRequest;
import com.evnerel.protocol.LineDetailResponse;
import com.evnerel.protocol.StationDetailRequest;
import com.evnerel.protocol.StationDetailResponse;
import com.evnerel.utils.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends BaseActivity {
	/**
	 * Tab icons for the station and line headers; their images swap between plain and selected
	 * drawables.
	 */
	private ImageView mStationImageView;
	private ImageView mLineImageView;
	/**
	 * Underline strips below each header: the selected tab gets the favorite_slipping background,
	 * and the other is painted white.
	 */
	private ImageView mStationImageViewLine;
	private ImageView mLineImageViewLine;
	
	private LinearLayout mStationLinear;
	private LinearLayout mLineLinear;
	private TextView mStationTextView;
	private TextView mLineTextView;
	private ViewPager viewPager; 
	/**
	 * Holds the two inflated pages, station at index 0 and line at index 1. Both the pager adapter
	 * and the list lookups in onCreate index into it, so the order matters.
	 */
	private ArrayList<View> pageViews; 
	private ListView mListViewStation;
	private ListView mListViewLine;
	/**
	 * Click and long-click handlers index these by row position. They must be the same lists the
	 * adapters show, which is why the refresh assigns the field and the adapter together.
	 */
	private List<FavoritesData> mStationList;
	private List<FavoritesData> mLineList;
	private FavoriteAdapter mStationAdapter;
	private FavoriteAdapter mLineAdapter;
	
	/**
	 * Created as a field, so it is bound to the thread that builds the activity. View changes
	 * requested by clicks, page changes and network callbacks all pass through it in order.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.ALERT_TOAST:
				// msg.obj must print as a decimal integer, or parseInt throws
				// NumberFormatException.
				showToast(Integer.parseInt(msg.obj.toString()));
				break;
			case Constants.ALERT_DIALOG:
				// Concatenating with "" turns a null obj into the text "null" instead of throwing.
				mStateAlert.showAlert(msg.obj + "");
				break;
			case Constants.FAVORITE_STATION:
				selectedStation();
				break;
			case Constants.FAVORITE_LINE:
				selectedLine();
				break;
			case Constants.REFRESH_LISTVIEW:
				// Both types are queried again, and the new lists replace the old ones in the
				// fields and the adapters. Positions in the click handlers then match the rows on
				// screen.
				mStationList = getFavoriteData(0);
				mLineList = getFavoriteData(1);
				mStationAdapter.setData(mStationList);
				mLineAdapter.setData(mLineList);
				mStationAdapter.notifyDataSetChanged();
				mLineAdapter.notifyDataSetChanged();
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_favorite);

		mStationLinear = (LinearLayout) findViewById(R.id.stationLinear);
		mLineLinear = (LinearLayout) findViewById(R.id.lineLinear);
		mStationTextView = (TextView) findViewById(R.id.stationTextView);
		mLineTextView = (TextView) findViewById(R.id.lineTextView);
		mStationImageView = (ImageView) findViewById(R.id.stationImageView);
		mLineImageView = (ImageView) findViewById(R.id.lineImageView);
		mStationImageViewLine = (ImageView) findViewById(R.id.stationImageViewLine);
		mLineImageViewLine = (ImageView) findViewById(R.id.lineImageViewLine);
		
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		// Pages are inflated with no parent; GuidePageAdapter.instantiateItem attaches them to the
		// pager later.
		pageViews.add(inflater.inflate(R.layout.items_favorite_station, null));
		pageViews.add(inflater.inflate(R.layout.items_favorite_line, null));
		
		setListener();
		
		// The lists live inside the detached page views, so they are looked up there rather than
		// through the activity's findViewById.
		mListViewStation = (ListView) pageViews.get(0).findViewById(R.id.listViewStation);
		mListViewLine = (ListView) pageViews.get(1).findViewById(R.id.listViewLine);
		
		mListViewStation.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FavoritesData oFavoritesData = mStationList.get(position);
				getStationDetail(oFavoritesData.mEntityId);
			}
			
		});
		mListViewLine.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FavoritesData oFavoritesData = mLineList.get(position);
				String str = oFavoritesData.mEntityId;
				// Builds the line request id from the entity id, appending the extra ids when
				// present. For example, entity "12" with mIds "34" gives "12,34", while an empty
				// mIds gives just "12".
				if(oFavoritesData.mIds != null && !oFavoritesData.mIds.equals(""))
					str += "," + oFavoritesData.mIds;
				getLineDetail(str);
			}
			
		});
		mListViewStation.setOnItemLongClickListener(new OnItemLongClickListener() {
								@Override
								public boolean onItemLongClick(
										AdapterView<?> parent, View view,
										int position, long id) {
									FavoritesData oFavoritesData = mStationList.get(position);
									showDelDialog(oFavoritesData);
									// Returning true consumes the long press, so the item click
									// does not fire as well.
									return true;
								}
							});
		mListViewLine.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(
					AdapterView<?> parent, View view,
					int position, long id) {
				FavoritesData oFavoritesData = mLineList.get(position);
				showDelDialog(oFavoritesData);
				return true;
			}
		});
		// Initial load so the adapters have data. onResume then posts REFRESH_LISTVIEW, so on
		// first start the table is read twice.
		mStationList = getFavoriteData(0);
		mLineList = getFavoriteData(1);
		mStationAdapter = new FavoriteAdapter(mContext, mStationList, 0);
		mListViewStation.setAdapter(mStationAdapter);
		mLineAdapter = new FavoriteAdapter(mContext, mLineList, 1);
		mListViewLine.setAdapter(mLineAdapter);
		
		viewPager.setAdapter(new GuidePageAdapter());  
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	/**
	 * Skips the dialog while the activity is finishing, since showing a dialog on a closing window
	 * can fail.
	 */
	private void showDelDialog(final FavoritesData oFavoritesData) {
		if (!((Activity) mContext).isFinishing()) {
			new Builder(FavoriteActivity.this).setTitle("提示").setMessage("确定要删除'" + oFavoritesData.mEntityName + "'?")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					delFavorite(oFavoritesData);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				// An empty handler; the button still dismisses the dialog, and nothing is deleted.
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}

	}
	
	/**
	 * Deletes the given row when it is non-null, then always posts a refresh so both lists and
	 * adapters reload from the table.
	 */
	private void delFavorite(FavoritesData oFavoritesData){
		if(oFavoritesData != null){
			SaveManager.deleteData(Constants.TABLE_FAVORITE, oFavoritesData);
		}
		mHandler.sendEmptyMessage(Constants.REFRESH_LISTVIEW);
	}

	/**
	 * The header taps only post messages; the restyle and page move happen in mHandler.
	 */
	private void setListener(){
		mStationLinear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(Constants.FAVORITE_STATION);
			}
		});
		
		mLineLinear.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(Constants.FAVORITE_LINE);
			}
		});
	}
	
	/**
	 * Highlights the station tab, resets the line tab, and moves the underline. setCurrentItem(0)
	 * makes the pager report onPageSelected, which posts FAVORITE_STATION again. That second pass
	 * restyles identically and finds the pager already on page 0, so the repeat stops there.
	 */
	private void selectedStation(){
		mStationTextView.setTextColor(getResources().getColor(R.color.favorite_selected_text));
		mStationImageView.setImageResource(R.drawable.favorite_station_selected);
		mLineTextView.setTextColor(getResources().getColor(R.color.white));
		mLineImageView.setImageResource(R.drawable.favorite_line);
		mStationImageViewLine.setBackgroundResource(R.drawable.favorite_slipping);
		mLineImageViewLine.setBackgroundColor(getResources().getColor(R.color.white));
		viewPager.setCurrentItem(0);
	}
	
	/**
	 * Mirror of selectedStation for the line tab and page 1.
	 */
	private void selectedLine(){
		mStationTextView.setTextColor(getResources().getColor(R.color.white));
		mStationImageView.setImageResource(R.drawable.favorite_station);
		mLineTextView.setTextColor(getResources().getColor(R.color.favorite_selected_text));
		mLineImageView.setImageResource(R.drawable.favorite_line_selected);
		mStationImageViewLine.setBackgroundColor(getResources().getColor(R.color.white));
		mLineImageViewLine.setBackgroundResource(R.drawable.favorite_slipping);
		viewPager.setCurrentItem(1);
	}
	
	/**
	 * Serves the two fixed views from pageViews. Each page's view is also its key object, so
	 * isViewFromObject compares by identity.
	 */
	class GuidePageAdapter extends PagerAdapter{  
          
        @Override  
        public int getCount() {  
            return pageViews.size();  
        }  
  
        @Override  
        public boolean isViewFromObject(View view, Object object) {  
            return view == object;  
        }  
          
        @Override  
        public int getItemPosition(Object object) {  
            return super.getItemPosition(object);  
        }  
  
        /**
         * Only detaches the view; it stays in pageViews and is re-added on the next
         * instantiateItem, so the list inside keeps its adapter and listeners.
         */
        @Override  
        public void destroyItem(View container, int position, Object object) {  
            ((ViewPager)container).removeView(pageViews.get(position));  
        }  
  
        /**
         * Adds the stored page to the pager and returns it as the key that isViewFromObject
         * compares.
         */
        @Override  
        public Object instantiateItem(View container, int position) {  
            ((ViewPager)container).addView(pageViews.get(position));  
            return pageViews.get(position);  
        }  
  
        @Override  
        public void restoreState(Parcelable state, ClassLoader loader) {  
  
        }  
  
        /**
         * Returns null, so the adapter keeps no extra state across recreation.
         */
        @Override  
        public Parcelable saveState() {  
            return null;  
        }  
  
        @Override  
        public void startUpdate(View container) {  
  
        }  
  
        @Override  
        public void finishUpdate(View container) {  
  
        }  
    }  
      
    /**
     * Only page selection matters here. A swipe posts the same message as the matching header tap,
     * so the header follows the pager.
     */
    class GuidePageChangeListener implements OnPageChangeListener{  
  
        @Override  
        public void onPageScrollStateChanged(int state) {  
              
        }  
  
        @Override  
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
              
        }  
  
        @Override  
        public void onPageSelected(int position) {  
        	if (position == 0) {
        		mHandler.sendEmptyMessage(Constants.FAVORITE_STATION);
			} else {
				mHandler.sendEmptyMessage(Constants.FAVORITE_LINE);
			}
        }  
          
    }  
	
	/**
	 * Counts the matching rows first, allocates that many FavoritesData objects, and lets
	 * readConditionData fill them in place. For example, 3 rows with typeid 1 give an array of 3
	 * and a list of 3. With no rows, an empty list is returned and no read is made. The int
	 * parameter is concatenated directly into the SQL.
	 */
	private List<FavoritesData> getFavoriteData(int type){
		List<FavoritesData> oList = new ArrayList<FavoritesData>();
		String sql = "select * from favorite where typeid=" + type;
		int num = SaveManager.getConditionCount(sql, new FavoritesData(mContext));
		if (num > 0) {
			FavoritesData[] oFavoritesData = new FavoritesData[num];
			for (int i = 0; i < oFavoritesData.length; i++)
				oFavoritesData[i] = new FavoritesData(mContext);

			SaveManager.readConditionData(sql, oFavoritesData);
			for (int i = 0; i < oFavoritesData.length; i++) {
				oList.add(oFavoritesData[i]);
			}
			return oList;
		}
		return oList;
	}
	
	/**
	 * 获取站点详情 ,开启线程
	 */
	private void getStationDetail(String stopid) {
		// Points the shared ClientSession's default error and state receivers at this activity's
		// mStateAlert before sending, because the session is a singleton used by other screens.
		ClientSession.getInstance().setDefErrorReceiver(mStateAlert);
		ClientSession.getInstance().setDefStateReceiver(mStateAlert);

		StationDetailRequest oStationDetailRequest = new StationDetailRequest(
				stopid, Constants.CITYCODE, Constants.SOURCE);

		// The nearby-station list is passed as a Serializable extra, so its runtime type must be
		// serializable. An empty or null list falls through to the not-found alert.
		ClientSession.getInstance().asynGetResponse(oStationDetailRequest,
				new IResponseListener() {
					@Override
					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, ControlRunnable runnable) {
						StationDetailResponse oStationDetailResponse = (StationDetailResponse) response;
						if (oStationDetailResponse.mNearbyStations != null
								&& oStationDetailResponse.mNearbyStations.size() > 0) {// 有值去站点列表页
							Intent oIntent = new Intent();
							oIntent.setClass(FavoriteActivity.this,
									StationDetailActivity.class);
							oIntent.putExtra(Constants.EXTRA_NEARBYSTATIONLIST,
									(Serializable) oStationDetailResponse.mNearbyStations);
							startActivity(oIntent);
						} else {
							// The not-found message goes through mHandler so that
							// mStateAlert.showAlert runs on the handler's thread.
							Message msg = new Message();
							msg.what = Constants.ALERT_DIALOG;
							msg.obj = getString(R.string.err_lines_notfound);
							mHandler.sendMessage(msg);
						}
					}
				}, new IErrorListener() {
					@Override
					public void onError(ErrorResponse error,
							BaseHttpRequest request, ControlRunnable runnable) {
						// Only a non-empty error description is shown; in every other case this
						// listener posts nothing.
						if (error != null && error.getErrorDesc() != null
								&& !error.getErrorDesc().equals("")) {
							// 提示错误
							Message msg = new Message();
							msg.what = Constants.ALERT_DIALOG;
							msg.obj = error.getErrorDesc();
							mHandler.sendMessage(msg);
							return;
						}
					}
				});

	}
	
	/**
	 * 线路详情 ,开启线程
	 */
	private void getLineDetail(String str) {
		// Same receiver setup as getStationDetail. str may hold several comma-joined ids built by
		// the line click handler.
		ClientSession.getInstance().setDefErrorReceiver(mStateAlert);
		ClientSession.getInstance().setDefStateReceiver(mStateAlert);

		LineDetailRequest oLineDetailRequest = new LineDetailRequest(str, Constants.CITYCODE, Constants.SOURCE);
		ClientSession.getInstance().asynGetResponse(oLineDetailRequest,
				new IResponseListener() {
					@Override
					public void onResponse(BaseHttpResponse response,
							BaseHttpRequest request, ControlRunnable runnable) {
						LineDetailResponse oLineDetailResponse = (LineDetailResponse) response;
						// A non-empty bus line list opens LineDetailActivity with that list as a
						// Serializable extra; otherwise the not-found alert is posted.
						if (oLineDetailResponse.mBusLine != null && oLineDetailResponse.mBusLine.size() > 0) {// 有值去站点
							// 列表页
							Intent oIntent = new Intent();
							oIntent.setClass(FavoriteActivity.this,
									LineDetailActivity.class);
							oIntent.putExtra(Constants.EXTRA_LINESTOPSLIST,
									(Serializable) oLineDetailResponse.mBusLine);
							startActivity(oIntent);
						} else {
							Message msg = new Message();
							msg.what = Constants.ALERT_DIALOG;
							msg.obj = getString(R.string.err_lines_notfound);
							mHandler.sendMessage(msg);
						}
					}
				}, new IErrorListener() {
					@Override
					public void onError(ErrorResponse error,
							BaseHttpRequest request, ControlRunnable runnable) {
						// As with stations, only a non-empty description produces a dialog.
						if (error != null && error.getErrorDesc() != null
								&& !error.getErrorDesc().equals("")) {
							// 提示错误
							Message msg = new Message();
							msg.what = Constants.ALERT_DIALOG;
							msg.obj = error.getErrorDesc();
							mHandler.sendMessage(msg);
							return;
						}
					}
				});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads both lists each time the screen comes to the foreground, so they match the
		// table's current contents.
		mHandler.sendEmptyMessage(Constants.REFRESH_LISTVIEW);
	}
  
}
