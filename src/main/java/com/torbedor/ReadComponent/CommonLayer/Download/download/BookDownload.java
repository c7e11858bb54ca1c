/*
 * Keeps HTTP request headers in a map, filled by setRequestProperty and returned as is by
 * getHeaders.
 */
package com.torbedor.ReadComponent.CommonLayer.Download.download;

import java.util.HashMap;
import java.util.Map;

public class BookDownload extends Download{

	protected HashMap<String, String> requestProperties = new HashMap<String, String>();

	@Override
	public Map<String, String> getHeaders() {
		return requestProperties;
	}

	public void setRequestProperty(String key, String value) {
		requestProperties.put(key, value);
	}
}
