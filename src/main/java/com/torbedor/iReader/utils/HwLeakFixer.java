/*
 * Uses reflection to drop references that hidden framework classes keep to activities and to
 * cached text lines. The three public fixes are independent and can run in any order: each loads a
 * framework class by name, opens a private field and rewrites it. Every exception is caught, so on
 * a device without these classes a call only logs or prints the failure.
 */
package com.torbedor.iReader.utils;

import com.torbedor.iReader.tools.LogUtil;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Objects;

/**
 * 通过反射清理华为系统类以及 TextLine 缓存中持有的引用
 */
public class HwLeakFixer {

    /**
     * Walks from the runtime class up through its superclasses, stopping before Object, and
     * returns the first declared field with that name. Each class that lacks the field logs one
     * error, and null means no class in the chain has it.
     */
    private static Field findFieldInHierarchy(Object instance, String fieldName) {
        Class current = instance.getClass();
        while (current != Object.class && current != null) {
            try {
                return current.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                LogUtil.E("FixHwLeak", e.getMessage());
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Rebuilds the static instance map. Entries whose mActivity field is missing, unreadable or
     * null are copied into a fresh map of the same type, entries holding an activity are left out,
     * and the fresh map is written back. A null or empty map returns before anything is written.
     */
    public static void fixHwChangeButtonWindowCtrlLeak(int hashCode) {
        try {
            Class ctrlClass = Class.forName("android.app.HwChangeButtonWindowCtrl");
            Field mInstanceMap = ctrlClass.getDeclaredField("mInstanceMap");
            mInstanceMap.setAccessible(true);
            // 读取当前的实例表
            HashMap hashMap = (HashMap) mInstanceMap.get(mInstanceMap.getType().newInstance());
            // 创建一个空的 HashMap，用于存放保留下来的条目
            HashMap hashMapNoLeak = (HashMap) mInstanceMap.getType().newInstance();
            if (hashMap == null || hashMap.size() == 0) {
                return;
            }

            for (Object key : hashMap.keySet()) {
                Object shareCtrl = hashMap.get(key);
                // A null value throws here and the outer catch logs it, so the loop stops before
                // the rebuilt map is written.
                Objects.requireNonNull(shareCtrl);
                Field mActivity = findFieldInHierarchy(shareCtrl, "mActivity");
                Object heldActivity = null;
                if (mActivity != null) {
                    mActivity.setAccessible(true);
                    try {
                        // 持有的 Activity 与传入的 hashCode 相同时，清空实例表
                        Object objAc = mActivity.get(hashMap.get(key));
                        if (objAc != null && objAc.hashCode() == hashCode) {
                            mInstanceMap.set(objAc, null);
                        }
                        heldActivity = objAc;
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
                // 只保留未持有 Activity 的条目
                if (heldActivity == null) {
                    hashMapNoLeak.put(key, hashMap.get(key));
                }
            }
            mInstanceMap.set(hashMap, hashMapNoLeak);
        } catch (Exception e) {
            LogUtil.E("FixHwLeak", e.getMessage());
        }
    }

    /**
     * getDefault is static, so the class object passed to invoke is ignored; the singleton it
     * returns then has mEventAnalyzed set to null.
     */
    public static void fixHwNsdImplLeak() {
        try {
            Class nsdClass = Class.forName("android.view.HwNsdImpl");
            Field field = nsdClass.getDeclaredField("mEventAnalyzed");
            Method getInstance = nsdClass.getMethod("getDefault");
            Object obj = getInstance.invoke(nsdClass);
            field.setAccessible(true);
            field.set(obj, null);
        } catch (Exception e) {
            LogUtil.E("FixHwLeak", e.getMessage());
        }
    }

    /**
     * Nulls each slot of TextLine's static sCached array in place and keeps the array itself. A
     * null field is skipped, and reflection failures are printed rather than logged.
     */
    public static void clearTextLineCache() {
        Field field = null;
        try {
            field = Class.forName("android.text.TextLine").getDeclaredField("sCached");
            field.setAccessible(true);
            Object cached = field.get(null);
            if (cached != null) {
                int length = Array.getLength(cached);
                for (int i = 0; i < length; i++) {
                    Array.set(cached, i, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
