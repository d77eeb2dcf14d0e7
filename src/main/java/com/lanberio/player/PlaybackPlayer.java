/*
 * Plays back a recorded class session through the SDK object it inherits from the base player. A
 * caller first stores room, URL or code details with one of the init methods. startPlayback then
 * downloads a playback.dat index to a cache folder and copies it to a per-room folder, unless a
 * tag saved for that room still matches. It then starts the SDK on the local copy. SDK callbacks
 * (total time, position, end, status codes, audio and video frames) arrive off the main thread and
 * become Handler messages through sendMessage2Main. handleMessage then updates the
 * PlaybackPlayerView and the PlaybackMessageCallback. Seeking works on a 0–500 bar scale mapped
 * onto totalTime, and is ignored until status 0 has set playstart.
 */
package com.lanberio.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.SeekBar;

import com.duobei.dbysdk.BuildConfig;
import com.lanberio.analysis.AnalysisCollectUtils;
import com.lanberio.analysis.AvDownAnalysis;
import com.lanberio.bean.PlaybackBean;
import com.lanberio.callback.PlaybackMessageCallback;
import com.lanberio.live.DBYSDK;
import com.lanberio.player.base.BasePlayer;
import com.lanberio.util.BitmapUtils;
import com.lanberio.util.CommonUtils;
import com.lanberio.util.ConnectUtils;
import com.lanberio.util.Constants;
import com.lanberio.util.FileUtil;
import com.lanberio.util.ImageLoader;
import com.lanberio.util.OkhttpUtils;
import com.lanberio.util.PreferencesUtils;
import com.lanberio.util.ThreadPoolManager;
import com.lanberio.util.ThreadSingle;
import com.lanberio.util.log.LogUtils;
import com.lanberio.widget.JYVideoView;
import com.lanberio.widget.PlaybackPlayerView;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import okhttp3.Response;

/**
 * <p>
 * 作用：播放回放类
 */
public class PlaybackPlayer extends BasePlayer implements SeekBar.OnSeekBarChangeListener {

    /**
     * </p>默认1秒，防止维数为0</p>
     */
    private long totalTime = 1;
    /**
     * 回放播放类播放控制view的容器类
     */
    private PlaybackPlayerView mPlaybackPlayerView;
    /**
     * 非OpenGL方式绘制的视频帧
     */
    private Bitmap bitmap = null;
    /**
     * 回放开始播放
     */
    public boolean playing = false;
    /**
     * 开始播放
     */
    private boolean playstart = false;

    /**
     * 回放相关类参数
     */
    private PlaybackBean playbackBean;
    /**
     * 回放初始化和各状态的回调
     */
    private PlaybackMessageCallback cb;
    /**
     * 当前播放进度
     */
    private long currentTime = 0;
    /**
     * 默认播放速率1.0，范围在1~2之间
     */
    private float speed = 1;
    /**
     * 播放地址文件夹
     */
    private String path;
    /**
     * 是否可以seek,获取到总时长后可以seek
     */
    private boolean canSeek = false;
    /**
     * 是否正在拖动进度条
     */
    private boolean isSeeking = false;
    /**
     * 回放文件下载的本地缓存路径
     */
    private String downPath;
    /**
     * 回放文件缓存路径的文件夹
     */
    private File downLoadFileDir;
    /**
     * 回放路由地址
     */
    private String pathPreURL = Constants.PLAYBACK_URL;

    protected long mBeginTime;// 开始播放时间,用于状态上报使用

    protected long mEndTime;// 结束播放时间,用于状态上报使用

    private long mStartSeekTime;// 拖动进度条的时间,作为状态上报中seek 开始start_postion使用

    /**
     * Filled only by startTimestampCallBack and passed to the analytics builder in
     * initAnalysisCollectUtils.
     */
    private long realCourseStartTime; // 课程的开始时间

    /**
     * 缓冲开始的次数，只在第一次缓冲开始时暂停sdk
     */
    int loadfilecount = 0;
    /**
     * 失败次数统计
     */
    int failcount = 0;
    /**
     * checkresult为1走url初始化，否则走原来的
     */
    int checkResult;


    /**
     * True from onStartTrackingTouch until onStopTrackingTouch; durationCallBack skips position
     * updates while it is set.
     */
    public boolean isseeking() {
        return isSeeking;
    }

