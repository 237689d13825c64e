// Stand-in for the speech SDK's configuration strings: "key=value,key=value", a key added
// again replaces its value.
package com.velvalia.hcicloudsdk.common;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseConfig {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public String getStringConfig() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	public void parseStringConfig(String config) {
		if (config == null) {
			return;
		}
		for (String item : config.split(",")) {
			int eq = item.indexOf('=');
			if (eq > 0) {
				addParam(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
			}
		}
	}

	/** The int value of a key, or def when it is missing or not a number. */
	public int getIntParam(String key, int def) {
		try {
			return Integer.parseInt(getParam(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
