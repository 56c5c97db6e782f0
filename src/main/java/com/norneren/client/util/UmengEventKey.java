/*
 * Defines the text keys that the app reports as analytics events, one public static field per
 * tracked screen or action. Most keys are built by adding a suffix to the shared prefix mxVersion.
 * Keys for the map area are built from map_safe instead, for example location_track gives
 * "mxparent_map_safe_track". A few keys are written out as full literals, and only group_album,
 * wechat_common_number and panoview are final. All values are computed once, top to bottom, when
 * the class is initialized, so every derived field must sit below the field it reads.
 */
package com.norneren.client.util;

/**
 * @ClassName com.norneren.client.util.UmengEventKey.java
 * @Description 所有Umeng统计的点位
 **/
public class UmengEventKey {
    /**
     * Shared prefix for almost every key below, so map_safe becomes "mxparent_map_safe" and
     * location_full becomes "mxparent_map_safe_location_full". It must stay first because static
     * fields initialize in textual order, and reading it by simple name before its declaration
     * would not compile. It is not final, but assigning it later changes no key already built.
     * Keys written as full literals never read it.
     */
    public static String mxVersion = "mxparent_";
    /**
     * 首页
     */
    public static String home = mxVersion + "home";
    /**
     * 地图
     */
    public static String map_safe = mxVersion + "map_safe";
    /**
     * 定位全屏
     */
    public static String location_full = map_safe + "_location_full";
    /**
     * 近期位置
     */
    public static String location = map_safe + "_location";
    /**
     * 轨迹
     */
    public static String track = map_safe + "_track";
    /**
     * 警察局
     */
    public static String location_pol = map_safe + "_location_pol";
    /**
     * 医院
     */
    public static String location_hos = map_safe + "_location_hos";
    /**
     * 超市
     */
    public static String location_shop = map_safe + "_location_shop";
    /**
     * 学校
     */
    public static String location_park = map_safe + "_location_park";
    /**
     * 网吧
     */
    public static String location_book = map_safe + "_location_book";
    /**
     * 卫士
     */
    public static String location_sate = map_safe + "_location_sate";
    /**
     * 地铁
     */
    public static String location_tarf = map_safe + "_location_tarf";
    /**
     * 设置，在地图里面
     */
    public static String grow_set = map_safe + "_set";
    /**
     * 设置，在地图里面-编辑宝贝
     */
    public static String grow_set_editChild = mxVersion + "grow_set_editChild";
    /**
     * 设置，在地图里面-编辑宝贝-保存
     */
    public static String grow_set_editChild_save = mxVersion + "grow_set_editChild_save";
    /**
     * 设置，在地图里面-添加宝贝终端
     */
    public static String grow_set_addCard = mxVersion + "grow_set_addCard";
    /**
     * 设置，在地图里面-添加宝贝终端-保存
     */
    public static String grow_set_addCard_save = mxVersion + "grow_set_addCard_save";
    /**
     * 设置，在地图里面,GPS模式
     */
    public static String grow_set_GPSMode = mxVersion + "grow_set_GPSMode";
    /**
     * 设置，在地图里面-安全围栏
     */
    public static String more_fence = mxVersion + "more_fence";
    /**
     * 设置，在地图里面-安全围栏-保存
     */
    public static String more_fence_save = mxVersion + "more_fence_save";
    /**
     * 设置，在地图里面-安全区域
     */
    public static String grow_set_out = mxVersion + "grow_set_out";
    /**
     * 设置，在地图里面-安全区域-保存
     */
    public static String grow_out_save = mxVersion + "grow_set_out_save";
    /**
     * 设置，在地图里面的 警察数显隐设置，不点保存
     */
    public static String grow_set_out_save = "mxparent_grow_set_out_save";
    /**
     * 设置，在地图里面-半径
     */
    public static String grow_set_in = mxVersion + "grow_set_in";
    /**
     * 设置，在地图里面-工作模式
     */
    public static String grow_set_workMode = mxVersion + "grow_set_workMode";
    /**
     * 设置，在地图里面-半径-添加
     */
    public static String grow_set_in_add = mxVersion + "grow_set_in_add";
    /**
     * 设置，在地图里面-半径-添加-保存
     */
    public static String grow_set_in_add_save = mxVersion + "grow_set_in_add_save";
    /**
     * 设置，在地图里面-闹钟-添加
     */
    public static String grow_set_alarmClock_add = mxVersion + "grow_set_alarmClock_add";
    /**
     * 设置，在地图里面-闹钟-添加-保存
     */
    public static String grow_set_alarmClock_add_save = mxVersion + "more_alarmClock_add_save";
    /**
     * 设置，在地图里面-工作模式-添加
     */
    public static String grow_set_workMode_add = mxVersion + "grow_set_workMode_add";
    /**
     * 设置，在地图里面-工作模式-添加-保存
     */
    public static String grow_set_workMode_add_save = mxVersion + "grow_set_workMode_add_save";
    /**
     * 设置，在地图里面-闹钟
     */
    public static String grow_set_alarmClock = mxVersion + "grow_set_alarmClock";
    /**
     * 设置，在地图里面-闹钟-保存
     */
    public static String grow_set_alarmClock_save = mxVersion + "grow_set_alarmClock_save";
    /**
     * 设置，在地图里面-声音强度
     */
    public static String grow_set_ring = mxVersion + "grow_set_ring";
    /**
     * 设置，在地图里面-防拆报警
     */
    public static String grow_set_switch = mxVersion + "grow_set_switch";
    //------------------------------------------------------------------地图之后就是在关注界面-----------------------------------------------
    /**
     * 关注，电话快捷功能
     */
    public static String grow_call = mxVersion + "grow_call";
    /**
     * 关注，关注tab
     */
    public static String grow_atten = mxVersion + "grow_atten";
    /**
     * 在线视频入口
     */
    public static String grow_video = mxVersion + "grow_video";
    /**
     * 健康入口
     */
    public static String grow_health = mxVersion + "grow_health";
    /**
     * 成长记 分享 特殊界面:点赞、评论、删除
     */
    public static String grow_log = mxVersion + "grow_log";
    /**
     * 成长记，链接拼接
     */
    public static String grow_log_new = mxVersion + "grow_log_new";
    /**
     * 成长记，通知消息状态 mxparent_grow_notification 谁签到 | 谁给谁请假 | 给谁打卡 | 留言 | 作业
     */
    public static String grow_notification = mxVersion + "grow_notification";
    /**
     * 作息
     */
    public static String grow_workInfo = mxVersion + "grow_workInfo";
    /**
     * 错题库
     */
    public static String grow_wrong = mxVersion + "grow_wrong";
    /**
     * 更多书库
     */
    public static String grow_more = mxVersion + "grow_more";
    /**
     * 请假
     */
    public static String grow_leave = mxVersion + "grow_leave";
    /**
     * 成绩入口
     */
    public static String grow_grade = mxVersion + "grow_grade";
    /**
     * 消费查询
     */
    public static String grow_consume = mxVersion + "grow_consume";
    /**
     * 图书借阅
     */
    public static String grow_library = mxVersion + "grow_library";
    /**
     * 给校园官方的账号留言
     */
    public static String grow_comment = mxVersion + "grow_comment";
    /**
     * 课表
     */
    public static String grow_syllabus = mxVersion + "grow_syllabus";
    /**
     * 食谱
     */
    public static String grow_food = mxVersion + "grow_food";
    /**
     * 班级通讯录
     */
    public static String grow_classAddressList = mxVersion + "grow_classAddressList";
    //------------------------------------------------------------------关注界面之后就是聊天界面-----------------------------------------------