    /**
     * 创建回放播放器
     *
     * @param mContext
     * @param playbackPlayerView
     */
    public PlaybackPlayer(Context mContext, PlaybackPlayerView playbackPlayerView) {
        super(mContext);
        setLogType("TYPE_ONLineLive_PLAY : ");

        // The view is mandatory because it is linked to this player right away, and handleMessage
        // uses it without null checks.
        if (playbackPlayerView == null) {
            throw new RuntimeException("PlaybackPlayerView不能为null");
        }

        this.mPlaybackPlayerView = playbackPlayerView;
        // Two-way link: the view gets this player and the base class gets the view, so the view's
        // controls can drive the player.
        this.mPlaybackPlayerView.setPlayer(this);
        setPlayerViewListener(mPlaybackPlayerView);
        // Runs the base init and switches the SDK into non-live playback mode; it must come after
        // super so that sdk exists.
        init(mContext);

        // Combined with isUseOpengl in pushVideoDatabuffer, this chooses between the OpenGL frame
        // path and the Bitmap path.
        isSupportOpengles20 = CommonUtils.detectOpenGLES20(mContext);
        LogUtils.d(logType, "isSupportOpengles20 : " + isSupportOpengles20);
    }

    /**
     * 合作商初始化信息校验
     *
     * @param partner_id 合作商id
     * @param appkey     合作商key
     */
    public void authInit(String partner_id, String appkey) {
        // sdk is created by init in the constructor; release later sets it to null on a worker
        // thread, so call this before release.
        sdk.initPartnerIdAndAppKey(partner_id, appkey);
        LogUtils.d(logType, "pid : " + partner_id + ",appkey : ***");
    }

    /**
     * 播放数据初始化
     *
     * @param juid       用户id
     * @param jnickname  用户昵称
     * @param jroomId    教室id
     * @param playMod    分为得一多和1V1
     * @param cb         回调接口，不能为null,设置回调
     */
    public void initPlayInfo(String juid, String jnickname, String jroomId, int playMod, int jrole, int timeOut, PlaybackMessageCallback cb) {
        this.cb = cb;
        // The remote folder is the route prefix, the room id and a trailing separator;
        // playback.dat is appended to it in startLocalDownLoad.
        path = pathPreURL + jroomId + File.separator;
        this.roomId = jroomId;
        // realStart later reads juid, jnickname, jroomId, path, playMod, jrole and timeOut from
        // this bean.
        this.playbackBean = new PlaybackBean(juid, jnickname, jroomId, path, playMod, jrole, timeOut);
        // The same callback is also handed to the base class.
        this.setBasecallback(cb);
        LogUtils.d(logType, "juid : " + juid + ",jnickname : " + jnickname + ",jroomId :" + jroomId + ",playMod：" + playMod + ",path:" + path);
    }

    /**
     * 使用code进行通信
     *
     * @param code
     * @param jnickname
     * @param jroomId
     * @param playMod
     * @param jrole
     * @param timeOut
     * @param cb
     */
    public void initPlayInfoByCode(String code, String jnickname, String jroomId, int playMod, int jrole, int timeOut, PlaybackMessageCallback cb) {
        this.cb = cb;
        path = pathPreURL + jroomId + File.separator;
        // The uid is left empty; a non-empty code is what makes realStart choose startDBYPBBYCode
        // over the uid and URL starts.
        this.playbackBean = new PlaybackBean("", jnickname, jroomId, path, playMod, jrole, timeOut);
        playbackBean.code = code;
        this.setBasecallback(cb);
        LogUtils.d(logType, "code : " + code + ",jnickname : " + jnickname + ",jroomId :" + jroomId + ",playMod：" + playMod + ",path:" + path);
    }

    /**
     * 更换回放文件的路由，并重新开始播放
     *
     * @param selectroute url path地址的选择
     */
    public void changePlaybackURL(int selectroute) {
        // The route must change first so that the bean's path is updated before the download is
        // repeated.
        changeURL(selectroute);
        reStart();
    }

    /**
     * 更换线路后重新走一次进度展现的逻辑
     */
    private void reStart() {
        // playstart is true only after status 0 and until the end or release. A running session is
        // paused and then stopped and re-downloaded on a pool thread. Otherwise the full
        // startPlayback checks run.
        if (playstart) {
            pause();
            this.restart();
        } else {
            startPlayback();
        }
    }

    /**
     * 回放可以切换的url路由个数
     *
     * @return
     */
    public int getCanChangeUrlCounts() {
        int counts = 0;
        // Returns 0 when the global config or its list is missing; valid route indices for
        // changePlaybackURL are 0 to counts-1.
        if (Constants.GlobalConfigure.common != null && Constants.GlobalConfigure.common.PLAYBACK_URL != null) {
            counts = Constants.GlobalConfigure.common.PLAYBACK_URL.size();
        }
        return counts;
    }

