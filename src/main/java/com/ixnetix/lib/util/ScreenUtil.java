package com.ixnetix.lib.util;

/**
 * Description:
 * *
 * * 封装的屏幕方法类
 * *
 */

public class ScreenUtil {
}
