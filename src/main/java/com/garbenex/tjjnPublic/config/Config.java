/*
 * Gathers the app's shared settings as static members of one class: request paths, a default
 * server base address, storage key names, request codes for screens, timeouts and file locations.
 * One request entry is written as a complete address, and two more are built by appending a path
 * to ServerDefaultURL. That join works even though ServerDefaultURL is declared further down,
 * because it is a constant. The other request entries are paths that begin with a slash and carry
 * no host. Several entries share the same path text, such as the advertisement, FAQ detail and
 * notice detail entries, yet they stay separate fields, so reassigning one leaves the others as
 * they were. The final String fields set from literals or such joins are compile-time constants
 * copied into every class that reads them, so changing one means recompiling its readers, while
 * the non-final fields and PDFPATH are read at run time and any code can overwrite the non-final
 * ones.
 */
package com.garbenex.tjjnPublic.config;

import android.os.Environment;

/**
 * All members are static and the class keeps no instance state, so every value is read through the
 * class name and shared by the whole process.
 */
public class Config {
    /**供热首页**/
    //--维修报修请求地址（默认）
    public static String WEB_MOBILE_GET_BX_KIND = "http://service.example:20325/servlets/APPInterface";
    //--报修请求地址（默认）
    public static String WEB_MOBILE_COMMIT = "/maintain/ccGdglController";
    //--历史报修查询地址（默认）
    public static String WEB_MOBILE_GET_HISTORY = "/maintain/ccGdglController/gdxxcx";
    //--账单查询请求地址（默认）
    public static final String QUERY_ARREARS_INFORMATION = Config.ServerDefaultURL + "/sfysgl/wxqfcx";

    //--登录请求地址（默认）
    public static final String MO_LOGIN = Config.ServerDefaultURL + "/login";

    //--当前版本
    public static String WEB_MOBILE_VERSION = "/access/api/publicVersion";
    //--推送
    public static String WEB_MOBILE_PUSH = "/access/api/appNewMessage";
    //--广告
    public static String WEB_MOBILE_ADVERTISEMENT = "/access/api/appGgInfo";
    //--供热站位置
    public static String WEB_MOBILE_POINT = "/access/api/appHeatingStationLocation";
    //--公司信息
    public static String WEB_MOBILE_COMPANY_PHONE = "/access/api/appGSTel";

