/*
 * Static helpers shared across the app's screens. They cover formatting of numbers, dates,
 * durations, distances and sizes; a floating tip animation and one loading dialog, both kept in
 * static fields; permission checks and requests; launching map apps for navigation and placing a
 * customer-service call; a charge notification; bitmap compression; and map style setup. Helpers
 * without a context parameter read resources and services through YoucabApplication.getApp(). The
 * floating tip runs as a chain of callbacks (slide in, wait, slide out, reset), and tipAnimating
 * stays set for the whole chain so overlapping requests are dropped. findMapApps reports which of
 * three map packages are installed, and those package names are the appType values both navigation
 * methods switch on.
 */
package com.belleto.youcab.util;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.belleto.youcab.Logger;
import com.belleto.youcab.MainActivity;
import com.belleto.youcab.R;
import com.belleto.youcab.ServerConfig;
import com.belleto.youcab.YoucabApplication;
import com.belleto.youcab.api.model.ParkingInfo;
import com.belleto.youcab.api.model.CarInfo;
import com.belleto.youcab.callback.CarControlManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CommonUtils {
    /**
     * True from the start of a tip's slide-in until its reset animation ends, about 500 + 2000 +
     * 500 + 100 = 3100 ms. It is read and written only on the UI thread, in showFloatingTip's
     * posted task and in the animator and timer callbacks started from there.
     */
    private static boolean tipAnimating = false;

    /**
     * Drops a trailing ".0", so 3.0f gives "3" and 2.5f gives "2.5". Values of 10^7 and up print
     * in exponent form such as "1.0E7", never end in ".0" and come back unchanged, so the int cast
     * only sees values that fit.
     */
    public static String formatFloatNoZero(float value){
        if(Float.toString(value).endsWith(".0")){
            return (int)value +"";
        } else {
            return value +"";
        }
    }

    /**
     * Same rule for doubles: 4.0 gives "4" and 4.25 gives "4.25". Double.toString also switches to
     * exponent form from 10^7.
     */
    public static String formatDoubleNoZero(double value){
        if(Double.toString(value).endsWith(".0")){
            return (int)value +"";
        } else {
            return value +"";
        }
    }

    /**
     * Negative timestamps give an empty string, while zero is still formatted as the epoch in the
     * device time zone. A new SimpleDateFormat per call means no instance is shared between
     * threads.
     */
    public static String formatFullDateTime(long timestamp) {
        if (timestamp < 0) {
            return "";
        }
        Date date = new Date(timestamp);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * One Calendar serves twice: it first gives the current year, then setTime moves it to the
     * timestamp so that year can be read. Dates in the current year omit the year; others get the
     * full year-month-day pattern with Chinese unit characters. Both patterns include seconds.
     */
    public static String formatDateTime(long timestamp) {
        if (timestamp < 0) {
            return "";
        }
        Date date = new Date(timestamp);
        Calendar current = Calendar.getInstance();
        int currentYear = current.get(Calendar.YEAR);
        current.setTime(date);
        int aimedYear = current.get(Calendar.YEAR);
        SimpleDateFormat dateFormat;

        if (currentYear != aimedYear) {
            dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("MM月dd日HH:mm:ss");
        }
        return dateFormat.format(date);
    }

    /**
     * Same year rule as formatDateTime, but the patterns stop at minutes.
     */
    public static String formatDateShort(long timestamp) {
        if (timestamp < 0) {
            return "";
        }
        Date date = new Date(timestamp);

        Calendar current = Calendar.getInstance();
        int currentYear = current.get(Calendar.YEAR);
        current.setTime(date);
        int aimedYear = current.get(Calendar.YEAR);
        SimpleDateFormat dateFormat;

        if (currentYear != aimedYear) {
            dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH:mm");
        } else {
            dateFormat = new SimpleDateFormat("MM月dd日HH:mm");
        }
        return dateFormat.format(date);
    }

    /**
     * Takes milliseconds, clamps negatives to 0 and truncates to whole seconds, then drops the
     * leftover seconds. For example, 5,430,000 ms is 5430 s, giving 1 hour and 30 minutes, shown
     * as "1" + hour unit + "30" + minute unit. Under one hour only minutes are shown, so 59,999 ms
     * gives "0" + minute unit.
     */
    public static String formatDuration(Context context, long duration) {
        String hourUnit = context.getResources().getString(R.string.hour_format);
        String minuteUnit = context.getResources().getString(R.string.minute_format);

        if (duration < 0) {
            duration = 0;
        }
        duration = duration / 1000;

        int minutes = (int) (duration / 60 % 60);
        int hours = (int) (duration / 3600);

        String minuteStr = String.valueOf(minutes);
        String hourStr = String.valueOf(hours);

        if (hours > 0) {
            return hourStr + hourUnit + minuteStr + minuteUnit;
        } else {
            return (minutes >= 0) ? minuteStr + minuteUnit : "0" + minuteUnit;
        }
    }

    /**
     * Accepts exactly 11 digits: a leading 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
     * Null, empty, spaces, a plus sign or a country prefix all fail.
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)){
            return false;
        }
        String regex = "^[1][34578][0-9]{9}$";
        return phone.matches(regex);
    }

    /**
     * Scales by the screen density and adds 0.5 before truncating, which rounds positive results
     * to the nearest pixel. For example, 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.
     */
    public static int dpToPx(float dp) {
        return (int) (dp * YoucabApplication.getApp().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Formats milliseconds as hours:minutes:seconds with two-digit fields, so 3,725,000 ms (3725
     * s) gives "01:02:05". Hours do not wrap at 24 and reach three digits from 100 hours;
     * negatives show "00:00:00".
     */
    public static String formatClock(long duration) {
        if (duration < 0) {
            duration = 0;
        }
        duration /= 1000;

        int seconds = (int) (duration % 60);
        int minutes = (int) (duration / 60 % 60);
        int hours = (int) (duration / 3600);
        String secondStr = seconds < 10 ? "0" + seconds : String.valueOf(seconds);
        String minuteStr = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
        String hourStr = hours < 10 ? "0" + hours : String.valueOf(hours);

        return hourStr + ":" + minuteStr + ":" + secondStr;
    }

    /**
     * May be called from any thread, because the work is posted to the UI handler. There the text
     * is set and the slide-in starts, unless another tip is still in its cycle.
     */
    public static void showFloatingTip(final TextView view, final String content) {
        Logger.log("showToast : " + content);
        ServerConfig.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // Read and set on the UI thread only, so a tip asked for while one slides is dropped.
                if (tipAnimating) {
                    return;
                }
                view.setText(content);
                slideInTip(view);
            }
        });
    }

    /**
     * Animates translationY from minus the view's height to its current translationY over 500 ms.
     * A view not yet laid out has height 0, and with a current offset of 0 it does not move.
     */
    private static void slideInTip(final TextView view) {
        final float startY = view.getTranslationY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
                -view.getHeight(), startY);
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                tipAnimating = true;
                // Made visible here because slideOutTip leaves the view INVISIBLE at the end of
                // each cycle.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A 2000 ms CountDownTimer with ignored ticks serves as a delay. Its onFinish
                // starts the slide-out, so the tip stays fully shown for two seconds.
                new CountDownTimer(2000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        slideOutTip(view);
                    }
                }.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Moves from the current offset up to minus the view height over 500 ms, then hides the view
     * and passes it to restoreTipPosition.
     */
    private static void slideOutTip(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
                view.getTranslationY(), -view.getHeight());
        animator.setDuration(500);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hidden first, so the following 100 ms move back to offset 0 is not seen.
                view.setVisibility(View.INVISIBLE);
                restoreTipPosition(view);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Returns translationY to 0 over 100 ms while the view is hidden. Only when this ends is
     * tipAnimating cleared and the next tip accepted.
     */
    private static void restoreTipPosition(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY",
                view.getTranslationY(), 0);
        animator.setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tipAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * Holds the last dialog created by showLoadingDialog; the reference is kept after it is
     * dismissed.
     */
    private static ProgressDialog loadingDialog;

    public static void showLoadingDialog(Activity activity){
        // A dialog still showing from an earlier call is closed, as nothing else could close it.
        dismissLoadingDialog();
        loadingDialog = new ProgressDialog(activity, R.style.commonLoadingProgressDialog);
        // Neither a back press nor an outside touch closes it, so it stays until
        // dismissLoadingDialog is called.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.youcab_loading_dialog,null);
        loadingDialog.show();
        // The custom layout is set after show(), replacing the content ProgressDialog builds when
        // first shown.
        loadingDialog.setContentView(contentView);
        Logger.log("showYoucabLoadingDialog");
    }

    /**
     * Does nothing when no dialog was ever created; otherwise dismisses the most recent one.
     */
    public static void dismissLoadingDialog() {
        if(loadingDialog!=null){
            loadingDialog.dismiss();
            Logger.log("dismissYoucabLoadingDialog");
        }
    }

    /**
     * Reports whether an active network exists and is marked available. No active network gives
     * false, and no server is contacted.
     */
    public static boolean isNetworkAvailable() {
        Context context = YoucabApplication.getApp();
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }

    public static void showToast(final Context context, final String text) {
        // Threads are told apart by name: on a thread named "main" the toast shows at once, and
        // any other thread posts it to the UI handler.
        if ("main".equals(Thread.currentThread().getName())) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            ServerConfig.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Looks up this app's own package info with flags 0 and returns its versionName.
     */
    public static String getAppVersionName() {
        PackageManager packageManager = YoucabApplication.getApp().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(YoucabApplication.getApp().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * Same lookup as getAppVersionName, returning the integer versionCode.
     */
    public static int getAppVersionCode() {
        PackageManager packageManager = YoucabApplication.getApp().getPackageManager();
        PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(YoucabApplication.getApp().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionCode;
    }

    /**
     * Builds a walking-route deep link from the current location to the car, for the map app named
     * by appType. A null appType throws from the string switch, and any unlisted value leaves the
     * intent without data. Only ActivityNotFoundException, raised when no app handles the link, is
     * caught; it shows the go_map_fail toast.
     */
    public static void openWalkNavigation(final Context context, LatLng location, CarInfo carInfo,String appType) {
        String currenLat = String.valueOf(location.latitude);
        String currentLng = String.valueOf(location.longitude);
        Logger.logError("goMap", "lat ==>" + currenLat + " lng ==>" + currentLng);
        try {
            Intent intent = new Intent();
            switch (appType){
                case "com.baidu.BaiduMap":
                    // Baidu gets both origin and destination, with coord_type declaring them as
                    // gcj02 coordinates.
                    String baiduIntent = "baidumap://map/direction?origin="+ currenLat +","
                            + currentLng +"&destination="+ carInfo.getLatitude() + "," + carInfo.getLongitude() +"&mode=walking&src=webapp.navi.belleto.youcab&coord_type=gcj02";
                    intent.setData(Uri.parse(baiduIntent));
                    break;
                case "com.autonavi.minimap":
                    // This AMap link carries only the destination; the current location is not
                    // passed.
                    String gaodeapp = "androidamap://navi?sourceApplication=Youcab&lat="+ carInfo.getLatitude() +"&lon="+ carInfo.getLongitude()
                            + "&dev=0&style=2";
                    intent.setData(Uri.parse(gaodeapp));
                    break;
                case "com.tencent.map":
                    // The Tencent link also passes the car's address as the destination label.
                    String qqintent = "qqmap://map/routeplan?type=walk&from="+ "我的位置" +"&fromcoord="+ currenLat + ","
                            + currentLng +"&to="+ carInfo.getAddress() +"&tocoord="+ carInfo.getLatitude() + "," + carInfo.getLongitude() +"&referer=Youcab";
                    intent.setData(Uri.parse(qqintent));
                    break;
            }
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(context, R.string.go_map_fail, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Works like openWalkNavigation but builds a driving route to the parking spot. Baidu uses
     * mode=driving, Tencent uses type=drive with the parking name as label, and the AMap link
     * matches the walking one.
     */
    public static void openDriveNavigation(final Context context, LatLng location, ParkingInfo parkingInfo, String appType) {
        String currenLat = String.valueOf(location.latitude);
        String currentLng = String.valueOf(location.longitude);
        Logger.logError("goMap", "lat ==>" + currenLat + " lng ==>" + currentLng);
        try {
            Intent intent = new Intent();
            switch (appType){
                case "com.baidu.BaiduMap":
                    String baiduIntent = "baidumap://map/direction?origin="+ currenLat +","
                            + currentLng +"&destination="+ parkingInfo.getLatitude() + "," + parkingInfo.getLongitude() +"&mode=driving&src=webapp.navi.belleto.youcab&coord_type=gcj02";
                    intent.setData(Uri.parse(baiduIntent));
                    break;
                case "com.autonavi.minimap":
                    String gaodeapp = "androidamap://navi?sourceApplication=Youcab&lat="+ parkingInfo.getLatitude() +"&lon="+ parkingInfo.getLongitude()
                            + "&dev=0&style=2";
                    intent.setData(Uri.parse(gaodeapp));
                    break;
                case "com.tencent.map":
                    String qqintent = "qqmap://map/routeplan?type=drive&from="+ "我的位置" +"&fromcoord="+ currenLat + ","
                            + currentLng +"&to="+ parkingInfo.getName() +"&tocoord="+ parkingInfo.getLatitude() + "," + parkingInfo.getLongitude() +"&referer=Youcab";
                    intent.setData(Uri.parse(qqintent));
                    break;
            }
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Toast.makeText(context, R.string.go_map_fail, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans all installed packages and keeps those whose name is one of the three map apps, in the
     * order the package manager lists them. Returns an empty list when none is installed.
     */
    public static List<PackageInfo> findMapApps() {
        PackageManager packageManager = YoucabApplication.getApp().getPackageManager();
        List<PackageInfo> mapApps = packageManager.getInstalledPackages(0);

        List<PackageInfo> mapAppLists = new ArrayList<>();
        if (mapApps != null)
            for (int i = 0; i < mapApps.size(); i++) {
                String mapAppName = mapApps.get(i).packageName;
                if ("com.baidu.BaiduMap".equals(mapAppName)
                        || "com.autonavi.minimap".equals(mapAppName)
                        || "com.tencent.map".equals(mapAppName)) {
                    mapAppLists.add(mapApps.get(i));
                }
            }
        return mapAppLists;
    }

    /**
     * Request code sent with the CALL_PHONE request, so the activity's permission-result callback
     * can match the answer to it.
     */
    public static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 21;

    /**
     * True when the CALL_PHONE permission that ACTION_CALL needs is granted. Otherwise it is asked
     * for with CALL_PHONE_PERMISSION_REQUEST_CODE, whose result the activity handles.
     */
    public static boolean hasCallPermission(Activity activity) {
        if (hasPermission(activity, Manifest.permission.CALL_PHONE)) {
            return true;
        }
        // Reached only on API 23 and above, since hasPermission returns true below that;
        // requestPermissions exists from API 23.
        activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_REQUEST_CODE);
        return false;
    }

    /**
     * ACTION_CALL dials the number from customer_phone_number_uri with no confirmation screen, so
     * CALL_PHONE must be granted first, as showCustomerServiceDialog checks.
     */
    public static void callCustomerService(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse(context.getString(R.string.customer_phone_number_uri)));
        context.startActivity(intent);
    }

    public static void showCustomerServiceDialog(final Context context) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.personal_center_customer_dialog_title)
                .setMessage(R.string.personal_center_customer_dialog_message)
                .setPositiveButton(R.string.main_send_car_home_dialog_ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The context must be an Activity for this cast. If the permission is
                        // missing, this click only starts the request and places no call; the
                        // dialog closes either way.
                        if (hasCallPermission((Activity) context)) {
                            callCustomerService(context);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.main_send_car_home_dialog_cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Returns null below API 23, where permissions are granted at install. From API 23 up it
     * returns an array, empty when all are granted, listing the missing ones in a fixed order:
     * camera, read storage, write storage. Callers must handle both null and empty.
     */
    public static String[] getMissingPermissions(Context context) {
        String[] missingPermissions;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            missingPermissions = null;
        } else {
            List<String> missing = new ArrayList<>();
            if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.CAMERA);
            }
            if (context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            missingPermissions = missing.toArray(new String[0]);
        }

        return missingPermissions;
    }

    /**
     * Below API 23 it returns true without checking. The || also keeps checkSelfPermission, which
     * exists from API 23, from being called on older devices.
     */
    public static boolean hasPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Has Fresco decode the image down to about 144 by 144 dp in pixels. Passing the view's old
     * controller lets Fresco reuse it rather than build a new one each time.
     * BaseControllerListener's callbacks do nothing.
     */
    public static void loadUriIntoView(Uri uri, SimpleDraweeView view) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(dpToPx(144), dpToPx(144)))
                .build();

        view.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setControllerListener(new BaseControllerListener())
                .build());
    }

    public static void showChargeNotification(Context context, String contentText) {
        Logger.logError("zhangsan", "showChargeNotification ~");
        // The flag on CarControlManager is set before posting. The notification uses default
        // sound, vibration and lights; tapping it opens MainActivity and removes it.
        CarControlManager.getInstance().chargeNotificationShown = true;

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 定义Notification的各种属性
        Notification.Builder mBuilder =
                new Notification.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(contentText)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        //PendingIntent 跳转动作
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes activities above an existing MainActivity and hands
        // it the intent, instead of stacking a new copy.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        // Notified under id 123, so a repeat call replaces the shown notification instead of
        // adding one.
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? mBuilder.build() : null;

        //通过通知管理器发送通知
        mNotificationManager.notify(
                123,
                notification);

    }

    /**
     * Removes the notification posted under id 123 by showChargeNotification.
     */
    public static void cancelChargeNotification(Context context) {
        NotificationManager nm =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(123);
    }

    /**
     * Tries lossless PNG first and returns it if it fits within limit bytes; PNG ignores the
     * quality value. Otherwise it switches to JPEG and lowers the quality, so the result may be
     * PNG or JPEG and may still exceed limit.
     */
    public static byte[] compressBitmapToLimit(Bitmap bitmap, int limit) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int options = 100;
        // JPEG qualities tried are 100, 90 and so on down to 20. After the pass at 20, options
        // becomes 10 and the loop stops, so there are at most nine JPEG passes.
        while (baos.toByteArray().length > limit && options != 10) {
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩quality，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        return baos.toByteArray();
    }

    /**
     * Copies the style asset into internal storage once, then points the map at that copy and
     * turns map text on. A null map does nothing.
     */
    public static void applyMapStyle(AMap mAmap) {
        InputStream inputStream = null;
        FileOutputStream fos = null;

        String styleFileName = "mystyle_sdk_2.data";
        if (null != mAmap) {
            String filePath = YoucabApplication.getApp().getFilesDir().getAbsolutePath();
            try {
                File cacheFile = new File(filePath + "/" + styleFileName);
                // The asset is copied only when the file is missing or empty, so an existing copy
                // is kept even if the asset changes.
                if (!cacheFile.exists() || cacheFile.length() <= 0) {
                    inputStream = YoucabApplication.getApp().getAssets().open(styleFileName);
                    int size = inputStream.available();
                    // 读取流
                    byte[] buffer = new byte[size];
                    inputStream.read(buffer);
                    if (cacheFile.exists()) {
                        //有就删除
                        cacheFile.delete();
                    }
                    //再创建
                    cacheFile.createNewFile();
                    fos = new FileOutputStream(cacheFile);
                    fos.write(buffer);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed here whether or not the copy failed; either may still be
                // null if the failure came before it was opened.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            mAmap.setCustomMapStylePath(filePath + "/" + styleFileName);
            mAmap.showMapText(true);
        }
    }

    /**
     * Below 1000, the whole part is shown with the distance_format_mi string. From 1000 up, the
     * value is divided by 1000, rounded to one decimal and stripped of a trailing ".0": 1500 gives
     * "1.5", 2000 gives "2", and 1960 rounds to "2.0" and then gives "2".
     */
    public static String formatDistance(double distance) {
        String distanceStr;
        if (distance < 1000) {
            distanceStr = (int) distance + YoucabApplication.getApp().getResources().getString(R.string.distance_format_mi);
        } else {
            String kmStr = new DecimalFormat("#0.0").format(distance / 1000);
            distanceStr = (kmStr.endsWith(".0") ? kmStr.substring(0, kmStr.length() - 2) : kmStr)
                    + YoucabApplication.getApp().getResources().getString(R.string.distance_format);
        }
        return distanceStr;
    }

    /**
     * Below 1 GiB (1,073,741,824 bytes) the size is divided by 1024^2, otherwise by 1024^3, and
     * shown with two decimals. No unit is returned, so callers must apply the same threshold. For
     * example, 5,242,880 gives "5.00" and 1,610,612,736 gives "1.50".
     */
    public static String formatSizeValue(long size) {
        DecimalFormat decimalFormat =new DecimalFormat("#0.00");
        if (size<1024*1024*1024){
            return decimalFormat.format(size/(1024*1024.0));
        }
        else{
            return decimalFormat.format(size/(1024*1024*1024.0));
        }
    }

    /**
     * Uses the same threshold and two-decimal rounding as formatSizeValue, then appends the
     * you_cab_mb or you_cab_gb string.
     */
    public static String formatFileSize(long size) {
        Context context = YoucabApplication.getApp();
        DecimalFormat decimalFormat =new DecimalFormat("#0.00");
        if (size<1024*1024*1024){
            return decimalFormat.format(size/(1024*1024.0))+context.getResources().getString(R.string.you_cab_mb);
        }
        else{
            return decimalFormat.format(size/(1024*1024*1024.0))+context.getResources().getString(R.string.you_cab_gb);
        }
    }

    /**
     * Builds "limit/total" and colors only the first number with main_color, so 3 and 10 give
     * "3/10" with "3" colored. For a negative limit the span also covers the minus sign.
     */
    public static CharSequence formatCountSpan(int limit, int total) {
        String leftNumber = "" + limit;
        String text = limit + "/" + total;
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
        spanText.setSpan(new ForegroundColorSpan(YoucabApplication.getApp().getResources()
                .getColor(R.color.main_color)), 0, leftNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanText;
    }

    /**
     * Maps a trade-mode code to its label. Codes 1 to 7 and 10 are known; 8, 9 or any other value
     * yields an empty string.
     */
    public static String getTradeModeName(int tradeMode){
        String tradeModeName="";
        switch (tradeMode){
            case 1:          tradeModeName = YoucabApplication.getApp().getResources().getString(R.string.trade_mode_recharge);break;
            case 2:    tradeModeName = YoucabApplication.getApp().getResources().getString(R.string.trade_mode_system_consume);break;
            case 3:      tradeModeName = YoucabApplication.getApp().getResources().getString(R.string.trade_mode_user_consume);break;
            case 4 :     tradeModeName = YoucabApplication.getApp().getResources().getString(R.string.trade_mode_deposite_pay);break;
            case 10 :     tradeModeName = YoucabApplication.getApp().getResources().getString(R.string.trade_mode_recharge_return_money);break;
            case 5 : tradeModeName = YoucabApplication.getApp().getResources().getString(R.string.trade_mode_deposite_refund);break;
            case 6:          tradeModeName = YoucabApplication.getApp().getResources().getString(R.string.trade_mode_peccancy);break;
            case 7:          tradeModeName = YoucabApplication.getApp().getResources().getString(R.string.trade_mode_discount);break;
            default:break;
        }
        return tradeModeName;
    }

    /**
     * Maps pay-method codes 1 to 5 to labels; any other code yields an empty string.
     */
    public static String getPayMethodName(int payMethod) {
        String payMethodName = "";
        switch (payMethod) {
            case 1:
                payMethodName = YoucabApplication.getApp().getResources().getString(R.string.pay_method_by_weixin);
                break;
            case 2:
                payMethodName = YoucabApplication.getApp().getResources().getString(R.string.pay_method_by_balance);
                break;
            case 3:
                payMethodName = YoucabApplication.getApp().getResources().getString(R.string.pay_method_by_platform);
                break;
            case 4:
                payMethodName = YoucabApplication.getApp().getResources().getString(R.string.pay_method_by_zhifubao);
                break;
            case 5:
                payMethodName = YoucabApplication.getApp().getResources().getString(R.string.pay_method_by_online);
                break;
            default:
                break;
        }
        return payMethodName;
    }

}
