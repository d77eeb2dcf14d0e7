/*
 * Connects the live-class SDK to the Android UI. The SDK calls the DBCallback methods here. The
 * UI-facing ones pass a numbered message through BaseHandler.sendMessage2Main, and handleMessage
 * turns it into calls on BaseCallback, PlayerViewListener and ReconnectionCallback for slides,
 * whiteboard drawing, chat and connection state. Each video stream gets an integer index, stored
 * per uid in teacherVideoMap or studentVideoMap, and its frames go to the teacher or student
 * GLFrameRenderer. PCM audio from every stream feeds one shared AudioPlayer. Subclasses call init
 * before any SDK-dependent path, attach surfaces and listeners, and finish with release, while
 * getLogInfo records callback events in logMessageBeanList.
 */
package com.lanberio.player.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.duobei.dbysdk.BuildConfig;
import com.lanberio.analysis.AnalysisCollectUtils;
import com.lanberio.analysis.AuthInfoUtils;
import com.lanberio.analysis.AvDownAnalysis;
import com.lanberio.analysis.bean.AuthinfoBase;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.DrawTextBean;
import com.lanberio.bean.MessageBean;
import com.lanberio.callback.DBCallback;
import com.lanberio.callback.DBHandlerCallback;
import com.lanberio.callback.OpenglSupport;
import com.lanberio.callback.ReconnectionCallback;
import com.lanberio.callback.VideoCallback;
import com.lanberio.common.DBYHelper;
import com.lanberio.live.DBYSDK;
import com.lanberio.media.player.AudioPlayer;
import com.lanberio.opengles.GLFrameRenderer;
import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.FileUtil;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.JsonUtils;
import com.lanberio.util.OkhttpUtils;
import com.lanberio.util.PlayerUtils;
import com.lanberio.util.log.LogUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 基本播放类
 */
public class BasePlayer implements DBCallback, DBHandlerCallback {
    protected Context mContext;
    /**
     * Set back to 0 by clear().
     */
    protected int audioHandler = 0;
    /**
     * One player is shared by every PCM stream. It is created lazily in initAudioPcm and only
     * stopped, never nulled, by destroyPcmPlayer and releaseMedia, so startPlayer runs only when
     * the first instance is built.
     */
    AudioPlayer ap;
    /**
     * Each getLogInfo call appends one MessageBean here.
     */
    protected List<MessageBean> logMessageBeanList = new ArrayList<MessageBean>();
    /**
     * Handed to the analysis builder through setRole; defaults to 2.
     */
    protected int role = 2;
    private BaseCallback mBaseCallback;
    private PlayerViewListener mPlayerViewListener;
    private ReconnectionCallback reconnectcb;
    /**
     * Counts logged status codes so statusCode records at most three in a row until code 10 resets
     * it.
     */
    private int appserrcount = 0;
    /**
     * Passed to each GLFrameRenderer when it is built and to sdk.getRoleByUid. Set it before
     * attaching surfaces, because each renderer receives the value current at its construction.
     */
    protected boolean isLive = true;
    /**
     * Last frame size drawn on the teacher renderer; -1 makes the first real frame count as a size
     * change.
     */
    private int oldWidth_teacher = -1;
    private int oldHeight_teacher = -1;
    /**
     * When false, initVideoPlay skips initRender, so no surface is made visible for new streams.
     */
    protected boolean isUseOpengl = true;
    private int oldWidth_student = -1;
    private int oldHeight_student = -1;
    protected String logType = "TYPE_LIVE_PLAY : ";
    /**
     * Chooses the course type "1vn" (true) or "1v1" (false) reported to analysis.
     */
    protected boolean isOne2More = true;
    protected DBYSDK sdk;
    /**
     * Maps uid to stream index. A uid already here is treated as teacher on later initVideoPlay
     * calls without asking the sdk.
     */
    protected HashMap<String, Integer> teacherVideoMap = new HashMap<>();
    /**
     * Next index to hand out. It only grows, even when releaseMedia clears the maps, so an index
     * is never reused by the same player.
     */
    protected int videoCount = 0;
    protected HashMap<String, Integer> studentVideoMap = new HashMap<>();
    protected GLFrameRenderer renderer_teacher;
    /**
     * Built with the object and nulled by release, which is why every callback checks it before
     * posting.
     */
    protected BaseHandler mHandler = new BaseHandler(this);
    protected String userId;
    protected String roomId;
    /**
     * Raised on every teacher initVideoPlay, for new and cached uids alike; nothing here lowers
     * it.
     */
    protected int TEACHER_VIDEO_INIT_COUNTS = 0;
    protected int STUDENT_VIDEO_INIT_COUNTS = 0;
    protected GLFrameSurface studentFrameSurface;
    protected GLFrameSurface teacherFrameSurface;
    private GLFrameRenderer renderer_student;
    protected String mUuid;
    protected VideoCallback videoCallback;
    /* 分析采集类 */
    protected AnalysisCollectUtils mAnalysisCollectUtils;
    /**
     * Filled asynchronously by getAuthInfoByURl or getAuthInfoByCode on success; a failure leaves
     * the previous value.
     */
    protected AuthinfoBase mAuthinfoBase;
    protected String mApiId;
    protected boolean isSupportOpengles20;
    /**
     * Set by codes 101, 102 and 200000 and cleared by code 0. Code 100 calls reconnectedSuccess
     * only while it is set.
     */
    private boolean isreconnect;

