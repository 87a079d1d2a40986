/*
 * Wraps a Properties file read as UTF-8 and gives typed reads of its keys.
 */
package com.welretia.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/** The settings file's keys; a missing key reads as null, false or 0. */
public class SDKParams {
    final Properties properties = new Properties();

    SDKParams(InputStream in) throws IOException {
        properties.load(new InputStreamReader(in, "UTF-8"));
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    /**
     * Only "true", in any letter case, gives true; a missing key gives false.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    /**
     * The value is trimmed first, so " 12 " reads as 12; a value that is not a number throws
     * NumberFormatException.
     */
    public int getInt(String key) {
        String value = getString(key);
        return value == null ? 0 : Integer.parseInt(value.trim());
    }
}
