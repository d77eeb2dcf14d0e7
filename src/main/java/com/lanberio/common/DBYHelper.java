/*
 * Both values are read from the generated build config when the class loads; the fields are
 * mutable statics.
 */
package com.lanberio.common;

import com.duobei.dbysdk.BuildConfig;

/**
 * SDK 的包名和版本，初始化时告知引擎
 */
public class DBYHelper {
    public static String packagename = BuildConfig.LIBRARY_PACKAGE_NAME;
    public static String mVersionName = BuildConfig.VERSION_NAME;
}
