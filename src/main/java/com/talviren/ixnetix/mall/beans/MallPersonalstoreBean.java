package com.talviren.ixnetix.mall.beans;

/**
 * 个人店铺
 */
public class MallPersonalstoreBean {
}
