/*
 * Holds the app's server addresses as string constants in one object: two absolute http addresses
 * for the user agreement and privacy pages, and otherwise relative paths with no scheme, host or
 * leading slash, mostly under api/ and a few under pay/. Being const val, each is a compile-time
 * constant that Kotlin inlines at its use sites and that can serve as an annotation argument. Some
 * names share one value, for example GET_USER_TOKEN and GET_TOKEN, ACCOUNT_DETAIL and
 * ASSETS_DETAIL, TEAM_DIAMOND_LIST and TEAM_DETAIL_LIST, so editing one of a pair leaves the other
 * on the old path.
 */
package com.v.common.data

/**
 * 网络联通路径
 */
object NetPath {

    /**
     * 用户隐私协议
     */
    const val AGREE_URL = "http://app.example/treaty.html"

    /**
     * 隐私条款
     */
    const val PRIACY_URL = "http://app.example/privacy.html"

    /**
     * The only path under the api/down segment; from here on every constant is relative, while the
     * two before it are the only ones carrying a scheme and host.
     */
    const val GET_APP_VERSION = "api/down/getAppVersion"

    /**
     * 获取用户Token(默认)
     */
    const val GET_USER_TOKEN = "api/login/getUserToken"

    /**
     * 获取用户默认Token
     */
    const val GET_TOKEN = "api/login/getUserToken"

    /**
     * 注册
     */
    const val REGISTER = "api/login/accountRegister"

    /**
     * 登录
     */
    const val LOGIN = "api/login/account"

    /**
     * 微信登录
     */
    const val LOGIN_BY_WECHAT = "api/login/wx"

    /**
     * 手机号登录
     */
    const val LOGIN_BY_SMS = "api/login/authCode"

    /**
     * 修改密码
     */
    const val UPDATE_PWD = "api/user/modifyPassword"

    /**
     * 极光推送注册
     */
    const val REGISTER_JPUSH = "api/jpush/registerJPush"

    /**
     * 发送验证码
     */
    const val GET_CODE = "api/login/getAuthCode"

    /**
     * 找回密码
     */
    const val FIND_PWD = "api/login/passwordGetBack"

    /**
     * 获取用户SIGNATURE
     */
    const val GET_SIGNATURE = "api/shortVideo/getSignature"

    /**
     * 获取oss上传签名
     */
    const val GET_SECURITY_TOKEN = "api/oss/ossSecurityToken"

    /**
     * 短视频发布
     */
    const val PUSH_VIDEO = "api/shortVideo/pushShortVideo"

    /**
     * 短视频类型
     */
    const val GET_VIDEO_CLASSIFY = "api/shortVideo/getVideoClassify"

    /**
     * 短视频播放次数
     */
    const val VIDEO_PLAY_NUM = "api/shortVideo/addVideoPlayNum"

    /**
     * 短视频举报
     */
    const val REPORT_VIDEO = "api/shortVideo/shortVideoReport"

    /**
     * 获取视频评论列表
     */
    const val GET_VIDEO_COMMENT = "api/comment/queryVideoComment"

    /**
     * 发布视频评论
     */
    const val ADD_VIDEO_COMMENT = "api/comment/shortVideoComment"

    /**
     * 评论点赞
     */
    const val LIKE_VIDEO_COMMENT = "api/comment/likeVideoComment"

    /**
     * 评论举报
     */
    const val COMMENT_REPORT = "api/comment/commentReport"

    /**
     * 视频收藏
     */
    const val COLLECT_VIDEO = "api/shortVideo/collectShortVideo"

    /**
     * 关注用户
     */
    const val LIKE_USER = "api/user/likeToUser"

    /**
     * table菜单获取
     */
    const val GET_HOME_LIST = "api/vlsdHomePage/list"

    /**
     * 单个分类视频
     */
    const val GET_VIDEO_LIST = "api/shortVideo/list"

    /**
     * 我的视频
     */
    const val GET_MY_VIDEO = "api/shortVideo/myShortVideo"

    /**
     * 商城地址
     */
    const val GET_SHOP_URL = "api/vlsdHomePage/shopH5Url"

    /**
     * 分享
     */
    const val GET_SHARE = "api/share/app"

    /**
     * 直播间列表
     */
    const val GET_LVIE_LIST = "api/live/roomList"

    /**
     * 云通信获取USERSIG
     */
    const val GET_USER_SIGN = "api/live/getImUserSig"

    /**
     * 在线人数
     */
    const val GET_AUDIENCE_NUM = "api/live/liveRoomOnlineNum"

    /**
     * 在线列表
     */
    const val GET_AUDIENCE_LIST = "api/live/liveRoomOnlineHead"

