/*
 * Drives the app under Robolectric much as a device would. launch creates the manifest's content
 * providers, starts the launcher activity and follows it. follow keeps starting each activity that
 * the current one asks for until none is pending, and settle runs the main looper between steps.
 * The other helpers read a screen's visible texts, draw it to a PNG file, and serve a local news
 * feed whose address goes into the app's preferences. All of it runs on the test thread and works
 * through the shared RuntimeEnvironment application.
 */
package com.seltavik.cg.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Runs the app as a user would: from the manifest's launcher, following each screen it opens. */
final class AppRun {
    /**
     * Only static helpers; no instances.
     */
    private AppRun() {
    }

    /**
     * Creates the manifest's content providers, as Android does when the app's process starts
     * (Robolectric creates them only on first use), then starts the launcher and follows it to the
     * first screen it opens.
     */
    static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The providers are read from the package info, so every provider the manifest
            // declares is created with its own ProviderInfo.
            for (ProviderInfo provider : app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // The launch intent is resolved from the manifest, and following it skips screens such as
        // a splash that open another one right away.
        return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    static Activity start(Intent intent) {
        try {
            Application app = RuntimeEnvironment.getApplication();
            // An explicit intent names its class; an implicit one is resolved through the package
            // manager, which must find a match or this throws.
            String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                    : app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            // setup takes the activity through create, start, resume and visible, just as a real
            // launch would.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the app settle, then opens each screen it starts; returns the last one. */
    static Activity follow(Activity current) {
        settle();
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each started screen is opened
        // once, and a chain such as splash to home to list is followed to its end.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            current = start(next);
            settle();
        }
        return current;
    }

    /** Runs the main looper until background work has posted its results. */
    static void settle() {
        // Twenty rounds of idling with a 10 ms sleep give background threads about 200 ms to post
        // results onto the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the looper's clock forward and runs the delayed tasks that fall due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The texts of the visible text views of the activity's window, in layout order. */
    static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty text views are left out, so blank labels do not appear in the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The window must already be laid out, because Bitmap.createBitmap rejects a width or
        // height of zero.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens if it is missing; an existing file with the same name is
        // overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Serves the test file news/rss.xml on this machine's loopback address (other paths answer
     * 404) and makes it the app's news feed (the setting news_feed_url).
     */
    static HttpServer serveNewsFeed() throws IOException {
        // Port 0 lets the system choose a free port, and the port actually chosen is read back
        // below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // HttpServer matches contexts by path prefix, so any other path gets the server's default
        // 404.
        server.createContext("/rss.xml", exchange -> {
            // The feed is read from the test classpath; if the resource is missing, in is null and
            // the request fails.
            try (InputStream in = AppRun.class.getResourceAsStream("/news/rss.xml")) {
                byte[] body = in.readAllBytes();
                // The body's length is known in advance, so it is sent with a fixed
                // Content-Length.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // commit writes the preference synchronously, so the app sees the local feed url as soon
        // as this method returns.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putString("news_feed_url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/rss.xml").commit();
        return server;
    }
}
