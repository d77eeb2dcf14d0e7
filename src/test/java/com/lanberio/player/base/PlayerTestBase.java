/*
 * Gives every player test a fresh server and resets the singleton DBYSDK, because its fields
 * outlive a test and the tests assert on them. Before each test, the URL constants and the two
 * playback routes point at the new server, in the order that changePlaybackURL indexes. After each
 * test, the server is stopped. The single proxy in cb records each callback as text in events, and
 * take() drains that list. idle() and until() drive the main looper, and rgba(), shown() and
 * shot() build test frames and read back what a view draws.
 */
package com.lanberio.player.base;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.lanberio.bean.ChatBean;
import com.lanberio.callback.AnswerCallback;
import com.lanberio.callback.LiveMessageCallback;
import com.lanberio.callback.MicRequestCallback;
import com.lanberio.callback.PlaybackMessageCallback;
import com.lanberio.callback.RaiseHandCallback;
import com.lanberio.callback.ReconnectionCallback;
import com.lanberio.callback.VideoCallback;
import com.lanberio.callback.VideoPositionChange;
import com.lanberio.live.DBYSDK;
import com.lanberio.util.Constants;
import com.lanberio.util.RoomPolicyConfig;
import com.lanberio.widget.JYVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import server.StandInServer;

/**
 * Shared by the player tests (in this package to read BasePlayer's protected state): the stand-in server with Constants
 * pointed at it, the engine stand-in reset, a GLES 2.0 device, and one callback for every callback type recording
 * each call as "method:arg:arg".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class PlayerTestBase {
    /**
     * Vector's methods lock on the list itself, so take() can copy and clear it under that same
     * lock without losing an event added in between.
     */
    protected final List<String> events = new Vector<>();
    protected final Object cb = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
            LiveMessageCallback.class, PlaybackMessageCallback.class, RaiseHandCallback.class, MicRequestCallback.class,
            AnswerCallback.class, ReconnectionCallback.class, VideoCallback.class, VideoPositionChange.class}, (p, m, args) -> {
        // equals compares the proxy by identity; hashCode and toString are answered by the events
        // list.
        if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == args[0] : m.invoke(events, args);
        StringBuilder e = new StringBuilder(m.getName());
        // A call with no arguments records only its name, such as "playFinish"; playPuase(false)
        // records "playPuase:false".
        for (Object a : args == null ? new Object[0] : args) e.append(':').append(text(a));
        events.add(e.toString());
        return null;
    });
    protected Application app;
    protected StandInServer server;
    protected DBYSDK sdk;

    /** The recording callback as whichever callback type is wanted. */
    @SuppressWarnings("unchecked")
    protected <T> T cb() {
        return (T) cb;
    }

    @Before
    public void setUpSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StandInServer.start(0);
        Constants.PLAYBACK_URL = server.url() + "playback/";
        Constants.AUTH_INFO_URL = server.url() + "api/room/authinfo";
        Constants.SLIDE_URL = server.url() + "slide/";
        // Index 0 is the playback route and index 1 is the route2 route.
        Constants.GlobalConfigure.common.PLAYBACK_URL.clear();
        Constants.GlobalConfigure.common.PLAYBACK_URL.add(new Constants.Route(server.url() + "playback"));
        Constants.GlobalConfigure.common.PLAYBACK_URL.add(new Constants.Route(server.url() + "route2/playback"));
        RoomPolicyConfig.configMap.clear();
        sdk = DBYSDK.getInstance();
        sdk.startResult = sdk.sendTextResult = sdk.seekResult = 0;
        sdk.raiseHandResult = sdk.answerResult = 1;
        sdk.micOn = sdk.camOn = false;
        // -1 means that no seek has been asked for; the tests rely on this before the first seek.
        sdk.seekPosition = -1;
        sdk.speed = 1;
        sdk.sentTexts.clear();
        sdk.sentJson.clear();
        sdk.answers.clear();
        sdk.liveUsers.clear();
        sdk.playbackUsers.clear();
        DBYSDK.tempLineInfo.clear();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is GLES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String text(Object a) {
        // List elements go through text one by one, and a ChatBean becomes name/content/isSelf.
        if (a instanceof List) return ((List<?>) a).stream().map(PlayerTestBase::text).collect(Collectors.toList()).toString();
        ChatBean c = a instanceof ChatBean ? (ChatBean) a : null;
        return c != null ? c.getUserName() + "/" + c.getContent() + "/" + c.isSelf() : String.valueOf(a);
    }

    /** The events recorded since the last call. */
    protected List<String> take() {
        synchronized (events) {
            List<String> taken = new ArrayList<>(events);
            events.clear();
            return taken;
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds. */
    protected static void until(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms for up to 10 s, idling the main looper before each check; fail throws,
        // which ends the loop.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(5)) {
            idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
        }
    }

    protected void until(String event) throws InterruptedException {
        until(() -> events.contains(event));
    }

    /** A 2x2 frame of one colour, 4 bytes a pixel (R G B A). */
    protected static ByteBuffer rgba(int color) {
        ByteBuffer b = ByteBuffer.allocateDirect(16);
        // 2x2 pixels at 4 bytes each fill the 16 bytes; -1 is an alpha of 0xFF.
        for (int i = 0; i < 4; i++) b.put(new byte[]{(byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color), -1});
        // Flipping sets position 0 and limit 16, so the whole frame is readable.
        return b.flip();
    }

    /** The colour a video view shows. */
    protected static int shown(JYVideoView v) {
        // The view has no size until it is laid out; the 4x4 layout puts pixel (2,2) inside it.
        v.layout(0, 0, 4, 4);
        return shot(v).getPixel(2, 2);
    }

    /** The view as drawn on screen. */
    protected static Bitmap shot(View v) {
        // createBitmap throws for a width or height of 0, so the view must be laid out first.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }
}
