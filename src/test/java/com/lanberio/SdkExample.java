/*
 * Runs the SDK end to end under Robolectric, first as a live class and then as a recorded one
 * fetched from a local HTTP server whose base URL is written into the playback and slide URL
 * constants. Every callback interface is served by a dynamic proxy that prints each call and
 * appends the method name to calls. runUntil pumps the main looper until calls holds the expected
 * names or count. Each phase follows the same order: create and start the player, wait for
 * "connected", fire events through the engine singleton's callback field, wait for the resulting
 * calls, then print what the engine recorded.
 */
package com.lanberio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lanberio.bean.ChatBean;
import com.lanberio.callback.LiveMessageCallback;
import com.lanberio.callback.PlaybackMessageCallback;
import com.lanberio.callback.RaiseHandCallback;
import com.lanberio.live.DBYSDK;
import com.lanberio.player.LivePlayer;
import com.lanberio.player.PlaybackPlayer;
import com.lanberio.util.Constants;
import com.lanberio.widget.JYVideoView;
import com.lanberio.widget.LivePlayerView;
import com.lanberio.widget.PlaybackPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import server.StandInServer;

/** The SDK as an app uses it: a live class, then a recorded one from the stand-in server; prints every callback. */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * A Vector keeps appends from the proxies and reads in runUntil conditions consistent if
     * callbacks arrive on another thread. It holds method names only, in arrival order.
     */
    private final List<String> calls = new Vector<>();

    /** A callback of the given types that prints each call. */
    private Object printing(String who, Class<?>... types) {
        // One proxy implements every given interface, so a single object can be cast to both
        // LiveMessageCallback and RaiseHandCallback.
        return Proxy.newProxyInstance(getClass().getClassLoader(), types, (p, m, args) -> {
            // equals is answered by identity, and no Object method is printed or recorded, so they
            // never change the names or counts that the waits depend on.
            if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == args[0] : 0;
            StringBuilder line = new StringBuilder(who + m.getName());
            // args is null for a method without parameters, such as connected, so an empty array
            // stands in.
            for (Object a : args == null ? new Object[0] : args) line.append(' ').append(text(a));
            System.out.println(line);
            // Only the method name is recorded, so the waits compare names and list sizes.
            calls.add(m.getName());
            return null;
        });
    }

    private static Object text(Object a) {
        // Lists are converted element by element, so a list of ChatBean prints as "name: content"
        // entries.
        if (a instanceof List) return ((List<?>) a).stream().map(SdkExample::text).collect(Collectors.toList());
        return a instanceof ChatBean ? ((ChatBean) a).getUserName() + ": " + ((ChatBean) a).getContent() : a;
    }

    /** Runs the main looper until done holds. */
    private static void runUntil(BooleanSupplier done) throws InterruptedException {
        // Idling the shadow main looper runs the tasks posted to the main thread, which is where
        // the callbacks are delivered. The loop sleeps 10 ms between passes and gives up after 10
        // s.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
        // The condition is checked once more after the deadline, so a late success still passes.
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    @Test
    public void run() throws Exception {
        // Port 0 lets the system choose a free port, and url() reports the base address.
        StandInServer server = StandInServer.start(0);
        // These URLs are set before any player exists, so playback and slide requests go to the
        // local server.
        Constants.PLAYBACK_URL = server.url() + "playback/";
        Constants.SLIDE_URL = server.url() + "slide/";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DBYSDK engine = DBYSDK.getInstance();

        // Live: the class view (slides, whiteboard) above the teacher's and the student's video.
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        LivePlayerView liveView = new LivePlayerView(activity);
        JYVideoView teacher = new JYVideoView(activity), student = new JYVideoView(activity);
        // Params (-1, 0, 1) mean MATCH_PARENT width, zero height and weight 1, so the three views
        // share the height equally.
        for (android.view.View v : new android.view.View[]{liveView, teacher, student})
            screen.addView(v, new LinearLayout.LayoutParams(-1, 0, 1));
        activity.setContentView(screen);
        // One proxy serves both live interfaces, so their calls land in the same list in one
        // order.
        Object liveCallback = printing("live: ", LiveMessageCallback.class, RaiseHandCallback.class);
        LivePlayer live = new LivePlayer(activity, liveView);
        live.setVideoView(teacher, student);
        live.setAuth("partner1", "appkey1");
        live.setPlayInfo("u1001", "room1", "张三", 2, true, (LiveMessageCallback) liveCallback);
        live.setRaiseHandCallback((RaiseHandCallback) liveCallback);
        live.start();
        // Engine events are only fired after "connected", once the player is in the room.
        runUntil(() -> calls.contains("connected"));
        // The engine is a stand-in: the example reports from the room what a real engine would.
        engine.callback.teacherStatus(true, "李老师");
        // A chat message is a map of UTF-8 byte arrays under "name" and "content", passed in a
        // mutable list.
        HashMap<String, byte[]> chat = new HashMap<>();
        chat.put("name", "李老师".getBytes("UTF-8"));
        chat.put("content", "同学们好".getBytes("UTF-8"));
        engine.callback.showMessage(new ArrayList<>(Collections.singletonList(chat)));
        engine.callback.initPPT("doc1", 3, 1);
        System.out.println("live: sendMessage 老师好 -> " + live.sendMessage("老师好"));
        live.raiseHand();
        // The wait needs handSuccess and seven recorded calls in total, which includes
        // "connected".
        runUntil(() -> calls.contains("handSuccess") && calls.size() == 7);
        // These engine fields record what the player sent: the chat texts and the number of
        // raise-hand requests.
        System.out.println("engine: sent chat " + engine.sentTexts + ", hands raised " + engine.raiseHandCount);
        // The live player is released before the same screen is reused for playback.
        live.release();

        // Playback: the class view and a seek bar; the recording comes from the server.
        PlaybackPlayerView playbackView = new PlaybackPlayerView(activity);
        SeekBar bar = new SeekBar(activity);
        screen.removeAllViews();
        screen.addView(playbackView, new LinearLayout.LayoutParams(-1, 0, 1));
        screen.addView(bar);
        PlaybackPlayer playback = new PlaybackPlayer(activity, playbackView);
        playback.setSeekBar(bar);
        // calls is emptied so the playback waits count only playback callbacks.
        calls.clear();
        playback.initPlayInfo("u1001", "张三", "room1", 0, 2, 5000,
                (PlaybackMessageCallback) printing("playback: ", PlaybackMessageCallback.class));
        playback.startPlayback();
        runUntil(() -> calls.contains("connected"));
        System.out.println("playback: the engine plays the downloaded copy " + engine.localPath);
        // Reports a total time of 3600 and a position of 600, and the next wait expects a
        // currentTime callback in response.
        engine.callback.totalTimeCallBack(3600);
        engine.callback.durationCallBack(600);
        runUntil(() -> calls.contains("currentTime"));
        // The time string is 30 minutes, half of the 3600 total. The seek bar and the engine
        // position are printed afterwards to show the result.
        playback.setProgress("00:30:00");
        runUntil(() -> calls.size() == 6);
        System.out.println("playback: seek bar " + bar.getProgress() + "/" + bar.getMax() + ", engine at " + engine.seekPosition + " s");
        playback.release();
        // The server is stopped last, after both players have been released.
        server.stop();
    }
}
