/*
 * Shows a list of products for one activity label. onCreate reads the title and label extras and
 * builds the header, then display() starts RequestDataAsy with a request map. The task fetches and
 * parses the JSON on a worker thread into parsedList. Back on the main thread it moves the items
 * into dataList, attaches MyAdapter and an item click handler, and adds the item count to the
 * title. MyAdapter and the click handler both read the shared dataList field by position. Any
 * failure ends in a short toast instead of a list.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.entity.IndexActivityListItem;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexTypeListActivity extends BaseActivity {
	String label="";
	String title="";
	ListView list;
	TextView noData;
	String message = "";
	String data = "";
	ArrayList<IndexActivityListItem> dataList;
	MyAdapter myAdapter;
	View footView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mycollect, LAYOUT_TYPE_HEADER);
		// getStringExtra gives null when an extra is missing, and TextUtils.isEmpty treats null
		// and "" alike, so either one falls back to the default header text.
		title = getIntent().getStringExtra("title");
		label=getIntent().getStringExtra("label");
		if (TextUtils.isEmpty(title)) {
			setTitle("返回", "活动列表", "");
		} else {
			setTitle("返回", title, "");
		}
		// The views are looked up before the request starts, because onPostExecute reads list and
		// noData when the response arrives.
		initView();
		display();
		setCurrentTab(0);
	}

	public void initView() {
		list = (ListView) findViewById(R.id.lv_list);
		noData = (TextView) findViewById(R.id.nodata);
		noData.setText("暂无数据");
		footView = LayoutInflater.from(this).inflate(R.layout.footer_item,
				null);
	}

	/**
	 * Counts zero while dataList is still null. Each row binds the item at its position and reuses
	 * recycled rows through the ViewHolder stored as the view's tag.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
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
			ViewHolder holder;
			// A new row inflates the layout once and caches its child views in the tag, so
			// recycled rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.product_list_item, null);
				holder.riv = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_sale = (TextView) convertView.findViewById(R.id.tv_sale);
				holder.iv_discount_count=(ImageView)  convertView.findViewById(R.id.iv_discount_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IndexActivityListItem item = dataList.get(position);
			// The colour is set as the image view's background, so it shows behind the view while
			// the loader is still fetching item.image.
			holder.riv.setBackgroundColor(getResources().getColor(R.color.test));
			MyApplication.imageLoader.displayImage(item.image, holder.riv,
					MyApplication.options);
			holder.tv_name.setText(item.product_name);
			holder.tv_price.setText(item.price + "");
			holder.tv_sale.setText("收藏量:" + item.product_mark_count);
			// Only the exact string "0" hides the discount badge; any other value, including an
			// empty string, shows it.
			if (item.is_discount_price.equals("0")) {
				holder.iv_discount_count.setVisibility(View.GONE);
			} else {
				holder.iv_discount_count.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			ImageView riv;
			TextView tv_name;
			TextView tv_price;
			ImageView iv_discount_count;
			TextView tv_sale;
		}
	}

	class RequestDataAsy extends
			AsyncTask<HashMap<String, String>, Void, Integer> {
		ArrayList<IndexActivityListItem> parsedList;
		Dialog dialog = null;

		@Override
		protected Integer doInBackground(HashMap<String, String>... params) {
			int status = 0;
			try {
				HashMap<String, String> paramsMap = params[0];
				if (paramsMap != null) {
					String json = LoadDataFromJson.getString(paramsMap);
					JSONObject obj = new JSONObject(json);
					Log.i("aa", "json--" + json);
					// Only a status of exactly 1 counts as success in onPostExecute; every other
					// value shows the failure toast.
					status = obj.getInt("status");
					message = obj.getString("message");
					// dataList is replaced with an empty list here and filled from parsedList only
					// on success, so a reload never appends to earlier results.
					dataList = new ArrayList<IndexActivityListItem>();
					parsedList = new ArrayList<IndexActivityListItem>();
					// If data is absent or not an array, getJSONArray throws and status goes back
					// to 0, even when the server has already reported 1.
					JSONArray arr = obj.getJSONArray("data");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						IndexActivityListItem listItem = new IndexActivityListItem();
						listItem.discount = item.getString("discount");
						listItem.image = item.getString("image");
						listItem.product_short_name = item.getString("product_short_name");
						listItem.price = item.getString("price");
						listItem.product_id=item.getString("product_id");
						listItem.product_name=item.getString("product_name");
						listItem.product_mark_count=item.getString("product_mark_count");
						listItem.is_discount_price=item.getString("is_discount_price");
						parsedList.add(listItem);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = 0;
			}
			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// If the server reports success with an empty array, no visibility changes and the
			// title gets no count, so whatever the layout shows at first stays on screen.
			if (result == 1) {
				dataList.addAll(parsedList);
				if (dataList.size() > 0) {
					list.setVisibility(View.VISIBLE);
					noData.setVisibility(View.GONE);
					// A new adapter is set on each successful load rather than notifying an
					// existing one.
					myAdapter = new MyAdapter();
					list.setAdapter(myAdapter);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(
									IndexTypeListActivity.this, ProductDetailActivity.class);
							// position indexes dataList directly, which matches the adapter's rows
							// because no header or footer view is added to the list.
							intent.putExtra("product_id", dataList.get(position).product_id);
							startActivity(intent);
						}
					});
					// Example: a title of "Sale" with 3 items gives "Sale(3)"; with no title, the
					// default label gets the same suffix.
					if (TextUtils.isEmpty(title)) {
						setTitle("返回", "活动列表(" + dataList.size() + ")", "");
					} else {
						setTitle("返回", title+ "(" + dataList.size() + ")", "");
					}
				}
			} else {
				Toast.makeText(IndexTypeListActivity.this, "网络链接失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if (mode == HEAD_LEFT) {
			finish();
		}
	}

	/**
	 * Sends the method name and the label from the intent; the label is null when that extra was
	 * absent.
	 */
	private void display() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Product/ActivityList");
		map.put("label",label);
		new RequestDataAsy().execute(map);
	}
}
