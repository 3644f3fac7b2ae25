/*
 * Shows the signed-in user's orders for one status as a list that loads more pages as the user
 * scrolls. onResume resets the rows and calls display, which starts a RequestDataAsy and records
 * it as lastRequest. Its doInBackground parses one page and the paging counters into shared
 * fields. onPostExecute then appends the rows only if that task is still lastRequest. On the first
 * page it builds the adapter and footer, and while more pages remain scrollListener calls display
 * again once the end of the list comes into view.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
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
import com.dradevik.adapter.MyOrderListAdapter;
import com.dradevik.entity.AddressItem;
import com.dradevik.entity.OrderGoodListItem;
import com.dradevik.entity.OrderListItem;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class OrderListActivity extends BaseActivity {

	ListView                       list;
	String                         message     = "";
	String                         data        = "";
	/**
	 * Paging counters, overwritten from each response's data object in doInBackground.
	 * onPostExecute compares pageCount with pageNumber to decide whether more pages remain.
	 */
	int                            pageCount   = 1;
	int                            pageNumber  = 1;
	int                            rowsPerpage = 20;
	int                            rowCount    = 0;
	/**
	 * Counted locally to build the request's page number, then replaced by the pageIndex the
	 * server returns.
	 */
	int                            pageIndex   = 0;

	/**
	 * Rows of every page loaded since the last onResume. The adapter built on the first page wraps
	 * this same list, so later pages appended to it show after notifyDataSetChanged.
	 */
	ArrayList<OrderListItem>       dataList;
	TextView                       noData;
	View                           footView;
	/**
	 * True while a page requested by scrolling is under way; onScroll ignores the end of the list
	 * until onPostExecute sets it back to false.
	 */
	boolean                        isRefresh;
	MyOrderListAdapter<OrderListItem> myAdapter;
	/**
	 * Static, so every instance shares it and it holds the filter of the most recently created
	 * screen; every page request sends it.
	 */
	public static String           status      = "new";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mycollect, LAYOUT_TYPE_HEADER);
		// The status extra is required, since equals is called on it at once; values other than
		// the four below leave the title empty.
		status = this.getIntent().getStringExtra("status");
		String name = "";
		if (status.equals("new")) {
			name = "未完成订单";
		} else if (status.equals("paid")) {
			name = "已付款订单";
		} else if (status.equals("shipped")) {
			name = "已发货订单";
		} else if (status.equals("completed")) {
			name = "交易完成订单";
		}
		setTitle("返回", name, "");
		initView();
		setCurrentTab(3);
	}

	public void initView() {
		list = (ListView) findViewById(R.id.lv_list);
		noData = (TextView) findViewById(R.id.nodata);
		noData.setText("您还有没有任何订单");
		// Inflated once and reused: onPostExecute adds and removes this same view as the list
		// footer.
		footView = LayoutInflater.from(this).inflate(R.layout.footer_item, null);
		list.setDividerHeight(0);
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if (mode == HEAD_LEFT) {
			finish();
		}
	}

	/**
	 * Installed only while pages remain to load; onPostExecute attaches and detaches it.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the last row, footer included, is on screen: with 12 first visible, 8
			// visible and 20 in total, 12 + 8 = 20 loads the next page.
			if ((firstVisibleItem + visibleItemCount) == totalItemCount && !isRefresh) {
				isRefresh = true;
				// Detaching the listener and setting isRefresh make one scroll burst start only
				// one request; both are set back when a page arrives and more remain.
				list.setOnScrollListener(null);
				// Counted up before the request, so display asks for the following page: pageIndex
				// 1 sends page 2.
				pageIndex++;
				display();
			}
		}
	};

	public void display() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Order/List");
		// The request's page is one more than pageIndex, so pageIndex 0 asks for page 1.
		map.put("page", (pageIndex + 1) + "");
		map.put("status", status);
		// Recording the task before it runs lets onPostExecute drop the answer of any earlier
		// request still in flight.
		lastRequest = new RequestDataAsy();
		lastRequest.execute(new HashMap[] { map });
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first show and on every return to the screen, so the list is always reloaded
		// from page one.
		if (dataList == null) {
			dataList = new ArrayList<OrderListItem>();
		} else {
			// A new list, not a clear: the adapter keeps the rows it shows until the first page
			// arrives.
			dataList = new ArrayList<OrderListItem>();
		}
		pageIndex = 0;
		display();
	}

	// The last page request started. Only its answer is shown, so a page still under way when
	// the screen reloads is not added to the new list.
	RequestDataAsy lastRequest;

	/**
	 * Parses one page off the UI thread into pageList. Rows reach dataList only in onPostExecute,
	 * on the UI thread.
	 */
	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, Integer> {
		Dialog                   dialog    = null;
		ArrayList<OrderListItem> pageList = null;

		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			// Returns the response's status code, or 0 when anything throws; a key missing from
			// any row makes getString throw, so the whole page is dropped.
			int result = 0;
			try {
				HashMap<String, String> map = params[0];
				if (map != null) {
					String json = LoadDataFromJson.getString(map);
					JSONObject jsonObject = new JSONObject(json);
					Log.i("aa", "json--" + json);
					result = jsonObject.getInt("status");
					message = jsonObject.getString("message");
					JSONObject dataObj = jsonObject.getJSONObject("data");
					pageCount = dataObj.getInt("pageCount");
					pageNumber = dataObj.getInt("pageNumber");
					rowsPerpage = dataObj.getInt("rowsPerPage");
					rowCount = dataObj.getInt("rowCount");
					// Replaces the locally counted pageIndex with the server's value, which
					// onPostExecute uses to tell the first page from later ones.
					pageIndex = dataObj.getInt("pageIndex");
					if (dataList == null) {
						dataList = new ArrayList<OrderListItem>();
					}
					// Holds this page only; onPostExecute appends it to dataList on the UI thread.
					pageList = new ArrayList<OrderListItem>();
					JSONArray rows = dataObj.getJSONArray("rows");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject bean = rows.getJSONObject(i);
						OrderListItem item = new OrderListItem();
						item.shop_id = bean.getString("shop_id");
						item.uid = bean.getString("uid");
						item.order_id = bean.getString("order_id");
						item.status = bean.getString("status");
						item.address_id = bean.getString("address_id");
						item.total_price = bean.getString("total_price");
						item.reduce_price = bean.getString("reduce_price");
						item.coupon_price = bean.getString("coupon_price");
						item.delivery_price = bean.getString("delivery_price");
						item.payment_method = bean.getString("payment_method");
						item.create_time = bean.getString("create_time");
						item.payment_time = bean.getString("payment_time");
						item.delivery_time = bean.getString("delivery_time");
						item.content = bean.getString("content");
						item.shop_short_name = bean.getString("shop_short_name");
						ArrayList<OrderGoodListItem> goodListItem = new ArrayList<OrderGoodListItem>();
						JSONArray items = bean.getJSONArray("items");
						for (int j = 0; j < items.length(); j++) {
							JSONObject goodBean = items.getJSONObject(j);
							OrderGoodListItem goodItem = new OrderGoodListItem();
							goodItem.id = goodBean.getString("id");
							goodItem.order_id = goodBean.getString("order_id");
							goodItem.product_id = goodBean.getString("product_id");
							goodItem.shop_id = goodBean.getString("shop_id");
							goodItem.price = goodBean.getString("price");
							goodItem.quantity = goodBean.getString("quantity");
							goodItem.product_short_name = goodBean.getString("product_short_name");
							goodItem.shop_short_name = goodBean.getString("shop_short_name");
							goodItem.is_commented = goodBean.getString("is_commented");
							goodItem.image = goodBean.getString("image");
							goodListItem.add(goodItem);
						}
						item.goodListItem = goodListItem;

						// Each order carries one nested address object, copied field by field into
						// its own AddressItem.
						JSONObject address = bean.getJSONObject("address");
						AddressItem addressItem = new AddressItem();
						item.addressItem = addressItem;
						addressItem.address_id = address.getString("address_id");
						addressItem.uid = address.getString("uid");
						addressItem.pid = address.getString("pid");
						addressItem.pname = address.getString("pname");
						addressItem.cid = address.getString("cid");
						addressItem.cname = address.getString("cname");
						addressItem.aid = address.getString("aid");
						addressItem.aname = address.getString("aname");
						addressItem.address = address.getString("address");
						addressItem.mobile = address.getString("mobile");
						addressItem.uname = address.getString("uname");
						pageList.add(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = 0;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is closed before the staleness check, so an outdated request still takes
			// down its own dialog.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A return to the screen has started page one again since this request.
			if (this != lastRequest) {
				return;
			}
			// Only status 1 counts as success; any other value, including the 0 from a failed
			// parse, shows the network error toast.
			if (result == 1) {
				dataList.addAll(pageList);
				// Reads the pageIndex the server sent back, as set in doInBackground.
				if (pageIndex == 0) {
					// With no orders, the list is hidden and noData shows.
					if (dataList.size() > 0) {
						list.setVisibility(View.VISIBLE);
						noData.setVisibility(View.GONE);
						// The footer and endless scrolling of an earlier load are taken off first,
						// and wired up again only when there is more than one page.
						list.removeFooterView(footView);
						list.setOnScrollListener(null);
						if (pageCount > 1) {
							list.addFooterView(footView);
							isRefresh = false;
							list.setOnScrollListener(scrollListener);
						}
						// The adapter is given dataList itself, not a copy, so rows appended by
						// later pages reach it.
						myAdapter = new MyOrderListAdapter<OrderListItem>(OrderListActivity.this, dataList);
						list.setAdapter(myAdapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							}
						});
					} else {
						list.setVisibility(View.GONE);
						noData.setVisibility(View.VISIBLE);
					}
				} else {
					// On the last page the footer is removed. Otherwise the adapter is told about
					// the appended rows and the next scroll to the end may ask again.
					if (pageCount == pageNumber) {
						// The scroll listener is not set again here, so further scrolling asks for
						// no more pages.
						list.removeFooterView(footView);
					} else {
						myAdapter.notifyDataSetChanged();
						isRefresh = false;
						list.setOnScrollListener(scrollListener);
					}
				}
			} else {
				Toast.makeText(OrderListActivity.this, "网络链接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			// Dismissing the progress dialog cancels the task, and a cancelled AsyncTask calls
			// onCancelled instead of onPostExecute, so its page is never shown. The dismiss in
			// onPostExecute fires this listener too, but by then the result is already being
			// delivered.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					RequestDataAsy.this.cancel(true);
				}
			});
		}
	}

}