    /**
     * Only stores the context; sdk stays null until init runs.
     */
    protected BasePlayer(Context context) {
        this.mContext = context;
    }

    /**
     * 设置日志类型
     *
     * @param type
     */
    public void setLogType(String type) {
        // Used as the tag for every LogUtils call in this class.
        logType = type;
    }

    /**
     * 设置当前opengl的支持性
     *
     * @param osp
     */
    public void setOpenglSupport(OpenglSupport osp) {
        // Reaches only renderers that already exist, so call it after the surfaces are set.
        if (renderer_student != null) {
            renderer_student.setOpenglSupport(osp);
        }
        if (renderer_teacher != null) {
            renderer_teacher.setOpenglSupport(osp);
        }
    }


    /**
     * 是否使用OPENGL渲染视频 不设置默认为true
     *
     * @param useopengl
     */
    public void setUseOpengl(boolean useopengl) {
        // Read only when initVideoPlay meets a new uid, so a change affects later streams only.
        isUseOpengl = useopengl;
        LogUtils.d(logType, "setOpenglSupport : " + isUseOpengl);
    }

    /**
     * 设置老师类型的SurfaceView frameSurface
     */
    public void setTeacherFrameSurface(GLFrameSurface frameSurface) throws Exception {
        // Rejects null before any field changes.
        if (null == frameSurface) {
            throw new Exception("传入的surfaceview不能weinull");
        }
        this.teacherFrameSurface = frameSurface;
        // initFrameSurface has to run before setRenderer, because GLSurfaceView needs
        // setEGLContextClientVersion called before a renderer is attached.
        initFrameSurface(teacherFrameSurface);
        renderer_teacher = new GLFrameRenderer(teacherFrameSurface,
                teacherFrameSurface.getResources().getDisplayMetrics(), isLive);
        frameSurface.setRenderer(renderer_teacher);
        // With RENDERMODE_WHEN_DIRTY the surface redraws only when asked to, not in a continuous
        // loop.
        frameSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    }

    /**
     * 设置学生类型的SurfaceView frameSurface
     */
    public void setStudentFrameSurface(GLFrameSurface frameSurface) throws Exception {
        // Same checks and order as the teacher surface; the new renderer becomes renderer_student.
        if (null == frameSurface) {
            throw new Exception("传入的surfaceview不能weinull");
        }
        this.studentFrameSurface = frameSurface;
        initFrameSurface(studentFrameSurface);
        renderer_student = new GLFrameRenderer(studentFrameSurface,
                studentFrameSurface.getResources().getDisplayMetrics(), isLive);
        frameSurface.setRenderer(renderer_student);
        frameSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    private void initFrameSurface(GLFrameSurface frameSurface) {
        // Puts the surface above the window, and the transparent pixel format below lets content
        // behind it show where no video is drawn.
        frameSurface.setZOrderOnTop(true);
        frameSurface.setZOrderMediaOverlay(true);
        frameSurface.setEGLContextClientVersion(2);
        // 设置surfaceView的底图为透明
        frameSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);


    }


    /**
     * 处理老师画面
     *
     * @param YV
     * @param UV
     * @param VV
     * @param width
     * @param height
     */
    private void dealVideoTeacher(ByteBuffer YV, ByteBuffer UV, ByteBuffer VV, int width, int height, ByteBuffer rgbBuffer) {
        // Frames are dropped silently until the surface exists, the renderer exists and the
        // renderer reports a successful init.
        if (teacherFrameSurface != null && renderer_teacher != null && renderer_teacher.isInitSuccess()) {
            // setWidth_Height runs only when the size changes. For frames of 640x360, 640x360,
            // then 1280x720, it runs for the first and third.
            if (oldWidth_teacher != width || oldHeight_teacher != height) {// 设置老师视频的大小比例
                renderer_teacher.setWidth_Height(width, height);
                LogUtils.d(logType, "dealVideoTeacher width: " + width + ",height : " + height);
            }
            oldWidth_teacher = width;
            oldHeight_teacher = height;
            // The size update runs on every frame, whether or not it changed.
            renderer_teacher.update(width, height);
            // The overloads pass either three YUV planes with a null RGB buffer, or an RGB buffer
            // with null planes.
            renderer_teacher.update(YV, UV, VV, rgbBuffer);
        }
    }

