/*
 * Tests strings for emptiness, turns any object into text with null as the empty string, and
 * computes a polynomial string hash.
 */
package unnamed;

public class StringUtils {
	
	/**
	 * 判断字符串是否为空
	 */
	public static boolean isEmpty(final String s) {
		return s == null || s.length() <= 0;	
	}

	
	/**
	 * 规范对象文本内容表示
	 * single null => ""
	 */
	public static String toSafeString(Object o) {
		if(o != null){
			// Each branch gives the same decimal or plain text as the value's own toString; Short
			// and Byte go through their int value.
			if(o instanceof String)
				return ((String)o).toString();
			else if(o instanceof Integer)
				return ""+((Integer)o);
			else if(o instanceof Long)
				return ""+((Long)o);
			else if(o instanceof Double)
				return ""+((Double)o);
			else if(o instanceof Float)
				return ""+((Float)o);
			else if(o instanceof Short)
				return "" + ((Short)o).intValue();
			else if(o instanceof Byte)
				return ""+ ((Byte)o).intValue();
			else if(o instanceof Boolean)
				return ((Boolean)o).toString();
			else if(o instanceof Character)
				return ((Character)o).toString();
			else
				return o.toString();
		}else{
			return "";
		}
	}
	
	
	/**
	 * Generate a Hash value by hand
	 * 	s[0] * 31^(n-1) + s[1] * 31^(n-2) + ... + s[n-1]
	 */
	public static int stringHash(String s){
		int h = 0;
	 	if (s.length() > 0) {
	 		char[] val = s.toCharArray();
	 		for (int i = 0; i < val.length; i++) {
	  			// int arithmetic wraps on overflow. For example, "ab" gives 31*97 + 98 = 3105, and
	  			// "" gives 0.
	  			h = 31*h + val[i];
	 		}
	 	}
	 	return h;
	 }
}
