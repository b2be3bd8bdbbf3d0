package com.ixnetix.lib.util;

/**
 * Description:
 * *
 * * 封装的String类
 * *
 */

public class StringUtil {
}
