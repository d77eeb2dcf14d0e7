/*
 * Joins a live classroom session through DBYSDK and turns its events into app-level callbacks.
 * Public methods post numbered messages to one worker thread, where AsyncCallback makes the
 * blocking SDK calls. SDK callbacks (ClientCallback) and the camera and audio publishers post
 * numbered messages through sendMessage2Main, and handleMessage turns those numbers into
 * LiveMessageCallback, raise-hand, mic, answer and video callbacks. The expected order is:
 * construct with a LivePlayerView, set auth, room info and a callback, then start; pause,
 * recovery, stopApi, clear and release come later. canChat, raiseHandBean,
 * RoomPolicyConfig.configMap and the static lastChatTime are read by both the public methods and
 * the worker.
 */
package com.lanberio.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.lanberio.bean.ChatBean;
import com.lanberio.bean.DrawPointBean;
import com.lanberio.bean.RaiseHandBean;
import com.lanberio.callback.AnswerCallback;
import com.lanberio.callback.ClientCallback;
import com.lanberio.callback.LiveMessageCallback;
import com.lanberio.callback.MicRequestCallback;
import com.lanberio.callback.RaiseHandCallback;
import com.lanberio.callback.VideoPositionChange;
import com.lanberio.live.DBYSDK;
import com.lanberio.media.publisher.AudioPublisher;
import com.lanberio.media.publisher.VideoPublisher;
import com.lanberio.opengles.GLFrameSurface;
import com.lanberio.player.base.BasePlayer;
import com.lanberio.type.QuestionType;
import com.lanberio.type.VoteType;
import com.lanberio.util.BitmapUtils;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ConnectUtils;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.LogMessageUtil;
import com.lanberio.util.PlayerUtils;
import com.lanberio.util.RoomPolicyConfig;
import com.lanberio.util.ThreadPoolManager;
import com.lanberio.util.log.LogUtils;
import com.lanberio.widget.JYVideoView;
import com.lanberio.widget.LivePlayerView;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播 player
 */

public class LivePlayer extends BasePlayer implements VideoPublisher.FrameCallback, AudioPublisher.AudioCallback, ClientCallback {

    /**
     * Main event sink. start throws without it, and lastRelease nulls it so later main-thread
     * events are dropped where a null check exists.
     */
    private LiveMessageCallback cb;
    /**
     * Public so a caller can also set it directly; only initRoomActivityPolicy reads it, when a
     * videoPosition policy arrives.
     */
    public VideoPositionChange videoPositionChange;

    private VideoPublisher videoPublisher;
    private AudioPublisher audioPublisher;
    /**
     * True only between case 40 (publishing started on a surface) and case 41 (publishing
     * stopped); changePreview checks it.
     */
    private boolean canOpenCamera;

    private RaiseHandCallback raiseHandCallback;
    private MicRequestCallback micRequestCallback;
    private AnswerCallback answerCallback;

    private String pid, appkey;//启动dby需要的pid和appkey
    private String lessonUrl;
    private String nickname;
    private String yaoqingCode;
    /**
     * Written by the worker in case 129 and reset in startdby, then read by release on the
     * caller's thread, so it is volatile.
     */
    private volatile boolean isStopped;
    /**
     * Set by requestStudentOpenCamera and later written into the camera-status JSON in worker case
     * 146.
     */
    private String cameraTeacherId;

    // 当前房间在线人数
    private int currentOnlineStudentCount = 0;

    // 答题结果
    private JSONObject voteResult;
    private LivePlayerView mLivePlayerView;
    /**
     * Created on the first raiseHand and never cleared. raiseHandServer2ClientState is -1 after a
     * raise, 2 after the camera opens and 0 after the mic opens, and clientDownHand reads it.
     */
    private RaiseHandBean raiseHandBean;
    /**
     * Worker thread named javacallcpp; clearAsyncThread quits it.
     */
    private HandlerThread mAsyncThread;
    private AsyncCallback mAsyncCallback;
    /**
     * Bound to mAsyncThread's looper, so every message posted through it runs in AsyncCallback one
     * at a time.
     */
    private Handler mChildHandler;
    /**
     * Updated from clientCanChat. When false, sendMessage reports a personal ban and raiseHand is
     * refused with -1.
     */
    private boolean canChat = true;

    /**
     * Throws at once on a null view, because many methods below use mLivePlayerView without a
     * check. The view gets a back reference to this player and becomes the base player's view
     * listener.
     */
    public LivePlayer(Context context, LivePlayerView plivePlayerView) {
        super(context);
        setLogType("TYPE_LIVE_PLAY : ");
        if (plivePlayerView == null){
            throw new RuntimeException("传入的LivePlayerView不能为空");
        }
        mLivePlayerView = plivePlayerView;
        mLivePlayerView.setPlayer(this);
        setPlayerViewListener(mLivePlayerView);
        // init receives the application context, so a short-lived Activity context passed in is
        // not kept here; the original context is still used for the OpenGL ES 2.0 probe.
        init(context.getApplicationContext());
        isSupportOpengles20 = CommonUtils.detectOpenGLES20(context);
    }

    public void setVideoPositionChange(VideoPositionChange listener) {
        this.videoPositionChange = listener;
    }

    /**
     * 设置用户身份ID
     *
     * @param pid    正式环境Pid
     * @param appkey 正式环境的app key
     */
    public void setAuth(String pid, String appkey) {
        this.pid = pid;
        this.appkey = appkey;
        LogUtils.d(logType, "pid : " + pid);
    }

