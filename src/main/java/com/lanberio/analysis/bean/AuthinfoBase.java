/*
 * Plain public fields filled from the authorisation reply; every field is mutable, and nothing
 * checks code or role.
 */
package com.lanberio.analysis.bean;

/**
 * 授权信息应答，例如
 * {"code":0,"message":"ok","roomId":"r1","userId":"u1","nickname":"张三","role":2,"authinfo":"..."}。
 * code 为 0 表示成功。
 */
public class AuthinfoBase {
    public int code;
    public String message;
    public String roomId;
    public String userId;
    public String nickname;
    public int role;
    public String authinfo;
}
