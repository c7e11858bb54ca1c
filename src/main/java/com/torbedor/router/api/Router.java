/*
 * Keeps one process-wide registry that maps string route keys to Activity, Fragment and provider
 * classes, and to path strings. The registry is filled by the add methods and by mapping classes
 * loaded on demand. Each lookup (build, getFragment, getProvider, navigation) first checks its
 * map. On a miss it calls initPlugin(key), which may load a mapping class from the plugin class
 * loader and call its map(), and then it repeats the lookup. init must run first, since it stores
 * the Application and the main-thread Handler used to show failure toasts.
 */
package com.torbedor.router.api;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torbedor.router.stub.TorbedorRouterInit;

import java.util.HashMap;
import java.util.Map;

public class Router {

    public static final String PLUGIN = "plugin";
    public static final String MAIN = "main";
    private static final String TAG = "ARouter";
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach the registry.
     */
    private static final Router instance = new Router();
    private Map<String, Class<? extends Activity>> routeMap;
    private Map<String, Class<? extends Fragment>> routeFragmentMap;
    private Map<String, Class<? extends IProvider>> providerMap;
    /**
     * navigation refuses a key unless this map holds a non-empty string for it.
     */
    private Map<String, String> pathMap;
    /**
     * Static and set only by init; used as the Toast context.
     */
    private static Application mContext;
    /**
     * Null until initPlugin(ClassLoader, RouterInitCallback) is called; the private initPlugin
     * loads mapping classes through it.
     */
    private ClassLoader classLoader;
    private RouterInitCallback routerInitCallback;
    private boolean loaded;
    /**
     * Set only by init, so runInMainThread from a background thread needs init to have run first.
     */
    private static Handler mHandler;
    private static final String ROUTE_CLASS_PACKAGE = "com.torbedor.router.stub";
    /**
     * Static and cleared at the start of every build; set by the private initPlugin only when no
     * mapping class exists and a callback is present.
     */
    private static String pluginId;
    public static Application getApplication(){
        return mContext;
    }

    public static Router getInstance() {
        return instance;
    }

    private Router() {
        routeMap = new HashMap();
        routeFragmentMap = new HashMap();
        providerMap = new HashMap();
        pathMap = new HashMap();
    }

