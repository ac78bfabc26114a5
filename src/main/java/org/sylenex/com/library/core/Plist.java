/*
 * Parses the file with PropertyListParser and converts the NSObject tree recursively, so nested
 * dicts and arrays become nested maps and lists. Both loaders cast the root, so a root of the
 * other kind throws ClassCastException, and parse errors propagate through the declared Exception.
 */
package org.sylenex.com.library.core;

import com.dd.plist.NSArray;
import com.dd.plist.NSData;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSSet;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads a property list file (XML, binary or ASCII, through dd-plist) into plain Java objects:
 * a dict becomes a HashMap<String, Object> (keys exactly as written), an array an
 * ArrayList<Object>, and every scalar a String (integers as "12", reals as "1.5", booleans as
 * "true"/"false"), since the callers read each value with toString() and parse it themselves.
 */
public class Plist {

	/**
	 * For a plist whose root is an array; returns an ArrayList<Object>.
	 */
	public static Object load(String path) throws Exception {
		NSArray root = (NSArray) PropertyListParser.parse(new File(path));
		return convert(root);
	}

	/**
	 * For a plist whose root is a dict; returns a HashMap<String, Object>.
	 */
	public static Object loadDict(String path) throws Exception {
		NSDictionary root = (NSDictionary) PropertyListParser.parse(new File(path));
		return convert(root);
	}

	private static Object convert(NSObject o) {
		// A null element converts to null.
		if (o == null)
			return null;
		if (o instanceof NSDictionary) {
			// A LinkedHashMap, so the map iterates in the order the dict's entries were visited
			// here.
			HashMap<String, Object> map = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, NSObject> e : ((NSDictionary) o).entrySet())
				map.put(e.getKey(), convert(e.getValue()));
			return map;
		}
		if (o instanceof NSArray) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (NSObject item : ((NSArray) o).getArray())
				list.add(convert(item));
			return list;
		}
		// Sets are flattened to lists in the order allObjects returns them.
		if (o instanceof NSSet) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (NSObject item : ((NSSet) o).allObjects())
				list.add(convert(item));
			return list;
		}
		// Binary data becomes its Base64 text, which keeps every scalar a String.
		if (o instanceof NSData)
			return ((NSData) o).getBase64EncodedData();
		return o.toString();
	}
}
