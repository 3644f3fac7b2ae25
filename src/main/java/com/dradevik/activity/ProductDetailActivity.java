/*
 * Shows one product's detail screen. It reads the product id from the launching intent, fetches
 * the detail on a background task, and fills the gallery, prices, option grid, rating stars and
 * buy button from the parsed result. mProductDetail is the shared state that the click handlers
 * and adapters read, and it is assigned only when a detail response succeeds. The header's right
 * button adds or removes a mark on the product, the share item sends imagePath, and the buy button
 * posts a cart update using the highlighted option if there is one. Each network action runs in
 * its own AsyncTask, which shows a progress dialog, cancels itself when that dialog is dismissed,
 * and reports back on the UI thread.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.entity.ProductDetail;
import com.dradevik.entity.ProductDetailGroup;
import com.dradevik.entity.ReturnMessage;
import com.dradevik.json.parser.ProductDetailParser;
import com.dradevik.json.parser.ReturnMessageParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.ImageTools;
import com.dradevik.utils.StringUtils;
import com.dradevik.utils.Utils;
import com.dradevik.utils.UtilsLog;
import com.dradevik.view.GalleryFlow;
import com.dradevik.wxapi.ShareUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 商品详情
 * 
 */
public class ProductDetailActivity extends BaseActivity {
	GalleryFlow gf_galley;
	TextView tv_price;
	TextView tv_marketprice;
	Button btn_buy;
	TextView tv_product_name;
	TextView tv_sell_num;
	LinearLayout ll_select_type;
	RelativeLayout rl_comment;
	LinearLayout ll_comment_star;
	TextView tv_comment_num;
	RelativeLayout rl_product_discript;
	TextView tv_product_discript;
	RelativeLayout rl_shop_discript;
	TextView tv_shop_discript;
	LinearLayout ll_parameter;
	TextView tv_tel;
	LinearLayout ll_select_type_layout;
	/**
	 * Header title, kept because refresh sets the header again with it when it swaps the mark
	 * icon.
	 */
	private String title_data;
	/**
	 * Id from the launching intent, sent with every detail request, including the reloads after a
	 * mark is added or removed.
	 */
	private String product_id;
	/**
	 * Null until the first successful detail response. A later failed reload finishes the activity
	 * rather than clearing this field.
	 */
	private ProductDetail mProductDetail;
	/**
	 * Display density, used to turn dp margins and paddings into pixels. For example, 2 * 1.5
	 * gives 3 px at density 1.5. It is set in initData before any view is built.
	 */
	float density = 1.0f;
	/**
	 * Option the user last tapped in the option grid. Null means none is chosen, and the buy
	 * button then sends the main product id.
	 */
	ProductDetailGroup product_detail_group = null;
	TextView tv_origin_name;
	TextView tv_weight;
	TextView tv_product_time;
	TextView tv_collect_num;
	
