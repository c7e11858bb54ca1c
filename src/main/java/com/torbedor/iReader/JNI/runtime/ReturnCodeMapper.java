/*
 * Maps native return codes to user error codes with a static switch. Codes that are not listed
 * give -1.
 */
package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.core;

/**
 * 继承core，在此完成底层返回码到用户错误码的转换
 */
public class ReturnCodeMapper extends core {
	public ReturnCodeMapper(JNIHandler eventCallback) {
		super(eventCallback);
	}

	public static int mapCodeInJava(int returnCode) {
		int userCode;
		switch(returnCode) {
		case 601 :
		case 603 :
			userCode = 90009;
			break;
		case 604:
			userCode = 510;
			break;
		case 605:
			userCode = 511;
			break;
		case 606:
			userCode = 90063;
			break;
		case 607:
			userCode = 90056;
			break;
		case 608:
			userCode = 90057;
			break;
		case 609:
			userCode = 90058;
			break;
		case 610:
			userCode = 90067;
			break;
		case 613:
			userCode = 90016;
			break;
		// Any code not listed, including 602, 611 and 612, yields -1.
		default :
			userCode = -1;
		}
		return userCode;
	}
}
