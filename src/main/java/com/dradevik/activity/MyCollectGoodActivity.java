/*
 * Lists the user's collected products one page at a time from the /Mobile_Mark/ProductList call. A
 * tap on a row opens ProductDetailActivity with that row's product_id. Each onResume discards the
 * old rows, sets pageIndex to 0 and calls display, which starts a RequestDataAsy to fetch and
 * parse the page in the background. onPostExecute either creates the adapter for a first page or
 * refreshes it for a later one. Reaching the end of the list makes the scroll listener request the
 * next page, with isRefresh and the paging fields limiting it to one request at a time.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.R;
import com.dradevik.adapter.MyCollectGoodListAdapter;
import com.dradevik.entity.MyCollectGoodItem;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @description 商品收藏
 */
public class MyCollectGoodActivity extends BaseActivity {
	ListView list;
	MyCollectGoodListAdapter<MyCollectGoodItem> myAdapter;
	ArrayList<MyCollectGoodItem> dataList;
	String message = "";
	String data = "";
	TextView noData;
	/**
	 * Paging values replaced by every parsed response; pageCount and pageNumber decide whether the
	 * footer and further loads stay.
	 */
	int pageCount = 1;
	int pageNumber = 1;
	int rowsPerpage = 20;
	int rowCount = 0;
	/**
	 * display asks for pageIndex + 1, so 0 is the first page; the scroll listener increments it
	 * and each response overwrites it with the reported pageIndex.
	 */
	int pageIndex = 0;
	View footView;
	/**
	 * Set when a scroll starts a page request and cleared by onPostExecute only when more pages
	 * remain, so one end-of-list reach makes one request.
	 */
	boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setView(R.layout.mycollect, LAYOUT_TYPE_HEADER);
		setTitle("返回", "商品收藏", "");
		initView();
		setCurrentTab(3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen starts again at page one with an empty list, so rows of an
		// earlier visit are not shown twice.
		pageIndex = 0;
		dataList = new ArrayList<MyCollectGoodItem>();
		display();
	}

	public void initView() {
		list = (ListView) findViewById(R.id.lv_list);
		noData = (TextView) findViewById(R.id.nodata);
		// Kept as one instance so removeFooterView can remove exactly the view addFooterView
		// added.
		footView = LayoutInflater.from(this).inflate(R.layout.footer_item, null);
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if (mode == HEAD_LEFT) {
			this.finish();
		}
	}

	private void display() {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("method_name", "/Mobile_Mark/ProductList");
		// Sent as pageIndex + 1: pageIndex 0 asks for page "1", pageIndex 1 for page "2".
		args.put("page", (pageIndex + 1) + "");
		lastRequest = new RequestDataAsy();
		lastRequest.execute(args);
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The footer counts in totalItemCount, so this fires once the footer row is visible:
			// first 16, visible 4, total 20 gives 20 == 20.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				if (!isRefresh) {
					isRefresh = true;
					// Removing the listener as well as setting isRefresh keeps later onScroll
					// calls from asking again until onPostExecute re-arms both.
					list.setOnScrollListener(null);
					++pageIndex;
					display();
				}
			}

		}
	};

	// The last page request started. Only its answer is shown, so a page still under way when
	// the screen reloads is not added to the new list.
	RequestDataAsy lastRequest;

	/**
	 * Fetches and parses one page off the main thread; a new instance is made per request since an
	 * AsyncTask can run only once.
	 */
	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, Integer> {
		ArrayList<MyCollectGoodItem> parsedList;
		Dialog dialog = null;

		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			// Remains 0 unless parsing gets through every key, since org.json getters throw on a
			// missing key; onPostExecute treats anything but 1 as failure.
			int resultCode = 0;
			try {
				HashMap<String, String> args = params[0];
				if (args != null) {
					String json = LoadDataFromJson.getString(args);
					JSONObject object = new JSONObject(json);
					Log.i("aa", "json--" + json);

					if (object != null) {
						int status = object.getInt("status");
						message = object.getString("message");
						JSONObject data_obj = object.getJSONObject("data");
						if (data_obj != null) {
							pageCount = data_obj.getInt("pageCount");
							pageNumber = data_obj.getInt("pageNumber");
							rowsPerpage = data_obj.getInt("rowsPerPage");
							rowCount = data_obj.getInt("rowCount");
							pageIndex = data_obj.getInt("pageIndex");
							if (dataList == null) {
								dataList = new ArrayList<MyCollectGoodItem>();
							}
							// Holds only this page's rows, so onPostExecute can discard them when
							// a newer request has replaced this one.
							parsedList = new ArrayList<MyCollectGoodItem>();
							JSONArray array = data_obj.getJSONArray("rows");
							if (array != null) {
								for (int i = 0; i < array.length(); i++) {
									JSONObject job = array.getJSONObject(i);
									MyCollectGoodItem item = new MyCollectGoodItem();
									// All six fields are read as strings, including price and
									// discount; one missing key fails the whole page.
									item.discount = job.getString("discount");
									item.image = job.getString("image");
									item.mid = job.getString("mid");
									item.price = job.getString("price");
									item.product_id = job.getString("product_id");
									item.product_name = job.getString("product_name");
									parsedList.add(item);
								}
							}
						}
						// Assigned only after all rows parsed, so a status of 1 always comes with
						// parsedList filled.
						resultCode = status;
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A return to the screen has started page one again since this request.
			if (this != lastRequest) {
				return;
			}
			if (result == 1) {
				dataList.addAll(parsedList);
				// pageIndex now holds the value from the response; 0 rebuilds the list, any other
				// value appends.
				if (pageIndex == 0) {
					if (dataList.size() > 0) {
						list.setVisibility(View.VISIBLE);
						noData.setVisibility(View.GONE);
						// A footer or scroll listener of an earlier load is taken off first, so a
						// reload does not add the footer twice.
						list.removeFooterView(footView);
						list.setOnScrollListener(null);
						// With pageCount 1 there is no footer and no scroll loading; with more
						// pages both are set up.
						if (pageCount > 1) {
							list.addFooterView(footView);
							isRefresh = false;
							list.setOnScrollListener(scrollListener);
						}
						// A new adapter is needed on each first-page load because onResume put a
						// new dataList in place.
						myAdapter = new MyCollectGoodListAdapter<MyCollectGoodItem>(MyCollectGoodActivity.this, dataList);
						list.setAdapter(myAdapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Rows precede the footer, so the click position indexes dataList;
								// a tap on the footer opens nothing.
								if (position >= dataList.size()) {
									return;
								}
								Intent intent = new Intent(MyCollectGoodActivity.this, ProductDetailActivity.class);
								intent.putExtra("product_id", dataList.get(position).product_id);
								startActivity(intent);
							}
						});
					} else {
						list.setVisibility(View.GONE);
						noData.setVisibility(View.VISIBLE);
					}
				} else {
					// When pageNumber reaches pageCount, say 4 of 4, the footer is removed and the
					// listener is left off, so scrolling loads nothing more.
					if (pageCount == pageNumber) {
						list.removeFooterView(footView);
					} else {
						myAdapter.notifyDataSetChanged();
						// More pages remain: the next scroll to the end may ask again.
						isRefresh = false;
						list.setOnScrollListener(scrollListener);
					}
				}
			} else {
				// Server status other than 1 and parse failure both give this toast.
				Toast.makeText(MyCollectGoodActivity.this, "网络链接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the progress dialog calls cancel(true); a task cancelled while still
			// running skips onPostExecute and gets onCancelled.
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

	}
}