    /**
     * 处理老师画面
     *
     * @param rgbbuffer
     * @param width
     * @param height
     */

    protected void dealVideoTeacher(ByteBuffer rgbbuffer, int width, int height) {
        // RGB path: the plane arguments are null.
        dealVideoTeacher(null, null, null, width, height, rgbbuffer);
    }

    /**
     * 处理老师画面
     *
     * @param YV
     * @param UV
     * @param VV
     * @param width
     * @param height
     */
    protected void dealVideoTeacher(ByteBuffer YV, ByteBuffer UV, ByteBuffer VV, int width, int height) {
        // YUV path: the RGB argument is null.
        dealVideoTeacher(YV, UV, VV, width, height, null);
    }

    /**
     * 处理学生画面
     *
     * @param YV
     * @param UV
     * @param VV
     * @param width
     * @param height
     */
    protected void dealVideoStudent(ByteBuffer YV, ByteBuffer UV, ByteBuffer VV, int width, int height, ByteBuffer rgbBuffer) {
        // Same gating and size tracking as the teacher path, using the student fields.
        if (studentFrameSurface != null && renderer_student != null && renderer_student.isInitSuccess()) {
            if (oldWidth_student != width || oldHeight_student != height) {// 设置学生视频的大小比例
                renderer_student.setWidth_Height(width, height);
                LogUtils.d(logType, "dealVideoStudent width: " + width + ",height : " + height);
            }
            oldWidth_student = width;
            oldHeight_student = height;
            // Per-frame size update, then the pixel data.
            renderer_student.update(width, height);
            renderer_student.update(YV, UV, VV, rgbBuffer);
        }
    }

    /**
     * 处理学生画面
     *
     * @param rgbbuffer
     * @param width
     * @param height
     */

    protected void dealVideoStudent(ByteBuffer rgbbuffer, int width, int height) {
        // RGB path with null planes.
        dealVideoStudent(null, null, null, width, height, rgbbuffer);
    }

    /**
     * 处理学生画面
     *
     * @param YV
     * @param UV
     * @param VV
     * @param width
     * @param height
     */
    protected void dealVideoStudent(ByteBuffer YV, ByteBuffer UV, ByteBuffer VV, int width, int height) {
        // YUV path with a null RGB buffer.
        dealVideoStudent(YV, UV, VV, width, height, null);

    }


    /**
     * Receives connection, chat, slide and kick-off events from handleMessage. With null, those
     * events are dropped.
     */
    protected void setBasecallback(BaseCallback basecallback) {
        mBaseCallback = basecallback;
    }

    /**
     * release clears this by passing null.
     */
    protected void setPlayerViewListener(PlayerViewListener playerViewListener) {
        this.mPlayerViewListener = playerViewListener;
    }

    /**
     * Told about reconnect and network-quality codes in disposeStatusCode.
     */
    public void setReconnectionCallback(ReconnectionCallback recb) {
        this.reconnectcb = recb;
    }

    /**
     * showVideo re-reads this field inside its posted runnable, so a callback cleared before the
     * post runs is skipped.
     */
    public void setVideoCallback(VideoCallback videoCallback) {
        this.videoCallback = videoCallback;
    }

    /**
     * Must run before the SDK-dependent paths: the new-uid branch of initVideoPlay and
     * initAnalysisCollectUtils, which both use sdk.
     */
    protected void init() {
        // sdk初始化
        sdk = DBYSDK.getInstance();
        // Registers this object to receive the DBCallback events below.
        sdk.setCallback(this);
        sdk.setVersion(DBYHelper.packagename + "_" + DBYHelper.mVersionName, BuildConfig.VERSION_NAME);
        // Only debug builds direct the native log to a file.
        if (BuildConfig.DEBUG) {
            String path = FileUtil.getFilePath(Constants.LOGPATH, "android_jni.log");
            sdk.setLogPath(path, false);
        }
        getLogInfo("normal", "init", "context");
        LogUtils.d(logType, "init : sdk");
    }


    /**
     * Calls the listener directly on the caller's thread, not through mHandler.
     */
    public void setBeforePpt(String uuid, int slideCount) {
        if (mPlayerViewListener != null) {
            mPlayerViewListener.setBeforePpt(uuid, slideCount);
        }
    }


    public void setBeforePpt(int slideCount) {
        // Passes a null uuid.
        setBeforePpt(null, slideCount);
    }


    /*********************** 实现 DBCallback接口 **************************/