    /**
     * 创建直播间
     */
    const val CREATE_ROOM = "api/live/createRoom"

    /**
     * 直播间是否关闭
     */
    const val LIVE_IS_CLOSE = "api/live/liveRoomIsClose"

    /**
     * 直播间喜欢
     */
    const val LIVE_LIKE = "api/live/liveRoomLike"

    /**
     * IM直播间发送群消息
     */
    const val LIVE_SEND_MSG = "api/chat/sendLiveGroupMsg"

    /**
     * 进入直播间广播
     */
    const val JOIN_AND_EXIT = "api/live/joinAndExit"

    /**
     * 获取全部礼物
     */
    const val GET_ALL_GIFT = "api/live/giftList"

    /**
     * 给主播刷礼物
     */
    const val SEND_GIFT = "api/live/liveGiveGifts"

    /**
     * 退出直播间
     */
    const val EXIT_LIVE_ROOM = "api/live/exitLiveRoom"

    /**
     * 用户推送配置
     */
    const val JPUSH_CONFIG = "api/jpush/userJPushConfig"

    /**
     * joinRoom
     */
    const val JOIN_LIVE_ROOM = "api/chat/joinLiveRoom"

    /**
     * leaveLiveRoom
     */
    const val LEAVE_LIVE_ROOM = "api/chat/exitGroupRoom"

    /**
     * 修改推送配置
     */
    const val UPDATE_CONFIG = "api/jpush/modifyUserJPushConfig"

    /**
     * 系统消息
     */
    const val SYSTEM_MSG_LIST = "api/system/systemMsgList"

    /**
     * 是否查看系统消息
     */
    const val MODIFY_SYSTEM_STATUS = "api/system/modifySystemStatus"

    /**
     * 搜索框查询
     */
    const val GET_SEARCH_RESULT = "api/aggregation/searchBoxQuery"

    /**
     * 加入黑名单
     */
    const val ADD_BLOCK = "api/blacklist/add"

    /**
     * 猜你喜欢
     */
    const val GUESS_LIKE = "api/aggregation/guessLike"

    /**
     * 我的黑名单
     */
    const val MY_BLACK_LIST = "api/blacklist/myBlacklist"

    /**
     * 删除黑名单
     */
    const val REMOVE_BLACK_LIST = "api/blacklist/cleanBlackUser"

    /**
     * 被封号用户
     */
    const val MY_BANNED_LIST = "api/blacklist/myBannedList"

    /**
     * 删除封号
     */
    const val REMOVE_BANNED_LIST = "api/blacklist/cleanBannedUser"

    /**
     * 查询所有店铺
     */
    const val STORE_CLASSIFY = "api/aggregation/storeClassify"

    /**
     * 查询某地所有店铺
     */
    const val STORE_CLASSIFY_QUERY = "api/aggregation/storeClassifyQuery"

    /**
     * 查询店铺最热商品
     */
    const val HOT_GOODS = "api/aggregation/hotGoods"

    /**
     * 查询店铺商品
     */
    const val GET_GOODS_LIST = "api/shop/selectGoods"

    /**
     * 上传个人照片
     */
    const val UPLOAD_IMG = "api/user/uploadImg"

    /**
     * 上传头像
     */
    const val UPLOAD_HEAD_IMG = "api/user/uploadImgUrl"

    /**
     * 修改个人信息
     */
    const val MODIFY_USER_INFO = "api/user/modifyUserInfo"

    /**
     * 申请直播
     */
    const val APPLY_ANCHOR = "api/user/anchorAuth"

    /**
     * 主播认证信息
     */
    const val GET_APPLY_ANCHOR_INFO = "api/user/anchorAuthInfo"

    /**
     * 充值
     */
    const val RECHARGE = "pay/recharge/amount"

    /**
     * 申请商家
     */
    const val APPLY_BUSINESS = "api/shop/userShopAuth"

    /**
     * 查询商店信息
     */
    const val GET_STORE_INFO = "api/aggregation/queryOfflineStoreInfo"

    /**
     * 商家认证
     */
    const val OFFLINE_STORE_AUTH = "api/offlineStore/offlineStoreAuth"

    /**
     * 上传商店图片
     */
    const val UPLOAD_MORE_IMG = "api/shop/upLoadMoreImg"

    /**
     * 修改商店信息
     */
    const val UPDATE_BUSINESS = "api/shop/modifyShopInfo"

    /**
     * 我的商店详情
     */
    const val GET_SHOP_DETAIL = "api/shop/myShopDetail"

    /**
     * 删除商店图片
     */
    const val DELETE_PIC = "api/shop/deleteShopImage"

