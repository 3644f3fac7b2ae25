package com.dradevik.wheel.adapter;

import android.content.Context;

/**
 * The items of a WheelView, each shown as its toString().
 */
public class ArrayWheelAdapter<T> {

	private T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		mItems = items;
	}

	public int getItemsCount() {
		return mItems.length;
	}

	public String getItemText(int index) {
		return String.valueOf(mItems[index]);
	}
}
