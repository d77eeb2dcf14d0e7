package com.lanberio.type;

import java.util.HashMap;

/**
 * 题型：答题广播中的 qt（0 单选，1 多选，2 判断）对应 voteStart 的 1 单选，2 多选，3 判断
 */
public class QuestionType {
    public static final HashMap<Integer, Integer> questionMap = new HashMap<>();

    static {
        questionMap.put(0, 1);
        questionMap.put(1, 2);
        questionMap.put(2, 3);
    }
}
