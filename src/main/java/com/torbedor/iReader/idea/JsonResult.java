/*
 * Holder for the body that JsonHttpChannel parses; data is whatever parseBody returned.
 */
package com.torbedor.iReader.idea;

public class JsonResult<T> {
	public T data;
}
