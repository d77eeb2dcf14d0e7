package com.apps.songqin.util;

/** App-wide choices: the segment the course screen shows (IS_DIANZI wins; flag 2 is 教师招聘, else 教师资格). */
public class Constant {
    public static boolean IS_DIANZI = false;
    public static int flag = 0;
}
