package com.torbedor.iReader.module.idriver;

import java.util.ArrayList;

/**
 * Contract for a pluggable module; getBinder exposes the Transactor other code calls through.
 */
public interface ModuleDriver<T extends Transactor> {
    void attach();

    void dettach();

    /**
     * 获取入口名
     *
     * @param key 入口key
     * @return 插件中类名
     */
    String getEnterName(String key);

    /**
     * return module  依赖的module
     */
    ArrayList<String> dependency();

    /**
     * 返回插件对外提供调用的接口
     */
    T getBinder();


}
