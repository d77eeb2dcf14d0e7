/*
 * Runs PlaybackPlayer against the local StandInServer and the DBYSDK engine object, joined as an
 * app would join it. Each test calls an initPlayInfo variant, and then start() calls startPlayback
 * and waits until the room's recording is copied into the external cache and that path is given to
 * the engine. Engine progress and status codes are then fed in through sdk.callback. The tests
 * check the SeekBar, the engine's recorded fields and the callback events drained by take().
 * idle() runs work already posted to the main looper, while until() keeps idling and polling for
 * steps that finish later, such as downloads and seeks.
 */
package com.lanberio.player.base;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.widget.SeekBar;

import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.player.PlaybackPlayer;
import com.lanberio.util.PreferencesUtils;
import com.lanberio.widget.JYVideoView;
import com.lanberio.widget.PlaybackPlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** PlaybackPlayer as an app joins it: a PlaybackPlayerView and a SeekBar, the recording from the stand-in server. */
public class PlaybackPlayerTest extends PlayerTestBase {
    private PlaybackPlayer player;
    private SeekBar bar;
    private File cached;

    @Before
    public void makePlayer() {
        player = new PlaybackPlayer(app, new PlaybackPlayerView(app));
        player.setSeekBar(bar = new SeekBar(app));
        player.setVideoCallback(cb());
        // start() asserts that the engine is given exactly this path.
        cached = new File(app.getExternalCacheDir(), "playbackprivate/room1/playback.dat");
    }

    @After
    public void releasePlayer() {
        // The first test releases the player itself and nulls it, so this skips a second release.
        if (player != null) player.release();
    }

    /** Starts and waits until the engine plays the local copy. */
    private void start() throws InterruptedException {
        // Cleared so that the wait needs a path set by this start, not one left over from an
        // earlier start.
        sdk.localPath = null;
        // Drops older events so that a "connected" left by a previous start cannot end the wait at
        // once.
        take();
        player.startPlayback();
        until(() -> sdk.localPath != null && events.contains("connected"));
        assertEquals(cached.getPath(), sdk.localPath);
    }

    private void started() throws InterruptedException {
        player.initPlayInfo("u1", "张三", "room1", 0, 2, 5000, cb());
        start();
        // Discards the start-up loadStart and connected events, so the test begins with an empty
        // event list.
        take();
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
    }

    @Test
    public void playsARecordingByUserRoomCodeOrLink() throws Exception {
        player.initPlayInfo("u1", "张三", "room1", 0, 2, 5000, cb());
        start();
        assertEquals(asList("loadStart", "connected"), take());
        assertEquals(read("stubs/data/playback/room1.dat"), read(cached.getPath()));
        // The path is Constants.PLAYBACK_URL plus the room id and a slash, and 2 is the role
        // passed to initPlayInfo.
        assertEquals("u1 张三 room1 2 " + server.url() + "playback/room1/", sdk.uid + " " + sdk.nickname + " "
                + sdk.roomId + " " + sdk.role + " " + sdk.path);
        sdk.callback.totalTimeCallBack(3600);
        sdk.callback.durationCallBack(1800);
        idle();
        // 1800 of 3600 s is half of a 500-step bar, which gives 250.
        assertEquals(250, bar.getProgress());
        player.play(false);
        player.play(true);
        assertFalse(sdk.paused);
        sdk.callback.playEndCallBack();
        idle();
        assertEquals(0, bar.getProgress());
        assertFalse(sdk.running);
        // Seconds are shown as HH:MM:SS, so 3600 becomes 01:00:00 and 1800 becomes 00:30:00; the
        // end of playback resets the bar to 0 and stops the engine.
        assertEquals(asList("getTotalTime:01:00:00", "currentTime:00:30:00", "playPuase:false", "playPuase:true",
                "playFinish"), take());

        player.initPlayInfoByCode("PB2024", "张三", "room1", 0, 2, 5000, cb());
        start();
        assertEquals("PB2024", sdk.code);
        player.initPlayInfo("http://127.0.0.1/pb/room1", "room1", 0, 5000, cb());
        start();
        assertEquals("http://127.0.0.1/pb/room1", sdk.url);
        take();
        // A null user id reports status code 300000 at once, with no loadStart, so nothing is
        // awaited.
        player.initPlayInfo(null, "张三", "room1", 0, 2, 5000, cb());
        player.startPlayback();
        assertEquals(asList("statusCode:300000:"), take());
        // The server has no recording for room9, so the download fails.
        player.initPlayInfo("u1", "张三", "room9", 0, 2, 5000, cb());
        player.startPlayback();
        until("connectFail:回放文件下载失败");
        assertEquals(asList("loadStart", "connectFail:回放文件下载失败"), take());
        player.release();
        player = null;
        assertNull(sdk.callback);
    }

