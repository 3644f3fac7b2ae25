/*
 * Parses a shop-detail response into ShopDetailData. It reads the shop fields as strings from the
 * data object, then maps the shop's products array to ShopDetailItem entries.
 */
package com.dradevik.json.parser;

import android.text.TextUtils;

import com.dradevik.entity.ShopDetailData;
import com.dradevik.entity.ShopDetailItem;

import org.json.JSONObject;

public class ShopDetailDataParser extends BaseJasonParser {

	JSONObject root;
	public ShopDetailDataParser(String json){
		try {
			root = new JSONObject(json);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	@Override
	public Object getBean() {
		ShopDetailData  data = null;
		try{
			data = new ShopDetailData();
			data.status = root.getInt("status");
			data.message = root.getString("message");
			if(data.status == 1){
				JSONObject temp_data = root.getJSONObject("data");
				data.shop_id = temp_data.getString("shop_id");
				data.shop_name = temp_data.getString("shop_name");
				data.shop_short_name = temp_data.getString("shop_short_name");
				data.logo = temp_data.getString("logo");
				data.banner = temp_data.getString("banner");
				data.tel = temp_data.getString("tel");
				data.pid = temp_data.getString("pid");
				data.description = temp_data.getString("description");
				data.create_time = temp_data.getString("create_time");
				// Here the shop's status is required, unlike ProductDetailParser, which reads it
				// with optString. It is stored in mStatus so the envelope status stays intact.
				data.mStatus = temp_data.getString("status");
				data.mid = temp_data.getString("mid");
				data.shop_mark_count = temp_data.getString("shop_mark_count");
				// Same fallback as for products: an empty mid, or the text null that Android's
				// getString gives for a JSON null, becomes "0".
				if(TextUtils.isEmpty(data.mid)||"null".equals(data.mid)){
					data.mid = "0";
				}
				data.data = getListByReflect(temp_data, "products", ShopDetailItem.class);
			}
		}catch(Exception e){
			e.printStackTrace();
			data = null;
		}
		
		return data;
	}

}
