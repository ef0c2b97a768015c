/*
 * Declares, for Retrofit 1, a set of backend HTTP calls, from which a RestAdapter can generate an
 * implementation that sends each request. Each method returns void and takes a Callback as its
 * last argument, so the request runs asynchronously: the parsed body reaches success and any error
 * reaches failure. Arguments travel as query strings on GET requests, including calls that create,
 * pay for or delete records, and upload is the one multipart POST. Most responses are wrapped in
 * BaseObjectType for a single value or BaseSequenceType for a list, with the model class as the
 * type argument.
 */
package com.wellatec.network;

import com.wellatec.activity.device.door.DoorOther;
import com.wellatec.activity.device.model.DoorHistory;
import com.wellatec.activity.device.model.QCode;
import com.wellatec.activity.device.security.Channel;
import com.wellatec.activity.device.security.ChannelAlert;
import com.wellatec.activity.device.security.SecurityCount;
import com.wellatec.activity.device.sport.Athletics;
import com.wellatec.activity.device.sport.Rank;
import com.wellatec.activity.device.sport.RankOther;
import com.wellatec.activity.device.sport.SportModel;
import com.wellatec.activity.love.BabyEntity;
import com.wellatec.activity.message.Message;
import com.wellatec.activity.security.SecurityChannel;
import com.wellatec.model.Banner;
import com.wellatec.model.Car;
import com.wellatec.model.CarPark;
import com.wellatec.model.CarRecord;
import com.wellatec.model.Cash;
import com.wellatec.model.ChatStatus;
import com.wellatec.model.Coupon;
import com.wellatec.model.Express;
import com.wellatec.model.FaceDevice;
import com.wellatec.model.FaceNote;
import com.wellatec.model.FamilySetting;
import com.wellatec.model.IndexMenu;
import com.wellatec.model.Pay;
import com.wellatec.model.Price;
import com.wellatec.model.Province;
import com.wellatec.model.User;
import com.wellatec.model.Version;
import com.wellatec.model.Village;
import com.wellatec.model.love.WristsrapAlarm;
import com.wellatec.model.manager.ManagerHistoryFee;
import com.wellatec.model.manager.ManagerListFee;
import com.wellatec.model.manager.ManagerPackage;
import com.wellatec.model.manager.Repair;
import com.wellatec.model.manager.RepairDetail;
import com.wellatec.model.manager.Suggest;
import com.wellatec.model.manager.SuggestDetail;
import com.wellatec.model.neighbor.NeighborComment;
import com.wellatec.model.neighbor.NeighborGroup;
import com.wellatec.model.neighbor.NeighborVote;
import com.wellatec.model.neighbor.NeighborZone;
import com.wellatec.model.neighbor.NeighborZoneDetail;
import com.wellatec.model.neighbor.Reply;
import com.wellatec.model.neighbor.Vote;
import com.wellatec.model.shopping.Cart;
import com.wellatec.model.shopping.Goods;
import com.wellatec.model.shopping.Market;
import com.wellatec.model.shopping.Merchat;
import com.wellatec.model.shopping.Order;
import com.wellatec.model.technology.Bless;
import com.wellatec.model.technology.CloudResource;
import com.wellatec.model.technology.Fountain;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Query;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

public interface Interfaces {
    /**
     * 刷新版本
     *
     * @param version version 当前app版本
     * @param type    type
     * @param response response
     */
    @GET("/common/checkVersion")
    public void checkVersion(@Query("code") int version, @Query("type") int type,
                             Callback<BaseObjectType<Version>> response);

    /**
     * 得到省市数据
     *
     * @param response response
     */
    @GET("/common/getProvinces")
    public void getProvinces(Callback<BaseSequenceType<Province>> response);

    /**
     * 根据parentId得得到地区数据
     *
     * @param parentId 父级地区ID
     * @param response response
     */
    @GET("/common/getArea")
    public void getArea(@Query("parentId") String parentId,
                        Callback<BaseSequenceType<Province>> response);

    /**
     * 根据地区Id获取小区列表
     *
     * @param parentId 区县ID
     * @param response response
     */
    @GET("/community/list")
    public void communityList(@Query("areaId") String parentId,
                              Callback<BaseSequenceType<Village>> response);

    /**
     * 管家电话
     *
     * @param parentId 小区ID
     */
    @GET("/community/phone")
    public void communityPhone(@Query("communityId") String parentId,
                               Callback<BaseObjectType<String>> response);

    /**
     * Sends the community id under the communityId key to /common/checkJdbcConnect and receives a
     * Boolean wrapped in BaseObjectType. That key is the same one communityPhone, bannerList and
     * indexMenu use, so the same id value can be passed to each of them. For example,
     * checkJdbcConnect("7", cb) requests /common/checkJdbcConnect?communityId=7. A generic type
     * argument must be a reference type, so the result is a boxed Boolean, and unboxing a null one
     * in the callback would throw a NullPointerException.
     */
    @GET("/common/checkJdbcConnect")
    public void checkJdbcConnect(@Query("communityId") String communityId,
                                 Callback<BaseObjectType<Boolean>> response);

    /**
     * 得到快递公司数据
     *
     * @param response response
     */
    @GET("/common/getExpress")
    public void getExpress(Callback<BaseSequenceType<Express>> response);

