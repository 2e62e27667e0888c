/*
 * Collects the server endpoints the SDK calls, each formed by appending a path to URL_HOST, plus
 * two page links for the agreement and policy. The fields left non-final can be reassigned at run
 * time, while the final ones are fixed once the class loads.
 */
package garmevik.jedigames.platform;

public class GarmeVikPlatformConst {

  public static final String URL_HOST = "https://sdk-server.platform.example";

  public static final String URL_ID_CARD = URL_HOST + "/api/user/idcard";
  public static String URL_LOGIN = URL_HOST + "/api/user/login";
  public static final String URL_PHONE_CODE = URL_HOST + "/api/user/phone_code";
  public static String URL_PHONE_LOGIN = URL_HOST + "/api/login/phone";
  public static final String URL_GUEST_REGISTER = URL_HOST + "/api/user/register_guest";
  public static final String URL_FIRST_NOTICE = URL_HOST + "/api/user/first_notice";
  public static final String URL_FOUND_PASSWORD = URL_HOST + "/api/user/found";
  public static final String URL_REGISER_ACCOUNT = URL_HOST + "/api/user/register_account";
  public static String URL_TOKEN_LOGIN = URL_HOST + "/api/user/login_token";
  /**
   * Built once, when this class is first loaded, from GarmeVikSDKBean.gameID and packageId. Both
   * must therefore be set before any field here is touched: a value still null at that moment is
   * concatenated as the text "null", and later changes to either field are not picked up.
   */
  public static String URL_AGREEMENT = "http://www.pages.example/" + GarmeVikSDKBean.gameID + "17" + GarmeVikSDKBean.packageId + "/agreement.html";
  public static String URL_POLICY = "http://www.pages.example/" + GarmeVikSDKBean.gameID + "17" + GarmeVikSDKBean.packageId + "/policy.html";
  public static final String URL_BIND_PHONE = URL_HOST + "/api/user/bind_phone";
  public static String URL_UNBIND_PHONE = URL_HOST + "/api/user/unbind_phone";
  public static String URL_ANNOUNCEMENT  = URL_HOST + "/api/user/start_up";//公告

  public static String URL_CREATE_ORDER  = URL_HOST + "/api/pay/create";
  public static String URL_CHECK_IDCARD  = URL_HOST + "/api/user/check_idcard";

  public static final String URL_FIRST_UP  = URL_HOST + "/api/user/first_up";

  public static String URL_CHECK_ACCOUNT  = URL_HOST + "/api/check/account";
  public static String URL_CHECK_ORDER_STATE  = URL_HOST + "/api/pay/orders_call_client";

  //联运
  public static String URL_UNVS_LOGIN = URL_HOST + "/api/user/login_unvs";
  //注销
  public static String URL_DELETE_ACCOUNT = URL_HOST + "/api/user/del";
}
