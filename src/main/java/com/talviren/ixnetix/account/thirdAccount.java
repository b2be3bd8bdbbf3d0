package com.talviren.ixnetix.account;

import java.io.Serializable;

/**
 * 说明:我的第三方账号
 */
public class thirdAccount implements Serializable{
}