    /**
     * 根据选择的路由更新回放地址
     *
     * @param selectroute
     */
    private void changeURL(int selectroute) {
        // An out-of-range index only logs, so the bean keeps its old path and reStart still runs
        // with it.
        if (Constants.GlobalConfigure.common != null && Constants.GlobalConfigure.common.PLAYBACK_URL != null
                && Constants.GlobalConfigure.common.PLAYBACK_URL.size() > selectroute) {
            String baseUrl = Constants.GlobalConfigure.common.PLAYBACK_URL.get(selectroute).url;
            pathPreURL = baseUrl;
            // Unlike the init methods, this one inserts a separator between the route URL and the
            // room id.
            playbackBean.path = pathPreURL + File.separator + playbackBean.jroomId + File.separator;
            LogUtils.d(logType, "currenturl : " + playbackBean.path);
        } else {
            LogUtils.d(logType, "change route null!");
        }
    }


    /**
     * 播放数据初始化
     *
     * @param jurl       文件路径
     * @param jroomId    教室id
     * @param playMod    分为得一多和1V1
     * @param cb
     */
    public void initPlayInfo(String jurl, String jroomId, int playMod, int timeOut,PlaybackMessageCallback cb) {
        this.cb = cb;
        this.path = pathPreURL + jroomId + File.separator;
        // URL-based setup; realStart uses startDBYPBURL with jurl when checkParam returned 1.
        this.playbackBean = new PlaybackBean(jurl, path, playMod, timeOut,jroomId);
        this.setBasecallback(cb);
        LogUtils.d(logType, "jurl : " + jurl + ",jroomId : " + jroomId + ",playMod :" + playMod);
    }

    /**
     * 设置老师和学生的视频界面
     *
     * @param teacherView
     * @param studentView <p>
     */
    public void setVideoView(JYVideoView teacherView, JYVideoView studentView) {
        mPlaybackPlayerView.setVideoView(teacherView, studentView);
    }


    public void setPushVideoType(boolean istrue) {
        LogUtils.d(logType, "setPushVideoType :" + istrue);
    }


    /**
     * 设置播放进度
     *
     * @param pprogress 格式00:00:00
     */
    public void setProgress(String pprogress) throws Exception {
        // canSeek becomes true when the total-time message is handled; before that the call does
        // nothing and throws nothing.
        if (canSeek) {
            long time = CommonUtils.stringTime2long(pprogress);
            // time is compared with totalTime, so it must be in the same unit the SDK reports
            // through totalTimeCallBack.
            if (time < 0 || time > totalTime) {
                throw new Exception("你传入的时间超出了播放时间");
            }
            // Maps time onto the 0–500 bar and rounds to the nearest step. For time 30 and
            // totalTime 120: 500*30/120 = 125, plus 0.5 gives 125.5, and the cast gives 125.
            int progress = (int) (500.0 * time * 1000L / 1000L / totalTime + 0.5);
            mPlaybackPlayerView.setSeekProgress(progress);
            // seekTo does nothing unless playback has started, so before status 0 only the bar
            // moves.
            seekTo((int) time);
        }
    }