    /**
     * start play
     */
    public void start() {
        // Needs cb, from a setPlayInfo overload with a callback or from setLiveMessageCallback;
        // the URL-only setPlayInfo does not set one.
        if (cb == null) {
            throw new RuntimeException("LiveMessageCallback=null");
        }
        // With no network only networkNotConnected fires and nothing is queued; otherwise loading
        // fires and message 128 makes the worker run startdby.
        if (!ConnectUtils.checkNetWork(mContext)) {
            cb.networkNotConnected();
        } else {
            cb.loading();
            sendAsyncThreadMessage(128, 0, 0, null);
        }
    }


    /**
     * 设置一对多连接
     *
     * @param url      一对多连接或者一对多课堂码
     * @param nickname 用户昵称
     */
    public void setPlayInfo(String url, String nickname, boolean isOne2More) {
        // A non-empty lessonUrl takes priority in startdby over any yaoqingCode or userId/roomId
        // set by the other overloads.
        this.lessonUrl = url;
        this.nickname = nickname;
        this.isOne2More = isOne2More;
        LogUtils.d(logType, "url : " + url + ",nickname:" + nickname);
    }


    /**
     * 设置一对一课堂码
     *
     * @param code     课堂码
     * @param nickname
     */
    public void setPlayInfo(String code, String nickname, boolean isOne2More, LiveMessageCallback cb) {
        // yaoqingCode is used by startdby only when lessonUrl is empty.
        this.yaoqingCode = code;
        this.nickname = nickname;
        this.cb = cb;
        this.isOne2More = isOne2More;
        setBasecallback(cb);
        LogUtils.d(logType, "code : " + code + ",nickname:" + nickname);
    }

    public void setLiveMessageCallback(LiveMessageCallback cb) {
        this.cb = cb;
        setBasecallback(cb);
    }

    public void setRaiseHandCallback(RaiseHandCallback praiseHandCallback) {
        this.raiseHandCallback = praiseHandCallback;
    }

    public void setMicRequestCallback(MicRequestCallback pmiccallback) {
        this.micRequestCallback = pmiccallback;
    }

    public void setAnswerCallback(AnswerCallback panswerCallback) {
        this.answerCallback = panswerCallback;
    }

    /**
     * 设置 房间参数
     *
     * @param userId
     * @param roomId
     * @param nickname
     * @param role
     */
    public void setPlayInfo(String userId, String roomId, String nickname, int role, boolean isOne2More, LiveMessageCallback cb) {
        // Used by startdby only when both lessonUrl and yaoqingCode are empty, together with pid
        // and appkey from setAuth.
        this.userId = userId;
        this.roomId = roomId;
        this.nickname = nickname;
        this.cb = cb;
        this.isOne2More = isOne2More;
        this.role = role;
        setBasecallback(cb);
    }

    /**
     * opengl
     * 设置老师和学生视图 组件
     */
    public void setVideoView(JYVideoView teacherView, JYVideoView studentView) {
        mLivePlayerView.setVideoView(teacherView, studentView);
    }

    public void setDbsurfaceview(GLFrameSurface surfaceView) {
        if (mLivePlayerView != null) {
            mLivePlayerView.setDbSurfaceview(surfaceView);
        }
    }

    /**
     * 设置视图 组件
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        mLivePlayerView.setSurfaceView(surfaceView);
    }

    /**
     * 发送麦克风请求
     */
    public void sendMicReq(boolean mic) {
        // Worker case 137 turns arg1 back into a boolean for sdk.sendMicReq.
        int open = mic ? 1 : 0;
        sendAsyncThreadMessage(137, open, 0, null);
    }


    /**
     * 举手，
     * result  -1 ：您已被老师禁言，将不能继续举手操作
     * 0：举手失败，请检查网络或稍后重新举手
     * 1：举手成功，工作人员会尽快处理您的请求
     * 2：重复举手，您的请求已发送，请耐心等待
     */
    public void raiseHand() {
        // The bean must exist before the worker handles 136, so that the server result and state
        // can be recorded on it.
        if (raiseHandBean == null) {
            raiseHandBean = new RaiseHandBean();
        }
        sendAsyncThreadMessage(136, 0, 0, null);
    }

    /**
     * 是否 开启api 接受视频
     */
    public void openVideo(boolean isopenvideo) {
        mLivePlayerView.setisOpenVideo(isopenvideo);
    }

    /**
     * 开始答题
     *
     * @param an
     */
    public void vote(int an) {
        // The result of sdk.sendanswerbroadcast comes back as message 70, where 1 calls
        // answerSuccess and any other value calls answerFial.
        if (sdk != null) {
            sendAsyncThreadMessage(132, an, 0, null);
        }
    }

    /**
     * 切换前后摄像头
     *
     * @param cameraId
     */
    public void exchangeCamera(int cameraId) {
        // Only one-to-one rooms switch cameras, and only after initVideoRecord has created
        // videoPublisher and a surface view is set.
        if (!isOne2More && mLivePlayerView.getSurfaceView() != null && videoPublisher != null) {
            videoPublisher.exchangeCamera(cameraId);
        }
    }

    /**
     * 切换本地 H.264编码和 自带编码
     *
     * @param code
     */
    public void switchToDev(int code) {
        if (sdk != null) {
            sdk.switchToDev(code);
        }
    }