    /**
     * 会话tab
     */
    public static String mx_converation = mxVersion + "mx_converation";
    //------------------------------------------------------------------聊天界面之后就是通讯录界面-----------------------------------------------

    public static String mx_addressBook = mxVersion + "mx_addressBook";
    /**
     * 通讯录搜索
     */
    public static String mx_ab_search = mxVersion + "mx_ab_search";
    /**
     * 通讯录 邀请新朋友点击
     */
    public static String mx_ab_helper = mxVersion + "ab_helper";
    /**
     * 通讯录 邀请新朋友点击-通讯录没有的联系人
     */
    public static String mx_newFriend = mxVersion + "mx_newFriend";
    /**
     * 通讯录 邀请新朋友点击-通讯录直接添加
     */
    public static String mx_newFriend_add = mxVersion + "mx_newFriend_add";
    /**
     * 通讯录 邀请新朋友点击-通讯录直接添加扫描二维码
     */
    public static String mx_newFriend_tdcode = mxVersion + "mx_newFriend_tdcode";
    /**
     * 通讯录 邀请新朋友点击-通讯录没有的联系人-服务商
     */
    public static String mx_newFriend_find = mxVersion + "mx_newFriend_find";
    //------------------------------------------------------------------通讯录界面之后就是空间界面-----------------------------------------------3
    /**
     * 群空间tab
     */
    public static String group = mxVersion + "group";
    /**
     * 创建群空间及点击
     */
    public static String group_creat = mxVersion + "group_creat";
    /**
     * 加入群空间
     */
    public static String group_join = mxVersion + "group_join";
    /**
     * 空间搜索
     */
    public static String group_search = mxVersion + "group_search";
    /**
     * 空间搜索-搜索结果点击
     */
    public static String group_search_result = mxVersion + "group_search_result";
    /**
     * 群空间 - 点进去的活动和回复
     */
    public static String activity_reply = mxVersion + "activity_reply";
    /**
     * 群空间 - 相册管理
     */
    public static String group_album_manage = mxVersion + "group_album_manage";
    /**
     * 群空间 - 相册创建
     */
    public static String group_album_new = mxVersion + "group_album_new";
    /**
     * 群空间 - 作为相册封面
     */
    public static String group_album_sel_photo = mxVersion + "group_album_sel_photo";
    /**
     * 群成员列表编辑
     */
    public static String group_info_edit = mxVersion + "group_info_edit";
    /**
     * 查看群空间
     */
    public static String group_info = mxVersion + "group_info";
    /**
     * 良师益友邀请加群
     */
    public static String group_invite = mxVersion + "group_invite";
    /**
     * 相册
     */
    public static final String group_album = "mxparent_group_album";
    //------------------------------------------------------------------空间界面之后就是发现界面-----------------------------------------------4
    /**
     * 发现tab
     */
    public static String mxparent_discovery = mxVersion + "discovery";
    /**
     * 家教社区
     */
    public static String discovery_parentEdu = mxVersion + "discovery_parentEdu";
    /**
     * 同城活动
     */
    public static String discovery_localAct = mxVersion + "discovery_localAct";
    /**
     * 同城活动-宝贝世界
     */
    public static String discovery_localAct_kid = mxVersion + "discovery_localAct_kid";
    /**
     * 同城活动-妈妈天地
     */
    public static String discovery_localAct_mom = mxVersion + "discovery_localAct_mom";
    /**
     * 同城活动-温馨家园
     */
    public static String discovery_localAct_home = mxVersion + "discovery_localAct_home";
    /**
     * 同城活动-约玩耍好好
     */
    public static String discovery_localAct_free = mxVersion + "discovery_localAct_free";
    /**
     * 母婴商城
     */
    public static String discovery_shop = mxVersion + "discovery_shop";
    /**
     * 母婴商城 - 商城搜索
     */
    public static String discovery_shop_search = mxVersion + "discovery_shop_search";

