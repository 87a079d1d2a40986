package com.welretia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import example.accounts.AccountServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/** The game's side, for the tests and the example: its Activity, its listener and the waits. */
public class Game implements ISDKListener {
    public static final String DEVICE_ID = "a1b2c3d4e5f60718";
    private static final Map<String, String> fileValues = new HashMap<>();
    public final List<String> heard = new ArrayList<>();
    public UserInfo user;
    public Activity activity;

    /**
     * A new game Activity with the device's id, the backend up and the SDK started; settings are
     * key, value pairs put over the settings file's (a null value removes the key). What the
     * listener heard of init is cleared.
     */
    public static Game start(String... settings) throws Exception {
        Game game = new Game();
        game.activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putString(game.activity.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        Settings.Secure.putString(game.activity.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        AccountServer.start();
        WelretiaSDK.getInstance().init(game.activity, game);
        boolean changed = settings.length > 0 || !fileValues.isEmpty();
        for (Map.Entry<String, String> old : fileValues.entrySet()) {
            put(old.getKey(), old.getValue());
        }
        fileValues.clear();
        for (int i = 0; i < settings.length; i += 2) {
            setting(settings[i], settings[i + 1]);
        }
        if (changed) {
            WelretiaSDK.getInstance().init(game.activity, game);
        }
        game.heard.clear();
        return game;
    }

    /** Puts value over the settings file's until the next start (null removes the key). */
    public static void setting(String key, String value) {
        if (!fileValues.containsKey(key)) {
            fileValues.put(key, WelretiaSDK.getInstance().getSDKParams().getString(key));
        }
        put(key, value);
    }

    private static void put(String key, String value) {
        Properties properties = WelretiaSDK.getInstance().getSDKParams().properties;
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
    }

    /** The view named idName in the latest dialog. */
    @SuppressWarnings("unchecked")
    public <T extends View> T view(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (T) dialog.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
    }

    public void click(String idName) {
        view(idName).performClick();
    }

    /** Idles the main looper until the listener hears something more, or 10 s pass. */
    public String await() throws InterruptedException {
        int before = heard.size();
        for (int i = 0; i < 200 && heard.size() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return heard.size() > before ? heard.get(heard.size() - 1) : "nothing";
    }

    private void hear(String what) {
        System.out.println("game heard: " + what);
        heard.add(what);
    }

    @Override
    public void onInitialized() {
        hear("initialized");
    }

    @Override
    public void onInitializeFailed(String msg) {
        hear("initializeFailed " + msg);
    }

    @Override
    public void onLogin(UserInfo userInfo) {
        user = userInfo;
        hear("login " + userInfo);
    }

    @Override
    public void onPaid(PayResult payResult, double cost) {
        hear("paid " + payResult + " cost " + cost);
    }

    @Override
    public void onPayFailed(String msg) {
        hear("payFailed " + msg);
    }
}
