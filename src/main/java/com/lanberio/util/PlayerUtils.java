/*
 * Static conversions between engine data and app objects: chat byte maps become ChatBean, vote
 * answers are tallied into a running JSONObject, and roles are checked. It also builds small JSON
 * messages for hand-down and camera status and flattens point lists to float arrays.
 */
package com.lanberio.util;

import com.lanberio.bean.ChatBean;
import com.lanberio.bean.DrawPointBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayerUtils {

    /**
     * 引擎的聊天消息转成 ChatBean。每条消息的键：name、role、content、time（毫秒），值为 UTF-8 文本。
     */
    public static ArrayList<ChatBean> getChatBeanArray(ArrayList<HashMap<String, byte[]>> chatList) {
        ArrayList<ChatBean> beans = new ArrayList<>();
        if (chatList != null) {
            for (HashMap<String, byte[]> chat : chatList) {
                // Missing name or content becomes empty text and missing role or time becomes 0. A
                // present non-numeric role or time throws NumberFormatException.
                beans.add(new ChatBean(text(chat, "name"), Integer.parseInt(text(chat, "role", "0")),
                        text(chat, "content"), Long.parseLong(text(chat, "time", "0")), false));
            }
        }
        return beans;
    }

    private static String text(HashMap<String, byte[]> chat, String key) {
        return text(chat, key, "");
    }

    private static String text(HashMap<String, byte[]> chat, String key, String def) {
        byte[] value = chat.get(key);
        // Bytes decode as UTF-8 whatever the platform default.
        return value == null ? def : new String(value, StandardCharsets.UTF_8);
    }

    /**
     * 统计答题情况：每条答题信息 {"answer": 选项} 使选项的人数和 total 各加 1，返回累计结果，
     * 如 {"1": 3, "2": 1, "total": 4}。未开始答题或信息无法解析时为 null。
     */
    public static JSONObject processVoteInfo(JSONObject info, JSONObject voteResult) {
        // Nothing is tallied without an answer key. Otherwise voteResult is updated in place and
        // returned as the same object.
        if (info == null || voteResult == null || !info.has("answer")) {
            return null;
        }
        try {
            // optInt coerces the answer: 2 or "2" count under "2", while a non-numeric answer
            // counts under "0".
            String answer = String.valueOf(info.optInt("answer"));
            voteResult.put(answer, voteResult.optInt(answer) + 1);
            voteResult.put("total", voteResult.optInt("total") + 1);
        } catch (JSONException e) {
            return null;
        }
        return voteResult;
    }

    /**
     * 一对一课堂上线后是否自动推送音视频：老师（1）和学生（2）推送，其它身份不推送。
     */
    public static boolean checkSendAV(int role) {
        return role == 1 || role == 2;
    }

    /**
     * 放下举手的消息 {"uid": 用户id}，没有用户时为 null。
     */
    public static String getDownHandStr(String userId) {
        if (userId == null) {
            return null;
        }
        try {
            return new JSONObject().put("uid", userId).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 告诉请求开摄像头的老师自己的摄像头状态 {"uid": 老师id, "cameraStatus": 状态}，没有老师的请求时为 null。
     */
    public static String setSendMyCameraJson(String teacherId, int status) {
        if (teacherId == null) {
            return null;
        }
        try {
            return new JSONObject().put("uid", teacherId).put("cameraStatus", status).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * 客户端画的线转成 x0, y0, x1, y1, ...，没有点时为 null。
     */
    public static float[] changeLine(ArrayList<DrawPointBean> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        float[] raw = new float[points.size() * 2];
        // [(1,2),(3,4)] becomes [1, 2, 3, 4], with x at even indexes and y at odd ones.
        for (int i = 0; i < points.size(); i++) {
            raw[i * 2] = points.get(i).x;
            raw[i * 2 + 1] = points.get(i).y;
        }
        return raw;
    }
}
