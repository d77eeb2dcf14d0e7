/*
 * Exercises LivePlayer the way an app joins a room. Before each test, makePlayer wires a
 * LivePlayerView, two JYVideoViews and every callback, and after the test releasePlayer releases
 * whatever player is left. Tests drive the public API and fire engine events directly through
 * sdk.callback. They then compare the callback events returned by take(), the fields recorded on
 * sdk, the analytics events, and what the view, camera and audio shadows show. until and idle are
 * used to wait because some results come from the player's worker and some from the main looper.
 * RoomPolicyConfig.configMap and DBYSDK.tempLineInfo are static, so tests put and remove entries
 * around their use.
 */
package com.lanberio.player.base;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.live.DBYSDK;
import com.lanberio.opengles.GLFrameRenderer;
import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.player.LivePlayer;
import com.lanberio.util.RoomPolicyConfig;
import com.lanberio.widget.JYVideoView;
import com.lanberio.widget.LivePlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/** LivePlayer as an app joins it (a LivePlayerView, two JYVideoViews, every callback); the engine's callbacks fired. */
public class LivePlayerTest extends PlayerTestBase {
    private LivePlayerView view;
    private JYVideoView teacher, student;
    private LivePlayer player;

    @Before
    public void makePlayer() {
        // The view is kept so tests can measure, lay out and capture it.
        player = new LivePlayer(app, view = new LivePlayerView(app));
        player.setVideoView(teacher = new JYVideoView(app), student = new JYVideoView(app));
        player.setRaiseHandCallback(cb());
        player.setMicRequestCallback(cb());
        player.setAnswerCallback(cb());
        player.setReconnectionCallback(cb());
        player.setVideoCallback(cb());
        player.setVideoPositionChange(cb());
        // false makes this a 1-to-1 room; courseType then reads "1v1", and tests switch to true
        // for 1-to-many.
        player.setPlayInfo("u1", "room1", "张三", 2, false, cb());
    }

    @After
    public void releasePlayer() {
        // Tests that release the player themselves set it to null, so it is not released a second
        // time here.
        if (player != null) player.release();
    }

    /**
     * Joins the room, then discards the loading and connected events so later assertions see only
     * what follows.
     */
    private void join() throws InterruptedException {
        player.start();
        until("connected");
        take();
    }

    private List<String> analysed() {
        // Each analytics event becomes "name:value:info", for example "pause:0:null".
        return player.mAnalysisCollectUtils.getEvents().stream().map(e -> e.name + ":" + e.value + ":" + e.info).collect(toList());
    }

    /**
     * Arguments are read as key, value pairs.
     */
    private static HashMap<String, String> map(String... kv) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private List<String> sentJson() {
        // Each sent entry is rendered as "method json", for example "call.handler.downHand
        // {\"uid\":\"u1\"}".
        return sdk.sentJson.stream().map(s -> s[0] + " " + s[1]).collect(toList());
    }

    @Test
    public void joinsByUserRoomCodeOrLinkAndStops() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, start reports networkNotConnected and nothing else; the original
        // network info is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        player.start();
        assertEquals(asList("networkNotConnected"), take());
        shadowOf(cm).setActiveNetworkInfo(net);

        player.setAuth("p1", "k1");
        player.start();
        until("connected");
        assertEquals(asList("loading", "connected"), take());
        assertEquals("u1 张三 room1 2 p1 k1", sdk.uid + " " + sdk.nickname + " " + sdk.roomId + " " + sdk.role + " "
                + sdk.partnerId + " " + sdk.appKey);
        assertEquals("1v1", player.mAnalysisCollectUtils.courseType);
        player.pause();
        // pause takes effect asynchronously, so the test waits for the engine flag.
        until(() -> sdk.paused);
        player.recovery();
        // stopApi stops the engine and reports status 300011. Analytics entries 1 to 3 are then
        // pause, resume and stop.
        player.stopApi();
        until("statusCode:300011:");
        assertFalse(sdk.paused || sdk.running);
        assertEquals("[pause:0:null, resume:0:null, stop:0:null]", analysed().subList(1, 4).toString());

