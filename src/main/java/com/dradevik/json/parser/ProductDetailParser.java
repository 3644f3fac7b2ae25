/*
 * Builds a ProductDetail from a single-product response. After the status envelope, getBean copies
 * product and shop fields from the data object as strings and normalises mid. It then maps the
 * image and group arrays to ProductDetailImage and ProductDetailGroup lists. The constructor logs
 * the parsed JSON under the tag aa.
 */
package com.dradevik.json.parser;

import android.text.TextUtils;
import android.util.Log;

import com.dradevik.entity.ProductDetail;
import com.dradevik.entity.ProductDetailGroup;
import com.dradevik.entity.ProductDetailImage;

import org.json.JSONObject;

public class ProductDetailParser extends BaseJasonParser{

	JSONObject root;
	public ProductDetailParser(String json){
		try {
			root = new JSONObject(json);
			Log.i("aa", "json-->"+root.toString());
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
	}
	/**
	 * Every key read with getString is required, including the shop fields carried in this payload;
	 * one missing key returns null for the whole product.
	 */
	@Override
	public Object getBean() {
		ProductDetail product = null ; 
		try{
			product  = new ProductDetail();
			product.status = root.getInt("status");
			product.message = root.getString("message");
			if(product.status == 1){
				JSONObject temp_data = root.getJSONObject("data");
				product.shop_id = temp_data.getString("shop_id");
				product.product_id = temp_data.getString("product_id");
				product.category_id_1 = temp_data.getString("category_id_1");
				product.category_id_2 = temp_data.getString("category_id_2");
				product.product_name = temp_data.getString("product_name");
				product.product_short_name = temp_data.getString("product_short_name");
				product.price = temp_data.getString("price");
				product.original_price = temp_data.getString("original_price");
				product.buyer_number = temp_data.getString("buyer_number");
				// The product's own status is the only optional field here: optString yields an
				// empty string when the key is missing. It goes into mStatus so the envelope
				// status read above is not overwritten.
				product.mStatus = temp_data.optString("status");
				product.stock = temp_data.getString("stock");
				product.discount = temp_data.getString("discount");
				product.size = temp_data.getString("size");
				product.rating = temp_data.getString("rating");
				product.desc = temp_data.getString("desc");
				product.oid = temp_data.getString("oid");
				product.origin_name = temp_data.getString("origin_name");
				product.comment_number = temp_data.getString("comment_number");
				product.create_time = temp_data.getString("create_time");
				
				product.shop_name = temp_data.getString("shop_name");
				product.shop_short_name = temp_data.getString("shop_short_name");
				product.logo = temp_data.getString("logo");
				product.banner = temp_data.getString("banner");
				product.tel = temp_data.getString("tel");
				product.pid = temp_data.getString("pid");
				product.description = temp_data.getString("description");
				product.mid = temp_data.getString("mid");
				product.product_mark_count = temp_data.getString("product_mark_count");
				// mid falls back to "0" when it is empty or the literal text null, which Android's
				// getString returns for a JSON null value; for example, {"mid": null} ends as "0".
				if(TextUtils.isEmpty(product.mid)||"null".equals(product.mid)){
					product.mid = "0";
				}
				
				// The array keys are singular, image and group, while the fields they fill are
				// plural.
				product.images = getListByReflect(temp_data, "image", ProductDetailImage.class);
				product.groups = getListByReflect(temp_data, "group", ProductDetailGroup.class);
			}
		}catch(Exception e){
			e.printStackTrace();
			product = null;
		}
		return product;
	}

}
