/*
 * Shopping cart screen: on each resume it fetches the cart from "/Mobile_Cart/Show" in the
 * background, parses it into ShopCarData and shows either the item list with totals or the
 * empty-cart view. Row buttons and the quantity field send "product_id,quantity" to
 * "/Mobile_Cart/Update", and a successful update fetches the whole cart again, so rows show server
 * values rather than local edits. Both tasks share one progress dialog field, and dismissing it
 * cancels whichever task last set its dismiss listener. After each fetch the summed item quantity
 * is stored in SharedPreferences "shopcar" under "num" before refreshShopCarNum runs.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevik.MyApplication;
import com.dradevik.R;
import com.dradevik.entity.ShopCarData;
import com.dradevik.entity.ShopCarItem;
import com.dradevik.json.parser.ShopCarDataParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarActivity extends BaseActivity {
	/**
	 * Last cart whose status was 1; a failed or non-1 fetch leaves it unchanged, so the screen
	 * keeps showing the previous data.
	 */
	ShopCarData mShopCarData = null;
	TextView tv_product_num,tv_product_total_price;
	ListView lv_list;
	MyAdapter mMyAdapter;
	/**
	 * Progress dialog shared by both tasks, created on first use and reused afterwards.
	 */
	Dialog dialog =null;
	Button goto_main;
	View no_good_view,have_good_view;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setView(R.layout.shop_car,LAYOUT_TYPE_HEADER);
		setTitle("","购物车","去结算");
		// initView must run before onResume, because display leads to refreshPage, which uses the
		// views found there.
		initData();
		initView();
		registerListener();
		setCurrentTab(2);
	}

	private void initData() {
	}

	private void initView() {
		tv_product_num = (TextView) findViewById(R.id.tv_product_num);
		tv_product_total_price = (TextView) findViewById(R.id.tv_product_total_price);
		lv_list = (ListView) findViewById(R.id.lv_list);
		no_good_view = findViewById(R.id.no_good_view);
		have_good_view = findViewById(R.id.have_good_view);
		goto_main = (Button) findViewById(R.id.goto_main);
		goto_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void registerListener() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here instead of in onCreate reloads the cart each time the screen returns to
		// the foreground, for example after the login screen closes.
		display();
	}

	private void display() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Cart/Show");
		new RequestDataAsy().execute(map);
	}

	public void refreshPage() {
        // A null cart, null list or zero items all count as empty and show no_good_view.
        if(mShopCarData != null && mShopCarData.data != null&& mShopCarData.data.size()>0){
        	have_good_view.setVisibility(View.VISIBLE);
        	no_good_view.setVisibility(View.GONE);
		// The adapter is created once and reads mShopCarData itself, so later fetches only need
		// notifyDataSetChanged.
		if (mMyAdapter == null) {
			mMyAdapter = new MyAdapter();
			lv_list.setAdapter(mMyAdapter);
		} else {
			mMyAdapter.notifyDataSetChanged();
		}
		tv_product_num.setText(mShopCarData.total_items+"");
		tv_product_total_price.setText("￥"+mShopCarData.total_price);
		
		// The right header button is visible only while the cart has items.
		baseLayout.head_right.setVisibility(View.VISIBLE);
        }else{
        	no_good_view.setVisibility(View.VISIBLE);
        	have_good_view.setVisibility(View.GONE);
        	baseLayout.head_right.setVisibility(View.GONE);
        }
		
	}

	@Override
	protected void handleHeaderEvent(int mode) {
		super.handleHeaderEvent(mode);
		// The right header button opens DealCenterActivity when logged in, otherwise
		// LoginActivity.
		if (mode == HEAD_RIGHT) {
			if (isLogin(this)) {
				Intent intent = new Intent();
				intent.setClass(mContext, DealCenterActivity.class);
				startActivityForAnima(intent);
			} else {
				Intent intent = new Intent();
				intent.setClass(mContext, LoginActivity.class);
				startActivity(intent);
			}
		}
	}
	
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Only created by refreshPage after mShopCarData is known to be non-null, so the field
			// is not checked here.
			return mShopCarData.data == null ? 0 : mShopCarData.data.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ShopCarItem; rows are read straight from
			// mShopCarData.data.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse their ViewHolder, so findViewById runs only when a row view is
			// first inflated.
			if(convertView==null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.shop_car_item, null);
				//初始化shop_car_item.xml布局文件里面的控件
				holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
				holder.tv_num = (EditText) convertView.findViewById(R.id.editnum);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_total_price = (TextView) convertView.findViewById(R.id.tv_total_price);
				holder.tv_shop_name = (TextView) convertView.findViewById(R.id.tv_shop_name);
				holder.add_image = (ImageView) convertView.findViewById(R.id.shop_add);
				holder.reduce_image = (ImageView) convertView.findViewById(R.id.shop_reduce);
				holder.del_btn =(ImageView) convertView.findViewById(R.id.del_btn);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
           // Final so the listeners below capture the item bound to this row; they are set again
           // on every bind, so a recycled view never acts on its old item.
           final ShopCarItem sc = mShopCarData.data.get(position);
           holder.tv_shop_name.setText(sc.shop_short_name);
           holder.tv_product_name.setText(sc.product_short_name);
           holder.tv_num.setText(sc.quantity+"");
           holder.tv_price.setText("￥"+sc.price);
           holder.tv_total_price.setText("￥"+sc.total_price);
           holder.iv_image.setBackgroundColor(getResources().getColor(R.color.test));
		   MyApplication.imageLoader.displayImage(sc.image,
				holder.iv_image, MyApplication.options);
        holder.add_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // quantity is a string parsed on click; with quantity "3" and product_id 42 this
				 // sends "42,4".
				 int num = Integer.parseInt(sc.quantity) + 1;
				 updateNum(sc.product_id+","+num);
			}
        });
        holder.reduce_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With quantity "1" this sends "42,0", the same request the delete button makes.
				int num = Integer.parseInt(sc.quantity) - 1;
				 updateNum(sc.product_id+","+num);
			}
    
       });
        holder.del_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int num = 0;
				 updateNum(sc.product_id+","+num);
			}
        });
        final EditText edit = holder.tv_num;
       holder.tv_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			Log.i("aa", "actionId--"+actionId);
			// IME_NULL covers the Enter key and IME_ACTION_DONE the keyboard's done key; other
			// actions return false so the default handling still runs.
			if (actionId == EditorInfo.IME_NULL ||actionId == EditorInfo.IME_ACTION_DONE) {
				//输入完成时收起软键盘并提交修改后的数量
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);      
				        if (imm.isActive()) {
				            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);     
				      }
			// Text that is empty or not a number puts the row's quantity back, and no request is
			// made.
			int num;
			try {
				num = Integer.parseInt(edit.getText().toString());
			} catch (NumberFormatException e) {
				edit.setText(sc.quantity);
				return true;
			}
			 // Any parsed number is sent as typed; the shown value is replaced once the refetched
			 // cart arrives.
			 updateNum(sc.product_id+","+num);
				return true;
			}
			return false;
		  }
	  });
			return convertView;
		}

		class ViewHolder {
			ImageView iv_image,add_image,reduce_image,del_btn;
			TextView tv_product_name,tv_price,tv_shop_name,tv_total_price;
			EditText tv_num;
		}
		
		
	}
	/**
	 * item has the form "product_id,quantity". A quantity of 0 is what the delete button sends.
	 */
	public void updateNum(String item){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Cart/Update");
		map.put("item", item);
		new UpdataNumDataAsy().execute(map);
		
	}
	/**
	 * Sends one quantity change; its ShopCarData result only marks success and carries no cart
	 * contents.
	 */
	class  UpdataNumDataAsy extends AsyncTask<HashMap<String, String>, Void, ShopCarData> {

		@Override
		protected void onPostExecute(ShopCarData result) {
			 // On success the dialog stays up: display starts RequestDataAsy, which sees it
			 // showing, reuses it and dismisses it when the refetch ends.
			 if(result != null){
				  display();
			}else{
				Toast.makeText(ShopCarActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			 // An existing dialog is shown again instead of creating a second one.
			 if(dialog == null){
				 dialog = Utils.showProcessDialog(mContext);
			 }else{
				 dialog.show();
			 }
			 // Dismissing the progress dialog, for example with the back key, cancels the
			 // running request, also when the dialog is reused.
			 dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);	
				}
			});
			
		}

		@Override
		protected ShopCarData doInBackground(HashMap<String, String>... params) {
			ShopCarData scd = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					scd = null;
				}else{
                   String json = LoadDataFromJson.getString(map);
                   JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(json);
					int status = jsonObject.optInt("status");
					// Only the status field is read; status 1 gives a non-null result, anything
					// else, a JSON error or a thrown exception gives null.
					if(status==1){
					scd = new  ShopCarData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return scd;
		}
		
	}
	
	/**
	 * Loads the full cart and parses it with ShopCarDataParser through JsonParserManager.
	 */
	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, ShopCarData> {

		@Override
		protected void onPostExecute(ShopCarData result) {
			 // Dismissing here also covers a dialog opened by a preceding update task.
			 if(dialog != null&&dialog.isShowing()){
				   dialog.dismiss();
		    	}
			// refreshPage runs even when this fetch failed, so the view is redrawn from whatever
			// mShopCarData already holds.
			if(result != null&&result.status == 1){
				mShopCarData = result;
			}
			refreshPage();
			// Sums item quantities, not rows: items with quantities "2" and "3" store 5, and an
			// empty or missing cart stores 0.
			int num = 0;
			if(mShopCarData != null && mShopCarData.data != null&& mShopCarData.data.size()>0){	
			for(int i=0;i<mShopCarData.data.size();i++){
				 int quantity = Integer.parseInt(mShopCarData.data.get(i).quantity);
				 num = num+quantity;
			 }
			}
			SharedPreferences sp = mContext.getSharedPreferences("shopcar",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("num", num).commit();
			refreshShopCarNum();
			
			super.onPostExecute(result);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new dialog and its cancel listener are set up only when none is showing; a showing
			// dialog is left as it is.
			if(dialog == null||!dialog.isShowing()){
			 dialog = Utils.showProcessDialog(mContext);
			 dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					cancel(true);
				}
			});
			}
			
		}

		@Override
		protected ShopCarData doInBackground(
				HashMap<String, String>... params) {
			ShopCarData scd = null;
			try {
				HashMap<String, String> map = params[0];
				if (map == null) {
					scd = null;
				}else{
                   String json = LoadDataFromJson.getString(map);
                   // The custom parser supplies only the single-object case, turning the JSON text
                   // into a ShopCarData bean.
                   scd = JsonParserManager.getBean(json,
                			new JsonParserManager.SelfDefineParser() {
                				
                				@Override
                				public <T> List<T> parserList(String json) {
                					return null;
                				}
                				
                				@SuppressWarnings("unchecked")
                				@Override
                				public <T> T parser(String json) {
                					return (T)new ShopCarDataParser(json).getBean();
                				}
                			});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			return scd;
		}
		
	}
	
}
