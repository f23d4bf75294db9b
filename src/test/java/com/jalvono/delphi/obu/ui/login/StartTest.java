package com.jalvono.delphi.obu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvono.delphi.obu.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Host host;

    @Before
    public void launch() throws Exception {
        host = Host.launch();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void launcherShowsTheLoginPage() {
        assertEquals(LoginActivity.class, host.current().getClass());
        assertTrue(host.page(), host.page().contains("delphi.login("));
    }
}
