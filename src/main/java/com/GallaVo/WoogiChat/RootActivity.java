/*
 * Hosts the Unity player and gives it public entry points that answer by message: launch tokens,
 * notification-service control, installed-app lookups, external-storage files, dialogs, toasts,
 * vibration and device details. The static LAUNCH_DATA is written from the launching intent in
 * onCreate and onNewIntent and read by GetUserLaunchData. The preferences file "UserInfomation" is
 * shared state: StartNotificationService stores user details there, onNewIntent and
 * GetNotificationData pass chat data through it, and the lifecycle callbacks keep an isRunning
 * flag in it. prepareNotificationService must run before mServiceIntent or mNotificationManager is
 * used. When the screen turns off while the app is in the foreground, the task is sent to the
 * back.
 */
package com.GallaVo.WoogiChat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.GallaVo.WoogiChat.Crash.MyCrashHandler;
import com.GallaVo.WoogiChat.camera.CameraActivity;
import com.GallaVo.WoogiChat.tools.HttpRequest;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

/**
 * Unity host activity. Results go back to the Unity object "GallaVo/Plugins" through
 * UnitySendMessage instead of return values, so receiver method names must match those on the
 * Unity side.
 */
public class RootActivity extends UnityPlayerActivity {

    private static String TAG = "ScreenObserverActivity";
    /**
     * Static, so every instance shares it. It is set lazily by prepareNotificationService, and
     * ClearAllNotification does nothing while it is still null.
     */
    public static NotificationManager mNotificationManager = null;
    public static String NOTIFY_DATA = "";
    private ScreenObserver mScreenObserver;
    /**
     * Stays null until prepareNotificationService builds it. StopNotificationService passes it
     * straight to stopService.
     */
    private Intent mServiceIntent;
    /**
     * Holds the "uToken" extra of the most recent launching intent. It becomes null when that
     * intent carries no such extra.
     */
    private static String LAUNCH_DATA = "";

    private String SERVER_IP = "http://server.example/app/0.1/actor/cgi1.php";

    /**
     * Listeners are called in the order they were added. add does not check for duplicates, so a
     * listener added twice is called twice, and remove takes out only one copy.
     */
    private ArrayList<OnSoftKeyboardStateChangedListener> mKeyboardStateListeners = new ArrayList<OnSoftKeyboardStateChangedListener>();

    public interface OnSoftKeyboardStateChangedListener {
        /**
         * isVisible is true exactly when height is above zero. height is the pixel gap below the
         * visible frame.
         */
        void OnSoftKeyboardStateChanged(boolean isVisible, int height);
    }

