/*
 * Renders one row per collected product. getItemView inflates a new row and casts the value at the
 * position to MyCollectGoodItem. It shows the product name and a yen-prefixed price, then passes
 * the image URL to the application-wide image loader with the shared display options.
 */
package com.dradevik.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.entity.MyCollectGoodItem;

import java.util.List;

public class MyCollectGoodListAdapter<T> extends BaseListAdapter<T> {

	public MyCollectGoodListAdapter(Context context, List<T> values) {
		super(context, values);
	}
	
	@Override
	protected View getItemView(View convertView, final int position) {
		convertView = mInflater.inflate(R.layout.mycollect_list_good_item, null);
		ImageView imageView=(ImageView) convertView.findViewById(R.id.riv_image);
		TextView tv_name=(TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_introduce=(TextView) convertView.findViewById(R.id.tv_introduce);
		
		final MyCollectGoodItem item=(MyCollectGoodItem) mValues.get(position);
		tv_name.setText(item.product_name);
		tv_introduce.setText("￥"+item.price);
		// The background colour fills the image slot, so it stays visible wherever the loaded
		// picture does not cover it.
		imageView.setBackgroundColor(mContext.getResources().getColor(R.color.test));
		// Loading is handed to the shared loader, which draws into this ImageView later rather
		// than before the method returns.
		MyApplication.imageLoader.displayImage(item.image, imageView, MyApplication.options);
		
		return convertView;
	}

}