    /**
     * Toasts must be shown on the main thread; on that thread the runnable runs at once, otherwise
     * it is posted and runs after the caller has returned.
     */
    private void runInMainThread(Runnable run) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mHandler.post(run);
        } else {
            run.run();
        }
    }

    /**
     * put replaces any class already stored under the same key.
     */
    public void add(String key, Class<? extends Activity> target) {
        routeMap.put(key, target);
        Log.i(TAG, "add: routeMap=" + routeMap);
    }

    public void addFragment(String key, Class<? extends Fragment> target) {
        routeFragmentMap.put(key, target);
        Log.i(TAG, "add: routeMap=" + routeMap);
    }

    public void addPath(String key, String target) {
        pathMap.put(key, target);
    }

    public void addProvider(String key, final Class<? extends IProvider> target) {
        providerMap.put(key, target);
        Log.i(TAG, "add: routeMap=" + routeMap);
    }

    public Postcard build(String key) {
        return build(key, null);
    }

    /**
     * Returns a new instance on every call through the no-arg constructor; returns null if the key
     * stays unresolved or instantiation throws, and the exception is only printed.
     */
    public Fragment getFragment(String key) {
        Class<? extends Fragment> fragmentClass = routeFragmentMap.get(key);
        if (fragmentClass == null) {
            initPlugin(key);
            fragmentClass = routeFragmentMap.get(key);
        }
        if (fragmentClass != null) {
            try {
                return fragmentClass.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    public Map<String, Class<? extends Activity>> getMap() {
        return routeMap;
    }

    /**
     * A null or empty key returns null without loading any plugin; otherwise this behaves like
     * getFragment, returning a fresh instance each call.
     */
    public Object getProvider(String key) {
        if(TextUtils.isEmpty(key)){
            return null;
        }
        Map<String, Class<? extends IProvider>> map = Router.getInstance().getProviderMap();
        Class<? extends IProvider> iProviderClass = map.get(key);
        if (iProviderClass == null) {
            initPlugin(key);
            iProviderClass = map.get(key);
        }
        if (iProviderClass != null) {
            try {
                return iProviderClass.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    public Map<String, Class<? extends IProvider>> getProviderMap() {
        return providerMap;
    }

    /**
     * Repeat calls are ignored, so the first Application is kept and TorbedorRouterInit.init runs
     * once.
     */
    public void init(Application context) {
        if (loaded) {
            return;
        }
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        TorbedorRouterInit.init();
        loaded = true;
    }

    /**
     * Only stores the loader and callback, replacing earlier ones; nothing is loaded until a
     * lookup misses.
     */
    public void initPlugin(
            ClassLoader classLoader,
            RouterInitCallback routerInitCallback
    ) {
        this.classLoader = classLoader;
        this.routerInitCallback = routerInitCallback;
    }

    /**
     * The cast to T is unchecked, so a wrong service type surfaces as a ClassCastException where
     * the caller assigns the result.
     */
    public <T> T navigation(Class<? extends T> service, String key) throws NoRouteFoundException {
        if (TextUtils.isEmpty(pathMap.get(key))) {
            initPlugin(key);
            if (TextUtils.isEmpty(pathMap.get(key))) {
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                mContext,
                                "Class not bind router \n ClassName = [" + service.getSimpleName() + "]",
                                Toast.LENGTH_LONG
                        ).show();
                    }
                });
                return null;
            }
        }

        // getProvider may call initPlugin a second time if the provider map still lacks the key.
        Object obj = getProvider(key);
        if (obj == null) {
            runInMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(
                            mContext, "There's no route matched!\n" +
                                    " Path = [" + key + "]", Toast.LENGTH_LONG
                    ).show();
                }
            });
        }
        if (obj != null) {
            return (T) obj;
        }

        return null;
    }

    /**
     * Type 1 marks an Activity and type 2 a Fragment; when a key is in both maps, the Activity
     * wins.
     */
    public Postcard build(String key, RouterCallback callback) {
        String clzNameFull = "";
        int type = 0;
        // Reset here so that a pluginId from an earlier build is not passed on.
        pluginId = "";
        //先取出Router，看目标Activity是否已经在MainApp里面被注册
        if (routeMap.get(key) != null || routeFragmentMap.get(key) != null) {

        } else {
            initPlugin(key);
        }
        Class<? extends Activity> clzActivity = routeMap.get(key);
        if (clzActivity != null) {
            clzNameFull = clzActivity.getName();
            type = 1;
        } else {
            Class<? extends Fragment> clzFrgment = routeFragmentMap.get(key);
            if (clzFrgment != null) {
                clzNameFull = clzFrgment.getName();
                type = 2;
            }
        }

        if (TextUtils.isEmpty(clzNameFull)) {
            // Example: "/plugin/abc" with no mapping class and a callback set gives a Postcard
            // with a null class name and pluginId "abc".
            return new Postcard(Uri.parse(key), null, callback, routerInitCallback, pluginId);
        }
        return new Postcard(Uri.parse(key), clzNameFull, callback, type);
    }

    /**
     * Keys look like "/type/target": "/plugin/abc" splits into type "plugin" and target "abc", and
     * loads com.torbedor.router.stub.TorbedorRouterMapping_abc from the stored plugin class
     * loader. Keys of any other type are left alone. Callers look the key up again after this
     * returns.
     */
    private void initPlugin(String key) {
        try {
            // Drops the first character, then splits: "/plugin/abc/def" gives target "abc" and
            // ignores the rest, and "/abc" yields one part and returns. An empty key makes
            // substring throw, and that exception reaches the caller.
            String[] keys = key.substring(1).split("/");
            if (keys.length < 2) {
                return;
            }
            String type = keys[0];
            String target = keys[1];

            if (TextUtils.equals(type, PLUGIN)) {

                Class<?> modeClazz = null;
                try {
                    modeClazz = classLoader.loadClass(ROUTE_CLASS_PACKAGE + ".TorbedorRouterMapping_" + target);
                } catch (ClassNotFoundException e) {
                    // No mapping class for this plugin; handled by the null check below
                }
                // With no callback nothing is recorded; with one, the target is saved for build to
                // hand to its Postcard.
                if (modeClazz == null) {
                    if (routerInitCallback == null) {
                        return;
                    }
                    pluginId = target;
                }
                // Instantiation failures are swallowed by the outer catch, so the caller's
                // repeated lookup simply misses; a class that is not an IBinder throws
                // ClassCastException, which is not caught.
                if (modeClazz != null) {
                    ((IBinder) modeClazz.newInstance()).map();
                }
            }
        } catch (IllegalAccessException ignored) {

        } catch (InstantiationException ignored) {

        }
    }

    /**
     * Despite its name, the parameter is copied into routeMap, overwriting existing keys; a null
     * map is ignored.
     */
    public void add(Map<String, Class<? extends Activity>> pathMap) {
        if (pathMap == null) {
            return;
        }

        routeMap.putAll(pathMap);
    }

}
