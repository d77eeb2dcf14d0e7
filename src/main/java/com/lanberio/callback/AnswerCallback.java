/*
 * Two-way result of submitting an answer: one method for success, one for failure.
 */
package com.lanberio.callback;

/**
 * 答题提交结果
 */
public interface AnswerCallback {
    void answerSuccess();

    void answerFial();
}
