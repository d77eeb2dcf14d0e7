package com.lanberio.bean;

/**
 * 本人举手的状态
 */
public class RaiseHandBean {
    /** 服务器是否接受了举手 */
    public boolean raiseHand2ServerResult;
    /** 举手的用户 */
    public String raiseHandUid;
    /** -1 已举手未上台，0 已开麦，2 已开摄像头 */
    public int raiseHandServer2ClientState = -1;
}
