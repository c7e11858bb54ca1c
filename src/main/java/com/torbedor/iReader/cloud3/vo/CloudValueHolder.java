/*
 * Pairs a string value with the unique id of the book it belongs to.
 */
package com.torbedor.iReader.cloud3.vo;

public class CloudValueHolder {
	
	public String value;
	public String bookUniqueId;

}
