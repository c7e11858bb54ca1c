/*
 * A logging sink with one method for information and one for errors.
 */
package com.torbedor.net;

public interface ILog {
	void I(String tag, String msg);

	void E(String tag, String msg);
}