	/**
	 * Local file path of the first gallery image once it has loaded and been saved. It stays empty
	 * until then, so sharing before that passes an empty path.
	 */
	String imagePath = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views.
		setView(R.layout.product_detail, LAYOUT_TYPE_HEADER);
		setCollectNum("分享");
		initData();
		initView();
		registerListener();
		// The request starts only after listeners are registered. Until it returns, mProductDetail
		// is null and the click handlers that read it do nothing.
		display();
		setCurrentTab(0);
	}

	private void initData() {
		density = getResources().getDisplayMetrics().density;
		product_id = getIntent().getStringExtra("product_id");
		String title = getIntent().getStringExtra("title_data");
		// A missing or empty title extra falls back to the default heading.
		if (!StringUtils.isNullOrEmpty(title)) {
			title_data = title;
		} else {
			title_data = "商品详情";
		}
		// The header starts with the unmarked icon, and refresh swaps it once the detail shows
		// whether the product is marked.
		setTitle("返回", title_data, R.drawable.star_none);
	}

	/**
	 * Handles header taps after the base class has handled them, and does nothing until the detail
	 * has loaded. A mid of "0" means the product is not marked, so the right button sends an Add
	 * request with the product id. Any other mid is sent to Remove. Both tasks reload the detail
	 * on success, which updates the icon.
	 */
	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if (mode == HEAD_RIGHT
				&& mProductDetail != null) {
			if (isLogin(mContext)) {
				if ("0".equals(mProductDetail.mid)) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("method_name", "/Mobile_Mark/Add");
					map.put("type", "product");
					map.put("other_id", mProductDetail.product_id + "");
					new CollectProductAsy().execute(map);
				} else {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("method_name", "/Mobile_Mark/Remove");
					map.put("mid", mProductDetail.mid + "");
					new RemoveCollectProductAsy().execute(map);
				}
			} else {
				toast("请登录后操作!");
			}
		} else if (mode == R.id.collect_num && mProductDetail != null) {
			ShareUtil.showShare(this, getString(R.string.app_name),
					mProductDetail.product_short_name, imagePath, "http://www.goodsmall.example/");
		}
	}

	private void initView() {
		gf_galley = (GalleryFlow) findViewById(R.id.gf_galley);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_marketprice = (TextView) findViewById(R.id.tv_marketprice);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		tv_product_name = (TextView) findViewById(R.id.tv_product_name);
		tv_sell_num = (TextView) findViewById(R.id.tv_sell_num);
		ll_select_type = (LinearLayout) findViewById(R.id.ll_select_type);
		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		ll_comment_star = (LinearLayout) findViewById(R.id.ll_comment_star);
		tv_comment_num = (TextView) findViewById(R.id.tv_comment_num);
		rl_product_discript = (RelativeLayout) findViewById(R.id.rl_product_discript);
		tv_product_discript = (TextView) findViewById(R.id.tv_product_discript);
		rl_shop_discript = (RelativeLayout) findViewById(R.id.rl_shop_discript);
		tv_shop_discript = (TextView) findViewById(R.id.tv_shop_discript);
		ll_parameter = (LinearLayout) findViewById(R.id.ll_parameter);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		ll_select_type_layout = (LinearLayout) findViewById(R.id.ll_select_type_layout);
		tv_origin_name = (TextView) findViewById(R.id.tv_origin_name);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_product_time = (TextView) findViewById(R.id.tv_product_time);
		tv_collect_num = (TextView) findViewById(R.id.tv_collect_num);
	}

	private void registerListener() {
		gf_galley.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The image list is cast to Serializable to fit in the intent, so the cast fails
				// at runtime unless the list's actual type implements it.
				intent.putExtra("data",
						(Serializable) mProductDetail.images);
				intent.putExtra("position", position);
				intent.setClass(mContext, BigPicActivity.class);
				startActivityForAnima(intent);
			}
		});

		btn_buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mProductDetail == null) {
					return;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("method_name", "/Mobile_Cart/Update");
				// Uses the highlighted option's product id only when the product has options and
				// one is selected, and the main product id otherwise. Either way the item is sent
				// as id plus one unit, for example "42,1".
				if (mProductDetail != null
						&& mProductDetail.groups != null
						&& mProductDetail.groups.size() > 0
						&& product_detail_group != null) {
					map.put("item", product_detail_group.product_id
							+ "," + 1);
				} else {
					map.put("item", mProductDetail.product_id + "," + 1);
				}
				 
				new BuyProductAsy().execute(map);
			}
		});
		rl_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mProductDetail == null) {
					return;
				}
				Intent intent = new Intent(ProductDetailActivity.this,
						CommentListActivity.class);
				intent.putExtra("product_id", mProductDetail.product_id);
				startActivity(intent);
			}
		});
		rl_product_discript.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mProductDetail == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("content", mProductDetail.desc);
				intent.setClass(mContext, DataDetailViewActivity.class);
				startActivityForAnima(intent);
			}
		});
		rl_shop_discript.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mProductDetail == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("shop_id", mProductDetail.shop_id);
				intent.putExtra("title_data", mProductDetail.shop_short_name
						+ "");
				intent.setClass(mContext, ShopDetailActivity.class);
				startActivityForAnima(intent);
			}
		});
		tv_tel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mProductDetail == null) {
					return;
				}
				// The dial action opens the dialer with the number filled in, without placing the
				// call.
				Intent phoneIntent = new Intent(
						"android.intent.action.DIAL", Uri.parse("tel:"
								+ mProductDetail.tel));
				startActivity(phoneIntent);
			}
		});
	}

	/**
	 * Starts a fresh detail request. It runs at startup and again after a mark is added or
	 * removed, so the header icon and mark count match the server.
	 */
	private void display() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Product/Detail");
		map.put("product_id", product_id);
		new RequestDataAsy().execute(map);
	}

	/**
	 * Copies mProductDetail into the views. It is called only after a successful detail response,
	 * so mProductDetail is non-null here.
	 */
	private void refresh() {
		Log.i("aa","mProductDetail.mStatus"+mProductDetail.mid);
		if("0".equals(mProductDetail.mid)){
			setTitle("返回", title_data, R.drawable.star_none);
		}else{
			setTitle("返回", title_data, R.drawable.star_fill);
		}
		// Creating this adapter also assigns the mInflater that SelectAdapter.getView uses, and
		// this happens before fillSelectType below.
		gf_galley.setAdapter(new ProductDetailTopAdapter(mContext));
		tv_price.setText("校园价:￥" + mProductDetail.price);
		tv_marketprice.setText("/超市价:￥" + mProductDetail.original_price);
		tv_product_name.setText(mProductDetail.product_name);
		tv_sell_num.setText(mProductDetail.buyer_number);
		tv_comment_num.setText("(" + mProductDetail.comment_number + ")");
		// The description is HTML, rendered here as styled text. The same raw string goes to the
		// description viewer when the row is tapped.
		tv_product_discript.setText(Html.fromHtml(mProductDetail.desc));
		tv_shop_discript.setText(mProductDetail.description);
		// The phone row is hidden when no number is given, which also removes its dial tap target.
		if(!StringUtils.isNullOrEmpty(mProductDetail.tel)){
			tv_tel.setVisibility(View.VISIBLE);
			tv_tel.setText("电话购物:" + mProductDetail.tel);
		}else{
			tv_tel.setVisibility(View.GONE);
		}
		
		tv_origin_name.setText("产地："+mProductDetail.origin_name);
		tv_product_time.setText("商品描述："+mProductDetail.description);
		tv_collect_num.setText(mProductDetail.product_mark_count);
		// This rebuilds the option rows from scratch, so after a reload no option is highlighted
		// and none is chosen.
		product_detail_group = null;
		fillSelectType();
		fillStar();
		
		// A stock of exactly "0" shows the sold-out label and disables the button. Any other
		// value, including a non-numeric one, enables it.
		if (mProductDetail.stock.equals("0")) {
			btn_buy.setText("已售罄");
			btn_buy.setClickable(false);
			btn_buy.setEnabled(false);
		} else {
			btn_buy.setText("加入购物车");
			btn_buy.setClickable(true);
			btn_buy.setEnabled(true);
		}
	}

	/**
	 * Draws five star icons for the rating. The rating string is parsed, rounded up and taken
	 * modulo 6. For example, "3.2" becomes 4, giving four yellow stars and then one grey. An empty
	 * string counts as "0" and gives five grey stars. A null rating leaves whatever stars were
	 * already there.
	 */
	private void fillStar() {
		if (mProductDetail.rating != null) {
			int rating = (int) Math
					.ceil(Float.parseFloat(StringUtils
							.isNullOrEmpty(mProductDetail.rating) ? "0"
							: mProductDetail.rating))
					% 6;
			// Clears the old stars so a reload does not add a second set.
			ll_comment_star.removeAllViews();
			if (rating == 0) {
				for (int i = 0; i < 5; i++) {
					ImageView iv = new ImageView(mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = (int) (2 * density);
					params.rightMargin = (int) (2 * density);
					iv.setImageResource(R.drawable.star_fill_grey);
					ll_comment_star.addView(iv, 0, params);
				}
			} else {
				// Yellow stars are inserted at the front and grey ones are appended after them, so
				// the filled stars always come first.
				for (int i = 0; i < rating; i++) {
					ImageView iv = new ImageView(mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = (int) (2 * density);
					params.rightMargin = (int) (2 * density);
					iv.setImageResource(R.drawable.star_fill_yellow);
					ll_comment_star.addView(iv, 0, params);
				}
				for (int i = 0; i < 5 - rating; i++) {
					ImageView iv = new ImageView(mContext);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.leftMargin = (int) (2 * density);
					params.rightMargin = (int) (2 * density);
					iv.setImageResource(R.drawable.star_fill_grey);
					ll_comment_star.addView(iv, params);
				}
			}
		}
	}

	/**
	 * Lays out the product's options two per row inside ll_select_type, using SelectAdapter to
	 * build each cell. With no options the whole section is hidden and the method returns before
	 * touching the old rows.
	 */
	private void fillSelectType() {
		if (mProductDetail.groups == null || mProductDetail.groups.size() ==0) {
			ll_select_type_layout.setVisibility(View.GONE);
			return;
		}
		ll_select_type_layout.setVisibility(View.VISIBLE);
		SelectAdapter adapter = new SelectAdapter();
		int count = mProductDetail.groups.size();
		// Rounds the count up to an even number so an odd last option still gets a row. For
		// example, 3 options give a count of 4 and 2 rows.
		if (count % 2 != 0) {
			count ++;
		}
		ll_select_type.removeAllViews();
		// two options per row
		int rows = count / 2;
		float density = mContext.getResources()
				.getDisplayMetrics().density;
		for (int i = 0; i < rows; i++) {
			View v1 = adapter.getView(i * 2, null, null);
			View v2 = null;
			if (i * 2 + 1 < mProductDetail.groups.size()) {
				v2 = adapter.getView(i * 2 + 1, null, null);
			} else {
				// An empty filler with the same weight keeps a lone last option at half the row
				// width.
				v2 = new LinearLayout(mContext);
				v2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			}
			LinearLayout ll = new LinearLayout(mContext);
			LinearLayout.LayoutParams params1 = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			// Equal weights split each row evenly between its two cells.
			params1.weight = 1;
			params1.bottomMargin = (int) (6 * density);
			params1.topMargin = (int) (6 * density);
			params1.leftMargin = (int) (5 * density);
			params1.rightMargin = (int) (5 * density);
			ll.addView(v1, params1);
			LinearLayout.LayoutParams params2 = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			params2.weight = 1;
			params2.bottomMargin = (int) (6 * density);
			params2.topMargin = (int) (6 * density);
			params2.leftMargin = (int) (5 * density);
			params2.rightMargin = (int) (5 * density);
			ll.addView(v2, params2);
			LinearLayout.LayoutParams params3 = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			ll_select_type.addView(ll, params3);
		}
		// Requests a redraw after the rows are replaced.
		ll_select_type.invalidate();
	}

	/**
	 * Serves only as a view factory for fillSelectType and is not attached to any list, so its
	 * count, item and id methods are not used there.
	 */
	class SelectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mProductDetail != null
					&& mProductDetail.groups != null ? mProductDetail.groups
					.size() : 0;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call, and convertView is ignored because the caller
			// always passes null.
			TextView tv = (TextView) mInflater.inflate(
					R.layout.productdetail_select, null);
			tv.setText(mProductDetail.groups.get(position).size_name);
			// The tag carries the option itself so the click handler can read it back.
			tv.setTag(mProductDetail.groups.get(position));
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Resets every real option cell to the normal background before highlighting
					// the tapped one. Row i, column j maps to option index i*2+j, so the filler
					// cell, whose index equals the option count, is skipped.
					for (int i = 0;i<ll_select_type.getChildCount();i++) {
						ViewGroup row = (ViewGroup) ll_select_type.getChildAt(i);
						for (int j = 0;j<row.getChildCount();j++) {
							View cell = row.getChildAt(j);
							if (i * 2 + j < mProductDetail.groups.size()) {
								cell.setBackgroundResource(R.drawable.shape_bg);
								cell.setPadding((int) (5 * density), (int) (5 * density), (int) (5 * density), (int) (5 * density));
							}
						}
					}
					v.setBackgroundResource(R.drawable.shape_green_bg);
					// Changing the background can replace the view's padding with the drawable's
					// own, so the padding is set again after each change.
					v.setPadding((int) (5 * density), (int) (5 * density), (int) (5 * density), (int) (5 * density));
					// The stored option decides which product id the buy button sends.
					product_detail_group = (ProductDetailGroup) v.getTag();
				}
			});
			return tv;
		}
	}

	/**
	 * Fetches and parses the detail off the UI thread. A null map, any exception or a null parse
	 * result all yield null.
	 */
	class RequestDataAsy extends
			AsyncTask<HashMap<String, String>, Void, ProductDetail> {
		Dialog dialog = null;

		@Override
		protected ProductDetail doInBackground(
				HashMap<String, String>... params) {
			ProductDetail result = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return null;
				}
				String jsonString = LoadDataFromJson.getString(map);
				result = JsonParserManager.getBean(jsonString,
						new JsonParserManager.SelfDefineParser() {

							@Override
							public <T> List<T> parserList(String json) {
								return null;
							}

							@SuppressWarnings("unchecked")
							@Override
							public <T> T parser(String json) {
								return (T) new ProductDetailParser(json)
										.getBean();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			// Dismissing the dialog, for example with the back key, cancels the task, and a
			// cancelled AsyncTask does not run onPostExecute.
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(final ProductDetail result) {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Any result other than status 1, including null, closes the screen, so a half-filled
			// detail is never shown.
			if (result != null && result.status == 1) {
				UtilsLog.i("msg", result.toString() + "");
				mProductDetail = result;
				refresh();
			} else {
				finish();
				toast("数据异常!");
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Feeds the gallery one item per entry in mProductDetail.images, reusing item views through
	 * the holder kept in each view's tag.
	 */
	class ProductDetailTopAdapter extends BaseAdapter {
		private Context context;

		public ProductDetailTopAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mProductDetail != null && mProductDetail.images != null ? mProductDetail.images
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HodlerView hodlerView;
			if (convertView == null) {
				hodlerView = new HodlerView();
				convertView = mInflater.inflate(
						R.layout.product_detail_top_item, null);
				hodlerView.iv_image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				convertView.setTag(hodlerView);
			} else {
				hodlerView = (HodlerView) convertView.getTag();
			}
			// The placeholder color shows until the image loader fills the view.
			hodlerView.iv_image
					.setBackgroundColor(getResources().getColor(R.color.test));
			MyApplication.imageLoader.displayImage(
					mProductDetail.images.get(position).url,
					hodlerView.iv_image, MyApplication.options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap photoBitmap) {
							// 图片加载完成
							if (position==0) {
								imagePath = ImageTools.savePhotoToSDCard(photoBitmap,
										"/sdcard/goodsmall/",
										"photo"+position); // 保存图片到指定的路径
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
			return convertView;
		}

		class HodlerView {
			public ImageView iv_image;
		}
	}
	
	//加入购物车
	class BuyProductAsy extends
			AsyncTask<HashMap<String, String>, Void, ReturnMessage> {
		Dialog dialog = null;

		@Override
		protected ReturnMessage doInBackground(
				HashMap<String, String>... params) {
			ReturnMessage result = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return null;
				}
				String jsonString = LoadDataFromJson.getString(map);
				result = JsonParserManager.getBean(jsonString,
						new JsonParserManager.SelfDefineParser() {

							@Override
							public <T> List<T> parserList(String json) {
								return null;
							}

							@SuppressWarnings("unchecked")
							@Override
							public <T> T parser(String json) {
								return (T) new ReturnMessageParser(json)
										.getBean();
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null && result.status == 1) {
				toast("成功加入购物车!");
				SharedPreferences sp = mContext.getSharedPreferences("shopcar",MODE_PRIVATE);
				// The stored count defaults to 0 when absent and grows by one per successful add.
				int num = sp.getInt("num",0);
				sp.edit().putInt("num",num+1).commit();
				refreshShopCarNum();
			} else if(result != null){
				toast(result.message);
			}else{
				toast("添加失败!");
			}
			super.onPostExecute(result);
		}
	}
	
	//收藏商品
	class CollectProductAsy extends
			AsyncTask<HashMap<String, String>, Void, ReturnMessage> {
		Dialog dialog = null;

		@Override
		protected ReturnMessage doInBackground(
				HashMap<String, String>... params) {
			ReturnMessage result = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return null;
				}
				String jsonString = LoadDataFromJson.getString(map);
				result = JsonParserManager.getBean(jsonString,
						new JsonParserManager.SelfDefineParser() {

							@Override
							public <T> List<T> parserList(String json) {
								return null;
							}

							@SuppressWarnings("unchecked")
							@Override
							public <T> T parser(String json) {
								return (T) new ReturnMessageParser(json)
										.getBean();
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null && result.status == 1) {
				toast(result.message);
				// The reload replaces mProductDetail, so the next header tap sees the new mid and
				// sends Remove.
				display();
			} else if(result != null){
				toast(result.message);
			}else{
				toast("收藏失败!");
			}
			super.onPostExecute(result);
		}
	}
	
	//取消收藏
	class RemoveCollectProductAsy extends
			AsyncTask<HashMap<String, String>, Void, ReturnMessage> {
		Dialog dialog = null;

		@Override
		protected ReturnMessage doInBackground(
				HashMap<String, String>... params) {
			ReturnMessage result = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return null;
				}
				String jsonString = LoadDataFromJson.getString(map);
				result = JsonParserManager.getBean(jsonString,
						new JsonParserManager.SelfDefineParser() {

							@Override
							public <T> List<T> parserList(String json) {
								return null;
							}

							@SuppressWarnings("unchecked")
							@Override
							public <T> T parser(String json) {
								return (T) new ReturnMessageParser(json)
										.getBean();
							}
						});

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			if (null != dialog && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null && result.status == 1) {
				toast(result.message);
				display();
			} else {
				toast("操作失败!");
			}
			super.onPostExecute(result);
		}
	}
}
