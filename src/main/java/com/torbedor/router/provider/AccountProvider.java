/*
 * Declares an IProvider contract with two account operations: one taking no arguments, and one
 * taking bind and change callbacks, a Context and a string.
 */
package com.torbedor.router.provider;

import android.content.Context;

import com.torbedor.iReader.account.AccountBindListener;
import com.torbedor.iReader.account.AccountChangeCallback;
import com.torbedor.router.api.IProvider;

public interface AccountProvider extends IProvider {
    void updateAccountExtInfo();

    void author(AccountBindListener accountBindListener, AccountChangeCallback accountChangeCallback, Context context, String str);

}