    /**
     * 注册用户
     *
     * @param name     name
     * @param password password
     * @param response response
     */
    @GET("/member/register/submit")
    public void register(@Query("username") String username, @Query("password") String password,
                         @Query("areaId") String provinceId, @Query("communityId") String communityId, @Query("gender") int gender, @Query("name") String name,
                         @Query("mobile") String mobile, @Query("doorNum") String doorNum,
                         @Query("height") String height, @Query("weight") String weight,
                         Callback<BaseObjectType> response);

    /**
     * 创建安防报警
     *
     * @param memberId ip
     * @param mobile   channelNo
     * @param response response
     */
    @GET("/member/security/submit")
    public void createAlarm(@Query("ip") String memberId, @Query("channelNo") int mobile,
                            Callback<BaseObjectType> response);

    /**
     * 重置密码
     *
     * @param username name
     * @param password password
     * @param response response
     */
    @GET("/member/password/submit")
    public void updatePassowrd(@Query("username") String username, @Query("password") String password,
                               Callback<BaseObjectType> response);

    /**
     * 登录
     *
     * @param name     name
     * @param password password
     * @param response response
     */
    @GET("/member/login/submit")
    public void login(@Query("username") String name, @Query("password") String password,
                      Callback<BaseObjectType<User>> response);

    /**
     * 登出
     *
     * @param memberId memberId
     * @param response response
     */
    @GET("/member/login/logout")
    public void logout(@Query("memberId") String memberId,
                       Callback<BaseObjectType> response);

    /**
     * 绑定推送，版本和设备
     *
     * @param type     type
     * @param memberId memberId
     * @param token    token
     * @param response response
     */
    @GET("/common/deviceMember")
    public void deviceMember(@Query("memberId") String memberId, @Query("type") int type, @Query("token") String token,
                             Callback<BaseObjectType> response);

    /**
     * 确认手机号是否已存在
     *
     * @param mobile   mobile
     * @param response response
     */
    @GET("/member/register/mobileExists")
    public void mobileExists(@Query("mobile") String mobile, Callback<BaseObjectType> response);

    /**
     * 广告
     */
    @GET("/banner/list")
    public void bannerList(@Query("communityId") String communityId, Callback<BaseSequenceType<Banner>> response);


    /**
     * 首页菜单
     */
    @GET("/index/menu")
    public void indexMenu(@Query("communityId") String id, Callback<BaseObjectType<IndexMenu>> response);

    /**
     * 待缴费列表
     */
    @GET("/payment/unPayList")
    public void unPayList(@Query("memberId") String id, @Query("type") int type, @Query("pageNumber") int page,
                          Callback<BaseSequenceType<ManagerListFee>> response);

    /**
     * 缴费详情
     */
    @GET("/payment/getPayment")
    public void getPayment(@Query("paymentId") String paymentId, Callback<BaseObjectType<ManagerListFee>> response);

    /**
     * 缴费历史
     */
    @GET("/payment/list")
    public void paymentHistory(@Query("memberId") String id, @Query("type") int type, @Query("pageNumber") int page,
                               Callback<BaseSequenceType<ManagerHistoryFee>> response);

    /**
     * 支付
     */
    @GET("/payment/updatePayment")
    public void payment(@Query("id") String id, @Query("memberId") String memberId,
                        @Query("amount") float price, @Query("type") int type,
                        @Query("paymentMethod") int method,
                        Callback<BaseObjectType> response);

    /**
     * 公告列表
     */
    @GET("/notice/list")
    public void noticeList(@Query("communityId") String id, @Query("pageNumber") int page,
                           Callback<BaseSequenceType<Message>> response);

    /**
     * 新建小区动态和私密动态
     */
    @GET("/member/dynamic/submit")
    public void dynamicSubmit(@Query("memberId") String id, @Query("type") int type, @Query("title") String title,
                              @Query("content") String content, @Query("images") String images, Callback<BaseObjectType> response);

    /**
     * 回复关于我的动态
     */
    @GET("/member/dynamic/submit")
    public void dynamicSubmit(@Query("no") String no, @Query("memberId") String memberId,
                              @Query("content") String content, @Query("images") String images, Callback<BaseObjectType> callback);

    /**
     * 云资源列表
     */
    @GET("/cloudResource/list")
    public void cloudResourceList(@Query("communityId") String communityId, @Query("type") int memberId, Callback<BaseSequenceType<CloudResource>> callback);

    /**
     * 获取价格
     */
    @GET("/common/getPrice")
    public void getPrice(@Query("dataType") int dataType, @Query("communityId") String communityId, Callback<BaseObjectType<String>> callback);


    /**
     * 提交意见反馈
     */
    @GET("/member/suggest/submit")
    public void suggestSubmit(@Query("memberId") String memberId, @Query("typeValue") String type,
                              @Query("address") String address, @Query("content") String content, @Query("images") String images,
                              @Query("isShare") boolean isShare, Callback<BaseObjectType> callback);

    /**
     * 提交意见反馈
     */
    @GET("/member/suggest/submit")
    public void addSuggest(@Query("memberId") String memberId, @Query("typeValue") int typeValue,
                           @Query("summary") String summary, @Query("content") String content,
                           @Query("images") String images, Callback<BaseObjectType> callback);

    /**
     * 我发起的意见反馈列表
     */
    @GET("/member/suggest/list")
    public void suggestList(@Query("memberId") String memberId,
                            @Query("pageNumber") int pageNum,
                            Callback<BaseSequenceType<Suggest>> callback);

