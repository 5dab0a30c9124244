/*
 * Extends GenericObject with its own key set. The subclass constructor adds defaults for three
 * more keys on top of the Object_ID default that the superclass constructor already put in. get
 * falls back to those defaults when a key has no stored value. fromJson copies only the keys of
 * this class's own Key enum.
 */
package com.pelraro.example;

import com.pelraro.libcore.GenericObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendGenericObject extends GenericObject {
	/* Extends Key to add more values, but remember to initial default value in the constructor too */
	public enum Key {
		Employee_ID,
		Employee_Name,
		Exception,
	}
	
	public ExtendGenericObject() {
		/* declare default value if the key is missing */
		_default.put(ExtendGenericObject.Key.Employee_ID.toString(), "Empty Employee ID");
		_default.put(ExtendGenericObject.Key.Employee_Name.toString(), "Empty Employee Name");
		_default.put(ExtendGenericObject.Key.Exception.toString(), new Exception());
	}
	
	/**
	 * A key that is stored with a null value returns null, not its default, because presence is
	 * tested with containsKey.
	 */
	public Object get(ExtendGenericObject.Key key) {
		return (_data.containsKey(key.toString())) ? _data.get(key.toString()) : _default.get(key.toString());
	}
	
	public void set(ExtendGenericObject.Key key, Object value) {
		_data.put(key.toString(), value);
	}
	
	public static ExtendGenericObject fromJson(JSONObject json) {
		ExtendGenericObject returnObject = new ExtendGenericObject();
		for (Key k : Key.values()) {
			try {
				if (json.has(k.toString())) {
					// The Exception key holds a string in JSON, so that text is wrapped in a new
					// Exception as its message.
					if (k == Key.Exception) {
						returnObject._data.put(k.toString(), new Exception(json.getString(k.toString())));
					} else {
						returnObject._data.put(k.toString(), json.get(k.toString()));
					}
				}
			} catch (Exception e) {
			}
		}
		
		return returnObject;
	}
	
	public static void test() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(ExtendGenericObject.Key.Employee_ID.toString(), "999");
		jsonObject.put(ExtendGenericObject.Key.Employee_Name.toString(), "Alex Sample");
		jsonObject.put(ExtendGenericObject.Key.Exception.toString(), "No Exception");
		fromJson(jsonObject);
	}
	
}
