// Stand-in for the SMS gateway client's string helper (not the vendor's code).
package net.sendcloud.sendcloudsmslib.utils;

public class StringUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