    /**
     * 训练营
     */
    public static String discovery_train = mxVersion + "discovery_train";
    /**
     * 训练营- 儿童美术
     */
    public static String discovery_train_early = mxVersion + "discovery_train_early";
    /**
     * 训练营- 数学思维
     */
    public static String discovery_train_math = mxVersion + "discovery_train_math";
    /**
     * 训练营- 中考冲刺
     */
    public static String discovery_train_high = mxVersion + "discovery_train_high";
    /**
     * 训练营- 同步辅导
     */
    public static String discovery_train_subject = mxVersion + "discovery_train_subject";
    /**
     * 训练营- 综合智力
     */
    public static String discovery_train_inte = mxVersion + "discovery_train_inte";
    /**
     * 我的约教- 免费花朵
     */
    public static String discovery_train_free = mxVersion + "discovery_train_free";
    /**
     * 分享
     */
    public static String discovery_trend = mxVersion + "discovery_trend";
    /**
     * 分享-编辑
     */
    public static String discovery_trend_edit = mxVersion + "discovery_trend_edit";
    //------------------------------------------------------------------发现界面之后就是我的界面-----------------------------------------------5
    /**
     * 我的tab
     */
    public static String my = mxVersion + "my";
    /**
     * 我的-编辑个人信息
     */
    public static String my_infoEdit = mxVersion + "my_infoEdit";
    /**
     * 我的订单
     */
    public static String my_order = mxVersion + "my_order";
    /**
     * 我的订单-待付款
     */
    public static String my_order_pay = mxVersion + "my_order_pay";
    /**
     * 我的订单-我的购物（摇一摇进商城）
     */
    public static String my_order_shopping = mxVersion + "my_order_shopping";
    /**
     * 我的订单-商城搜索
     */
    public static String my_order_shopping_search = mxVersion + "my_order_shopping_search";
    /**
     * 我的订单-已取消
     */
    public static String my_order_cancel = mxVersion + "my_order_cancel";
    /**
     * 我的订单-售后
     */
    public static String my_order_rework = mxVersion + "my_order_rework";
    /**
     * 售后-退货
     */
    public static String my_order_return = mxVersion + "my_order_return";
    /**
     * 服务商申请
     */
    public static String my_apply = mxVersion + "my_apply";
    /**
     * 意见反馈
     */
    public static String my_feedback = mxVersion + "my_feedback";
    /**
     * 我的收藏
     */
    public static String my_collect = mxVersion + "my_collect";
    /**
     * 会员卡
     */
    public static String my_card = mxVersion + "my_card";
    /**
     * 帮助列表
     */
    public static String my_problem = mxVersion + "my_problem";
    /**
     * 版本检测
     */
    public static String my_update = mxVersion + "my_update";
    /**
     * 设置
     */
    public static String my_set = mxVersion + "my_set";
    /**
     * 修改密码
     */
    public static String my_changePassword = mxVersion + "my_changePassword";