    /**
     * 我发起的意见反馈列表
     */
    @GET("/member/suggest/list")
    public void suggestHistory(@Query("memberId") String memberId,
                               @Query("type") int type,
                               @Query("pageNumber") int pageNum,
                               Callback<BaseSequenceType<Suggest>> callback);

    /**
     * 周围邻居列表
     * 邻里圈
     */
    @GET("/member/dynamic/list")
    public void dynamicList(@Query("memberId") String memberId,
                            @Query("communityId") String communityId,
                            @Query("pageNumber") int pageNum,
                            Callback<BaseSequenceType<NeighborZone>> callback);

    /**
     * 小区动态列表
     */
    @GET("/member/dynamic/list")
    public void neighborhoodList(@Query("communityId") String communityId,
                                 @Query("type") int type,
                                 @Query("pageNumber") int pageNum,
                                 Callback<BaseSequenceType<NeighborZone>> callback);

    /**
     * 小区动态列表
     */
    @GET("/member/dynamic/list")
    public void neighborhoodList(@Query("communityId") String communityId,
                                 @Query("pageNumber") int pageNum,
                                 Callback<BaseSequenceType<NeighborZone>> callback);

    /**
     * 我关于我的列表
     */
    @GET("/member/dynamic/replyMy")
    public void dynamicReplyMy(@Query("memberId") String memberId, @Query("pageNumber") int pageNum,
                               Callback<BaseSequenceType<Reply>> response);

    /**
     * 动态详情
     * 根据id获得动态
     */
    @GET("/member/dynamic/getDynamic")
    public void getDynamic(@Query("dynamicId") String dynamicId,
                           Callback<BaseObjectType<NeighborZoneDetail>> response);

    /**
     * 评论列表
     */
    @GET("/member/dynamic/commentList")
    public void commentList(@Query("dynamicId") String dynamicId, @Query("pageNumber") int pageNum,
                            Callback<BaseSequenceType<NeighborComment>> response);

    /**
     * 添加评论
     */
    @GET("/member/dynamic/comment")
    public void dynamicComment(@Query("dynamicId") String dynamicId,
                               @Query("memberId") String memberId, @Query("content") String content,
                               Callback<BaseObjectType> response);

    /**
     * 添加回复
     */
    @GET("/member/dynamic/reply")
    public void dynamicReply(@Query("memberId") String memberId, @Query("commentId") String id, @Query("content") String content,
                             Callback<BaseObjectType> response);

    /**
     * 我要投诉
     */
    @GET("/complaint/submit")
    public void complaintSubmit(@Query("memberId") String memberId, @Query("dynamicId") String id, @Query("content") String content,
                                Callback<BaseObjectType> response);

    /**
     * 创建群
     */
    @GET("/group/create")
    public void createGroup(@Query("name") String name, @Query("discript") String discript, @Query("username") String username,
                            @Query("img") String url, Callback<BaseObjectType> response);

    /**
     * 添加群
     */
    @GET("/group/join")
    public void joinGroup(@Query("chatNo") String chatNo, @Query("username") String username,
                          Callback<BaseObjectType> response);

    /**
     * 我的群
     */
    @GET("/group/list")
    public void groupList(@Query("memberId") String memberId, @Query("communityId") String communityId, @Query("pageNumber") int pageNumber,
                          Callback<BaseSequenceType<NeighborGroup>> response);

    /**
     * 群详情
     */
    @GET("/group/getGroup")
    public void getGroup(@Query("memberId") String username, @Query("no") String no, Callback<BaseObjectType<NeighborGroup>> response);

    /**
     * 退群
     */
    @GET("/group/quit")
    public void quitGroup(@Query("chatNo") String chatNo, @Query("username") String username,
                          Callback<BaseObjectType> response);

    /**
     * 解散群
     */
    @GET("/group/disband")
    public void disbandGroup(@Query("chatNo") String chatNo, @Query("username") String username,
                             Callback<BaseObjectType> response);

    /**
     * 是否被禁言
     */
    @GET("/group/isShutup")
    public void isShutup(@Query("memberId") String username, @Query("chatNo") String chatNo, Callback<BaseObjectType<ChatStatus>> response);

    /**
     * 发起投票
     */
    @GET("/member/vote/submit")
    public void voteSubmit(@Query("no") String no, @Query("memberId") String memberId, @Query("name") String name,
                           @Query("options") String options, @Query("endDate") String endDate, Callback<BaseObjectType<Vote>> response);

    /**
     * 投票
     */
    @GET("/member/vote/commit")
    public void voteCommit(@Query("memberId") String memberId, @Query("voteId") String voteId, @Query("option") int isDisAgree,
                           Callback<BaseObjectType> response);

    /**
     * 投票详情
     */
    @GET("/member/vote/getVote")
    public void getVote(@Query("memberId") String memberId, @Query("voteId") String voteId, Callback<BaseObjectType<NeighborVote>> response);


    /**
     * 上传文件
     *
     * @param types  images表示多张图片的文件名，
     *               audio表示录音,单个文件
     *               content+名字=内容文件
     */
    @Multipart
    @POST("/common/upload")
    public void upload(@QueryMap Map<String, Object> types, @Part("file") TypedFile file,
                       Callback<BaseObjectType> response);


    /**
     * 获取用户资料
     */
    @GET("/member/profile/index")
    public void getMemberInfo(@Query("memberId") String memberId,
                              Callback<BaseObjectType<User>> response);

