/*
 * Fetches the list of product origins and lays them out as a grid of four text cells per row.
 * display starts a RequestDataAsy, whose result is stored in mProductAreaData and drawn by
 * refresh. Blank items pad the last row to a full four. Tapping a named cell opens
 * ProductListActivity with that origin's name and oid, while blank cells ignore taps.
 */
package com.dradevik.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevik.R;
import com.dradevik.entity.ProductAreaData;
import com.dradevik.entity.ProductAreaItem;
import com.dradevik.json.parser.ProductAreaDataParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.StringUtils;
import com.dradevik.utils.UtilsLog;

import java.util.HashMap;
import java.util.List;

public class ProductAreaSelectActivity extends BaseActivity {

	LinearLayout    ll_content;
	/**
	 * Pixels per dp; stays 1 until initData reads the display metrics, and every margin and
	 * padding below is scaled by it.
	 */
	float           density = 1;
	ProductAreaData mProductAreaData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.product_area_select, LAYOUT_TYPE_HEADER);
		setTitle("返回", "产地", "");
		initData();
		initView();
		registerListener();
		display();
	}

	private void initData() {
		density = getResources().getDisplayMetrics().density;
	}

	private void initView() {
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
	}

	private void registerListener() {

	}

	private void display() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Product/Origin");
		new RequestDataAsy().execute(new HashMap[] { map });
	}

	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, ProductAreaData> {
		@Override
		protected ProductAreaData doInBackground(HashMap<String, String>... params) {
			// Stays null when the map is null or parsing throws, which onPostExecute reports as a
			// network error.
			ProductAreaData data = null;
			try {
				HashMap<String, String> inparams = params[0];
				if (inparams == null) {
					return data;
				}
				String json = LoadDataFromJson.getString(inparams);
				data = JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser() {
					@Override
					public <T> List<T> parserList(String json) {
						return null;
					}

					@Override
					public <T> T parser(String json) {
						// The parser callback builds the bean from the raw JSON with
						// ProductAreaDataParser.
						return (T) new ProductAreaDataParser(json).getBean();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(ProductAreaData result) {
			// Status 1 draws the grid; otherwise the server's message is shown, or a network error
			// toast when there is no result at all.
			if (result != null && result.status == 1) {
				mProductAreaData = result;
				refresh();
			} else {
				if (result != null) {
					toast(result.message);
				} else {
					toast("网络异常，请检查网络!");
				}
			}
			super.onPostExecute(result);
		}
	}

	private void refresh() {
		int emptyCount = 0;
		int col = 4;
		int row = 0;
		// Rows round up: 10 origins give 10 / 4 = 2 with remainder 2, so row = 3.
		if (mProductAreaData.data.size() % col == 0) {
			row = mProductAreaData.data.size() / col;
		} else {
			row = mProductAreaData.data.size() / col + 1;
		}
		if (mProductAreaData.data.size() % col == 0) {

		} else {
			// Cells needed to fill the last row: with 10 origins, 4 - 2 = 2 blank items bring the
			// list to 12. With no origins, row and emptyCount both stay 0 and nothing is drawn.
			emptyCount = col - mProductAreaData.data.size() % col;
		}

		UtilsLog.i("msg", " size:" + mProductAreaData.data.size());
		
		// pad the last row with empty cells
		for(int i=0;i<emptyCount;i++)
		{
			// The padding makes every index i * 4 to i * 4 + 3 read below exist; it also adds
			// these blank items to mProductAreaData.data itself.
			mProductAreaData.data.add(new ProductAreaItem());
		}

		UtilsLog.i("msg", "col:" + row + " count:" + emptyCount + " size:" + mProductAreaData.data.size());
		int len = 4;

		LinearLayout.LayoutParams p = null;
		// Shared by every cell: weight 1 on each of the four views splits the row's width equally,
		// with 5 dp on each side.
		p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.weight = 1f;
		p.leftMargin = (int) (5 * density);
		p.rightMargin = (int) (5 * density);
		for (int i = 0; i < row; i++) {
			LinearLayout ll = new LinearLayout(mContext);

			// Each row takes four consecutive items, so row i shows items 4i to 4i + 3.
			View v1 = getInflateView(mProductAreaData.data.get(i * len + 0));
			View v2 = getInflateView(mProductAreaData.data.get(i * len + 1));
			View v3 = getInflateView(mProductAreaData.data.get(i * len + 2));
			View v4 = getInflateView(mProductAreaData.data.get(i * len + 3));
			ll.addView(v1, p);
			ll.addView(v2, p);
			ll.addView(v3, p);
			ll.addView(v4, p);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.weight = 1f;
			// The first row gets 15 dp of space above it and later rows 5 dp, with 5 dp below each
			// row.
			if (i == 0) {
				llp.topMargin = (int) (15 * density);
			} else {
				llp.topMargin = (int) (5 * density);
			}
			llp.bottomMargin = (int) (5 * density);
			ll_content.addView(ll, llp);
		}
		ll_content.invalidate();
	}

	private View getInflateView(ProductAreaItem entity) {
		TextView tv = new TextView(mContext);
		tv.setText(entity.origin_name);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);

		// Blank padding cells have no origin_name and get the plain window background instead of
		// the selectable one.
		if (!StringUtils.isNullOrEmpty(entity.origin_name)) {
			tv.setBackgroundResource(R.drawable.select_area_bg);
		} else {
			tv.setBackgroundResource(R.drawable.window_bg);
		}
		tv.setPadding((int) (10 * density), (int) (10 * density), (int) (10 * density), (int) (10 * density));
		// The item travels on the view's tag, so one listener body serves every cell.
		tv.setTag(entity);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductAreaItem item = (ProductAreaItem) v.getTag();
				// Taps on blank padding cells do nothing.
				if (StringUtils.isNullOrEmpty(item.origin_name))
					return;
				Intent intent = new Intent();
				intent.putExtra("title_data", item.origin_name);
				intent.putExtra("oid", item.oid);
				intent.setClass(mContext, ProductListActivity.class);
				startActivityForAnima(intent);
			}
		});
		return tv;
	}

}
