package com.pritevo.anycam;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TestRule;

/** Base of the tests that drive the app against the server stand-in: each test starts as a new process of the app. */
public abstract class AppServerTest {
    protected GlnkApplication app;
    @Rule
    public final TestRule pushWork = AppTestSupport.endsPushWork();

    @BeforeClass
    public static void server() {
        AppTestSupport.startServer();
    }

    @Before
    public void newProcess() {
        app = AppTestSupport.freshApp();
    }
}
