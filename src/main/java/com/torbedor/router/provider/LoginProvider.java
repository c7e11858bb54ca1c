/*
 * Declares a one-method IProvider contract: a boolean check on a given Activity.
 */
package com.torbedor.router.provider;

import android.app.Activity;

import com.torbedor.router.api.IProvider;

public interface LoginProvider extends IProvider {
    boolean checkIsLoginActivity(Activity activity);

}
