package com.torbedor.stubserver;

import com.torbedor.iReader.app.AppState;
import com.torbedor.iReader.app.UrlBuilder;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

/**
 * One test's stand-in server: before the test the app's context is set, a server is started on a
 * new data folder and UrlBuilder points at it; after the test the server stops and the folder is
 * removed. A rule runs before the test class's own @Before methods and after its @After methods.
 */
public class StandInServerRule extends ExternalResource {
    private final TemporaryFolder tmp = new TemporaryFolder();
    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        tmp.create();
        AppState.application = RuntimeEnvironment.getApplication();
        AppState.setmAppContext(RuntimeEnvironment.getApplication());
        server = new StandInServer(tmp.newFolder("data")).start(0);
        UrlBuilder.setBaseUrl(server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        tmp.delete();
    }

    public StandInServer get() {
        return server;
    }

    /** Whether the server has had a request for this path. */
    public boolean requested(String path) {
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path)) {
                return true;
            }
        }
        return false;
    }
}
