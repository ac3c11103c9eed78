/*
 * Shared compile-time values for the app, all held in one companion object: server base addresses,
 * third-party app ids, request codes for activity results, Intent extra keys, socket message type
 * codes and external-storage paths. Callers on both sides of an Intent or a socket frame must use
 * the same constant. The storage paths are not const; they are computed once, when the companion
 * is first initialized.
 */
package com.v.common.data

import android.os.Environment

/**
 * 常量
 */
class Constants {
    companion object {
        //地址
        const val BASE_URL = "http://vapi.service.example/";
        const val TEST_URL = "http://192.168.1.118:3000/"
        const val FORMAL_URL = "http://vapi.service.example/";

        const val PUBLIC_URL = "http://tapi.service.example/";

        //微信id
        const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
        /**
         * CommonApplication reads both ids at startup, for WeChat registration and for Bugly
         * initialization.
         */
        const val BUGLY_APPID = "YOUR_BUGLY_APP_ID"

        /**
         * Request codes run from 2 to 22 with no duplicates, so an onActivityResult handler can
         * tell which picker returned by requestCode alone.
         */
        const val REQ_CODE_CHOOSE_PIC = 2
        const val REQ_CODE_CHOOSE_FRIEND = 3
        const val REQ_CODE_CHOOSE_LOGO = 4
        const val REQ_CODE_CHOOSE_SHOP = 5
        const val REQ_CODE_CHOOSE_LICENSE = 6
        const val REQ_CODE_CHOOSE_LOCATION = 7

        const val REQ_CODE_CHOOSE_FONT_OF_CARD = 8
        const val REQ_CODE_CHOOSE_REVERSE_SIDE_OF_CARD = 9
        const val REQ_CODE_CHOOSE_GOODS = 10
        const val REQ_CODE_CHOOSE_BANK = 11
        const val REQ_CODE_CHOOSE_ACCOUNT = 12
        const val REQ_CODE_CHOOSE_GOODS_PIC = 13
        const val REQ_CODE_FRAGMENT_CHOOSE_PIC = 14

        //更换法人身份证人像面
        const val REQ_CODE_CHOOSE_ANCHOR_CARD1 = 15
        //更换法人身份证国徽面
        const val REQ_CODE_CHOOSE_ANCHOR_CARD2 = 16
        //门店分类
        const val REQ_CODE_CHOOSE_STORE_CLASSIFY = 17
        //营业时间
        const val REQ_CODE_CHOOSE_OPEN_HOUR = 18
        //门头照
        const val REQ_CODE_SHOP_FACE = 19
        //门店环境图片
        const val REQ_CODE_SHOP_ENVIRONMENT = 20
        //门店logo
        const val REQ_CODE_SHOP_LOGO = 21
        //门店视频
        const val REQ_CODE_SHOP_VIDEO = 22


        /**
         * Values are bundle key strings with no common naming pattern; for example EXTRA_TYPE is
         * "home_type". Always pass the constant rather than retyping the string.
         */
        const val EXTRA_TYPE = "home_type"
        const val EXTRA_API_URL = "extra_api_url"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_URL = "extra_url"
        const val EXTRA_USER_ID = "user_id"
        const val EXTRA_STORE_TYPE = "extra_store_type"
        const val EXTRA_ACCOUNT = "extra_account"
        const val EXTRA_BANK = "extra_bank"
        const val EXTRA_GOODS = "extra_goods"
        const val EXTRA_OPENING_DAY = "extra_opening_day"
        const val EXTRA_INTRODUCTION = "introduction"
        const val EXTRA_INVITE_CODE = "inviteCode"
        const val EXTRA_LNG = "extra_lng"
        const val EXTRA_LAT = "extra_lat"
        const val EXTRA_ADDRESS = "extra_address"
        const val EXTRA_VIDEO_PATH = "key_video_editer_path"
        const val EXTRA_VIDEO_LIST = "video_list"

        const val EXTRA_NICK_NAME = "nickName"
        const val EXTRA_VIDEO_COVERPATH = "coverpath"
        const val EXTRA_ACCOUNT_DETAIL_TYPE = "account_detail_type"

        /**
         * TYPE_FOLLOW and TYPE_FANS are the values meant to be stored under EXTRA_FOLLOW_TYPE.
         */
        const val TYPE_FOLLOW = 1  //我关注的人
        const val TYPE_FANS = 2   //关注我的人
        const val EXTRA_FOLLOW_TYPE = "follow_type" //类型
        const val EXTRA_FRIEND_BEAN = "friend_bean"
        const val EXTRA_MY_VIDEO_TYPE = "my_video_type"     //视频区分类型
        const val EXTRA_ASSETS_BEAN = "my_assets"               //资产类型
        const val EXTRA_MAP = "extra_map"
        const val EXTRA_VIDEO_PAGE = "video_page"
        const val EXTRA_VIDEO_POSITION = "video_position"
        const val EXTRA_VIDEO_PAGE_SIZE = "video_page_size"
        const val EXTRA_VIDEO_TYPE ="video_type"
        const val EXTRA_VIDEO_TYPE_BEAN = "video_type_bean"
        const val EXTRA_VIDEO_ID = "video_id"

        //阿里云对象存储生产环境地址
        const val END_POINT = "https://oss-cn-chengdu.aliyuncs.com"

        //线上我的bucketName
        const val BUCKET_NAME = "v-prod-obj"

        const val WEBSOCKET_URL = "ws://192.168.1.118:9092/"


        //发送消息
        const val IMCMD_PAILN_TEXT = 1 //纯文本消息
        /**
         * Outgoing message command codes. The value 8 is not assigned in this group.
         */
        const val IMCMD_ENTER_LIVE = 2 //进入直播间
        const val IMCMD_EXIT_LIVE = 3 //退出直播间
        const val IMCMD_PRAISE = 4 //点赞
        const val IMCMD_DANMU = 5 //弹幕
        const val IMCMD_GIFT = 6 //送礼物
        const val IMCMD_FORCE_QUIT = 7 //后台强制踢出用户
        const val IMCMD_ADD_GOODS = 9 //发送商品消息
        const val IMCMD_PK_INFO = 10 //pk连麦数据
        const val IMCMD_PK_END = 11 //主播结束pk
        const val IMCMD_PK_DATA_REFRESH = 12 //pk数据更新
        const val IMCMD_QUIT_PK = 13 //连麦退出
        const val IMCMD_ANCHOR_PAUSE = 14 //主播退出后台
        const val IMCMD_ANCHOR_RESUME = 15 //主播进入前台

        //接收消息
        const val SOCKET_MESSAGE_HEART = 0//心跳包
        /**
         * Incoming message types are numbered separately from the IMCMD codes, so the same integer
         * means different things by direction: 2 is exit live room when sending but quit group
         * when receiving.
         */
        const val SOCKET_MESSAGE_ENTER_GROUP = 1 //进入群聊
        const val SOCKET_MESSAGE_QUIT_GROUP = 2//退出群聊
        const val SOCKET_MESSAGE_DISSOLUTION_GROUP = 3//解散群聊
        const val SOCKET_MESSAGE_NONE_GROUP = 4//未进入群聊
        const val SOCKET_MESSAGE_NOT_LOGIN = 5//未登录
        const val SOCKET_MESSAGE_GROUP = 6//群消息
        const val SOCKET_MESSAGE_REQUEST_PK = 7 //主播pk请求
        const val SOCKET_MESSAGE_REFUSE_PK = 8 //主播拒绝pk
        const val SOCKET_MESSAGE_AGREE_PK = 9 //主播同意pk

        /**
         * These values overlap SOCKET_MESSAGE_HEART through SOCKET_MESSAGE_QUIT_GROUP (0 to 2), so
         * compare them only against this group.
         */
        const val SOCKET_WHAT_CONN = 0 //连接
        const val SOCKET_WHAT_BROADCAST = 1 //接收信息
        const val SOCKET_WHAT_DISCONN = 2 // 断连

        //IM心跳指令
        const val VLSD_IM_HEART_REQUEST = 65541

        /**
         * These paths are read from Environment once, when the companion is initialized.
         */
        var DCMI_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath
        var DIR_NAME = "shortVideo"
        /**
         * MUSIC_PATH is a val built once from DCMI_PATH and DIR_NAME, so reassigning those vars
         * later does not change it. With DIR_NAME "shortVideo" it ends in "/shortVideo/music/",
         * including the trailing slash.
         */
        val MUSIC_PATH = "${DCMI_PATH}/${DIR_NAME}/music/"
        /**
         * Points at the root of external storage, not at the DCIM folder used above.
         */
        var FILE_DIR = Environment.getExternalStorageDirectory().absolutePath


        //视频区分常量
        const val REQ_VIDEO_TYPE = 1
    }
}