    //--注册
    public static String WEB_MOBILE_REGISTER = "/access/api/appRegister";
    //--获取验证码
    public static String WEB_MOBILE_CHECKCODE = "/access/api/appCheckCode";
    //--修改验证码
    public static String WEB_MOBILE_TEXTCHECKCODE = "/access/api/appTextCheckCode";
    //--登录
    public static String WEB_MOBILE_LOGIN = "/access/api/login";
    //--获取绑定列表
    public static String WEB_MOBILE_BINDING_LIST = "/access/api/appBindingList";
    //--设置默认（绑定列表）
    public static String WEB_MOBILE_BINDING_DEFAULT = "/access/api/appUserBindUpdateDefault";
    //--查询小区
    public static String WEB_MOBILE_BINDING_SEARCH = "/access/api/appBindingSearch";
    //--绑定
    public static String WEB_MOBILE_BINDING = "/access/api/appBinding";
    //--解绑
    public static String WEB_MOBILE_UNBUNDLING = "/access/api/appUnbundling";
    //--修改个人信息
    public static String WEB_MOBILE_MODIFY = "/access/api/appUserUpdate";
    //--邮寄地址列表
    public static String WEB_MOBILE_MAILING_LIST = "/access/api/appPostinforList";
    //--邮寄地址增加
    public static String WEB_MOBILE_MAILING_ADD = "/access/api/appPostinforAdd";
    //--邮寄地址修改
    public static String WEB_MOBILE_MAILING_MODIFY = "/access/api/appPostinforUpdate";
    //--邮寄地址删除
    public static String WEB_MOBILE_MAILING_DELETE = "/access/api/appPostinforDel";
    //--邮寄设置默认
    public static String WEB_MOBILE_MAILING_DEFAULT = "/access/api/appPostinforUpdateDefault";
    //--我的消息
    public static String WEB_MOBILE_MYMESSAGE = "/access/api/appMessage";
    //--我的消息
    public static String WEB_MOBILE_MYMESSAGE_INFO = "/access/api/appMessage";
    //--在线评价
    public static String WEB_MOBILE_ONLINE = "/access/api/onLine";
    //--修改密码
    public static String WEB_MOBILE_PASSWORD = "/access/api/appPasswordUpdate";
    //--找回密码
    public static String WEB_MOBILE_RETRIEVEPASSWORD = "/access/api/appResetPassword";
    //--我的预约
    public static String WEB_MOBILE_MY_APPOINTMENT = "/access/api/appOrderList";
    //--我的预约详情
    public static String WEB_MOBILE_MY_APPOINTMENT_INFO = "/access/api/appOrderDatailList";
    //--我的预约评价
    public static String WEB_MOBILE_MY_APPOINTMENT_EVALUATE = "/access/api/appOrderEvaluation";
    //--客户服务-服务预约
    public static String WEB_MOBILE_ORDER = "/access/api/order";
    //--帮助中心-常见问题类表
    public static String WEB_MOBILE_FAQ = "/access/api/appGgLists";
    //--帮助中心-常见问题类表内容
    public static String WEB_MOBILE_FAQ_INFO = "/access/api/appGgInfo";
    //--帮助中心-意见建议
    public static String WEB_MOBILE_FEEDBACK = "/access/api/appYjjy";
    //--帮助中心-公司简介
    public static String WEB_MOBILE_ABOUT = "/access/api/appGgTypeOneInfo";
    //--查询缴费-用户信息查询
    public static String WEB_MOBILE_QUERY = "/access/api/appUserInfo";
    //--查询绑定缴费-默认
    public static String WEB_MOBILE_QUERY_BINDING = "/access/api/appUserBindDefault";
    //--查询缴费-欠费查询
    public static String WEB_MOBILE_PAY = "/access/api/appArrears";
    //--查询缴费-分户账查询
    public static String WEB_MOBILE_BILL = "/access/api/appLedger";
    //--查询缴费-缴费记录查询
    public static String WEB_MOBILE_RECORD = "/access/api/appBill";
    //--通知公告-公告列表
    public static String WEB_MOBILE_NOTICE = "/access/api/appGgList";
    //--获取sessionId
    public static String WEB_MOBILE_SESSIONID = "/access/api/appSessionId";
    //--通知公告-公告信息
    public static String WEB_MOBILE_NOTICE_INFO = "/access/api/appGgInfo";

    /**
     * 认证部分请求接口
     **/
    //    提交提交证书及身份认证信息请求接口
    public static String WEB_MOBILE_COMMIT_INFORMATION = "/appweb/authentication/commitMessge";
    //    提交业务办理凭证照片
    public static String WEB_MOBILE_YWBLCOMMIT = "/appweb/authentication/saveApplicationByRequest";
    //    获取合同时分割查询接口
    public static String WEB_MOBILE_GET_CONTRACT = "/appweb/authentication/getContract";
    //    用户认证信息复核接口
    public static String WEB_MOBILE_CHECKINFORMATION = "/appweb/authentication/checkInfomation";

    //    营业厅信息读取接口
    public static String WEB_MOBILE_STATIONINFORMATION = "/appweb/authentication/getYyzxx";
    //    我的业务办理任务查询接口
    public static String WEB_MOBILE_GET_MYFLOW = "/appweb/authentication/getMyFlow";
    //    工作流详情查询
    public static String WEB_MOBILE_GET_MYFLOWDETAIL = "/appweb/authentication/getMyFlowDetailForApp";
    //    绑定维护他包括了：注册、绑定、解绑和去注册
    public static String WEB_MOBILE_GET_BINDINFORMATION = "/appweb/authentication/getBindingInformation";
    //    读取减免申请图片
    public static String WEB_MOBILE_GET_DERATE_PICTURE = "/appweb/authentication/getJmxx";

    //    查询分公司列表接口
    public static String WEB_MOBILE_GET_FGSLIST = "/appweb/appblbjController/fgsList";
    //    查询小区列表接口
    public static String WEB_MOBILE_GET_XQLIST = "/appweb/appblbjController/xqList";
    //    电子发票查询展示列表信息接口
    public static String WEB_MOBILE_TICKET_QUERY = "/sfgl/sfSfdController/wxtqmxx";
    //    电子发票查询电子发票详情信息接口
    public static String WEB_MOBILE_TICKET_INFO = "/sfgl/sfSfdController/wxtqmxx";
    //    电子发票开具接口
    public static String WEB_MOBILE_TICKET_BILLING = "/sfgl/sfSfdController/wxtqm";
    //    电子发票下载接口
    public static String WEB_MOBILE_TICKET_DOWNLOAD = "/sfgl/sfSfdController/tqmXzDzp";
    //    电子发票发送电子邮件业务接口
    public static String WEB_MOBILE_TICKET_TO_EMAIL = "/access/api/appTicketToEmail";

