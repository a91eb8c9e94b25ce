/*
 * Checks whether the companion package com.elsavo.photosync is installed and how new it is, then
 * adapts the screen to match. A missing or outdated package brings up a dialog offering to install
 * or update it, and the install button's label is set to update or open. Installing and updating
 * both open a store page, chosen by whichever installer delivered this app. hideLauncher disables
 * this activity's own component.
 */
package com.elsavo.photosync.fullfeatured;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.photosync_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(false);
        actionbar.setTitle(""); // Hide title
        final Button install = findViewById(R.id.install);

        // Main app not installed or too old?
        int version = getPhotoSyncVersion();
        // A result of 0 comes from getPhotoSyncVersion when the package lookup fails, so it stands
        // for not installed; the button keeps its layout label in this branch.
        if (version==0) {
            new MaterialDialog.Builder(this)
                    .title(R.string.main_app_missing)
                    .content(R.string.main_app_missing_content)
                    .positiveText(R.string.install_main_app)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Passing null works because installMainApp never reads its View
                            // argument.
                            installMainApp(null);
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        } else if (version <= 1338) {
            // Any version code from 1 through 1338 counts as too old; for example 1338 lands here,
            // while 1339 falls through to the open label.
            install.setText(R.string.update_main_app);
            new MaterialDialog.Builder(this)
                    .title(R.string.main_app_old)
                    .content(R.string.main_app_old_content)
                    .positiveText(R.string.update_main_app)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            installMainApp(null);
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
        } else {
            install.setText(R.string.open_main_app);
        }
    }

    public String supportedStore()
    {
        // getInstallerPackageName returns null when no installer was recorded, such as for a
        // sideloaded install, and that maps to "None".
        String installer =  getPackageManager().getInstallerPackageName(getPackageName());
        if(installer== null)
        {
            return "None";
        }
        else if(installer.equals("com.android.vending"))
        {
            return "Playstore";
        }
        else if(installer.equals("com.amazon.venezia"))
        {
            return "Amazon";
        }
        else
            return "None";
    }


    public Uri getStoreURL(String sku)
    {
        if(supportedStore().equals("Amazon"))
        {
            return Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+sku);
        }
        else if(supportedStore().equals("Playstore"))
        {
            return Uri.parse("market://details?id="+sku);
        }
        return Uri.parse("market://details?id="+sku);
    }

    public void installMainApp(View v) {
        // The sku passed is the companion app's package name, so the opened page is that app's
        // store listing.
        startActivity(new Intent(Intent.ACTION_VIEW, getStoreURL("com.elsavo.photosync")));
    }

    public void hideLauncher(View v) {
        // Disabling this activity's component stops it from resolving, removing its launcher entry
        // if it has one; DONT_KILL_APP keeps the running process alive through the change.
        getPackageManager().setComponentEnabledSetting(getComponentName(),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private int getPhotoSyncVersion() {
        int versionCode = 0;
        try {
            // GET_META_DATA is requested, but only versionCode is read from the result.
            PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo("com.elsavo.photosync", PackageManager.GET_META_DATA);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Stays 0 when NameNotFoundException is caught, which onCreate reads as a missing app.
        return versionCode;
    }

}
