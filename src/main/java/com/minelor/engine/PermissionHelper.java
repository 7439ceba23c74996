package com.minelor.engine;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.system.DebugUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runs the runtime permission flow that gates game start-up and the camera feature. All state is
 * static and shared by both flows.
 */
public class PermissionHelper {
    private static boolean g_permissionsGranted = false;
    /**
     * Stays true until the first full grant, so initAndStart runs at most once per process.
     */
    private static boolean g_GameIsCreateState = true;
    /**
     * True while a handleStart call is waiting on permissions; onAllPermissionsGranted uses it to
     * resume the start.
     */
    private static boolean g_bNeedOnStartCallback = true;
    /**
     * One-shot camera callbacks. They are cleared after a final grant or denial, so each runs at
     * most once per request.
     */
    private static Runnable g_onGrantedCallback = null;
    private static Runnable g_onDeniedCallback = null;

    /**
     * Appends the permission only when it is not yet granted. Needs GameActivity.instance to be
     * set.
     */
    public static void addIfNotGranted(List<String> permissions, String permission) {
        if (ActivityCompat.checkSelfPermission(GameActivity.instance, permission) != PackageManager.PERMISSION_GRANTED) {
            DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","permission:" + permission +" not Granted!");
            permissions.add(permission);
        }
    }

