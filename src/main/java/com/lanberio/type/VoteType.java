package com.lanberio.type;

import java.util.HashMap;

/**
 * 答题广播的类型 t 对应的主线程消息：35 开始，36 结束，37 关闭，38 答题情况
 */
public class VoteType {
    public static final HashMap<String, Integer> voteMap = new HashMap<>();

    static {
        voteMap.put("voteStart", 35);
        voteMap.put("voteEnd", 36);
        voteMap.put("voteClose", 37);
        voteMap.put("voteInfo", 38);
    }
}