    /**
     * 修改用户资料
     */
    @GET("/member/profile/edit")
    public void profileEdit(@Query("memberId") String memberId,
                            @Query("name") String name, @Query("img") String img,
                            @Query("mobile") String mobile, @Query("height") String height,
                            @Query("weight") String weight,
                            Callback<BaseObjectType> response);

    /**
     * 获取积分
     */
    @GET("/member/profile/point")
    public void profilePoint(@Query("memberId") String memberId, Callback<BaseObjectType<String>> response);

    /**
     * 积分首页
     */
    @GET("/integeral/index")
    public void integeralIndex(@Query("communityId") String communityId, Callback<BaseObjectType<String>> response);

    /**
     * 获取余额
     */
    @GET("/member/profile/balance")
    public void profileBalance(@Query("memberId") String memberId,
                               Callback<BaseObjectType<String>> response);

    /**
     * 生成访客码
     */
    @GET("/code/generate")
    public void generateQcode(@Query("memberId") String id, @Query("guestReason") String statu,
                              @Query("guestMobile") String phone, @Query("validNum") int num,
                              @Query("isDriver") boolean driver, @Query("genderValue") int gender,
                              @Query("guestName") String name,
                              @Query("date") String startDate, @Query("expireDate") String endDate,
                              Callback<BaseObjectType<QCode>> response);

    /**
     * 生成访客码
     */
    @GET("/code/generate")
    public void generateQcode(@Query("memberId") String id, @Query("guestReason") String statu,
                              @Query("guestMobile") String phone, @Query("validNum") int num,
                              @Query("isDriver") boolean driver, @Query("genderValue") int gender,
                              @Query("guestName") String name,
                              @Query("expireDate") String date,
                              Callback<BaseObjectType<QCode>> response);

    /**
     * 我的访客码列表
     */
    @GET("/code/list")
    public void qcodeList(@Query("memberId") String memberId, @Query("pageNumber") int pageNumber,
                          Callback<BaseSequenceType<QCode>> response);

    /**
     * 获取访客码信息
     */
    @GET("/code/getCode")
    public void lookQcode(@Query("codeId") String codeId,
                          Callback<BaseObjectType<QCode>> response);

    /**
     * 废除访客码
     */
    @GET("/code/abolish")
    public void deleteQcode(@Query("codeId") String codeId,
                            Callback<BaseObjectType> response);

    /**
     * 意见反馈详情
     */
    @GET("/member/suggest/getSuggest")
    public void getSuggest(@Query("suggestId") String id, Callback<BaseObjectType<SuggestDetail>> response);

    /**
     * 报修列表
     */
    @GET("/member/repair/list")
    public void repairList(@Query("memberId") String memberId, @Query("pageNumber") int pageNumber,
                           Callback<BaseSequenceType<Repair>> response);

    /**
     * 提交报修
     */
    @GET("/member/repair/submit")
    public void repairSubmit(@Query("memberId") String memberId, @Query("content") String content,
                             @Query("images") String images, @Query("achieveDate") String achieveDate,
                             Callback<BaseObjectType> response);

    /**
     * 报修详情
     */
    @GET("/member/repair/getRepair")
    public void getRepair(@Query("repairId") String repairId, Callback<BaseObjectType<RepairDetail>> response);

    /**
     * 添加购物车
     */
    @GET("/member/cart/add")
    public void addCart(@Query("memberId") String id, @Query("goodsId") String goodsId, @Query("quantity") int num, Callback<BaseObjectType> response);

    /**
     * 编辑购物车
     */
    @GET("/member/cart/edit")
    public void editCart(@Query("memberId") String id, @Query("itemId") String itemId, @Query("quantity") int num, Callback<BaseObjectType> response);

    /**
     * 删除购物车商品
     */
    @GET("/member/cart/delete")
    public void deleteCart(@Query("memberId") String id, @Query("itemId") String itemId, Callback<BaseObjectType> response);

    /**
     * 清空购物车
     */
    @GET("/member/cart/clear")
    public void clearCart(@Query("memberId") String id, Callback<BaseObjectType> response);

    /**
     * 我的购物车
     */
    @GET("/member/cart/list")
    public void listCart(@Query("memberId") String id, Callback<BaseSequenceType<Cart>> response);

    /**
     * 购物车商品数量
     */
    @GET("/member/cart/quantity")
    public void cartQuantity(@Query("memberId") String id, Callback<BaseObjectType<Integer>> response);

    /**
     * 切换手环
     */
    @GET("/member/wriststrap/cut")
    public void toggleBaby(@Query("memberId") String id, @Query("wriststrapId") String babyId, Callback<BaseObjectType> response);

    /**
     * 电子券列表
     */
    @GET("/member/coupon/list")
    public void couponList(@Query("memberId") String memberId, @Query("pageNumber") int pageNumber, Callback<BaseSequenceType<Coupon>> callback);

    /**
     * 电子券列表
     */
    @GET("/coupon/list")
    public void couponList(@Query("pageNumber") int pageNumber, Callback<BaseSequenceType<Coupon>> callback);

    /**
     * 领取电子券
     */
    @GET("/coupon/submit")
    public void couponSubmit(@Query("memberId") String memberId, @Query("couponId") String couponId, Callback<BaseObjectType> callback);

