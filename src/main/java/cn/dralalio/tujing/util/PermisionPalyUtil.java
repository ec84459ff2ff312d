/*
 * Holds boolean flags by id in a static map shared across the process; an id never put, or removed
 * by clear(), reads as true.
 */
package cn.dralalio.tujing.util;

import java.util.HashMap;
import java.util.Map;

public class PermisionPalyUtil {
	private static Map<String, Boolean> permissionMap = new HashMap<String, Boolean>();

	public static void put(String id, boolean res) {
		permissionMap.put(id, res);
	}

	public static boolean get(String id) {
		return permissionMap.get(id) == null ? true : permissionMap.get(id);
	}

	public static void clear() {
		permissionMap.clear();
	}

}
