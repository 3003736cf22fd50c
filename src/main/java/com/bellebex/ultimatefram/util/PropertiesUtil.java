/*
 * Loads config.properties once, on the first call to getUrl, and returns its "versionurl" entry
 * from the cached Properties.
 */
package com.bellebex.ultimatefram.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * 配置文件加载
 */
public class PropertiesUtil {
	static Properties properties = null;

	/**
	 * Always closes the stream. On any failure it prints the error and returns whatever was
	 * loaded, possibly nothing.
	 */
	private static Properties loadProperties(InputStream inputStream) {
		Properties properties = new Properties();
		try {
			properties.load(inputStream);

			Enumeration<?> en = properties.propertyNames();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				properties.getProperty(key);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return properties;
	}
	
	public static String getUrl() {
		if(PropertiesUtil.properties==null){
			// The resource name is resolved relative to MD5's package. If it is missing, load
			// fails on the null stream, the properties stay empty, and getUrl returns null.
			properties = loadProperties(MD5.class.getResourceAsStream("config.properties"));
		}
		return PropertiesUtil.properties.getProperty("versionurl");
	}
}
