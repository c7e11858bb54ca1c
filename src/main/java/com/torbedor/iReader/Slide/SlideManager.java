/*
 * Holds the app-wide slide configuration as a lazily created singleton. Construction parses slide
 * data, falling back to the bundled slide_config.xml asset, and later server responses passed to
 * onParse replace it under the object's lock. After each successful server parse, plugin URLs and
 * versions in the first group are raised from the bundled asset when the asset lists a higher
 * version for the same name, and the listener then receives the new groups. A second path reads a
 * ranking config, decides from a per-user cached value and its date whether to fetch, and stores
 * the fetched ranking before notifying the listener. The PDF plugin version is compared with a
 * stored version to maintain a persisted update flag.
 */
package com.torbedor.iReader.Slide;

import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.tools.FileUtil;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.TimeUtil;
import com.torbedor.iReader.utils.ReflexUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SlideManager {
    // 滑动数据
    private ArrayList<SlideGroup> slides;
    /**
     * Volatile so the unlocked read in getInstance sees a fully constructed instance written by
     * another thread.
     */
    private static volatile SlideManager instance;

    private SlideListener mListener;
    // 标志是否需要强制刷新Slide数据标志
    private boolean isNeedForceRefresh = false;
    private AtomicBoolean mIsFirstParser = new AtomicBoolean(true);
    private String bannerURL;

    /**
     * Parsing happens here, so the first getInstance call performs the asset read and parse.
     */
    private SlideManager() {
        loadConfig();
    }

    public static SlideManager getInstance() {
        if (instance == null) {
            synchronized (SlideManager.class) {
                // Checked again inside the lock so two threads that both passed the first check
                // create only one instance.
                if (instance == null) {
                    instance = new SlideManager();
                }
            }
        }
        return instance;
    }

    public void onParse(String result, final String url) {
        // An empty result is dropped, and url reaches the parser as its config URL.
        if (TextUtils.isEmpty(result)) return;
        parseSlideData(result, url);
    }

    /**
     * 解析体验书城排行榜信息，联网请求排行榜数据后解析，这里只负责请求和解析所以，具体请求参见{@link SlideManager#requestExperienceRanking(String)}
     *
     * @param result 从服务器拉取slide配置返回的json
     */
    public void onParseExperienceConfig(String result) {
        if (StringUtil.isEmptyNull(result)) return;
        checkExperienceRanking(result);
    }

    public void requestExperienceRanking(String jsonURL) {
        if (StringUtil.isEmptyNull(jsonURL)) return;
        HttpChannel httpChannel = new HttpChannel();
        httpChannel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int what, Object msg) {
                switch (what) {
                    // Only event code 5 is handled, with msg read as the response text; any other
                    // code is ignored.
                    case 5:
                        String recordResult = (String) msg;
                        if (StringUtil.isEmptyNull(recordResult)) return;
                        try {
                            JSONObject jo = new JSONObject(recordResult);
                            // A missing rankingTW yields 0, which is still cached and reported.
                            long experienceRanking = jo.optLong("rankingTW");
                            String userName = AccountManager.getInstance().getUserName();
                            // Cached per user as the ranking, a dot, then getDateYMD, e.g. ranking
                            // 42 becomes "42." followed by today's date; checkExperienceRanking
                            // splits on that dot to read the date back.
                            SocketPreferences.getInstance().setString("experience_ranking_" + userName,
                                    experienceRanking + "." + TimeUtil.getDateYMD());
                            if (mListener != null) {
                                mListener.onExperienceRanking(experienceRanking + "");
                            }
                        } catch (JSONException e) {
                            LogUtil.e(e);
                        }
                        break;

                }
            }
        });

        httpChannel.getUrlString(UrlBuilder.appendURLParamNoSign(jsonURL));
    }

    /**
     * 检测体验书城排行榜信息是否需要请求
     *
     * @param result 从服务器拉取slide配置返回的json
     */
    private void checkExperienceRanking(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            // With no time field the default "0" makes any positive getDateH value pass the later
            // comparison.
            final String updateTime = jo.optString("time", "0");
            final String jsonUrl = jo.optString("url", "");
            String userName = AccountManager.getInstance().getUserName();
            String experienceRanking = SocketPreferences.getInstance().getString("experience_ranking_" + userName, "");
            //上一次没拉去过用户等级，请求
            if (StringUtil.isEmptyNull(experienceRanking)) {
                requestExperienceRanking(jsonUrl);
            } else if (experienceRanking.contains(".")) {
                // The ranking part is a long and holds no dot, so index 1 is the saved date.
                String date = experienceRanking.split("\\.")[1];
                //保存的数据不是今天的，请求
                if (TimeUtil.compareYMD(TimeUtil.getDateYMD(), date) != 0) {
                    requestExperienceRanking(jsonUrl);
                } else if (Integer.decode(TimeUtil.getDateH()) > Integer.decode(updateTime)) {//当前时间已过保存信息的更新时间
                    requestExperienceRanking(jsonUrl);
                }//else 不请求
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    /**
     * 更新用户账号额外信息
     */
    public void updateAccountExtInfo() {
        ReflexUtil.updateAccountExtInfo();
    }

    public void setSlideListener(SlideListener listener) {
        // Same monitor as the synchronized parseSlideData, so the listener cannot change while a
        // parse is notifying it.
        synchronized (SlideManager.this) {
            this.mListener = listener;
        }
    }

    private void loadConfig() {
        InputStream br = null;
        InputStream in = null;
        try {
            // The parser receives flag false for response text and true when it parses the bundled
            // asset.
            boolean flag = false;
            String result = "";
            String configURL = null;
            if (!StringUtil.isEmptyNull(result)) {
                JSONObject object = new JSONObject(result);
                result = object.optString("data", "");
                configURL = object.optString("testConfig", "");
            } else {
                result = null;
            }
            if (AppState.debugToastEnabled) {
                LogUtil.D("字节tts", "result:" + "\n" + "testConfig:" + configURL);
            }
            if (!StringUtil.isEmptyNull(result) && !result.equalsIgnoreCase("ok")) {
                br = new ByteArrayInputStream(result.getBytes("UTF-8"));
            }
            SlideParser parser = new SlideParser();
            // On success, slides and bannerURL are taken from the parser before mergeVersions runs
            // the same parser over the asset.
            if (parser.onParser(br, flag, configURL)) {
                slides = parser.getArrayList();
                bannerURL = parser.getBannerURL();
                in = AppState.getAppContext().getAssets().open("slide_config.xml");
                mergeVersions(in, parser, configURL);
            } else {
                // A failed parse falls back to the bundled asset with flag true.
                br = AppState.getAppContext().getAssets().open("slide_config.xml");
                flag = true;
                if (parser.onParser(br, flag, configURL)) {
                    slides = parser.getArrayList();
                    bannerURL = parser.getBannerURL();
                }
            }
            // Runs only when nothing above threw.
            RedSlideManager.getInstance().init();
        } catch (Exception e) {
            LogUtil.e(e);
            // The fallback runs only if no stream had been opened before the failure; br is
            // reassigned so the finally block closes the asset stream.
            if (br == null) {
                try {
                    br = AppState.getAppContext().getAssets().open("slide_config.xml");
                    SlideParser fallbackParser = new SlideParser();
                    if (fallbackParser.onParser(br, true, null)) {
                        slides = fallbackParser.getArrayList();
                        bannerURL = fallbackParser.getBannerURL();
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            FileUtil.close(br);
            FileUtil.close(in);
        }

    }

    public String getBannerURL() {
        return bannerURL;
    }

    /**
     * Returns 0 for null or non-numeric text, e.g. "1.2b" becomes 0, so such a server version
     * loses to any positive asset version.
     */
    private double parseVersion(String version) {
        double resultVersion = 0;
        try {
            resultVersion = Double.parseDouble(version);
        } catch (Exception e) {
        }
        return resultVersion;
    }

    /**
     * Returns the children of the first row of group i, or null if the list is empty, the group is
     * null or has no rows, or that row is null; the emptiness check also keeps an index of -1 from
     * reaching get.
     */
    private List<SlideRowChildren> getRowChildren(List<SlideGroup> list, int i) {
        List<SlideRowChildren> childes = null;
        if (isNotEmpty(list)) {
            SlideGroup group = list.get(i);

            if (group != null && isNotEmpty(group.rows)) {
                SlideRow row = group.rows.get(0);
                if (row != null)
                    childes = row.mArrayList;
            }
        }
        return childes;
    }

    /**
     * Edits the server children in place, copying URL and version from the asset where names match
     * and the asset version is higher.
     */
    private void mergeVersions(InputStream in, SlideParser parser, String configURL) {
        if (parser.onParser(in, true, configURL)) {
            ArrayList<SlideGroup> oldXmlSlides = parser.getArrayList();
            // Server side uses the first row of group 0, asset side the first row of the last
            // group.
            List<SlideRowChildren> childrenOldXml = getRowChildren(slides, 0);
            List<SlideRowChildren> childrenNativeXml = getRowChildren(oldXmlSlides, oldXmlSlides.size() - 1);
            if (childrenOldXml != null && childrenNativeXml != null) {
                for (int i = 0; i < childrenOldXml.size(); i++) {
                    SlideRowChildren childrenOld = childrenOldXml.get(i);
                    for (int j = 0; j < childrenNativeXml.size(); j++) {
                        SlideRowChildren childrenNew = childrenNativeXml.get(j);
                        // Example: server 1.2 and asset 1.5 under the same name copies the asset
                        // URL and 1.5; equal versions keep the server entry.
                        if (isNewerVersion(childrenOld, childrenNew)) {
                            childrenOld.mURL = childrenNew.mURL;
                            childrenOld.mVersion = childrenNew.mVersion;
                        }
                    }
                }
            }

        }
    }

    private boolean isNotEmpty(List list) {
        return list != null && list.size() > 0;
    }

    /**
     * True only when both children are non-null, share the same non-empty name, and the first
     * one's parsed version is strictly lower.
     */
    private boolean isNewerVersion(SlideRowChildren childerOld, SlideRowChildren childrenNew) {
        boolean newer = false;
        if (childerOld == null || childrenNew == null
                || TextUtils.isEmpty(childerOld.mName) || TextUtils.isEmpty(childrenNew.mName)
                || !childerOld.mName.equals(childrenNew.mName))
            return newer;
        double server_version = parseVersion(childerOld.mVersion);
        double native_version = parseVersion(childrenNew.mVersion);
        if (server_version < native_version) {
            newer = true;
        }
        return newer;
    }

    /**
     * Synchronized on the instance, so concurrent responses replace slides one at a time.
     */
    private synchronized void parseSlideData(String result, String configURL) {
        InputStream br = null;
        InputStream in = null;
        try {
            boolean flag = false;
            if (!StringUtil.isEmptyNull(result)) {
                // "ok" in any letter case counts as nothing to parse and leaves the current slides
                // untouched.
                if (result.equalsIgnoreCase("ok")) return;
                br = new ByteArrayInputStream(result.getBytes("UTF-8"));
                SlideParser slideParser = new SlideParser();
                if (slideParser.onParser(br, flag, configURL)) {
                    bannerURL = slideParser.getBannerURL();
                    slides = slideParser.getArrayList();
                    in = AppState.getAppContext().getAssets().open("slide_config.xml");
                    mergeVersions(in, slideParser, configURL);
                    // The listener hears only about parses that succeeded; a failure keeps the
                    // previous slides.
                    if (mListener != null) {
                        mListener.onSlide(slideParser.getArrayList());
                    }
                }

            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            FileUtil.close(br);
            FileUtil.close(in);
        }
    }

    /**
     * Writes only on the main thread; calls from other threads are dropped without notice.
     */
    public synchronized void setData(ArrayList<SlideGroup> data) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            slides = data;
        }
    }

    public synchronized ArrayList<SlideGroup> getData() {
        // Off the main thread this returns null even when slides exist.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return slides;
        }
        return null;
    }

    public void setNeedForceRefresh(boolean isNeedForceRefresh) {
        this.isNeedForceRefresh = isNeedForceRefresh;
    }

    public boolean isNeedForceRefresh() {
        return isNeedForceRefresh;
    }

    // pdf以及需要更新的逻辑
    public void getPDFUpdateInfo() {
        // Any throwable, such as a non-numeric plugin version, is logged and leaves the stored
        // flag as it was.
        try {
            SlideRow slideiRow = getInstance().getPluginList();
            if (slideiRow != null) {
                ArrayList<SlideRowChildren> slideRowChildren = slideiRow.mArrayList;
                if (slideRowChildren != null) {
                    for (SlideRowChildren children : slideRowChildren) {
                        // Only the first child named pluginwebdiff_pdf, in any letter case, is
                        // checked.
                        if ("pluginwebdiff_pdf".equalsIgnoreCase(children.mName)) {
                            float configVersion = SocketPreferences.getInstance().getFloat("pdf_new_plug_version", 0.0f);
                            float netVersion = Float.parseFloat(children.mVersion);
                            // Strictly newer, e.g. net 2.0 against stored 1.5, sets the flag,
                            // while equal or older clears it; with nothing stored the default 0.0
                            // lets any positive version set it.
                            if (netVersion > configVersion) {
                                getInstance().setPdfNeedUpdate(true);
                            } else {
                                getInstance().setPdfNeedUpdate(false);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Throwable throwable) {
            LogUtil.e(throwable);
        }
    }


    /**
     * Scans groups and then rows in order and returns the first plugin row, or null when none
     * exists or slides is null.
     */
    public SlideRow getPluginList() {
        int groupCount = 0;
        if (slides != null) {
            groupCount = slides.size();
        }
        for (int i = 0; i < groupCount; i++) {
            SlideGroup slideGroup = slides.get(i);
            int rowSize = 0;
            if (slideGroup != null) {
                rowSize = slideGroup.rows.size();
            }
            for (int j = 0; j < rowSize; j++) {
                SlideRow slideRow = slideGroup.rows.get(j);
                if (slideRow.isPlugin()) {
                    return slideRow;
                }
            }
        }
        return null;
    }

    public boolean isPdfNeedUpdate() {
        // Persisted flag that reads false until getPDFUpdateInfo or setPdfNeedUpdate writes it.
        return SocketPreferences.getInstance().getBoolean("pdf_update", false);
    }

    public void setPdfNeedUpdate(boolean update) {
        SocketPreferences.getInstance().setBoolean("pdf_update", update);
    }
}
