/*
 * Holds the server address templates the client formats before each request: the update check URL,
 * plus login, SMS code, password, order, question and reply endpoints on the dealer service. Each
 * parameter is a positional specifier such as %1$s, so String.format fills them in the listed
 * order, and too few arguments throw MissingFormatArgumentException. Path segments follow a
 * name/value pattern, and the text SECURITY_TOKEN is fixed literal text in the templates.
 */
package com.dorrorel.sc.bean;

/**
 * RESET_PWD_URL uses the upper-case %1$S, so formatting it converts the user name to upper case;
 * the other templates insert arguments unchanged, with no URL encoding of their own.
 */
public class ApiBean {

  //更新应用
  public static final String UPDATE_APP_URL =
      "http://mi.vendor.example/version/android_sc.php";

  // 接口地址
  //手机客户端，账号密码登录
  public static final String LOGIN_URL =
      "http://dealer.vendor.example/dealerdp_index.php?"
          + "r=inner/DealerApp/Login/uname/%1$s/password/%2$s";
  //手机客户端，短信口令登录
  public static final String CODE_LOGIN_URL =
      "http://dealer.vendor.example/dealerdp_index.php?"
          + "r=inner/DealerApp/SmsLogin/uname/%1$s/password/%2$s";
  //手机客户端，修改密码
  public static final String MODIFY_PWD_URL = "http://dealer.vendor.example/dealerdp_index.php?r=inner/DealerApp/ModifyPw/uid/%1$s/oldPassword/%2$s/newPassword/%3$s";
  //手机客户端，修改密码
  public static final String UPDATE_PWD_URL = "http://dealer.vendor.example/dealerdp_index.php?r=inner/DealerApp/ModifyPw/uid/%1$s/oldPassword/%2$s/newPassword/%3$s";

  //手机客户端，订单信息
  public static final String ORDER_URL =
      "http://dealer.vendor.example/dealerdp_index.php?"
          + "r=inner/dealerApp/OrderList/type/%1$s/handled/%2$s/offset/%3$s/limit/%4$s/uid/%5$s/security/SECURITY_TOKEN";
  //手机客户端，回复问题
  public static final String ANSWER_QUESTION_URL = "http://dealer.vendor.example/dealerdp_index.php?r=inner/dealerApp/ReplyQuestion/uid/%1$s/qid/%2$s/content/%3$s/security/SECURITY_TOKEN";
  //手机客户端，更新经销商查看订单结果状态
  public static final String ORDER_DISPOSE_URL = "http://dealer.vendor.example/dealerdp_index.php?r=inner/dealerApp/UpdateOrderAppStatus/id/%1$s/uid/%2$s";
  //手机客户端，问答信息
  public static final String QUESTION_URL = "http://dealer.vendor.example/dealerdp_index.php?r=inner/dealerApp/QuestionList/handled/%1$s/offset/%2$s/limit/%3$s/uid/%4$s/security/SECURITY_TOKEN";
  //手机客户端，重置密码
  public static final String RESET_PWD_URL = "http://dealer.vendor.example/dealerdp_index.php?r=inner/dealerApp/ResetPassWord/uname/%1$S/security/SECURITY_TOKEN";
  //手机客户端，获取验证码
  public static final String GET_SMS_PWD_URL = "http://dealer.vendor.example/dealerdp_index.php?r=inner/DealerApp/GetSmsPwd/security/SECURITY_TOKEN/uname/%1$s";
}