    /**
     * 是否接收视频
     *
     * @param isopen
     */
    public void openVideoRec(boolean isopen) {
        int open = isopen ? 1 : 0;
        sendAsyncThreadMessage(145, open, 0, null);
    }

    /**
     * 设置 主要看的 视频
     *
     * @param type
     */
    public void setPushVideoType(boolean type) {
        LogUtils.d(logType, "setPushVideoType : " + type);
    }

    /**
     * 是否允许客户端画线
     *
     * @param candraw
     */
    public void canClientDraw(boolean candraw) {
        // Drawing permission applies only to one-to-one rooms; in one-to-many rooms the call does
        // nothing.
        if (!isOne2More && mLivePlayerView != null) {
            mLivePlayerView.getDuobeiDrawView().canClientDraw(candraw);
        }
    }

    /**
     * 设置图片上水印
     *
     * @param content
     * @param type
     */
    public void setWeaterMarkText(String content, int type) {
        if (mLivePlayerView != null) {
            mLivePlayerView.getDuobeiDrawView().setWatermarkContent(content, type);
        }
    }

    /**
     * 设置用户摄像头状态
     */
    public void setUserCameraStatus(int b) {
        // Maps the caller's code to the status sent to the server: 300012 gives 0, 200013 gives
        // 100, and any other value, such as 300013, gives 200. Worker case 146 sends it along with
        // cameraTeacherId.
        int status = b == 300012 ? 0 : (b == 200013 ? 100 : 200);
        sendAsyncThreadMessage(146, status, 0, null);
    }


    /**
     * 学生上麦 之后 可以切换 摄像头
     */
    public void changePreview() {
        // After the publisher switches preview, message 96 goes to the worker, which has no case
        // for it, so only the preview change takes effect.
        if (mLivePlayerView.getSurfaceView() != null && videoPublisher != null && canOpenCamera) {
            videoPublisher.changePreview();
            sendAsyncThreadMessage(96, 0, 0, null);
        }

    }


    private void init(Context context) {
        super.init();
        // Runs after the base init and marks this player as live, both for the base and for the
        // SDK play type.
        isLive = true;
        sdk.setPlayType(true);
        mContext = context;
        // The worker thread is started here, during construction, so messages posted by any public
        // method have a handler; they are dropped only after release.
        initThreadHandle();
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().setFixedSize(320, 240);
    }


