/*
 * Shows a paged list of shops for one area, picked with a three-wheel province, city and area
 * dialog. Saved wheel positions are read from preferences, resolved against CityDB to ids and
 * names, and the first page is requested at start. Confirming the dialog saves the new positions,
 * clears the list state and requests page one again. Each request runs in RequestDataAsy, and only
 * the newest one may change the list. Later pages are added by tapping the footer row. pageIndex,
 * mShopListData and the footer are shared between the request task and the listeners.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevik.R;
import com.dradevik.db.CityDB;
import com.dradevik.entity.Area;
import com.dradevik.entity.City;
import com.dradevik.entity.NearShopListData;
import com.dradevik.entity.NearShopListItem;
import com.dradevik.entity.Province;
import com.dradevik.entity.ReturnMessage;
import com.dradevik.json.parser.ReturnMessageParser;
import com.dradevik.json.parser.ShopNearListDataParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;
import com.dradevik.utils.UtilsLog;
import com.dradevik.view.wheel.OnWheelChangedListener;
import com.dradevik.view.wheel.OnWheelScrollListener;
import com.dradevik.view.wheel.WheelView;
import com.dradevik.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 功能：附近的商家
 */
public class ShopNearListActivity extends BaseActivity {
	ListView lv_list;
	private MyAdapter adapter;
	/**
	 * Footer row of the list. It is attached only while fewer rows are loaded than the server's
	 * rowCount, and tapping it requests the page in pageIndex.
	 */
	View moreView;// 加载更多
	TextView tv_more_text;// 加载更多

	View near_view;// 位置
	TextView near_text;// 位置

	/**
	 * Next page to request. It is reset to 1 for a fresh list and raised after each page that
	 * still leaves rows to load.
	 */
	private int pageIndex = 1;

	/**
	 * Rows loaded so far. Page one replaces it and later pages append to it. MyAdapter reads it
	 * directly.
	 */
	private NearShopListData mShopListData;
	/**
	 * Preferences file "near". It keeps the three wheel indexes and isFirstChoose between
	 * launches.
	 */
	SharedPreferences sp;
	/**
	 * Stays true until an area is confirmed from a non-empty area list. While it is true, requests
	 * send an empty aid and the label shows no location.
	 */
	boolean isFirstChoose = true;

	/**
	 * Only read for the title. When it is empty, the default heading is used.
	 */
	String keyword = "";

	/**
	 * initView must run before initDbData, which reads the restored indexes and writes to
	 * near_text. display then starts the first request with pageIndex 1.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.shop_near_list, LAYOUT_TYPE_HEADER);
		setTitle("返回", "附近的商家", "");
		initView();
		initDbData();
		initData();
		registerListener();
		display();

		setCurrentTab(1);
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);

	}

	private void initData() {
	}

	private void initView() {
		lv_list = (ListView) findViewById(R.id.lv_list);
		moreView = getLayoutInflater().inflate(R.layout.more, null);
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);

		near_view = findViewById(R.id.near_view);
		near_text = (TextView) findViewById(R.id.near_text);

		// The defaults here match the field initializers, so a fresh install starts at province 0,
		// city 1, area 0.
		sp = getSharedPreferences("near", MODE_PRIVATE);
		province_index = sp.getInt("province_index", 0);
		city_index = sp.getInt("city_index", 1);
		area_index = sp.getInt("area_index", 0);
		isFirstChoose = sp.getBoolean("isFirstChoose", true);
	}

	private void registerListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UtilsLog.i("msg", "11111");
				// Only the footer reacts to a row tap. Shop rows handle taps on their own text
				// views in MyAdapter.
				if (moreView.equals(view)) {
					UtilsLog.i("msg", "222222");
					tv_more_text.setText("正在加载...");
					loadDataFujin();
				}
			}
		});

		near_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopDialog();
			}
		});
	}

	/**
	 * Requests the general shop list for pageIndex. It sends no area id and records itself as
	 * lastRequest, like loadDataFujin.
	 */
	private void loadData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Shop/List");
		map.put("page", "" + pageIndex);

