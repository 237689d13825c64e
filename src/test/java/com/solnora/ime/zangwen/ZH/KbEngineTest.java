/*
 * Checks the KB engine's lifecycle around the input method service. Any instance left by an
 * earlier test is destroyed and cleared first, so the state checked comes from this service start.
 * The singleton must then be stable, the system initialised, and a repeat KB init answered with
 * 401. After onDestroy the system must be down and a repeat release answered with 400.
 */
package com.solnora.ime.zangwen.ZH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solnora.ime.zangwen.OpenWnnZHCN;
import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.api.kb.HciCloudKb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The input method starts the KB engine; onDestroy releases it and the system.
 */
@RunWith(RobolectricTestRunner.class)
public class KbEngineTest {
    @Test
    public void serviceStartsKbAndDestroyReleases() {
        if (HciCloudKbActivity.mInstance != null) {
            HciCloudKbActivity.mInstance.onDestroy();
            HciCloudKbActivity.mInstance = null;
        }
        Robolectric.setupService(OpenWnnZHCN.class);
        HciCloudKbActivity kb = HciCloudKbActivity.getInstance();
        assertSame(kb, HciCloudKbActivity.getInstance());
        assertTrue(HciCloudSys.isInitialized());
        assertEquals(401, HciCloudKb.hciKbInit("initCapKeys=kb.local.chinese"));

        kb.onDestroy();
        assertFalse(HciCloudSys.isInitialized());
        assertEquals(400, HciCloudKb.hciKbRelease());
    }
}
