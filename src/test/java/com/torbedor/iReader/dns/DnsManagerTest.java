package com.torbedor.iReader.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torbedor.stubserver.StandInServer;
import com.torbedor.stubserver.StandInServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * DnsManager fetches its backup host config from the stand-in (the mirror hosts are pointed at it
 * by the "reader.server" setting). The stand-in signs with its own key, so DnsConfigParser's
 * signature check refuses the config and no URL is rewritten.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsManagerTest {

    @Rule
    public final StandInServerRule standIn = new StandInServerRule();

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = standIn.get();
    }

    @Test
    public void configWithForeignSignatureIsFetchedAndRefused() throws Exception {
        File conf = server.file("dnsconf.json");
        FileOutputStream out = new FileOutputStream(conf);
        out.write(("{\"replacd_domains\":[{\"domain\":\"api.example\",\"replace_type\":0,"
                + "\"backups\":[\"backup.example\"]}]}").getBytes("UTF-8"));
        out.close();

        DnsManager.getInstance().startDnsCheck();
        boolean fetched = false;
        for (int i = 0; i < 100 && !fetched; i++) {
            for (StandInServer.Request r : server.requests()) {
                fetched |= r.path.equals("/cloudconf/confs") && r.query.contains("random=");
            }
            Thread.sleep(100);
        }
        assertTrue("config not fetched", fetched);
        Thread.sleep(500);
        assertNull(DnsManager.getInstance().getBackupBean());
        assertEquals("http://api.example/a?b=1", DnsManager.getInstance().getFixedUrl("http://api.example/a?b=1"));
    }
}
