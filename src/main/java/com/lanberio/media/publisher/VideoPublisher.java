/*
 * Drives the front or back camera for publishing. It previews onto the given SurfaceView and
 * forwards each preview frame with a front-camera flag. startPublishVideo releases any open camera
 * before reopening, so switching camera and restarting share one path. The surface and callback
 * must be set before starting, while orientation applies both at start and live. The preview size
 * is static state shared by all instances.
 */
package com.lanberio.media.publisher;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.lanberio.util.log.LogUtils;

import java.util.List;

/**
 * 上台推摄像头：在给定的 SurfaceView 上预览，每个预览帧（NV21）交给 FrameCallback；
 * 摄像头打不开时回调 cameraOpenFail。在主线程调用。
 */
public class VideoPublisher implements Camera.PreviewCallback {
    private static final String TAG = "VideoPublisher";

    /** 当前预览帧的宽高，开始预览时按摄像头支持的尺寸更新 */
    public static int CURRENT_WIDTH = 640;
    /**
     * These stay at 640x480 while the camera lists no sizes.
     */
    public static int CURRENT_HEIGHT = 480;

    public interface FrameCallback {
        /**
         * @param isImageFrontCamera 1 前置摄像头，0 后置
         */
        void onPreviewFrame(byte[] data, int length, int isImageFrontCamera);

        void cameraOpenFail();
    }

    private FrameCallback frameCallback;
    private SurfaceView surfaceView;
    private Camera camera;
    private int cameraId;
    private boolean land;

    public VideoPublisher(Context context) {
        // 有前置摄像头时默认用前置
        cameraId = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setFrameCallback(FrameCallback frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void startPublishVideo() {
        // Closing first lets this method double as a restart.
        stopPublishVideo();
        try {
            camera = Camera.open(cameraId);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                CURRENT_WIDTH = size.width;
                CURRENT_HEIGHT = size.height;
            }
            // Uses the statics, so an empty size list falls back to the size chosen last.
            parameters.setPreviewSize(CURRENT_WIDTH, CURRENT_HEIGHT);
            camera.setParameters(parameters);
            // The orientation set through isLand is applied on each open.
            camera.setDisplayOrientation(land ? 0 : 90);
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            LogUtils.e(TAG, "open camera " + cameraId + " : " + e);
            // Releases a camera that was opened before the failure, for example when the preview
            // display cannot be set.
            stopPublishVideo();
            if (frameCallback != null) {
                frameCallback.cameraOpenFail();
            }
        }
    }

    public void stopPublishVideo() {
        if (camera != null) {
            // The callback is removed before stopping, so no frame reaches the callback during
            // release.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 改用 cameraId 指定的摄像头，正在推流时立即重开
     */
    public void exchangeCamera(int cameraId) {
        this.cameraId = cameraId;
        // With no camera open, only the id changes, and the next start uses it.
        if (camera != null) {
            startPublishVideo();
        }
    }

    /**
     * 前后摄像头互换
     */
    public void changePreview() {
        exchangeCamera(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * 横屏时预览不旋转，竖屏时旋转 90 度
     */
    public void isLand(boolean isLand) {
        land = isLand;
        if (camera != null) {
            camera.setDisplayOrientation(land ? 0 : 90);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The flag follows the chosen id: 1 for front, 0 otherwise.
        if (frameCallback != null && data != null) {
            frameCallback.onPreviewFrame(data, data.length,
                    cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 1 : 0);
        }
    }

    // 优先 640x480，否则取最接近的支持尺寸
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size s : sizes) {
                // Compares each area with 307200 and keeps the first size on ties; 1280x720 is
                // 614400 away and 352x288 is 205824 away, so 352x288 wins when 640x480 is not
                // listed.
                if (best == null || Math.abs(s.width * s.height - 640 * 480)
                        < Math.abs(best.width * best.height - 640 * 480)) {
                    best = s;
                }
            }
        }
        return best;
    }
}
