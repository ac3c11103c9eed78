/*
 * Result-code constants: numeric success value 0 plus two string codes named for re-login and
 * lost-login cases.
 */
package com.v.common.net;

/**
 * Describe:错误码类
 */
public class ResultCode {
    //*************************** 基础错误 **************************
    public static final int CODE_SUCCESS = 0; //成功
    public static final String CODE_RELOGIN = "M1";
    public static final String CODE_LOGIN_LOST = "6358";

}