    public void addSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener) {
        // A null listener is ignored here, so the notify loop never meets a null.
        if(listener != null)
            mKeyboardStateListeners.add(listener);
    }

    public void removeSoftKeyboardChangedListener(OnSoftKeyboardStateChangedListener listener) {
        if(listener != null)
            mKeyboardStateListeners.remove(listener);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG,"savedInstanceState Init");

        super.onCreate(savedInstanceState);
        // The token comes from the intent of the activity that UnityPlayer reports as current. A
        // missing extra leaves LAUNCH_DATA null, and GetUserLaunchData then sends "".
        Intent thisIntent = UnityPlayer.currentActivity.getIntent();
        if (thisIntent != null) {
            LAUNCH_DATA = thisIntent.getStringExtra("uToken");
            Log.i(TAG, "UnityPlayer Intent params1 received");
        }

        prepareNotificationService();

        // The screen observer and keyboard watcher are set up once per activity instance. Their
        // listeners live as long as this activity.
        startScreenObserver ();
        watchSoftKeyboard();
    }

    /**
     * Listeners hear each change of the keyboard's height: what the visible display frame leaves
     * out at the bottom, unless under a fifth of the window (system bars).
     */
    private void watchSoftKeyboard() {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so nothing is reported until the first layout that shows a keyboard.
            private int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                decorView.getWindowVisibleDisplayFrame(visible);
                int rootHeight = decorView.getRootView().getHeight();
                int height = rootHeight - visible.bottom;
                // Example: with a root height of 1920, the threshold is 384. visible.bottom = 1100
                // gives a gap of 820, which is reported. visible.bottom = 1800 gives 120, which
                // becomes 0.
                if (height < rootHeight / 5)
                    height = 0;
                // Global layout fires often. Comparing against the last height means listeners
                // hear only real changes, such as 0 to 820 and back to 0.
                if (height != lastHeight) {
                    lastHeight = height;
                    for (OnSoftKeyboardStateChangedListener listener : mKeyboardStateListeners)
                        listener.OnSoftKeyboardStateChanged(height > 0, height);
                }
            }
        });
    }

    public void InstallApk(String apkPath){
        Log.i(TAG, "Android apk path:" + apkPath);

        // The file mode is changed first so the package installer can read a file that sits in app
        // storage.
        setPermission(apkPath);

        //安装APK入口函数
        File file = new File(apkPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This flag is needed because the intent is started from the application context and not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //兼容7.0
            uri = FileProvider.getUriForFile(this.getApplicationContext(), "com.GallaVo.WoogiChat.fileprovider", file);
            // Content URIs are readable by the installer only through this granted permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }else{
            //7.0以下
            uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        //执行安装APK命令
        getApplicationContext().startActivity(intent);
    }

    public static void setPermission(String filePath)
    {
        // Each array element is one argument, so a path with spaces is passed whole and is not
        // split by a shell.
        String[] command = {"chmod", "755", filePath};
        Runtime runtime = Runtime.getRuntime();
        try
        {
            // Starts chmod as a separate process without waiting for it. Only a failure to start
            // the process is caught and printed.
            runtime.exec(command);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG,"onNewIntent Init");
        super.onNewIntent(intent);
        if (intent != null) {
            // Overwrites the token from onCreate. Unlike onCreate, a non-null token is also pushed
            // to Unity straight away.
            LAUNCH_DATA = intent.getStringExtra("uToken");
            Log.i(TAG, "onNewIntent params1 received");
            if (LAUNCH_DATA != null) {
                UnityPlayer.UnitySendMessage("GallaVo/Plugins", "ReceivedGotoSubTitleData", LAUNCH_DATA);
            }
        }

        prepareNotificationService();
        // The ChatData extra is kept in the "chat_data" preference, where GetNotificationData
        // picks it up later.
        String cData =  intent.getStringExtra("ChatData");
        if (cData != "")
            SaveChatData(cData);
    }
    private void startScreenObserver (){
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                doSomethingOnScreenOn();
            }

            @Override
            public void onScreenOff() {
                doSomethingOnScreenOff();
            }
        });
    }

    private void doSomethingOnScreenOn(){
        Log.i(TAG, "Screen is on");
    }

    private void doSomethingOnScreenOff(){
        Log.i(TAG, "Screen is off");
        // Uses the process importance and not this activity's own state. The task is moved back
        // only while the process counts as foreground.
        if (!isBackground (this.getApplicationContext ())){
            Log.i(TAG, "moveTaskToBack!!");
            // true lets the task move back even when this activity is not the root of its task.
            moveTaskToBack(true);
        }
    }

    /**
     * Returns true only when this package's process is listed with an importance other than
     * IMPORTANCE_FOREGROUND; for example, IMPORTANCE_VISIBLE counts as background. It returns
     * false when the process is foreground or is not in the list at all.
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager)context.getSystemService (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses ();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    Log.i(TAG, "处于后台" + appProcess.processName);
                    return true;
                } else {
                    Log.i(TAG, "处于前台"+ appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Any exception from the superclass is logged and swallowed, so a configuration change
        // does not end the activity.
        try {
            super.onConfigurationChanged(newConfig);
        } catch (Exception ex) {
            Log.i(TAG, "onConfigurationChangedError:" + ex.getMessage());
        }
    }

    /**
     * Can be called repeatedly and builds each member at most once. If getSystemService returns
     * null, the next call tries again.
     */
    private void prepareNotificationService() {
        if (mServiceIntent == null) {
            mServiceIntent = new Intent(getApplicationContext(), NotificationService.class);
        }
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (mNotificationManager == null){
            Log.i(TAG,"prepareNotificationService mNotificationManager Failed!");
        }
    }

    public void GetUserLaunchData(){
        // Unity is given "" rather than null when no token arrived.
        if (LAUNCH_DATA == null){
            UnityPlayer.UnitySendMessage("GallaVo/Plugins", "ReceivedUserLaunchData", "");
        } else {
            UnityPlayer.UnitySendMessage("GallaVo/Plugins", "ReceivedUserLaunchData", LAUNCH_DATA);
        }
        Log.i(TAG,"Send User token to Unity!");
    }

    public void HideSoftInputKeyboard() {
        Log.i(TAG,"hIDE HideSoftInputKeyboard!");
        // The keyboard is hidden on the UI thread of the current Unity activity, using the token
        // of this activity's decor view.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run() {
                InputMethodManager imm = (InputMethodManager) RootActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null){
                    Log.i(TAG,"hIDE HideSoftInputKeyboard OK!");
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            }});
    }

    public void OpenOtherApp (String appName, String launchData) {
    	Log.i(TAG, "OpenOtherApp" + appName);
        // appName is treated as a package name. There is no launch intent when that package is not
        // installed or has no launcher activity, and the call then returns silently.
        Intent LaunchIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(appName);
        if (LaunchIntent == null)
            return;
        // The token is forwarded under the same "uToken" key that this activity reads from its own
        // launching intents.
        if (launchData != null && launchData != "")
            LaunchIntent.putExtra("uToken", launchData);
        getApplicationContext().startActivity(LaunchIntent);
        Log.i(TAG, "OpenOtherApp OK!");
    }

    public void GetAppVersion(String appName) {
        Log.i(TAG, "GetAppVersion" + appName);
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(0);
        int appNums = packages.size();
        for (int i = 0; i < appNums; i++) {
            PackageInfo packageInfo = packages.get(i);
            if (appName.equals(packageInfo.packageName)){
                // Sends the integer versionCode as text, for example "42", and not versionName.
                // The scan stops at the first matching package.
                UnityPlayer.UnitySendMessage("GallaVo/Plugins", "ReceivedAppVersionNumber", String.valueOf(packageInfo.versionCode));
                Log.i(TAG, "GetAppVersion found the app version: " + appName + " | "+ packageInfo.versionName + " | " + packageInfo.versionCode);
                return;
            }
        }
        // "" tells Unity the package was not found among the installed packages.
        UnityPlayer.UnitySendMessage("GallaVo/Plugins", "ReceivedAppVersionNumber", "");
    }

    public void ClearAllNotification () {
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }
    private boolean isServiceRunning(String classname) {
        final ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the fully qualified class name against every service the ActivityManager
        // reports.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (classname.equals (runningServiceInfo.service.getClassName())) {
                return true;
            }
        }

        return false;
    }
    public void StartNotificationService(String serverIp, String userId, String appVersion, String appKey, String appName) {
        // user info is only stored when both server and user are given; the service is started either way
        if (!serverIp.equals("") && !userId.equals(""))
        {
            // The running check sits inside this branch, so only a call that carries both server
            // and user returns early. Other calls reach startService even when the service is
            // already running.
            if (isServiceRunning(NotificationService.class.getName())) {
                return;
            }
            Log.i(TAG, "StartNotificationService: " + serverIp +"|" + userId + "|" + appVersion + "|" + appName);
            SharedPreferences pre = getSharedPreferences("UserInfomation", MODE_PRIVATE);
            SharedPreferences.Editor editor = pre.edit();
            editor.putString("user_id", userId);
            editor.putString("server_ip", serverIp);
            // An empty optional value leaves any previously stored value under that key in place.
            if (!appVersion.equals(""))
                editor.putString ("app_version", appVersion);
            if (!appKey.equals(""))
                editor.putString ("app_key", appKey);
            if (!"".equals(appName))
                editor.putString ("app_name", appName);
            // commit writes synchronously, so the stored values are in place before startService
            // below.
            editor.commit();
        }

        // The intent is ensured before use, because this method may be the first to need it.
        prepareNotificationService();
        if (mServiceIntent != null) {
            startService(mServiceIntent);
        }
    }
    public void StopNotificationService() {
        Log.i(TAG,"Stop Notification Service!");
        // mServiceIntent is set by prepareNotificationService, which onCreate always calls.
        stopService(mServiceIntent);
    }

    public void launchScannerImpl(boolean showUI, String defaultText, int symbols, boolean forceLandscape) {
        // Both launchScannerImpl overloads must put the same four extras under the EXTRA_ keys
        // declared below. The static one lets any activity start the camera screen.
        final Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra(EXTRA_BOOLEAN_UI,          showUI);
        intent.putExtra(EXTRA_STRING_TXT,          defaultText);
        intent.putExtra(EXTRA_INT_SYMBOLS,         symbols);
        intent.putExtra(EXTRA_BOOLEAN_LANDSCAPE,   forceLandscape);
        startActivity(intent);
    }
    public static void launchScannerImpl(Activity root, boolean showUI, String defaultText, int symbols, boolean forceLandscape) {
        final Intent intent = new Intent(root, CameraActivity.class);
        intent.putExtra(EXTRA_BOOLEAN_UI,          showUI);
        intent.putExtra(EXTRA_STRING_TXT,          defaultText);
        intent.putExtra(EXTRA_INT_SYMBOLS,         symbols);
        intent.putExtra(EXTRA_BOOLEAN_LANDSCAPE,   forceLandscape);
        root.startActivity(intent);
    }

    public void registerException (final String host)
    {
        // The crash handler singleton is set up with the application context and the given host.
        MyCrashHandler.instance().init(this.getApplicationContext(), host);
    }

    public static String getDeviceInfo ()
    {
        // Produces text such as "Device:<model> OS Version:9 AppVersion:1.0.3". The version part
        // is "" when it cannot be read.
        return "Device:" + android.os.Build.MODEL
            + " OS Version:" +android.os.Build.VERSION.RELEASE + " AppVersion:"
                + getAppVersionName(UnityPlayer.currentActivity);
    }

    private static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            // The package name comes from the current Unity activity, not from the context
            // argument.
            PackageInfo pi = pm.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty versionName is normalised to "".
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
    /**
     * These extra keys are shared by both launchScannerImpl overloads.
     */
    public static final String EXTRA_BOOLEAN_UI = "show_ui";
    public static final String EXTRA_STRING_TXT = "default_text";
    public static final String EXTRA_INT_SYMBOLS = "symbols_mask";
    public static final String EXTRA_BOOLEAN_LANDSCAPE = "force_landscape";

    public static void unityBugAlert(String msg)
    {
        System.out.println("unityBugAlert");
        System.out.println("msg:" + msg);
        // Runs a BugAlertRunnable built from msg on the UI thread of the current Unity activity.
        UnityPlayer.currentActivity.runOnUiThread(new BugAlertRunnable(msg));
    }
    public static void ShowLogInUnity(String msg){
            UnityPlayer.UnitySendMessage("GallaVo/Plugins", "ShowLogFromAndroid", msg);
    }
    public void GetNotificationData () {
        SharedPreferences sPre = getSharedPreferences("UserInfomation", MODE_PRIVATE);
        // "" is the default when no chat data has been stored.
        String datas = sPre.getString("chat_data", "");
        if (datas != ""){
            UnityPlayer.UnitySendMessage("GallaVo/Plugins", "ReceivedNofityData", datas);
            // Clearing the stored data after sending it means each notification payload goes to
            // Unity only once.
            SaveChatData("");
        }
        // Notifications are cancelled whether or not there was data to send.
        ClearAllNotification();
    }
    public void GetDeviceUniqueId () {
        String uId = deviceUniqueId ();
        UnityPlayer.UnitySendMessage("GallaVo/Plugins", "ReceivedDeviceId", uId);
    }

    public void GetMemoryUsage () {
        // Debug.getNativeHeapSize gives the total native heap size in bytes, not the amount in
        // use, sent as decimal text.
        UnityPlayer.UnitySendMessage("GallaVo/Plugins", "ReceivedMemoryUsage", String.valueOf(Debug.getNativeHeapSize()));
    }

    public void EnterBackground (String url, String woogi) {
        Map<String, String> map = new HashMap <String, String>();
        map.put ("woogi", woogi);
        // Posts a single form field named "woogi" to the given url.
        HttpRequest.sendPost(url, map);
    }


    /**
     * Strips the colons from the Wi-Fi MAC and lowercases it: "AA:BB:CC:00:11:22" becomes
     * "aabbcc001122". Returns "" when there is no WifiManager or the MAC is null. From Android 6,
     * where the MAC is a fixed dummy, it is ANDROID_ID.
     */
    public String deviceUniqueId () {
        String rawId = "";
        WifiManager wm = (WifiManager)getSystemService (Context.WIFI_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            rawId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        else if (wm != null)
        {
            rawId = wm.getConnectionInfo().getMacAddress();
        }
        String deviceId = "";
        if(rawId!=null){
            deviceId = rawId.replace(":","").toLowerCase();
        }
        return deviceId;
    }
    public void WriteFileToSdCard (String filePath, String fileName, String write_str){
        try
        {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filePath;
            String filePaths = path + "/" + fileName;
            Log.i(TAG, "WriteFileSdcardFile:" + filePaths + ",\t data:" + write_str);
            File file = new File(path);
            if (!file.exists()) {
                try {
                    file.mkdirs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            file = new File(filePaths);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Opened without append, so an existing file is truncated and replaced by write_str.
            FileOutputStream fout = new FileOutputStream(file);
            // Encodes with the platform default charset, while ReadFileFromSdCard decodes as
            // UTF-8.
            byte[] bytes = write_str.getBytes();
            fout.write(bytes);
            fout.close();
            Log.i(TAG, "WriteFileSdcardFile:" + file.getAbsolutePath());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void ReadFileFromSdCard(String filePath, String fileName){
        String res = "";
        FileInputStream fin = null;
        try
        {
            String filePathName  = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filePath + "/" + fileName;
            fin = new FileInputStream(filePathName);
            // Takes available() as the file length and reads it in a single call. The bytes are
            // then decoded as UTF-8.
            int length = fin.available();
            byte[] buffer = new byte[length];
            fin.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
        }
        catch (Exception e)
        {
            UnityPlayer.UnitySendMessage("GallaVo/Plugins", "ReceivedReadFileFromSdCard", "");
            e.printStackTrace();
        }
        finally
        {
            // The stream is closed whether or not the read succeeded.
            try { if (fin != null) fin.close(); } catch (IOException e) { e.printStackTrace(); }
        }
        Log.i(TAG, "ReadFileSdcardFile:" + res);
        // After a failure, res is still "" at this point.
        UnityPlayer.UnitySendMessage("GallaVo/Plugins", "ReceivedReadFileFromSdCard", res);
        Log.i(TAG, "ReadFileSdcardFile:" + res);
    }
    public void ShowAlert (final String title, final String content){
        // MakeDialog builds views, so it is posted to the UI thread here.
        runOnUiThread(new Runnable(){
            public void run(){
                MakeDialog (title, content);
            }
        });
    }

    public void MakeDialog(String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder (this);
        builder.setTitle (title)
            .setMessage (content)
            .setCancelable (false)
            .setPositiveButton ("OK", null);
        builder.show();
    }

    public void ShowToast (final String content){
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run() {
                // Uses the application context so the toast does not hold this activity.
                Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT).show();
            }});

    }
    /**
     * Stores the "isRunning" flag in the same preferences file as the user details: true from
     * onResume, false from onStop and onDestroy.
     */
    private void SaveRunningState (Boolean bool) {
        SharedPreferences  sPre = getSharedPreferences("UserInfomation", MODE_PRIVATE);
        SharedPreferences.Editor editor = sPre.edit();
        editor.putBoolean("isRunning", bool);
        editor.commit();
    }
    /**
     * An empty string marks the chat data as consumed for GetNotificationData.
     */
    private void SaveChatData (String cData) {
        SharedPreferences  sPre = getSharedPreferences("UserInfomation", MODE_PRIVATE);
        SharedPreferences.Editor editor = sPre.edit();
        editor.putString("chat_data", cData);
        editor.commit();
    }
    public void VibrateOnce (int duration) {
        Vibrator vibrator = (Vibrator)getSystemService (VIBRATOR_SERVICE);
        // duration is in milliseconds.
        vibrator.vibrate (duration);
    }
    public void VibrateLong (String durationStr, Boolean isLoop) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // durationStr is a comma-separated list of milliseconds that alternates waiting and
        // vibrating. For example, "0,200,100,400" vibrates for 200, pauses 100 and vibrates 400.
        // Entries must be plain digits, because a space such as " 200" makes parseLong throw
        // NumberFormatException.
        String [] strArr = durationStr.split(",");
        long [] pattern = new long [strArr.length];
        for (int i = 0;i<strArr.length;i++)
        {
            pattern[i] = Long.parseLong(strArr[i]);
        }
        // Repeat index 0 loops the pattern from its start until cancelled, and -1 plays it once.
        if (isLoop)
            vibrator.vibrate(pattern, 0);
        else vibrator.vibrate (pattern,-1);
    }
    @Override
    public void onStop()
    {
        Log.i(TAG, "onStop----------------------------------");
        // The flag is written before the superclass stops the activity.
        SaveRunningState(false);
        super.onStop();
    }
    @Override
    public void onResume()
    {
        Log.i(TAG, "onResume----------------------------------");
        SaveRunningState (true);
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        Log.i(TAG, "onDestroy----------------------------------");
        SaveRunningState (false);
        // Announces the close with the "com.GallaVo.closed" action to any registered receiver,
        // before super.onDestroy runs.
        sendBroadcast(new Intent("com.GallaVo.closed"));
        super.onDestroy();
    }
}
