/*
 * Builds a DealCenterData from a response that groups ordered items by shop. getBean walks the
 * orders array in the data object, and the items array inside each order, copying fields into
 * DealCenterItem and DealCenterItem_Item objects. It then reads the separate total object. Items
 * and orders are appended to order.item and data.orders, so those lists must already exist when
 * the entities are created.
 */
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
	
	@Override
	public Object getBean() { 
		try{
			DealCenterData  data = new DealCenterData();
			data.status = root.getInt("status");
			data.message = root.getString("message");
			if(data.status==1){
				JSONObject temp_data = root.getJSONObject("data");
				
				JSONArray orderArray = temp_data.getJSONArray("orders");
				// Orders are appended in array order, so entry i of the JSON array becomes
				// position i in data.orders.
				for(int i=0;orderArray!=null&&i<orderArray.length();i++){
					DealCenterItem order = new DealCenterItem();
					JSONObject orderJson = orderArray.getJSONObject(i);
					order.delivery_price =  orderJson.getString("delivery_price");
					order.shop_id =  orderJson.getString("shop_id");
					order.shop_short_name =  orderJson.getString("shop_short_name");
					// total_price is read as a number here, while delivery_price and the totals
					// further down are kept as strings.
					order.total_price =  orderJson.getDouble("total_price");
					
					JSONArray itemArray = orderJson.getJSONArray("items");
					for(int j=0;itemArray!=null&&j<itemArray.length();j++){
						DealCenterItem_Item item = new DealCenterItem_Item();
						JSONObject itemJson = itemArray.getJSONObject(j);
						item.price = itemJson.getString("price");
						item.product_id = itemJson.getInt("product_id");
						item.product_short_name = itemJson.getString("product_short_name");
						item.quantity = itemJson.getInt("quantity");
						// An exception anywhere in these loops abandons the whole result: the
						// catch returns null, not the orders read so far.
						order.item.add(item);
					}
					data.orders.add(order);
				}
				
				JSONObject total = temp_data.getJSONObject("total");
				if(total != null){
					data.total_delivery_price = total.getString("total_delivery_price");
					data.total_price = total.getString("total_price");
					data.total_quantity = total.getInt("total_quantity");
				}
			}
			// Also reached when status is not 1, giving an object where this method has filled in
			// only status and message.
			return data;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