    /**
     * The list depends on the channel. Storage is asked only on "huawei". Phone state is asked on
     * every channel except gplay, arab and samsung. onRequestPermissionsResult repeats these same
     * rules, so change both together.
     */
    public static void requestPermissions() {
        // Check for permissions first...
        DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","CheckPermissionForAndroid_M Start");

        final List<String> querypermissions = new ArrayList<>();
        if(CommonUtils.getChannel().equals("huawei")) {
            addIfNotGranted(querypermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(CommonUtils.getChannel().equals("gplay") || 
        CommonUtils.getChannel().equals("arab") || 
        CommonUtils.getChannel().equals("samsung"))) {
            addIfNotGranted(querypermissions, Manifest.permission.READ_PHONE_STATE);
        }

        // Request code 124 routes the answer to the general branch of onRequestPermissionsResult.
        // With nothing missing, start-up goes on at once.
        if(querypermissions.size() > 0) {
            String[] permissions = querypermissions.toArray( new String[querypermissions.size()] );

            for (int i = 0; i< permissions.length; ++i) {
                DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","permission " + permissions[i] + " must be request!");
            }
            // Start a dialog requesting the permissions we need
            ActivityCompat.requestPermissions(GameActivity.instance, permissions,124);
        } else {
            DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","No Permission Need to Request!!");
            onAllPermissionsGranted();
        }
    }

    /**
     * The camera feature's entry point: onGranted or onDenied runs once with the answer.
     */
    public static void requestCameraPermission(Runnable onGranted, Runnable onDenied) {
        g_onGrantedCallback = onGranted;
        g_onDeniedCallback = onDenied;
        requestCameraPermission();
    }

    /**
     * Uses request code 125 so the answer reaches the camera branch.
     */
    public static void requestCameraPermission() {
        final List<String> querypermissions = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(GameActivity.instance, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            DebugUtil.LogDebug("QRScanUtils", "permission:android.permission.CAMERA not Granted!");
            querypermissions.add(Manifest.permission.CAMERA);
        }
        if(querypermissions.size() > 0) {
            String[] permissions = querypermissions.toArray( new String[querypermissions.size()] );
            // Start a dialog requesting the permissions we need
            ActivityCompat.requestPermissions(GameActivity.instance, permissions,125);
        } else {
            // Already granted: the granted callback runs straight away, and both callbacks are
            // cleared.
            if (g_onGrantedCallback != null) {
                g_onGrantedCallback.run();
            }
            g_onGrantedCallback = null;
            g_onDeniedCallback = null;
        }
    }

    /**
     * request_type 1 retries the general request; any other value retries the camera request.
     * Neither dialog can be cancelled, so the user must press OK.
     */
    public static void showRationaleDialog(String reason, boolean rationaleShown, final int request_type) {
        String description = "";
        if(!rationaleShown){
            description = GameActivity.instance.getResources().getString(AppResources.StringIds.ask_for_permission_again);
        } else {
            description = GameActivity.instance.getResources().getString(AppResources.StringIds.ask_for_permission);
        }

        // With rationaleShown true, the system can still show the prompt, so OK asks again.
        // Otherwise the prompt will no longer appear, and OK sends the user to system settings.
        if (rationaleShown) {
            new AlertDialog.Builder(GameActivity.instance, AppResources.style.MyAlertDialogStyle)
                    .setTitle(AppResources.StringIds.permission_is_denied)
                    .setMessage(description)
                    .setPositiveButton(AppResources.StringIds.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (request_type == 1) {
                                        requestPermissions();
                                    } else {
                                        requestCameraPermission();
                                    }
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();

        } else {
            new AlertDialog.Builder(GameActivity.instance, AppResources.style.MyAlertDialogStyle)
                    .setTitle(AppResources.StringIds.permission_is_denied)
                    .setMessage(description)
                    .setPositiveButton(AppResources.StringIds.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Tries this app's details page first and falls back to the
                                    // app list if that fails. The activity is finished either way.
                                    try {
                                        String packageName = GameActivity.instance.getPackageName();
                                        Intent settingsIntent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                                        settingsIntent.setData( Uri.parse( "package:" + packageName) );
                                        GameActivity.instance.startActivity(settingsIntent);
                                        GameActivity.instance.finish();

                                    } catch ( Exception e) {
                                        Intent settingsIntent = new Intent( Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS );
                                        GameActivity.instance.startActivity(settingsIntent);
                                        GameActivity.instance.finish();
                                    }
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    /**
     * Unknown permissions get an empty label.
     */
    public static String getPermissionLabel(String permission) {
        String label = "";

        if (permission.contentEquals(Manifest.permission.GET_ACCOUNTS)) {
            label = "Google account";
        } else if (permission.contentEquals(Manifest.permission.READ_PHONE_STATE)) {
            label = "phone state";
        } else if (permission.contentEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            label = "external storage";
        } else if (permission.contentEquals(Manifest.permission.CAMERA)) {
            label = "camera";
        }

        return label;
    }

    public static void onAllPermissionsGranted() {
        DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","onPermissionAllOK");
        g_permissionsGranted = true;

        // The create-state flag is cleared before initAndStart, so a second grant never starts the
        // game twice.
        if (g_GameIsCreateState) {
            DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","g_GameIsCreateState == true");
            g_GameIsCreateState = false;
            GameActivity.instance.initAndStart();
        }

        if (g_bNeedOnStartCallback) {
            DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","g_bNeedOnStartCallback == true");
            onStartCallback();
        }
    }

    /**
     * Before the grant, this marks the start as pending and lets onAllPermissionsGranted finish it
     * later. Once past the create state, it also asks again.
     */
    public static void onStartCallback() {
        DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","onStartCallBack");
        if (g_permissionsGranted){
            g_bNeedOnStartCallback = false;
            GameActivity.instance.handleStart();
        } else {
            g_bNeedOnStartCallback = true;

            if (!g_GameIsCreateState) {
                requestPermissions();
            }
        }
    }

    /**
     * Makes the next onStartCallback check and request permissions again.
     */
    public static void resetPermissionsGranted() {
        g_permissionsGranted = false;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","onRequestPermissionsResult called !");
        if (requestCode == 124) {
            // The required permissions are seeded as granted because ones already held were not in
            // the request. Real results overwrite the seeds.
            HashMap<String,Integer> results = new HashMap<>();
            if (CommonUtils.getChannel().equals("huawei")) {
                results.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,PackageManager.PERMISSION_GRANTED);
            }

            if (!(CommonUtils.getChannel().equals("gplay") || 
            CommonUtils.getChannel().equals("arab") || 
            CommonUtils.getChannel().equals("samsung"))) {
                results.put(Manifest.permission.READ_PHONE_STATE,PackageManager.PERMISSION_GRANTED);
            }

            // Assumes grantResults is index-aligned with permissions.
            for(int i=0; i<permissions.length; i++){
                results.put(permissions[i],grantResults[i]);
                DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","permissions:" + permissions[i]+ " " + ((grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "granted" : "denied"));

            }

            // Only channel-required permissions decide the outcome. A channel that needs neither
            // permission counts as fully granted.
            boolean allgrant = true;
            if (CommonUtils.getChannel().equals("huawei")) {
                if (results.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    allgrant = true;
                } else {
                    allgrant = false;
                }
            }

            if (!(CommonUtils.getChannel().equals("gplay") || 
            CommonUtils.getChannel().equals("arab") || 
            CommonUtils.getChannel().equals("samsung"))) {
                if(allgrant && results.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    allgrant = true;
                } else {
                    allgrant = false;
                }
            }

            if (allgrant) {
                DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","All requesting permission granted !!!");

                onAllPermissionsGranted();
            } else {
                String reason = "";
                boolean rationaleShown = false;

                // Collects labels of every denied entry. One denied permission that can still show
                // a rationale is enough to offer a retry instead of settings.
                final Iterator<Map.Entry<String, Integer>> itr = results.entrySet().iterator();
                while (itr.hasNext()) {
                    Map.Entry<String, Integer> entry = itr.next();
                    String perm = entry.getKey();
                    Integer mode = entry.getValue();

                    if (mode != PackageManager.PERMISSION_GRANTED) {
                        reason += String.format(" %s ,", getPermissionLabel(perm));

                        boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(GameActivity.instance,perm);
                        if (showRationale) {
                            rationaleShown = true;
                        }
                    }
                }

                // Drops the trailing comma, e.g. " phone state , camera ," becomes " phone state ,
                // camera ". This branch always holds a denied entry, so a comma is always there.
                reason = reason.substring(0,reason.lastIndexOf(','));

                showRationaleDialog(reason, rationaleShown,1);
            }
        } else if (requestCode == 125) {
            HashMap<String,Integer> cam_results = new HashMap<>();
            // Seeded as granted, then overwritten by the real result when the system returns one.
            cam_results.put(Manifest.permission.CAMERA,PackageManager.PERMISSION_GRANTED);

            for(int i=0; i<permissions.length; i++){
                cam_results.put(permissions[i],grantResults[i]);
                DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","permissions:" + permissions[i]+ " " + ((grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "granted" : "denied"));

            }

            if (cam_results.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                DebugUtil.LogDebug("TFF-AndroidMPermissionHelper","CAMERA requesting permission granted !!!");

                if (g_onGrantedCallback != null) {
                    g_onGrantedCallback.run();
                }
                g_onGrantedCallback = null;
                g_onDeniedCallback = null;
            } else {
                String reason = "";
                boolean rationaleShown = false;

                if (cam_results.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    reason = getPermissionLabel(Manifest.permission.CAMERA);
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(GameActivity.instance,Manifest.permission.CAMERA);
                    if (showRationale) {
                        rationaleShown = true;
                    }
                }

                showRationaleDialog(reason, rationaleShown,2);
                // When a retry is offered, the callbacks are kept for the second answer. Otherwise
                // the denial is final, so the denied callback runs and both are cleared.
                if (!rationaleShown) {
                    if (g_onDeniedCallback != null) {
                        g_onDeniedCallback.run();
                    }
                    g_onGrantedCallback = null;
                    g_onDeniedCallback = null;
                }
            }
        }
    }

}
