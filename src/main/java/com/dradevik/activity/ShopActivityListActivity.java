/*
 * Shows a paged list of shops for one activity id and lets the user open a shop or add it to their
 * marks. onCreate reads the id, binds views and starts the first page through refresh, loadData
 * and a RequestDataAsy task. Each answer either replaces the shared mShopListData (page one) or
 * appends to it, and advances pageIndex while rows remain. The "more" footer then asks for the
 * next page. Row buttons start a CollectShopAsy request, and row taps open the shop detail screen.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.entity.HotShopListData;
import com.dradevik.entity.HotShopListItem;
import com.dradevik.entity.ReturnMessage;
import com.dradevik.json.parser.ReturnMessageParser;
import com.dradevik.json.parser.ShopListDataParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;
import com.dradevik.utils.UtilsLog;

import java.util.HashMap;
import java.util.List;

/**
 * 活动商铺列表
 */
public class ShopActivityListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.shop_list,LAYOUT_TYPE_HEADER);
		
		setTitle("活动商铺");
		
		// The order matters: id must be read before display sends it, and the views must exist
		// before a response reaches onPostExecute.
		initData();
		initView();
		registerListener();
		
		display();
		
		setCurrentTab(1);
	}
	
	@Override
	protected void handleHeaderEvent(int mode) {
		
		if(mode==HEAD_RIGHT){
			Intent in=new Intent(mContext,ProductAreaSelectActivity.class);
			startActivityForAnima(in);
		}
		if(mode==HEAD_LEFT){
			Intent in=new Intent(mContext,ShopNearListActivity.class);
			startActivityForAnima(in);
		}
	}

	private void initData(){
		// The launching Intent must carry an extras bundle with an "id" string, which every list
		// request sends unchanged.
		id=getIntent().getExtras().getString("id");
		
	}
	
	private void initView() {
		lv_list = (ListView) findViewById(R.id.lv_list);
		moreView=getLayoutInflater().inflate(R.layout.more, null);
		tv_more_text=(TextView)moreView.findViewById(R.id.tv_more_text);
		et_search=(EditText) findViewById(R.id.et_search);
		
		search_view=findViewById(R.id.search_view);
		
		// The search bar stays hidden, though its editor listener is still registered below.
		search_view.setVisibility(View.GONE);
	}

	private void registerListener() {
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				UtilsLog.i("msg", "11111");
				// Only the footer view triggers paging here, and it asks for the pageIndex that
				// the previous answer already advanced.
				if(moreView.equals(view)){
					UtilsLog.i("msg", "222222");
					tv_more_text.setText("正在加载...");
					loadData();
				}
			}
		});
		
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Any editor action stores the text and reloads from page one; returning true
				// marks the action as consumed.
				keyword=et_search.getText().toString();
				refresh();
				
				return true;
			}
		});
	}
	
	private void loadData(){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Shop/Activity");
		map.put("id", id);
		// The page sent is the current pageIndex, which only onPostExecute increments.
		map.put("page", "" + pageIndex);
		
		lastRequest = new RequestDataAsy();
		lastRequest.execute(map);
	}
	
	private void refresh() {
		// Resetting to page one makes the answer replace the list rather than append to it, and
		// makes onPreExecute show the progress dialog.
		pageIndex=1;
		loadData();
	}

	/**
	 * 显示
	 */
	private void display() {
		refresh();
	}

	// The last list request started. Only its answer is shown, so an earlier one still under way
	// cannot replace or extend the list out of turn.
	RequestDataAsy lastRequest;
	class RequestDataAsy extends
			AsyncTask<HashMap<String, String>, Void, HotShopListData> {

		Dialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The blocking dialog appears only for first-page loads; footer paging shows the label
			// text instead.
			if(pageIndex==1){
				dialog = Utils.showProcessDialog(mContext);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Dismissing the dialog, for example with the back key, cancels the task,
						// and AsyncTask then skips onPostExecute for it.
						RequestDataAsy.this.cancel(true);
					}
				});
			}
			
		}

		@Override
		protected HotShopListData doInBackground(
				HashMap<String, String>... params) {
			HotShopListData obj = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					// A null result from a missing map, or from any exception caught below,
					// reaches onPostExecute as the network-error case.
					return obj;
				}

				String json = LoadDataFromJson.getString(map);
				Log.i("aa", json);
				obj = JsonParserManager.getBean(json,

				new JsonParserManager.SelfDefineParser() {

					@Override
					public <T> List<T> parserList(String json) {
						return null;
					}

					@SuppressWarnings("unchecked")
					@Override
					public <T> T parser(String json) {
						return (T) new ShopListDataParser(json).getBean();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();

			}
			return obj;
		}

		@Override
		protected void onPostExecute(HotShopListData result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A footer tap has started a newer request since this one.
			if (this != lastRequest) {
				return;
			}

			if (result != null && result.status == 1) {
				if(pageIndex==1){
					mShopListData=result;
					
					// The footer is added before setAdapter, which older Android list views
					// require.
					if (mShopListData.data.size() < mShopListData.rowCount) {
						lv_list.addFooterView(moreView);
					}

					adapter = new MyAdapter();
					lv_list.setAdapter(adapter);
				}else{
					// Later pages extend the same list object, so the existing adapter only needs
					// notifyDataSetChanged.
					mShopListData.data.addAll(result.data);
				}

				
				if (mShopListData != null) {
					
					// For example, with rowCount 25 and 10 rows per page: after page one, 10 < 25,
					// so pageIndex becomes 2; after page two, 20 < 25, so it becomes 3; after page
					// three, 25 is not below 25, so the footer is removed and pageIndex stays 3.
					if (mShopListData.data.size() < mShopListData.rowCount) {
						pageIndex += 1;
					}else{
						if(lv_list.getFooterViewsCount()>0){
							lv_list.removeFooterView(moreView);
						}
					}
				}

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				String key=TextUtils.isEmpty(keyword)?"活动商铺":keyword;
				// The title shows the keyword, or the default label when it is empty, followed by
				// the number of rows loaded so far, such as "(20)".
				setTitle(key+ "(" + mShopListData.data.size() + ")");

			} else if(result!=null){
				ShopActivityListActivity.this.toast(result.message);
			}else{
				ShopActivityListActivity.this.toast("网络异常，请检查网络!");
			}
			
			// The footer label is reset after every answer to the last request, whether it
			// succeeded or failed.
			if(tv_more_text!=null){
				tv_more_text.setText("点击加载");
			}

			super.onPostExecute(result);
		}
	}

	class CollectShopAsy extends AsyncTask<HashMap<String, String>, Void, ReturnMessage> {

		Dialog dialog = null;

		@Override
		protected void onPostExecute(ReturnMessage result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Both the success and the failure branch show the server's message; only a null
			// result gets the fixed failure text.
			if (result != null && result.status == 1) {
				toast(result.message);
			} else if(result!=null){
				toast(result.message);
			}else{
				ShopActivityListActivity.this.toast("添加失败!");
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike the list task, this one always shows the dialog, and dismissing it cancels
			// the request.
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
			ReturnMessage obj = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return obj;
				}

				String json = LoadDataFromJson.getString(map);

				obj = JsonParserManager.getBean(json, 
				new JsonParserManager.SelfDefineParser() {

					@Override
					public <T> List<T> parserList(String json) {
						return null;
					}

					@SuppressWarnings("unchecked")
					@Override
					public <T> T parser(String json) {
						return (T) new ReturnMessageParser(json).getBean();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();

			}
			return obj;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is 0 until a first page has arrived, so the adapter is safe to attach
			// before any data exists.
			return mShopListData!= null
					&& mShopListData.data != null ? mShopListData.data.size() : 0;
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

			// Each call inflates a new row and does not consult convertView; the holder only
			// groups the looked-up views.
			Holder holder = new Holder();
			View v = getLayoutInflater().inflate(R.layout.shop_list_item,
					null);
			holder.btn_collect = (Button) v.findViewById(R.id.btn_collect);
			holder.riv_image = (ImageView) v.findViewById(R.id.riv_image);
			holder.tv_introduce = (TextView) v.findViewById(R.id.tv_introduce);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);

			v.setTag(holder);

			final HotShopListItem shop = mShopListData.data.get(position);

			holder.btn_collect = (Button) v.findViewById(R.id.btn_collect);
			holder.riv_image = (ImageView) v.findViewById(R.id.riv_image);
			holder.tv_introduce = (TextView) v.findViewById(R.id.tv_introduce);
			holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
			// collect_num is looked up only in this second block; the other fields are assigned
			// twice.
			holder.collect_num=(TextView)v.findViewById(R.id.collect_num);
			holder.tv_name.setText(shop.shop_name);
			holder.tv_introduce.setText(shop.description);
			holder.riv_image.setBackgroundColor(getResources().getColor(R.color.test));
			holder.collect_num.setText("收藏量:"+shop.shop_mark_count);

			MyApplication.imageLoader.displayImage(shop.logo,holder.riv_image, MyApplication.options);
			
			// The button's tag carries the shop, so the click handler reads the item from the
			// clicked view.
			holder.btn_collect.setTag(shop);
			holder.btn_collect.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Marking needs a logged-in user; otherwise only a prompt is shown and no
					// request is sent.
					if(isLogin(mContext)){
						HotShopListItem item = (HotShopListItem) v.getTag();

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("method_name", "/Mobile_Mark/Add");
						map.put("type", "shop");
						// The server receives the shop's id as other_id, with type "shop".
						map.put("other_id", item.shop_id + "");

						new CollectShopAsy().execute(map);
					}
					else{
						toast("请登录后操作!");
					}
				}
			});

			// This replaces the holder tag set earlier, so the row's click handler can read the
			// shop back.
			v.setTag(shop);

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HotShopListItem item = (HotShopListItem) v.getTag();
					UtilsLog.i("msg", "33333");
					Intent in = new Intent();
					// The detail screen receives the shop id and the short name to use as its
					// title.
					in.putExtra("shop_id", item.shop_id);
					in.putExtra("title_data", item.shop_short_name);
					in.setClass(mContext, ShopDetailActivity.class);

					startActivityForAnima(in);
				}
			});

			return v;
		}

		class Holder {
			Button btn_collect;
			ImageView riv_image;
			TextView tv_name;
			TextView tv_introduce;
			TextView collect_num;
		}
	}

	
	ListView lv_list;

	private MyAdapter adapter;
	
	/**
	 * Holds every row loaded since the last refresh; each MyAdapter method reads it directly.
	 */
	private HotShopListData mShopListData;

	/**
	 * Next page to request, starting at 1; a value of 1 also marks a load as a full refresh.
	 */
	private int pageIndex = 1;
	
	/**
	 * Footer row whose tap loads the next page; it is attached only while fewer rows than rowCount
	 * are loaded.
	 */
	View moreView;
	TextView tv_more_text;
	
	EditText et_search;

	String id="";
	
	String keyword="";
	
	View search_view;

}