    /**
     * 消息回调
     */
    @Override
    public void showMessage(ArrayList<HashMap<String, byte[]>> chatArrayList) {
        // Converts the chat list on the calling thread, then posts it as what=64 for
        // handleContent.
        if (mHandler != null) {
            mHandler.sendMessage2Main(64, 0, 0, PlayerUtils.getChatBeanArray(chatArrayList));
        }
    }


    /**
     * 状态码回调
     */
    @Override
    public void statusCode(int code) {
        // Posts what=9 so disposeStatusCode runs on the handler's thread.
        if (mHandler != null) {
            mHandler.sendMessage2Main(9, code, 0, null);
            // Logs at most three codes. For example, codes 5, 7, 8 and 9 log the first three only.
            // A code 10 is counted first and then resets the counter to 0. The reset sits inside
            // the handler check, so it is skipped after release.
            if (appserrcount < 3) {
                appserrcount++;
                getLogInfo("normal", "statusCode", "code:" + code);
            }
            if (code == 10) {
                appserrcount = 0;
            }
        }
    }

    /**
     * 状态码回调
     */
    @Override
    public void statusCode(int code, String jsonData) {
        // The analysis collector exists only after code 0 has been handled, so earlier codes are
        // not collected.
        statusCode(code);
        if (mAnalysisCollectUtils != null) {
            mAnalysisCollectUtils.collectCodeStatusInfo(code, jsonData);
        }
    }


    /**
     * 被踢下线回调
     */
    @Override
    public void clientkickOff() {
        // Becomes what=17, which calls BaseCallback.kickoff.
        if (mHandler != null) {
            mHandler.sendMessage2Main(17, 0, 0, null);
            getLogInfo("normal", "clientkickOff", "");
        }
        // Logs even after release has nulled the handler.
        LogUtils.d(logType, "clientkickOff_", "uid : ", mUuid, "roomId", roomId, "userId", userId);
    }


    /**
     * 客户端其它用户离开 回调
     *
     * @param uuid
     */
    @Override
    public void clientOffline(String uuid) {

    }


    /**
     * pcm初始化回调
     */
    @Override
    public int initAudioPcm(String uuid) {
        // Every uid shares the same player, and 0 is returned for all of them.
        getLogInfo("normal", "initAudioPcm", "uid" + uuid);
        Log.e("ygstest===>", "initAudioPcm: ");
        if (ap == null) {
            ap = new AudioPlayer();
            ap.startPlayer();
        }

        LogUtils.e(logType, "initAudioPcm", "uid : ", uuid, "roomId", roomId, "userId", userId);

        return 0;
    }

    /**
     * pcm数据回调
     */
    @Override
    public void pushPcmData(int index, byte[] audiodata, int len) {
        // Audio that arrives before initAudioPcm creates the player is dropped; otherwise the
        // whole audiodata array is queued.
        if (ap != null) {
            Log.e("ygstest===>", "play: ");
            ap.addAudioData(audiodata);
        }
    }

    /**
     * pcm销毁回调
     */
    @Override
    public void destroyPcmPlayer(int uid) {
        // Stops the shared player whatever uid is given; ap keeps the stopped instance.
        getLogInfo("normal", "destroyPcmPlayer", "handle:" + uid);
        LogUtils.e(logType, "AudioPlayer destroyPcmPlayer :" + System.currentTimeMillis() + ",handle : " + uid);
        if (ap != null) {
            ap.stopPlayer();
        }

    }

