/*
 * The constructor looks up typeValue through LoginType.valueOf and stores no fields.
 */
package com.torbedor.iReader.account;

public class LoginTypeWrapper {
	public LoginTypeWrapper(String typeName, int typeValue){
		LoginType.valueOf(typeValue);
	}
}