        // Joining by room code with true gives courseType "1vn".
        player.setPlayInfo("JY2024LIVE", "张三", true, cb());
        join();
        assertEquals("JY2024LIVE 1vn", sdk.code + " " + player.mAnalysisCollectUtils.courseType);
        // A link wins over the code set before.
        String link = "http://127.0.0.1/live/room1";
        player.setPlayInfo(link, "张三", true);
        join();
        // Both the URL and the join type are set to the link, which is why the expected string is
        // the link twice.
        assertEquals(link + link, sdk.url + sdk.joinRoomType);

        // A failing start result of 10003 ends in connectFail with a message instead of connected.
        sdk.startResult = 10003;
        player.start();
        until("connectFail:课程已结束");
        player.release();
        player = null;
        // release detaches the player from the engine by clearing its callback field.
        assertNull(sdk.callback);
    }

    @Test
    public void releaseStopsWhatTheWorkerHasNotAndIgnoresLateEngineCalls() throws Exception {
        // Stopped by the worker, then released: the engine's late calls reach no released view or handler.
        sdk.liveUsers.put("t1", 1);
        join();
        player.stopApi();
        until("statusCode:300011:");
        take();
        player.release();
        player.initVideoPlay("t1");
        player.disposeStatusCode(12);
        // Only handleClearChat comes out, the same event that status 12 produces in the
        // status-code test.
        assertEquals(asList("handleClearChat"), take());

        // Joined again after a stop, then stopApi and release while the worker is still sending a line.
        LivePlayer p = player = new LivePlayer(app, new LivePlayerView(app));
        player.setPlayInfo("u1", "room1", "张三", 2, false, cb());
        join();
        player.stopApi();
        until("statusCode:300011:");
        join();
        CountDownLatch busy = new CountDownLatch(1), go = new CountDownLatch(1);
        // The overridden isEmpty runs on the worker as it sends the line. It signals busy, then
        // blocks on go, so stopApi and release happen mid-send.
        player.publicDrawLineMsg(new ArrayList<DrawPointBean>() {
            @Override
            public boolean isEmpty() {
                busy.countDown();
                try {
                    go.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return false;
            }
        });
        // Waits until the worker is inside the send before stopping.
        busy.await();
        player.stopApi();
        player.release();
        player = null;
        // The engine is stopped and the player's engine reference cleared while the worker is
        // still blocked.
        until(() -> !sdk.running && p.sdk == null);
        go.countDown();
        // Once released, the blocked send finishes and leaves exactly one line in
        // DBYSDK.tempLineInfo.
        until(() -> DBYSDK.tempLineInfo.size() == 1);
    }

    @Test
    public void statusCodesReachTheCallbacksAndReconnectOnlyAfterADrop() {
        // Fifteen codes give thirteen events. The expected list has no entry for the 100 right
        // after 42 or the 100 right after 0. The 100 following 102 and the 100 following 101 each
        // give reconnectedSuccess.
        for (int code : new int[]{1, -1, 10001, 900, 12, 42, 100, 102, 100, 0, 100, 101, 200000, 200001, 100})
            sdk.callback.statusCode(code);
        idle();
        sdk.callback.statusCode(7, "{}");
        sdk.callback.clientkickOff();
        idle();
        assertEquals(asList("connectFail:unknown reason", "connectFail:连接超时", "connectFail:课程未开始",
                "connectFail:获取课程信息失败(code=900)", "handleClearChat", "statusCode:42:", "reconnecting",
                "reconnectedSuccess", "connected", "reconnectError", "netIsPoor", "netIsFine", "reconnectedSuccess",
                "statusCode:7:", "kickoff"), take());
        // The two-argument statusCode is also logged to analytics, as "status:7:{}".
        assertEquals("status:7:{}", analysed().get(1));
    }

    @Test
    public void chatFollowsItsRulesEchoesWhatWasSentAndShowsWhatCame() throws Exception {
        // Rate 0: no wait between sends (the last send time is static).
        RoomPolicyConfig.configMap.put("sendChatRate", "0");
        // An empty text returns -1.
        assertEquals(-1, player.sendMessage(""));
        RoomPolicyConfig.configMap.put("denyPublicChat", "true");
        // A public chat ban returns -1 and reports 300005.
        assertEquals(-1, player.sendMessage("a"));
        RoomPolicyConfig.configMap.remove("denyPublicChat");
        sdk.callback.clientCanChat(false);
        // A per-user ban from clientCanChat(false) returns -1 and reports 300006.
        assertEquals(-1, player.sendMessage("a"));
        sdk.callback.clientCanChat(true);
        // 256 characters are accepted, as the later send of longest shows, while 257 return -2.
        String longest = new String(new char[256]).replace('\0', '字');
        assertEquals(-2, player.sendMessage(longest + "字"));
        // An accepted send returns 0 and is echoed to handleContent as the user's own message
        // (true).
        assertEquals(0, player.sendMessage("50%+ 好"));
        until("handleContent:张三/50%+ 好/true");
        RoomPolicyConfig.configMap.remove("sendChatRate");
        // Without the rate override, a send straight after the last one returns -1 and reports
        // 300003.
        assertEquals(-1, player.sendMessage("again"));
        idle();
        assertEquals(asList("statusCode:300005:全员禁言", "statusCode:300006:你被老师禁言了",
                "handleContent:张三/50%+ 好/true", "statusCode:300003:"), take());
        // No echo when the engine did not send.
        RoomPolicyConfig.configMap.put("sendChatRate", "0");
        // With sendTextResult 1, sendMessage still returns 0, and the text is recorded in
        // sentTexts but not echoed.
        sdk.sendTextResult = 1;
        assertEquals(0, player.sendMessage(longest));
        until(() -> sdk.sentTexts.size() == 2);
        assertEquals(asList("50%+ 好", longest), sdk.sentTexts);

        // Incoming chat fields arrive as UTF-8 bytes and are shown as a list with false, marking
        // them as not the user's own.
        HashMap<String, byte[]> chat = new HashMap<>();
        for (String[] kv : new String[][]{{"name", "李老师"}, {"role", "1"}, {"content", "大家好"}, {"time", "1000"}})
            chat.put(kv[0], kv[1].getBytes(StandardCharsets.UTF_8));
        sdk.callback.showMessage(new ArrayList<>(asList(chat)));
        idle();
        assertEquals(asList("handleContent:[李老师/大家好/false]"), take());
    }

    /** Raises a hand and waits for the result (the worker reads the engine's answer when it runs). */
    private void raise() throws InterruptedException {
        // The expected size is taken before raising, because the result event arrives later from
        // the worker.
        int n = events.size() + 1;
        player.raiseHand();
        until(() -> events.size() == n);
    }

    @Test
    public void raisesHandTakesItDownAfter15sPublishesMicAndCamera() throws Exception {
        player.setSurfaceView(new SurfaceView(app));
        int raised = sdk.raiseHandCount;
        raise();
        // 14999 ms is one millisecond short of the 15 s take-down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(14999));
        // This raise runs on the worker before the take-down, which is not due yet.
        sdk.raiseHandResult = 0;
        raise();
        // Nothing has been sent yet; the take-down is still pending.
        assertTrue(sdk.sentJson.isEmpty());
        // The last millisecond reaches 15 s, and downHand for u1 is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        until(() -> sdk.sentJson.size() == 1);
        assertEquals(asList("call.handler.downHand {\"uid\":\"u1\"}"), sentJson());
        // The seven events trace as follows: the default result gives handSuccess, 0 gives
        // handFail, 2 and -1 give banHand, and 1 gives handSuccess. The policy denial and the chat
        // ban each give banHand.
        for (int result : new int[]{2, -1, 1}) {
            sdk.raiseHandResult = result;
            raise();
        }
        RoomPolicyConfig.configMap.put("denyRaiseHand", "true");
        raise();
        RoomPolicyConfig.configMap.clear();
        sdk.callback.clientCanChat(false);
        raise();
        assertEquals(asList("handSuccess", "handFail", "banHand", "banHand", "handSuccess", "banHand", "banHand"), take());
        // Five engine calls, not seven: the raises refused by denyRaiseHand and by the chat ban
        // never reach the engine.
        assertEquals(raised + 5, sdk.raiseHandCount);

        // Taken down by the room: reported for this user until the camera is granted.
        sdk.callback.clientDownHand("u2");
        sdk.callback.clientDownHand("u1");
        // t9 becomes the user that the camera status messages below are addressed to.
        sdk.callback.requestStudentOpenCamera("t9");
        sdk.callback.initVideoRecord();
        idle();
        sdk.callback.clientDownHand("u1");
        idle();
        assertEquals(asList("downHand", "requestCamera"), take());
        // The back camera opens first, changePreview switches to the front, and exchangeCamera
        // opens the id it is given.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        player.changePreview();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        player.exchangeCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        sdk.sentJson.clear();
        // Statuses 300012, 200013 and 5 are sent to t9, in order, as cameraStatus 0, 100 and 200.
        for (int status : new int[]{300012, 200013, 5}) player.setUserCameraStatus(status);
        until(() -> sdk.sentJson.size() == 3);
        for (int i = 0; i < 3; i++)
            assertEquals("call.handler.sendToClient {\"uid\":\"t9\",\"cameraStatus\":" + i * 100 + "}", sentJson().get(i));

        player.sendMicReq(true);
        until(() -> sdk.micOn);
        long before = sdk.audioBytes;
        // initRecordPcm starts pushing recorded audio to the engine; the wait watches the byte
        // count grow.
        sdk.callback.initRecordPcm();
        until(() -> sdk.audioBytes > before);
        sdk.callback.destroyRecordPcm();
        sdk.callback.destoryVideoRecord();
        idle();
        assertEquals(asList("startSendMic", "closeMic"), take());
        // A 1-to-1 room publishes camera and mic when a user comes online.
        sdk.micOn = false;
        sdk.callback.clientOnline("t1", "李老师", 1);
        until(() -> sdk.micOn && sdk.camOn);
    }

    @Test
    public void votesPolicyTeacherStatusAndOnlineCount() throws Exception {
        sdk.callback.clientBroadcast(map("t", "voteStart", "json", "{\"qt\":1}"));
        // voteInfo keeps a running tally of answer counts plus a total; after 1, 1 and 2 it reads
        // {"1":2,"total":3,"2":1}. The "other" broadcast gives no event.
        for (String answer : new String[]{"1", "1", "2"})
            sdk.callback.clientBroadcast(map("t", "voteInfo", "json", "{\"answer\":" + answer + "}"));
        for (String type : new String[]{"voteEnd", "voteClose", "other"}) sdk.callback.clientBroadcast(map("t", type, "json", "{}"));
        idle();
        assertEquals(asList("voteStart:2", "voteInfo:{\"1\":1,\"total\":1}", "voteInfo:{\"1\":2,\"total\":2}",
                "voteInfo:{\"1\":2,\"total\":3,\"2\":1}", "voteEnd", "voteClose"), take());
        player.vote(2);
        until("answerSuccess");
        sdk.answerResult = 0;
        // answerResult 0 turns the answer into answerFial. Both answers still reach the engine, as
        // sdk.answers shows.
        player.vote(3);
        until("answerFial");
        assertEquals(asList(2, 3), sdk.answers);
        take();

        sdk.callback.initRoomActivityPolicy(map("announceContent", "明天考试", "videoPosition", "2",
                "denyRaiseHand", "true", "denyOnlineNumber", "true"));
        // With denyOnlineNumber true, the online count gives no event.
        sdk.callback.onlineUsers(30);
        idle();
        List<String> got = take();
        // The list is sorted so the check does not depend on the order of delivery.
        got.sort(null);
        assertEquals(asList("handleAnnounceMessage:明天考试", "videoPositionChange:2"), got);
        // Only the deny keys are kept in configMap; the announcement and the video position become
        // events instead.
        assertEquals(map("denyRaiseHand", "true", "denyOnlineNumber", "true"), RoomPolicyConfig.configMap);
        sdk.callback.initRoomActivityPolicy(map("denyOnlineNumber", "false"));
        sdk.callback.onlineUsers(30);
        sdk.callback.onlineUsers(30);
        idle();
        player.clear();
        // After clear(), the same count of 30 gives no event, so only the two counts before it are
        // expected.
        sdk.callback.onlineUsers(30);
        sdk.callback.teacherStatus(true, "李老师");
        sdk.callback.teacherStatus(false, "李老师");
        idle();
        assertEquals(asList("onlineUserCount:30", "onlineUserCount:30", "statusCode:300001:老师上线了",
                "statusCode:300002:老师下线了"), take());
    }

    @Test
    public void videoFramesGoToRenderersOrVideoViewsAndAudioIsPlayed() throws Exception {
        GLFrameSurface studentSurface = new GLFrameSurface(app);
        player.setDbsurfaceview(new GLFrameSurface(app));
        player.setStudentFrameSurface(studentSurface);
        sdk.liveUsers.put("t1", 1);
        sdk.liveUsers.put("s1", 2);
        // initVideoPlay returns 0 for t1, 1 for s1 and 2 for the unknown user. Only the two known
        // users produce showvideo events.
        assertEquals("0 1 2", sdk.callback.initVideoPlay("t1") + " " + sdk.callback.initVideoPlay("s1") + " "
                + sdk.callback.initVideoPlay("x"));
        idle();
        assertEquals(asList("showvideo:1", "showvideo:2"), take());

        // OpenGL: a frame is taken by its role's renderer once ready; an unknown handle's by none.
        player.renderer_teacher.onSurfaceCreated(null, null);
        ByteBuffer t = rgba(Color.RED), s = rgba(Color.BLUE), x = rgba(Color.GREEN);
        sdk.callback.pushVideoDatabuffer(0, t, 0, 2, 2);
        sdk.callback.pushVideoDatabuffer(1, s, 0, 2, 2);
        assertEquals("0 16", t.remaining() + " " + s.remaining());
        ((GLFrameRenderer) ReflectionHelpers.getField(studentSurface, "mRenderer")).onSurfaceCreated(null, null);
        sdk.callback.pushVideoDatabuffer(1, s, 0, 2, 2);
        sdk.callback.pushVideoDatabuffer(2, x, 0, 2, 2);
        assertEquals("0 16", s.remaining() + " " + x.remaining());

        // Bitmaps in a 1-to-1 room: teacher to the teacher view, anyone else to the student view.
        player.setUseOpengl(false);
        sdk.callback.pushVideoDatabuffer(0, rgba(Color.RED), 0, 2, 2);
        sdk.callback.pushVideoDatabuffer(2, rgba(Color.GREEN), 0, 2, 2);
        idle();
        assertEquals(Color.RED + " " + Color.GREEN, shown(teacher) + " " + shown(student));
        // 1-to-many: every frame to the teacher view, only while video is open.
        player.setPlayInfo("u1", "room1", "张三", 2, true, cb());
        sdk.callback.pushVideoDatabuffer(1, rgba(Color.BLUE), 0, 2, 2);
        idle();
        assertEquals(Color.BLUE, shown(teacher));
        player.openVideo(false);
        // With video closed, the red frame is not shown and the teacher view stays blue.
        // destroyVideoPlayer(0) reports hidenVideo:1.
        sdk.callback.pushVideoDatabuffer(0, rgba(Color.RED), 0, 2, 2);
        sdk.callback.destroyVideoPlayer(0);
        idle();
        assertEquals(Color.BLUE, shown(teacher));
        assertEquals(asList("showvideo:1", "showvideo:2", "showvideo:1", "hidenVideo:1"), take());

        AtomicInteger played = new AtomicInteger();
        // Counts every byte written to any shadow AudioTrack.
        ShadowAudioTrack.OnAudioDataWrittenListener ear = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(ear);
        try {
            assertEquals(0, sdk.callback.initAudioPcm("t1"));
            sdk.callback.pushPcmData(0, new byte[640], 640);
            until(() -> played.get() == 640);
            sdk.callback.destroyPcmPlayer(0);
            // After destroyPcmPlayer, a fresh initAudioPcm plays again: 640 + 320 = 960 bytes.
            assertEquals(0, sdk.callback.initAudioPcm("t1"));
            sdk.callback.pushPcmData(0, new byte[320], 320);
            until(() -> played.get() == 960);
        } finally {
            // The listener list is static, so it is removed even if an assertion fails.
            ShadowAudioTrack.removeAudioDataListener(ear);
        }
    }

    @Test
    public void slidesLinesTextScrollWatermarkAndClientDrawing() throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 320, 120);
        // The 160x120 slide is shown 320x240 in this 320x120 view, top half first.
        int red = 0xFFDC2828, blue = 0xFF2850DC;
        sdk.callback.initPPT("doc1", 3, 1);
        // The initial page shows red at the centre and reports pptMessage with page 1 of 3.
        until(() -> shot(view).getPixel(160, 60) == red);
        assertEquals(asList("pptMessage:1:3"), take());
        sdk.callback.pptSlideChange(2);
        until(() -> shot(view).getPixel(160, 60) == blue);
        // The top rows of the view show white.
        assertEquals(Color.WHITE, shot(view).getPixel(160, 10));

        // Points are fractions of the 320x240 slide. y 0.25 is 60 px, and x runs from 32 to 288
        // px, so the line crosses pixel (160, 60).
        sdk.callback.drawLine(map("0", "0.1,0.25", "1", "0.9,0.25", "LINECOLOR", "0x00FF00"));
        idle();
        assertEquals(Color.GREEN, shot(view).getPixel(160, 60));
        Bitmap before = shot(view);
        sdk.callback.drawText(new DrawTextBean("字", 0.6f, 0.05f, Color.BLACK, 0.1f));
        idle();
        assertFalse(before.sameAs(shot(view)));
        // presentationClean removes the line and the text, leaving the slide's blue at the centre.
        sdk.callback.presentationClean();
        idle();
        assertEquals(blue, shot(view).getPixel(160, 60));
        // After scrolling by 0.5, pixel (160, 10), which was white, now shows the slide's blue.
        sdk.callback.presentationSlideScroll(0.5);
        idle();
        assertEquals(blue, shot(view).getPixel(160, 10));
        before = shot(view);
        // The watermark changes the view without an idle, so it is applied at once.
        player.setWeaterMarkText("张三 u1", 2);
        assertFalse(before.sameAs(shot(view)));

        // A finger stroke goes to the room only in a 1-to-1 class, as points on the slide.
        player.setPlayInfo("u1", "room1", "张三", 2, true, cb());
        player.canClientDraw(true);
        stroke();
        player.setPlayInfo("u1", "room1", "张三", 2, false, cb());
        player.canClientDraw(true);
        stroke();
        until(() -> DBYSDK.tempLineInfo.size() == 1);
        // The touches at x = 32, 160 and 288 become 0.1, 0.5 and 0.9 of 320. y = 60 with the half
        // scroll becomes (60 + 120) / 240 = 0.75.
        assertArrayEquals(new float[]{0.1f, 0.75f, 0.5f, 0.75f, 0.9f, 0.75f}, DBYSDK.tempLineInfo.get(0), 1e-6f);
    }

    private void stroke() {
        // Touch x is 32 + 128 * i, which gives 32, 160 and 288 for down, move and up at y 60.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            view.getDuobeiDrawView().dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 32 + 128 * i, 60, 0));
    }

    @Test
    public void authInfoComesByCodeOrByUrl() throws Exception {
        // The code is resolved by the local server. Success leaves code 0 with the room, user,
        // nickname, role and authinfo filled in.
        player.getAuthInfoByCode("JY2024LIVE", "live");
        until(() -> player.mAuthinfoBase != null);
        assertEquals("0 room1 u1001 张三 2", player.mAuthinfoBase.code + " " + player.mAuthinfoBase.roomId + " "
                + player.mAuthinfoBase.userId + " " + player.mAuthinfoBase.nickname + " " + player.mAuthinfoBase.role);
        assertNotNull(player.mAuthinfoBase.authinfo);
        player.getAuthInfoByURl(server.url() + "api/room/authinfo?code=NOPE&intent=live");
        // The wait looks for a non-zero code because the previous lookup left 0. An unknown code
        // yields 404 and a message.
        until(() -> player.mAuthinfoBase.code != 0);
        assertEquals("404 课堂码无效", player.mAuthinfoBase.code + " " + player.mAuthinfoBase.message);
    }
}