    /**
     * 设备实时在线情况
     */
    @GET("/member/security/getCount")
    public void getSecurityCount(@Query("memberId") String userId,
                                 Callback<SecurityCount> callback);

    /**
     * 获取通道列表
     */
    @GET("/member/security/channelList")
    public void getChannelList(@Query("memberId") String userId,
                               @Query("pageNumber") int page,
                               Callback<BaseSequenceType<Channel>> callback);

    /**
     * 按类型获取安防通道列表
     */
    @GET("/member/security/channelList")
    public void getSecurityChannel(@Query("memberId") String userId,
                                   @Query("type") int type,
                                   Callback<BaseSequenceType<SecurityChannel>> callback);

    /**
     * 获取预警信息列表
     */
    @GET("/member/security/recordList")
    public void getChannelAlert(@Query("memberId") String userId,
                                @Query("pageNumber") int page,
                                Callback<BaseSequenceType<ChannelAlert>> callback);

    /**
     * 根据状态获取预警信息列表
     */
    @GET("/member/security/recordList")
    public void getChannelAlert(@Query("memberId") String userId,
                                @Query("status") int status,
                                @Query("pageNumber") int page,
                                Callback<BaseSequenceType<ChannelAlert>> callback);

    /**
     * 根据频道编号获取预警信息列表
     */
    @GET("/member/security/recordListByChannelId")
    public void getChannelAlertByChannel(@Query("channelId") String channelId,
                                         Callback<BaseSequenceType<ChannelAlert>> callback);


    /**
     * 根据预警编号改变预警状态
     */
    @GET("/member/security/grant")
    public void handleSecurity(@Query("memberId") String userId,
                               @Query("recodId") String channleId,
                               @Query("status") int statu,
                               Callback<BaseSequenceType<ChannelAlert>> callback);

    /**
     * 未处理预警数量
     */
    @GET("/member/security/unhandleCount")
    public void securityUnhandleCount(@Query("memberId") String memberId,
                                      Callback<BaseObjectType<String>> callback);


    /**
     * 处理车辆报警
     */
    @GET("/member/carAlarm/grant")
    public void carAlarm(@Query("memberId") String memberId, @Query("alarmId") String alarmId, Callback<BaseObjectType> callback);

    /**
     * 车辆报警列表
     */
    @GET("/member/carAlarm/list")
    public void carAlarm(@Query("memberId") String memberId, @Query("carId") String carId, @Query("pageNumber") int pageNum,
                         Callback<BaseSequenceType<Car>> callback);

    /**
     * 提交喷泉申请
     */
    @GET("/fountain/submit")
    public void fountainSubmit(@Query("memberId") String memberId,
                               @Query("applicat") String applicat,
                               @Query("playStartDate") String playStartDate,
                               @Query("playEndDate") String playEndDate,
                               @Query("cost") String cost,
                               @Query("dataType") int dataType,
                               @Query("type") int type,
                               @Query("content") String content,
                               @Query("music") String music,
                               Callback<BaseObjectType> callback);

    /**
     * 提交祝福
     */
    @GET("/bless/submit")
    public void blessSubmit(@Query("memberId") String memberId,
                            @Query("applicat") String applicat,
                            @Query("playStartDate") String playStartDate,
                            @Query("playEndDate") String playEndDate,
                            @Query("cost") String cost,
                            @Query("dataType") int dataType,
                            @Query("content") String content,
                            @Query("image") String image,
                            @Query("music") String music,
                            @Query("radio") String radio,
                            @Query("isRepeat") boolean isRepeat,
                            Callback<BaseObjectType> callback);

    /**
     * 实时喷泉
     */
    @GET("/fountain/list")
    public void fountainList(@Query("memberId") String memberId,
                             @Query("pageNumber") int pageNum,
                             Callback<BaseSequenceType<Fountain>> callback);

    /**
     * 喷泉支付
     */
    @GET("/fountain/pay")
    public void fountainPay(@Query("memberId") String memberId,
                            @Query("fountainId") String fountainId,
                            @Query("payMethod") int payMethod,
                            Callback<BaseObjectType> callback);

    /**
     * 祝福支付
     */
    @GET("/bless/pay")
    public void blessPay(@Query("memberId") String memberId,
                         @Query("blessId") String blessId,
                         @Query("payMethod") int payMethod,
                         Callback<BaseObjectType> callback);

    /**
     * 祝福视频装置
     */
    @GET("/bless/list")
    public void blessList(@Query("memberId") String memberId,
                          @Query("pageNumber") int pageNum,
                          Callback<BaseSequenceType<Bless>> callback);

    /**
     * 我的包裹
     */
    @GET("/member/express/list")
    public void expressList(@Query("memberId") String id, @Query("pageNumber") int page,
                            Callback<BaseSequenceType<ManagerPackage>> response);

    /**
     * 安防设置
     */
    @GET("/member/security/getSetting")
    public void securityGetSetting(@Query("memberId") String id, Callback<BaseObjectType<FamilySetting>> response);

    /**
     * 更新安防设置
     */
    @GET("/member/security/updateSetting")
    public void securityUpdateSetting(@Query("memberId") String id, @Query("isOpen") boolean isOpen, @Query("isAllDay") boolean isAllDay,
                                      @Query("start") String start, @Query("end") String end, Callback<BaseObjectType> response);


    /**
     * 领取包裹
     */
    @GET("/member/express/receipt")
    public void expressReceipt(@Query("expressId") String id, Callback<BaseObjectType> response);

