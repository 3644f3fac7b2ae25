package com.dradevik.json.parser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the JSON parsers: each subclass parses its own root into an entity in getBean().
 */
public abstract class BaseJasonParser {

	public abstract Object getBean();

	/**
	 * Reads the array under key into a list of itemClass. Each public String field is filled from
	 * the element's key of the same name (numbers come as text); a field whose key is absent keeps
	 * its initial value. A missing array or an element that is not an object throws
	 * JSONException.
	 */
	protected <T> List<T> getListByReflect(JSONObject obj, String key, Class<T> itemClass) throws JSONException {
		JSONArray array = obj.getJSONArray(key);
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			try {
				T bean = itemClass.newInstance();
				for (Field field : itemClass.getFields()) {
					String name = field.getName();
					if (!Modifier.isStatic(field.getModifiers()) && field.getType() == String.class
							&& item.has(name)) {
						field.set(bean, item.getString(name));
					}
				}
				list.add(bean);
			} catch (InstantiationException e) {
				throw new JSONException(e.toString());
			} catch (IllegalAccessException e) {
				throw new JSONException(e.toString());
			}
		}
		return list;
	}
}
