/*
 * Builds the form body that is posted to ask for authorisation by class code, with the form fields
 * code and intent.
 */
package com.lanberio.analysis;

import okhttp3.FormBody;

public class AuthInfoUtils {

    /**
     * 按课堂码获取授权信息的表单。
     */
    public static FormBody getCodeFormBody(String code, String intent) {
        return new FormBody.Builder()
                .add("code", code)
                .add("intent", intent)
                .build();
    }
}
