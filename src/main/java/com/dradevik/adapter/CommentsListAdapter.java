/*
 * Builds one list row per comment entry. getItemView inflates a fresh row and fills it from the
 * CommentData at that position: the reviewer name, the comment text, the creation time and the
 * star rating.
 */
package com.dradevik.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dradevik.R;
import com.dradevik.entity.CommentData;

import java.util.Date;
import java.util.List;

public class CommentsListAdapter<T> extends BaseListAdapter<T> {

	public CommentsListAdapter(Context context, List<T> values) {
		super(context, values);
	}
	
	@Override
	protected View getItemView(View convertView, final int position) {
		// A new row is inflated on every call, so the recycled convertView passed in is never
		// reused.
		convertView = mInflater.inflate(R.layout.comments_list_item, null);
		TextView name=(TextView)convertView.findViewById(R.id.name);
		TextView comment=(TextView)convertView.findViewById(R.id.comment);
		TextView time=(TextView)convertView.findViewById(R.id.time);
		RatingBar goods_grade = (RatingBar)convertView.findViewById(R.id.goods_grade);
		
		final CommentData data=(CommentData) mValues.get(position);
		name.setText(data.username+"的评价:");
		comment.setText(data.comments);
		// create_time holds seconds, so it is multiplied by 1000 to get milliseconds, e.g.
		// "1400000000" becomes 1400000000000; a non-numeric value throws NumberFormatException.
		Date date=new Date(Long.parseLong(data.create_time)*1000);
		time.setText(date.toLocaleString());
		// The rating goes through Float.valueOf, so it must hold a number.
		goods_grade.setRating(Float.valueOf(data.rating));
		
		return convertView;
	}

}
