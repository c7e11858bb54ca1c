/*
 * Sends feedback reports and task-completion notices to remote servers. report accepts at most
 * three reports per ReportField name per day, keeping the day and count in SocketPreferences. On a
 * ThreadPool worker it then builds the field's collector reflectively, asks it for a Severity and
 * hands it to the sender that ReportSenderFactory picks. getRadomHost supplies the base URL that
 * the silent open-book uploader also posts to. reportTaskFinish appends signed parameters to the
 * task URL and ignores the response.
 */
package com.torbedor.report;

import com.torbedor.iReader.DB.SocketPreferences;
import com.torbedor.iReader.account.AccountManager;
import com.torbedor.iReader.account.AccountTask;
import com.torbedor.iReader.app.UrlBuilder;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.LogUtil;
import com.torbedor.iReader.tools.TimeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.report.collector.OpenBookSilentUploader;
import com.torbedor.report.collector.base.CollectorBase;
import com.torbedor.report.report.ReportField;
import com.torbedor.report.report.ReportSender;
import com.torbedor.report.report.ReportSenderFactory;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ReportManager {

    /**
     * Each candidate host ends with a slash, so a path can be appended directly.
     */
    private static final String[] hostUrls =
            new String[] { "http://domain01.host-one.example/", "http://domain02.host-one.example/", "http://domain01.host-two.example/"};

    /**
     * 随机获取域名
     */
    public static String getRadomHost() {
        // The setting "reader.report.server" (else "reader.server") points reports at a server on
        // this machine instead of the hosts above.
        String server = System.getProperty("reader.report.server", System.getProperty(UrlBuilder.SERVER_KEY));
        // A configured server takes precedence over the random pick, and a missing trailing slash
        // is added so paths join the same way as with the built-in hosts.
        if (server != null && server.length() > 0) {
            return server.endsWith("/") ? server : server + "/";
        }
        // nextInt(3) yields 0 to 2, one index per host entry.
        int rand = (new Random()).nextInt(3);
        return hostUrls[rand];
    }

    /**
     * 根据反馈入口上报。 同一入口每天上报不超过3条。
     *
     * @param rf 反馈入口
     * @param params 参数
     */
    public static synchronized void report(final ReportField rf, final Map<String, String> params) {
        // Null input is dropped before any daily counter is touched.
        if (rf == null || params == null) {
            return;
        }
        // Code 2 reports also go to the silent uploader, and this happens before the daily limit
        // is checked.
        if (rf.getCode() == 2) {
            // 点击开书后进行快速并且静默上传
            OpenBookSilentUploader.getInstance().post(params);
        }
        String date = SocketPreferences.getInstance().getString("day_report_time_" + rf.getName(), "");
        // When the stored day differs from today, the day is replaced and the count reset, so the
        // limit applies per calendar day and per field name.
        if (TimeUtil.compareYMD(TimeUtil.getDateYMD(), date) != 0) {
            SocketPreferences.getInstance().setString("day_report_time_" + rf.getName(), TimeUtil.getDateYMD());
            SocketPreferences.getInstance().setInt("day_report_count_" + rf.getName(), 0);
        }
        int dayCount = SocketPreferences.getInstance().getInt("day_report_count_" + rf.getName(), 0);
        if (dayCount >= 3) {
            return;
        }
        // The slot is counted before the background work runs, so a report that later fails still
        // uses one of the three.
        SocketPreferences.getInstance().setInt("day_report_count_" + rf.getName(), ++dayCount);
        ThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The collector class needs a public (ReportField, Map) constructor; it
                    // receives the caller's own params map, not a copy made here.
                    CollectorBase collector =
                            rf.getCollector().getConstructor(ReportField.class, Map.class).newInstance(rf, params);
                    // check() runs before send, and its Severity chooses the sender; a null sender
                    // means nothing is sent.
                    ReportSender sender = ReportSenderFactory.create(collector.check());
                    if (sender != null) {
                        sender.send(collector);
                    }
                } catch (NoSuchMethodException e) {
                    LogUtil.e("NoSuchMethodException", e);
                } catch (InstantiationException e) {
                    LogUtil.e("InstantiationException", e);
                } catch (IllegalAccessException e) {
                    LogUtil.e("IllegalAccessException", e);
                } catch (InvocationTargetException e) {
                    LogUtil.e("InvocationTargetException", e);
                } catch (Throwable e) {
                    LogUtil.e("Exception", e);
                }
            }
        });
    }

    /**
     * Built once from UrlBuilder.baseUrl when the class is initialised.
     */
    private static final String taskFinishUrl = UrlBuilder.baseUrl + "/zycl/api/task/finish/normal";

    /**
     * 上报任务完成
     */
    public static void reportTaskFinish(int typeId, int subTypeId, int pageType, long amount) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("usr", AccountManager.getInstance().getUserName());
        param.put("typeId", "" + typeId);
        param.put("subTypeId", "" + subTypeId);
        param.put("pageType", "" + pageType);
        param.put("amount", "" + amount);

        // addSignParam receives the map only after every task field has been put.
        AccountTask.addSignParam(param);
        HttpChannel channel = new HttpChannel();
        // The listener ignores every event, so the outcome is neither checked nor retried.
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int what, Object msg) {
            }
        });
        // The common URL parameters are added first, then the encoded task map is joined with &.
        String post = UrlBuilder.appendURLParam(taskFinishUrl) + "&" + Util.getUrledParamStr(param);
        channel.getUrlString(post);
    }
}
