/*
 * Keeps room policy values in one process-wide static map.
 */
package com.lanberio.util;

import java.util.HashMap;

/**
 * 房间策略（如 denyPublicChat、denyRaiseHand、sendChatRate、denyOnlineNumber），键值均为文本。
 */
public class RoomPolicyConfig {
    public static HashMap<String, String> configMap = new HashMap<>();
}