    /**
     * 申请停车位
     */
    @GET("/member/guest/submit")
    public void guestSubmit(@Query("memberId") String id, @Query("communityId") String communityId, @Query("carNum") String number,
                            @Query("startDate") String startDate, @Query("endDate") String endDate, @Query("paymentMethod") int paymentMethod,
                            Callback<BaseObjectType> response);


    /**
     * 申请停车位
     */
    @GET("/member/guest/submit")
    public void guestSubmit(@Query("memberId") String memberId, @Query("communityId") String communityId,
                            @Query("isDrive") boolean isDriver, @Query("guestName") String guestName,
                            @Query("gender") int gender, @Query("objective") int objective,
                            @Query("achieveDate") String achieveDate, @Query("carNum") String carNum,
                            @Query("paymentMethod") int paymentMethod,
                            @Query("endDate") String endDate,
                            Callback<BaseObjectType> response);

    /**
     * 停车位支付
     */
    @GET("/member/guest/pay")
    public void guestPay(@Query("memberId") String id, @Query("guestId") String guestId, Callback<BaseObjectType> response);

    /**
     * 取消停车位申请
     */
    @GET("/member/guest/cancel")
    public void guestCancel(@Query("memberId") String id, @Query("guestId") String guestId, Callback<BaseObjectType> response);

    /**
     * 可用车位
     */
    @GET("/member/guest/list")
    public void guestList(@Query("memberId") String id, @Query("pageNumber") int page,
                          Callback<BaseSequenceType<CarPark>> response);

    /**
     * 计算应付金额
     */
    @GET("/member/guest/calculatePayAmount")
    public void calculatePayAmount(@Query("memberId") String id, @Query("guestId") String guestId, Callback<BaseObjectType<String>> response);

    /**
     * 提交快递
     */
    @GET("/member/express/submit")
    public void handleExpress(@Query("no") String id, Callback<BaseObjectType> response);


    /**
     * 集赞详情
     */
    @GET("/member/product/getProduct")
    public void productDetail(@Query("productId") String id, Callback<BaseObjectType<Market>> response);

    /**
     * 集赞列表
     */
    @GET("/member/product/myOrder")
    public void productMyOrder(@Query("memberId") String id, @Query("pageNumber") int page,
                               Callback<BaseSequenceType<Market>> response);


    /**
     * 集赞列表
     */
    @GET("/member/product/otherList")
    public void productOtherList(@Query("memberId") String id, @Query("keyword") String name, @Query("pageNumber") int page,
                                 Callback<BaseSequenceType<Market>> response);


    /**
     * 设置是否出售
     */
    @GET("/member/product/sale")
    public void productSale(@Query("productId") String id, @Query("isSale") boolean isSale,
                            Callback<BaseObjectType> response);

    /**
     * 创建集赞
     */
    @GET("/member/product/create")
    public void createProduct(@Query("memberId") String id, @Query("name") String name, @Query("discript") String discription,
                              @Query("img") String url, @Query("price") String price,
                              Callback<BaseObjectType> response);

    /**
     * 集赞列表
     */
    @GET("/member/product/otherList")
    public void productList(@Query("memberId") String id, @Query("communityId") String dataType, @Query("pageNumber") int page,
                            Callback<BaseSequenceType<Market>> response);


    /**
     * 集赞列表
     */
    @GET("/member/product/myList")
    public void productMyList(@Query("memberId") String id, @Query("communityId") String dataType, @Query("pageNumber") int page,
                              Callback<BaseSequenceType<Market>> response);

    /**
     * 添加集赞
     *
     * @param response response
     */
    @GET("/member/product/join")
    public void productJoin(@Query("memberId") String memberId, @Query("productId") String id,
                            Callback<BaseObjectType> response);

    /**
     * 设置中奖者
     *
     * @param response response
     */
    @GET("/member/product/bingo")
    public void productBingo(@Query("winnerId") String memberId, @Query("productId") String id,
                             Callback<BaseObjectType> response);

    /**
     * 删除集赞
     *
     * @param response response
     */
    @GET("/member/product/delete")
    public void productDelete(@Query("productId") String id,
                              Callback<BaseObjectType> response);

    /**
     * 对应数据
     */
    @GET("/member/payment/list")
    public void paymentList(@Query("memberId") String name, @Query("type") int type,
                            @Query("pageNumber") int number, Callback<BaseSequenceType<Cash>> response);

    /**
     * 车辆出入记录
     */
    @GET("/member/carRecord/list")
    public void carRecordList(@Query("memberId") String name,
                              @Query("carNum") String carNum,
                              @Query("start") String dataType,
                              @Query("end") String endDate,
                              @Query("type") int type,
                              @Query("pageNumber") int pageNumber,
                              Callback<BaseSequenceType<CarRecord>> response);

    /**
     * 商品详情
     */
    @GET("/member/goods/getGoods")
    public void getGoods(@Query("goodsId") String goodsId, Callback<BaseObjectType<Goods>> response);

    /**
     * 推荐商家列表
     */
    @GET("/member/goods/merchantList")
    public void merchantList(@Query("communityId") String cityId, @Query("type") int dataType, @Query("pageNumber") int page,
                             Callback<BaseSequenceType<Merchat>> response);

