package com.dradevik.json.parser;

import com.dradevik.entity.DealCenterData;
import com.dradevik.entity.DealCenterItem;
import com.dradevik.entity.DealCenterItem_Item;
import com.dradevik.utils.UtilsLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealCenterParser extends BaseJasonParser {

	JSONObject root;
	
	public  DealCenterParser (String json){
		try {
			UtilsLog.i("msg", "json:"+json);
			root = new JSONObject(json);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Every key read with a get call is required. One missing or mistyped field anywhere, even in
	 * a single item, makes the whole result null, as does a parse failure in the constructor.
	 */
	@Override
	public Object getBean() { 
		try{
			DealCenterData  data = new DealCenterData();
			data.status = root.getInt("status");
			data.message = root.getString("message");
			if(data.status==1){
				JSONObject temp_json = root.getJSONObject("data");
				
				JSONArray temp_array = temp_json.getJSONArray("orders");
				for(int i=0;temp_array!=null&&i<temp_array.length();i++){
					DealCenterItem temp_item = new DealCenterItem();
					JSONObject temp_json_json = temp_array.getJSONObject(i);
					temp_item.delivery_price =  temp_json_json.getString("delivery_price");
					temp_item.shop_id =  temp_json_json.getString("shop_id");
					temp_item.shop_short_name =  temp_json_json.getString("shop_short_name");
					// Per-order total_price is read as a number, while the summary totals below
					// stay strings.
					temp_item.total_price =  temp_json_json.getDouble("total_price");
					
					JSONArray temp_arr = temp_json_json.getJSONArray("items");
					for(int j=0;temp_arr!=null&&j<temp_arr.length();j++){
						DealCenterItem_Item temp_item_item = new DealCenterItem_Item();
						JSONObject temp_json_json_son = temp_arr.getJSONObject(j);
						temp_item_item.price = temp_json_json_son.getString("price");
						temp_item_item.product_id = temp_json_json_son.getInt("product_id");
						temp_item_item.product_short_name = temp_json_json_son.getString("product_short_name");
						temp_item_item.quantity = temp_json_json_son.getInt("quantity");
						temp_item.item.add(temp_item_item);
					}
					// An order joins data.orders only after all of its items have parsed.
					data.orders.add(temp_item);
				}
				
				JSONObject total = temp_json.getJSONObject("total");
				if(total != null){
					data.total_delivery_price = total.getString("total_delivery_price");
					data.total_price = total.getString("total_price");
					data.total_quantity = total.getInt("total_quantity");
				}
			}
			return data;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
