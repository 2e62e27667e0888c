/*
 * Keeps a list of phone-login accounts in the static JSONArray sLocalUsers and stores it as one
 * JSON string in a private SharedPreferences file. Each entry is a JSON object holding the
 * account, password, token, last login time, phone number and ID card fields. The same file also
 * holds the auto-login flag, the device activation and registration flags, and the last-login
 * account name. readLocalUser must run first: it loads the flags and the array and fills the
 * last-login fields of GarmeVikSDKBean. The write, update and delete methods change the in-memory
 * array and rewrite the whole string, while the search methods copy a matching entry into the
 * bean's current fields.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarmeVikPhoneLocalUser 
{
	static final String ID_CARD_NUMBER = "id_card_number";
	static final String ID_CARD_NAME = "id_card_name";
	
	static final String PHONE_NUMBER = "phone_number";

	private static final String ACCOUNTS_INFO_KEY = "userAccountsInfo";
	static final String AUTO_LOGIN_KEY = "autoLogin";
	static final String LAST_LOGIN_KEY = "lastLogin";
	static final String TOKEN = "token";
	static final String LAST_LOGIN_TIME = "last_login_time";
	/**
	 * Defaults to true and is reset from preferences by readLocalSetting.
	 */
	public static boolean sAutoLogin = true;
	/**
	 * Stays null until readLocalUser or deleAllLoacalUesr assigns it; methods other than
	 * searchLocalUserInfoByPhone expect it to be loaded already.
	 */
	static JSONArray sLocalUsers;
	private static String FILE_NAME = "garmevik_phone_login";
	final static String PWD_KEY = "pwd";
	final static String ACCOUNT_KEY = "account";
	
	final static String DEVICE_ACTIVE_KEY = "deviceActivate";
	final static String DEVICE_REGIST_KEY = "deviceRegist";
	
	final static String LAST_LOGIN_TS = "lastLoginTs";
    
	static boolean sDeviceActivate;
	static boolean sDeviceRegist;

	
	
	/**
	 * Updates or adds the entry for account: an existing entry is rewritten only when a stored
	 * field differs from the arguments, otherwise a new entry is appended, and the array is saved
	 * only after such a change. On return, the bean's last-login account, password and token
	 * always hold these arguments.
	 */
	public static void writeLocalUser(Activity mainActivity, String account, String pwd, String lastLoginTime, String phoneNumber, String idCardNum, String idCardName, String token)
	{
		
		// Recording the account first when none is known also makes sLastLoginAccount non-null for
		// the comparison after the save.
		if (GarmeVikSDKBean.sLastLoginAccount == null)
		{
			writeLastLogin(mainActivity, account);
			GarmeVikSDKBean.sLastLoginPwd = pwd;
			GarmeVikSDKBean.sLastToken = token;
		}
		
		boolean isNeedSave = false;
		try
		{
			int dataLen = sLocalUsers.length();
			boolean hasAccount = false;
			
			for (int i = 0; i < dataLen; i++)
			{
				JSONObject json = sLocalUsers.getJSONObject(i);
				        
				String aName = (String)json.get(ACCOUNT_KEY);
				String aPwd = (String)json.get(PWD_KEY);
				// optString turns missing keys into empty strings, so an entry without these keys
				// differs from any non-empty argument and gets rewritten.
				String regPhoneNumber= json.optString(PHONE_NUMBER);
				String regIDCardName= json.optString(ID_CARD_NAME);
				String regIDCardNumber= json.optString(ID_CARD_NUMBER);
				
				String myToken = null;
				String myLastLoginTime = null;
				if (json.has(TOKEN))
				{
					myToken = (String)json.get(TOKEN);
				}
				if (json.has(LAST_LOGIN_TIME))
				{
					myLastLoginTime = (String)json.get(LAST_LOGIN_TIME);
				}			
				
				if (aName.equals(account))
				{
					Log.d("XCC", "myToken set =" + !TextUtils.isEmpty(myToken));
					Log.d("XCC", "token set =" + !TextUtils.isEmpty(token));
					Log.d("XCC", "myLastLoginTime =" + myLastLoginTime);
					Log.d("XCC", "lastLoginTime =" + lastLoginTime);
					hasAccount = true;
					// The isEmpty checks run before equals, so a null myToken or myLastLoginTime
					// never reaches equals. An empty stored token or time forces a rewrite even
					// when the arguments are empty too.
					if (!aPwd.equals(pwd) || TextUtils.isEmpty(myToken) || TextUtils.isEmpty(myLastLoginTime) ||
							!myToken.equals(token) || !myLastLoginTime.equals(lastLoginTime)
							|| !regPhoneNumber.equals(phoneNumber)
							|| !regIDCardName.equals(idCardName)
							|| !regIDCardNumber.equals(idCardNum)
							)
					{
						json.put(PWD_KEY, pwd);
						json.put(TOKEN, token);	
						json.put(LAST_LOGIN_TIME, lastLoginTime);	
						json.put(PHONE_NUMBER, phoneNumber);
						json.put(ID_CARD_NAME, idCardName);
						json.put(ID_CARD_NUMBER, idCardNum);
						isNeedSave = true;
					}
					// Account names are treated as unique, so the first match ends the scan.
					break;
				}
			}
			
			if (!hasAccount)
			{
				JSONObject json = new JSONObject();
				json.put(ACCOUNT_KEY, account);
				json.put(PWD_KEY, pwd);
				json.put(TOKEN, token);
				json.put(LAST_LOGIN_TIME, lastLoginTime);
				json.put(PHONE_NUMBER, phoneNumber);
				json.put(ID_CARD_NAME, idCardName);
				json.put(ID_CARD_NUMBER, idCardNum);
				// New accounts go to the end; readLocalUser falls back to index 0, the oldest
				// entry, when no last-login account is stored.
				sLocalUsers.put(json);
				isNeedSave = true;
			}
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
		
		if(isNeedSave)
		{
			saveLocalUser(mainActivity);
		}
		
		if (!GarmeVikSDKBean.sLastLoginAccount.equals(account))
		{
			writeLastLogin(mainActivity, account);
		}
		GarmeVikSDKBean.sLastLoginPwd = pwd;
		GarmeVikSDKBean.sLastToken = token;

	}
	
	/**
	 * Serialises the whole array into one preference value; commit writes synchronously before
	 * returning.
	 */
	private static void saveLocalUser(Activity mainActivity)
	{
		String info = sLocalUsers.toString();
		SharedPreferences.Editor ed = mainActivity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		ed.putString(ACCOUNTS_INFO_KEY, info);
		ed.commit();
	}
	
	/**
	 * Rebuilds the array from every entry whose account differs, so all duplicates of account are
	 * dropped. An entry that throws while being read is dropped as well, because its put is
	 * skipped. sLocalUsers is replaced either way, but it is saved only if a match was removed.
	 */
	public static void delLocalUser(Activity mainActivity, String account)
	{
		String aAccount;
		JSONObject aJson;
		int dataLen = sLocalUsers.length();
		
		boolean isRemove = false;
		JSONArray aCache = new JSONArray();
		for(int i = 0; i < dataLen; i++)
		{
			try
			{
				aJson = sLocalUsers.getJSONObject(i);
				aAccount = (String)aJson.get(ACCOUNT_KEY);
				if(!aAccount.equals(account))
				{
					aCache.put(aJson);
				}
				else
				{
					isRemove = true;
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		
		sLocalUsers = aCache;
		
		if (isRemove)
		{
			saveLocalUser(mainActivity);
		}

	}
	
	/**
	 * Saves an empty array and leaves sLocalUsers non-null for later calls.
	 */
	public static void deleAllLoacalUesr(Activity mainActivity)
	{
		sLocalUsers = new JSONArray();
		saveLocalUser(mainActivity);
		
	}
	
	/**
	 * A last-login account already held in memory wins; only a null or empty value is refilled
	 * from preferences.
	 */
	static void readLocalSetting(SharedPreferences SharedPre)
	{
		sAutoLogin = SharedPre.getBoolean(AUTO_LOGIN_KEY, true);
		if (TextUtils.isEmpty(GarmeVikSDKBean.sLastLoginAccount))
		{
			GarmeVikSDKBean.sLastLoginAccount = SharedPre.getString(LAST_LOGIN_KEY, null);
		}
		sDeviceActivate = SharedPre.getBoolean(DEVICE_ACTIVE_KEY, false);
		sDeviceRegist = SharedPre.getBoolean(DEVICE_REGIST_KEY, false);
	}
	
	/**
	 * Returns true when at least one entry was loaded. Example: with stored lastLogin "b" and
	 * entries a, b, the password, token and phone of b go into the bean. With no lastLogin stored,
	 * entry a at index 0 becomes the last-login account.
	 */
	public static boolean readLocalUser(Activity mainActivity)
	{
		SharedPreferences sharedPre = mainActivity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		
		readLocalSetting(sharedPre);
		
		// A missing key yields "", which starts an empty array instead of being parsed.
		String info = sharedPre.getString(ACCOUNTS_INFO_KEY, "");
		int dataLen = 0;
		try
		{
			if (!info.equals(""))
			{
				sLocalUsers = new JSONArray(info);
			}
			else
			{
				sLocalUsers = new JSONArray();
			}
			
			dataLen = sLocalUsers.length();
			if (dataLen > 0)
			{
				// If the last-login account has no entry, the bean's password, token and phone are
				// left as they were.
				if (GarmeVikSDKBean.sLastLoginAccount!= null)
				{
					for(int i = 0; i < dataLen; i++)
					{
						String account = ((JSONObject)sLocalUsers.get(i)).getString(ACCOUNT_KEY);
						
						if(GarmeVikSDKBean.sLastLoginAccount.equals(account))
						{
							GarmeVikSDKBean.sLastLoginPwd = ((JSONObject)sLocalUsers.get(i)).optString(PWD_KEY);
							GarmeVikSDKBean.sLastToken = ((JSONObject)sLocalUsers.get(i)).optString(TOKEN);
							GarmeVikSDKBean.sLastPhoneNumber = ((JSONObject)sLocalUsers.get(i)).optString(PHONE_NUMBER);
							break;
						}
					}
				}
				else
				{
					GarmeVikSDKBean.sLastLoginAccount = ((JSONObject)sLocalUsers.get(0)).getString(ACCOUNT_KEY);
					GarmeVikSDKBean.sLastLoginPwd = ((JSONObject)sLocalUsers.get(0)).optString(PWD_KEY);
					GarmeVikSDKBean.sLastToken = ((JSONObject)sLocalUsers.get(0)).optString(TOKEN);
					GarmeVikSDKBean.sLastPhoneNumber = ((JSONObject)sLocalUsers.get(0)).optString(PHONE_NUMBER);
				}
				
			}
		}catch(JSONException e)
		{
			// If parsing throws, dataLen stays 0, so false is returned and sLocalUsers keeps
			// whatever value it had.
			e.printStackTrace();
		}
			
		return dataLen > 0;
	}
	
	/**
	 * Sets the in-memory name and the stored name together, so the next readLocalSetting finds the
	 * same account.
	 */
	public static void writeLastLogin(Activity mainActivity, String account)
	{
		GarmeVikSDKBean.sLastLoginAccount = account;
		SharedPreferences.Editor ed = mainActivity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		ed.putString(LAST_LOGIN_KEY, account);
		ed.commit();
	}
	
	
	/**
	 * Puts newValue under key on every entry with this account, then saves once. An unknown
	 * account changes nothing, and key can be any string, not only the constants above.
	 */
	public static void updateLocalUserInfo(Activity mainActivity, String account, String key, String newValue)
	{
		boolean isNeedSave = false;
		try
		{
			int dataLen = sLocalUsers.length();
			for (int i = 0; i < dataLen; i++)
			{
				JSONObject json = sLocalUsers.getJSONObject(i);
				        
				String aName = (String)json.get(ACCOUNT_KEY);
				if (aName.equals(account))
				{
					json.put(key, newValue);
					isNeedSave = true;
				}
			}
			
			if(isNeedSave)
			{
				saveLocalUser(mainActivity);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * On a match, copies the entry into the bean's current fields, with "0" for any missing field,
	 * and returns true. With no match the bean is untouched.
	 */
	public static boolean searchLocalUserInfo(Activity mainActivity, String currentAccont)
	{
		JSONObject json;
		String account;
		boolean isSearch = false;
		int dataLen;
		try
		{
			dataLen = sLocalUsers.length();
			// every matching entry is applied, so the last match wins
			for (int i = 0; i < dataLen; i++)
			{
				json = sLocalUsers.getJSONObject(i);
				account = (String)json.get(ACCOUNT_KEY);
				if (account.equals(currentAccont))
				{
					GarmeVikSDKBean.currentAccont = currentAccont;
					Log.d("garmevik","phone search current account====>>>>" + GarmeVikSDKBean.currentAccont);
					GarmeVikSDKBean.currentPassword = json.optString(PWD_KEY, "0");
					GarmeVikSDKBean.currentPhoneNumber  = json.optString(PHONE_NUMBER, "0");
					GarmeVikSDKBean.currentIDCardName  = json.optString(ID_CARD_NAME, "0");
					GarmeVikSDKBean.currentIDCardNumber = json.optString(ID_CARD_NUMBER, "0");
					GarmeVikSDKBean.currentToken = json.optString(TOKEN, "0");
					isSearch = true;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return isSearch;
	}
	
	/**
	 * Loads from preferences on demand if needed. Missing phones read as "", so an empty
	 * phoneNumber matches entries without one. Account and password default to "" here rather than
	 * "0".
	 */
	public static boolean searchLocalUserInfoByPhone(Activity mainActivity, String phoneNumber)
	{
		JSONObject json;
		String phone;
		boolean isSearch = false;
		int dataLen;
		try
		{
			if (null == sLocalUsers) {
				readLocalUser(mainActivity);
			}
			
			dataLen = sLocalUsers.length();
			// every matching entry is applied, so the last match wins
			for (int i = 0; i < dataLen; i++)
			{
				json = sLocalUsers.getJSONObject(i);
				phone = json.optString(PHONE_NUMBER);
				if (phone.equals(phoneNumber))
				{
					GarmeVikSDKBean.currentAccont =  json.optString(ACCOUNT_KEY, "");
					GarmeVikSDKBean.currentPassword = json.optString(PWD_KEY, "");
					GarmeVikSDKBean.currentPhoneNumber  = json.optString(PHONE_NUMBER, "0");
					GarmeVikSDKBean.currentIDCardName  = json.optString(ID_CARD_NAME, "0");
					GarmeVikSDKBean.currentIDCardNumber = json.optString(ID_CARD_NUMBER, "0");
					GarmeVikSDKBean.currentToken = json.optString(TOKEN, "0");
					isSearch = true;
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return isSearch;
	}
	
	
	
	public static void writeAutoLogin(Activity mainActivity, boolean isAutoLogin)
	{
		// The preference is written only when the value actually changes.
		if(sAutoLogin != isAutoLogin)
		{
			sAutoLogin = isAutoLogin;
			SharedPreferences.Editor ed = mainActivity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
			ed.putBoolean(AUTO_LOGIN_KEY, isAutoLogin);
			ed.commit();
		}
		
	}
	
	/**
	 * Unlike writeAutoLogin, this always writes, even when the value is unchanged;
	 * writeDeviceRegist does the same.
	 */
	public static void writeDeviceActivate(Activity mainActivity, boolean isActivate)
	{
		sDeviceActivate = isActivate;
		SharedPreferences.Editor ed = mainActivity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		ed.putBoolean(DEVICE_ACTIVE_KEY, isActivate);
		ed.commit();
	}
	
	public static void writeDeviceRegist(Activity mainActivity, boolean isRegist)
	{
		sDeviceRegist = isRegist;
		SharedPreferences.Editor ed = mainActivity.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
		ed.putBoolean(DEVICE_REGIST_KEY, isRegist);
		ed.commit();
	}
}
