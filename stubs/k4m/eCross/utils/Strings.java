/*
 * Stand-in for the vendor's k4m.eCross.utils.Strings, which is not to be had here: only the member
 * that this project calls.
 */
package k4m.eCross.utils;

public class Strings {
	/**
	 * every occurrence of from in source replaced by to
	 * 
	 * @param source
	 * @param from
	 * @param to
	 * @return replaced text
	 */
	public static String replace(String source, String from, String to) {
		return source.replace(from, to);
	}
}
