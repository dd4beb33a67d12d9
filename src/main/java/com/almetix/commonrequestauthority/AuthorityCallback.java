package com.almetix.commonrequestauthority;

/**
 * 授权工具的回调标记接口
 */
interface AuthorityCallback {
}
