/*
 * Sets one base URL, then reads every non-final static String field of UrlBuilder and UrlConstants
 * by reflection. Each must start with the base plus a slash, equal the base, or equal the bare
 * host. After that it spot-checks URLs built at call time, the report host, and DNS routing of a
 * mirror host.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.net.DnsUtils;
import com.torbedor.report.ReportManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The setting "reader.server" points every server address at one server: each address of
 * UrlBuilder and UrlConstants, the report hosts and the DNS-config mirrors.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void everyAddressFollowsTheSetting() throws Exception {
        String base = "http://127.0.0.1:7999";
        // The base is passed with a trailing slash, and the fields are expected to start with base
        // + "/".
        UrlBuilder.setBaseUrl(base + "/");
        int checked = 0;
        for (Class<?> c : new Class<?>[] {UrlBuilder.class, UrlConstants.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() != String.class || !Modifier.isStatic(f.getModifiers())
                        || Modifier.isFinal(f.getModifiers())) {
                    continue;
                }
                f.setAccessible(true);
                String value = (String) f.get(null);
                assertTrue(c.getSimpleName() + "." + f.getName() + " = " + value,
                        value.startsWith(base + "/") || value.equals(base) || value.equals("127.0.0.1"));
                checked++;
            }
        }
        // Requiring more than 50 checked fields stops the test from passing when the filter above
        // matches almost nothing.
        assertTrue(checked > 50);
        assertTrue(UrlBuilder.getVoiceAlbumInfoUrl(1).startsWith(base + "/"));
        assertTrue(UrlBuilder.appendURLParam(UrlBuilder.URL_CHAP_FEE + "7").startsWith(base + "/"));
        assertEquals(base + "/", ReportManager.getRadomHost());
        DnsManager.getInstance(); // names the mirror hosts
        // Routing swaps the mirror host for the base but keeps the path and query, as with
        // /cloudconf/confs?random=1 here.
        assertEquals(base + "/cloudconf/confs?random=1",
                DnsUtils.route("https://domain01.mirror01.example/cloudconf/confs?random=1"));
    }
}
