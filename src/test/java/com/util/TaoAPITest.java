/*
 * Checks two TaoAPI helpers against Robolectric's application: the channel read from manifest
 * meta-data, and a per-install id kept in shared preferences.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaoAPITest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void channelComesFromTheManifestAndIsEmptyWithoutIt() {
        assertEquals("mi", TaoAPI.getChannel(app));
        // Removes UMENG_CHANNEL from the package's live meta-data, so getChannel must give an
        // empty string rather than null.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("UMENG_CHANNEL");
        assertEquals("", TaoAPI.getChannel(app));
    }

    @Test
    public void uniqueIdIsMadeOnceAndKept() {
        String id = TaoAPI.getUniqueID(app);
        // The id is 32 lowercase hex characters. It is the same on the second call and is stored
        // in the "Album" preferences under "uuid".
        assertEquals(true, id.matches("[0-9a-f]{32}"));
        assertEquals(id, TaoAPI.getUniqueID(app));
        assertEquals(id, app.getSharedPreferences("Album", 0).getString("uuid", null));
    }
}
