/*
 * Runs a checkout screen that first fetches an order confirmation from the server, draws one block
 * per order with a row per product, then submits the chosen address, delivery option, payment
 * method and optional invoice and remark. Each request runs in an AsyncTask behind a progress
 * dialog, and dismissing that dialog cancels the task. On a successful submit, submitSuccess
 * branches on payMethod: alipay_wap opens WapPayActivity and clears the cart, while union_app
 * starts the UnionPay plugin. The plugin's reply, carrying a pay_result extra, arrives in
 * onActivityResult, which opens PayStatusActivity with the trade_id saved at submit time.
 */
package com.dradevik.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradevik.R;
import com.dradevik.entity.DealCenterData;
import com.dradevik.entity.DealCenterItem;
import com.dradevik.entity.DealCenterItem_Item;
import com.dradevik.entity.OrderResultData;
import com.dradevik.json.parser.DealCenterParser;
import com.dradevik.json.parser.OrderResultDataParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.Utils;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DealCenterActivity extends BaseActivity
{
	/**
	 * send_type is an index into this array, and the chosen text is both shown in tv_send_type and
	 * sent as the "content" field of the submit request.
	 */
	public final static String[] ARR_SEND_TYPE = new String[]{"工作日、双休日与假日均可送货", "限定工作日可送货", "限定双休日与节假日可送"};
	
	Button btn_submit;
	RelativeLayout rl_select_address;
	TextView tv_address;
	RelativeLayout rl_select_send_type;
	TextView tv_send_type;
	
	LinearLayout ll_order;

	TextView tv_total_num;
	TextView tv_car_pay;// 运费
	TextView tv_total_money;
	
	Button fapiao_btn;
	EditText fapiao_edit;
	
	Button liuyan_btn;
	EditText liuyan_edit;
	
	RadioButton rb_alipay, rb_netBank;
	RadioGroup rg_pay_type;
	
	LayoutInflater mLayoutInflater;
	
	/**
	 * Set only when the confirmation request returns status 1, so refresh() is never reached with
	 * this still null.
	 */
	DealCenterData mDealCenterData;
	/**
	 * Stays 1 until initData reads the display metrics, and is used to turn dp margins into pixels
	 * in refresh and getOrderItem.
	 */
	float density = 1;
	/**
	 * Starts at 0, so the first delivery option is preselected in the dialog and shown before the
	 * user chooses.
	 */
	int send_type = 0;// 配送类型
	/**
	 * Empty until AddressListActivity returns a result, and submit sends whatever value it holds
	 * at that moment.
	 */
	private String address_id = "";
	private String address = "";
	
	public String alipay_wap = "alipay_wap";// 手机支付宝
	public String union_app = "uppay";// 银联
	public String unionActivityName = "com.unionpay.uppay.PayActivity";
	/**
	 * Holds one of the two payment codes above, switched by the radio button listeners, and
	 * decides both the submitted payment_method and the branch taken in submitSuccess.
	 */
	public String payMethod = alipay_wap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setView(R.layout.deal_center, LAYOUT_TYPE_HEADER);
		setTitle("返回", "结算中心", "");
		
		// initData must run before display, because refresh needs mLayoutInflater and density;
		// initView must run before registerListener, because the listeners attach to the views
		// found there.
		initData();
		initView();
		registerListener();
		display();
	}
	
	private void initData()
	{
		mLayoutInflater = getLayoutInflater();
		density = getResources().getDisplayMetrics().density;
	}
	
	private void initView()
	{
		rl_select_address = (RelativeLayout)findViewById(R.id.rl_select_address);
		tv_address = (TextView)findViewById(R.id.tv_address);
		rl_select_send_type = (RelativeLayout)findViewById(R.id.rl_select_send_type);
		tv_send_type = (TextView)findViewById(R.id.tv_send_type);
		
		ll_order = (LinearLayout)findViewById(R.id.ll_order);
		
		tv_total_num = (TextView)findViewById(R.id.tv_total_num);
		tv_car_pay = (TextView)findViewById(R.id.tv_car_pay);
		tv_total_money = (TextView)findViewById(R.id.tv_total_money);
		
		rg_pay_type = (RadioGroup)findViewById(R.id.rg_pay_type);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		
		rb_alipay = (RadioButton)findViewById(R.id.rb_alipay);
		rb_netBank = (RadioButton)findViewById(R.id.rb_netBank);
		
		fapiao_btn = (Button)findViewById(R.id.fapiao_btn);
		fapiao_edit = (EditText)findViewById(R.id.fapiao_name);
		
		liuyan_btn = (Button)findViewById(R.id.liuyan_btn);
		liuyan_edit = (EditText)findViewById(R.id.liuyan_name);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 101 is the request code used when opening AddressListActivity, and only an OK result
		// replaces the address, so a cancelled pick keeps the previous choice.
		if (requestCode == 101 && resultCode == RESULT_OK)
		{
			this.address_id = data.getStringExtra("address_id");
			this.address = data.getStringExtra("address");
			tv_address.setText(address);
		}
		else if(data != null)
		{
			// Any other result that carries data is read as the payment plugin's reply; a
			// pay_result outside the three known values leaves msg empty, so the toast shows no
			// text.
			String msg = "";  
			// 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消  
			String str = data.getExtras().getString("pay_result");  
			if (str.equalsIgnoreCase("success")) 
			{  
				msg = "支付成功！";  
			}else if (str.equalsIgnoreCase("fail")) {    
				msg = "支付失败！";  
			} else if (str.equalsIgnoreCase("cancel")) {    
				msg = "用户取消了支付";  
			}
			
			toast(msg);
			Intent intent = new Intent(this, PayStatusActivity.class);
			// trade_id was stored in submitSuccess before the plugin was started.
			intent.putExtra("trade_id", trade_id);
			startActivity(intent);
			finish();
			super.onActivityResult(requestCode, resultCode, data);  
		}
	}
	
	private void registerListener()
	{
		rl_select_address.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(mContext, AddressListActivity.class);
				startActivityForResult(intent, 101);
			}
		});
		
		rl_select_send_type.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dialog opens with the current send_type checked, and tapping an option
				// dismisses it and stores the new index.
				new AlertDialog.Builder(mContext).setSingleChoiceItems(ARR_SEND_TYPE, send_type, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();

						send_type = which;
						tv_send_type.setText(ARR_SEND_TYPE[send_type]);
					}
				}).setTitle("选择配送方式").create().show();
			}
		});
		
		btn_submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Starts the submit parameters; fields added below depend on the invoice and
				// remark toggles.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("method_name", "/Mobile_Cart/Pay");
				map.put("address_id", address_id);
				map.put("payment_method", payMethod);
				map.put("content", ARR_SEND_TYPE[send_type]);
				
				// An empty invoice title only shows a toast, and nothing is submitted. The remark
				// below works the same way.
				if(fapiaoFlag)
				{
					String fapiao = fapiao_edit.getText().toString();
					if(TextUtils.isEmpty(fapiao))
					{
						toast("请输入开发票的公司名称");
						return;
					}
					else
					{
						map.put("invoice_type","茶叶");
						map.put("invoice_title", fapiao);
					}
				}
				if(liuyanFlag)
				{
					String liuyan = liuyan_edit.getText().toString();
					if(TextUtils.isEmpty(liuyan))
					{
						toast("请输入留言");
						return;
					}
					else
					{
						map.put("remark", liuyan);
					}
				}
				// For UnionPay, the plugin's package must be installed; if the lookup throws, the
				// install dialog is shown and no request is sent.
				if(payMethod.equals(union_app) )
				{
					try
					{
						getPackageManager().getPackageInfo("com.unionpay.uppay", PackageManager.GET_ACTIVITIES);
					}
					catch (PackageManager.NameNotFoundException e)
					{
						e.printStackTrace();
						showInstallUnionDialog();
						return ;
					}
				}
				
				new SubmitOrderAsy().execute(map);
			}
		});
		
		// Both radio listeners act only on isChecked, because checking one button also fires the
		// other's listener with false.
		rb_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					payMethod = alipay_wap;
				}
			}
		});
		
		rb_netBank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					payMethod = union_app;
				}
			}
		});
		
		fapiao_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// fapiaoFlag is read on submit, so when the field is hidden its text stays in
				// place but is neither required nor sent.
				if(fapiaoFlag)
				{
					fapiao_btn.setBackgroundResource(R.drawable.so_select_button);
					fapiao_edit.setVisibility(View.GONE);
				}
				else
				{
					fapiao_btn.setBackgroundResource(R.drawable.so_selected_button);
					fapiao_edit.setVisibility(View.VISIBLE);
				}
				fapiaoFlag = !fapiaoFlag;
			}
		});
		
		liuyan_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(liuyanFlag)
				{
					liuyan_btn.setBackgroundResource(R.drawable.so_select_button);
					liuyan_edit.setVisibility(View.GONE);
				}
				else
				{
					liuyan_btn.setBackgroundResource(R.drawable.so_selected_button);
					liuyan_edit.setVisibility(View.VISIBLE);
				}
				liuyanFlag = !liuyanFlag;
			}
		});
	}
	
	/**
	 * Both start false, so the invoice title and remark are optional until their buttons are
	 * tapped.
	 */
	boolean fapiaoFlag, liuyanFlag;
	
	private void display()
	{
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Cart/Confirmation");
		new RequestDataAsy().execute(map);
		
		// The delivery label is set straight away and does not wait for the confirmation request.
		tv_send_type.setText(ARR_SEND_TYPE[send_type]);
	}
	
	public void submitSuccess(OrderResultData success)
	{
		// Saved so that onActivityResult can pass it to PayStatusActivity after the UnionPay
		// plugin returns.
		trade_id = success.trade_id;
		if(payMethod.equals(alipay_wap))
		{
			Intent intent = new Intent(this, WapPayActivity.class);
			intent.putExtra("url", success.pay_url);
			intent.putExtra("trade_id", success.trade_id);
			startActivity(intent);
			finish();
			// finish() only schedules the activity to close, so the cart is still cleared after
			// it.
			clearShopcar();
		}
		else if(payMethod.equals(union_app))
		{
			// Hands the server's tn and mMode to the plugin; only the two return codes below lead
			// to the install prompt.
			int ret = UPPayAssistEx.startPay(this, null, null, success.tn, mMode);
			if(ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED)
			{
				// 需要重新安装控件
				showInstallUnionDialog();
			}
		}
	}
	
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;
	public static String mMode = "00";
	
	/**
	 * 安装银联支付控件
	 */
	public void showInstallUnionDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
		// The button labelled "确定" starts the plugin install through UPPayAssistEx, and the other
		// button only closes the dialog.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				UPPayAssistEx.installUPPayPlugin(DealCenterActivity.this);
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void clearShopcar()
	{
		// Sets the stored cart count in the "shopcar" preferences to 0 and refreshes the badge
		// first, then asks the server to clear the cart in the background.
		SharedPreferences sp = mContext.getSharedPreferences("shopcar", MODE_PRIVATE);
		sp.edit().putInt("num", 0).commit();
		refreshShopCarNum();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("method_name", "/Mobile_Cart/Clear");
		new ClearDataAsy().execute(map);
	}
	
	public void refresh()
	{
		// Appending "" makes the int a String; passing the int itself to setText would be read as
		// a resource id.
		tv_total_num.setText(this.mDealCenterData.total_quantity + "");
		tv_car_pay.setText(this.mDealCenterData.total_delivery_price);
		tv_total_money.setText(this.mDealCenterData.total_price);
		
		// Clearing first lets refresh run again without duplicating the order blocks.
		ll_order.removeAllViews();
		// Margins are 15 dp turned into pixels, and the cast truncates: density 1.5 gives 22 px,
		// not 22.5.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = (int)( 15 * density);
		params.rightMargin = (int)( 15 * density);
		params.topMargin = (int)( 15 * density);
		// The loop index is passed on so that orders are numbered from 1 in getOrderItem.
		for(int i = 0; i < mDealCenterData.orders.size();i++){
			ll_order.addView(getOrderItem(mDealCenterData.orders.get(i), i), params);
		}
	}
	
	public View getOrderItem(DealCenterItem item, int index)
	{
		// Inflated with no parent, so the layout params passed to addView by the caller take
		// effect.
		View view = mLayoutInflater.inflate(R.layout.deal_center_item, null);
		TextView tv_order_index = (TextView)view.findViewById(R.id.tv_order_index);
		TextView tv_order_shop_name = (TextView)view.findViewById(R.id.tv_order_shop_name);
		
		LinearLayout ll_content = (LinearLayout)view.findViewById(R.id.ll_content);
		
		// Index 0 gives "订单1:".
		tv_order_index.setText("订单"+(index + 1) + ":");
		tv_order_shop_name.setText("以下商品由" + item.shop_short_name + "发货");
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// 5 dp above and below each product row; at density 2 that is 10 px each.
		params.bottomMargin = (int) (density * 5);
		params.topMargin = (int) (density * 5);
		for(int i = 0; i < item.item.size(); i++)
		{
			ll_content.addView(getOrderItem_Item(item.item.get(i)), params);
		}
		
		return view;
	}
	
	public View getOrderItem_Item(DealCenterItem_Item item_item)
	{
		View view = mLayoutInflater.inflate(R.layout.deal_center_item_item, null);
		
		TextView tv_product_name = (TextView)view.findViewById(R.id.tv_product_name);
		TextView tv_product_num = (TextView)view.findViewById(R.id.tv_product_num);
		TextView tv_product_price = (TextView)view.findViewById(R.id.tv_product_price);
		
		tv_product_name.setText(item_item.product_short_name);
		tv_product_num.setText(item_item.quantity + "个");
		tv_product_price.setText(item_item.price);
		
		return view;
	}
	
	/**
	 * Loads the confirmation summary and hands a status-1 result to refresh().
	 */
	class RequestDataAsy extends AsyncTask<HashMap<String, String>, Void, DealCenterData>
	{
		Dialog dialog = null;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			// Dismissing the dialog cancels the task, and onPostExecute is then not called; the
			// dismiss in onPostExecute also fires this listener, but cancelling a task that has
			// already finished has no effect.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					RequestDataAsy.this.cancel(true);
				}
			});
		}
		
		@Override
		protected DealCenterData doInBackground(HashMap<String, String>... params)
		{
			DealCenterData data = null;
			try
			{
				HashMap<String, String> map = params[0];

				if (map != null)
				{
					String json = LoadDataFromJson.getString(map);
					// Only parser() is used for this single object; parserList() returns null
					// because no list is parsed.
					data = JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser()
					{
						@Override
						public <T> T parser(String json)
						{
							return (T) new DealCenterParser(json).getBean();
						}

						@Override
						public <T> List<T> parserList(String json)
						{
							return null;
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Null on any network or parse failure. onPostExecute then shows a network message and
			// the order list stays empty.
			return data;
		}
		
		@Override
		protected void onPostExecute(DealCenterData result)
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			
			// Status 1 means success; any other status shows the server's message, and the order
			// list is left unchanged.
			if(result != null && result.status == 1)
			{
				mDealCenterData = result;
				refresh();
			}
			else if(result != null)
			{
				toast(result.message);
			}
			else
			{
				toast("网络连接失败，请重试！");
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends the order built in the submit listener and passes a status-1 result to submitSuccess.
	 */
	class SubmitOrderAsy extends AsyncTask<HashMap<String,String>,Void,OrderResultData>
	{
		Dialog dialog = null;
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					SubmitOrderAsy.this.cancel(true);
				}
			});
		}
		
		@Override
		protected OrderResultData doInBackground(HashMap<String, String>... params)
		{
			OrderResultData data = null;
			try
			{
				HashMap<String, String> map = params[0];

				if (map != null)
				{
					String json = LoadDataFromJson.getString(map);
					data = JsonParserManager.getBean(json, new JsonParserManager.SelfDefineParser()
					{
						@Override
						public <T> T parser(String json)
						{
							return (T) new OrderResultDataParser(json).getBean();
						}

						@Override
						public <T> List<T> parserList(String json)
						{
							return null;
						}
					});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Null on any network or parse failure, which shows the network-failure toast.
			return data;
		}
		
		@Override
		protected void onPostExecute(OrderResultData result)
		{
			if (dialog != null && dialog.isShowing())
			{
				dialog.dismiss();
			}
			
			// Only status 1 moves on to payment; otherwise the screen stays open so the user can
			// try again.
			if(result != null && result.status == 1)
			{
				submitSuccess(result);
			}
			else if(result != null)
			{
				toast(result.message);
			}
			else
			{
				toast("网络连接失败，请重试！");
			}
			
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Empty until an order is submitted successfully.
	 */
	String trade_id = "";
	
	/**
	 * Fire-and-forget request: the reply is only parsed and logged, and the result is always null,
	 * so nothing reaches the UI.
	 */
	class ClearDataAsy extends AsyncTask<HashMap<String, String>, Void, DealCenterData>
	{
		@Override
		protected DealCenterData doInBackground(HashMap<String, String>... params)
		{
			try
			{
				HashMap<String, String> map = params[0];

				if (map != null)
				{
					String json = LoadDataFromJson.getString(map);
					JSONObject jsonObject = new JSONObject(json);
					Log.i("aa", jsonObject.toString());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return null;
		}
	}
	
}
