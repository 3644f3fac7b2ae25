/*
 * Parses the reply to placing an order into OrderResultData. It reads the payment URL, the trade
 * id, the created orders and, when present, a payment token from pay_data.
 */
package com.dradevik.json.parser;

import com.dradevik.entity.Order;
import com.dradevik.entity.OrderResultData;
import com.dradevik.utils.UtilsLog;

import org.json.JSONObject;

public class OrderResultDataParser extends BaseJasonParser {

	JSONObject root;
	public OrderResultDataParser(String json){
		try {
			UtilsLog.i("msg", "json:"+json);
			root = new JSONObject(json);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	@Override
	public Object getBean() {
		OrderResultData data = null;
		try{
			data = new OrderResultData();
			data.status = root.getInt("status");
			data.message = root.getString("message");
			if(data.status == 1){
				JSONObject temp_data = root.getJSONObject("data");
				data.pay_url = temp_data.getString("pay_url");
				data.trade_id = temp_data.getString("trade_id");
				data.orders = getListByReflect(temp_data, "orders", Order.class);
				// pay_data is optional: optJSONObject gives null when it is absent or not an
				// object, so tn is left unset. pay_url, trade_id and orders stay required.
				JSONObject payData = temp_data.optJSONObject("pay_data");
				if(null != payData)
				{
					data.tn = payData.optString("tn");
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			data = null;
		}		
		return data;
	}

}