    /**
     * 删除店铺轮播图
     */
    const val DELETE_STORE_IMAGE = "api/offlineStore/deleteOfflineStoreAuthImage"

    /**
     * 查询商店认证信息
     */
    const val QUERY_STORE_AUTH = "api/offlineStore/queryOfflineStoreAuth"

    /**
     * 商店认证状态
     */
    const val QUERY_STORE_AUTH_STATUS = "api/offlineStore/OfflineStoreAuthStatus"

    /**
     * 上传线下轮播图
     */
    const val AUTH_IMAGE = "api/offlineStore/offlineStoreAuthImage"

    /**
     * 删除商店视频
     */
    const val DELETE_OFFLINE_STORE_VIDEO = "api/offlineStore/deleteOfflineStoreVideo"

    /**
     * 查询商店视频
     */
    const val QUERY_OFFLINE_STORE_VIDEO = "api/offlineStore/queryOfflineStoreVideo"

    /**
     * 上传线下商店视频
     */
    const val UPLOAD_OFFLINE_STORE_VIDEO = "api/offlineStore/upLoadOfflineStoreVideo"

    /**
     * 删除我的视频
     */
    const val DELETE_VIDEO = "api/shortVideo/deleteMyShortVideo"

    /**
     * 热门主播
     */
    const val HOT_ANCHOR = "api/aggregation/hotAnchor"

    /**
     * 获取我的浏览记录
     */
    const val USER_VISITOR_LIST = "api/user/userVisitorList"

    /**
     * 获取商家进出日志 goodsVisitorList
     */
    const val GOODS_VISITOR_LIST = "api/user/goodsVisitorList"

    /**
     * 商家进出日志(修改商品时的记录) userGoodsList
     */
    const val USER_GOODS_LIST = "api/user/userGoodsList"

    /**
     * 动态
     */
    const val GET_FOLLOW_VIDEO_LIST = "api/shortVideo/myLikeUserPushVideoList"

    /**
     * 线下App支付
     */
    const val OFFLINE_APP_PAY = "pay/recharge/offlineAppPay"

    /**
     * 我的资产
     */
    const val GET_MY_PROPERTY = "api/account/myProperty"

    /**
     * 添加提现账户
     */
    const val ADD_ACCOUNT = "api/withdraw/addWithdrawAccount"

    /**
     * 我的账号
     */
    const val ACCOUNT_LIST = "api/withdraw/listWithdrawAccount"

    /**
     * 我的账户 提币资产
     */
    const val ACCOUNT_DETAIL = "api/account/userMoneyChangeDetailList"

    /**
     *设置为默认地址withdrawDefault
     */
    const val DEFAULT_ACCOUNT = "api/withdraw/withdrawDefault"

    /**
     * 删除提币地址
     */
    const val DELETE_ACCOUNT = "api/withdraw/deleteWithdrawAccount"

    /**
     * 资产变动明细
     */
    const val ASSETS_DETAIL = "api/account/userMoneyChangeDetailList"

    /**
     * 申请提现
     */
    const val APPLY_WITHDRAW = "api/withdraw/applyForWithdraw"

    /**
     * 查询提现订单
     */
    const val QUERY_ORDER = "api/withdraw/orderQuery"

    /**
     * 充值记录
     */
    const val RECHARGE_LIST = "api/account/rechargeList"

    /**
     * 卖货记录
     */
    const val SHOP_EARNING = "api/account/shopEarnings"

    /**
     * 代理记录
     */
    const val AGNET_EARNING = "api/account/agentEarnings"

    /**
     * 新代理收益记录
     */
    const val TEAM_EARNING = "api/account/newTeamEarnings"

    /**
     * 收益占比配置
     */
    const val RATIO_CONFIG = "api/account/ratioConfig"

    /**
     * 二维码支付 qRCodeVPay
     */
    const val QR_CODE_PAY = "api/qrCode/qRCodeVPay"

    /**
     * 银行列表
     */
    const val BANK_LIST = "api/withdraw/bankList"

    /**
     * 生成二维码 receiptQRCode
     */
    const val RECEIPT_QR_CODE = "api/qrCode/receiptQRCode"

    /**
     * 获取支付金额和订单号
     */
    const val GET_PAY_DATA = "api/qrCode/qRCodePayData"

    /**
     * 忘记支付密码
     */
    const val FORGET_PAY_PWD = "api/qrCode/forgetPayPassword"

    /**
     * 我的团队信息
     */
    const val MY_TEAM = "api/user/myTeam"

    /**
     * 我的团队信息new
     */
    const val MY_TEAM_NEW = "api/user/myNewTeam"

