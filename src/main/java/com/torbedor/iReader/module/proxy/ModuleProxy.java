/*
 * Base for module proxies. Construction registers a bind listener under the subclass's module id,
 * and that listener stores or clears the delegate as ModuleManager binds or unbinds the module.
 * The Transactor calls forward to the delegate and return null while it is absent.
 */
package com.torbedor.iReader.module.proxy;

import android.os.Bundle;

import com.torbedor.iReader.module.ModuleBindListener;
import com.torbedor.iReader.module.ModuleManager;
import com.torbedor.iReader.module.idriver.ReplyCallback;
import com.torbedor.iReader.module.idriver.Transactor;

/**
 * <h2>Module层代理模式基类</h2>
 */
public abstract class ModuleProxy<T extends Transactor> implements Transactor {

    /**
     * @return 对应的ModuleId
     */
    public abstract String getModuleId();

    ModuleProxy() {
        // getModuleId is called from this constructor, before subclass fields are initialised, so
        // implementations must return a value that does not depend on them.
        ModuleManager.instance().bindModule(getModuleId(), new ModuleBindListener<T>() {
            @Override
            public void onUnbinded(int module, String error) {
                // Clearing the delegate makes each forwarding method fall back to its no-op or
                // null result.
                delegate = null;
            }

            @Override
            public void onBinded(T obj) {
                delegate = obj;
            }
        });
    }

    protected T delegate;

    public T getBinder() {
        // ProxyManager checks this for null to decide whether a cached proxy can be reused.
        return delegate;
    }

    @Override
    public Bundle transact(Bundle data, ReplyCallback cb) {
        return (delegate != null ? delegate.transact(data, cb) : null);
    }

    @Override
    public Object transactObject(int type, Object data, ReplyCallback cb) {
        return (delegate != null ? delegate.transactObject(type, data, cb) : null);
    }

}
