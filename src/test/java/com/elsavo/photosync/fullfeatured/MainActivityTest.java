/*
 * Robolectric tests for MainActivity: each one installs a fake main app at a chosen version code,
 * starts the activity from its launcher intent, then checks the install button label, the startup
 * dialog, the store links opened and launcher hiding. Tests call launch first because it sets the
 * activity field.
 */
package com.elsavo.photosync.fullfeatured;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String MARKET = "market://details?id=com.elsavo.photosync";

    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    private MainActivity activity;

    /**
     * Zero installs nothing, simulating a missing main app; a positive value registers that
     * version code before the activity starts, so the activity sees it during setup.
     */
    private Button launch(int mainAppVersion) {
        if (mainAppVersion > 0) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.elsavo.photosync";
            info.versionCode = mainAppVersion;
            shadowOf(pm).installPackage(info);
        }
        // setup runs the activity through to resumed, so any startup dialog is already showing on
        // return.
        activity = Robolectric.buildActivity(MainActivity.class,
                pm.getLaunchIntentForPackage(app.getPackageName())).setup().get();
        return activity.findViewById(R.id.install);
    }

    /**
     * Returns the latest dialog, failing unless its title matches the given resource.
     */
    private MaterialDialog dialog(int title) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(title), dialog.getTitleView().getText());
        return dialog;
    }

    @Test
    public void firstLaunchWithoutMainAppOffersItsStorePage() {
        assertEquals(app.getString(R.string.install_main_app), launch(0).getText().toString());
        assertEquals("", activity.getSupportActionBar().getTitle());
        MaterialDialog dialog = dialog(R.string.main_app_missing);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oldMainAppOffersUpdate() {
        // 1338 and 1339 straddle the version treated as current: 1338 gets the update label and
        // dialog, 1339 neither.
        assertEquals(app.getString(R.string.update_main_app), launch(1338).getText().toString());
        dialog(R.string.main_app_old);
    }

    @Test
    public void currentMainAppShowsNoDialog() {
        assertEquals(app.getString(R.string.open_main_app), launch(1339).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void installButtonOpensTheInstallingStoresPage() {
        Button install = launch(1339);
        // Pairs of installer and expected link; an unknown or null installer falls back to the
        // market link.
        for (String[] c : new String[][] {{"com.amazon.venezia", "http://www.amazon.com/gp/mas/dl/android?p=com.elsavo.photosync"},
                {"com.android.vending", MARKET}, {"org.other.store", MARKET}, {null, MARKET}}) {
            // Changing the installer between clicks on one activity shows the link is chosen at
            // click time.
            pm.setInstallerPackageName(activity.getPackageName(), c[0]);
            install.performClick();
            assertEquals(c[1], shadowOf(activity).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void hideButtonDisablesTheLauncherEntry() {
        ((ViewGroup) launch(1339).getParent()).getChildAt(2).performClick();
        // The hide button is found as the third child of the install button's parent, so
        // reordering that layout breaks this test.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(activity.getComponentName()));
    }
}
