/*
 * Form for adding an address: name, region, detail address and mobile number. The region comes
 * from a three-level province, city and area picker backed by CityDB. display() sets the starting
 * selection from indexes 0, 1 and 0 and fills the id and name fields. showPopDialog() builds the
 * wheels; finishing a scroll on the province wheel reloads cities and areas, and on the city wheel
 * reloads areas. OK copies the wheel positions back into the indexes and ids. The right header
 * button validates the fields and posts them through AddAddressAsy, finishing on status 1.
 */
package com.dradevik.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradevik.R;
import com.dradevik.db.CityDB;
import com.dradevik.entity.Area;
import com.dradevik.entity.City;
import com.dradevik.entity.Province;
import com.dradevik.entity.ReturnMessage;
import com.dradevik.json.parser.ReturnMessageParser;
import com.dradevik.manager.JsonParserManager;
import com.dradevik.net.LoadDataFromJson;
import com.dradevik.utils.StringUtils;
import com.dradevik.utils.Utils;
import com.dradevik.utils.UtilsLog;
import com.dradevik.view.wheel.OnWheelChangedListener;
import com.dradevik.view.wheel.OnWheelScrollListener;
import com.dradevik.view.wheel.WheelView;
import com.dradevik.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddOrUpdateAddressActivity extends BaseActivity {
	EditText et_name;
	EditText et_detail_address;
	EditText et_phone;
	TextView tv_area;
	
	PopupWindow popupWindow = null;
	
	/**
	 * Ids and names of the selected region, sent with the request. They are set first by display()
	 * and then by the picker's OK button.
	 */
	private String pid,pname;
	private String cid,cname;
	private String aid,aname;
	
	/**
	 * True while a wheel scroll is in progress, toggled by scrolledListener.
	 */
	private boolean wheelScrolled = false;
	/**
	 * Converts the 300 dp dialog width to pixels; with density 2.0 the dialog is 600 px wide.
	 */
	private float density = 1.0f;
	int province_index = 0;
	/**
	 * Starts at the second city, so display() needs the first province to have at least two
	 * cities. area_index becomes -1 when the chosen city has no areas.
	 */
	int city_index = 1;
	int area_index = 0;
	
	/**
	 * These lists are cleared and refilled rather than replaced. The wheels get toArray snapshots,
	 * so they must be re-initialized after each refill, as updatePopText does.
	 */
	List<Province> list_province;
	List<City> list_city;
	List<Area> list_area;
	
	private CityDB db = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.add_or_update_address, LAYOUT_TYPE_HEADER);
		setTitle("返回", "添加新地址", "添加");
		// initData must run first, because display() uses db and the lists it creates.
		initData();
		initView();
		registerListener();
		display();
	}
	
	private void initData(){
		density = getResources().getDisplayMetrics().density;
		db = CityDB.getInstance(mContext);
		list_province = new ArrayList<Province>();
		list_city = new ArrayList<City>();
		list_area = new ArrayList<Area>();
	}
	
	private void initView(){
		et_name = (EditText)findViewById(R.id.et_name);
		tv_area = (TextView) findViewById(R.id.tv_area);
		et_detail_address = (EditText)findViewById(R.id.et_detail_address);
		et_phone = (EditText)findViewById(R.id.et_phone);
	}
	
	private void registerListener(){
		tv_area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopDialog();
			}
		});
	}
	
	@Override
	protected void handleHeaderEvent(int mode) {
		// Only the right button ("add") is handled here; every mode is then passed on to the base
		// class.
		if(mode == HEAD_RIGHT){
			//添加
			addAddress();
		}
		super.handleHeaderEvent(mode);
	}
	
	private void addAddress(){
		String uname = et_name.getText().toString();
		// Fields are checked in order, and the first empty one shows its own toast and stops the
		// submit.
		if(StringUtils.isNullOrEmpty(uname)){
			toast("姓名不能为空!");
			return ;
		}
		String address = et_detail_address.getText().toString();
		if(StringUtils.isNullOrEmpty(address)){
			toast("详细地址不能为空!");
			return ;
		}
		String mobile = et_phone.getText().toString();
		if(StringUtils.isNullOrEmpty(mobile)){
			toast("电话不能为空!");
			return ;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uname" , uname);
		// The region values are display()'s defaults until the user confirms the picker. aid and
		// aname are empty strings when the chosen city has no areas.
		map.put("pid", pid);
		map.put("cid", cid);
		map.put("aid", aid);
		map.put("pname", pname);
		map.put("cname", cname);
		map.put("aname", aname);
		map.put("address", address);
		map.put("mobile", mobile);
		// Sent empty; the number the user entered goes under "mobile".
		map.put("phone", "");
		map.put("method_name", "/Mobile_Account/AddAddress");
		new AddAddressAsy().execute(map);
	}
	
	class AddAddressAsy extends AsyncTask<HashMap<String, String>, Void, ReturnMessage>{
		Dialog dialog = null;
		@Override
		protected void onPostExecute(ReturnMessage result) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			// Null covers a missing map, a network or parse exception, and a null parse result.
			// Any status other than 1 shows the generic failure toast instead of the server's
			// message.
			if(result == null || result.status != 1){
				toast("添加失败!");
			}else{
				// On success the server's message is shown and the screen closes.
				toast(result.message);
				finish();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = Utils.showProcessDialog(mContext);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// cancel(true) after dismissal means onPostExecute is not run for this task.
					cancel(true);
				}
			});
		}
		
		@Override
		protected ReturnMessage doInBackground(HashMap<String, String>... params) {
			ReturnMessage returnMessage = null;
			try {
				HashMap<String, String> map = params[0];
				if(map == null){
					return null;
				}
				String text = LoadDataFromJson.getString(map);
				// Only the single-object parser is supplied; the list parser returns null, since
				// the response is read as one ReturnMessage.
				returnMessage = JsonParserManager.getBean(text, new JsonParserManager.SelfDefineParser() {
					@Override
					public <T> List<T> parserList(String json) {
						return null;
					}
					@SuppressWarnings("unchecked")
					@Override
					public <T> T parser(String json) {
						return (T)new ReturnMessageParser(json).getBean();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnMessage;
		}
	}
	
	private void display(){
		// Adds without clearing first; it runs once, from onCreate.
		list_province.addAll(db.getProvinceList());
		UtilsLog.d("msg",list_province.size()+"");
		pid =  list_province.get(province_index).pid;
		pname =  list_province.get(province_index).pname;
		list_city.addAll(db.getCityList(pid));
		UtilsLog.d("msg",list_city.size()+"");
		// Areas are looked up by both a city id and a province id.
		list_area.addAll(db.getAreaList(list_city.get(city_index).cid,list_province.get(area_index).pid));
		cid = list_city.get(city_index).cid;
		cname = list_city.get(city_index).cname;
		aid = list_area.get(area_index).aid;
		aname = list_area.get(area_index).aname;
		UtilsLog.d("msg",list_area.size()+"");
		// Names are joined with no separator. For example, province "A", city "B" and area "C"
		// show as "ABC".
		tv_area.setText(list_province.get(province_index).pname+list_city.get(city_index).cname+list_area.get(area_index).aname);
	}
	

	/**
	 * 根据滚轮变化 更新窗口提示
	 * 
	 */
	private void updatePopText(WheelView wheel) {
		// Only the province and city wheels trigger reloads. A finished scroll on the area wheel
		// only clears the tip text.
		if (wv_province.equals(wheel)) {
			UtilsLog.d("msg","province:"+wv_province.getCurrentItem());
			list_city.clear();
			list_city.addAll(db.getCityList(list_province.get(wv_province.getCurrentItem()).pid));
			UtilsLog.d("msg",list_city.size()+"");
			// 查看区县
			list_area.clear();
			// After a province change, the city wheel resets to position 1 and areas load for that
			// second city, so the province needs at least two cities.
			list_area.addAll(db.getAreaList(list_city.get(1).cid,list_province.get(wv_province.getCurrentItem()).pid));
			initWheel(wv_city, list_city.toArray(), 1);
			initWheel(wv_area, list_area.toArray(), 0);
		} else if (wv_city.equals(wheel)) {
			UtilsLog.d("msg","city:"+wv_city.getCurrentItem());
			list_area.clear();
			list_area.addAll(db.getAreaList(list_city.get(wv_city.getCurrentItem()).cid, list_province.get(wv_province.getCurrentItem()).pid));
			initWheel(wv_area, list_area.toArray(), 0);
		}
		// The selection tip is cleared after every finished scroll.
		tv_city_pop.setText("");
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.update();
		}
	}
	
	private TextView tv_city_pop;
	WheelView wv_province ;
	WheelView wv_city ;
	WheelView wv_area;
	/**
	 * Reloads run only when a scroll finishes, not on each item change; changedListener does
	 * nothing.
	 */
	private OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
			wheelScrolled = true;
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			wheelScrolled = false;
			updatePopText(wheel);
		}
	};
	private OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		}
	};
	
	private void showPopDialog(){
		// Reloads from the database with the saved indexes, so the picker reopens at the last
		// confirmed selection.
		list_province.clear();
		list_province.addAll(db.getProvinceList());
		UtilsLog.d("msg",list_province.size()+"");
		list_city.clear();
		list_city.addAll(db.getCityList(list_province.get(province_index).pid));
		UtilsLog.d("msg",list_city.size()+"");
		// 查询区县
		list_area.clear();
		list_area.addAll(db.getAreaList(list_city.get(city_index).cid,list_province.get(province_index).pid));
		UtilsLog.d("msg",list_area.size()+"");
		
		Utils.hideSoftKeyBoard(this);
		// A new view and new wheels are built on each open; the wv_ fields then point to the
		// latest ones.
		View popView = LayoutInflater.from(mContext).inflate(R.layout.city_picker, null);
		tv_city_pop = (TextView)popView.findViewById(R.id.tv_city_pop);// 选中地址提示
		// 创建省份列表滚轮
		wv_province = (WheelView) popView.findViewById(R.id.wv_province);
		// 创建城市列表滚轮
		wv_city = (WheelView) popView.findViewById(R.id.wv_city);
		wv_area = (WheelView) popView.findViewById(R.id.wv_area);
		Button btn_ok = (Button) popView.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button)popView.findViewById(R.id.btn_cancel);
		
		initWheel(wv_province, list_province.toArray(),province_index);
		initWheel(wv_city, list_city.toArray(),city_index);
		initWheel(wv_area, list_area.toArray(),area_index);
		
		final Dialog dialog = new Dialog(mContext,R.style.Theme_Light_Dialog);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// area_index is read from the wheel only when the current city has areas.
				province_index  = wv_province.getCurrentItem();
				city_index =  wv_city.getCurrentItem();
				
				pid = list_province.get(province_index).pid;
				pname = list_province.get(province_index).pname;
				cid =  list_city.get(city_index).cid;
				cname = list_city.get(city_index).cname;
				if(list_area.size() > 0){
					area_index = wv_area.getCurrentItem();
					aid = list_area.get(area_index).aid;
					aname = list_area.get(area_index).aname;
					tv_area.setText(list_province.get(province_index).pname+list_city.get(city_index).cname+list_area.get(area_index).aname);
				}else{
					aid = "";
					aname = "";
					// -1 marks "no area", and the region text then shows only province and city.
					area_index = -1;
					tv_area.setText(list_province.get(province_index).pname+list_city.get(city_index).cname);
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        dialog.setContentView(popView);
        Window dialogWindow = dialog.getWindow(); 
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is fixed at 300 dp, scaled by the density read in initData.
        lp.width = (int) (300 * density);
        dialogWindow.setAttributes(lp);
        dialog.show();
	}
	
	/**
	 * 初始化滚轮
	 * 
	 */
	private <T> void initWheel(WheelView wv, T[] items, int selectItem) {
		// Each call installs a fresh adapter over the given array snapshot, then moves to
		// selectItem.
		wv.setViewAdapter(new ArrayWheelAdapter<T>(mContext, items));
		// 设置默认滚动到哪一项
		wv.setCurrentItem(selectItem);
		wv.addChangingListener(changedListener);
		wv.addScrollingListener(scrolledListener);
		// The wheels stop at the ends instead of wrapping, and use an overshooting interpolator
		// for scroll animation.
		wv.setCyclic(false);
		wv.setInterpolator(new AnticipateOvershootInterpolator());
	}
}
