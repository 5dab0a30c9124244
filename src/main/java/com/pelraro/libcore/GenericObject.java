package com.pelraro.libcore;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericObject {
	/* Extends Key to add more values, but remember to initial default value in the constructor too */
	public enum Key {
		Object_ID,
	}
	
	protected HashMap<String, Object> _default = new HashMap<String, Object>();
	protected HashMap<String, Object> _data = new HashMap<String, Object>();
	
	public GenericObject() {
		/* declare default value if the key is missing */
		_default.put(Key.Object_ID.toString(), -1);
	}
	
	public Object get(Key key) {
		return (_data.containsKey(key.toString())) ? _data.get(key.toString()) : _default.get(key.toString());
	}
	
	public void set(Key key, Object value) {
		_data.put(key.toString(), value);
	}
	
	/* convert java data to json */
	public JSONObject toJson() {
		JSONObject returnJson = new JSONObject();
		HashSet<String> keys = new HashSet<String>(_default.keySet());
		keys.addAll(_data.keySet());
		for (String k : keys) {
			if (_data.containsKey(k.toString())) {// use the data to overwrite default before rewrite json
				try {
					returnJson.put(k.toString(), _data.get(k.toString()).toString());
				} catch (JSONException e) {
					/* do nothing */
				}
			}
			
			if (!returnJson.has(k.toString())) {// if data is missing, use default
				try {
					returnJson.put(k.toString(), _default.get(k.toString()).toString());
				} catch (JSONException e) {
					/* do nothing */
				}
			}
		}
		
		return returnJson;
	}
	
	public static GenericObject fromJson(JSONObject json) {
		GenericObject returnObject = new GenericObject();
		for (Key k : Key.values()) {
			try {
				if (json.has(k.toString())) {
					returnObject._data.put(k.toString(), json.get(k.toString()));
				}
			} catch (Exception e) {
			}
		}
		
		return returnObject;
	}
}
