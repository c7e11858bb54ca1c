/*
 * Custom view creation for layout inflation that records each view's themable attributes so they
 * can be re-applied when the theme changes. onCreateView first asks the delegate factory, then
 * builds the view by reflection, or through LayoutInflater.createView as a fallback. For views
 * carrying a themeMode attribute, it turns the mode names into bits and has parseThemeAttributes
 * collect ThemeAttrEntity objects into a ThemeViewEntry keyed by the view's hash. That entry is
 * applied at once when ThemeManager's current mode matches. Views that implement
 * ThemeChangeListener are also held weakly. applyTheme later re-applies every stored entry and
 * notifies those listeners, while clear releases them; the constructor cache is static and shared
 * by all instances.
 */
package com.torbedor.iReader.theme.loader;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.theme.base.ThemeFragmentActivity;
import com.torbedor.iReader.theme.entity.ThemeAttrEntity;
import com.torbedor.iReader.theme.entity.ThemeEntityFactory;
import com.torbedor.iReader.theme.entity.ThemeViewEntry;
import com.torbedor.iReader.theme.listener.ThemeChangeListener;
import com.torbedor.iReader.tools.LogUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ThemeLayoutInflaterFactory implements LayoutInflater.Factory2 {
    /**
     * Matches the two-argument View constructor (Context, AttributeSet) that layout inflation
     * calls.
     */
    private static final Class<?>[] CONSTRUCTOR_SIGNATURE = new Class[]{Context.class, AttributeSet.class};
    /**
     * Keyed by the tag name as written in the layout, without any package prefix, so after the
     * first lookup later inflations skip class loading and constructor lookup.
     */
    public static final HashMap<String, Constructor<? extends View>> CONSTRUCTORS = new HashMap();
    /**
     * Package prefixes tried in this order for tag names that contain no dot.
     */
    private static final String[] WIDGET_PACKAGE_PREFIXES = new String[]{"android.widget.", "android.webkit.", "android.app.", "android.view."};

    /**
     * Requested when enableDyncDimen is set; its positions 0 to 7 are the case labels of the
     * switch in parseThemeAttributes.
     */
    private static final int[] DYNC_ATTRS = new int[]{android.R.attr.textColor, android.R.attr.background, android.R.attr.src, android.R.attr.layout_width,
            android.R.attr.layout_height, android.R.attr.paddingTop, android.R.attr.paddingBottom, android.R.attr.colorControlActivated};

    /**
     * Requested otherwise; here position 3 is colorControlActivated, which is why case 3 depends
     * on enableDyncDimen.
     */
    private static final int[] SIMPLE_ATTRS = new int[]{android.R.attr.textColor, android.R.attr.background, android.R.attr.src, android.R.attr.colorControlActivated};

    /**
     * Entries hold the view only through a WeakReference, so this map does not keep views alive,
     * but entries stay until clear or until replaced by a view with the same hash.
     */
    private HashMap<Integer, ThemeViewEntry> themeViews = new HashMap<>();
    /**
     * Weak references to views or objects that want onThemeChanged calls; applyTheme iterates them
     * and clear empties the set.
     */
    private HashSet<WeakReference<ThemeChangeListener>> themeChangeListeners = new HashSet<>();
    /**
     * Given the first chance to create every view in onCreateView.
     */
    private LayoutInflater.Factory delegateFactory = null;
    public LayoutInflater inflater;
    /**
     * Reused by every createViewByName call, so its two slots are overwritten on each creation.
     */
    final Object[] constructorArgs = new Object[2];
    /**
     * Bound to the main looper so deferred dynamic-attribute application runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ThemeLayoutInflaterFactory(LayoutInflater layoutInflater, LayoutInflater.Factory delegateFactory) {
        inflater = layoutInflater;
        this.delegateFactory = delegateFactory;
    }

    /**
     * Fallback creation through LayoutInflater.createView, used only for themed views that
     * createViewByName could not build. A bare "View" tries android.view. first; other bare names
     * try android.widget. and then android.webkit.; dotted names are created as given. Any
     * exception ends the attempt and returns null.
     */
    private View createViewFromTag(Context context, String name, AttributeSet attrs) {
        View view = null;
        try {
            if (-1 == name.indexOf('.')) {
                if ("View".equals(name)) {
                    view = inflater.createView(name, "android.view.", attrs);
                }
                if (view == null) {
                    view = inflater.createView(name, "android.widget.", attrs);
                }
                if (view == null) {
                    view = inflater.createView(name, "android.webkit.", attrs);
                }
            } else {
                view = inflater.createView(name, null, attrs);
            }
            // Hands this factory's inflater to a themed activity.
            if (context instanceof ThemeFragmentActivity) {
                ((ThemeFragmentActivity) context).setlayoutInflater(inflater);
            }
        } catch (Exception e) {
            view = null;
        }
        return view;
    }

    /**
     * Resolves the constructor from the cache, or loads the class through AppState's class loader
     * with the prefix prepended and caches its constructor under the bare name. It then
     * instantiates the view with (context, attrs); any failure returns null instead of throwing.
     */
    private View createViewByName(String name, String prefix, Context context, AttributeSet attrs) {
        Constructor<? extends View> constructor = CONSTRUCTORS.get(name);

        try {
            if (null == constructor) {
                Class<? extends View> clazz = AppState.getClassLoader().loadClass(
                        null != prefix ? prefix + name : name)
                        .asSubclass(View.class);
                constructor = clazz.getConstructor(CONSTRUCTOR_SIGNATURE);
                constructor.setAccessible(true);
                CONSTRUCTORS.put(name, constructor);
            }

            constructorArgs[0] = context;
            constructorArgs[1] = attrs;

            View view = constructor.newInstance(constructorArgs);
            // A ViewStub inflates its layout later, so it is given this inflater to keep its later
            // inflation going through the same inflater; setLayoutInflater exists only from Jelly
            // Bean onward.
            if (view instanceof ViewStub) {
                final ViewStub viewStub = (ViewStub) view;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    viewStub.setLayoutInflater(inflater);
                }
            }
            return view;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Walks every attribute of the view and collects ThemeAttrEntity objects from four sources: a
     * style attribute expanded through a TypedArray, direct resource references on supported
     * attribute names, dyncVisible, and dyncBackground. Each entity is stamped with the view's
     * mode bits. The result becomes one tracked entry, applied immediately if the active theme
     * matches.
     */
    private void parseThemeAttributes(Context context, AttributeSet attrs, final View view, int mode) {
        List<ThemeAttrEntity> entityList = new ArrayList<ThemeAttrEntity>();

        // Read from the custom theme namespace; it selects DYNC_ATTRS or SIMPLE_ATTRS and is also
        // passed to isSupportedAttr, so dimension and padding attributes count only when it is
        // true.
        boolean enableDyncDimen = attrs.getAttributeBooleanValue("http://schemas.android.com/android/theme", "enableDyncDimen", false);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            String attrValue = attrs.getAttributeValue(i);
            // For a style, obtainStyledAttributes resolves values from both the style and the tag.
            // Each index present in the TypedArray is mapped back to an attribute name for
            // ThemeEntityFactory.
            if (attrName.equals("style")) {
                TypedArray ta = context.obtainStyledAttributes(attrs, enableDyncDimen ? DYNC_ATTRS : SIMPLE_ATTRS);
                for (int s = 0; s < ta.getIndexCount(); s++) {
                    int index = ta.getIndex(s);

                    // Cases follow DYNC_ATTRS positions, e.g. index 2 is src and 7 is
                    // colorControlActivated; in SIMPLE_ATTRS index 3 is colorControlActivated.
                    switch (index) {
                        case 0:
                            attrName = "textColor";
                            break;
                        case 1:
                            attrName = "background";
                            break;
                        case 2:
                            attrName = "src";
                            break;
                        // Index 3 is layout_width in DYNC_ATTRS but colorControlActivated in
                        // SIMPLE_ATTRS.
                        case 3:
                            attrName = enableDyncDimen ? "layout_width" : "colorControlActivated";
                            break;
                        case 4:
                            attrName = "layout_height";
                            break;
                        case 5:
                            attrName = "paddingTop";
                            break;
                        case 6:
                            attrName = "paddingBottom";
                            break;
                        case 7:
                            attrName = "colorControlActivated";
                            break;
                    }
                    try {
                        // A result of 0 means the value is not a resource reference, for example a
                        // literal color, so nothing is recorded for it.
                        int resId = ta.getResourceId(index, 0);
                        if (resId != 0 && ThemeEntityFactory.isSupportedAttr(attrName, enableDyncDimen)) {
                            ThemeAttrEntity mAttr = ThemeEntityFactory.get(context, attrName, resId);
                            if (mAttr != null) {
                                mAttr.mode = mode;
                                entityList.add(mAttr);
                            }
                        }
                    } catch (Resources.NotFoundException e) {
                        LogUtil.e(e);
                    }
                }

                ta.recycle();
            } else if (ThemeEntityFactory.isSupportedAttr(attrName, enableDyncDimen) && attrValue.startsWith("@")) {
                try {
                    int id = Integer.parseInt(attrValue.substring(1));
                    ThemeAttrEntity mAttr = ThemeEntityFactory.get(context, attrName, id);
                    if (mAttr != null) {
                        mAttr.mode = mode;
                        entityList.add(mAttr);
                    }
                } catch (NumberFormatException e) {
                    LogUtil.e(e);
                } catch (Resources.NotFoundException e) {
                    LogUtil.e(e);
                }
            } else if (attrName.equals("dyncVisible") && attrValue.startsWith("@")) {
                try {
                    // Drops the first 9 characters of the value and looks up the rest as an
                    // integer resource name in the app package; getIdentifier yields 0 when no
                    // such name exists.
                    int id = context.getResources().getIdentifier(attrValue.substring(9), "integer",
                            context.getPackageName());
                    ThemeAttrEntity mAttr = ThemeEntityFactory.get(context, attrName, id);
                    if (mAttr != null) {
                        mAttr.mode = mode;
                        entityList.add(mAttr);
                    }
                    // The themed integer is applied as visibility right away, but only when it
                    // equals VISIBLE, INVISIBLE or GONE; any other value leaves the view's
                    // visibility unchanged.
                    int visible = ThemeManager.getInstance().getInteger(id);
                    if (visible == View.VISIBLE || visible == View.INVISIBLE || visible == View.GONE) {
                        view.setVisibility(visible);
                    }
                } catch (NumberFormatException e) {
                    LogUtil.e(e);
                } catch (Resources.NotFoundException e) {
                    LogUtil.e(e);
                }
            } else if (attrName.equals("dyncBackground") && attrValue.startsWith("@")) {
                try {
                    // Drops the first 8 characters and looks up the rest as a string resource name
                    // in the app package.
                    int id = context.getResources().getIdentifier(attrValue.substring(8), "string",
                            context.getPackageName());
                    ThemeAttrEntity mAttr = ThemeEntityFactory.get(context, attrName, id);
                    if (mAttr != null) {
                        mAttr.mode = mode;
                        entityList.add(mAttr);
                    }
                } catch (NumberFormatException e) {
                    LogUtil.e(e);
                } catch (Resources.NotFoundException e) {
                    LogUtil.e(e);
                }
            }
        }

        // Views that produced no themable attributes are not tracked at all.
        if (entityList.size() > 0) {
            final ThemeViewEntry entry = new ThemeViewEntry();
            entry.viewRef = new WeakReference<View>(view);
            entry.attrs = entityList;
            entry.mode = mode;
            // A view whose hashCode equals an earlier view's replaces that view's entry.
            themeViews.put(view.hashCode(), entry);

            final ThemeManager manager = ThemeManager.getInstance();
            // Applied at creation only when a non-default theme is active and its bit is in the
            // view's mode. For example, a view with mode 6 (night|skin) under theme mode 2 gives 6
            // & 2 = 2 and is applied, while under mode 1 it gives 0 and is skipped.
            if (!manager.isDefaultTheme() && (manager.getThemeMode() & mode) != 0) {
                entry.applyImmedialte(false);
                if (enableDyncDimen && entry.hasDyncAttr()) {
                    // Dynamic attributes are applied 5 ms later on the main handler rather than in
                    // the same pass as the other attributes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            entry.applyDyncAttr(false);
                        }
                    }, 5);
                }
            }
        }
    }

    /**
     * Registers a themed attribute on a view created in code. It reuses the entry under the view's
     * hash or creates one, forces mode 7 so every theme kind affects it, refreshes the weak
     * reference, appends the attribute, and applies the entry with forceRefresh true. Nothing
     * happens when the entity lookup yields null or the view is null.
     */
    public void addThemeView(Context context, View view, String attrName, int resId) {
        ThemeAttrEntity mAttr = ThemeEntityFactory.get(context, attrName, resId);
        if (mAttr != null && view != null) {
            ThemeViewEntry entry = themeViews.get(view.hashCode());
            if (entry == null) {
                entry = new ThemeViewEntry();
                themeViews.put(view.hashCode(), entry);
            }

            entry.mode = 7;
            entry.viewRef = new WeakReference<View>(view);
            entry.attrs.add(mAttr);

            entry.apply(true);
        }
    }

    /**
     * Re-applies every tracked entry with the given flag. Listeners are always told true, whatever
     * forceRefresh is, and cleared references are skipped.
     */
    public void applyTheme(boolean forceRefresh) {
        if (themeViews != null && themeViews.size() > 0) {
            for (ThemeViewEntry entry : themeViews.values()) {
                entry.apply(forceRefresh);
            }
        }

        if (themeChangeListeners != null) {
            for (WeakReference<ThemeChangeListener> ref : themeChangeListeners) {
                if (ref != null && ref.get() != null) {
                    ref.get().onThemeChanged(true);
                }
            }
        }
    }

    /**
     * Calls clear on each entry and drops all listeners; the themeViews map keeps its entries.
     */
    public void clear() {
        if (themeViews != null && themeViews.size() > 0) {
            for (ThemeViewEntry entry : themeViews.values()) {
                entry.clear();
            }
        }

        if (themeChangeListeners != null) {
            themeChangeListeners.clear();
        }
    }

    /**
     * Creation order: the delegate factory, then reflection by name, and then, only for themed
     * views, createViewFromTag. Returning null lets LayoutInflater create the view by its own
     * means.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        View view = null;
        // 首先交由Factory的onCreateView方法
        // 用于setFactory时创建的View优先扩展
        if (null != delegateFactory) {
            view = delegateFactory.onCreateView(name, context, attrs);
        }

        // Read before creation. When it is absent or empty, the view is returned untracked, even
        // if null.
        String mThemeMode = attrs.getAttributeValue("http://schemas.android.com/android/theme", "themeMode");
        if (null == view) {
            if (-1 == name.indexOf('.')) {
                // 没有"."意味着是系统的Widget
                for (String prefix : WIDGET_PACKAGE_PREFIXES) {
                    try {
                        view = createViewByName(name, prefix, context, attrs);
                    } catch (Exception e3) {
                        // 如果没找到，则捕获异常留至下一循环尝试
                        continue;
                    }
                }
            } else {
                // 否则，可能是自定义的View
                view = createViewByName(name, null, context, attrs);
            }
        }

        if (TextUtils.isEmpty(mThemeMode)) {
            // 没有注册换肤属性
            return view;
        } else {
            // A themed view must exist to be tracked, so creation is retried through
            // createViewFromTag, and null is returned if that also fails.
            if (null == view) {
                view = createViewFromTag(context, name, attrs);
                if (view == null) {
                    return view;
                }
            }

            // Names are separated by "|", so "night|skin" gives 2 | 4 = 6. "all" sets 7, which
            // later names cannot change, and unknown names add nothing; a mode of 0 still records
            // entries but never matches a theme at creation.
            String[] modes = mThemeMode.split("\\|");

            // 1: color, 2: night, 4: skin, 7: all
            int mode = 0;
            for (int i = 0; i < modes.length; i++) {
                if ("night".equals(modes[i])) {
                    mode |= 2;
                } else if ("color".equals(modes[i])) {
                    mode |= 1;
                } else if ("skin".equals(modes[i])) {
                    mode |= 4;
                } else if ("all".equals(modes[i])) {
                    mode = 7;
                }
            }
            parseThemeAttributes(context, attrs, view, mode);

            // Such views are tracked weakly for applyTheme. They also receive onThemeChanged(true)
            // immediately when the active non-default theme matches their mode bits.
            if (view instanceof ThemeChangeListener) {
                ThemeChangeListener listener = (ThemeChangeListener) view;
                this.themeChangeListeners.add(new WeakReference<ThemeChangeListener>(listener));

                ThemeManager manager = ThemeManager.getInstance();
                if (!manager.isDefaultTheme() && (manager.getThemeMode() & mode) != 0) {
                    listener.onThemeChanged(true);
                }
            }
        }

        return view;
    }

    /**
     * Registers a listener and notifies it at once, whatever the current theme is. Each call adds
     * a new WeakReference, so a listener registered twice is notified twice.
     */
    public void addThemeView(ThemeChangeListener listener) {
        if (listener != null) {
            themeChangeListeners.add(new WeakReference<ThemeChangeListener>(listener));
            listener.onThemeChanged(true);
        }
    }

    /**
     * The parent view is ignored, and creation goes through the three-argument overload.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return onCreateView(name, context, attrs);
    }
}
