/*
 * Runs at launch to check runtime permissions, then walks the user through three push-consent
 * prompts before handing off to MainActivity and closing itself. Control moves through chained
 * dialog callbacks. The service-notice prompt leads to the advertising prompt, which leads to the
 * departure-alert prompt. Each answer is stored in LocalCacheData as "Y" or "N" under
 * FCM_TOKEN_BUY, FCM_TOKEN_EVENT or FCM_TOKEN_DEPART before the next prompt appears. On API 33 and
 * above the system POST_NOTIFICATIONS request gates the chain; below that, a stored flag lets the
 * chain run on the first launch only.
 */
package com.welvodor.happyrail;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.welvodor.happyrail.utils.AndroidUtils;
import com.welvodor.happyrail.utils.LocalCacheData;
import com.welvodor.happyrail.utils.PermissionUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashActivity extends AppCompatActivity implements PermissionUtil.PermissionCallback {
    static final String TAG = "SplashActivity";

    /**
     * Preference key marking that the consent chain has already been started on devices below API
     * 33; once it is true, later launches go straight to startMain.
     */
    static final String KEY_PUSH_POP_FLAG = "PUSH_POP_FLAG";

    private PermissionUtil permissionUtil;

    /**
     * Registered in a field initializer so that it exists before the activity starts, as the
     * Activity Result API requires. The grant result is not read: whether the user allows or
     * denies the system prompt, the consent dialogs start.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                showBuyPushConfirm();
            });

    /**
     * Created in onCreate before any permission check, so the dialog callbacks and
     * askNotificationPermission can read and write stored flags through it.
     */
    private LocalCacheData localCacheData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // hash key 출력
        printHashKey();

        localCacheData = new LocalCacheData(this);

        // check permission
        permissionUtil = new PermissionUtil(this, this);

        // When this returns false, onCreate does nothing more. The flow continues through
        // permissionCallback, which runs the same notification step.
        boolean permissionResult = permissionUtil.checkPermission();
        Log.d(TAG, "permission result=" + permissionResult);
        if (permissionResult) {
            askNotificationPermission();
        }
    }

    /**
     * Logs a Base64 string of the SHA digest of each signing certificate of this package. A failed
     * lookup or a missing algorithm is logged and does not stop start-up.
     */
    private void printHashKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d(TAG, "hash key : [" + Base64.encodeToString(md.digest(), Base64.DEFAULT) + "]");
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e(TAG, "exception : [" + e + "]", e);
        }
    }

    /**
     * Decides whether the consent chain runs. On API 33 and above, an existing grant or a
     * rationale case goes straight to MainActivity with no dialogs. Otherwise the system prompt is
     * shown, and its result callback starts the dialogs. Below 33 there is no runtime notification
     * permission, so the stored flag alone decides.
     */
    private void askNotificationPermission() {
        // Runtime notification permission exists from API level 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Log.d(TAG, "push permission=" + (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED));
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                startMain();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                startMain();
            } else {
                // Directly ask for the permission
                Log.d(TAG, "request permission...");
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            boolean pushPop = localCacheData.getBooleanConfig(KEY_PUSH_POP_FLAG);
            if (!pushPop) {
                showBuyPushConfirm();

                // show() does not block, so the flag is stored while the first dialog is still
                // open, not when the chain ends.
                localCacheData.setBooleanConfig(KEY_PUSH_POP_FLAG, true);
            } else {
                startMain();
            }
        }
    }

    /**
     * First prompt of the chain; allowing and denying both store an answer and then lead to the
     * advertising prompt.
     */
    private void showBuyPushConfirm() {
        AndroidUtils.makeYesNoAlertDialog(this, "'스토리웨이플러스'에서 알림을 보내고자 합니다.",
                "해당 기기로 스토리 오더 주문 현황 등 서비스 이용에 필요한 안내 사항을 PUSH 알림으로 보내드리겠습니다. " +
                        "앱 PUSH 수신에 동의하시겠습니까?",
                "허용", "허용 안 함", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAcceptBuyPushConfirm();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRejectBuyPushConfirm();
                    }
                }).show();
    }

    private void showAcceptBuyPushConfirm() {
        // The deny path stores "N" under the same key, so the key holds the most recent answer.
        localCacheData.setStringValue("FCM_TOKEN_BUY", "Y");

        // Formatted in the device's default locale and time zone; the pattern zero-pads, so month
        // 3, day 5 renders as "03월 05일".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일");
        String sendDate = sdf.format(new Date());

        // Sender and date lines form the body header; the outcome line is appended after it in the
        // dialog call.
        String contents = "전송자: 스토리웨이 플러스\n" +
                "일자: " + sendDate + "\n";

        AndroidUtils.makeOKAlertDialog(this, "서비스 정보 수신 처리 결과",
                contents + "내용: 수신 동의 처리 완료", "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing the result dialog's button is what advances the chain to the
                        // advertising prompt.
                        showEventPushConfirm();
                    }
                }).show();
    }

    private void showRejectBuyPushConfirm() {
        localCacheData.setStringValue("FCM_TOKEN_BUY", "N");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일");
        String sendDate = sdf.format(new Date());

        String contents = "전송자: 스토리웨이 플러스\n" +
                "일자: " + sendDate + "\n";

        AndroidUtils.makeOKAlertDialog(this, "서비스 정보 수신 거부 처리 결과",
                contents + "내용: 수신 거부 처리 완료", "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showEventPushConfirm();
                    }
                }).show();
    }

    /**
     * Second prompt; both answers lead on to the departure-alert prompt.
     */
    private void showEventPushConfirm() {
        AndroidUtils.makeYesNoAlertDialog(this, "'스토리웨이플러스'에서 광고성 정보 알림을 보내고자 합니다.",
                "해당 기기로 이벤트, 할인 혜택 등의 광고 정보를 PUSH 알림으로 보내드리겠습니다. 앱 PUSH 수신에 동의하시겠습니까?",
                "허용", "허용 안 함", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAcceptEventPushConfirm();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRejectEventPushConfirm();
                    }
                }).show();
    }

    private void showAcceptEventPushConfirm() {
        // Same pattern as the service-notice answer, stored under a separate key.
        localCacheData.setStringValue("FCM_TOKEN_EVENT", "Y");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일");
        String sendDate = sdf.format(new Date());

        String contents = "전송자: 스토리웨이 플러스\n" +
                "일자: " + sendDate + "\n";

        AndroidUtils.makeOKAlertDialog(this, "광고 정보 수신 처리 결과",
                contents + "내용: 수신 동의 처리 완료", "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDepartPushConfirm();
                    }
                }).show();
    }

    private void showRejectEventPushConfirm() {
        localCacheData.setStringValue("FCM_TOKEN_EVENT", "N");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일");
        String sendDate = sdf.format(new Date());

        String contents = "전송자: 스토리웨이 플러스\n" +
                "일자: " + sendDate + "\n";

        AndroidUtils.makeOKAlertDialog(this, "광고 정보 수신 거부 처리 결과",
                contents + "내용: 수신 거부 처리 완료", "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDepartPushConfirm();
                    }
                }).show();
    }

    /**
     * Last prompt of the chain; both of its result dialogs call startMain.
     */
    private void showDepartPushConfirm() {
        AndroidUtils.makeYesNoAlertDialog(this, "출발 15분 PUSH 알림",
                "앱 PUSH 수신에 동의하시겠습니까?",
                "허용", "허용 안 함", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showAcceptDepartPushConfirm();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRejectDepartPushConfirm();
                    }
                }).show();
    }

    private void showAcceptDepartPushConfirm() {
        localCacheData.setStringValue("FCM_TOKEN_DEPART", "Y");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일");
        String sendDate = sdf.format(new Date());

        String contents = "전송자: 스토리웨이 플러스\n" +
                "일자: " + sendDate + "\n";

        AndroidUtils.makeOKAlertDialog(this, "출발 후 15분 알림 수신 처리 결과",
                contents + "내용: 수신 동의 처리 완료", "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Within the chain, only the two departure result dialogs leave the splash
                        // screen.
                        startMain();
                    }
                }).show();
    }

    private void showRejectDepartPushConfirm() {
        localCacheData.setStringValue("FCM_TOKEN_DEPART", "N");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy년 MM월 dd일");
        String sendDate = sdf.format(new Date());

        String contents = "전송자: 스토리웨이 플러스\n" +
                "일자: " + sendDate + "\n";

        AndroidUtils.makeOKAlertDialog(this, "출발 후 15분 알림 수신 처리 결과",
                contents + "내용: 수신 거부 처리 완료", "확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startMain();
                    }
                }).show();
    }

    /**
     * Results go to PermissionUtil before the superclass handles them; the superclass call still
     * lets AppCompat pass results on to fragments.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult=" + requestCode);
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Required by PermissionUtil.PermissionCallback; the splash flow depends only on
     * permissionCallback.
     */
    @Override
    public void permissionLocationCallback(boolean isSuccess) {
        // Do nothing.
    }

    /**
     * Resumes the notification step that onCreate skips when checkPermission returns false.
     */
    @Override
    public void permissionCallback() {
        Log.d(TAG, "sucess ask notification permission...");

        askNotificationPermission();
    }

    /**
     * finish() removes the splash screen from the back stack, so Back from MainActivity does not
     * return here.
     */
    private void startMain() {
        Log.d(TAG, "success callback");
        Intent intent = new Intent(this, MainActivity.class);

        // Reuse MainActivity if it is already at the top of the stack
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        finish();
    }
}