    //--服务器地址的存储键
    public static final String ServerURL = "ServerURL";
    //--服务器地址（默认）
    public static final String ServerDefaultURL = "http://203.0.113.10:7788/system-charge";

    //--服务页面
    public static final String ServletURL = "";
    /**
     * A bare path with no host; being final and built from a literal, its text is copied into
     * readers at compile time.
     */
    public static final String UpdateURL = "/templates/jsp";
    /**
     * The class itself never joins this path to ServerDefaultURL, unlike the two composed request
     * addresses above.
     */
    public static final String AdvertisementPictureURL = "/hxUploadFiles";

    public static final String SharedPreferencesName = "HX";
    public static final String SQLiteDatabaseName = "HXDB";

    /**
     * From here through Latitude, each key constant holds its own identifier as its text, so two
     * keys can only clash if two identifiers are the same word; keep that pattern when adding keys
     * so stored values stay apart.
     */
    public static final String NoticeLastID = "NoticeLastID";    //本地上次查询到的广播ID
    public static final String ID = "ID";
    public static final String LoginName = "LoginName";
    public static final String LoginuserName = "LoginuserName";
    public static final String LoginMobile = "LoginMobile";
    public static final String LoginPassWord = "LoginPassWord";
    public static final String RememberPassWord = "RememberPassWord";
    public static final String LoginnickName = "LoginnickName";
    public static final String Longitude = "Longitude";        //经度坐标
    public static final String Latitude = "Latitude";            //纬度坐标
    public static final String NAME = "YOUR_USERNAME";//用户名
    public static final String PASS = "YOUR_PASSWORD";//密码

    //request code===========================================
    public static final int RequestCode_0 = 0;

    /**
     * The request codes run from 1 through 16 with no gaps or repeats, and RequestCode_0 takes 0,
     * so each code is unique. A new code should take 17 or higher so that code comparing them can
     * still tell each pair of screens apart.
     */
    public static final int RequestCode_GeRen_TO_Password = 1;
    public static final int RequestCode_Login_TO_RetrievePassword = 2;
    public static final int RequestCode_Login_TO_Register = 3;
    public static final int RequestCode_GeRen_TO_Login = 4;
    public static final int RequestCode_MainPage_TO_KHFW = 5;
    public static final int RequestCode_KHFW_TO_MyAppointment = 6;
    public static final int RequestCode_KHFW_TO_Company = 7;
    public static final int RequestCode_KHFW_TO_Appointment = 8;
    public static final int RequestCode_MyAppointment_TO_MyAppointment_Info = 9;
    public static final int RequestCode_GeRen_TO_Binding = 10;
    public static final int RequestCode_Binding_TO_Binding_Info = 11;
    public static final int RequestCode_GeRen_TO_Unbundling = 12;
    public static final int RequestCode_Unbundling_TO_Unbundling_Info = 13;
    public static final int RequestCode_GeRen_TO_Mailing = 14;
    public static final int RequestCode_Mailing_TO_Mailing_Add = 15;
    public static final int RequestCode_Mailing_TO_Mailing_Modify = 16;

    //other==================================================
    public static final int AskTimeOut = 30000;
    /**
     * Twice AskTimeOut, 60000 against 30000; both are final ints and are copied into readers at
     * compile time.
     */
    public static final int AnswerTimeOut = 60000;
    /**
     * Non-final and shared across the process, so each write replaces the value that every later
     * reader sees.
     */
    public static String SESSIONID = "";
    /**
     * Non-final, unlike the timeouts, so it can be changed at run time; 300000 is five times
     * AnswerTimeOut and ten times AskTimeOut.
     */
    public static int PushTime = 300000;

    public static String SDCardPath = "由于android4.4版本SD卡存储问题，该变量在程序初始化中赋值";
    public static String file_update_apk = "Config.SDCardPath/update.apk";
    public static String File_TempAMR = "Config.SDCardPath/tempamr.amr";
    public static String File_TempMP3 = "Config.SDCardPath/tempmp3.mp3";

    /**
     * Computed once, when Config is first initialized, from the external storage directory
     * returned at that moment. The method call keeps it from being a compile-time constant, so
     * reading it from another class triggers that initialization, and a later change of storage
     * location is not picked up.
     */
    public static final String PDFPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download";
}
