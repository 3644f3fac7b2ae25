/*
 * Renders one row per collected shop. Each call inflates a new row and casts the value at that
 * position to MyCollectItem. It shows the shop's short name and description, and loads its logo
 * through the application-wide image loader using the shared options.
 */
package com.dradevik.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.entity.MyCollectItem;

import java.util.List;

public class MyCollectListAdapter<T> extends BaseListAdapter<T> {

	public MyCollectListAdapter(Context context, List<T> values) {
		super(context, values);
	}
	
	@Override
	protected View getItemView(View convertView, final int position) {
		convertView = mInflater.inflate(R.layout.mycollect_list_item, null);
		ImageView imageView=(ImageView) convertView.findViewById(R.id.riv_image);
		TextView tv_name=(TextView) convertView.findViewById(R.id.tv_name);
		TextView tv_introduce=(TextView) convertView.findViewById(R.id.tv_introduce);
		
		final MyCollectItem item=(MyCollectItem) mValues.get(position);
		tv_name.setText(item.shop_short_name);
		tv_introduce.setText(item.description);
		// The background colour sits behind the logo and shows wherever the loaded image does not
		// cover it.
		imageView.setBackgroundColor(mContext.getResources().getColor(R.color.test));
		MyApplication.imageLoader.displayImage(item.logo, imageView, MyApplication.options);
		
		return convertView;
	}

}
