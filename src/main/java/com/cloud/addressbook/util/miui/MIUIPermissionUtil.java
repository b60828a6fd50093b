/*
 * Helps a Xiaomi device user reach the screen where this app's permissions are granted, and tests
 * whether an app-ops permission is allowed. Device detection relies on Build.MANUFACTURER alone.
 * isOpAllowed consults app ops, through a reflective AppOpsManager call, or an application flag
 * only when that detection succeeds. goPermissionPage builds the security-center intent and checks
 * that it resolves before starting it. A getprop reader returns one system property line.
 */
package com.cloud.addressbook.util.miui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.cloud.addressbook.util.logutil.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class MIUIPermissionUtil {
    private static final String TAG = "MIUIPermissionUtil";

    public static boolean isMIUI(){
        String manufacturer = Build.MANUFACTURER;
        System.out.println("Build.MANUFACTURER = "+manufacturer);
        // The match is exact and case-sensitive, so any other spelling of the manufacturer counts
        // as not Xiaomi.
        if(manufacturer.equals("Xiaomi")){
            LogUtil.showE("this is a xiaomi device");
            return true;
        }else{
            LogUtil.showE("this isn't  a xiaomi device");
            return false;
        }
    }
    /**
     * Returns the first output line of getprop for the property, or null if the process cannot be
     * run or prints nothing; a null or empty name falls back to the MIUI version-name property.
     */
    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            if(TextUtils.isEmpty(propName)) {
                propName = "ro.miui.ui.version.name";
            }
                // getprop runs as a separate process, and only its standard output is read,
                // through a 1024-char buffer.
                java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
                input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
                line = input.readLine();
                input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    /**
     * Builds an explicit intent for the security center's permission editor, passing the package
     * in extra_pkgname; goPermissionPage checks through isIntentAvailable whether it resolves.
     */
    @SuppressLint("InlinedApi")
    private static Intent getAppSettingIntent(String pkgName){
        Intent intent= new Intent();
        try{
            LogUtil.showE("try get permission page");
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", pkgName);
        }catch(ActivityNotFoundException e){
            LogUtil.showE("can't get permission page,go app info page");
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", pkgName, null);
            intent.setData(uri);
        }
        return intent;
    }
    /**
     * Any device that isMIUI rejects yields true without any check, so false can only come from a
     * Xiaomi device.
     */
    public static boolean isOpAllowed(Context context){
        // On MIUI, KITKAT and above are checked via AppOps op 24; older versions via the application flag
        boolean canAccess = true;
        int version = Build.VERSION.SDK_INT;
        if(isMIUI()){
            if(version >= Build.VERSION_CODES.KITKAT){
                canAccess = checkOp(context,24);
            }else if((context.getApplicationInfo().flags & (1 << 27)) == 0){
                canAccess = false;
            }
        }
        return canAccess;
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) by reflection with the caller's uid and this
     * app's package, and is true only when the result is MODE_ALLOWED; any reflection or
     * invocation error, or an SDK below 19, yields false.
     */
    @TargetApi(19)
    private static boolean checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= 19) {
            AppOpsManager manager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class<AppOpsManager> clazz = AppOpsManager.class;
                Method method = clazz.getMethod("checkOp", int.class, int.class, String.class);
                // Binder.getCallingUid returns this process's own uid when no binder call is being
                // served, so outside IPC the op is checked for this app itself.
                int result = (Integer)method.invoke(manager, op, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Below API 19 cannot invoke!");
        }
        return false;
    }

    /**
     * Falls back to the system app details page when the MIUI permission editor does not resolve;
     * starts nothing when neither resolves.
     */
    public static void goPermissionPage(Activity context, String pkgName) {
        Intent intent=getAppSettingIntent(pkgName);
        boolean isIntentAvailable = isIntentAvailable(context,intent);
        if(isIntentAvailable){
            context.startActivity(intent);
        }else{
            LogUtil.showE("no this activity");
            intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", pkgName, null));
            if(isIntentAvailable(context,intent)){
                context.startActivity(intent);
            }
        }
    }
    /**
     * True when at least one activity resolves the intent; an empty query result means
     * startActivity would find no target.
     */
    private static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list =  packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

}
