/*
 * Callback for translation results: an error, a parsed result or a view.
 */
package com.torbedor.iReader.dict;

import android.view.View;

public interface TranslateListener {

	void TranslateError();
	void TranslateOk(DictResult result);
	void TranslateOk(View view);

}
