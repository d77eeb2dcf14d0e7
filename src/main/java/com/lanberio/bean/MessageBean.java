/*
 * Mutable log entry filled through setters; nothing is set at construction, so each getter returns
 * null until its setter runs.
 */
package com.lanberio.bean;

import java.util.List;

/**
 * 一条日志：类型、方法名和参数
 */
public class MessageBean {
    private String logType;
    private String methodName;
    private List<String> argv;

    public String getLogType() {
        return logType;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public List<String> getArgv() {
        return argv;
    }

    /**
     * The list is stored as given, not copied, so later changes to it show through getArgv.
     */
    public void setArgv(List<String> argv) {
        this.argv = argv;
    }
}