    /**
     * 设置播放速率
     *
     * @param pspeed 范围是1~2
     * @return 成功设置的播放速率
     */
    public float setSpeedPlay(float pspeed) {
        // Clamps into 1–2: 0.5 becomes 1.0, 2.5 becomes 2.0, and 1.5 is kept.
        if (pspeed < 1.0f) {
            speed = 1.0f;
        } else if (pspeed > 2.0f) {
            speed = 2.0f;
        } else {
            speed = pspeed;
        }
        // The SDK call runs later on a pool thread; the clamped value is returned at once, before
        // it is applied.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A local copy is taken because release can set the field to null on another
                // thread between the check and the call.
                DBYSDK sdk = PlaybackPlayer.this.sdk;
                if (sdk != null) {
                    sdk.setPlaySpeed(speed);
                }
            }
        });

        return speed;
    }

    /**
     * 设置进度条
     *
     * @param bar
     */
    public void setSeekBar(SeekBar bar) {
        // Two separate bars can be attached to the view, one per setter; neither accepts null.
        if (bar == null)
            throw new RuntimeException("SeekBar不能为空");
        mPlaybackPlayerView.setOutSeekbar(bar);
    }

    /**
     * 设置进度条
     *
     * @param bar
     */
    public void setLanSeekBar(SeekBar bar) {
        if (bar == null)
            throw new RuntimeException("SeekBar不能为空");
        mPlaybackPlayerView.setLanSeekBar(bar);
    }


    protected void init(Context context) {
        super.init();
        LogUtils.e("playbackcode","init : new sdk");
        // Together with isLive = false, this marks the SDK and the base class as running in
        // playback mode.
        sdk.setPlayType(false);
        isLive = false;

        // Native log output is written to a file only in debug builds.
        if (BuildConfig.DEBUG) {
            String filepath = FileUtil.getFilePath(Constants.LOGPATH, "android_jni.log");
            sdk.setLogPath(filepath, false);
        }
    }


    /**
     * 播放开始
     */
    public void startPlayback() {
        // Check order: network first, but only when a callback exists to report it; then a missing
        // bean (300007); then checkParam, where -1 gives 300000.
        if (!ConnectUtils.checkNetWork(mContext) && cb != null) {
            cb.networkNotConnected();
        } else if (this.playbackBean == null) {
            if (cb != null) {
                cb.statusCode(300007, "");
            }
        } else {
            checkResult = playbackBean.checkParam();
            if (checkResult == -1) {
                cb.statusCode(300000, "");
            } else {
                // loadStart fires before the download, which completes asynchronously; realStart
                // later reports the SDK start result.
                cb.loadStart();
                startLocalDownLoad();
            }
        }
    }

    /**
     * 拉取文件路径下载的文件信息
     */
    private void startLocalDownLoad() {
        // The temp path is computed once and reused by later restarts.
        if (TextUtils.isEmpty(downPath)) {
            downPath = mContext.getExternalCacheDir().getAbsolutePath() + Constants.ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT;
            downLoadFileDir = new File(downPath);
        }
        // Recreated on every call because a completed or failed copy deletes this folder.
        if (!downLoadFileDir.exists()) {
            downLoadFileDir.mkdirs();
        }
        // Fetches playback.dat from the current route folder, so changeURL changes the source of
        // the next download.
        StringBuffer url = new StringBuffer();
        url.append(playbackBean.path).append("playback.dat");
        OkhttpUtils.getInstance().get(url.toString(), new OkhttpUtils.ResultCallback<Object>() {
            @Override
            public void onSuccess(final Object object) {
                // File writing, copying and the SDK start are moved onto the ThreadSingle
                // executor, the same one release uses to stop the SDK.
                ThreadSingle.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (object instanceof Response) {
                            Response response = (Response) object;
                            final File tempStore = new File(downLoadFileDir, Constants.ONLINE_PLAY_BACK_LOGPATH_TEMP_SHORT);
                            // 文件输出存储到本地文件中
                            FileUtil.writeFile(tempStore, response);
                            File storeDir = new File(mContext.getExternalCacheDir().getAbsolutePath() + Constants.ONLINE_PLAY_BACK_LOGPATH_PRIVATE);
                            if (storeDir != null) {
                                if (!storeDir.exists() && !storeDir.mkdirs()) {
                                    LogUtils.d(logType, "down load completed create real private store false");
                                } else {
                                    // The tag from the response is compared with the tag saved for
                                    // this room, which defaults to "-1"; a match means the private
                                    // copy is still current.
                                    final String roomTag = FileUtil.getTag(response);
                                    String oldRoomTag = PreferencesUtils.getString(mContext, playbackBean.jroomId, "-1");
                                    final String storeUrl = mContext.getExternalCacheDir().getAbsolutePath() + Constants.ONLINE_PLAY_BACK_LOGPATH_PRIVATE + playbackBean.jroomId;
                                    // This local shadows the route field and holds the per-room
                                    // local file path, not a URL.
                                    final String pathPreURL = storeUrl + File.separator + "playback.dat";
                                    // 从存储文件中获取文件，获取到了之后，就直接去更新
                                    File f = new File(storeUrl);
                                    if (!f.exists()) {
                                        f.mkdir();
                                    }
                                    // isDeleted stays true when the room folder is empty or cannot
                                    // be listed, which forces a fresh copy even if the tags match.
                                    boolean isDeleted = true;
                                    if (f.listFiles() != null && f.listFiles().length > 0) {
                                        isDeleted = false;
                                    }
                                    // Cached case: the new download is thrown away (the first
                                    // entry, then the folder, which File.delete removes only when
                                    // empty), and the existing local copy is played.
                                    if (oldRoomTag.equals(roomTag) && !isDeleted) {
                                        // 相当于是已经拷贝过去了,直接从本地路径下拉取
                                        if (downLoadFileDir != null && downLoadFileDir.listFiles() != null && downLoadFileDir.listFiles().length > 0) {
                                            downLoadFileDir.listFiles()[0].delete();
                                            downLoadFileDir.delete();
                                        }
                                        realStart(pathPreURL);
                                    } else {
                                        // Fresh case: playback starts only when the temp folder
                                        // has an entry.
                                        if (downLoadFileDir != null && downLoadFileDir.listFiles() != null
                                                && downLoadFileDir.listFiles().length > 0) {
                                            File file = downLoadFileDir.listFiles()[0];
                                            File f1 = new File(pathPreURL);
                                            try {
                                                FileUtil.fileCopy(file, f1);
                                                // The tag is saved only after a successful copy, so
                                                // a failed copy is never treated as cached on the
                                                // next run.
                                                PreferencesUtils.putString(mContext, playbackBean.jroomId, roomTag);
                                                file.delete();
                                                downLoadFileDir.delete();
                                            } catch (IOException e) {
                                                downLoadFileDir.delete();
                                                e.printStackTrace();
                                                LogUtils.d(logType, " down load complete copy failed " + e.toString());
                                            }
                                            // Runs after a failed copy too, with whatever is at
                                            // the local path.
                                            realStart(pathPreURL);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFail(Exception e) {
                // Download failure becomes message 298, which shows a connectFail text on the main
                // thread.
                LogUtils.d(logType, "download error: " + e.toString());
                sendMessage2Main(298, 0, 0, null);
            }
        });
    }


    /**
     * Picks one of three SDK starts: by code when a code was set, by URL when checkParam returned
     * 1, otherwise by uid and room. Each start passes currentTime as the start position, so a
     * restart resumes where playback was.
     */
    private void realStart(String pathPreURL) {
        LogUtils.d(logType, "srealStart pathPreURL：" + pathPreURL);
        int result = 0;
        if (sdk != null) {
            // The local index path is set before the start call; bean.path, the route folder, is
            // still passed to the start call itself.
            sdk.setOnlinePlaylocalPath(pathPreURL);
            if (TextUtils.isEmpty(playbackBean.code)) {
                if (checkResult == 1) {
                    result = sdk.startDBYPBURL(playbackBean.jurl, playbackBean.path, 0, (int) currentTime, playbackBean.playMod,playbackBean.timeOut);
                } else {
                    result = sdk.startDBYPB(playbackBean.juid, playbackBean.jnickname,
                            playbackBean.jroomId, playbackBean.path, 0, (int) currentTime, playbackBean.playMod,playbackBean.jrole, playbackBean.timeOut);
                }
            } else {
                result = sdk.startDBYPBBYCode(playbackBean.code, playbackBean.jnickname,
                        playbackBean.path, 0, (int) currentTime, playbackBean.playMod,playbackBean.jrole, playbackBean.timeOut);
            }
        }
        LogUtils.d(logType, "startPlayback start : start result：" + result);
        // The start result travels to disposeStatusCode on the main thread as status message 280.
        sendMessage2Main(280, result, 0, null);
    }

    /**
     * 恢复播放
     */
    public void recovery() {
        // The UI callback gets playPuase(true) even when sdk is already null.
        sendMessage2Main(305, 1, 0, 0);
        if (sdk != null) {
            if (mAnalysisCollectUtils != null) {
                mAnalysisCollectUtils.resume();
            }
            // playing gates pushPcmData and the buffering handling in disposeStatusCode.
            playing = true;
            if (sdk != null) {
                int result = sdk.recoveryPBApi();
                LogUtils.d(logType, "playbackcod recovery : " + result);
            }
        }
    }

    public void play(boolean startPlay) {
        if (startPlay) {
            recovery();
        } else {
            pause();
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        sendMessage2Main(305, 0, 0, 0);
        if (sdk != null) {
            // Clearing playing makes pushPcmData drop incoming audio while paused.
            playing = false;
            int result = sdk.pausePBApi();
            if (mAnalysisCollectUtils != null) {
                mAnalysisCollectUtils.pause();
            }
            LogUtils.d(logType, "playbackcod pause : " + result);
        }
    }


    /**
     * 销毁
     */
    @Override
    public void release() {
        super.release();
        playing = false;
        if (sdk != null) {
            // The callback is detached first so the SDK delivers no more events into a player that
            // is being torn down.
            sdk.setCallback(null);
            // The stop runs on ThreadSingle, so it waits behind any queued download processing;
            // playstart and sdk are cleared there.
            ThreadSingle.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    sdk.stopDBYPB();
                    LogUtils.d(logType, "playbackcode release : destory");
                    playstart = false;
                    sdk = null;
                }
            });
        }
        // Removing the handler drops pending messages and makes every later sendMessage2Main call
        // a no-op.
        if (mHandler != null) {
            this.mHandler.removeCallbacksAndMessages(null);
            this.mHandler = null;
        }
        if (mPlaybackPlayerView != null) {
            mPlaybackPlayerView.destroy();
            mPlaybackPlayerView = null;
        }
        if (mAnalysisCollectUtils != null) {
            mAnalysisCollectUtils.stop();
        }
        ImageLoader.getInstance().destroyImageLoader();

        Runtime.getRuntime().gc();
    }


    /**
     * 更新ui的handler
     *
     * @param msg
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Runs on the handler's thread; every code here is posted through sendMessage2Main.
        switch (msg.what) {
            case 263:// 播放结束
                // currentTime is reset so that the next start passes position 0 to the SDK.
                currentTime = 0;
                mPlaybackPlayerView.playFinish();
                sdk.stopDBYPB();
                if (cb != null) {
                    cb.playFinish();
                }
                playstart = false;
                break;
            case 280:// 状态码变化
                disposeStatusCode(msg.arg1);
                break;
            case 289:// 更新进度
                // arg2 0 comes from durationCallBack; arg2 1 comes from a drag preview, which only
                // updates the time text because the user is already moving the bar.
                if (msg.arg2 == 0) {
                    mPlaybackPlayerView.setSeekProgress(msg.arg1);
                }
                if (cb != null) {
                    cb.currentTime((String) msg.obj);
                }
                break;
            case 290:// 总时长
                // Enables setProgress from now on.
                canSeek = true;
                if (cb != null) {
                    cb.getTotalTime((String) msg.obj);
                }
                break;
            case 297:// seek失败
                if (cb != null) {
                    cb.connectFail("网络不太好，正在努力加载中...");
                }
                break;
            case 298:// 回放文件下载失败
                if (cb != null) {
                    cb.connectFail("回放文件下载失败");
                }
                break;
            case 281:// seek开始
                if (cb != null) {
                    cb.loadStart();
                }
                mPlaybackPlayerView.setNoPPt();
                break;
            case 288:// seek完成
                if (cb != null) {
                    cb.connected();
                }
                break;

            /*
             * 隐藏视频
             */
            case 296:
                if (videoCallback != null) {
                    videoCallback.hidenVideo(msg.arg1);
                }
                break;
          /*
             * 播放暂停状态变化
             */
            case 305:
                // arg1 1 means playback resumed and 0 means paused, as posted by recovery and
                // pause.
                if (cb != null)
                    cb.playPuase(msg.arg1 == 1);
                break;
          /*
           * 显示标清Bitmap
           * 数据为bitmap
           */
            case 278:
                // arg1 is 1 for the teacher frame and 2 for the student frame, as set in
                // dealOldWay.
                mPlaybackPlayerView.showBmpFrame(msg.arg1, (Bitmap) msg.obj);
                if (videoCallback != null) {
                    videoCallback.showvideo(msg.arg1);
                }
                break;

            case 309:// 缓冲完成
                if (cb != null) {
                    cb.connected();
                }
                break;
        }

    }


    /**
     * 状态码判断
     */
    @Override
    protected void disposeStatusCode(int code) {
        // Every status is ignored while no callback is set.
        if (cb != null) {
            Log.e("disposeStatusCode", "disposeStatusCode: " + code );
            switch (code) {
                case 1:// 自己主动暂停
                case 2:// 设备打断暂停
                case 300:// sdk层内部自动暂停
                case 301:
                    break;
                case 901:// sdk关闭
                    cb.connected();
                    cb.statusCode(code, "");
                    LogUtils.e("code : " + code);
                    break;
                case 100010:// 缓冲开始
                    // Handled only while playing. loadfilecount counts buffering starts since the
                    // last buffering-complete, and only the first one pauses the SDK.
                    if (playing) {
                        cb.loadStart();
                        ++loadfilecount;
                        if (loadfilecount == 1 && sdk != null) {
                            sdk.pausePBApi();
                        }
                    }
                    break;
                case 100011:// 缓冲完成
                    if (playing) {
                        loadfilecount = 0;
                        if (sdk != null ) {
                            // Recovery runs on a pool thread, then posts 309 so cb.connected fires
                            // on the main thread.
                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (sdk != null) {
                                        sdk.recoveryPBApi();
                                        sendMessage2Main(309, 0, 0, 0);
                                    }
                                }
                            });
                            LogUtils.e("code : " + code);
                        }
                    }
                    break;
                case 100013:// 全部缓存完成，重新加载文件播放
                    // Stops the SDK and repeats the download and start, resuming at currentTime.
                    restart();
                    break;
                /**
                 * 播放开始
                 */
                case 0:
                    // playstart enables seekTo. The analytics object is built here so that it
                    // picks up the begin and end times just read.
                    playstart = true;
                    playing = true;
                    cb.connected();
                    mBeginTime = sdk.getBeginTime();// 开始播放的时间
                    mEndTime = sdk.getEndTime();// 结束播放的时间
                    initAnalysisCollectUtils();
                    mAnalysisCollectUtils.start();
                    LogUtils.e("code : " + code);
                    break;
                case 100007:
                case 100008:
                    //拉流失败，网络等一系列问题连接不通
                case 100009:
                    cb.connected();
                    cb.statusCode(code, "");
                    LogUtils.e("code : " + code);
                    // failcount only ever increases, so the value reported grows with each failure
                    // over the player's life.
                    failcount += 1;
                    // pathPreURL here is the route field, not the local path used in
                    // startLocalDownLoad.
                    AvDownAnalysis.getInstance().sendMediaLoadFailed(pathPreURL, failcount);
                    break;
                case -1://-1连接超时
                    cb.connectFail("连接超时");
                    LogUtils.e("code : " + code);
                    break;
                // 其他情况统一走重连后seek操作
                default:
                    // Any other code leads to a pause and recovery, then a seek back to the last
                    // known position.
                    cb.statusCode(code, "");
                    cb.connectFail("网络不太好，正在努力加载中...");
                    pause();
                    recovery();
                    seekTo((int) currentTime);
                    LogUtils.e("code : " + code);
                    break;
            }
        }
    }

    /**
     * 停止sdk并重新拉取文件播放
     */
    private void restart() {
        // Runs off the main thread; startLocalDownLoad reuses the current route and currentTime.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (sdk != null) {
                    sdk.stopDBYPB();// stop
                    startLocalDownLoad();
                }
            }
        });
    }

    /**
     * 课件总时间回调
     */
    @Override
    public void totalTimeCallBack(long totaltime) {
        // Replaces the default of 1 that keeps the progress divisions from dividing by zero.
        totalTime = totaltime;
        String totalTimeText = CommonUtils.long2TimeString(totaltime);
        sendMessage2Main(290, 0, 0, totalTimeText);
    }

    /**
     * 进度返回
     */
    @Override
    public void durationCallBack(long duration) {
        // Skipped during a drag so that playback updates don't pull the bar back from under the
        // finger.
        if (!isSeeking) {
            currentTime = duration;
            // Negative positions are stored as 0.
            currentTime = duration < 0 ? 0 : duration;
            if (mAnalysisCollectUtils != null) {
                mAnalysisCollectUtils.setCurrentTime(currentTime);
            }
            // Uses the raw duration: 60 out of a totalTime of 240 gives 500*60/240 = 125.
            int progress = (int) (500L * duration / totalTime);
            String currentTimeText = CommonUtils.long2TimeString(currentTime);
            sendMessage2Main(289, progress, 0, currentTimeText);
        }
    }


    /**
     * 播放结束
     */
    @Override
    public void playEndCallBack() {
        sendMessage2Main(263, 0, 0, null);
    }


    @Override
    public void startTimestampCallBack(long startTime) {
        this.realCourseStartTime = startTime;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (isSeeking) {
            // Preview of the drag target: progress 250 with a totalTime of 3600 gives 1800, sent
            // as text with arg2 1.
            long scroll = seekBar.getProgress() * totalTime / 500;
            String scrolltimeStr = CommonUtils.long2TimeString(scroll);
            sendMessage2Main(289, 0, 1, scrolltimeStr);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The start point of the drag is kept for the analytics seek report.
        isSeeking = true;
        mStartSeekTime = seekBar.getProgress() * totalTime / 500;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
        int progress = seekBar.getProgress();
        // The value 500 is shown as 499 on the bar. The seek target is then read from the bar
        // again, not from this clamped local.
        if (progress == 500) {
            progress = 499;
        }
        mPlaybackPlayerView.setSeekProgress(progress);
        currentTime = seekBar.getProgress() * totalTime / 500;
        seekTo((int) currentTime);
    }

    @Override
    public int initAudioPcm(String uid) {
        // Registers audio load timing for status reporting before the base sets up audio.
        AvDownAnalysis.getInstance().setmediaLoadTimeTemp(true, uid, audioHandler);// 状态上报直接传入audioHandler
        return super.initAudioPcm(uid);
    }

    @Override
    public void pushPcmData(int seq, byte[] pcmdata, int size) {
        // Audio is passed on and timed only while playing; paused frames are dropped.
        if (playing) {
            AvDownAnalysis.getInstance().sendMediaTime(true, pathPreURL, seq);
            super.pushPcmData(seq, pcmdata, size);
        }
    }


    @Override
    public int initVideoPlay(String uid) {
        // Video load timing is registered only for uids whose SDK role is 1.
        if (sdk != null && sdk.getRoleByUid(uid, false) == 1) {
            AvDownAnalysis.getInstance().setmediaLoadTimeTemp(false, uid, videoCount);// 状态上报直接传入videoCount
        }
        return super.initVideoPlay(uid);
    }

    @Override
    public void pushVideoDatabuffer(int handle, ByteBuffer videodata, ByteBuffer usdata, ByteBuffer vsdata, int size, int width, int height) {
        // The OpenGL path is used only when both flags are set. A handle found in both maps is
        // drawn to both views.
        if (isSupportOpengles20 && isUseOpengl) {
            if (teacherVideoMap.containsValue(handle)) {
                AvDownAnalysis.getInstance().sendMediaTime(false, pathPreURL, handle);
                dealVideoTeacher(videodata,usdata,vsdata,width,height);
            }
            if (studentVideoMap.containsValue(handle)) {
                dealVideoStudent(videodata,usdata,vsdata,width,height);
            }
        } else {
            dealOldWay(handle, videodata, width, height);
        }
    }

    private void dealOldWay( int handle,ByteBuffer videodata,int width,int height){
        if (teacherVideoMap.containsValue(handle)) {
            // The shared bitmap field is overwritten for each frame, and the message carries it;
            // arg1 is 1 for teacher and 2 for student.
            bitmap = BitmapUtils.createTeacherBitmap(videodata, width, height);
            sendMessage2Main(278, 1, 0, bitmap);
        }

        if (studentVideoMap.containsValue(handle)) {
            bitmap = BitmapUtils.createMyBitmap(videodata, width, height);
            sendMessage2Main(278, 2, 0, bitmap);
        }
    }
    @Override
    public void destroyVideoPlayer(int handle) {
        // Counters drop once per destroyed handle, and a role is hidden only when its count
        // reaches 0. If both reach 0 for one handle, 2 wins because it is assigned last.
        int roleToHide = 0;
        if (teacherVideoMap.containsValue(handle)) {
            TEACHER_VIDEO_INIT_COUNTS--;
            if (TEACHER_VIDEO_INIT_COUNTS == 0)
                roleToHide = 1;
        }
        if (studentVideoMap.containsValue(handle)) {
            STUDENT_VIDEO_INIT_COUNTS--;
            if (STUDENT_VIDEO_INIT_COUNTS == 0)
                roleToHide = 2;
        }
        LogUtils.d("TYPE_ONLineLive_PLAY : ", "VideoPlayer destroy roleToHide: " + roleToHide + ",handle : " + handle);
        if (roleToHide != 0) {
            // The base destroy and the hide message both happen only when a role's count has
            // reached zero.
            super.destroyVideoPlayer(handle);
            sendMessage2Main(296, roleToHide, 0, null);
        }
    }


    /**
     * 跳转到某个位置，position为播放时间
     */
    private void seekTo(final int position) {
        // Before status 0 sets playstart, a seek is ignored without any message.
        if (playstart) {
            // 281 is posted first so that the UI shows loading and clears the slide before the
            // seek runs on a pool thread.
            sendMessage2Main(281, 0, 0, null);
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    DBYSDK sdk = PlaybackPlayer.this.sdk;
                    if (sdk == null) {
                        return;
                    }
                    // A non-negative result counts as success and leads to 288 (connected); a
                    // negative result leads to 297 (connectFail).
                    int currenttime = sdk.seekTo(position);
                    if (currenttime >= 0) {//seek成功
                        if (mAnalysisCollectUtils != null) {
                            mAnalysisCollectUtils.seek(mStartSeekTime, position);
                        }
                        sendMessage2Main(288, currenttime, 0, null);
                    } else {
                        sendMessage2Main(297, currenttime, 0, null);
                    }
                }
            });
        }
    }


    private void sendMessage2Main(int what, int arg, int arg2, Object obj) {
        // Messages are dropped once release has cleared the handler.
        if (mHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg;
            msg.arg2 = arg2;
            msg.obj = obj;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 为播放器增加水印
     *
     * @param watermarkContent 水印内容
     * @param waterMarkStatus 水印参数
     */
    public void setWeaterMarkText(String watermarkContent, int waterMarkStatus) {
        // The view is null after release, so the call is then ignored.
        if (mPlaybackPlayerView != null) {
            mPlaybackPlayerView.getDuobeiDrawView().setWatermarkContent(watermarkContent, waterMarkStatus);
        }
    }

    @Override
    protected void initAnalysisCollectUtils() {
        super.initAnalysisCollectUtils();
        // Built with course type "1vn" and live false, using the course start time from
        // startTimestampCallBack.
        mAnalysisCollectUtils = new AnalysisCollectUtils.Builder()
                .setApiId(mApiId)
                .setCourseType("1vn")
                .setLive(false)
                .setRole(role)
                .setRoomId(roomId)
                .setCourseStartTime(realCourseStartTime)
                .setSysId(userId)
                .build();
        initAnalysis();
    }

}
