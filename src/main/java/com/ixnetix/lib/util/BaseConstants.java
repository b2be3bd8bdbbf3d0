package com.ixnetix.lib.util;

/**
 * Description:
 * *
 * * 封装的全局常量
 * *
 */

public class BaseConstants {
}