    @Test
    public void cacheCopiesTheFirstDownloadReusesASameTagAndCopiesANewTag() throws Exception {
        String tag = new URL(server.url() + "playback/room1/playback.dat").openConnection().getHeaderField("ETag");
        File temp = new File(app.getExternalCacheDir(), "playbacktemp");
        started();
        // After the first download, the server's tag is stored under the room id, and the
        // temporary download folder is gone.
        assertEquals(tag, PreferencesUtils.getString(app, "room1", null));
        assertFalse(temp.exists());

        // With the stored tag unchanged, the next start must leave this overwritten copy in place.
        Files.write(cached.toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        start();
        assertEquals("kept", read(cached.getPath()));
        assertFalse(temp.exists());

        // A stored tag that differs makes the next start copy the file again and store the
        // server's tag.
        PreferencesUtils.putString(app, "room1", "\"older\"");
        start();
        assertEquals(read("stubs/data/playback/room1.dat"), read(cached.getPath()));
        assertEquals(tag, PreferencesUtils.getString(app, "room1", null));
    }

    @Test
    public void progressSeekAndSpeedArithmetic() throws Exception {
        started();
        player.setProgress("00:15:00");
        // Before any total time is known, a seek does nothing, and seekPosition keeps the -1 set
        // in PlayerTestBase.
        assertEquals(-1, sdk.seekPosition);
        sdk.callback.totalTimeCallBack(3600);
        // A negative position shows as 0 on the bar and as 00:00:00.
        sdk.callback.durationCallBack(-5);
        idle();
        assertEquals(0, bar.getProgress());
        // 00:14:59 is 899 s, and 899/3600 of 500 is 124.9, which the test expects as 125.
        player.setProgress("00:14:59");
        assertEquals(125, bar.getProgress());
        until("connected");
        assertEquals(899, sdk.seekPosition);
        // A time past the 3600 s total, or a string with no hours field, makes setProgress throw.
        assertThrows(Exception.class, () -> player.setProgress("01:00:01"));
        assertThrows(Exception.class, () -> player.setProgress("15:00"));
        assertEquals(asList("getTotalTime:01:00:00", "currentTime:00:00:00", "loadStart", "connected"), take());

        // Dragging previews the time and ignores the engine's progress; a full bar seeks to 499/500.
        player.onStartTrackingTouch(bar);
        bar.setProgress(500);
        sdk.callback.durationCallBack(10);
        idle();
        assertEquals(500, bar.getProgress());
        player.onStopTrackingTouch(bar);
        until("connected");
        // Releasing the drag clamps 500 to 499, and 499/500 of 3600 is 3592.8, which is cut to
        // 3592.
        assertEquals(499 + " " + 3592, bar.getProgress() + " " + sdk.seekPosition);
        assertEquals(asList("currentTime:01:00:00", "loadStart", "connected"), take());
        // A negative seek answer ends in connectFail instead of connected.
        sdk.seekResult = -1;
        player.setProgress("00:00:10");
        until("connectFail:网络不太好，正在努力加载中...");
        assertEquals(asList("loadStart", "connectFail:网络不太好，正在努力加载中..."), take());

        // Each pair is the asked speed and the expected speed: 2.5 becomes 2, 0.5 becomes 1, and
        // 1.5 is kept.
        for (float[] asked : new float[][]{{2.5f, 2f}, {0.5f, 1f}, {1.5f, 1.5f}}) {
            assertEquals(asked[1], player.setSpeedPlay(asked[0]), 0);
            until(() -> sdk.speed == asked[1]);
        }
    }

    @Test
    public void bufferingAndStatusCodesAndRouteChange() throws Exception {
        started();
        // Two 100010 codes each give a loadStart and leave the engine paused; 100011 resumes it.
        sdk.callback.statusCode(100010);
        sdk.callback.statusCode(100010);
        idle();
        assertTrue(sdk.paused);
        sdk.callback.statusCode(100011);
        until("connected");
        assertFalse(sdk.paused);
        // These seven codes give only five events below, so some of them are not reported.
        for (int code : new int[]{1, 2, 300, 301, 901, 100007, -1}) sdk.callback.statusCode(code);
        idle();
        assertEquals(asList("loadStart", "loadStart", "connected", "connected", "statusCode:901:", "connected",
                "statusCode:100007:", "connectFail:连接超时"), take());
        // Any other code: reported, then pause, resume and a seek back to where playback was.
        sdk.callback.durationCallBack(42);
        sdk.callback.statusCode(5);
        until("connected");
        assertEquals(asList("currentTime:00:00:42", "statusCode:5:", "connectFail:网络不太好，正在努力加载中...",
                "playPuase:false", "playPuase:true", "loadStart", "connected"), take());
        // The position is 42, the last one given through durationCallBack.
        assertEquals(42, sdk.seekPosition);

        // A route out of range keeps the current one; 100013 (all cached) loads the file again.
        server.log.clear();
        // Index 1 is the second route set in PlayerTestBase.
        player.changePlaybackURL(1);
        until("connected");
        assertEquals(server.url() + "route2/playback/room1/", sdk.path);
        player.changePlaybackURL(2);
        idle();
        sdk.callback.statusCode(100013);
        until(() -> events.stream().filter("connected"::equals).count() == 3);
        assertEquals(asList("playPuase:false", "connected", "playPuase:false", "connected", "connected"), take());
        // Three route2 downloads happen since the log was cleared: one for each changePlaybackURL
        // call and one for 100013.
        assertEquals(3, server.log.stream().filter("GET /route2/playback/room1/playback.dat"::equals).count());
    }

    @Test
    public void yuvFramesGoToTheRenderersOrAsBitmapsToTheVideoViews() throws Exception {
        JYVideoView teacher = new JYVideoView(app), student = new JYVideoView(app);
        player.setVideoView(teacher, student);
        player.setTeacherFrameSurface(new GLFrameSurface(app));
        player.renderer_teacher.onSurfaceCreated(null, null);
        sdk.playbackUsers.put("t1", 1);
        sdk.playbackUsers.put("s1", 2);
        // The roles come from playbackUsers (1 and 2), and the returned handles 0 and 1 are the
        // ones the frames below carry.
        assertEquals("0 1", sdk.callback.initVideoPlay("t1") + " " + sdk.callback.initVideoPlay("s1"));
        // OpenGL: the teacher's planes go to its renderer; no student surface, so the student's are dropped.
        ByteBuffer y = rgba(Color.RED), s = rgba(Color.BLUE), u = ByteBuffer.allocate(4), v = ByteBuffer.allocate(4);
        sdk.callback.pushVideoDatabuffer(0, y, u, v, 0, 2, 2);
        sdk.callback.pushVideoDatabuffer(1, s, u, v, 0, 2, 2);
        // The teacher renderer reads the Y and U buffers to the end; the student's buffer keeps
        // all 16 bytes because no surface reads it.
        assertEquals("0 0 16", y.remaining() + " " + u.remaining() + " " + s.remaining());
        // Bitmaps: teacher and student to their views, an unknown handle to none.
        player.setUseOpengl(false);
        sdk.callback.pushVideoDatabuffer(0, rgba(Color.RED), null, null, 0, 2, 2);
        sdk.callback.pushVideoDatabuffer(1, rgba(Color.BLUE), null, null, 0, 2, 2);
        sdk.callback.pushVideoDatabuffer(2, rgba(Color.GREEN), null, null, 0, 2, 2);
        idle();
        assertEquals(Color.RED + " " + Color.BLUE, shown(teacher) + " " + shown(student));
    }
}
