/*
 * Shows a paged, searchable list of shops fetched from the server, and holds a province/city/area
 * picker backed by a local city database. onCreate loads the default region from CityDB, finds the
 * views, wires the search box and list footer, then calls display, which goes through refresh and
 * loadData to start a RequestDataAsy. Each list request is recorded in lastRequest. Its
 * onPostExecute replaces the list on page 1 or appends later pages, and moves pageIndex forward
 * while adding or removing the "more" footer by comparing the loaded count with rowCount. Rows are
 * built by MyAdapter, whose collect button starts CollectShopAsy and whose tap opens the shop
 * detail screen. The picker dialog shares the three region lists and their indices with initDbData
 * and updatePopText.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.db.CityDB;
import com.dradevik.entity.Area;
import com.dradevik.entity.City;
import com.dradevik.entity.HotShopListData;
import com.dradevik.entity.HotShopListItem;
import com.dradevik.entity.Province;
import com.dradevik.entity.ReturnMessage;
import com.dradevik.json.parser.ReturnMessageParser;
import com.dradevik.json.parser.ShopListDataParser;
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

public class ShopListActivity extends BaseActivity {

	/**
	 * Holds every row loaded so far along with the server's total rowCount; it is replaced on a
	 * page 1 answer and extended on later pages. It stays null until the first successful answer,
	 * which MyAdapter.getCount treats as zero rows.
	 */
	private HotShopListData mShopListData;
	/**
	 * Page number sent with the next list request. refresh sets it back to 1, and onPostExecute
	 * raises it only while fewer rows than rowCount are loaded, so a footer tap asks for the page
	 * after the last one received.
	 */
	private int pageIndex = 1;
	/**
	 * Recreated on every page 1 answer; later pages only notify it.
	 */
	private MyAdapter adapter;
	//附近一平台
	private String pid, pname, cid, cname, aid, aname;
	//省份
	WheelView wv_province;
	//城市
	WheelView wv_city;
	//区域
	WheelView wv_area;
	//城市切换操作显示
	TextView tv_city_pop;
	//ListView加载更多布局
	View moreView;
	ListView lv_list;
	TextView tv_more_text;
	EditText et_search;
	//输入搜索内容
	String keyword = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.shop_list, LAYOUT_TYPE_HEADER);
		setTitle("附近", "热门商铺", "产地");
		// initDbData runs first because it reads the default region lists from the database and
		// fills pid, cid, aid and density before any picker or area request can use them.
		initDbData();
		initData();
		initView();
		registerListener();
		// display starts the first list request, so initView and registerListener must have run
		// before it: refresh and the result handler use lv_list and moreView.
		display();
		setCurrentTab(1);
	}
	
	@Override
	protected void handleHeaderEvent(int mode) {
		// The right header button opens the origin-area picker screen and the left one the nearby
		// shops screen; any other mode is ignored.
		if (mode == HEAD_RIGHT) {
			Intent intent = new Intent(mContext, ProductAreaSelectActivity.class);
			startActivityForAnima(intent);
		}
		if (mode == HEAD_LEFT) {
			Intent intent = new Intent(mContext, ShopNearListActivity.class);
			startActivityForAnima(intent);
		}
	}

	private void initData() {
		
	}

	private void initView() {
		lv_list = (ListView)findViewById(R.id.lv_list);
		// The footer is inflated once and kept, so refresh and the result handler add and remove
		// the same view, and the item click listener can recognise it by equality.
		moreView = getLayoutInflater().inflate(R.layout.more, null);
		tv_more_text = (TextView)moreView.findViewById(R.id.tv_more_text);
		et_search = (EditText)findViewById(R.id.et_search);
	}

	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			// Only the end of a scroll updates the picker, so dependent wheels are reloaded once
			// per gesture rather than for every item passed.
			updatePopText(wheel);
		}
	};

	private void registerListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				UtilsLog.i("msg", "11111");
				// Rows set their own click listener, so the footer, which has none, is the tap
				// expected here; it loads the page stored in pageIndex with the current keyword.
				if(moreView.equals(view)) {
					UtilsLog.i("msg", "222222");
					tv_more_text.setText("正在加载...");
					loadData();
				}
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, whatever its actionId, takes the current text as the new
				// keyword; an empty box searches with an empty keyword and the title falls back to
				// the default label.
				keyword = et_search.getText().toString();
				refresh();
				return true;
			}
		});
	}
	private void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method_name", "/Mobile_Shop/List");
		params.put("page", "" + pageIndex);
		params.put("keyword", keyword);
		// Recording the task in lastRequest before executing it makes the answer of every earlier
		// list request be ignored.
		lastRequest = new RequestDataAsy();
		lastRequest.execute(params);
	}

	/**
	 * Going back to page 1 makes the next response replace the list instead of appending to it.
	 * The old footer comes off first, so a partial page 1 adds it only once.
	 */
	private void refresh() {
		pageIndex = 1;
		if (lv_list.getFooterViewsCount() > 0) {
			lv_list.removeFooterView(moreView);
		}
		loadData();
	}

	private void display() {
		refresh();
	}
	private void loadDataFujin() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method_name", "/Mobile_Shop/AreaShopList");
		params.put("page", "" + pageIndex);
		// Asks the area shop list for the current page and the area chosen in the picker; it goes
		// through the same RequestDataAsy, so its answer supersedes earlier requests and replaces
		// or extends the list the same way.
		params.put("aid", "" + aid);
		lastRequest = new RequestDataAsy();
		lastRequest.execute(params);
	}

	private void showPopDialog() {
		// The lists are reloaded from the database with the remembered indices, so the wheels
		// reopen on the last confirmed province, city and area.
		list_province.clear();
		list_province.addAll(db.getProvinceList());
		UtilsLog.d("msg", ""+list_province.size());
		list_city.clear();
		list_city.addAll(db.getCityList(list_province.get(province_index).pid));
		UtilsLog.d("msg", "" +list_city.size());
		list_area.clear();
		list_area.addAll(db.getAreaList(list_city.get(city_index).cid, list_province.get(province_index).pid));
		UtilsLog.d("msg", "" +list_area.size());
		
		View popView = LayoutInflater.from(mContext).inflate(R.layout.city_picker, null);
		tv_city_pop = (TextView)popView.findViewById(R.id.tv_city_pop);
		wv_province = (WheelView)popView.findViewById(R.id.wv_province);
		wv_city = (WheelView)popView.findViewById(R.id.wv_city);
		wv_area = (WheelView)popView.findViewById(R.id.wv_area);
		Button btn_ok = (Button)popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button)popView.findViewById(R.id.btn_cancel);
		
		
		initWheel(wv_province, list_province.toArray(), province_index);
		initWheel(wv_city, list_city.toArray(), city_index);
		initWheel(wv_area, list_area.toArray(), area_index);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Light_Dialog);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Selections are copied into pid, cid and aid only on confirm; cancel leaves the
				// previous region untouched. A city with no areas clears aid and aname and marks
				// area_index as -1.
				province_index = wv_province.getCurrentItem();
				city_index = wv_city.getCurrentItem();
				pid = list_province.get(province_index).pid;
				pname = list_province.get(province_index).pname;
				cid = list_city.get(city_index).cid;
				cname = list_city.get(city_index).cname;
				if(list_area.size() > 0){
					area_index = wv_area.getCurrentItem();
					aid = list_area.get(area_index).aid;
					aname = list_area.get(area_index).aname;
				} else {
					aid = "";
					aname = "";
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
			// The width is 300 density-independent pixels turned into physical pixels, e.g. 600 at
			// density 2.
			lp.width = (int) (300 * density);
			dialogWindow.setAttributes(lp);
		dialog.show();
	}
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

		}
	};

	private <T> void initWheel(WheelView wv, T[] items, int selectItem) {
		// Replaces the wheel's adapter with the given items and selects selectItem; updatePopText
		// calls it again on an existing wheel to swap in new data.
		wv.setViewAdapter(new ArrayWheelAdapter<T>(mContext, items));
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedListener);
		wv.addScrollingListener(scrolledListener);
		wv.setCyclic(false);
		wv.setInterpolator(new AnticipateOvershootInterpolator());
	}
	private void updatePopText(WheelView wheel){
		// A province change reloads its cities and the areas of the city at index 1, then resets
		// the city wheel to index 1 and the area wheel to 0. A city change reloads only the areas.
		// A scroll on the area wheel needs no reload.
		if(wv_province.equals(wheel)){
			UtilsLog.d("msg", "province:"+wv_province.getCurrentItem());
			list_city.clear();
			list_city.addAll(db.getCityList(list_province.get(wv_province.getCurrentItem()).pid));
			UtilsLog.d("msg", ""+list_city.size());
			list_area.clear();
			list_area.addAll(db.getAreaList(list_city.get(1).cid, list_province.get(wv_province.getCurrentItem()).pid));
			initWheel(wv_city, list_city.toArray(), 1);
			initWheel(wv_area, list_area.toArray(), 0);
		} else if(wv_city.equals(wheel)) {
			UtilsLog.d("msg", "city:"+wv_city.getCurrentItem());
			list_area.clear();
			list_area.addAll(db.getAreaList(list_city.get(wv_city.getCurrentItem()).cid, list_province.get(wv_province.getCurrentItem()).pid));
			initWheel(wv_area, list_area.toArray(), 0);
		}
		tv_city_pop.setText("");
	}
	/**
	 * Region state shared by initDbData, showPopDialog and updatePopText: the three lists are the
	 * wheel contents and the indices are the last confirmed positions, starting at province 0,
	 * city 1 and area 0.
	 */
	private CityDB db = null;
	List<Province> list_province;
	List<City> list_city;
	List<Area> list_area;
	int province_index = 0;
	int city_index = 1;
	int area_index = 0;
	/**
	 * Display density, read in initDbData and used to size the picker dialog.
	 */
	private float density = 1;
	public void initDbData(){
		density = getResources().getDisplayMetrics().density;
		db = CityDB.getInstance(mContext);
		list_province = new ArrayList<Province>();
		list_city = new ArrayList<City>();
		list_area = new ArrayList<Area>();
		list_province.addAll(db.getProvinceList());
		UtilsLog.d("msg", "" + list_province.size());
		// Fills the default region from the first province, its city at index 1 and the first area
		// of the list loaded. The indexing needs the database to return at least one province, two
		// cities and one area.
		pid = list_province.get(province_index).pid;
		pname = list_province.get(province_index).pname;
		list_city.addAll(db.getCityList(pid));
		UtilsLog.d("msg", "" + list_city.size());
		list_area.addAll(db.getAreaList(list_city.get(city_index).cid, list_province.get(area_index).pid));
		cid = list_city.get(city_index).cid;
		cname = list_city.get(city_index).cname;
		aid = list_area.get(area_index).aid;
		aname = list_area.get(area_index).aname; 
		UtilsLog.d("msg", "" + list_area.size());
	}
	class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Counts the rows loaded so far, and is zero before the first successful answer.
			return (mShopListData != null && mShopListData.data != null) ? mShopListData.data.size() : 0;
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
			// A row view is inflated fresh for every position; convertView is not reused.
			Holder holder = new Holder();
			convertView = getLayoutInflater().inflate(R.layout.shop_list_item, null);
			holder.btn_collect = (Button)convertView.findViewById(R.id.btn_collect);
			holder.riv_image = (ImageView)convertView.findViewById(R.id.riv_image);
			holder.tv_introduce = (TextView)convertView.findViewById(R.id.tv_introduce);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
			HotShopListItem shop = mShopListData.data.get(position);
			holder.btn_collect = (Button)convertView.findViewById(R.id.btn_collect);
			holder.riv_image = (ImageView)convertView.findViewById(R.id.riv_image);
			holder.tv_introduce = (TextView)convertView.findViewById(R.id.tv_introduce);
			holder.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			holder.collect_num = (TextView)convertView.findViewById(R.id.collect_num);
			holder.tv_name.setText(shop.shop_name);
			holder.tv_introduce.setText(shop.description);
			// The background colour is set before the logo request, so the image view shows it
			// until the loader fills it.
			holder.riv_image.setBackgroundColor(getResources().getColor(R.color.test));
			holder.collect_num.setText("收藏量:" + shop.shop_mark_count);
			MyApplication.imageLoader.displayImage(shop.logo, holder.riv_image, MyApplication.options);
			// The shop travels in the button's tag so the shared click code knows which shop to
			// collect.
			holder.btn_collect.setTag(shop);
			holder.btn_collect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//判断有没有登陆登陆后收藏
					if(isLogin(mContext)) {
						HotShopListItem shop = (HotShopListItem)v.getTag();
						// Sends a mark request of type shop for this shop's id; CollectShopAsy
						// shows the server's answer.
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("method_name", "/Mobile_Mark/Add");
						params.put("type", "shop");
						params.put("other_id", "" + shop.shop_id);
						new CollectShopAsy().execute(params);
					} else {
						toast("请登录后操作!");
					}
				}
			});
			// This replaces the holder set above as the row's tag, so the row click reads the shop
			// back from it and opens the detail screen with its id and short name as the title.
			convertView.setTag(shop);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HotShopListItem item = (HotShopListItem)v.getTag();
					UtilsLog.i("msg", "33333");
					Intent intent = new Intent();
					intent.putExtra("shop_id", item.shop_id);
					intent.putExtra("title_data", item.shop_short_name);
					intent.setClass(mContext, ShopDetailActivity.class);
					startActivityForAnima(intent);
				}
			});
			return convertView;
		}
		class Holder{
			Button btn_collect;
			ImageView riv_image;
			TextView tv_introduce, tv_name, collect_num;
		}
	}
	class CollectShopAsy extends AsyncTask<HashMap<String, String>, Void, ReturnMessage>{

		Dialog dialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is tied to the task: dismissing it cancels the request, and a
			// cancelled AsyncTask gets onCancelled instead of onPostExecute, so no toast follows.
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CollectShopAsy.this.cancel(true);
				}
			});
		}
		@Override
		protected ReturnMessage doInBackground(HashMap<String, String>... params) {
			ReturnMessage bean  = null;
			try {
				// Returns null when no parameters map is given or when loading or parsing throws;
				// only the first map in params is used.
				HashMap<String, String> param = params[0];
				if (param == null) {
					return bean;
				} else {
					String jsonString = LoadDataFromJson.getString(param);
					bean = JsonParserManager.getBean(jsonString, new JsonParserManager.SelfDefineParser() {
						@Override
						public <T> List<T> parserList(String json) {
							return null;
						}

						@Override
						public <T> T parser(String json) {
							// JsonParserManager is given an object parser only; the list parser
							// returns null and is not used for this response.
							return (T) new ReturnMessageParser(json).getBean();
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}
		@Override
		protected void onPostExecute(ReturnMessage result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Success and failure both toast the server's message; only a missing result, such as
			// after a network error, falls back to a fixed text.
			if (result!=null && result.status == 1) {
				toast(result.message);
			} else if(result != null){
				toast(result.message);
			} else {
				toast("添加失败!");
			}
			super.onPostExecute(result);
		}
	}
	// The last list request started. Only its answer is shown, so an earlier one still under way
	// cannot replace or extend the list out of turn.
	RequestDataAsy lastRequest;
	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, HotShopListData>{
		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only page 1 requests, from start, search or area change, block the screen with a
			// progress dialog; footer loads rely on the footer text instead. Dismissing the dialog
			// cancels the task, so onPostExecute does not run for it.
			if (pageIndex == 1) {
				dialog = Utils.showProcessDialog(mContext);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						RequestDataAsy.this.cancel(true);
					}
				});
			}
		}

		@Override
		protected HotShopListData doInBackground(HashMap<String, String>... params) {
			HotShopListData bean  = null;
			try {
				HashMap<String, String> param = params[0];
				if (param == null) {
					return bean;
				} else {
					String jsonString = LoadDataFromJson.getString(param);
					Log.i("aa", jsonString);
					bean = JsonParserManager.getBean(jsonString, new JsonParserManager.SelfDefineParser() {
						@Override
						public <T> List<T> parserList(String json) {
							return null;
						}

						@Override
						public <T> T parser(String json) {
							return (T) new ShopListDataParser(json).getBean();
						}
					});
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}
		@Override
		protected void onPostExecute(HotShopListData result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A new search, area or footer tap has started a newer request since this one.
			if (this != lastRequest) {
				return;
			}
			if (result!=null && result.status == 1) {
				// Worked example with rowCount 25 and 10 rows per page: page 1 gives 10 < 25, so
				// the footer is added and pageIndex becomes 2; page 2 gives 20, pageIndex 3; page
				// 3 brings 25 rows, pageIndex stays and the footer is removed.
				if(pageIndex == 1) {
					mShopListData = result;
					if(mShopListData.data.size()<mShopListData.rowCount){
						// The footer is added only on page 1, before setAdapter, after refresh has
						// removed any previous one, so the list holds at most one footer.
						lv_list.addFooterView(moreView);
					}
					adapter = new MyAdapter();
					lv_list.setAdapter(adapter);
				} else {
					mShopListData.data.addAll(result.data);
				}
				if(mShopListData != null){
					if(mShopListData.data.size()<mShopListData.rowCount){
						pageIndex++;
					} else {
						// Removal is guarded by the footer count because a first page that already
						// holds every row never added the footer.
						if (lv_list.getFooterViewsCount() > 0) {
							lv_list.removeFooterView(moreView);
						}
					}
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				String title = (TextUtils.isEmpty(keyword)) ? "热门商铺" : keyword;
				// The title shows the keyword, or the default label when no search text is set,
				// with the server's total count in brackets.
				setTitle("附近", title + "(" + mShopListData.rowCount + ")", "产地");
			} else if(result != null){
				toast(result.message);
			} else {
				toast("网络异常，请检查网络!");
			}
			// The footer text is reset after every answer to the last request, including failures,
			// so it never stays on "loading".
			if(tv_more_text != null){
				tv_more_text.setText("点击加载");
			}
			super.onPostExecute(result);
		}
	}
}
