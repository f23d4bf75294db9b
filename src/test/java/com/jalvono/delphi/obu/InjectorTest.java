/*
 * Checks that after Device.prepare(), RoboGuice's injector for the Robolectric application yields
 * a DelphiRequestHelper, and that asking it for the RequestHelper interface gives that very
 * object.
 */
package com.jalvono.delphi.obu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The build's resources load, and the app's injector is built from roboguice_modules.
 */
@RunWith(RobolectricTestRunner.class)
public class InjectorTest {

    @Test
    public void injectorFromModulesResourceGivesRequestHelper() {
        Device.prepare();
        DelphiRequestHelper helper = RoboGuice.getInjector(RuntimeEnvironment.getApplication())
                .getInstance(DelphiRequestHelper.class);
        assertNotNull(helper);
        // assertSame rather than assertEquals: the interface lookup must resolve to the same
        // single instance as the concrete class, not to an equal copy or a second object.
        assertSame(helper, RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(RequestHelper.class));
    }
}
