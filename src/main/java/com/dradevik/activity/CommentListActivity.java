/*
 * Shows a paged list of comments for the product whose id comes in the launching Intent. display
 * sends a request for one page through RequestDataAsy, which fetches and parses the JSON off the
 * UI thread and copies the paging fields into the activity. On success, onPostExecute appends the
 * rows, building the adapter on the first page and refreshing it on later ones. The scroll
 * listener asks for the next page when the end of the list shows, detaching itself until that page
 * arrives.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.R;
import com.dradevik.adapter.CommentsListAdapter;
import com.dradevik.entity.CommentData;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentListActivity extends BaseActivity {

	ArrayList<CommentData>			dataList;
	CommentsListAdapter<CommentData>	myAdapter;
	String							message	= "";
	String							data	= "";
	int								pageCount = 1, pageNumber = 1, rowsPerpage = 20, rowCount = 0, pageIndex = 0;
	public static String			status	= "new";
	ListView						list;
	TextView						noData;
	boolean							isRefresh;
	View							footView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mycollect, LAYOUT_TYPE_HEADER);
		setTitle("返回", "商品评价", "");
		initView();
		display();
		setCurrentTab(0);
	}

	public void initView() {
		list = (ListView) findViewById(R.id.lv_list);
		noData = (TextView) findViewById(R.id.nodata);
		noData.setText("暂时没有商品评价");
		footView = LayoutInflater.from(this).inflate(R.layout.footer_item, null);
		list.setDividerHeight(0);
	}

	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		if (mode == HEAD_LEFT) {
			this.finish();
		}
	}

	private void display() {
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("method_name", "/Mobile_Product/Comments");
		requestMap.put("product_id", getIntent().getStringExtra("product_id"));
		// The request sends pageIndex plus one, so pageIndex 0 asks for page 1 and, after a scroll
		// bumps it to 1, page 2; the response then replaces pageIndex with the value the server
		// reports.
		requestMap.put("page", (pageIndex + 1) + "");
		new RequestDataAsy().execute(requestMap);
	}

	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, Integer> {

		ArrayList<CommentData>	parsedList;
		Dialog					dialog	= null;

		protected Integer doInBackground(HashMap<String, String>... requestMaps) {
			try {
				HashMap<String, String> requestMap = requestMaps[0];
				if (requestMap != null) {
					String json = LoadDataFromJson.getString(requestMap);
					JSONObject j = new JSONObject(json);
					Log.i("aa", "json--" + j.toString());
					int status = j.getInt("status");
					// These run on the worker thread yet write the activity's fields, which
					// onPostExecute and the scroll listener read afterwards.
					message = j.getString("message");
					j = j.getJSONObject("data").getJSONObject("comments");
					pageCount = j.getInt("pageCount");
					pageNumber = j.getInt("pageNumber");
					rowsPerpage = j.getInt("rowsPerPage");
					rowCount = j.getInt("rowCount");
					pageIndex = j.getInt("pageIndex");
					// dataList is created once and kept across pages; new rows go into parsedList
					// so the shown list only changes when onPostExecute adds them on the UI
					// thread.
					if (dataList == null) {
						dataList = new ArrayList<CommentData>();
					}
					parsedList = new ArrayList<CommentData>();
					JSONArray rows = j.getJSONArray("rows");
					for (int i = 0; i < rows.length(); i++) {
						JSONObject jo = rows.getJSONObject(i);
						CommentData data = new CommentData();
						data.create_time = jo.getString("create_time");
						data.comments = jo.getString("comments");
						data.username = jo.getString("username");
						data.rating = jo.getString("rating");
						parsedList.add(data);
					}
					return Integer.valueOf(status);
				} else {
					return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		protected void onPostExecute(Integer result) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// Only a server status of 1 counts as success; anything else, including the 0 from a
			// failed parse, shows the error toast.
			if (result.intValue() == 1) {
				dataList.addAll(parsedList);
				// pageIndex is now the server's value, so 0 means the first page; the footer and
				// scroll loading are set up only when more than one page exists.
				if (pageIndex == 0) {
					if (dataList.size() > 0) {
						list.setVisibility(ListView.VISIBLE);
						noData.setVisibility(TextView.GONE);
						if (pageCount > 1) {
							list.addFooterView(footView);
							list.setOnScrollListener(scrollListener);
						}
						myAdapter = new CommentsListAdapter<CommentData>(CommentListActivity.this, dataList);
						list.setAdapter(myAdapter);
						list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
							}
						});
					}
				} else {
					// On the last page the footer goes and the listener stays detached, so no
					// further loads start.
					if (pageCount == pageNumber) {
						list.removeFooterView(footView);
					} else {
						myAdapter.notifyDataSetChanged();
						// More pages remain: the next scroll to the end may ask again.
						isRefresh = false;
						list.setOnScrollListener(scrollListener);
					}
				}
			} else {
				Toast.makeText(CommentListActivity.this, "网络链接失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			// Closing the progress dialog cancels the task, and AsyncTask then calls onCancelled
			// instead of onPostExecute.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
		}
	}

	// Loads the next page once the end of the list becomes visible
	AbsListView.OnScrollListener	scrollListener	= new AbsListView.OnScrollListener() {

														public void onScrollStateChanged(AbsListView view, int scrollState) {
														}

														public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
															// Fires when the last item is visible: with 20
															// comments plus the footer, 21 items, first visible
															// 15 and 6 visible give 21.
															if ((firstVisibleItem + visibleItemCount == totalItemCount) && !isRefresh) {
																isRefresh = true;
																list.setOnScrollListener(null);
																pageIndex++;
																display();
															}
														}
													};
}
