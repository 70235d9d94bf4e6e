/*
 * Asks the user for runtime permissions and passes the answers back through PermissionCallback.
 * checkPermission picks camera plus media or storage permissions by SDK level, adds fine location
 * on the first run only, and requests whichever are not yet granted under REQ_PERMISSION_CODE.
 * checkLocationPermission requests fine location alone under REQ_LOC_PERMISSION_CODE. The host
 * activity must forward its onRequestPermissionsResult to this class, which then either shows a
 * non-cancelable dialog or calls the matching callback method. The first-run flag is kept through
 * LocalCacheData.
 */
package com.welvodor.happyrail.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * Request codes that onRequestPermissionsResult uses to tell a general request from a
     * location-only one. They must not clash with other request codes the host activity uses.
     */
    public static final int REQ_PERMISSION_CODE = 10001;
    public static final int REQ_LOC_PERMISSION_CODE = 10002;
    static final String TAG = "PermissionUtil";
    private Activity activity;
    private PermissionCallback callback;
    private LocalCacheData localCacheData;

    public PermissionUtil(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // LocalCacheData is built on the activity, so the first-run flag lives in the same
        // preferences file as the other cached values.
        this.localCacheData = new LocalCacheData(activity);
    }

    /**
     * Returns true when nothing had to be requested, which includes SDK levels below M, where the
     * outer checks skip all the work. False means a system prompt was started and the answer will
     * arrive later in onRequestPermissionsResult.
     */
    public boolean checkPermission() {
        // 권한 설정
        Log.d(TAG, "check permission...");
        boolean needPermission = false; // 권한이 필요한지 확인하는 flag
        // An unset flag reads as true. The first run also asks for ACCESS_FINE_LOCATION and clears
        // the flag; later runs leave location out.
        boolean isFirst = localCacheData.getBooleanConfig("PERMISSION_FIRST_FLAG", true);
        if (isFirst) {
            // The flag is cleared before any permission is checked, so later calls take the
            // non-first branch even if the user dismisses the prompt or the SDK is below M.
            localCacheData.setBooleanConfig("PERMISSION_FIRST_FLAG", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From TIRAMISU on, the three READ_MEDIA permissions are asked for in place of
                // READ_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // 필요한 권한을 배열로 넣는다.
                    String[] permissionArr = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    };
                    int size = permissionArr.length;
                    List<String> deniedPermissionList = new ArrayList<>();
                    for(int i=0; i < size; i++){
                        String permission =  permissionArr[i];
                        // Only ungranted permissions are collected. For example, if CAMERA is
                        // granted and the other four are not, four names go into the request.
                        if(ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                            deniedPermissionList.add(permission);
                            Log.d(TAG, "denied permission="+permission);
                        }
                    }
                    // When the list is empty nothing is requested, and needPermission stays false,
                    // so the method returns true.
                    if (deniedPermissionList.size() > 0) {
                        needPermission = true;
                        String[] deniedPermissions = deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
                        ActivityCompat.requestPermissions(this.activity, deniedPermissions, REQ_PERMISSION_CODE);
                    }
                }else{
                    // 필요한 권한을 배열로 넣는다.
                    String[] permissionArr = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    };
                    int size = permissionArr.length;
                    List<String> deniedPermissionList = new ArrayList<>();
                    for(int i=0; i < size; i++){
                        String permission =  permissionArr[i];
                        if(ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                            deniedPermissionList.add(permission);
                            Log.d(TAG, "denied permission="+permission);
                        }
                    }
                    if (deniedPermissionList.size() > 0) {
                        needPermission = true;
                        String[] deniedPermissions = deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
                        ActivityCompat.requestPermissions(this.activity, deniedPermissions, REQ_PERMISSION_CODE);
                    }
                }
            }
        }else{
            // Later runs check the same camera and media set without location; location can be
            // asked for separately through checkLocationPermission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // 필요한 권한을 배열로 넣는다.
                    String[] permissionArr = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO
                    };
                    int size = permissionArr.length;
                    List<String> deniedPermissionList = new ArrayList<>();
                    for(int i=0; i < size; i++){
                        String permission =  permissionArr[i];
                        if(ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                            deniedPermissionList.add(permission);
                            Log.d(TAG, "denied permission="+permission);
                        }
                    }
                    if (deniedPermissionList.size() > 0) {
                        needPermission = true;
                        String[] deniedPermissions = deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
                        ActivityCompat.requestPermissions(this.activity, deniedPermissions, REQ_PERMISSION_CODE);
                    }
                }else{
                    // 필요한 권한을 배열로 넣는다.
                    String[] permissionArr = new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                    int size = permissionArr.length;
                    List<String> deniedPermissionList = new ArrayList<>();
                    for(int i=0; i < size; i++){
                        String permission =  permissionArr[i];
                        if(ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED){
                            deniedPermissionList.add(permission);
                            Log.d(TAG, "denied permission="+permission);
                        }
                    }
                    if (deniedPermissionList.size() > 0) {
                        needPermission = true;
                        String[] deniedPermissions = deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
                        ActivityCompat.requestPermissions(this.activity, deniedPermissions, REQ_PERMISSION_CODE);
                    }
                }

            }
        }
        if (!needPermission) {
            return true;
        }
        return false;
    }

    /**
     * Must be called from the host activity's callback of the same name, with its arguments
     * unchanged. Request codes other than the two defined here are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(requestCode == REQ_PERMISSION_CODE) {
            Log.d(TAG, "permission size="+permissions.length+", grant's size="+grantResults.length);
            boolean permissionFlag = true;
            int i = 0;
            // Walks grantResults and reads each name from permissions by the counter i. A denial
            // of any permission other than ACCESS_FINE_LOCATION clears permissionFlag, so a
            // refused location does not block startup here.
            for(int result : grantResults) {
                String permission = permissions[i];
                Log.d(TAG, "##### permission=" + permission + ", granted=" + result);
                if (!permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        permissionFlag = false;
                    }
                    i++;
                }
            }

            // After a required denial, the dialog cannot be dismissed with back or an outside tap,
            // and its only button finishes the activity. permissionCallback runs only when every
            // non-location result was granted.
            if(!permissionFlag) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("예시앱")
                        .setMessage("앱을 사용하기 위해서 필수로 필요한 권한이 허용되어야 합니다. 설정>앱 에서 권한 허용 후 다시 실행해주세요.")
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                activity.finish();
                            }
                        });
                builder.show();
            }else{
                if(this.callback != null) {
                    this.callback.permissionCallback();
                }
            }
        }else if(requestCode == REQ_LOC_PERMISSION_CODE){
            // Here every result counts, so for the single fine-location request, one denial is
            // enough to report false.
            int i = 0;
            boolean permissionFlag = true;
            for(int result : grantResults) {
                Log.d(TAG, "##### REQ_LOC_PERMISSION_CODE permission=" + permissions[i] + ", granted=" + result);
                if(result != PackageManager.PERMISSION_GRANTED){
                    permissionFlag = false;
                }
                i++;
            }

            if(!permissionFlag) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("예시앱")
                        .setMessage("위치정보 기능을 사용하기 위해서 필수로 필요한 권한이 허용되어야 합니다. 설정>앱 에서 권한 허용 후 다시 실행해주세요.")
                        .setCancelable(false)
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            // The false result reaches the callback only once the user presses the
                            // dialog's button, not at the moment the result arrives.
                            public void onClick(DialogInterface dialog, int id) {
                                if(callback != null) {
                                    callback.permissionLocationCallback(false);
                                }
                            }
                        });
                builder.show();
            }else{
                if(this.callback != null){
                    this.callback.permissionLocationCallback(true);
                }
            }
        }
    }

    /**
     * Returns true whether or not a request was started. The real outcome arrives through
     * permissionLocationCallback once onRequestPermissionsResult handles REQ_LOC_PERMISSION_CODE.
     * If fine location is already granted, no request is made and this path fires no callback.
     */
    public boolean checkLocationPermission() {
        Log.d(TAG, "check location permission...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d(TAG, "access_find_location permission="+ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION));
            if (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] permissionArr = new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                };

                Log.d(TAG, "request permission....");
                ActivityCompat.requestPermissions(activity, permissionArr, REQ_LOC_PERMISSION_CODE);
            }
        }
        return true;
    }

    /**
     * Implemented by the caller to learn outcomes. permissionCallback runs once all general
     * permissions are granted, and permissionLocationCallback reports the result of the
     * location-only request.
     */
    public interface PermissionCallback{
        void permissionCallback();
        void permissionLocationCallback(boolean granted);
    }
}
