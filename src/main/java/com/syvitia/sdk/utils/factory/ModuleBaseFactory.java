/*
 * Process-wide registry of substitute objects keyed by class name, which subclass factories check
 * before constructing their defaults.
 */
package com.syvitia.sdk.utils.factory;

import com.syvitia.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * base factory.
 */
public class ModuleBaseFactory {

	private static final String TAG = "ModuleBaseFactory";

	/**
	 * Public, static, and shared by all subclasses; a key mapped to null counts the same as no
	 * key.
	 */
	public static Map<String, Object> sServiceImplMap = new HashMap<String, Object>();

	public static void addSpy(String name,Object o) {
		sServiceImplMap.put(name, o);
	}

	/**
	 * Returns the object under name.getName(), cast to T without a check, or null if none is found
	 * or the lookup throws.
	 */
	public static <T> T getSpyObject(Class<T> name) {
		try {
			if (sServiceImplMap.containsKey(name.getName())) {
				if (sServiceImplMap.get(name.getName()) == null) {
					return null;
				} else {
					return (T)sServiceImplMap.get(name.getName());
				}
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "", e);
		}
		return null;
	}
}
