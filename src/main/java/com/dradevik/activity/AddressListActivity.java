/*
 * Shows the user's saved shipping addresses and lets them pick, delete or add one. Each onResume
 * posts a "/Mobile_Account/Addresses" request through RequestDataAsy; on status 1 the parsed
 * AddressData becomes mAddressData and refresh() either rebuilds the list or shows the empty text.
 * The delete button opens a confirm dialog that stores the chosen row in item and posts DelAddress
 * through DeleteAddressAsy, which removes that same item locally on success. Tapping a row returns
 * its address and address_id with RESULT_OK and finishes, so the screen serves as a picker for
 * whoever started it.
 */
package com.dradevik.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevik.R;
import com.dradevik.entity.AddressData;
import com.dradevik.entity.AddressItem;
import com.dradevik.entity.ReturnMessage;
import com.dradevik.json.parser.AddressDataParser;
import com.dradevik.json.parser.ReturnMessageParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;
import com.dradevik.utils.UtilsLog;

import java.util.HashMap;
import java.util.List;

/**
 * 我的收货地址列表界面
 */
public class AddressListActivity extends BaseActivity {

	/**
	 * Last successful list response, null until the first RequestDataAsy succeeds; MyAdapter and
	 * the delete flow both read its data list.
	 */
	AddressData mAddressData;
	ListView lv_list;
	MyAdapter adapter;
	TextView tv_none;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.address_list, LAYOUT_TYPE_HEADER);
		setTitle("返回", "选择地址", "添加地址");
		initData();
		initView();
		registerListener();
	}

	@Override
	protected void handleHeaderEvent(int key) {
		switch (key) {
		// HEAD_RIGHT is the "添加地址" button set in onCreate.
		case HEAD_RIGHT:
			Intent intent = new Intent();
			intent.setClass(mContext, AddOrUpdateAddressActivity.class);
			// No result comes back from the add screen here; onResume reloads the whole list when
			// this screen returns to the front.
			startActivityForAnima(intent);
			break;
		}
		super.handleHeaderEvent(key);
	}

	private void initData() {

	}

	private void initView() {
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_none = (TextView) findViewById(R.id.tv_none);
	}

	private void registerListener() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume keeps the list current after an address is added or edited
		// elsewhere, at the cost of a request and a progress dialog each time.
		display();
	}

	private void display() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("method_name", "/Mobile_Account/Addresses");
		new RequestDataAsy().execute(param);

	}

	private void refresh() {
		// Called only after mAddressData has been set by a successful load or changed by a delete.
		// A fresh adapter is created on each call; a null or empty data list switches to tv_none
		// instead.
		if (mAddressData.data != null && mAddressData.data.size() > 0) {
			adapter = new MyAdapter();
			lv_list.setAdapter(adapter);
			lv_list.setVisibility(View.VISIBLE);
			tv_none.setVisibility(View.GONE);
		} else {
			lv_list.setVisibility(View.GONE);
			tv_none.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Holds the row chosen by the most recent showDeleteDialog call; DeleteAddressAsy's success
	 * path removes this object from mAddressData.data.
	 */
	AddressItem item = null;

	public void showDeleteDialog(final int position) {
		item = mAddressData.data.get(position);
		new AlertDialog.Builder(mContext)
				.setTitle("删除地址")
				.setMessage("")
				.setPositiveButton("删除",
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								HashMap<String, String> param = new HashMap<String, String>();
								param.put("method_name", "/Mobile_Account/DelAddress");
								// address_id is concatenated with "" because the request map holds
								// only string values.
								param.put("address_id", item.address_id + "");
								new DeleteAddressAsy().execute(param);
							}
						})
				.setNegativeButton("点错了",
						new AlertDialog.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();

	}

	class DeleteAddressAsy extends
			AsyncTask<HashMap<String, String>, Void, ReturnMessage> {
		/**
		 * Progress dialog shown in onPreExecute; any dismissal of it calls cancel(true) on this
		 * task through the dismiss listener.
		 */
		Dialog dialog = null;

		protected void onPostExecute(ReturnMessage result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Status 1 means success, and the list is updated locally from item rather than
			// reloaded. A null result (failed request, failed parse or a caught exception) shows a
			// network error toast; otherwise the server's message is shown.
			if (result != null && result.status == 1) {
				UtilsLog.i("msg", result.toString());
				mAddressData.data.remove(item);
				refresh();
				toast(result.message);
			} else {
				if (result != null) {
					toast(result.message);
				} else {
					toast("网络连接失败，请重试!");
				}
			}
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					DeleteAddressAsy.this.cancel(true);
				}
			});
		}

		protected ReturnMessage doInBackground(HashMap<String, String>... params) {
			ReturnMessage bean = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					// A null map yields null, which onPostExecute reports as a connection failure.
					return null;
				}
				String json = LoadDataFromJson.getString(map);
				// Only single-object parsing is implemented because the response is one
				// ReturnMessage; parserList returns null.
				bean = JsonParserManager.getBean(json,
						new JsonParserManager.SelfDefineParser() {

							@Override
							public <T> List<T> parserList(String json) {
								return null;
							}

							@Override
							public <T> T parser(String json) {
								return (T) (new ReturnMessageParser(json))
										.getBean();
							}
						});
			} catch (Exception e) {
				// Any exception leaves bean null, so the caller takes the same path as a
				// connection failure.
				e.printStackTrace();
			}
			return bean;
		}
	}

	class RequestDataAsy extends
			AsyncTask<HashMap<String, String>, Void, AddressData> {
		Dialog dialog = null;

		protected void onPostExecute(AddressData result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A non-success response hides the list and shows tv_none; a null result leaves the
			// current list as it was and only shows a toast.
			if (result != null && result.status == 1) {
				mAddressData = result;
				refresh();
			} else {
				if (result != null) {
					toast(result.message);
					lv_list.setVisibility(View.GONE);
					tv_none.setVisibility(View.VISIBLE);
				} else {
					toast("网络连接失败,请重试");
				}
			}
			super.onPostExecute(result);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					RequestDataAsy.this.cancel(true);
				}
			});
		}

		protected AddressData doInBackground(HashMap<String, String>... params) {
			AddressData bean = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					return null;
				}
				String json = LoadDataFromJson.getString(map);
				bean = JsonParserManager.getBean(json,
						new JsonParserManager.SelfDefineParser() {

							@Override
							public <T> List<T> parserList(String json) {
								return null;
							}

							@Override
							public <T> T parser(String json) {
								return (T) (new AddressDataParser(json))
										.getBean();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bean;
		}
	}

	class MyAdapter extends BaseAdapter {

		public int getCount() {
			// Guards both null cases so the list can ask for its size before any data has arrived.
			return mAddressData != null && mAddressData.data != null ? mAddressData.data
					.size() : 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			Holder holder = new Holder();
			convertView = getLayoutInflater().inflate(R.layout.address_list_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			holder.delete_btn = (Button) convertView
					.findViewById(R.id.delete_btn);
			AddressItem item = mAddressData.data.get(position);
			if (item != null) {
				holder.tv_name.setText(item.uname);
				// The four parts are joined with no separator, e.g. pname "A", cname "B", aname
				// "C" and address "12 Road" display as "ABC12 Road".
				holder.tv_address.setText(item.pname + item.cname + item.aname
						+ item.address);
				holder.tv_phone.setText(item.mobile);
			}
			holder.delete_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// position is captured when the row is bound; showDeleteDialog looks the row
					// up again by that index.
					showDeleteDialog(position);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("address",
							mAddressData.data.get(position).address);
					intent.putExtra("address_id",
							mAddressData.data.get(position).address_id);
					// Hands the chosen address text and id back to the activity that started this
					// one for a result.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}

		class Holder {

			TextView tv_name, tv_address, tv_phone;
			Button delete_btn;

		}

	}
}
