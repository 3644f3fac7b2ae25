/*
 * Shows a paged product list fetched from the server for the category, keyword, shop and oid
 * passed in the intent. Sort tabs set the sort code and call refresh, which resets to page 1,
 * empties the list and starts a request. The footer row asks for the next page. RequestDataAsy
 * fetches and parses a page in the background, and its onPostExecute either replaces or extends
 * mProductListData, which MyAdapter reads directly. pageIndex, mProductListData and lastRequest
 * are shared by these steps: pageIndex is the page to ask for next, and lastRequest decides which
 * reply is applied.
 */
package com.dradevik.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.entity.ProductListData;
import com.dradevik.entity.ProductListItem;
import com.dradevik.json.parser.ProductListDataParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class ProductListActivity extends BaseActivity {
	ListView lv_list;
	private MyAdapter adapter = null;
	RelativeLayout rl_human_hot, rl_price_down, rl_price_up;
	ProductListData mProductListData;
	
	View moreView;
	TextView tv_more_text;

	private String title_data;
	private String category_id;
	private String page;
	private String sort;
	private String keyword;
	private String shop_id;
	private String oid;

	/**
	 * Sort code sent as "sort": the hot tab sets 0, and the price tabs set 2 and 3.
	 */
	private int type = 0;
	private int oldType = 0;

	/**
	 * Page number sent with the next request. refresh resets it to 1, and onPostExecute raises it
	 * only after a successful page that leaves rows still to load.
	 */
	private int pageIndex = 1;

	/**
	 * The last request started. Only its answer is shown, so an earlier one still under way
	 * cannot replace or extend the list out of turn.
	 */
	private RequestDataAsy lastRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.product_list, LAYOUT_TYPE_HEADER);
		setTitle("返回", "商品列表", "");

		initData();
		initView();
		registerListener();
		// display runs last because refresh and the reply handler use lv_list and moreView, which
		// initView creates.
		display();
	}

	private void initData() {
		Intent intent = getIntent();
		title_data = intent.getStringExtra("title_data");
		category_id = intent.getStringExtra("category_id");
		keyword = intent.getStringExtra("keyword");
		shop_id = intent.getStringExtra("shop_id");
		oid = intent.getStringExtra("oid");

		if (StringUtils.isNullOrEmpty(title_data)) {
			title_data = "产品列表";
		}
		setTitle("返回", title_data, "");
	}

	private void initView() {
		lv_list = (ListView) findViewById(R.id.lv_list);
		rl_human_hot = (RelativeLayout) findViewById(R.id.rl_human_hot);
		rl_price_down = (RelativeLayout) findViewById(R.id.rl_price_down);
		rl_price_up = (RelativeLayout) findViewById(R.id.rl_price_up);
		// Inflated once and reused as the list footer; the item listener recognises a footer tap
		// by comparing the tapped view with this instance.
		moreView=getLayoutInflater().inflate(R.layout.more, null);
		tv_more_text=(TextView) moreView.findViewById(R.id.tv_more_text);
	}

	private void registerListener() {

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer asks for pageIndex, which onPostExecute has already advanced past the
				// last loaded page.
				if (moreView.equals(view)) {
					tv_more_text.setText("正在加载...");
					loadData();
				} else {
					Intent intent = new Intent();
					// No header views are added and the footer is handled above, so position
					// indexes the loaded data directly.
					intent.putExtra("product_id",
							mProductListData.data.get(position).product_id);
					intent.setClass(mContext, ProductDetailActivity.class);
					startActivityForAnima(intent);
				}
			}
		});

		rl_human_hot.setOnClickListener(this);
		rl_price_down.setOnClickListener(this);
		rl_price_up.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_human_hot:
			// Both branches set 0, so this tab reloads on every tap, while the price tabs reload
			// only when the sort actually changes.
			if (type == 1) {
				type = 0;
			} else {
				type = 0;
			}
			refresh();
			break;
		case R.id.rl_price_down:
			if (type!=2) {
				type = 2;
				refresh();
			}
			break;
		case R.id.rl_price_up:
			if (type!=3) {
				type = 3;
				refresh();
			}
			break;
		}
	}

	/**
	 * Empties the shown rows and drops the footer before page 1 is requested; when no result has
	 * arrived yet there is nothing to clear, and only the request is started.
	 */
	private void refresh() {
		pageIndex = 1;
		if (mProductListData != null && mProductListData.data != null) {
			mProductListData.data.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The footer is removed here because onPostExecute adds it again for page 1 when rows
			// remain, so it is never attached twice.
			if (lv_list.getFooterViewsCount()>0){
				lv_list.removeFooterView(moreView);
			}
		}
		loadData();
	}

	/**
	 * Extras missing from the intent go into the map as null values. Replacing lastRequest makes
	 * any earlier task's reply be ignored.
	 */
	private void loadData() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Product/List");
		map.put("category_id", category_id);
		map.put("keyword", keyword);
		map.put("shop_id", shop_id);
		map.put("sort", "" + type);
		map.put("oid", oid);
		map.put("page", "" + pageIndex);
		lastRequest = new RequestDataAsy();
		lastRequest.execute(map);
	}

	private void display() {
		refresh();
	}

	/**
	 * Fetches one page and parses it off the main thread; any exception while loading or parsing
	 * yields null, which onPostExecute reports as a network failure.
	 */
	class RequestDataAsy extends
			AsyncTask<HashMap<String, String>, Void, ProductListData> {
		@Override
		protected ProductListData doInBackground(
				HashMap<String, String>... params) {
			ProductListData result = null;
			try {
				HashMap<String, String> hashMap = params[0];
				if (hashMap == null) {
					return null;
				}
				String json = LoadDataFromJson.getString(hashMap);
				// Only the single-bean parser is used here; the list variant returns null.
				result = JsonParserManager.getBean(json,
						new JsonParserManager.SelfDefineParser() {
							@Override
							public <T> List<T> parserList(String json) {
								return null;
							}

							@SuppressWarnings("unchecked")
							@Override
							public <T> T parser(String json) {
								return (T) new ProductListDataParser(json)
										.getBean();
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(ProductListData result) {
			// A sort or footer tap has started a newer request since this one.
			if (this != lastRequest) {
				return;
			}
			// Only status 1 is handled as success; another status shows the server's message and
			// leaves the list as it was.
			if (result != null && result.status==1) {
				// Page 1 replaces the whole data set and gets a new adapter; later pages append to
				// the same list the adapter already reads.
				if (pageIndex == 1) {
					mProductListData = result;
					if (mProductListData.data.size()<mProductListData.rowCount){
						lv_list.addFooterView(moreView);
					}
					adapter = new MyAdapter();
					lv_list.setAdapter(adapter);
				}else{
					mProductListData.data.addAll(result.data);
				}
				if(mProductListData!=null){
					// Example with rowCount 45: page 1 brings 20, so the footer is added and
					// pageIndex becomes 2; page 2 brings 20 more, giving 40 rows and pageIndex 3;
					// page 3 brings 5, giving 45 rows, so pageIndex stays put and the footer is
					// removed.
					if (mProductListData.data.size()<mProductListData.rowCount){
						pageIndex++;
					}else{
						if (lv_list.getFooterViewsCount()>0){
							lv_list.removeFooterView(moreView);
						}
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The title shows the server's total rowCount, not the number of rows loaded so
				// far.
				setTitle("返回", "商品列表("+mProductListData.rowCount+")", "");
			} else if (result != null) {
				toast(result.message);
			} else {
				toast("网络异常，请检查网络!");
			}
			// The label is reset on every outcome of the last request. A failed load leaves
			// pageIndex unchanged, so the next tap retries the same page.
			if (tv_more_text != null) {
				tv_more_text.setText("点击加载");
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Reads mProductListData.data directly, so appended pages show up through notifyDataSetChanged
	 * without a new adapter.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mProductListData.data == null ? 0
					: mProductListData.data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			ImageView iv_image, iv_discount_count;
			TextView tv_name, tv_price, tv_sale;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.product_list_item,
						null);
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.tv_sale = (TextView) convertView
						.findViewById(R.id.tv_sale);
				holder.iv_discount_count = (ImageView) convertView.findViewById(R.id.iv_discount_count);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ProductListItem item = mProductListData.data.get(position);

			holder.tv_name.setText(item.product_name);
			holder.tv_price.setText(item.price + "");
			holder.tv_sale.setText("收藏量:" + item.product_mark_count);
			// The colour is set on every bind because recycled rows keep the previous row's state;
			// the shared image loader then loads item.image into the same view.
			holder.iv_image.setBackgroundColor(getResources().getColor(R.color.test));
			MyApplication.imageLoader.displayImage(item.image, holder.iv_image,MyApplication.options);
			// The badge is hidden only for the exact string "0", and any other value shows it;
			// both branches set visibility so a recycled row never keeps the old badge.
			if (item.is_discount_price.equals("0")) {
				holder.iv_discount_count.setVisibility(View.GONE);
			} else {
				holder.iv_discount_count.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
