/*
 * Covers RootActivity's bridge methods one at a time under Robolectric. Most tests launch the
 * activity and call a method the way Unity would. They then check either the Unity reply recorded
 * under a method name or the shadow of the system service, dialog or intent involved. Tests that
 * show UI run the main looper first, and those that post over the network use a LoopbackServer.
 */
package com.GallaVo.WoogiChat;

import static com.GallaVo.WoogiChat.UnityMessages.replies;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.res.Configuration;
import android.os.*;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private RootActivity launch() {
        return Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    /**
     * Runs every task queued on the main looper, so dialogs, toasts and broadcast deliveries
     * posted there take effect before the checks.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchRepliesTheTokenOrEmpty() {
        // Replies are checked in call order: the launch that carries uToken replies with it, and
        // the plain launch replies "".
        Intent withToken = new Intent(app, RootActivity.class).putExtra("uToken", "token-1");
        Robolectric.buildActivity(RootActivity.class, withToken).setup().get().GetUserLaunchData();
        launch().GetUserLaunchData();
        assertEquals(List.of("token-1", ""), replies("ReceivedUserLaunchData"));
    }

    @Test
    public void relaunchPushesTheTokenAndChatDataIsSentOnce() {
        var controller = Robolectric.buildActivity(RootActivity.class).setup();
        // The token arrives as ReceivedGotoSubTitleData and the ChatData as ReceivedNofityData,
        // and two GetNotificationData calls still send the chat data only once.
        controller.newIntent(new Intent().putExtra("uToken", "token-2").putExtra("ChatData", "hello"));
        controller.get().GetNotificationData();
        controller.get().GetNotificationData();
        assertEquals(List.of("token-2"), replies("ReceivedGotoSubTitleData"));
        assertEquals(List.of("hello"), replies("ReceivedNofityData"));
    }

    @Test
    public void installApkStartsTheInstallerWithAContentUri() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "update.apk");
        apk.createNewFile();
        launch().InstallApk(apk.getPath());
        Intent install = shadowOf(app).getNextStartedActivity();
        // The file under external storage maps to the FileProvider's external root, so the
        // installer gets a content URI rather than a file path, along with read and write grants.
        assertEquals("content://com.GallaVo.WoogiChat.fileprovider/external/update.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        int grant = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(grant, install.getFlags() & grant);
    }

    @Test
    public void hideSoftInputKeyboardLeavesAHiddenKeyboardHidden() {
        launch().HideSoftInputKeyboard();
        idle();
        // Hiding the keyboard when none is showing must not show one.
        assertFalse(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void openOtherAppStartsItsLaunchIntentWithTheToken() {
        launch().OpenOtherApp("com.example.absent", "token-3");
        // An uninstalled package starts nothing; the test app's own launch intent resolves to
        // RootActivity and carries the token as uToken.
        assertNull(shadowOf(app).getNextStartedActivity());
        launch().OpenOtherApp("com.GallaVo.WoogiChat", "token-3");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("token-3", started.getStringExtra("uToken"));
    }

    @Test
    public void getAppVersionRepliesTheVersionCodeOrEmpty() {
        RootActivity activity = launch();
        activity.GetAppVersion("com.GallaVo.WoogiChat");
        activity.GetAppVersion("com.example.absent");
        // The test app's version code is 1; an unknown package replies "".
        assertEquals(List.of("1", ""), replies("ReceivedAppVersionNumber"));
    }

    @Test
    public void aCrashIsReportedToTheRegisteredHostThenHandedOn() throws Exception {
        // The recording handler is installed before registerException, so the crash handler keeps
        // it as the handler to pass crashes on to; finally puts the original back for later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try (LoopbackServer server = new LoopbackServer("")) {
            launch().registerException(server.url());
            RuntimeException crash = new RuntimeException("crash-marker");
            // Calling the handler directly on the test thread keeps that thread alive; the call
            // returns only after the report is sent or ten seconds pass.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            Map<String, String> report = server.nextForm(5000);
            assertEquals(RootActivity.getDeviceInfo(), report.get("device_info"));
            assertTrue(report.get("stack_trace").contains("crash-marker"));
            assertEquals(List.of(crash), handedOn);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void deviceInfoNamesTheModelOsAndVersionName() {
        launch();
        // Robolectric reports the model robolectric and OS version 15, and the test app's version
        // name is 1.0.
        assertEquals("Device:robolectric OS Version:15 AppVersion:1.0", RootActivity.getDeviceInfo());
    }

    @Test
    public void unityBugAlertShowsTheMessageAndOkDismissesIt() {
        launch();
        RootActivity.unityBugAlert("broken");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("broken", shadowOf(dialog).getMessage());
        // Clicking OK and idling again lets the dismissal run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void showLogInUnityRepliesTheMessage() {
        // A static call that needs no launched activity.
        RootActivity.ShowLogInUnity("log line");
        assertEquals(List.of("log line"), replies("ShowLogFromAndroid"));
    }

    @Test
    public void deviceIdIsTheAndroidIdFromAndroid6() {
        // GetDeviceUniqueId must reply with exactly the ANDROID_ID stored in secure settings.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        launch().GetDeviceUniqueId();
        assertEquals(List.of("9774d56d682e549c"), replies("ReceivedDeviceId"));
    }

    @Test
    public void memoryUsageRepliesANumber() {
        launch().GetMemoryUsage();
        // Parsing is the whole check: a non-numeric reply throws and fails the test.
        Long.parseLong(replies("ReceivedMemoryUsage").get(0));
    }

    @Test
    public void enterBackgroundPostsWoogiToTheUrl() throws Exception {
        try (LoopbackServer server = new LoopbackServer("")) {
            launch().EnterBackground(server.url(), "away");
            // The second argument reaches the server as the form field woogi.
            assertEquals("away", server.nextForm(5000).get("woogi"));
        }
    }

    @Test
    public void aWrittenFileReadsBackAndAMissingOneReadsEmpty() {
        RootActivity activity = launch();
        activity.WriteFileToSdCard("saves", "note.txt", "first");
        // The second write replaces the first rather than appending, and a missing file replies ""
        // as the latest read.
        activity.WriteFileToSdCard("saves", "note.txt", "written");
        activity.ReadFileFromSdCard("saves", "note.txt");
        assertEquals(List.of("written"), replies("ReceivedReadFileFromSdCard"));
        activity.ReadFileFromSdCard("saves", "missing.txt");
        List<String> read = replies("ReceivedReadFileFromSdCard");
        assertEquals("", read.get(read.size() - 1));
    }

    @Test
    public void showAlertShowsTitleAndContentWithOk() {
        launch().ShowAlert("Title", "Content");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Content", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
    }

    @Test
    public void showToastShowsTheText() {
        launch().ShowToast("saved");
        idle();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibrateOnceAndLongPlayTheirPatterns() {
        RootActivity activity = launch();
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        activity.VibrateOnce(300);
        assertEquals(300, vibrator.getMilliseconds());
        // The comma-separated string becomes the vibration pattern; true repeats from index 0, and
        // false gives -1, meaning no repeat.
        activity.VibrateLong("0,200,100,200", true);
        assertArrayEquals(new long[] {0, 200, 100, 200}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        activity.VibrateLong("0,200", false);
        assertEquals(-1, vibrator.getRepeat());
    }

    @Test
    public void isRunningFollowsTheLifecycleAndRotationKeepsTheActivity() {
        SharedPreferences pre = app.getSharedPreferences("UserInfomation", Context.MODE_PRIVATE);
        var controller = Robolectric.buildActivity(RootActivity.class).setup();
        RootActivity activity = controller.get();
        assertTrue(pre.getBoolean("isRunning", false));
        Configuration rotated = new Configuration(activity.getResources().getConfiguration());
        rotated.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotation must reuse the same instance rather than recreate the activity.
        assertSame(activity, controller.configurationChange(rotated).get());
        controller.pause().stop();
        // isRunning is false after stop and stays false after destroy, which also sends the
        // com.GallaVo.closed broadcast.
        assertFalse(pre.getBoolean("isRunning", true));
        controller.start().resume().pause().stop().destroy();
        assertFalse(pre.getBoolean("isRunning", true));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("com.GallaVo.closed", broadcasts.get(broadcasts.size() - 1).getAction());
    }

    @Test
    public void screenOffMovesTheTaskBackOnlyWhenInFront() {
        RootActivity activity = launch();
        var process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // A cached process doesn't count as in front, so screen off leaves the task alone; raising
        // it to foreground makes screen off move the task back.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void keyboardListenersHearShowAndHideUntilRemoved() {
        RootActivity activity = launch();
        List<String> heard = new ArrayList<>();
        // This listener is added and then removed, so its entry must never appear in heard.
        RootActivity.OnSoftKeyboardStateChangedListener removed = (shown, height) -> heard.add("removed");
        activity.addSoftKeyboardChangedListener((visible, height) -> heard.add(visible + " " + height));
        activity.addSoftKeyboardChangedListener(removed);
        activity.removeSoftKeyboardChangedListener(removed);
        // Robolectric's visible frame is the display's: a shorter one uncovers the window's bottom.
        View decor = activity.getWindow().getDecorView();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = decor.getHeight();
        display.setHeight(height / 2);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        // With a height of 1000, halving the display to 500 reports visible with 500, and
        // restoring it reports hidden with 0.
        assertEquals(List.of("true " + (height - height / 2), "false 0"), heard);
    }
}