    @Override
    public void handleMessage(Message msg) {
        // The base handler sees every message first; the cases below add the live-only handling.
        if (msg != null) {
            super.handleMessage(msg);
            switch (msg.what) {

                // Message 1 comes from teacherStatus, where arg1 is 1 when the flag was true; any
                // other value is reported as the teacher going offline.
                case 1:  {
                    //老师状态
                    if (cb != null){
                        int status = msg.arg1;
                        if (status == 1){
                            cb.statusCode(300001, "老师上线了");
                        }else {
                            cb.statusCode(300002, "老师下线了");
                        }
                    }

                    break;
                }
                case 2:  {
                    //在线人数
                    if (cb != null) {
                        cb.onlineUserCount(msg.arg1);
                    }
                    break;
                }
                case 18: {
                    // 本地 发送 请求 太过频繁
                    if (cb != null) {
                        cb.statusCode(300003, "");
                    }
                    break;
                }


                // arg1 is the view slot chosen in dealOldWay (1 for teacher or one-to-many, 2 for
                // the student). The bitmap in obj is drawn before videoCallback is told that slot
                // is visible.
                case 20: {
                    // 显示视频
                    mLivePlayerView.showBmpFrame(msg.arg1, (Bitmap) msg.obj);
                    if (videoCallback != null) {
                        videoCallback.showvideo(msg.arg1);
                    }
                    break;
                }

                case 22: {
                    // 隐藏视频
                    if (videoCallback != null) {
                        videoCallback.hidenVideo(msg.arg1);
                    }
                    break;
                }


                case 24: {
                    if (cb != null) {
                        cb.statusCode(300005, "全员禁言");
                    }

                    break;
                }
                // voteResult is replaced with an empty object at each vote start, so case 38
                // gathers results for the current question only.
                case 35: {
                    // 开始答题
                    voteResult = new JSONObject();
                    // The qt field is mapped through QuestionType.questionMap to the type value
                    // given to voteStart.
                    JSONObject voteJson = (JSONObject) msg.obj;
                    int type = voteJson.optInt("qt");
                    if (cb != null) {
                        cb.voteStart(QuestionType.questionMap.get(type).intValue());
                    }

                    break;
                }
                case 36: {
                    if (cb != null) {
                        cb.voteEnd();
                    }
                    break;
                }
                case 37: {
                    if (cb != null) {
                        cb.voteClose();
                    }
                    break;
                }
                case 38: {
                    JSONObject resultJson = (JSONObject) msg.obj;
                    // Each result broadcast is merged into the voteResult built since case 35, and
                    // the merged object is passed on.
                    JSONObject jsonObject = PlayerUtils.processVoteInfo(resultJson, voteResult); //处理答题情况。
                    if (cb != null) {
                        cb.voteInfo(jsonObject);
                    }

                    break;
                }
                //上麦刷新界面

                case 40: {
                    // Message 40 comes from initVideoRecord, which created videoPublisher first.
                    // Nothing starts without a surface view, and canOpenCamera then stays false.
                    if (mLivePlayerView.getSurfaceView() != null) {
                        canOpenCamera = true;
                        videoPublisher.setSurfaceView(mLivePlayerView.getSurfaceView());
                        videoPublisher.setFrameCallback(this);
                        videoPublisher.startPublishVideo();

                    }

                    break;
                }

                case 41: {
                    if (videoPublisher != null) {
                        canOpenCamera = false;
                        videoPublisher.stopPublishVideo();
                    }

                    break;
                }

                // Posted by initRecordPcm after it creates audioPublisher. Audio frames then reach
                // onGetPcmFrame and go on to the SDK.
                case 48: {
                    if (micRequestCallback != null) {
                        micRequestCallback.startSendMic();
                    }
                    if (audioPublisher != null) {
                        audioPublisher.setAudioCallback(this);
                        audioPublisher.startPublishAudio();
                    }
                    break;
                }

                case 49: {
                    if (micRequestCallback != null) {
                        micRequestCallback.closeMic();
                    }
                    if (audioPublisher != null) {
                        audioPublisher.stopPublishAudio();
                    }


                    break;
                }

                case 50: {

                    cb.statusCode(300011, "");
                    break;
                }

                case 51: {
                    // 老师请求打开摄像头
                    if (raiseHandCallback != null) {
                        raiseHandCallback.requestCamera();
                    }

                    break;
                }
                case 65: {
                    cb.teacherOnline();
                    break;
                }
                // 举手
                case 68: {
                    // 1 calls handSuccess and 0 calls handFail; any other value, including the -1
                    // sent when raising is denied, calls banHand.
                    int raisesuccess = msg.arg1;
                    if (raiseHandCallback != null) {
                        if (raisesuccess == 1) {
                            raiseHandCallback.handSuccess();

                        } else if (raisesuccess == 0) {
                            raiseHandCallback.handFail();
                        } else {
                            raiseHandCallback.banHand();
                        }
                    }
                    break;
                }
                // 取消举手
                case 69: {
                    if (raiseHandCallback != null) {
                        raiseHandCallback.downHand();
                    }
                    break;
                }

                case 70: {

                    int answersuccess = msg.arg1;
                    if (answerCallback != null) {
                        if (answersuccess == 1) {
                            answerCallback.answerSuccess();
                        } else {
                            answerCallback.answerFial();
                        }
                    }

                    break;
                }

                //可以 发送聊天 信息
                case 71: {
                    // arg1 is the sdk.sendTextMsg result and obj is the original text; only a
                    // result of 0 echoes the message locally.
                    int sendMess = msg.arg1;
                    String decodeSend = (String) msg.obj;
                    try {
                        // Lone percent signs become %25 and plus signs become %2B before decoding,
                        // so they survive literally. Example: "50%+off" becomes "50%25%2Boff" and
                        // decodes back to "50%+off" rather than failing on "%+o" or turning + into
                        // a space.
                        String chatInfo = URLDecoder.decode(decodeSend.replaceAll("%(?![0-9a-fA-F]{2})", "%25")
                                .replaceAll("\\+", "%2B"), "UTF-8");
                        // Shown as the local user's own message, using the nickname set through
                        // setPlayInfo and the current time.
                        if (cb != null && sendMess == 0) {
                        	cb.handleContent(new ChatBean(nickname, 2, chatInfo, System.currentTimeMillis(), true));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.e(" LiveMessage.SENDMESSAGES UnsupportedEncodingException :" + e);
                    }

                    break;
                }

                case 72: {
                    if (cb != null) {
                        cb.statusCode(300009, "摄像头打开失败，请检查是否开启摄像头权限");
                    }
                    break;
                }

                case 73: {
                    cb.statusCode(300010, "麦克风打开失败，请检查是否开启录音权限");
                    break;
                }


                case 144: {
                    if (cb != null) {
                        cb.statusCode(300006, "你被老师禁言了");
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }



    /**
     * 老师状态
     *
     * @param isbudakai
     */
    @Override
    public void teacherStatus(boolean isbudakai, String name) {
        sendMessage2Main(1, isbudakai ? 1 : 0, 0, name);
    }

    /**
     * 在线人数
     *
     * @param count
     */
    @Override
    public void onlineUsers(final int count) {
        // Counts are forwarded only when denyOnlineNumber is unset or exactly "false"; any other
        // stored value hides them.
        String isDenyOnlineNumber = RoomPolicyConfig.configMap.get("denyOnlineNumber");
        if (isDenyOnlineNumber == null || isDenyOnlineNumber.equals("false") ){
            // 在线人数不变就不做处理 ,
            if (currentOnlineStudentCount != count){
                currentOnlineStudentCount = count;
                sendMessage2Main(2, count, currentOnlineStudentCount, null);
            }
        }
    }

    @Override
    public void initRoomActivityPolicy(HashMap<String, String> map) {
        // Each key is handled independently. Announcements and video position go straight to
        // callbacks and are not stored; every other key lands in RoomPolicyConfig.configMap, where
        // sendMessage, raiseHand and onlineUsers read it.
        Set<String> keySet = map.keySet();
        for (String key : keySet){
            String value = map.get(key);
            // The announcement text is passed through as received.
            if ("announceContent".equals(key)){
                // 公告
                if (cb != null){
                    cb.handleAnnounceMessage(value);
                }
            }else if ("videoPosition".equals(key)){
                // 视频位置
                if (videoPositionChange != null) {
                    try {
                        videoPositionChange.videoPositionChange(Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                // 其余策略（如禁言）保存到配置
                RoomPolicyConfig.configMap.put(key, value);
            }
            // When online counts become denied, message 21 is posted; handleMessage here has no
            // case for it, so only the base handler can act on it.
            if ("denyOnlineNumber".equals(key) && value.equals("true")){
                sendMessage2Main(21, 0, 0, null);
            }
        }
    }

    /**
     * 支持 opengl 时直接渲染，否则转成 bitmap
     *
     * @param handler
     * @param pframe
     * @param lineLength
     * @param width
     * @param height
     */
    @Override
    public void pushVideoDatabuffer(int handler, ByteBuffer pframe, int lineLength, int width, int height) {
        // OpenGL rendering is used only when the device reports GLES 2.0 and isUseOpengl is set. A
        // handler found in neither video map is then dropped.
        if (isSupportOpengles20 && isUseOpengl){
            if (teacherVideoMap.containsValue(handler)) {
                dealVideoTeacher(pframe, width, height);
            } else if (studentVideoMap.containsValue(handler)) {
                dealVideoStudent(pframe, width, height);
            }
        }else {
            dealOldWay(handler, pframe, lineLength, width, height);
        }
    }

    /**
     * Converts the frame to a Bitmap on the calling thread and posts it as message 20, whose arg1
     * picks the view slot.
     */
    private void dealOldWay(int handler, ByteBuffer pframe, int lineLength, int width, int height) {
        if (isOne2More) {
            //一对多
            if (mLivePlayerView != null && mLivePlayerView.getisopenVideo()) {
                Bitmap bitmap = BitmapUtils.createMyBitmap(pframe, width, height);
                sendMessage2Main(20, 1, 1, bitmap);
            }
        } else {
            // In one-to-one rooms a teacher handler gets the teacher bitmap in slot 1, and every
            // other handler gets slot 2.
            if (teacherVideoMap.containsValue(handler)) {
                Bitmap bitmap = BitmapUtils.createTeacherBitmap(pframe, width, height);
                sendMessage2Main(20, 1, 0, bitmap);
            } else {
                Bitmap bitmap = BitmapUtils.createMyBitmap(pframe, width, height);
                sendMessage2Main(20, 2, 0, bitmap);

            }
        }
    }

    /**
     * 删除 视频通道
     *
     * @param handler
     */
    @Override
    public void destroyVideoPlayer(int handler) {
        // 0 means the handler is in neither map.
        int roleToHide = 0;
        if (teacherVideoMap.containsValue(handler)) {
            roleToHide = 1;
        }

        // Checked after the teacher map, so a handler found in both is hidden as a student (2).
        if (studentVideoMap.containsValue(handler)) {
            roleToHide = 2;
        }
        sendMessage2Main(22, roleToHide, 0, null);
        super.destroyVideoPlayer(handler);
    }


    @Override
    public void clientCanChat(boolean clientCanChat) {
        canChat = clientCanChat;
    }


    //客户端投票广播
    @Override
    public void clientBroadcast(final HashMap<String, String> pdata) {
        // Only broadcasts whose t value is found in VoteType.voteMap, and does not map to 39, are
        // forwarded; an unknown type falls back to 39 and is dropped.
        if (pdata != null) {
            String json = pdata.get("json");
            String type = pdata.get("t");
            int what;
            if (VoteType.voteMap.get(type) != null) {
                what = VoteType.voteMap.get(type).intValue();
            } else {
                what = 39;
            }
            if (what != 39) {
                JSONObject object = null;
                try {
                    // If the json is not valid the message is still posted, with a null object.
                    object = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e("clientBroadcast : JSONException " + e);
                }
                sendMessage2Main(what, 0, 0, object);

            }
        }

    }


    // 打开摄像头
    @Override
    public void initVideoRecord() {
        // The publisher is created once and reused on later camera openings; the main thread then
        // starts it in case 40.
        if (videoPublisher == null) {
            videoPublisher = new VideoPublisher(mContext);
        }
        // State 2 means the camera opened after a raise, which stops clientDownHand from lowering
        // the hand for this user.
        if (raiseHandBean != null) {
            //开打摄像头 成功
            raiseHandBean.raiseHandServer2ClientState = 2;
        }
        sendMessage2Main(40, 0, 0, null);
        getLogInfo("normal", "initVideoRecord", "");
    }

    // 停止推摄像头
    @Override
    public void destoryVideoRecord() {
        sendMessage2Main(41, 0, 0, null);
        getLogInfo("normal", "destoryVideoRecord", "");
    }

    //打开声音
    @Override
    public void initRecordPcm() {
        if (audioPublisher == null) {
            audioPublisher = new AudioPublisher();

        }
        // State 0 after the mic opens has the same effect as 2 on clientDownHand.
        if (raiseHandBean != null) {
            raiseHandBean.raiseHandServer2ClientState = 0;
        }
        sendMessage2Main(48, 0, 0, null);
        getLogInfo("normal", "initRecordPcm", "");
    }

    @Override
    public void destroyRecordPcm() {
        // 关闭声音
        sendMessage2Main(49, 0, 0, null);
        getLogInfo("normal", "destroyRecordPcm", "");
    }

    @Override
    public void requestStudentOpenCamera(String uid) {
        cameraTeacherId = uid;
        sendMessage2Main(51, 0, 0, null);
    }

    /**
     * 客户端取消举手
     * @param uid
     */
    @Override
    public void clientDownHand(String uid) {
        // A down-hand event for this user is passed on only if no raise was recorded, the last
        // raise failed on the server, or neither camera nor mic has opened since (state still -1).
        if (userId != null && (raiseHandBean == null || !raiseHandBean.raiseHand2ServerResult || raiseHandBean.raiseHandServer2ClientState == -1)
                && userId.equals(uid)) {
            sendMessage2Main(69, 0, 0, null);
        }
    }

    // 发送 聊天 消息
    public int sendMessage(final String msg) {

        // 发送结果： -1：未发送（内容为空、被禁言或发言过于频繁），-2：聊天信息超过字数限制，0：发送成功
        int ret = -1;
        // Returns -1 for null or empty text, for a room-wide or personal ban, and when sending too
        // fast; the ban and rate cases also post 24, 144 or 18 for the callback.
        if (msg != null && !TextUtils.isEmpty(msg)) {
            // 是否被全局禁言
            String denyPublicChat = RoomPolicyConfig.configMap.get("denyPublicChat");
            // Room-wide ban takes priority over the personal canChat flag.
            if (denyPublicChat != null && denyPublicChat.equals("true")) {
                sendMessage2Main(24, 0, 0, null);
            } else if (!canChat) {
                sendMessage2Main(144, 0, 0, null);
            } else {

                long nowTime = System.currentTimeMillis();

                // sendChatRate is a minimum gap in seconds, defaulting to 1. Example: with "3", a
                // message sent 2500 ms after the last accepted one is refused because 2500 < 3000.
                String sendChatRate = RoomPolicyConfig.configMap.get("sendChatRate");
                int time = 1;
                if (sendChatRate == null) {
                    time = 1;
                } else {
                    time = Integer.parseInt(sendChatRate);
                }

                // Message 18 is posted straight to mHandler, unlike the other paths, which go
                // through sendMessage2Main.
                if (nowTime - lastChatTime < (time * 1000)) {
                    Message message = Message.obtain();
                    message.what = 18;// 本地发言太频繁
                    mHandler.sendMessage(message);
                } else {
                    // Texts over 256 characters return -2 without being queued or timed.
                    if (msg.length() > 256) {
                        // 聊天信息超过字数限制
                        ret = -2;
                    } else {
                        sendAsyncThreadMessage(131, 0, 0, msg);
                        // Only queued messages restart the rate window; refused ones do not.
                        lastChatTime = nowTime;
                        ret = 0;
                    }
                }

            }
        }

        return ret;
    }

    /**
     * Static, so the rate limit spans every LivePlayer instance in the process.
     */
    private static long lastChatTime = 0;// 最后 送成功 的 聊天时间

    /**
     * 停止 api
     */
    public void stopApi() {
        // The worker sets isStopped when it runs stopDBY, so a release() that comes before that
        // still stops the session itself.
        sendAsyncThreadMessage(129, 0, 0, null);
    }

    /**
     * 销毁
     */
    @Override
    public void release() {
        // Order matters. The base release runs first, then the worker thread and handlers are torn
        // down, and only then is the callback detached. stopDBY runs on the thread pool unless
        // the worker already ran stopApi's stop. sdk is cleared from that pool thread.
        super.release();
        // The worker is gone after this, so any stop queued by stopApi but not yet run never runs,
        // and isStopped stays false.
        lastRelease();
        if (sdk != null) {
            sdk.setCallback(null);
            // When the worker has already stopped the session, no second stopDBY call is made.
            if (!isStopped) {
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        sdk.stopDBY();
                        sdk = null;
                    }
                });
            }
        }
    }


    private void lastRelease() {
        // Stops the worker first so no further SDK calls are queued while publishers and views are
        // torn down.
        clearAsyncThread();
        //清除 bitmap
        BitmapUtils.cleanBitmap();
        if (videoPublisher != null) {
            videoPublisher.stopPublishVideo();
        }

        if (audioPublisher != null) {
            audioPublisher.stopPublishAudio();
        }
        // After mHandler is nulled, sendMessage2Main silently drops every later event from SDK or
        // publisher callbacks.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Clearing cb means start throws if it is called again without a new callback.
        if (cb != null) {
            cb = null;
        }

        if (mLivePlayerView != null) {
            mLivePlayerView.destroy();
            mLivePlayerView = null;
        }
        ImageLoader.getInstance().destroyImageLoader();
        Runtime.getRuntime().gc();
    }


    /**
     * clear
     */
    @Override
    public void clear() {
        super.clear();
        // Resetting to 0 makes onlineUsers forward the next count even if it equals the count seen
        // before the clear.
        currentOnlineStudentCount = 0;
        mLivePlayerView.clear();
        getLogInfo("normal", "clear", "");
    }


    /**
     * 切换后台等 暂停
     */
    public void pause() {
        getLogInfo("normal", "pause", "");
        //退到后台
        LogMessageUtil.getRoomInfo(roomId, userId, logMessageBeanList);
        sendAsyncThreadMessage(133, 0, 0, null);
    }

    /**
     * 从后台回来 恢复
     */
    public void recovery() {
        sendAsyncThreadMessage(134, 0, 0, null);
        getLogInfo("normal", "recovery", "");
    }


    /**
     * camera 回调
     *
     * @param b
     * @param i
     * @param isImageFrontCamera
     */
    @Override
    public void onPreviewFrame(byte[] b, int i, int isImageFrontCamera) {
        // Frames from the camera preview go to the SDK with the publisher's current width and
        // height; they are dropped once sdk is null.
        if (sdk != null) {
            sdk.recordVideoData(b, i, VideoPublisher.CURRENT_WIDTH, VideoPublisher.CURRENT_HEIGHT, isImageFrontCamera);
        }
    }

    //打开 摄像头 失败
    @Override
    public void cameraOpenFail() {
        sendMessage2Main(72, 0, 0, null);
    }

    /**
     * 获取到声道
     *
     * @param buffer
     * @param readCount
     */
    @Override
    public void onGetPcmFrame(byte[] buffer, int readCount) {
        if (sdk != null) {
            sdk.recordAudioData(buffer, readCount);
        }
    }

    //音频 打开失败
    @Override
    public void audioOpenFail() {
        sendMessage2Main(73, 0, 0, null);
    }


    /**
     * 画线
     *
     * @param datas
     */
    @Override
    public void publicDrawLineMsg(ArrayList<DrawPointBean> datas) {
        sendAsyncThreadMessage(135, 0, 0, datas);
    }


    public void isLand(boolean isLand) {
        if (videoPublisher != null) {
            videoPublisher.isLand(isLand);
        }
    }

    @Override
    public void clientOnline(String userId, String nickName, int role) {
        sendAsyncThreadMessage(130, 0, 0, null);
    }

    private void initThreadHandle() {
        // One looper thread serialises all SDK calls made on behalf of the public methods.
        mAsyncThread = new HandlerThread("javacallcpp");
        mAsyncThread.start();
        mAsyncCallback = new AsyncCallback();
        // The handler uses AsyncCallback instead of overriding handleMessage; AsyncCallback
        // decides per message what runs.
        mChildHandler = new Handler(mAsyncThread.getLooper(), mAsyncCallback);
    }

    private void startdby() {
        // Read once into a local because release can null the field from a pool thread.
        DBYSDK sdk = this.sdk;
        if (sdk != null) {
            // Cleared so that a release after a restart stops the new session again.
            isStopped = false;
			sdk.setUsingUdp(false);
            int startResult;
            // Join path by priority: a non-empty lessonUrl, then a non-empty yaoqingCode, then
            // partner id and app key with userId, roomId and role. Each uses a 5000 ms timeout.
            if (!TextUtils.isEmpty(lessonUrl)) {
                int timeOut = 5000;
                startResult = sdk.startDBYURL(lessonUrl, timeOut);
                sdk.setJoinRoomType(lessonUrl);
                getLogInfo("normal", "startDBYURL", "lessonUrl:" + lessonUrl, "timeout:" + timeOut);
                LogUtils.d(logType, "startDBYURL : lessonUrl:" + lessonUrl + ",timeout:" + timeOut);
            } else {
                if (!TextUtils.isEmpty(yaoqingCode)) {
                    int timeOut = 5000;
                    startResult = sdk.startDBYCode(yaoqingCode, nickname, timeOut);
                    sdk.setJoinRoomType(yaoqingCode);
                    getLogInfo("normal", "startDBYCode", "yaoqingCode:" + yaoqingCode, "nickname:" + nickname, "timeout:" + timeOut);
                    LogUtils.d(logType, "startDBYCode : yaoqingCode:" + yaoqingCode + ",nickname:" + nickname);

                } else {
                    int timeOut = 5000;
                    sdk.initPartnerIdAndAppKey(pid, appkey);
                    startResult = sdk.startDBY(userId, nickname, roomId, role, timeOut);
                    getLogInfo("normal", "startDBY", "userId:" + userId, "nickname:" + nickname, "roomId:" + roomId, "role:" + role, "timeout:" + timeOut);
                    LogUtils.d(logType, "startDBY : userId:" + userId + ",nickname:" + nickname + ",roomId:" + roomId);
                }
            }
            // The start result is posted as message 9, which handleMessage here leaves to the base
            // handler.
            sendMessage2Main(9, startResult, 0, null);
        }

    }


    // 画线
    private void sendDrawLine(ArrayList<DrawPointBean> datas) {
        DBYSDK sdk = this.sdk;
        if (!isOne2More && sdk != null) {
            // Points are flattened to floats by PlayerUtils.changeLine; a null result sends
            // nothing. Only one-to-one rooms send lines.
            float[] rawdata = PlayerUtils.changeLine(datas);
            if (rawdata != null) {
                sdk.publicDrawLineMsg(rawdata, rawdata.length);
            }
        }
    }


    private void sendMessage2Main(int what, int arg1, int arg2, Object obj) {
        if (mHandler != null) {
            // Message.obtain reuses pooled messages. All fields are set here, including arg2,
            // which most callers pass as 0.
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            mHandler.sendMessage(message);
        }
    }

    /**
     * All sdk calls from the public methods go through the single "javacallcpp" thread, so they
     * run one at a time in posting order. After clearAsyncThread nulls the handler, messages are
     * silently dropped.
     */
    private void sendAsyncThreadMessage(int what, int arg1, int arg2, Object obj) {
        if (mChildHandler != null) {
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            mChildHandler.sendMessage(message);
        }
    }

    /**
     * Used for the down-hand sent 15 seconds after a raise; the delayed message is lost if
     * clearAsyncThread runs first.
     */
    private void sendAsyncThreadMessageDelay(int what, int arg1, int arg2, Object obj, int time) {
        if (mChildHandler != null) {
            Message message = Message.obtain();
            message.what = what;
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = obj;
            mChildHandler.sendMessageDelayed(message, time);
        }
    }

    private void clearAsyncThread() {
        // Dropping this reference does not detach it from mChildHandler, which is cleared below.
        if (mAsyncCallback != null) {
            mAsyncCallback = null;
        }

        if (mAsyncThread != null) {
            // quitSafely, from API 18, lets messages that are already due finish and drops only
            // future ones; quit drops every pending message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                mAsyncThread.quitSafely();
            } else {
                mAsyncThread.quit();
            }
            mAsyncThread = null;
        }

        // Removing queued messages also cancels a pending delayed down-hand (147).
        if (mChildHandler != null) {
            mChildHandler.removeCallbacksAndMessages(null);
            mChildHandler = null;
        }

    }


    /**
     * Runs on the worker thread and ignores every message once sdk is null. It always returns
     * false, so the Handler's own handleMessage is also called. sdk is read once, as release
     * clears the field from the pool thread.
     */
    public class AsyncCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            DBYSDK sdk = LivePlayer.this.sdk;
            if (sdk != null) {
                switch (message.what) {
                    //开启dby
                    case 128: {
                        startdby();
                        break;
                    }
                    //举手
                    case 136: {
                        //是否 禁言了
                        String denyRaiseHand = RoomPolicyConfig.configMap.get("denyRaiseHand");

                        // && binds tighter than ||, so a personal chat ban alone is enough to
                        // refuse. The refusal posts -1, makes no SDK call and schedules no
                        // down-hand.
                        if (denyRaiseHand != null && denyRaiseHand.equals("true") || !canChat) {
                            sendMessage2Main(68, -1, 0, null);
                            return false;
                        }


                        // The SDK result is stored on the bean, and state -1 marks the raise as
                        // pending for clientDownHand. Each raise then schedules its own down-hand
                        // message 15 seconds later.
                        int handResult = sdk.raiseHand();
                        if (raiseHandBean != null) {
                            raiseHandBean.raiseHand2ServerResult = (handResult == 1);
                            raiseHandBean.raiseHandUid = userId;
                            raiseHandBean.raiseHandServer2ClientState = -1;
                        }
                        // 1 举手成功
                        // 0 举手 失败
                        //-1 被禁言
                        //2 重复举手
                        sendMessage2Main(68, handResult, 0, null);
                        /*
                         15 秒后，发送取消举手
                         */
                        sendAsyncThreadMessageDelay(147, 0, 0, null, 15 * 1000);

                        break;
                    }

                    // 上麦
                    case 137 : {

                        // arg1 is 1 for opening the mic and 0 for closing it, as set by
                        // sendMicReq.
                        sdk.sendMicReq(message.arg1 == 1);
                        break;
                    }

                    // 答题
                    case 132: {
                        // arg1 is the answer option passed to vote.
                        int answersuccess = sdk.sendanswerbroadcast(message.arg1);
                        sendMessage2Main(70, answersuccess, 0, null);
                        break;
                    }

                    //课程下课
                    case 129: {
                        // Marks the session as stopped before the blocking stopDBY, so release
                        // does not stop it again. The stop result goes out as message 50.
                        isStopped = true;
                        int result = sdk.stopDBY();
                        if (mAnalysisCollectUtils != null) {
                            mAnalysisCollectUtils.stop();
                        }
                        sendMessage2Main(50, result, 0, null);
                        // 继续执行下面的音视频推送判断
                    }

                    // 用户上线
                    case 130: {
                        // Reached from clientOnline and, since case 129 has no break, also after a
                        // stop. Only one-to-one rooms whose role passes PlayerUtils.checkSendAV
                        // request camera and mic.
                        if (!isOne2More) {
                            //一对一 SDK开始推送音视频
                            if (PlayerUtils.checkSendAV(role)){
                                sdk.sendCamReq(true);
                                sdk.sendMicReq(true);
                            }
                        }
                        break;
                    }

                    //发送聊天 消息
                    case 131: {
                        // The raw text goes to the SDK, and the same text is posted back with the
                        // result for case 71.
                        String chatInfo = (String) message.obj;
                        int sendResult = sdk.sendTextMsg(chatInfo);
                        sendMessage2Main(71, sendResult, 0, chatInfo);
                        break;

                    }

                    //暂停
                    case 133: {
                        // Pauses both the API and analytics collection, and case 134 resumes them
                        // in the same order.
                        sdk.pauseApi();
                        if (mAnalysisCollectUtils != null) {
                            mAnalysisCollectUtils.pause();
                        }
                        break;
                    }

                    //恢复
                    case 134: {
                        sdk.recoveryApi();
                        if (mAnalysisCollectUtils != null) {
                            mAnalysisCollectUtils.resume();
                        }
                        break;
                    }

                    //发送画线
                    case 135: {
                        ArrayList<DrawPointBean> drawPointBeans = (ArrayList<DrawPointBean>) message.obj;
                        sendDrawLine(drawPointBeans);
                        break;
                    }

                    case 145 : {
                        sdk.sendReceivedVideoReq(message.arg1 == 1);
                        break;
                    }

                    // 发送取消举手
                    case 147: {
                        // Built for the current userId when this delayed message runs.
                        String chatInfo = PlayerUtils.getDownHandStr(userId);
                        sdk.sendMsgByJson("call.handler.downHand",chatInfo);
                        break;
                    }
                    case 146 : {
                        // Combines the stored cameraTeacherId with the status mapped in
                        // setUserCameraStatus.
                        String status = PlayerUtils.setSendMyCameraJson(cameraTeacherId, message.arg1);
                        sdk.sendMsgByJson("call.handler.sendToClient",status);
                        break;
                    }

                    default:
                        break;
                }
            }
            return false;
        }
    }

}
