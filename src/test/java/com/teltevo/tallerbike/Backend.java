package com.teltevo.tallerbike;

import android.content.Context;
import android.content.SharedPreferences;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.widget.EditText;

import com.teltevo.tallerbike.activity.LoginActivity;
import com.teltevo.tallerbike.activity.MainActivity;
import com.teltevo.tallerbike.application.GlobalContext;

import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;

/**
 * The in-process stub server, one per test JVM (the app's Retrofit adapters cache their base URL
 * for the life of the process), and the preferences that point the app at it.
 */
public final class Backend {

    private static StubServer server;

    /** How long a wait may take: a loaded machine (CI has 2 cores) runs Robolectric slowly. */
    private static final long TIMEOUT = 60000;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return server;
    }

    /** The stub server's address: a running one given by -Dstub.url, else the in-process one. */
    public static String baseUrl() {
        String url = System.getProperty("stub.url");
        return url != null ? url : server().getBaseUrl();
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /** Points the outside services (licence, vendor, client API) at the stub server. */
    public static void outsideServices() {
        String base = baseUrl();
        preferences().edit()
                .putString("url_taller_alpha_manager", base + "manager/")
                .putString("url_design_soft", base + "vendor/")
                .putString("url_client", base + "client/api/v1/")
                .putString("url_open_exchange_rates", base + "openexchange/")
                .commit();
    }

    /**
     * Stores what an accepted licence would have stored. The licence server always refuses, so
     * only test code does this, before the launcher starts.
     */
    public static void licensed(String serial) {
        outsideServices();
        preferences().edit()
                .putString("api_url", baseUrl() + "api/v1/")
                .putString("api_id", "1")
                .putString("serial", serial)
                .commit();
    }

    /** The app starting again with what is stored now (GlobalContext reads preferences on start). */
    public static void restart() {
        ((GlobalContext) RuntimeEnvironment.getApplication()).onCreate();
    }

    /**
     * Runs the main looper until the condition holds: Retrofit posts its callbacks there. The clock
     * moves on a little each round, so animations end and a snackbar still queued behind an earlier
     * screen's gets its turn.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until no call is on its way to the stub server or back (an OkHttp thread carries the
     * call's URL in its name until the callback is posted) and no background task runs, running
     * what they post. An answer arriving later would run an old screen's callback in the next test.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + TIMEOUT;
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        for (int quiet = 0; quiet < 3; quiet++) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((server != null && server.inFlight() > 0) || tasks.getCompletedTaskCount() != tasks.getTaskCount()
                    || Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http")))
                quiet = -1;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("calls still answered after the test");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The app with a hook after each test (robolectric.properties names it): no answer crosses into
     * the next test, nor does a message still shown. Material queues messages once per process, and
     * a screen the test left never ends its message's animation here, so the queue starts anew.
     */
    public static class App extends GlobalContext implements TestLifecycleApplication {
        @Override
        public void beforeTest(java.lang.reflect.Method method) {
        }

        @Override
        public void prepareTest(Object test) {
        }

        @Override
        public void afterTest(java.lang.reflect.Method method) {
            settle();
            try {
                java.lang.reflect.Field queue = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                        .getDeclaredField("snackbarManager");
                queue.setAccessible(true);
                queue.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in through the login screen, as the app does, and opens the main screen it starts. */
    public static MainActivity logIn(String email, String password) {
        licensed("ABC-123-XYZ");
        restart();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btn_sign_in).performClick();
        await(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        await(() -> GlobalContext.getInstance().getSetting().getOrder_template_id() != 0
                && !GlobalContext.getInstance().getPermissions().isEmpty());
        settle();
        return main;
    }

    /** Builds (and sets up) the activity that the given one started last; fails if it started another. */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        T started = Robolectric.buildActivity(type, intent).setup().get();
        // The test acts only once the screen's own loads are answered.
        settle();
        return started;
    }

    /** A stroke across a signature pad at that height, as a finger draws it. */
    public static void sign(View pad, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 20, y, 0));
        for (int i = 1; i <= 10; i++)
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 20, android.view.MotionEvent.ACTION_MOVE, 20 + i * 15, y + (i % 3) * 10, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 240, android.view.MotionEvent.ACTION_UP, 170, y, 0));
    }

    /** The fragment of that type the activity shows (a dialog or sheet), once it shows. */
    public static <T extends androidx.fragment.app.Fragment> T dialog(androidx.fragment.app.FragmentActivity activity, Class<T> type) {
        await(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** Puts the collections back as they are now when the returned action runs (the server outlives a test). */
    public static Runnable keep(String... collections) {
        java.util.Map<String, java.util.List<com.google.gson.JsonObject>> copies = new java.util.HashMap<>();
        for (String c : collections) {
            java.util.List<com.google.gson.JsonObject> copy = new java.util.ArrayList<>();
            server().rows(c).forEach(row -> copy.add(row.deepCopy()));
            copies.put(c, copy);
        }
        return () -> copies.forEach((c, copy) -> {
            server().rows(c).clear();
            server().rows(c).addAll(copy);
        });
    }

    /** A small JPEG in the app's cache folder, as a gallery or camera would hand it. */
    public static java.io.File picture(String name) throws java.io.IOException {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(120, 90, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.rgb(200, 40, 40));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Whether a visible text view under root shows exactly this text. */
    public static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText()))
            return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }
}