    /**
     * 代理详情 agentDayDetail
     */
    const val AGENT_DETAIL_LIST = "api/asset/agentDayDetail"

    /**
     * 代理列表 agentListDetail
     */
    const val AGENT_LIST = "api/asset/agentListDetail"

    /**
     * 团队代币团队列表 listMonthDetail
     */
    const val TEAM_DIAMOND_LIST = "api/asset/listMonthDetail"

    /**
     * 创客代币团队列表 teamIntegralDetail
     */
    const val TEAM_INTEGRAL_LIST = "api/asset/teamIntegralDetail"

    /**
     * 粉丝列表
     */
    const val GET_FANS_LIST = "api/user/likeOrFansUserList"

    /**
     * 好友列表
     */
    const val GET_FRIEND_LIST = "api/user/friendList"

    /**
     * 举报
     */
    const val REPORT = "api/user/report"

    /**
     * 获取广告列表
     */
    const val GET_ADV_LIST = "api/advertising/advertisingList"

    /**
     * 未读聊天列表
     */
    const val GET_CHAT_LIST = "api/chat/unreadChatList"

    /**
     * 团队月度明细 listMonthDetail
     */
    const val TEAM_DETAIL_LIST = "api/asset/listMonthDetail"

    /**
     * PK开关配置 modifyLivePkOffConfig
     */
    const val UPDATE_PK_CONFIG = "api/livePK/modifyLivePkOffConfig"

    /**
     * 修改PK时间配置
     */
    const val UPDATE_PK_TIME = "api/livePK/modifyLivePkTimeConfig"

    /**
     * 获取PK状态信息
     */
    const val GET_LIVE_PK_DATA = "api/livePK/getLivePkData"

    /**
     * 获取pk信息
     */
    const val GET_PK_CONFIG = "api/livePK/getLivePkConfig"

    /**
     * 确认PK
     */
    const val SURE_PK = "api/livePK/surePK"

    /**
     *推荐主播
     */
    const val RECOMMEND_ANCHOR = "api/livePK/recommendAnchor"

    /**
     * 直播间拉黑用户 liveBackUser
     */
    const val LIVE_BLACK_USER = "api/livePK/liveBackUser"

    /**
     * 搜索主播
     */
    const val SEARCH_ANCHOR = "api/livePK/searchAnchor"

    /**
     * 保存选择商品
     */
    const val UPDATE_LIVE_GOODS = "api/livePK/sureLiveGood"

    /**
     * 获取当前选择商品
     */
    const val GET_LIVE_GOODS = "api/livePK/getLiveGood"

    /**
     * 主播暂时离开
     */
    const val LIVE_ANCHOR_PAUSE = "api/chat/liveLeave"

    /**
     * pk关闭[拒绝主播]
     */
    const val CLOSE_PK = "api/livePK/closePk"

    /**
     * 获取挑战用户
     */
    const val LIVE_USER_LIST = "api/livePK/liveUserList"

    /**
     * 主播是否离开
     */
    const val LIVE_ANCHOR_IS_PAUSE = "api/chat/liveIsLeave"

    /**
     * 发起PK请求
     */
    const val LIVE_REQUEST_PK = "api/chat/liveRequestPk"

    /**
     * PK回应 [拒绝]
     */
    const val LIVE_RESPONSE_PK = "api/chat/liveRejectPk"

    /**
     * 直播间分享
     */
    const val LIVE_ROOM_SHARE = "api/live/liveRoomShareUrl"

    /**
     * 举报直播间
     */
    const val LIVE_REPORT = "api/live/liveReport"

    /**
     * 直播间心跳
     */
    const val LIVE_ROOM_HEART = "api/live/liveRoomOnlineHeart"

    /**
     * 直播间收益
     */
    const val LIVE_EARNING = "api/live/liveEarnings"

    /**
     * 直播间累计收益
     */
    const val GET_ROOM_EARNING = "api/live/liveRoomEarning"

    /**
     * 直播间禁言用户
     */
    const val BANNED_USER = "api/livePK/liveBannedUser"

    /**
     * 分类视频列表
     */
    const val CLASSIFY_VIDEO_LIST = "api/vlsdHomePage/classifyVideoList"

    /**
     * 单个短视频
     */
    const val GET_SINGLE_VIDEO = "api/shortVideo/singleShortVideo"

    /**
     * 用户信息
     */
    const val GET_USER_INFO = "api/user/info"

    /**
     * 我的创客团队
     */
    const val MY_INTEGRAL_TEAM = "api/user/myIntegralTeam"

    /**
     * App充值
     */
    const val RECHARGE_BY_APP = "pay/recharge/app"

}
