/*
 * Checks that the Robolectric application is ApplicationController and that an UPDATE action sent
 * through the Dispatcher changes ProductFavorStore's language. It also checks how the store
 * resolves server URLs, both for the default target and for a saved one.
 */
package com.ralbero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.miun.app.ApplicationController;

import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.ProductFavorStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    @Test
    public void applicationStartsAndADispatchedActionReachesItsStore() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationController);

        Action action = new Action(Action.ActionType.UPDATE);
        action.addData(ProductFavorStore.STORE_DATA_LANGUAGE, "zh_HK");
        Dispatcher.instance().dispatch(action);

        // The store may apply the action later, so the test polls for up to five seconds, running
        // main looper tasks between short sleeps. The final assert then reports a timeout.
        long end = System.currentTimeMillis() + 5000;
        while (!"zh_HK".equals(ProductFavorStore.instance().getLanguage()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("zh_HK", ProductFavorStore.instance().getLanguage());
    }

    @Test
    public void serversResolveFromBuildEnvironmentForTheDefaultAndASavedTarget() {
        ProductFavorStore store = ProductFavorStore.instance();
        // Clearing the saved target and calling reset makes lookUp resolve from the build
        // environment's defaults.
        PrefsHandler.instance().setTargetServer(ProductFavorStore.Target.UNDEFINED);
        store.reset();
        assertEquals("http://127.0.0.1:18080/api/", store.lookUp(ProductFavorStore.BuildProperty.ServerUrl));
        assertEquals("http://127.0.0.1:18080/dbapi/", store.lookUp(ProductFavorStore.BuildProperty.ApiUrl));

        store.setTargetServer(ProductFavorStore.Target.STAGING);
        store.reset();
        // The target set before reset survives it, and under this build environment STAGING
        // resolves to the same server URL as the default.
        assertEquals(ProductFavorStore.Target.STAGING, store.getTargetServer());
        assertEquals("http://127.0.0.1:18080/api/", store.lookUp(ProductFavorStore.BuildProperty.ServerUrl));
    }
}