    /**
     * 视频初始化回调
     */
    @Override
    public int initVideoPlay(String uid) {
        // Empty uid returns -1. A known uid returns its stored index and leaves videoCount
        // unchanged. A new uid gets the current videoCount, and the count advances. Example:
        // videoCount 0; teacher A gets 0, student B gets 1, and A again gets 0 with the count
        // still 2. An unknown uid while sdk is null returns 0 and is not stored.
        int index = 0;
        if (!TextUtils.isEmpty(uid)) {
            if (teacherVideoMap.containsKey(uid)) {
                TEACHER_VIDEO_INIT_COUNTS++;
                showVideo(1);
                LogUtils.d(logType, "VideoPlayer initVideoPlay teacher  cache : " + String.valueOf(teacherVideoMap.get(uid)));
                index = teacherVideoMap.get(uid);
            } else if (studentVideoMap.containsKey(uid)) {
                STUDENT_VIDEO_INIT_COUNTS++;
                showVideo(2);
                LogUtils.d(logType, "VideoPlayer initVideoPlay student cache : " + String.valueOf(studentVideoMap.get(uid)));
                index = studentVideoMap.get(uid);
            } else if (sdk != null) {
                // Role 1 registers the uid as teacher and role 2 as student. Any other role stores
                // nothing but still uses up an index.
                int userRole = sdk.getRoleByUid(uid, isLive);
                if (userRole == 1) {
                    showVideo(1);
                    teacherVideoMap.put(uid, videoCount);
                    index = videoCount;
                    TEACHER_VIDEO_INIT_COUNTS++;

                    LogUtils.d(logType, "VideoPlayer initVideoPlay teacher new : " + index);
                } else if (userRole == 2) {
                    showVideo(2);
                    STUDENT_VIDEO_INIT_COUNTS++;
                    index = videoCount;
                    studentVideoMap.put(uid, videoCount);

                    LogUtils.d(logType, "VideoPlayer initVideoPlay student new : " + index);
                }

                // initRender does nothing for roles other than 1 and 2.
                if (isUseOpengl) {// 设置opengl的初始化
                    initRender(userRole);
                }
                // In every branch this equals the value already assigned, the count before the
                // increment.
                index = videoCount;
                videoCount++;
            }
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * Posted through mHandler so the callback runs on the handler's thread instead of the SDK
     * caller's.
     */
    private void showVideo(final int type) {
        if (videoCallback != null && mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoCallback != null)
                        videoCallback.showvideo(type);
                }
            });
        }
    }

    /**
     * 视频销毁回调
     */
    @Override
    public void destroyVideoPlayer(int index) {
        boolean isTeacher = false;
        // Teacher entries are searched first, then student ones. A match removes its uid and
        // returns early without logging, so only indexes in neither map reach the log.
        if (teacherVideoMap.containsValue(index)) {
            for (String key : teacherVideoMap.keySet()) {
                // Stopping the loop right after remove matters: continuing to iterate the keySet
                // after a removal would throw ConcurrentModificationException.
                if (teacherVideoMap.get(key) == index) {
                    teacherVideoMap.remove(key);
                    isTeacher = true;
                    break;
                }
            }

            if (isTeacher) {
                return;
            }
        }

        boolean isStudent = false;
        // Same search and removal for student streams.
        if (studentVideoMap.containsValue(index)) {
            for (String key : studentVideoMap.keySet()) {
                if (studentVideoMap.get(key) == index) {
                    studentVideoMap.remove(key);
                    isStudent = true;
                    break;
                }
            }

            if (isStudent) {
                return;
            }
        }
        // Reached only for an index that no map holds.
        getLogInfo("normal", "destroyVideoPlayer", "handle:" + index);
        LogUtils.d(logType, "destroyVideoPlayer : " + index);

    }


    @Override
    public void pushVideoDatabuffer(int index, ByteBuffer databuffer, int lineLength,
                                    int width, int height) {

    }

    @Override
    public void pushVideoDatabuffer(int index, ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int lineLength,
                                    int width, int height) {

    }


    @Override
    public void initPPT(String uuid, int countSlide, int curslide) {
        // arg1 carries the slide count, arg2 the current slide and obj the uuid; case 4 in
        // handleMessage saves the uuid in mUuid.
        if (mHandler != null) {
            mHandler.sendMessage2Main(4, countSlide, curslide, uuid);
            getLogInfo("normal", "initPPT", "uuid:" + uuid, "slideCount:" + countSlide, "pageID:" + curslide);
        }
    }

    /**
     * 画线回调
     */
    @Override
    public void drawLine(HashMap<String, String> lineInfo) {
        // A null lineInfo, or a released handler, draws nothing.
        if (mHandler != null) {
            if (lineInfo != null) {
                @SuppressWarnings("unchecked")
                HashMap<String, String> lineInfoTemp = (HashMap<String, String>) lineInfo.clone();
                // Red is used when no LINECOLOR key is present.
                int linecolor = Color.RED;
                if (lineInfoTemp.containsKey("LINECOLOR")) {
                    String colortemp = lineInfoTemp.get("LINECOLOR");
                    // "0x" is swapped for "#", so "0xFF0000" becomes "#FF0000" before parsing. A
                    // string that Color.parseColor does not accept makes it throw
                    // IllegalArgumentException.
                    colortemp = colortemp.replace("0x", "");
                    colortemp = "#" + colortemp;
                    linecolor = Color.parseColor(colortemp);
                    lineInfoTemp.remove("LINECOLOR");
                }
    
                // The entries left, without the color, become the points. The color travels as
                // arg1 of what=5.
                ArrayList<DrawPointBean> drawPoints = CommonUtils.getDrawPoints(lineInfoTemp);
                mHandler.sendMessage2Main(5, linecolor, 0, drawPoints);
            }
        }
    }

    /**
     * 清屏回调
     */
    @Override
    public void presentationClean() {
        if (mHandler != null) {
            // Becomes what=7, which clears the whiteboard.
            mHandler.sendMessage2Main(7, 0, 0, null);
        }
    }

    /**
     * ppt 切换回调
     */
    @Override
    public void pptSlideChange(int slide) {
        if (mHandler != null) {
            // Case 6 refreshes using the mUuid saved by initPPT, so a slide change before any
            // initPPT passes a null uuid.
            mHandler.sendMessage2Main(6, slide, 0, null);
            getLogInfo("normal", "pptSlideChange", "pageID:" + slide);
        }
    }

    /**
     * 文本绘图回调
     *
     * @param textBean
     */
    @Override
    public void drawText(DrawTextBean textBean) {
        if (mHandler != null) {
            // The bean is passed unchanged as obj of what=8.
            mHandler.sendMessage2Main(8, 0, 0, textBean);
        }
    }


    /**
     * 滚屏回调
     *
     * @param scroll
     */
    @Override
    public void presentationSlideScroll(double scroll) {
        if (mHandler != null) {
            // The double is boxed into obj, and case 32 casts it back to Double.
            mHandler.sendMessage2Main(32, 0, 0, scroll);
        }
    }

    @Override
    public void requestStudentOpenCamera(String name) {

    }

    @Override
    public void teacherStatus(boolean isLeave, String uu) {

    }

    @Override
    public void onlineUsers(int onlineusers) {

    }

    @Override
    public void initRoomActivityPolicy(HashMap<String, String> notify) {

    }

    @Override
    public void clientCanChat(boolean cantalk) {

    }

    @Override
    public void clientBroadcast(HashMap<String, String> notify) {

    }

    @Override
    public void initVideoRecord() {

    }

    @Override
    public void destoryVideoRecord() {

    }

    @Override
    public void initRecordPcm() {

    }

    @Override
    public void destroyRecordPcm() {

    }

    @Override
    public void clientDownHand(String uid) {

    }

    @Override
    public void clientOnline(String uid, String name, int role) {

    }

    @Override
    public void totalTimeCallBack(long totalTime) {

    }

    @Override
    public void durationCallBack(long duration) {

    }

    @Override
    public void playEndCallBack() {

    }

    @Override
    public void startTimestampCallBack(long nStartTimestamp) {

    }

    /******************** 这之间都是主线程中自己的处理 **********************/

    /**
     * 重置音频句柄
     */
    public void clear() {
        // Only resets audioHandler; the players and renderers stay as they are.
        audioHandler = 0;
    }

    /**
     * 释放资源
     */
    protected void release() {
        // Media goes first, then the shared static line cache, then the handler. Its pending
        // messages are removed so no queued callback reaches a listener after teardown. With
        // mHandler null, the callbacks stop forwarding.
        releaseMedia();

        // tempLineInfo is a static field on DBYSDK, so clearing it affects every user of that
        // class.
        DBYSDK.tempLineInfo.clear();

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.destroy();
            mHandler = null;
        }

        setPlayerViewListener(null);

        if (mPlayerViewListener != null) {
            mPlayerViewListener = null;
        }

        // Releases the process-wide AvDownAnalysis instance.
        AvDownAnalysis.getInstance().release();
    }

    /**
     * 释放多媒体资源
     */
    protected void releaseMedia() {
        // The audio player is stopped but kept. The maps are cleared while videoCount is not, so
        // indexes keep growing.
        if (ap != null) {
            ap.stopPlayer();
        }

        teacherVideoMap.clear();
        studentVideoMap.clear();

        // With the renderers nulled, dealVideoTeacher and dealVideoStudent drop frames until new
        // surfaces are set.
        if (renderer_teacher != null) {
            renderer_teacher.release();
            renderer_teacher = null;
        }

        if (renderer_student != null) {
            renderer_student.release();
            renderer_student = null;
        }

    }

    @Override
    public void handleMessage(Message msg) {
        // Each what value matches a sendMessage2Main call above; unknown values are ignored.
        if (msg != null) {
            switch (msg.what) {
                case 4:
                    // The saved uuid lets later slide changes (case 6) refresh the same document.
                    mUuid = (String) msg.obj;
                    LogUtils.d(logType, "mUuid:" + mUuid);

                    if (mPlayerViewListener != null) {
                        // The slide is arg2 (current slide). pptMessage receives the current slide
                        // first and the count second.
                        mPlayerViewListener.refreshPPT((String) msg.obj, msg.arg2);
                        mPlayerViewListener.presentationClean();
                    }

                    if (mBaseCallback != null) {
                        mBaseCallback.pptMessage(msg.arg2, msg.arg1);
                    }
                    break;
                case 5://拉线
                    if (mPlayerViewListener != null) {
                        // arg1 is the parsed line color.
                        mPlayerViewListener.presentationDrawLine((ArrayList<DrawPointBean>) msg.obj, msg.arg1);
                    }
                    break;
                case 6://切换ppt界面
                    if (mPlayerViewListener != null) {
                        // Uses the uuid saved by case 4 and the new slide in arg1.
                        mPlayerViewListener.refreshPPT(mUuid, msg.arg1);
                        mPlayerViewListener.presentationClean();
                    }
                    break;
                case 7://清屏
                    if (mPlayerViewListener != null) {
                        mPlayerViewListener.presentationClean();
                    }

                    break;
                case 8://文本绘图
                    if (mPlayerViewListener != null) {
                        mPlayerViewListener.presentationDrawText((DrawTextBean) msg.obj);

                    }
                    break;


                case 9://状态码
                    // Goes through disposeStatusCode, which does nothing while mBaseCallback is
                    // null.
                    disposeStatusCode(msg.arg1);
                    break;


                case 64://聊天消息
                    if (mBaseCallback != null) {
                        // obj is the chat list built in showMessage.
                        mBaseCallback.handleContent((ArrayList) msg.obj);
                    }
                    break;

                case 17://被踢下线
                    if (mBaseCallback != null) {
                        // Sent by clientkickOff.
                        mBaseCallback.kickoff();
                    }
                    break;

                case 32://滚屏
                    if (mPlayerViewListener != null) {
                        // obj is the boxed scroll value from presentationSlideScroll.
                        mPlayerViewListener.pptScroll((Double) msg.obj);

                    }
                    break;

            }

        }

    }

    /**
     * 获取log信息
     */
    protected void getLogInfo(String logType, String methodName, String... args) {
        // The parameter logType hides the field of the same name; here it is a category such as
        // "normal", not the log tag.
        MessageBean messageBean = new MessageBean();
        messageBean.setLogType(logType);
        messageBean.setMethodName(methodName);
        List<String> arglist = new ArrayList<>();
        // With no varargs the list is empty. Each add at index i appends, because the list size
        // equals i at that point.
        for (int i = 0, len = args.length; i < len; i++) {
            arglist.add(i, args[i]);
        }
        messageBean.setArgv(arglist);
        logMessageBeanList.add(messageBean);
    }


    /**
     * Requires a non-null sdk; disposeStatusCode calls this only after checking. It also fills
     * roomId and userId, which later log lines use.
     */
    protected void initAnalysisCollectUtils() {
        /* 收集信息初始化 */
        mApiId = sdk.getApiUid();
        roomId = sdk.getRoomId();
        userId = sdk.getUid();
        // Each time code 0 is handled, a new collector is built with the current time as course
        // start.
        mAnalysisCollectUtils = new AnalysisCollectUtils.Builder()
                .setCourseStartTime(System.currentTimeMillis())
                .setSysId(userId)
                .setRoomId(roomId)
                .setRole(role)
                .setLive(true)
                .setCourseType(isOne2More ? "1vn" : "1v1")
                .setApiId(mApiId).build();
        // The collector must exist before initAnalysis, which hands it to ImageLoader and
        // AvDownAnalysis.
        initAnalysis();
    }

    /**
     * 初始化组件类分析
     */
    protected void initAnalysis() {
        // Both singletons get the same collector instance.
        ImageLoader.getInstance().setAnalysisCollectUtils(mAnalysisCollectUtils);
        AvDownAnalysis.getInstance().setAnalysisCollectUtils(mAnalysisCollectUtils);
    }


    /**
     * 处理状态码回调
     *
     * @param statusCode
     */
    protected void disposeStatusCode(int statusCode) {
        // Every case depends on mBaseCallback. While it is null, even the reconnect callbacks are
        // skipped.
        Log.e("livecode", statusCode + "");
        if (mBaseCallback != null) {
            switch (statusCode) {
                // The sdk check meets the precondition of initAnalysisCollectUtils. The log line
                // comes after it so roomId and userId are filled.
                case 0:
                    isreconnect = false;
                    if (sdk != null) {
                        initAnalysisCollectUtils();
                        if (mAnalysisCollectUtils != null) {
                            mAnalysisCollectUtils.start();
                        }
                    }
                    mBaseCallback.connected();
                    LogUtils.d(logType, "connect success roomId :" + roomId + ",userId :" + userId);
                    break;
                case 1:
                    // Code 1 reports a generic failure.
                    mBaseCallback.connectFail("unknown reason");
                    LogUtils.d(logType, "connectFail unknown reason 1");
                    break;
                case 12:
                    // Code 12 clears the chat and the whiteboard together.
                    mBaseCallback.handleClearChat();
                    if (mPlayerViewListener != null) {
                        mPlayerViewListener.presentationClean();
                    }
                    LogUtils.d(logType, "APPS_RECONNECT ");
                    break;
                case 102:
                    // Sets the flag so a later code 100 reports a successful reconnect.
                    isreconnect = true;
                    if (reconnectcb != null) {
                        reconnectcb.reconnecting();
                    }
                    LogUtils.d(logType, "AUDIO_RECONNECT ");
                    break;
                case 101:
                    // Also sets the flag, then reports the error.
                    isreconnect = true;
                    if (reconnectcb != null) {
                        reconnectcb.reconnectError();
                    }
                    LogUtils.d(logType, "AUDIO_CONNECT_ERRs ");
                    break;

                case 100:
                    // Code 100 does not clear the flag, so each 100 reports success again until
                    // code 0 clears it.
                    if (reconnectcb != null && isreconnect) {
                        reconnectcb.reconnectedSuccess();

                    }
                    LogUtils.d(logType, "AUDIO_CONNECT_OK ");
                    break;

                case 200000:
                    // Poor network also sets the flag, so a following code 100 reports
                    // reconnectedSuccess.
                    isreconnect = true;
                    if (reconnectcb != null) {
                        reconnectcb.netIsPoor();
                    }
                    LogUtils.d(logType, "NET_ERROR ");
                    break;
                case 200001:
                    // Code 200001 leaves the flag unchanged.
                    if (reconnectcb != null) {
                        reconnectcb.netIsFine();
                    }
                    LogUtils.d(logType, "NET_OK ");
                    break;

                case -1:
                    // Code -1 is reported as a connection timeout.
                    mBaseCallback.connectFail("连接超时");
                    LogUtils.d(logType, "connectFail 连接超时");
                    break;

                case 10001:
                    // Code 10001: the course has not started.
                    mBaseCallback.connectFail("课程未开始");
                    LogUtils.d(logType, "课程未开始");
                    break;

                case 10003:
                    // Code 10003: the course has ended.
                    mBaseCallback.connectFail("课程已结束");
                    LogUtils.d(logType, "课程已结束");
                    break;

                case 302:
                case 900:
                case 901:
                case 10000:
                    // All four codes share one message with the code added, for example code 900
                    // gives "获取课程信息失败(code=900)".
                    mBaseCallback.connectFail("获取课程信息失败(code=" + statusCode + ")");
                    break;
                default:
                    // Any other code goes to the callback with an empty JSON string.
                    mBaseCallback.statusCode(statusCode, "");
                    LogUtils.d(logType, "disposeStatusCode " + statusCode);
                    break;
            }

        }
    }

    /**
     * 初始化渲染界面
     *
     * @param userRole
     */
    protected void initRender(int userRole) {
        // Handles only roles 1 and 2. The visibility change is posted through mHandler so it runs
        // on the handler's thread, not the SDK caller's.
        if (userRole == 1) {
            if (teacherFrameSurface != null && mHandler != null) {
                // Posts only when the surface is not already visible, so repeated streams do not
                // queue redundant work.
                if (teacherFrameSurface.getVisibility() != View.VISIBLE) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            teacherFrameSurface.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        } else if (userRole == 2) {
            if (studentFrameSurface != null && mHandler != null) {
                if (studentFrameSurface.getVisibility() != View.VISIBLE) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            studentFrameSurface.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    /**
     * 显示opengl
     *
     * @param visible
     */
    protected void updateOpenglVideoFrame(int userRole, boolean visible) {
        // Hidden means GONE, not INVISIBLE. Role 1 picks the teacher surface and any other value
        // the student one. The chosen surface must already be set, since it is used without a null
        // check.
        int frameSurfaceVisible = visible ? View.VISIBLE : View.GONE;
        if (1 == userRole) {
            teacherFrameSurface.setVisibility(frameSurfaceVisible);
        } else {
            studentFrameSurface.setVisibility(frameSurfaceVisible);
        }
    }

    public void getAuthInfoByURl(String url) {
        // An asynchronous GET. On success the response text is parsed as JSON into mAuthinfoBase;
        // on failure nothing changes.
        OkhttpUtils.getInstance().get(url, new OkhttpUtils.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                mAuthinfoBase = JsonUtils.GsonToBean(object.toString(), AuthinfoBase.class);
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    public void getAuthInfoByCode(String code,String intent) {
        // POSTs the code and intent as a form body to the auth URL. The response is handled the
        // same way as getAuthInfoByURl.
        OkhttpUtils.getInstance().post(Constants.AUTH_INFO_URL,
                AuthInfoUtils.getCodeFormBody(code,intent), new OkhttpUtils.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                mAuthinfoBase = JsonUtils.GsonToBean(object.toString(), AuthinfoBase.class);
            }

            @Override
            public void onFail(Exception e) {
                
            }
        });
    }
}
