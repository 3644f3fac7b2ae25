/*
 * Shows one shop's detail screen: it fetches the shop record for the shop_id extra, then fills a
 * two-column product grid page by page, with sort choices, a bookmark toggle, dialing, sharing and
 * add-to-cart. Control runs onCreate → display → RequestDataAsy; a successful detail answer is
 * stored in mShopDetailData and handed to refresh, which sets the star, banner and collect count
 * and then starts the product list through refreshProducts → loadProducts → RequestDataAsy2. The
 * fields pageIndex, type, mProductListData and lastProductRequest are shared between the click
 * handlers and the task callbacks, all of which run on the main thread. After a successful
 * bookmark change the bookmark tasks call display again, so the whole screen reloads from the
 * server.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.entity.ProductListData;
import com.dradevik.entity.ProductListItem;
import com.dradevik.entity.ReturnMessage;
import com.dradevik.entity.ShopDetailData;
import com.dradevik.json.parser.ProductListDataParser;
import com.dradevik.json.parser.ReturnMessageParser;
import com.dradevik.json.parser.ShopDetailDataParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.ImageTools;
import com.dradevik.utils.StringUtils;
import com.dradevik.utils.Utils;
import com.dradevik.utils.UtilsLog;
import com.dradevik.wxapi.ShareUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.HashMap;
import java.util.List;

public class ShopDetailActivity extends BaseActivity{
	/**
	 * Star drawable last put in the header. It is kept so that the product-list answer can rewrite
	 * the title with its count and still show the current bookmark state.
	 */
	public int currentId = R.drawable.star_none;
	
	Button btn_tel;
	ImageView iv_shop_image;
	View moreView;
	TextView tv_more_text;
	/**
	 * Last successful detail answer; null until the first one arrives, and every handler that
	 * reads it checks for null first.
	 */
	ShopDetailData mShopDetailData;
	
	GridView gv_product;
	
	/**
	 * Local file path of the saved banner, passed to the share dialog; it stays empty until the
	 * banner has finished loading and been written to storage.
	 */
	String imagePath = "";

	MyAdapter adapter;
	
	RelativeLayout rl_price_down;
	RelativeLayout rl_price_up;
	RelativeLayout rl_human_hot;
	
	Button share_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.shop_detail, LAYOUT_TYPE_HEADER);
		
		title_data = "商铺详情";
		setTitle("返回", title_data, R.drawable.star_none);
		
		// Order matters: initData sets shop_id and the title before display uses them, and
		// initView must find the views before registerListener and display touch them.
		initData();
		initView();
		registerListener();
		display();
		
		setCurrentTab(1);
	}
	
	@Override
	protected void handleHeaderEvent(int mode) {
		// Only the right header action is handled here; the event is always passed on to the base
		// class afterward.
		if (mode == HEAD_RIGHT) {
			if (isLogin(mContext)) {
				// A mid of "0" is treated as not yet bookmarked, so a tap adds a mark for this
				// shop; any other mid is sent back to remove that mark.
				if (mShopDetailData != null && "0".equals(mShopDetailData.mid)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("method_name", "/Mobile_Mark/Add");
					map.put("type", "shop");
					map.put("other_id", ""+mShopDetailData.shop_id);
					new CollectShopAsy().execute(map);
				} else if (mShopDetailData != null && !"0".equals(mShopDetailData.mid)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("method_name", "/Mobile_Mark/Remove");
					map.put("mid", ""+mShopDetailData.mid);
					new RemoveCollectShopAsy().execute(map);
				}
			} else {
				toast("请登录后操作!");
			}
		}
		super.handleHeaderEvent(mode);
	}
	
	String shop_id;
	String title_data;
	
	/**
	 * Page number for the next product request, starting at 1; it is reset by refreshProducts and
	 * moved forward only after a successful answer that leaves rows unloaded.
	 */
	private int pageIndex = 1;
	/**
	 * Sort code sent as "sort": 0 from the first sort view, 2 and 3 from the price views.
	 */
	private int type = 0;
	
	private void initData() {
		shop_id = getIntent().getStringExtra("shop_id");
		
		// A title passed in by the caller replaces the default header text; without it the default
		// set in onCreate stays.
		String title = getIntent().getStringExtra("title_data");
		if (!StringUtils.isNullOrEmpty(title)) {
			title_data = title;
			currentId = R.drawable.star_none;
			setTitle("返回", title_data, R.drawable.star_none);
		}
	}
	
	private void initView() {
		iv_shop_image = (ImageView) findViewById(R.id.iv_shop_image);
		btn_tel = (Button) findViewById(R.id.btn_tel);
		share_btn = (Button) findViewById(R.id.share_btn);
		
		gv_product = (GridView) findViewById(R.id.gv_product);
		
		moreView = findViewById(R.id.more_view);
		// The load-more footer stays hidden until a product answer shows that the server holds
		// more rows than are loaded.
		moreView.setVisibility(View.GONE);
		tv_more_text = (TextView) moreView.findViewById(R.id.tv_more_text);
		
		rl_human_hot = (RelativeLayout) findViewById(R.id.rl_human_hot);
		rl_price_down = (RelativeLayout) findViewById(R.id.rl_price_down);
		rl_price_up = (RelativeLayout) findViewById(R.id.rl_price_up);
	}
	
	private void registerListener() {
		btn_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dialing is skipped until the detail has loaded and holds a phone number;
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call.
				if (mShopDetailData != null && !StringUtils.isNullOrEmpty(mShopDetailData.tel)) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mShopDetailData.tel)); 
					startActivity(intent);
				}
			}
		});
		// These three views go to this activity's onClick, which maps each one to a sort code.
		rl_human_hot.setOnClickListener(this);
		rl_price_down.setOnClickListener(this);
		rl_price_up.setOnClickListener(this);
		
		share_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the current title and the saved banner path; if the banner has not loaded
				// yet the path is the empty string.
				ShareUtil.showShare(ShopDetailActivity.this, 
						getString(R.string.app_name), 
						title_data, 
						imagePath, 
						"http://www.shop.example/");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		// Both branches set sort 0, so this view always reloads from page 1, even when sort 0 is
		// already active.
		case R.id.rl_human_hot:
			if (type == 1) {
				type = 0;
			} else {
				type = 0;
			}
			refreshProducts();
			break;
		case R.id.rl_price_down:
			// Reloads only when the sort actually changes. refreshProducts restarts at page 1.
			if (type != 2) {
				type = 2;
				refreshProducts();
			}
			break;
		case R.id.rl_price_up:
			if (type != 3) {
				type = 3;
				refreshProducts();
			}
			break;
		default:
			break;
		}
	}

	private void display() {
		// Two columns; setListViewHeightBasedOnChildren relies on this when it halves the summed
		// item heights.
		gv_product.setNumColumns(2);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Shop/Detail");
		map.put("shop_id", shop_id);
		new RequestDataAsy().execute(map);
	}
	
	/**
	 * Runs only after a successful detail answer, and does nothing while mShopDetailData is null.
	 */
	private void refresh() {
		if (mShopDetailData != null) {
			if ("0".equals(mShopDetailData.mid)) {
				currentId = R.drawable.star_none;
				setTitle("返回", title_data, R.drawable.star_none);
			} else {
				currentId = R.drawable.star_fill;
				setTitle("返回", title_data, R.drawable.star_fill);
			}
			
			// Shows the bookmark count from the detail answer.
			setCollectNum(mShopDetailData.shop_mark_count);
			
			iv_shop_image.setBackgroundColor(getResources().getColor(R.color.test));
			MyApplication.imageLoader.displayImage(mShopDetailData.banner, iv_shop_image, MyApplication.options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {	}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) { }
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap photoBitmap) {
					// On each completed banner load the bitmap is saved under the external storage
					// "dradevik" folder with a file name built from shop_id, and the returned path
					// is kept for sharing.
					imagePath = ImageTools.savePhotoToSDCard(photoBitmap, Environment.getExternalStorageDirectory() + "/dradevik/", "photo" + shop_id);
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) { }
			});
			
			// Products are requested only after the shop detail has arrived, so the first grid
			// load waits for the detail call.
			refreshProducts();
		}
	}
	
	/**
	 * Used whenever the sort changes or the detail reloads: the grid starts again from page 1, so
	 * the next answer replaces the list instead of adding to it.
	 */
	private void refreshProducts() {
		pageIndex = 1;
		loadProducts();
	}
	
	/**
	 * Sends the current pageIndex and type; every call becomes the newest request, so an answer
	 * still pending from an earlier call is ignored when it arrives.
	 */
	private void loadProducts() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Product/List");
		map.put("shop_id", shop_id);
		map.put("page", ""+pageIndex);
		map.put("sort", ""+type);
		lastProductRequest = new RequestDataAsy2();
		lastProductRequest.execute(map);
	}
	
	/**
	 * Fetches the shop detail in the background; any exception during download or parsing is
	 * printed and yields a null result.
	 */
	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, ShopDetailData> {
		@Override
		protected ShopDetailData doInBackground(HashMap<String, String>... params) {
			ShopDetailData bean = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return null;
				}
				String json = LoadDataFromJson.getString(map);
				
				Log.i("aa", "json-->"+json);
				
				// Only the single-object parser is used here; the list parser returns null.
				bean = JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser() {
					@Override
					public <T> List<T> parserList(String json) {
						return null;
					}
					@SuppressWarnings("unchecked")
					@Override
					public <T> T parser(String json) {
						return (T) new ShopDetailDataParser(json).getBean();
					}
				});
			} catch (Exception e) { 
				e.printStackTrace();
			}
			return bean;
		}
		
		@Override
		protected void onPostExecute(ShopDetailData result) {
			// Only status 1 updates the screen; a null result or another status leaves it as it
			// is, without a message.
			if (result != null && result.status == 1) {
				UtilsLog.i("msg", ""+result.toString());
				mShopDetailData = result;
				
				refresh();
				// Queued rather than run inline, so the scroll to the top happens after refresh
				// has finished its view changes in the current message.
				handler.sendEmptyMessage(0);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Any message scrolls the page back to the top; the message contents are not read.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
			scrollView.scrollTo(0, 0);
		}
	};

	/**
	 * Grid contents: page 1 replaces it, later pages are appended to its data list.
	 */
	ProductListData mProductListData;
	// The last product request started. Only its answer is shown, so an earlier one still under
	// way cannot replace or extend the grid out of turn.
	RequestDataAsy2 lastProductRequest;
	/**
	 * Fetches one page of products; a failure during download or parsing gives null, which
	 * onPostExecute reports as a network error.
	 */
	class RequestDataAsy2 extends AsyncTask<HashMap<String, String>, Void, ProductListData> {
		@Override
		protected ProductListData doInBackground(HashMap<String, String>... params) {
			ProductListData bean = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return null;
				}
				String json = LoadDataFromJson.getString(map);
				bean = JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser() {
					@Override
					public <T> List<T> parserList(String json) {
						return null;
					}
					@SuppressWarnings("unchecked")
					@Override
					public <T> T parser(String json) {
						return (T) new ProductListDataParser(json).getBean();
					}
				});
			} catch (Exception e) { 
				e.printStackTrace();
			}
			return bean;
		}
		
		@Override
		protected void onPostExecute(ProductListData result) {
			// A sort or footer tap has started a newer request since this one.
			if (this != lastProductRequest) {
				return;
			}
			if (result != null && result.status == 1) {
				// The page counter has not yet moved past 1, so this answer is the first page and
				// rebuilds the adapter; the grid height is recomputed after the adapter is set
				// because the measurement reads the adapter.
				if (pageIndex == 1) {
					mProductListData = result;
					adapter = new MyAdapter();
					gv_product.setAdapter(adapter);
					setListViewHeightBasedOnChildren(gv_product);
					
				} else {
					// Later pages extend the same list that the current adapter reads, and the
					// height is remeasured for the added rows.
					mProductListData.data.addAll(result.data);
					setListViewHeightBasedOnChildren(gv_product);
				}
				if (mProductListData != null) {
					Log.i("aa", "mProductListData.rowCount--"+mProductListData.rowCount);
					// Example: rowCount 25 and pages of 10. After page 1 there are 10 loaded, so
					// pageIndex becomes 2 and the footer is shown; after page 2 there are 20, so
					// pageIndex becomes 3; after page 3 there are 25, so the footer is hidden.
					if (mProductListData.data.size() < mProductListData.rowCount) {
						pageIndex++;
						
						moreView.setVisibility(View.VISIBLE);
						// The footer requests the already advanced pageIndex and shows the loading
						// text until the answer arrives.
						moreView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadProducts();
								tv_more_text.setText("正在加载...");
							}
						});
					} else {
						moreView.setVisibility(View.GONE);
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// The header shows the total row count from the server in brackets, not the number
				// of rows loaded, and keeps the star drawable from currentId.
				setTitle("返回", title_data+"("+mProductListData.rowCount+")", currentId);
			} else if (result != null) {
				toast(result.message);
			} else {
				toast("网络异常，请检查网络!");
			}
			
			// Resets the footer text after every answer to the last request, success or failure,
			// because the footer click set it to the loading text.
			if (tv_more_text != null) {
				tv_more_text.setText("点击加载");
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 动态计算GridView的高度
	 */
	public void setListViewHeightBasedOnChildren(GridView listView) {
		// Item spacing is counted as 4 density-independent pixels, converted here to pixels.
		float density = mContext.getResources().getDisplayMetrics().density;
		 // 获取listview的adapter
		 ListAdapter listAdapter = listView.getAdapter();
		 if (listAdapter == null) {
		 return;
		 }
		 // 计算所有子项的高度
		 int totalHeight = 0; 
		 View listItem = null;
		 // Every item is inflated and measured, so the cost grows with the number of loaded
		 // products.
		 for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
			 listItem = listAdapter.getView(i, null, listView);
			 // Measuring with spec 0 (unspecified) lets each item report its natural height
			 // without a parent limit.
			 listItem.measure(0, 0); // 计算子项View 的宽高
			 // Compound assignment adds the float and truncates the sum back to an int. With
			 // density 2 and items 100 px tall, each item adds 108.
			 totalHeight += listItem.getMeasuredHeight() + 4*density; // 统计所有子项的总高度
			 Log.i("aa", "totalHeight~1~~"+totalHeight);
		 }
		 // With two columns, rows hold two items each. Four items: 432 / 2 = 216. Three items: the
		 // last measured height plus spacing is added once more to fill the odd row, so (324 +
		 // 108) / 2 = 216. With no items the count is even, the total stays 0, and listItem is
		 // never read.
		 if (listAdapter.getCount() % 2 == 0) { //偶数
			 totalHeight = totalHeight / 2;
		 } else {
			 totalHeight = (totalHeight + listItem.getMeasuredHeight() + (int)(4*density) )/ 2;
		 }
		 Log.i("aa", "totalHeight~2~~"+totalHeight);
		 ViewGroup.LayoutParams params = listView.getLayoutParams();
		 // params.height最后得到整个ListView完整显示需要的高度
		 params.height = totalHeight + (int)(5*density);
		 Log.i("aa", "params.height"+params.height);
		 listView.setLayoutParams(params);
	}

	/**
	 * Reads mProductListData on each call, so appending a page and calling notifyDataSetChanged is
	 * enough to show the new rows.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mProductListData != null && mProductListData.data != null ? mProductListData.data.size() : 0;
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
			 // A new item view is inflated on each call and convertView is not reused; the height
			 // measurement also calls this with a null convertView.
			 convertView = getLayoutInflater().inflate(R.layout.shop_detail_product_item, null);
			 
			 ImageView iv_product_image = (ImageView) convertView.findViewById(R.id.iv_product_image);
			 TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			 TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			 TextView tv_buy = (TextView) convertView.findViewById(R.id.tv_buy);
			 ImageView iv_discount_count = (ImageView) convertView.findViewById(R.id.iv_discount_count);

			 ProductListItem product = mProductListData.data.get(position);

			// The product is stored as the tag so that each click handler reads the item it
			// belongs to.
			tv_buy.setTag(product);
			tv_buy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductListItem item = (ProductListItem) v.getTag();
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("method_name", "/Mobile_Cart/Update");
					// The cart update is sent as the product id and 1, joined by a comma.
					map.put("item", ""+item.product_id+",1");
					new BuyProductAsy().execute(map);
				}
			});

			 // A tap on the item outside the buy button opens the product detail screen for this
			 // product_id.
			 convertView.setTag(product);
			 convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProductListItem item = (ProductListItem) v.getTag();
					Intent intent = new Intent();
					intent.putExtra("product_id", item.product_id);
					intent.setClass(mContext, ProductDetailActivity.class);
					startActivityForAnima(intent);
				}
			});
			
			iv_product_image.setBackgroundColor(getResources().getColor(R.color.test));
			MyApplication.imageLoader.displayImage(product.image, iv_product_image, MyApplication.options);

			tv_content.setText(product.product_name);
			tv_price.setText("￥"+product.price);

			// A value of "0" hides the discount badge; any other value shows it.
			if (product.is_discount_price.equals("0")) {
				iv_discount_count.setVisibility(View.GONE);
			} else {
				iv_discount_count.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Adds a bookmark for this shop while a progress dialog is shown.
	 */
	class CollectShopAsy extends AsyncTask<HashMap<String, String>, Void, ReturnMessage> {
		Dialog dialog = null;
		@Override
		protected void onPostExecute(ReturnMessage result) {
			if (dialog != null && dialog.isShowing()) {
	 			dialog.dismiss();
	 		}
			
			if (result != null && result.status == 1) {
				toast(result.message);
				currentId = R.drawable.star_fill;
				setTitle("返回", title_data, R.drawable.star_fill);
				// Reloads the shop detail so the new mid and bookmark count come from the server.
				display();
			} else {
				toast("收藏失败!");
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = Utils.showProcessDialog(mContext);
			// Dismissing the dialog cancels the task; a cancelled AsyncTask does not deliver
			// onPostExecute, so a dismissed request changes nothing on screen.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					CollectShopAsy.this.cancel(true);
				}
			});
		}
		@Override
		protected ReturnMessage doInBackground(HashMap<String, String>... params) {
			ReturnMessage bean = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return null;
				}
				String json = LoadDataFromJson.getString(map);
				bean = JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser() {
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
			return bean;
		}
	}
	
	//取消收藏
	class RemoveCollectShopAsy extends AsyncTask<HashMap<String, String>, Void, ReturnMessage> {
		/**
		 * Removes the bookmark identified by mid; otherwise it follows the same dialog and cancel
		 * flow as CollectShopAsy.
		 */
		Dialog dialog = null;
		@Override
		protected void onPostExecute(ReturnMessage result) {
			if (dialog != null && dialog.isShowing()) {
	 			dialog.dismiss();
	 		}
			
			if (result != null && result.status == 1) {
				toast(result.message);
				currentId = R.drawable.star_none;
				setTitle("返回", title_data, R.drawable.star_none);
				// Reloads the detail so that mid goes back to the value the server reports, which
				// the next header tap then checks.
				display();
			} else {
				toast("操作失败!");
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					RemoveCollectShopAsy.this.cancel(true);
				}
			});
		}
		@Override
		protected ReturnMessage doInBackground(HashMap<String, String>... params) {
			ReturnMessage bean = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return null;
				}
				String json = LoadDataFromJson.getString(map);
				bean = JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser() {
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
			return bean;
		}
	}
	
	/**
	 * Adds a product to the cart behind a progress dialog; the grid and header are left unchanged.
	 */
	class BuyProductAsy extends AsyncTask<HashMap<String, String>, Void, ReturnMessage> {
		Dialog dialog = null;
		@Override
		protected void onPostExecute(ReturnMessage result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Status 1 shows a fixed success message, any other status shows the server's message,
			// and a null result shows a generic failure.
			if (result != null && result.status == 1) {
				toast("成功加入购物车!");
			} else if (result != null) {
				toast(result.message);
			} else {
				toast("添加失败!");
			}
			super.onPostExecute(result);
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					BuyProductAsy.this.cancel(true);
				}
			});
		}
		@Override
		protected ReturnMessage doInBackground(HashMap<String, String>... params) {
			ReturnMessage bean = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return null;
				}
				String json = LoadDataFromJson.getString(map);
				bean = JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser() {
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
			return bean;
		}
	}
}
