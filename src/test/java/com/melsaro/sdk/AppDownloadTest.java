/*
 * Robolectric tests of app downloads and storage and phone permissions. A click yields the intent
 * for AriaDownloadService; start() runs that service, which downloads the apk from the server to
 * the path DownloadUtil derives, reports tracking, posts notifications and starts the installer
 * from the application context. The tests check the saved bytes, the install intent, the
 * notification titles and the server hits. onAndroid9 sets the SDK level to P around the
 * permission checks and restores it, together with ADSetting's permissionCheck.
 */
package com.melsaro.sdk;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.activity.AskDialogActivity;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.ADSetting;
import com.melsaro.sdk.core.config.MercuryAD;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.model.DownloadAdModel;
import com.melsaro.sdk.core.net.NetworkRequestUtil;
import com.melsaro.sdk.core.widget.PermissionExplainDialog;
import com.melsaro.sdk.downloads.AriaDownloadService;
import com.melsaro.sdk.downloads.DownloadUtil;
import com.melsaro.sdk.util.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App download (job 12) and permissions (job 16). */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest extends SdkTestBase {

    /**
     * The apk link that the download ads carry; the saved file's path is derived from it.
     */
    private static final String APK = "http://raddus.ads.example/media/app.apk";

    /**
     * Requests two click-download ads: index 0 links the apk directly, and index 1 is resolved
     * through /gdt first.
     */
    private AdModel ad(int index) {
        return new NetworkRequestUtil().requestAd("click-download", 2, activity).get(index);
    }

    /** Clicks the ad; the intent of the service that it starts. */
    private Intent click(AdModel model) throws Exception {
        // The service is not always started by the time adDidClick returns, so
        // getNextStartedService is polled; the one-slot array lets the lambda keep the intent it
        // finds.
        new AdController(activity).adDidClick(new HashMap<String, Integer>(), model, new View(activity));
        Intent[] service = new Intent[1];
        waitFor("the download service", () -> (service[0] = shadowOf(activity).getNextStartedService()) != null);
        return service[0];
    }

    private static void start(Intent service) {
        // Creates a new service instance and delivers one start command with start id 1; a second
        // call runs a fresh instance on the same intent.
        Robolectric.buildService(AriaDownloadService.class, service).create().startCommand(0, 1);
    }

    private Intent installIntent() {
        // The installer and the confirm dialog are started from the application context, so they
        // are read from the application's shadow rather than the activity's.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private byte[] apk() throws Exception {
        // The apk bytes as the server holds them, read from the project directory for a
        // byte-for-byte comparison.
        return Files.readAllBytes(new File("stubs/adserver/inventory/media/app.apk").toPath());
    }

    private File downloaded() {
        return new File(DownloadUtil.getDownloadFilePath(activity, APK));
    }

    @Test
    public void clickDownloadsTheApkAndStartsTheInstaller() throws Exception {
        Intent service = click(ad(0));
        start(service);

        // downloadtk at the start, downloadedtk at the end
        waitFor("the download", () -> server.hits("/track/downloaded").size() == 1);
        assertEquals(2, server.hits("/track/download").size());
        // The saved file must equal the served apk exactly.
        assertArrayEquals(apk(), Files.readAllBytes(downloaded().toPath()));
        // The install intent views the saved file's path with the apk mime type.
        Intent install = installIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(downloaded().getAbsolutePath(), install.getData().getPath());

        // the notification's tap installs again
        Notification done = notifications().get(0);
        assertEquals("应用下载成功，点击安装", done.extras.getString(Notification.EXTRA_TITLE));
        // Sending the notification's pending intent goes through the main looper, so the looper is
        // idled before the new install intent is read.
        done.contentIntent.send();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(downloaded().getAbsolutePath(), installIntent().getData().getPath());

        // a file already complete is installed without a second download
        start(service);
        assertEquals(downloaded().getAbsolutePath(), installIntent().getData().getPath());
        assertEquals(1, server.hits("/media/app.apk").size());
    }

    @Test
    public void aFailingAnswerIsOnlyAFailure() throws Exception {
        // The server answers the apk with 404; the only results are a failure notification and no
        // download report.
        server.answer("/media/app.apk", 404);
        start(click(ad(0)));
        waitFor("the failure", () -> !notifications().isEmpty()
                && "应用下载失败，请稍后重试".equals(notifications().get(0).extras.getString(Notification.EXTRA_TITLE)));
        assertEquals(0, server.hits("/track/download").size());
    }

    @Test
    public void anIncompleteFileIsDownloadedAgain() throws Exception {
        Intent service = click(ad(0));
        // A three-byte file at the download path does not count as complete: the service downloads
        // again and replaces it with the full apk.
        downloaded().getParentFile().mkdirs();
        Files.write(downloaded().toPath(), new byte[]{1, 2, 3});
        start(service);
        waitFor("the download", () -> installIntent() != null);
        assertArrayEquals(apk(), Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void theConfirmDialogAsksFirst() throws Exception {
        // An intent built by hand with downloadConfirm set, so the service asks before it
        // downloads.
        DownloadAdModel model = new DownloadAdModel();
        model.link = APK;
        model.downloadConfirm = true;
        Intent service = new Intent(activity, AriaDownloadService.class).putExtra("download_ad_model", model);

        // The same intent is started twice, cancel first and then ok, so each round starts a new
        // dialog activity.
        for (int button : new int[]{R.id.tv_cancel, R.id.tv_ok}) {
            start(service);
            Intent ask = shadowOf(activity.getApplication()).getNextStartedActivity();
            // The dialog activity is built from the started intent so that its buttons can be
            // clicked.
            AskDialogActivity dialog = Robolectric.buildActivity(AskDialogActivity.class, ask).setup().get();
            dialog.findViewById(button).performClick();
            assertTrue(dialog.isFinishing());
            // the download's first notification comes only after ok
            assertEquals(button == R.id.tv_ok, !notifications().isEmpty());
        }
        waitFor("the download after ok", () -> installIntent() != null);
        // Only the ok round fetched the apk.
        assertEquals(1, server.hits("/media/app.apk").size());
    }

    @Test
    public void aGdtLinkIsResolvedFirstAndTheMarketWinsWhenAsked() throws Exception {
        // The second ad's click calls /gdt once; the service's model then holds the resolved apk
        // link and a download tracking url with the click id from that answer.
        Intent service = click(ad(1));
        assertEquals(1, server.hits("/gdt").size());
        DownloadAdModel model = (DownloadAdModel) service.getSerializableExtra("download_ad_model");
        assertEquals(APK, model.link);
        assertEquals("http://raddus.ads.example/track/download?ad=gdt&clickid=gdt-click-1", model.downloadtk.get(0));

        AdModel market = ad(0);
        // With jumpAppMarket set and a package name, the click opens the market details page for
        // that package and starts no download service.
        market.jumpAppMarket = true;
        market.package_name = "com.example.app";
        new AdController(activity).adDidClick(new HashMap<String, Integer>(), market, new View(activity));
        assertEquals("market://details?id=com.example.app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void permissionsAreAskedFor() {
        // Under Android 9 the storage check requests PermissionUtil.STORAGE with RC_STORAGE_PERM.
        onAndroid9(() -> PermissionUtil.checkStoragePermission(activity));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionUtil.RC_STORAGE_PERM, request.requestCode);
        assertArrayEquals(PermissionUtil.STORAGE, request.requestedPermissions);

        // The explain dialog's apply button dismisses it and requests the phone permission alone
        // with RC_PHONE_PERM.
        Dialog explain = new PermissionExplainDialog(activity, "title", "desc", Manifest.permission.READ_PHONE_STATE);
        explain.show();
        explain.findViewById(R.id.btn_mdp_apply).performClick();
        assertFalse(explain.isShowing());
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionUtil.RC_PHONE_PERM, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
    }

    @Test
    public void permissionBranches() {
        String phone = Manifest.permission.READ_PHONE_STATE;
        // Android 10 and above asks for nothing
        assertFalse(PermissionUtil.checkPhonePermission(activity));
        onAndroid9(() -> {
            // With permissionCheck off, the phone check returns false and no storage request is
            // made; the null check further down covers these calls as well.
            ADSetting.getInstance().permissionCheck = false;
            assertFalse(PermissionUtil.checkPhonePermission(activity));
            PermissionUtil.checkStoragePermission(activity);
            ADSetting.getInstance().permissionCheck = true;
            // denied before (the system would explain): not asked again
            for (String perm : new String[]{phone, PermissionUtil.STORAGE[0], PermissionUtil.STORAGE[1]}) {
                // Marks each permission as one the system would explain, the state left after an
                // earlier denial.
                shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
            }
            assertFalse(PermissionUtil.checkPhonePermission(activity));
            PermissionUtil.checkStoragePermission(activity);
            assertNull(shadowOf(activity).getLastRequestedPermission());
            // an OAID already known, or the permission granted: not asked
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(phone, false);
            // With an OAID saved, the phone check returns false and asks for nothing.
            MercuryAD.setOAID(activity, "oaid-1");
            assertFalse(PermissionUtil.checkPhonePermission(activity));
            assertNull(shadowOf(activity).getLastRequestedPermission());
            // Once the permission is granted, the check returns true, still without any request.
            shadowOf(activity.getApplication()).grantPermissions(phone);
            assertTrue(PermissionUtil.checkPhonePermission(activity));
            assertNull(shadowOf(activity).getLastRequestedPermission());
        });
    }

    /** Runs the check as on Android 9, where the SDK still asks for these permissions. */
    private static void onAndroid9(Runnable check) {
        // SDK_INT is a static final field, so it is set to P by reflection and restored in
        // finally; permissionCheck is reset there too, so later tests see the real level and the
        // default setting.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            check.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
            ADSetting.getInstance().permissionCheck = true;
        }
    }
}
