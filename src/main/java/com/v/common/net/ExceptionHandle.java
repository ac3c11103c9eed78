/*
 * Converts any Throwable from a request into a ResponeThrowable carrying an int code and a
 * user-facing message. HTTP failures are split by status: 401, 429, 998 and 999 get their own
 * messages, and every other status gets a generic network error. Parse, connection, SSL and
 * timeout failures map to the codes in ERROR. A ServerException keeps its own code and message.
 * Anything else becomes UNKNOWN with the original message.
 */
package com.v.common.net;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

import retrofit2.HttpException;

public class ExceptionHandle {

    /**
     * Matched against HttpException.code(). 998 and 999 are also used directly as the result code
     * rather than mapped into ERROR.
     */
    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int INTERNAL_SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;
    private static final int FREQUENT = 429;
    private static final int USER_TYPE_CHANGE = 999;
    private static final int USER_TYPE_CHANGE_2 = 998;

    public static ResponeThrowable handleException(Throwable e) {
        ResponeThrowable ex;
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            switch (httpException.code()) {
                case UNAUTHORIZED:
                    ex = new ResponeThrowable(e, ERROR.UNAUTHORIZED);
                    ex.message = "您的登录信息出现异常，请重新登录";
                    break;
                // A 429 keeps code HTTP_ERROR (1003) and differs from other statuses only in its
                // message.
                case FREQUENT:
                    ex = new ResponeThrowable(e, ERROR.HTTP_ERROR);
                    ex.message = "请求过于频繁，请稍后重试";
                    break;
                // The status itself becomes the code, so a 999 response yields code 999.
                case USER_TYPE_CHANGE:
                    ex = new ResponeThrowable(e, USER_TYPE_CHANGE);
                    ex.message = "恭喜您，主播审核通过,请重新登录!";
                    break;
                case USER_TYPE_CHANGE_2: //主播资格被取消
                    ex = new ResponeThrowable(e, USER_TYPE_CHANGE_2);
                    ex.message = "主播资格已被取消，请重新登录!";
                    break;
                default:
                    ex = new ResponeThrowable(e, ERROR.HTTP_ERROR);
                    ex.message = "网络错误";
                    break;
            }
        } else if (e instanceof ServerException) {
            ServerException resultException = (ServerException) e;
            ex = new ResponeThrowable(resultException, resultException.code);
            ex.message = resultException.message;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            ex = new ResponeThrowable(e, ERROR.PARSE_ERROR);
            ex.message = "解析错误";
        } else if (e instanceof ConnectException) {
            ex = new ResponeThrowable(e, ERROR.NETWORD_ERROR);
            ex.message = "网络连接失败";
        } else if (e instanceof javax.net.ssl.SSLHandshakeException) {
            ex = new ResponeThrowable(e, ERROR.SSL_ERROR);
            ex.message = "证书验证失败";
        } else if (e instanceof ConnectTimeoutException) {
            ex = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            ex.message = "连接超时";
        } else if (e instanceof java.net.SocketTimeoutException) {
            ex = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            ex.message = "连接超时";
        } else if (e instanceof UnknownHostException) {
            // An unknown host also gets code 1006 but a "turn on network" message.
            ex = new ResponeThrowable(e, ERROR.TIMEOUT_ERROR);
            ex.message = "请打开网络";
        } else {
            ex = new ResponeThrowable(e, ERROR.UNKNOWN);
            // Can be null when the original exception has no message.
            ex.message = e.getMessage();
        }
        return ex;
    }

    /**
     * 1000–1006 are local categories, while UNAUTHORIZED, 998 and 999 reuse HTTP status numbers so
     * the code equals the status.
     */
    public class ERROR {
        /**
         * 未知错误
         */
        public static final int UNKNOWN = 1000;
        /**
         * 解析错误
         */
        public static final int PARSE_ERROR = 1001;
        /**
         * 网络错误
         */
        public static final int NETWORD_ERROR = 1002;
        /**
         * 协议出错
         */
        public static final int HTTP_ERROR = 1003;

        /**
         * 证书出错
         */
        public static final int SSL_ERROR = 1005;

        /**
         * 连接超时
         */
        public static final int TIMEOUT_ERROR = 1006;
        /**
         * token失效
         */
        public static final int UNAUTHORIZED = 401;

        public static final int USER_TYPE_CHANGE = 999;

        public static final int USER_TYPE_CHANGE_2 = 998;
    }

    /**
     * A non-static inner class, so creating one needs an enclosing ExceptionHandle instance.
     */
    public class ServerException extends RuntimeException {
        public int code;
        public String message;
    }

    public static class ResponeThrowable extends Exception {
        public int code;
        /**
         * Separate from Throwable.getMessage(), which the super(throwable) call sets to the
         * cause's toString().
         */
        public String message;

        public ResponeThrowable(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }
    }
}
