/*
 * Full-screen image browser: reads a serializable list of ProductDetailImage and a start position
 * from the launching intent, shows them in MyGallery through an adapter, and opens at that
 * position. Each cell's image is loaded by its url through the application's shared image loader.
 */
package com.dradevik.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.entity.ProductDetailImage;
import com.dradevik.view.MyGallery;

import java.util.List;

/**
 * 大图浏览界面
 */
public class BigPicActivity extends BaseActivity {

	MyGallery myGallery;
	MyAdapter adapter;
	List<ProductDetailImage> list;
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.big_pic, LAYOUT_TYPE_HEADER);
		setTitle("返回", "大图浏览","");
		initData();
		initView();
		registerListener();
		display();
	}

	private void initData() {
		list = (List<ProductDetailImage>) getIntent().getSerializableExtra("data");
		// Defaults to the first image when the intent carries no position.
		position = getIntent().getIntExtra("position", 0);
		// With no images the activity finishes and toasts, but onCreate still runs on through
		// display, where getCount reports 0 for a null list.
		if (list==null || list.size()==0) {
			finish();
			toast("没有图片");
		}
	}

	private void initView() {
		myGallery = (MyGallery) findViewById(R.id.myGallery);
	}

	private void registerListener() {

	}

	private void display() {
		myGallery.setAdapter(new MyAdapter());
		myGallery.setSelection(position);
	}
	
	

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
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
			ImageView imageview = null;
			// Reuses the gallery's recycled ImageView when one is given; otherwise a new one is
			// created that fills the cell.
			if (convertView == null) {
				imageview= new ImageView(mContext);
				imageview.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
			}else{
				imageview= (ImageView)convertView;
			}
			imageview.setBackgroundColor(getResources().getColor(R.color.test));
			MyApplication.imageLoader.displayImage(list.get(position).url, imageview,MyApplication.options);
			return imageview;
		}

	}

}
