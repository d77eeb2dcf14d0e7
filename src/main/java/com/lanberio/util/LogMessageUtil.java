/*
 * Builds an ordered map of room id, user id and a copy of the message list, so the JSON always
 * lists those keys in that order. It then logs the JSON at debug level and returns it.
 */
package com.lanberio.util;

import com.google.gson.Gson;
import com.lanberio.bean.MessageBean;
import com.lanberio.util.log.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogMessageUtil {

    /**
     * 房间信息和到目前为止的调用记录，拼成一段 JSON 写入日志并返回。
     */
    public static String getRoomInfo(String roomId, String userId, List<MessageBean> messages) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("roomId", roomId);
        info.put("userId", userId);
        info.put("logs", new ArrayList<>(messages));
        String json = new Gson().toJson(info);
        LogUtils.d("roomInfo", json);
        return json;
    }
}