		lastRequest = new RequestDataAsy();
		lastRequest.execute(map);
	}

	private void refresh() {
		pageIndex = 1;
		loadData();
	}

	/**
	 * Starts the list from page one for the area restored at launch.
	 */
	private void display() {
		pageIndex = 1;
		loadDataFujin();
	}

	/**
	 * 附近的商家
	 */
	private void loadDataFujin() {
		// Sends the current pageIndex. aid is left empty until an area has been confirmed once,
		// even though initDbData has already resolved one.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Shop/AreaShopList");
		map.put("page", "" + pageIndex);
		if(isFirstChoose){
			map.put("aid", "");
		}else{
			map.put("aid", "" + aid);
		}

		lastRequest = new RequestDataAsy();
		lastRequest.execute(map);
	}

	// ************************popwindow*******************************
	private float density = 1.0f;
	/**
	 * Shared CityDB source for the province, city and area lists.
	 */
	private CityDB db = null;
	List<Province> list_province;// 省份
	List<City> list_city;// 城市
	List<Area> list_area;// 街道

	/**
	 * These hold the ids and names of the current selection. They are set from the saved indexes
	 * in initDbData and from the wheels on confirm.
	 */
	private String pid;// 省id
	private String pname;// 省
	private String cid;// 城市id
	private String cname;
	private String aid = "0";// 街道id
	private String aname;

	/**
	 * Resolves the saved indexes to ids and names. The area list is looked up by both city id and
	 * province id. It needs a non-empty province list, at least city_index+1 cities (two with the
	 * default 1) and an area at area_index. Otherwise get throws.
	 */
	public void initDbData() {
		density = getResources().getDisplayMetrics().density;

		db = CityDB.getInstance(mContext);
		list_province = new ArrayList<Province>();
		list_city = new ArrayList<City>();
		list_area = new ArrayList<Area>();

		list_province.addAll(db.getProvinceList());// 省
		UtilsLog.d("msg", list_province.size() + "list_province.size()");
		pid = list_province.get(province_index).pid;
		pname = list_province.get(province_index).pname;

		list_city.addAll(db.getCityList(pid));// 城市
		UtilsLog.d("msg", list_city.size() + "list_city.size()");

		list_area.addAll(db.getAreaList(list_city.get(city_index).cid,
				list_province.get(province_index).pid));
		cid = list_city.get(city_index).cid;
		cname = list_city.get(city_index).cname;
		aid = list_area.get(area_index).aid;
		aname = list_area.get(area_index).aname;
		UtilsLog.d("msg", list_area.size() + "list_area.size()");

		aid = list_area.get(area_index).aid;

		// The label names the place only after a confirmed choice. Otherwise it shows "暂无".
		if(isFirstChoose){
			near_text.setText("您所在的位置：暂无");
		}else{
			near_text.setText("您所在的位置："+list_province.get(province_index).pname+list_city
					.get(city_index).cname+list_area.get(area_index).aname);
		}

	}

	TextView tv_city_pop;

	/**
	 * Only the end of a scroll updates the dependent wheels, through updatePopText. Starting a
	 * scroll does nothing.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		public void onScrollingFinished(WheelView wheel) {
			updatePopText(wheel);
		}
	};
	// Wheel changed listener
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		// Changes during a scroll are ignored. The lists are rebuilt only when scrolling finishes.
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		}
	};

	/**
	 * Reloads the lists for the saved province and city so the wheels open on the last confirmed
	 * choice. The lists are reused by the OK handler, after updatePopText has replaced them to
	 * match any wheel moves.
	 */
	private void showPopDialog() {
		list_province.clear();
		list_province.addAll(db.getProvinceList());// 省
		UtilsLog.d("msg", list_province.size() + "");

		list_city.clear();
		list_city.addAll(db.getCityList(list_province.get(province_index).pid));// 城市
		UtilsLog.d("msg", list_city.size() + "");

		list_area.clear();
		list_area.addAll(db.getAreaList(list_city.get(city_index).cid,
				list_province.get(province_index).pid));
		UtilsLog.d("msg", list_area.size() + "");

		View popView = LayoutInflater.from(mContext).inflate(
				R.layout.city_picker, null);
		tv_city_pop = (TextView) popView.findViewById(R.id.tv_city_pop);
		wv_province = (WheelView) popView.findViewById(R.id.wv_province);
		wv_city = (WheelView) popView.findViewById(R.id.wv_city);
		wv_area = (WheelView) popView.findViewById(R.id.wv_area);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) popView.findViewById(R.id.btn_cancel);

		initWheel(wv_province, list_province.toArray(), province_index);
		initWheel(wv_city, list_city.toArray(), city_index);
		initWheel(wv_area, list_area.toArray(), area_index);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// list_province, list_city and list_area hold what the wheels now show, so these
				// positions index them directly.
				province_index = wv_province.getCurrentItem();
				city_index = wv_city.getCurrentItem();

				pid = list_province.get(province_index).pid;
				pname = list_province.get(province_index).pname;
				cid = list_city.get(city_index).cid;
				cname = list_city.get(city_index).cname;

				// Preferences are saved and the list reloaded only when the chosen city has areas.
				// Otherwise only the in-memory area fields change; aid stays the shown list's area,
				// which "load more" goes on with.
				if(list_area.size()>0){
					area_index = wv_area.getCurrentItem();
					aid = list_area.get(area_index).aid;
					aname = list_area.get(area_index).aname;
					// commit writes synchronously, so the choice is stored before the reload
					// starts.
					sp.edit()
							.putInt("province_index", province_index)
							.putInt("city_index", city_index)
							.putInt("area_index", area_index)
							.putBoolean("isFirstChoose", false).commit();
					isFirstChoose = false;
					near_text.setText("您所在的位置："+list_province.get(province_index).pname + list_city
							.get(city_index).cname+list_area.get(area_index).aname);
					pageIndex = 1;
					// Removing the footer lets the page-one response decide again whether more
					// rows exist.
					if (lv_list.getFooterViewsCount() > 0) {
						lv_list.removeFooterView(moreView);
					}
					loadDataFujin();
				}else{//街道列表为空
					aname="";
					// -1 marks that no area is chosen. It is not saved, because the preferences
					// are written only in the branch above.
					area_index = -1;
				}


			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(popView);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Width is 300 dp converted to pixels. For example, density 2.0 gives 600 px.
		lp.width = (int) (300 * density); // 宽度
		dialogWindow.setAttributes(lp);

		dialog.show();
	}

	/**
	 * Sets the adapter and selection on the wheel and makes it non-cyclic. The shared change and
	 * scroll listeners are added on every call, including repeat calls on the same wheel.
	 */
	private <T> void initWheel(WheelView wv, T[] objects, int selectItem) {
		wv.setViewAdapter(new ArrayWheelAdapter<T>(mContext,
				objects));
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedListener);
		wv.addScrollingListener(scrolledListener);
		wv.setCyclic(false);// 不循环滚动
		wv.setInterpolator(new AnticipateOvershootInterpolator());
	}

	WheelView wv_province, wv_city, wv_area;
	/**
	 * These initial values are replaced in initView by the stored ones or by the same defaults.
	 */
	int province_index = 0, city_index = 1, area_index = 0;

	/**
	 * Cascades a finished scroll. A province change rebuilds both the city and area wheels. A city
	 * change rebuilds only the area wheel. An area change only clears tv_city_pop.
	 */
	private void updatePopText(WheelView wheel) {
		if (wv_province.equals(wheel)) {// 省份
			UtilsLog.d("msg", "province:" + wv_province.getCurrentItem());
			// 城市列表
			list_city.clear();
			list_city.addAll(db.getCityList(list_province.get(
					wv_province.getCurrentItem()).pid));// 城市
			UtilsLog.d("msg", list_city.size() + "");

			list_area.clear();
			// Areas are loaded for the city at index 1, matching the city wheel reset to 1 below.
			// This needs the new province to have at least two cities.
			list_area.addAll(db.getAreaList(list_city
					.get(1).cid, list_province.get(
					wv_province.getCurrentItem()).pid));// 街道
			initWheel(wv_city, list_city.toArray(), 1);
			initWheel(wv_area, list_area.toArray(), 0);

		} else if (wv_city.equals(wheel)) {// 城市
			UtilsLog.d("msg", "city:" + wv_city.getCurrentItem());
			// 街道列表
			list_area.clear();
			list_area.addAll(db.getAreaList(
					list_city.get(wv_city.getCurrentItem()).cid, list_province
							.get(wv_province.getCurrentItem()).pid));// 街道
			initWheel(wv_area, list_area.toArray(), 0);
		}

		tv_city_pop.setText("");
	}

	// ************************popwindow*******************************
	// The last list request started. Only its answer is shown, so an earlier one still under way
	// cannot replace or extend the list out of turn.
	RequestDataAsy lastRequest;
	/**
	 * Fetches and parses one page of shops off the main thread, then merges it into the list on
	 * the main thread.
	 */
	class RequestDataAsy extends
			AsyncTask<HashMap<String, String>, Void, NearShopListData> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The blocking dialog appears only for page one. Footer loads show "正在加载..." in the
			// footer text instead.
			if (pageIndex == 1) {
				dialog = Utils.showProcessDialog(mContext);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissing the dialog, for example with back, cancels the task.
						// AsyncTask then skips onPostExecute, so the list is left unchanged.
						RequestDataAsy.this.cancel(true);
					}
				});
			}
		}

		@Override
		protected NearShopListData doInBackground(
				HashMap<String, String>... params) {
			// A null map, a failed request or a parse error all yield null, which onPostExecute
			// reports as a network error.
			NearShopListData result = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null)
					return null;
				String resultStr = LoadDataFromJson.getString(map);

				Log.i("aa", resultStr);
				result = JsonParserManager.getBean(
						resultStr, new JsonParserManager.SelfDefineParser() {
							@Override
							public <T> T parser(String json) {
								return (T) new ShopNearListDataParser(json)
										.getBean();
							}

							@Override
							public <T> List<T> parserList(String json) {
								return null;
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(NearShopListData result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A new area or footer tap has started a newer request since this one.
			if (this != lastRequest) {
				return;
			}
			if (result != null && result.status == 1) {
				// A page-one response replaces the data and the adapter. Any later page is
				// appended to the rows already held.
				if (pageIndex == 1) {
					mShopListData = result;
					// The footer is added before setAdapter, which older ListView versions require
					// for footers.
					if (mShopListData.data.size() < mShopListData.rowCount) {
						lv_list.addFooterView(moreView);
					}
					adapter = new MyAdapter();
					lv_list.setAdapter(adapter);
				} else {// 加载更多
					mShopListData.data.addAll(result.data);
				}
				if (mShopListData != null) {
					// For example, with rowCount 25 and 10 rows per page, page one leaves 10 < 25,
					// so pageIndex becomes 2. Page two gives 20, so pageIndex becomes 3. Page
					// three gives 25 and the footer is removed.
					if (mShopListData.data.size() < mShopListData.rowCount) {
						pageIndex++;
					} else {
						if (lv_list.getFooterViewsCount() > 0) {
							lv_list.removeFooterView(moreView);
						}
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				String title = "";
				if (TextUtils.isEmpty(keyword)) {
					title = "附近的商家";
				} else {
					title = keyword;
				}
				// The title carries the server's total row count, not the number of rows loaded so
				// far.
				setTitle("返回", title + "(" + mShopListData.rowCount + ")", "");
			} else {
				// status other than 1 shows the server's message. A null result shows the network
				// error text.
				if (result != null) {
					toast(result.message);
				} else {
					toast("网络异常，请检查网络!");
				}
			}
			// The footer text is reset on every finished request, success or not, so a failed
			// footer load can be retried.
			if (tv_more_text != null)
				tv_more_text.setText("点击加载");
			super.onPostExecute(result);
		}
	}

	/**
	 * Binds mShopListData rows to list items. It reports zero rows until the first page arrives.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShopListData != null && mShopListData.data != null ? mShopListData.data
					.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every row, and convertView is never reused.
			Holder holder = new Holder();
			convertView = getLayoutInflater().inflate(
					R.layout.shop_near_list_item, null);
			holder.shop_name = (TextView) convertView
					.findViewById(R.id.shop_name);
			holder.shop_address = (TextView) convertView
					.findViewById(R.id.shop_address);
			holder.shop_phone = (TextView) convertView
					.findViewById(R.id.shop_phone);

			final NearShopListItem shop = mShopListData.data.get(position);
			holder.shop_name.setText(shop.shop_offline_name);
			holder.shop_phone.setText("联系方式:"+shop.mobile);
			// The address shows province, city and area joined by dashes, followed by the street
			// address.
			holder.shop_address.setText(shop.pname+"-"+shop.cname+"-"+shop.aname+" "+shop.address);

			holder.shop_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ShopDetailActivity.class);
					intent.putExtra("shop_id", shop.shop_id);
					intent.putExtra("title_data", shop.shop_short_name);
					startActivity(intent);
				}
			});
			holder.shop_address.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							ShopDetailActivity.class);
					intent.putExtra("shop_id", shop.shop_id);
					intent.putExtra("title_data", shop.shop_short_name);
					startActivity(intent);
				}
			});
			holder.shop_phone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in. An empty number
					// does nothing.
					if(!TextUtils.isEmpty(shop.mobile)){
						Intent intent = new Intent(
								Intent.ACTION_DIAL,
								Uri.parse("tel:" + shop.mobile));
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class Holder {
			TextView shop_name;
			TextView shop_address;
			TextView shop_phone;
		}
	}

	/**
	 * Sends one request and shows its result message, with a blocking dialog that cancels the task
	 * when dismissed.
	 */
	class CollectShopAsy extends
			AsyncTask<HashMap<String, String>, Void, ReturnMessage> {
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					CollectShopAsy.this.cancel(true);
				}
			});
		}

		@Override
		protected ReturnMessage doInBackground(
				HashMap<String, String>... params) {
			ReturnMessage result = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null)
					return null;
				String resultStr = LoadDataFromJson.getString(map);

				result = JsonParserManager.getBean(
						resultStr, new JsonParserManager.SelfDefineParser() {
							@Override
							public <T> T parser(String json) {
								return (T) new ReturnMessageParser(json)
										.getBean();
							}

							@Override
							public <T> List<T> parserList(String json) {
								return null;
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Success and a server error both show the server's message. Only a null result shows
			// "添加失败!".
			if (result != null && result.status == 1) {
				toast(result.message);
			} else {
				if (result != null) {
					toast(result.message);
				} else {
					toast("添加失败!");
				}
			}
			super.onPostExecute(result);
		}
	}

}