    /**
     * Has no description of its own. Like its neighbours, it is built from the prefix when the
     * class loads and evaluates to "mxparent_my_download".
     */
    public static String my_download = mxVersion + "my_download";
    /**
     * 退出登录
     */
    public static String my_logout = mxVersion + "my_logout";
    //------------------------------------------------------------------登录退出之后就是登录界面-----------------------------------------------6

    public static String login = mxVersion + "login";
    /**
     * 快捷登录
     */
    public static String my_quick_login = mxVersion + "my_quick_login";
    /**
     * 注册
     */
    public static String register = mxVersion + "register";
    /**
     * 注册-点击协议
     */
    public static String register_agreement = mxVersion + "register_agreement";
    /**
     * 注册-点击免责声明
     */
    public static String register_disclaimer = mxVersion + "register_disclaimer";
    /**
     * 忘记密码
     */
    public static String forgot = mxVersion + "forgot";


    //------------------------------------------------------------------消息tab 之后就是聊天界面-----------------------------------------------7
    /**
     * 点击系统消息
     */
    public static String system_message = mxVersion + "system_message";
    //------------------------------------------------------------------点进系统消息之后-----------------------------------------------8
    public static final String wechat_common_number = "mxparent_wechat_common_number";
    /**
     * 点击全景界面
     */
    public static final String panoview = "mxparent_grow_panoview";
    /**
     * 点击更换头像或添加广告
     */
    public static String my_lable_sel = mxVersion + "my_lable_sel";
    /**
     * 自定义教室背景
     */
    public static String rooms = mxVersion + "rooms";
    /**
     * 详细地址设置
     */
    public static String select_location = mxVersion + "select_location";
    /**
     * 发布成长记选择位置
     */
    public static String grow_log_new_sel_location = mxVersion + "grow_log_new_sel_location";
    /**
     * 搜索添加好友
     */
    public static String friend_search = mxVersion + "friend_search";
    /**
     * 搜索添加好友（每次点击搜索结果）
     */
    public static String friend_search_result = mxVersion + "friend_search_result";

    /**
     * 朋友聊天
     */
    public static String chat_friend = mxVersion + "chat_friend";
    /**
     * 群聊
     */
    public static String chat_group = mxVersion + "chat_group";
    /**
     * 表情表
     */
    public static String expression = mxVersion + "expression";
    /**
     * 表情表点击每个表情
     */
    public static String expression_click_item = mxVersion + "expression_click_item";
    /**
     * 表情表点击四个区
     */
    public static String expression_click_total = mxVersion + "expression_click_total";

    /**
     * 成长
     */
    public static String grow = mxVersion + "grow";
    /**
     * 聊天
     */
    public static String mx_chat = mxVersion + "mx_chat";
    /**
     * 更多-关于
     */
    public static String my_more_about = mxVersion + "my_more_about";

}