    /**
     * 按关键字搜索商家
     */
    @GET("/member/goods/merchantList")
    public void merchantList(@Query("communityId") String cityId, @Query("type") int dataType, @Query("keyword") String keyword,
                             @Query("pageNumber") int page, Callback<BaseSequenceType<Merchat>> response);

    /**
     * 获取商品
     */
    @GET("/member/goods/goodsList")
    public void goodsList(@Query("merchantId") String cityId, @Query("type") int dataType, @Query("pageNumber") int page,
                          Callback<BaseSequenceType<Goods>> response);

    /**
     * 获取商品
     */
    @GET("/member/goods/goodsListByType")
    public void goodsListByType(@Query("communityId") String cityId, @Query("type") int dataType, @Query("pageNumber") int page,
                                Callback<BaseSequenceType<Goods>> response);

    /**
     * 根据微信或者支付宝获取 订单号 进行支付操作
     */
    @GET("/member/order/pay")
    public void orderPay(@Query("memberId") String cityId, @Query("sn") String code, @Query("paymentMethod") int paymentMethod
            , Callback<BaseObjectType<Pay>> response);

    /**
     * 关闭订单
     */
    @GET("/member/order/cancel")
    public void cancelOrder(@Query("sn") String code, Callback<BaseObjectType> response);

    /**
     * 确认收货
     */
    @GET("/member/order/receipt")
    public void receiptOrder(@Query("sn") String code, Callback<BaseObjectType> response);

    /**
     * 提交订单
     */
    @GET("/member/order/submit")
    public void orderSubmit(@Query("memberId") String cityId, @Query("memo") String code, @Query("distributeDate") String distribute,
                            @Query("paymentMethod") int paymentMethod, Callback<BaseObjectType<Pay>> response);


    /**
     * 单件商品下单
     */
    @GET("/member/order/o2o")
    public void orderO2O(@Query("memberId") String cityId, @Query("memo") String code, @Query("goodsId") String goodsId,
                         @Query("paymentMethod") int paymentMethod, @Query("distributeDate") String date, @Query("quantity") int quantity,
                         Callback<BaseObjectType<Pay>> response);

    /**
     * 订单列表
     */
    @GET("/member/order/list")
    public void orderList(@Query("memberId") String cityId, @Query("pageNumber") int page,
                          Callback<BaseSequenceType<Order>> response);


    /**
     * 人脸识别设备列表
     */
    @GET("/faceDeviceRecord/deviceList")
    public void faceDeviceRecord(@Query("memberId") String memberId,
                                  @Query("pageNumber") int pageNum,
                                  Callback<BaseSequenceType<FaceDevice>> callback);

    /**
     * 人脸识别记录列表
     */
    @GET("/faceDeviceRecord/recordList")
    public void faceDeviceRecordList(@Query("memberId") String memberId,
                                     @Query("faceDevicePersonId") String faceDevicePersonId,
                                     @Query("pageNumber") int pageNum,
                                     Callback<BaseSequenceType<FaceNote>> callback);

    /**
     * 余额充值
     */
    @GET("/member/diposit/recharge")
    public void dipositRecharge(@Query("memberId") String memberId, @Query("money") String money, @Query("paymentMethod") int payMethod,
                                Callback<BaseObjectType<Pay>> response);

    /**
     * 获取智能手环列表
     */
    @GET("/member/wriststrap/list")
    public void listBaby(@Query("memberId") String memberId, Callback<BaseSequenceType<BabyEntity>> response);


    /**
     * 获取价格
     */
    @GET("/common/getPrice")
    public void getTypePrice(@Query("dataType") int dataType, @Query("communityId") String communityId, Callback<BaseObjectType<Price>> response);

    /**
     * 获取所属的设备类别
     */
    @GET("/member/security/hasSecurityByType")
    public void hasSecurityByType(@Query("memberId") String memberId, @Query("type") int dataType, Callback<BaseObjectType<Boolean>> response);

    /**
     * 门禁列表
     */
    @GET("/accessSystem/listByAndroid")
    public void listKey(@Query("memberId") String id, Callback<BaseObjectType<DoorOther>> response);


    /**
     * 添加车辆
     */
    @GET("/member/car/submit")
    public void carSubmit(@Query("memberId") String memberId, @Query("carNum") String id2, @Query("image") String image,
                          @Query("license") String license,
                          Callback<BaseObjectType> response);

    /**
     * 修改车辆
     */
    @GET("/member/car/update")
    public void carUpdate(@Query("carId") String carId, @Query("carNum") String carNum,
                          @Query("image") String image, @Query("license") String license,
                          Callback<BaseObjectType> response);

    /**
     * 锁车或解锁
     */
    @GET("/member/car/lock")
    public void carLock(@Query("memberId") String memberId, @Query("carId") String carId, @Query("lock") boolean lock,
                        Callback<BaseObjectType> response);


    /**
     * 缴纳停车费
     */
    @GET("/member/carFee/submit")
    public void carFeeSubmit(@Query("memberId") String memberId, @Query("communityId") String communityId,
                             @Query("carId") String carId, @Query("start") String start,
                             @Query("end") String end,
                             Callback<BaseObjectType> response);


    /**
     * 车辆列表
     */
    @GET("/member/car/list")
    public void carList(@Query("memberId") String memberId, @Query("status") int status, @Query("pageNumber") int page,
                        Callback<BaseSequenceType<Car>> response);

