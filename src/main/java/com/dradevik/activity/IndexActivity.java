/*
 * Runs the app's home screen: onCreate and the header's right button both call display(), which
 * starts a RequestDataAsy task that fetches the index JSON and parses it into an Index. When the
 * task ends with status 1, the result is stored in mIndex and the banner gallery, the five image
 * areas and the hot-word grid are rebuilt from it. Every tap on a banner, tile or hot word goes
 * through clickItem, which picks a target activity from a type string. The gallery's auto-scroll
 * timer runs between onResume and onPause, and its page dots are redrawn by drawPoint on each item
 * change.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.entity.Banner;
import com.dradevik.entity.Hot;
import com.dradevik.entity.Index;
import com.dradevik.json.parser.IndexDataParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.UpGradeUtil;
import com.dradevik.utils.Utils;
import com.dradevik.utils.UtilsLog;
import com.dradevik.view.CustomHomeGallery;

import java.util.HashMap;
import java.util.List;

public class IndexActivity extends BaseActivity {

	EditText et_search;

	CustomHomeGallery chg_focus_ad;

	ImageView iv_point;
	ImageView iv_area1_left;
	TextView tv_area1_left;
	ImageView iv_area1_right_1;
	ImageView iv_area1_right_2;

	ImageView iv_area3_left;
	TextView tv_area3_left;
	ImageView iv_area3_right_1;
	ImageView iv_area3_right_2;

	ImageView iv_area5_left;
	TextView tv_area5_left;
	ImageView iv_area5_right_1;
	ImageView iv_area5_right_2;

	ImageView iv_area2_left_1;
	ImageView iv_area2_left_2;
	TextView tv_area2_right;
	ImageView iv_area2_right;

	ImageView iv_area4_left_1;
	ImageView iv_area4_left_2;
	TextView tv_area4_right;
	ImageView iv_area4_right;

	LinearLayout ll_hot;

	LinearLayout ll_image_area1;
	LinearLayout ll_image_area2;
	LinearLayout ll_image_area3;
	LinearLayout ll_image_area4;
	LinearLayout ll_image_area5;

	/**
	 * Last index that loaded with status 1, or null before the first one. Click listeners read it
	 * when the tap happens, so after a refresh they act on the new data.
	 */
	Index mIndex;

	/**
	 * Filled with the screen size in onCreate before display() runs. Every area size in
	 * RequestDataAsy is derived from widthPixels.
	 */
	DisplayMetrics outMetrics;

	/**
	 * Set in initData from the resources. drawPoint and getTextView use it to turn dp values into
	 * pixels.
	 */
	public float density = 1f;

	/**
	 * One progress dialog shared by all requests. A new one is created only when none is showing,
	 * so refresh taps made during a load do not stack dialogs.
	 */
	Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: outMetrics is filled before display() because the request callbacks size
		// views from it. initView runs before registerListener because the listeners attach to the
		// views it finds.
		setView(R.layout.index, LAYOUT_TYPE_HEADER);
		setTitle(R.drawable.menu_header_icon, "校园购", "刷新");
		outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		initData();
		initView();
		registerListener();
		display();
	}

	private void initData() {
		density = this.getResources().getDisplayMetrics().density;
	}

	private void initView() {

		et_search = (EditText) findViewById(R.id.et_search);

		chg_focus_ad = (CustomHomeGallery) findViewById(R.id.chg_focus_ad);

		iv_point = (ImageView) findViewById(R.id.iv_point);

		iv_area1_left = (ImageView) findViewById(R.id.iv_area1_left);
		tv_area1_left = (TextView) findViewById(R.id.tv_area1_left);
		iv_area1_right_1 = (ImageView) findViewById(R.id.iv_area1_right_1);
		iv_area1_right_2 = (ImageView) findViewById(R.id.iv_area1_right_2);

		iv_area3_left = (ImageView) findViewById(R.id.iv_area3_left);
		tv_area3_left = (TextView) findViewById(R.id.tv_area3_left);
		iv_area3_right_1 = (ImageView) findViewById(R.id.iv_area3_right_1);
		iv_area3_right_2 = (ImageView) findViewById(R.id.iv_area3_right_2);

		iv_area5_left = (ImageView) findViewById(R.id.iv_area5_left);
		tv_area5_left = (TextView) findViewById(R.id.tv_area5_left);
		iv_area5_right_1 = (ImageView) findViewById(R.id.iv_area5_right_1);
		iv_area5_right_2 = (ImageView) findViewById(R.id.iv_area5_right_2);

		iv_area2_left_1 = (ImageView) findViewById(R.id.iv_area2_left_1);
		iv_area2_left_2 = (ImageView) findViewById(R.id.iv_area2_left_2);
		tv_area2_right = (TextView) findViewById(R.id.tv_area2_right);
		iv_area2_right = (ImageView) findViewById(R.id.iv_area2_right);

		iv_area4_left_1 = (ImageView) findViewById(R.id.iv_area4_left_1);
		iv_area4_left_2 = (ImageView) findViewById(R.id.iv_area4_left_2);
		tv_area4_right = (TextView) findViewById(R.id.tv_area4_right);
		iv_area4_right = (ImageView) findViewById(R.id.iv_area4_right);


		ll_hot = (LinearLayout) findViewById(R.id.ll_hot);

		ll_image_area1 = (LinearLayout) findViewById(R.id.ll_image_area1);
		ll_image_area2 = (LinearLayout) findViewById(R.id.ll_image_area2);
		ll_image_area3 = (LinearLayout) findViewById(R.id.ll_image_area3);
		ll_image_area4 = (LinearLayout) findViewById(R.id.ll_image_area4);
		ll_image_area5 = (LinearLayout) findViewById(R.id.ll_image_area5);

	}

	private void registerListener() {
		// On each gallery item change, redraws the dot strip with one 15 dp dot per banner and the
		// current one highlighted. The guard covers changes that fire before any data has loaded.
		chg_focus_ad
				.setOnItemChanged(new CustomHomeGallery.ItemChange() {

					@Override
					public void change(int position) {

						if (mIndex == null || mIndex.data == null || mIndex.data.banner == null) {
							return;
						}
						UtilsLog.i("msg", "position:" + position);
						iv_point
								.setImageBitmap(drawPoint(mIndex.data.banner.size(), position, mContext, R.drawable.index_icon_normal, R.drawable.index_icon_selected, 15));
						UtilsLog.i("msg", "position:" + position);
					}
				});

		// Maps a tapped banner onto clickItem using that banner's type, data and text.
		chg_focus_ad.setOnItemClick(new CustomHomeGallery.OnItemClick() {

			@Override
			public void click(int position) {


				if (mIndex == null || mIndex.data == null || mIndex.data.banner == null) {
					return;
				}
				Banner banner = mIndex.data.banner.get(position);
				clickItem(banner.type, banner.data , banner.text);
			}
		});
		
		// Fires for any editor action, such as the keyboard's search key. Non-empty text opens
		// ProductListActivity with it as "keyword". The method returns true even when the text is
		// empty, so the action is consumed either way.
		this.et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				Log.i("aa", "搜索结果");

				if (!TextUtils.isEmpty(et_search.getText().toString())) {
					Intent intent = new Intent(IndexActivity.this, ProductListActivity.class);
					intent.putExtra("keyword", et_search.getText().toString());
					startActivity(intent);
				}
				return true;
			}
		});

	}

	@Override
	protected void handleHeaderEvent(int mode) {
		// The left header button asks the parent MainTabActivity to slide, which assumes this
		// activity is hosted inside one. The right button reloads through display(). Every mode
		// except left is also passed on to the base class.
		if (mode == HEAD_LEFT) {
			MainTabActivity main = (MainTabActivity) this.getParent();
			main.slide();
		} else {

			if (mode == HEAD_RIGHT) {
				display();
			}

			super.handleHeaderEvent(mode);
		}

	}

	/**
	 * Each call runs the upgrade check, starts a fresh request task, selects tab 0 and hands the
	 * header's left view to the parent's initDistance.
	 */
	private void display() {
		UpGradeUtil.upGrade(this);
		new RequestDataAsy().execute();
		this.setCurrentTab(0);
		MainTabActivity main = (MainTabActivity) this.getParent();
		main.initDistance(this.baseLayout.head_left);
	}

	// 目的是重写父布局的dispatchTouchEvent执行过程.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the gallery reports isTouch, each event goes straight to the gallery instead of
		// through normal dispatch. This keeps a banner drag with the gallery even if the finger
		// moves over other views.
		if (chg_focus_ad.isTouch) {
			return chg_focus_ad.dispatchTouchEvent(ev);
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Gives the gallery focus and restarts auto-scroll. This pairs with cancelTimer in
		// onPause, so the timer only runs while the page is visible.
		chg_focus_ad.setFocusable(true);
		chg_focus_ad.setFocusableInTouchMode(true);
		chg_focus_ad.requestFocus();
		chg_focus_ad.startTimer();
	}

	@Override
	protected void onPause() {
		// Stops banner auto-scrolling while the page is not visible; onResume starts it again.
		super.onPause();
		chg_focus_ad.cancelTimer();
	}

	private void refresh() {
	}

	/**
	 * Supplies one full-width ImageView per banner. getItem and getItemId return placeholder
	 * values, and clicks are handled through the gallery's own click callback with the position.
	 */
	class BannerGalleryAdapter extends BaseAdapter {

		List<Banner> list;
		float density;

		BannerGalleryAdapter(List<Banner> banners) {
			list = banners;
			density = mContext.getResources().getDisplayMetrics().density;
		}

		@Override
		public int getCount() {
			return list.size();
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
			ImageView imageView = null;
			// Reuses convertView when the gallery offers one. A new view fills the width, and
			// FIT_XY stretches each image to the view's bounds.
			if (convertView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				imageView = (ImageView) convertView;
			}

			// The test colour shows as the background until the image loader fills the view with
			// the banner image.
			imageView.setBackgroundColor(getResources().getColor(R.color.test));
			MyApplication.imageLoader.displayImage(list.get(position).image,
					imageView, MyApplication.options);
			return imageView;
		}

	}

	/**
	 * The params passed to execute are not read; doInBackground builds its own request map.
	 */
	class RequestDataAsy extends
			AsyncTask<HashMap<String, String>, Void, Index> {

		@Override
		protected Index doInBackground(HashMap<String, String>... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();

				// The endpoint path is the only entry in the request map handed to
				// LoadDataFromJson.
				map.put("method_name", "/Mobile_Index/Index");
				String json = LoadDataFromJson.getString(map);
				// The custom parser's parser() wraps IndexDataParser to build the Index;
				// parserList returns null. Any exception during loading or parsing is printed and
				// the method returns null.
				return JsonParserManager.getBean(json,
						new JsonParserManager.SelfDefineParser() {

							@Override
							public <T> List<T> parserList(String json) {
								return null;
							}

							@SuppressWarnings("unchecked")
							@Override
							public <T> T parser(String json) {
								return (T) (new IndexDataParser(json))
										.getBean();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Dismissing the dialog cancels this task with interruption. AsyncTask then calls
			// onCancelled instead of onPostExecute, so a cancelled load leaves the current screen
			// unchanged.
			if (dialog == null || !dialog.isShowing()) {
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
		protected void onPostExecute(Index result) {

			// The dialog is closed whatever the result. Only a non-null result with status 1
			// replaces mIndex and rebuilds the screen; on a null result or any other status, the
			// previous content stays.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			if (result != null && result.status == 1) {
				// mIndex must be set before the init calls below, because each of them reads it
				// rather than taking the result as an argument.
				mIndex = result;
				initGallery();
				initImage_area1();
				initHot();
				initImage_area2();
				initImage_area3();
				initImage_area4();
				initImage_area5();
			}
			super.onPostExecute(result);
		}

		public void initGallery() {
			View gallery = findViewById(R.id.gallery_view);
			// Keeps a 640:280 banner ratio at full screen width. For example, a 720 px screen
			// gives 720 * 280 / 640 = 315 px of height. A new adapter is set on every load and the
			// timer is started again.
			int height = outMetrics.widthPixels * 280 / 640;
			gallery.setLayoutParams(new LinearLayout.LayoutParams(
					outMetrics.widthPixels, height));
			chg_focus_ad.setAdapter(new BannerGalleryAdapter(
					mIndex.data.banner));
			// 实现自动轮播
			chg_focus_ad.startTimer();
		}

		private void initHot() {

			// Old rows are removed first so a refresh does not add to them. The hot list is padded
			// in place to a multiple of four with blank Hot entries. For example, 6 items gives 6
			// % 4 = 2, so 4 - 2 = 2 blanks are added, count becomes 8 and two rows are built. An
			// empty list builds no rows.
			ll_hot.removeAllViews();
			int count = mIndex.data.hot.size();
			if (count % 4 != 0) {
				int i = 4 - count % 4;
				for (int j = 0; j < i; j++) {
					mIndex.data.hot.add(new Hot());
				}
				count = count + i;
			}

			int rowCount = count / 4;
			float density = mContext.getResources().getDisplayMetrics().density;
			for (int i = 0; i < rowCount; i++) {
				LinearLayout ll = new LinearLayout(mContext);

				// One params object is shared by all four cells of a row. Weight 1 splits the row
				// evenly, and each margin is 1 dp, so at density 2 that is 2 px on each side.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				params.weight = 1f;
				params.bottomMargin = (int) (1 * density);
				params.topMargin = (int) (1 * density);
				params.leftMargin = (int) (1 * density);
				params.rightMargin = (int) (1 * density);

				for (int j = 0; j < 4; j++) {
					// Row i takes items i*4 through i*4+3; with 8 items, row 1 shows items 4 to 7.
					ll.addView(getTextView(mIndex.data.hot.get(i * 4 + j)), params);
				}

				ll_hot.addView(ll);

			}

			ll_hot.invalidate();

		}

		/**
		 * Builds one hot-word cell: white centred text on dark grey with 10 dp of vertical
		 * padding. The Hot is stored as the tag, and the click listener reads it back to call
		 * clickItem.
		 */
		private TextView getTextView(Hot hot) {
			TextView textView = new TextView(mContext);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(2, (int) (density * 10), 2, (int) (density * 10));
			textView.setBackgroundColor(0xff424242);
			textView.setText(hot.text);
			textView.setTag(hot);
			textView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Hot h = (Hot) v.getTag();
					clickItem(h.type, h.data,h.text);
				}
			});
			return textView;
		}

		/**
		 * Hides the area when the list is null or empty. Otherwise items 0, 1 and 2 are read, so a
		 * non-empty list needs at least three entries. The layout puts two small squares stacked
		 * on the left and one large square with a caption, from item 2, on the right.
		 */
		private void initImage_area2() {
			if (mIndex.data.image_area2 != null
					&& mIndex.data.image_area2.size() != 0) {
				ll_image_area2.setVisibility(View.VISIBLE);
			} else {
				ll_image_area2.setVisibility(View.GONE);
				return;
			}

			View area2_left = findViewById(R.id.area2_left);
			View area2_right = findViewById(R.id.area2_right);

			// On a 720 px screen, the right block is 480x480 and the left column is 240x480. Each
			// small image is 720/3 - 15 = 225 px square. Down the left column that adds up to 10
			// padding + 225 + 10 margin + 225 + 10 padding = 480 px, matching the block height.
			// Padding and margins here are raw pixels, not dp.
			int width = outMetrics.widthPixels;

			area2_right.setLayoutParams(new LinearLayout.LayoutParams(
					width * 2 / 3, width * 2 / 3));
			area2_right.setPadding(10, 10, 10, 10);

			area2_left.setLayoutParams(new LinearLayout.LayoutParams(width * 1
					/ 3, width * 2 / 3));
			area2_left.setPadding(10, 10, 0, 10);

			iv_area2_left_1
					.setLayoutParams(new LinearLayout.LayoutParams(
							width * 1 / 3 - 15, width * 1 / 3 - 15));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width * 1 / 3 - 15, width * 1 / 3 - 15);
			params.setMargins(0, 10, 0, 0);

			iv_area2_left_2.setLayoutParams(params);

			iv_area2_left_1.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area2.get(0).image, iv_area2_left_1,
					MyApplication.options);

			iv_area2_left_2.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area2.get(1).image, iv_area2_left_2,
					MyApplication.options);

			iv_area2_right.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area2.get(2).image, iv_area2_right,
					MyApplication.options);

			tv_area2_right.setText(mIndex.data.image_area2.get(2).text);

			// Each listener reads mIndex when tapped, so after a reload it opens the item now at
			// that index.
			iv_area2_left_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area2.get(0).type ,
							mIndex.data.image_area2.get(0).data, 
							mIndex.data.image_area2.get(0).text);
				}
			});
			iv_area2_left_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area2.get(1).type,
							mIndex.data.image_area2.get(1).data,
							mIndex.data.image_area2.get(1).text);
				}
			});
			iv_area2_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area2.get(2).type,
							mIndex.data.image_area2.get(2).data,
							mIndex.data.image_area2.get(2).text );
				}
			});
		}

		/**
		 * Same layout and rules as area 2: the area is hidden when null or empty, and otherwise
		 * needs at least three items. The caption comes from item 2, shown with the large right
		 * image.
		 */
		private void initImage_area4() {

			if (mIndex.data.image_area4 != null
					&& mIndex.data.image_area4.size() != 0) {
				ll_image_area4.setVisibility(View.VISIBLE);
			} else {
				ll_image_area4.setVisibility(View.GONE);
				return;
			}

			View area4_left = findViewById(R.id.area4_left);
			View area4_right = findViewById(R.id.area4_right);

			int width = outMetrics.widthPixels;

			area4_right.setLayoutParams(new LinearLayout.LayoutParams(
					width * 2 / 3, width * 2 / 3));
			area4_right.setPadding(10, 10, 10, 10);

			area4_left.setLayoutParams(new LinearLayout.LayoutParams(width * 1
					/ 3, width * 2 / 3));
			area4_left.setPadding(10, 10, 0, 10);

			iv_area4_left_1
					.setLayoutParams(new LinearLayout.LayoutParams(
							width * 1 / 3 - 15, width * 1 / 3 - 15));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width * 1 / 3 - 15, width * 1 / 3 - 15);
			params.setMargins(0, 10, 0, 0);

			iv_area4_left_2.setLayoutParams(params);

			iv_area4_left_1.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area4.get(0).image, iv_area4_left_1,
					MyApplication.options);

			iv_area4_left_2.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area4.get(1).image, iv_area4_left_2,
					MyApplication.options);

			iv_area4_right.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area4.get(2).image, iv_area4_right,
					MyApplication.options);

			tv_area4_right.setText(mIndex.data.image_area4.get(2).text);

			iv_area4_left_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area4.get(0).type,
							mIndex.data.image_area4.get(0).data,
							mIndex.data.image_area4.get(0).text);
				}
			});
			iv_area4_left_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area4.get(1).type,
							mIndex.data.image_area4.get(1).data,
							mIndex.data.image_area4.get(1).text );
				}
			});
			iv_area4_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area4.get(2).type,
							mIndex.data.image_area4.get(2).data,
							mIndex.data.image_area4.get(2).text);
				}
			});
		}

		/**
		 * Unlike areas 2 to 5, this area has no null or empty check and is never hidden, so
		 * image_area1 must hold at least three items. It mirrors area 2: a large 2/3-width square
		 * on the left, captioned from item 0, and two small squares stacked on the right.
		 */
		private void initImage_area1() {

			View area1_left = findViewById(R.id.area1_left_view);
			View area1_right = findViewById(R.id.area1_right_view);

			int width = outMetrics.widthPixels;

			area1_left.setLayoutParams(new LinearLayout.LayoutParams(
					width * 2 / 3, width * 2 / 3));
			area1_left.setPadding(10, 10, 10, 10);

			area1_right.setLayoutParams(new LinearLayout.LayoutParams(width * 1
					/ 3, width * 2 / 3));
			// The right column is padded only on the top, right and bottom. The gap between the
			// big and small images comes from the left block's right padding of 10 px.
			area1_right.setPadding(0, 10, 10, 10);

			iv_area1_right_1
					.setLayoutParams(new LinearLayout.LayoutParams(
							width * 1 / 3 - 15, width * 1 / 3 - 15));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width * 1 / 3 - 15, width * 1 / 3 - 15);
			params.setMargins(0, 10, 0, 0);

			iv_area1_right_2.setLayoutParams(params);

			iv_area1_left.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area1.get(0).image, iv_area1_left,
					MyApplication.options);

			iv_area1_right_1.setBackgroundColor(getResources()
					.getColor(R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area1.get(1).image, iv_area1_right_1,
					MyApplication.options);

			iv_area1_right_2.setBackgroundColor(getResources()
					.getColor(R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area1.get(2).image, iv_area1_right_2,
					MyApplication.options);
			tv_area1_left.setText(mIndex.data.image_area1.get(0).text);

			iv_area1_right_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area1.get(1).type,
							mIndex.data.image_area1.get(1).data,
							mIndex.data.image_area1.get(1).text );
				}
			});
			iv_area1_right_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area1.get(2).type,
							mIndex.data.image_area1.get(2).data,
							mIndex.data.image_area1.get(2).text );
				}
			});
			iv_area1_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area1.get(0).type,
							mIndex.data.image_area1.get(0).data,
							mIndex.data.image_area1.get(0).text);
				}
			});

		}

		/**
		 * Same layout as area 1, with a large captioned image on the left and two small ones on
		 * the right. This area is hidden when its list is null or empty; otherwise it needs at
		 * least three items.
		 */
		private void initImage_area3() {
			if (mIndex.data.image_area3 != null
					&& mIndex.data.image_area3.size() != 0) {
				ll_image_area3.setVisibility(View.VISIBLE);
			} else {
				ll_image_area3.setVisibility(View.GONE);
				return;
			}

			View area3_left = findViewById(R.id.area3_left_view);
			View area3_right = findViewById(R.id.area3_right_view);

			int width = outMetrics.widthPixels;

			area3_left.setLayoutParams(new LinearLayout.LayoutParams(
					width * 2 / 3, width * 2 / 3));
			area3_left.setPadding(10, 10, 10, 10);

			area3_right.setLayoutParams(new LinearLayout.LayoutParams(width * 1
					/ 3, width * 2 / 3));
			area3_right.setPadding(0, 10, 10, 10);

			iv_area3_right_1
					.setLayoutParams(new LinearLayout.LayoutParams(
							width * 1 / 3 - 15, width * 1 / 3 - 15));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width * 1 / 3 - 15, width * 1 / 3 - 15);
			params.setMargins(0, 10, 0, 0);

			iv_area3_right_2.setLayoutParams(params);

			iv_area3_left.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area3.get(0).image, iv_area3_left,
					MyApplication.options);

			iv_area3_right_1.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area3.get(1).image, iv_area3_right_1,
					MyApplication.options);

			iv_area3_right_2.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area3.get(2).image, iv_area3_right_2,
					MyApplication.options);

			tv_area3_left.setText(mIndex.data.image_area3.get(0).text);

			iv_area3_right_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area3.get(1).type,
							mIndex.data.image_area3.get(1).data,
							mIndex.data.image_area3.get(1).text );
				}
			});
			iv_area3_right_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area3.get(2).type,
							mIndex.data.image_area3.get(2).data,
							mIndex.data.image_area3.get(2).text );

				}
			});
			iv_area3_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area3.get(0).type,
							mIndex.data.image_area3.get(0).data,
							mIndex.data.image_area3.get(0).text);
				}
			});

		}

		/**
		 * Same layout and rules as area 3, built from image_area5.
		 */
		private void initImage_area5() {

			if (mIndex.data.image_area5 != null
					&& mIndex.data.image_area5.size() != 0) {
				ll_image_area5.setVisibility(View.VISIBLE);
			} else {
				ll_image_area5.setVisibility(View.GONE);
				return;
			}

			View area5_left = findViewById(R.id.area5_left_view);
			View area5_right = findViewById(R.id.area5_right_view);

			int width = outMetrics.widthPixels;

			area5_left.setLayoutParams(new LinearLayout.LayoutParams(
					width * 2 / 3, width * 2 / 3));
			area5_left.setPadding(10, 10, 10, 10);

			area5_right.setLayoutParams(new LinearLayout.LayoutParams(width * 1
					/ 3, width * 2 / 3));
			area5_right.setPadding(0, 10, 10, 10);

			iv_area5_right_1
					.setLayoutParams(new LinearLayout.LayoutParams(
							width * 1 / 3 - 15, width * 1 / 3 - 15));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width * 1 / 3 - 15, width * 1 / 3 - 15);
			params.setMargins(0, 10, 0, 0);

			iv_area5_right_2.setLayoutParams(params);

			iv_area5_left.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area5.get(0).image, iv_area5_left,
					MyApplication.options);

			iv_area5_right_1.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area5.get(1).image, iv_area5_right_1,
					MyApplication.options);

			iv_area5_right_2.setBackgroundColor(getResources().getColor(
					R.color.test));
			MyApplication.imageLoader.displayImage(
					mIndex.data.image_area5.get(2).image, iv_area5_right_2,
					MyApplication.options);

			tv_area5_left.setText(mIndex.data.image_area5.get(0).text);

			iv_area5_right_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area5.get(1).type,
							mIndex.data.image_area5.get(1).data,
							mIndex.data.image_area5.get(1).text);
				}
			});
			iv_area5_right_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area5.get(2).type,
							mIndex.data.image_area5.get(2).data,
							mIndex.data.image_area5.get(2).text );
				}
			});
			iv_area5_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clickItem(
							mIndex.data.image_area5.get(0).type,
							mIndex.data.image_area5.get(0).data,
							mIndex.data.image_area5.get(0).text);
				}
			});
		}
	}

	/**
	 * 绘制小圆点
	 * 
	 * @param point_num
	 * @param position_select
	 * @param context
	 * @param normal_id
	 * @param select_id
	 * @param size
	 */
	public Bitmap drawPoint(int point_num, int position_select, Context context,
			int normal_id, int select_id, int size) {
		// Both drawables are cast to BitmapDrawable, so the two resource ids must refer to bitmap
		// images.
		Bitmap normal_bitmap = ((BitmapDrawable) context.getResources()
				.getDrawable(normal_id)).getBitmap();
		Bitmap select_bitmap = ((BitmapDrawable) context.getResources()
				.getDrawable(select_id)).getBitmap();

		// The strip is point_num dots wide and one dot high, scaled by density. For example, 3
		// banners at size 15 and density 2 give a 90x30 bitmap. point_num must be positive,
		// because Bitmap.createBitmap rejects a zero width.
		Bitmap bitmap = Bitmap.createBitmap((int) (point_num * size
				* density), (int) (size * density), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);

		// x advances by size in dp and is scaled when drawing, so with the numbers above the dots
		// start at 0, 30 and 60 px. Dot bitmaps are drawn at their own pixel size, unscaled. A
		// position_select outside 0 to point_num - 1 leaves every dot in the normal state.
		int x = 0;
		for (int i = 0; i < point_num; i++) {

			if (i == position_select) {
				canvas.drawBitmap(select_bitmap, x * density, 0, null);
			} else {
				canvas.drawBitmap(normal_bitmap, x * density, 0, null);

			}

			x = x + size;
		}

		return bitmap;
	}

	/**
	 * Picks a target activity from type and passes data through in a type-specific extra. A type
	 * that matches no branch, including null, starts nothing.
	 */
	public void clickItem(String type, String data , String text) {

		Intent intent = new Intent();
		Log.i("aa", data + "~~~" + type);
		if ("product_detail".equals(type)) {
			intent.setClass(mContext, ProductDetailActivity.class);
			intent.putExtra("product_id", data);
			startActivityForAnima(intent);
		} else if ("product_list".equals(type)) {
			intent.setClass(mContext, ProductListActivity.class);
			
			try{
				// Takes the text after the first '=' as the category id; for example, "cid=12"
				// gives "12". Data without '=' or null data throws, the exception is printed, and
				// the list opens without a category_id.
				intent.putExtra("category_id", data.split("=")[1]);
			}catch(Exception e){
				e.printStackTrace();
			}
			startActivityForAnima(intent);
		} else if ("web".equals(type)) {
			intent.setClass(mContext, AboutActivity.class);
			// The data string is passed as the page to show, with the item's text as the title and
			// a fixed label.
			intent.putExtra("web", data);
			intent.putExtra("title", text);
			intent.putExtra("label", "web_description");
			startActivityForAnima(intent);
			Log.i("aa", "web");
		} else if ("activity".equals(type)) {
			intent.setClass(mContext, IndexTypeListActivity.class);
			// Here the data string is passed as the label for IndexTypeListActivity, and the text
			// as its title.
			intent.putExtra("label", data);
			intent.putExtra("title", text);
			startActivityForAnima(intent);
			Log.i("aa", "activity");
		}else if ("shop_activity".equals(type)){
			intent.setClass(mContext, ShopActivityListActivity.class);
			// Concatenating with "" turns a null data value into the string "null" instead of
			// passing null.
			intent.putExtra("id", data+"");
			startActivityForAnima(intent);
			Log.i("aa", "shop_activity");
		}
	}
	
}
