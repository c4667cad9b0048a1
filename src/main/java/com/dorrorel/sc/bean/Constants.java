/*
 * Shared tags and key names: fixed handle tags, the cache directory and preference keys, and three
 * mutable request-type values.
 */
package com.dorrorel.sc.bean;

public class Constants {

  public static final int HANDLE_CALL_TAG = 6;
  public static final int HANDLE_SEND_TAG = 7;
  public static final int HANDLE_ANSWER_TAG = 8;
  // cache dirs
  public static final String CACHE_REQUEST_DIR = "data_cache";
  //shareperfences问题总数
  public static final String SHAREDPF_QUESTION_TOTAL = "total";
  /**
   * These three are non-final statics starting at 0, so any code can change them and the value is
   * shared across the whole process.
   */
  public static int ORDER_REQUEST_TYPE = 0;
  public static int DRIVE_REQUEST_TYPE = 0;
  public static int QUESTION_REQUEST_TYPE = 0;

  //登录信息, 与SessionUtil写入的文件和键相同
  public static class SHAREDPF_NAME_AND_TAG {
    public static final String SHAREDPF_LOGIN_DATA = "loginInfoData";
    public static final String SHAREDPF_USER_UID = "uid";
    public static final String SHAREDPF_USER_PHONE_NUM = "phone_num";
    public static final String SHAREDPF_USER_PWD = "password";
    public static final String SHAREDPF_USER_NAME = "user_name";
    public static final String SHAREDPF_USER_ADDRESS = "user_address";
  }
}