    /**
     * Reads one string for a member's car from /member/carFee/getStartDate. It uses the same
     * memberId and carId keys that carFeeSubmit sends alongside its start and end strings. The
     * result is typed as String, so no date parsing happens in this layer, and any conversion to a
     * date is left to the caller. For example, getStartDate("m1", "c9", cb) requests
     * /member/carFee/getStartDate?memberId=m1&carId=c9.
     */
    @GET("/member/carFee/getStartDate")
    public void getStartDate(@Query("memberId") String memberId, @Query("carId") String carId,
                             Callback<BaseObjectType<String>> response);


    /**
     * 预警详情
     */
    @GET("/member/security/getRecord")
    public void getRecord(@Query("recordId") String recordId,
                          Callback<BaseObjectType<ChannelAlert>> response);


    /**
     * 车辆报警详情
     */
    @GET("/member/car/carAlarm/getAlarm")
    public void getAlarm(@Query("alarmId") String memberId,
                         Callback<BaseObjectType<Car>> response);


    /**
     * 爬楼梯
     */
    @GET("/sportData/list")
    public void sportHistory(@Query("memberId") String memberId, @Query("type") int type,
                             @Query("pageNumber") int pageNumber,
                             Callback<BaseSequenceType<SportModel>> response);

    /**
     * 爬楼梯
     */
    @GET("/sportData/submit")
    public void sportCommitData(@Query("memberId") String memberId, @Query("deviceType") String deviceType,
                                @Query("count") String count,
                                @Query("steps") String steps,
                                @Query("speed") String speed,
                                @Query("gradient") String gradient,
                                @Query("distance") String distance,
                                @Query("pulse") String pulse,
                                @Query("calorie") String calorie,
                                @Query("duration") String duration,
                                @Query("modeValue") String modeValue,
                                Callback<BaseObjectType> response);

    /**
     * 爬楼梯
     */
    @GET("/sportData/submit")
    public void sportCommitDataPK(@Query("memberId") String memberId, @Query("deviceType") String deviceType,
                                  @Query("count") String count,
                                  @Query("pkId") String pkId,
                                  @Query("steps") String steps,
                                  @Query("speed") String speed,
                                  @Query("gradient") String gradient,
                                  @Query("distance") String distance,
                                  @Query("pulse") String pulse,
                                  @Query("calorie") String calorie,
                                  @Query("duration") String duration,
                                  @Query("modeValue") String modeValue,
                                  Callback<BaseObjectType> response);


    /**
     * 爬楼梯
     */
    @GET("/member/rank/current")
    public void sportRank(@Query("type") int type, @Query("memberId") String memberId,
                          Callback<BaseObjectType<RankOther>> response);

    /**
     * 爬楼梯
     */
    @GET("/member/rank/list")
    public void sportRankList(@Query("time") int dateType, @Query("type") int type,
                              @Query("pageNumber") int pageNumber, @Query("memberId") String memberId,
                              Callback<BaseSequenceType<Rank>> response);


    /**
     * 爬楼梯 获取PK列表
     */
    @GET("/member/pk/list")
    public void sportPkList(@Query("type") int type,
                            @Query("pageNumber") int pageNumber, @Query("memberId") String memberId,
                            Callback<BaseSequenceType<Athletics>> response);


    /**
     * 发起PK
     */
    @GET("/member/pk/submit")
    public void sportPkSubmit(@Query("type") int type, @Query("promoterId") String promoterId,
                              @Query("mobile") String lat,
                              Callback<BaseObjectType<Athletics>> response);

    /**
     * 处理PK
     */
    @GET("/member/pk/hanlde")
    public void sportPkHandle(@Query("memberId") String memberId, @Query("pkId") String pkId,
                              @Query("operat") int operat, Callback<BaseObjectType> response);


    /**
     * 手环报警列表
     */
    @GET("/member/wriststrapAlarm/list")
    public void wriststrapAlarmList(@Query("memberId") String memberId, @Query("type") int type,
                                    @Query("pageNumber") int page,
                                    Callback<BaseSequenceType<WristsrapAlarm>> response);

    /**
     * 手环报警详情
     */
    @GET("/member/wriststrapAlarm/getAlarm")
    public void getWriststrapAlarm(@Query("alarmId") String memberId,
                                  Callback<BaseObjectType<WristsrapAlarm>> response);

    /**
     * 根据条件获取列表
     */
    @GET("/member/wriststrapAlarm/list")
    public void wriststrapAlarmList(@Query("memberId") String memberId, @Query("status") int status,
                                    @Query("type") int type, @Query("pageNumber") int page,
                                    Callback<BaseSequenceType<WristsrapAlarm>> response);

    /**
     * 处理手环报警
     */
    @GET("/member/wriststrapAlarm/grant")
    public void wriststrapAlarmGrant(@Query("memberId") String memberId, @Query("alarmId") String carId,
                                    Callback<BaseObjectType> response);

    /**
     * 门禁记录
     */
    @GET("/accessRecord/list")
    public void doorHistory(@Query("memberId") String memberId, @Query("pageNumber") int page,
                            Callback<BaseSequenceType<DoorHistory>> response);

    /**
     * 开门
     */
    @GET("/accessSystem/open")
    public void openDoor(@Query("systemId") String relationshipId, @Query("memberId") String memberId,
                         @Query("codeId") String type, @Query("operation") String babyId,
                         @Query("operationType") String relationShip, Callback<BaseObjectType> response);
}
