/*
 * Parses a product-area response into ProductAreaData. When status is 1, the top-level data array
 * is mapped to ProductAreaItem entries.
 */
package com.dradevik.json.parser;

import com.dradevik.entity.ProductAreaData;
import com.dradevik.entity.ProductAreaItem;
import com.dradevik.utils.UtilsLog;

import org.json.JSONObject;

public class ProductAreaDataParser extends BaseJasonParser{

	JSONObject root;
	public ProductAreaDataParser(String json){
		try {
			UtilsLog.i("msg", "json:"+json);
			root = new JSONObject(json);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	@Override
	public Object getBean() {
		ProductAreaData  data = null;
		try{
			data = new ProductAreaData();
			data.status = root.getInt("status");
			data.message = root.getString("message");
			
			if(data.status ==1){
				data.data = getListByReflect(root,"data",ProductAreaItem.class);
			}
		}catch(Exception e){
			e.printStackTrace();
			// Callers get null rather than a partial object whenever a key is missing or root
			// failed to parse.
			data = null;
		}
		return data;
	}

}
