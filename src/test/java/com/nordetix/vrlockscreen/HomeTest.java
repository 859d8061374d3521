/*
 * Launches the home screen under Robolectric and checks the path from the bundled sources.json to
 * the clicks: the service start, the list contents, the VrSource in the preview intent, the
 * settings intent and the two analytics log lines.
 */
package com.nordetix.vrlockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.nordetix.vrlockscreen.activity.MainActivity;
import com.nordetix.vrlockscreen.activity.PreviewActivity;
import com.nordetix.vrlockscreen.activity.SettingsActivity;
import com.nordetix.vrlockscreen.bean.VrSource;
import com.nordetix.vrlockscreen.service.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherListsCatalogAndOpensPreviewAndSettings() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Launching with no service running must start LockScreenService.
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ListView list = activity.findViewById(R.id.lv_sources);
        // The count and the names come from the catalog in assets, so editing the catalog changes
        // these expectations.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Blue sky", list.getAdapter().getItem(0));
        // Position 2 is the third catalog entry.
        shadowOf(list).performItemClick(2);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        VrSource source = (VrSource) preview.getSerializableExtra(PreviewActivity.EXTRA_SOURCE);
        assertEquals("Night lights", source.getName());
        assertTrue(source.isFromNet());
        // A network source's picUri must already carry the catalog's server prefix.
        assertEquals("http://localhost:8000/net1.png", source.getPicUri());

        activity.findViewById(R.id.tv_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Both EventUtil calls are expected under the MobclickAgent log tag, the item click first
        // and settings second.
        assertEquals("Home:Home_3", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
        assertEquals("Home:Home_ setting", ShadowLog.getLogsForTag("MobclickAgent").get(1).msg);
    }
}
