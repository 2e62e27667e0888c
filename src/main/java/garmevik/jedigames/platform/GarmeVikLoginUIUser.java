/*
 * Keeps the remembered accounts as a JSON array in the static sLocalUsers and mirrors it as one
 * string in the Activity's private preferences. The same preferences also hold the auto-login
 * flag, the device activation and registration flags, and the last logged-in account name.
 * readLocalUser must run first: it loads the array and fills GarmeVikSDKBean's last-login account,
 * password and token, which the write, delete, update and search methods rely on. Every change
 * edits the in-memory array first and then rewrites the whole array to storage through
 * saveLocalUser. Activity.getPreferences is scoped to the calling Activity's class, so callers
 * must pass the same kind of Activity to read back what was written.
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

public class GarmeVikLoginUIUser {


	/**
	 * Field names inside each account object of the stored array; ACCOUNT_KEY is the field every
	 * lookup matches on.
	 */
	static final String ACCOUNT_KEY = "account" ;
	static final String USER_ID = "userId" ;
	static final String PWD_KEY = "pwd" ;
	static final String TOKEN = "token" ;
	static final String LAST_LOGIN_TIME = "last_login_time" ;
	/**
	 * Top-level preference keys, stored beside the serialized account array rather than inside it.
	 */
	static final String AUTO_LOGIN_KEY = "autoLogin" ;
    private static final String ACCOUNTS_INFO_KEY = "userAccountsInfo" ;
    static final String LAST_LOGIN_KEY = "lastLogin" ;
	static final String DEVICE_ACTIVE_KEY = "deviceActivate" ;
	static final String DEVICE_REGIST_KEY = "deviceRegist" ;
	
	/**
	 * Optional per-account fields, read with optString so entries saved without them yield an
	 * empty string.
	 */
	static final String PHONE_NUMBER = "phone_number" ;
	static final String ID_CARD_NAME = "id_card_name" ;
	static final String ID_CARD_NUMBER = "id_card_number" ;
	
	
	
	/**
	 * In-memory copies of the device flags; readLocalSetting loads them, and the write methods set
	 * them before committing.
	 */
	static boolean sDeviceActivate ;
	static boolean sDeviceRegist ;
	/**
	 * Starts true, the same default readLocalSetting uses when nothing has been stored yet.
	 */
	public static boolean sAutoLogin = true ;
	// locally stored accounts, one JSON object per account
	static JSONArray sLocalUsers ;

	/**
	 * Copies the scalar settings into the static fields. A last-login account already set in
	 * memory is kept; only an empty one is replaced from storage, possibly with null.
	 */
	static void readLocalSetting(
			SharedPreferences account ) {
		sAutoLogin = account.getBoolean(
				AUTO_LOGIN_KEY,
				true );
		if( TextUtils
				.isEmpty( GarmeVikSDKBean.sLastLoginAccount ) ) {
			GarmeVikSDKBean.sLastLoginAccount = account
					.getString(
							LAST_LOGIN_KEY,
							null );
		}
		sDeviceActivate = account.getBoolean(
				DEVICE_ACTIVE_KEY,
				false );
		sDeviceRegist = account.getBoolean(
				DEVICE_REGIST_KEY,
				false );
	}

	/**
	 * Returns true when the parsed array has at least one entry. If an item fails after the length
	 * was read, the catch runs but true is still returned. With a remembered last account, its
	 * password and token are copied from the matching entry; without one, entry 0 becomes the last
	 * account.
	 */
	public static boolean readLocalUser(
			Activity a ) {
		boolean ret = false ;
		SharedPreferences account = a
				.getPreferences(
						Context.MODE_PRIVATE );
		readLocalSetting( account );
		String accountsInfo = account.getString(
				ACCOUNTS_INFO_KEY, "" );
		int itemCount = 0 ;

		try {
			// An empty string means nothing is stored yet; parsing it would throw, so a fresh
			// empty array is used instead.
			if( !accountsInfo.equals( "" ) ) {
				sLocalUsers = new JSONArray(
						accountsInfo );
			} else {
				sLocalUsers = new JSONArray();
			}

			itemCount = sLocalUsers.length();
			if( itemCount > 0 ) {
				// Linear search by name; if nothing matches, the last-login password and token
				// keep whatever values they already had.
				if( null != GarmeVikSDKBean.sLastLoginAccount ) {
					for( int i = 0 ; i < itemCount ; i++ ) {
						String name = ( ( JSONObject ) sLocalUsers
								.get( i ) ).getString(
								ACCOUNT_KEY );
						if( GarmeVikSDKBean.sLastLoginAccount.equals( name ) ) {
							GarmeVikSDKBean.sLastLoginPwd = ( ( JSONObject ) sLocalUsers
									.get( i ) )
									.optString( PWD_KEY );

							GarmeVikSDKBean.sLastToken = ( ( JSONObject ) sLocalUsers
									.get( i ) )
									.optString( TOKEN );
							break;
						}
					}
				} else {
					// No remembered name, so this falls back to entry 0, the earliest stored one,
					// since new accounts are appended at the end.
					GarmeVikSDKBean.sLastLoginAccount = ( ( JSONObject ) sLocalUsers
							.get( 0 ) )
							.getString(
									ACCOUNT_KEY );
					GarmeVikSDKBean.sLastLoginPwd = ( ( JSONObject ) sLocalUsers
							.get( 0 ) )
							.optString( PWD_KEY );
					GarmeVikSDKBean.sLastToken = ( ( JSONObject ) sLocalUsers
							.get( 0 ) )
							.optString( TOKEN );
				}
			}
			Log.d( "xvc",
					"sLastLoginAccount ="
							+ GarmeVikSDKBean.sLastLoginAccount );
		} catch ( JSONException e ) {
			e.printStackTrace();
			ret = false;
		}
		// Checked after the catch, so a failure on a later entry still reports true when the array
		// itself had items.
		if( itemCount > 0 ) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Serializes the whole in-memory array and overwrites the stored string; commit writes
	 * synchronously, so the data is stored when this returns.
	 */
	private static void saveLocalUser(
			Activity a ) {
		String accountsInfo = sLocalUsers
				.toString();
		SharedPreferences account = a
				.getPreferences(
						Context.MODE_PRIVATE );
		SharedPreferences.Editor edit = account
				.edit();
		edit.putString(
				ACCOUNTS_INFO_KEY,
				accountsInfo );
		edit.commit();
	}

	/*
	 * 保存最后登入的登陆账号
	 */
	public static void writeLastLogin(
			Activity a,
			String name ) {
		// Memory is set before storage so the later name comparison in writeLocalUser sees the new
		// account.
		GarmeVikSDKBean.sLastLoginAccount = name;
		SharedPreferences account = a
				.getPreferences(
						Context.MODE_PRIVATE );
		SharedPreferences.Editor edit = account
				.edit();
		edit.putString(
				LAST_LOGIN_KEY,
				name );
		edit.commit();
	}

	public static void writeAutoLogin(
			Activity a,
			boolean autoLogin ) {
		// Skips the write when nothing changed; this relies on sAutoLogin already matching
		// storage, which readLocalSetting ensures.
		if( sAutoLogin != autoLogin ) {
			sAutoLogin = autoLogin;
			SharedPreferences account = a
					.getPreferences(
							Context.MODE_PRIVATE );
			SharedPreferences.Editor edit = account
					.edit();
			edit.putBoolean(
					AUTO_LOGIN_KEY,
					autoLogin );
			edit.commit();
		}
	}

	public static void writeDeviceActivate(
			Activity a,
			boolean active ) {
		sDeviceActivate = active;
		SharedPreferences account = a
				.getPreferences(
						Context.MODE_PRIVATE );
		SharedPreferences.Editor edit = account
				.edit();
		edit.putBoolean(
				DEVICE_ACTIVE_KEY,
				active );
		edit.commit();
	}

	public static void writeDeviceRegist(
			Activity a,
			boolean regist ) {
		sDeviceRegist = regist;
		SharedPreferences account = a
				.getPreferences(
						Context.MODE_PRIVATE );
		SharedPreferences.Editor edit = account
				.edit();
		edit.putBoolean(
				DEVICE_REGIST_KEY,
				regist );
		edit.commit();
	}

	// check if the deleting account is last login account
	public static void checkDeleteIsLastAccount(
			Activity a,
			String name ) {
		SharedPreferences account = a
				.getPreferences(
						Context.MODE_PRIVATE );
		// Reloads settings so the comparison uses the stored name; only the stored key is removed,
		// while the in-memory GarmeVikSDKBean value stays as it was.
		GarmeVikLoginUIUser.readLocalSetting( account );
		if( GarmeVikSDKBean.sLastLoginAccount.equals( name ) ) {
			SharedPreferences.Editor edit = account
					.edit();
			edit.remove( LAST_LOGIN_KEY );
			edit.commit();
		}
	}

	/**
	 * Rebuilds the array without any entry whose account equals name, so duplicates are all
	 * dropped, and saves only if something was removed. An entry that throws while being read is
	 * not copied, so it also leaves the in-memory array.
	 */
	public static void delLocalUser(
			Activity a,
			String name ) {

		int count = sLocalUsers.length();
		boolean needWritePref = false;
		JSONArray jsonArray = new JSONArray();

		for( int i = 0 ; i < count ; i++ ) {
			try {
				JSONObject itemInfo = sLocalUsers
						.getJSONObject( i );
				String account = ( String ) itemInfo
						.get( ACCOUNT_KEY );
				if( !account.equals( name ) ) {
					jsonArray.put( itemInfo );
				} else {
					needWritePref = true;
				}
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
		sLocalUsers = jsonArray;
		if( needWritePref )
			saveLocalUser( a );
	}
	
	/**
	 * 删除本地所有玩家信息
	 */
	public static void deleAllLoacalUesr(Activity a){
		// Replaces the array and persists it immediately, but leaves the last-login settings
		// untouched.
		sLocalUsers = new JSONArray();
		saveLocalUser( a );
		
	}

	/**
	 * Inserts or refreshes one account after a login, then makes it the last-login account in
	 * memory and storage. Example: a first login with a new name and no last account stores the
	 * name through writeLastLogin, finds no match, appends an object with all eight fields and
	 * saves.
	 */
	public static void writeLocalUser(
			Activity a,
			String userName,
			String pwd,
			String last_login_time,
			String phone_number,
			String id_card_number,
			String id_card_name,
			String token,
			String userId ) {
		// Seeds the last-login values before the loop, so the name comparison near the end has
		// something to compare.
		if( GarmeVikSDKBean.sLastLoginAccount == null )
		{
			writeLastLogin( a, userName );
			GarmeVikSDKBean.sLastLoginPwd = pwd;
			GarmeVikSDKBean.sLastToken = token;
		}
		
		boolean found = false;
		boolean isChanged = false;
		try 
		{
			int itemCount = sLocalUsers.length();			
			for(int i = 0; i < itemCount; i ++)
			{
				JSONObject itemInfo = sLocalUsers.getJSONObject(i);
				String account = (String)itemInfo.get(ACCOUNT_KEY);
				// Account and password are read with get, so an entry missing either throws. That
				// ends the loop and skips both the append and, unless a change was already
				// flagged, the save.
				String oldPwd = (String)itemInfo.get(PWD_KEY);
				String oldPhoneNumber = itemInfo.optString(PHONE_NUMBER);
				String oldIdName = itemInfo.optString(ID_CARD_NAME);
				String oldIdNumber = itemInfo.optString(ID_CARD_NUMBER);
				
				String oldUserId = itemInfo.optString(USER_ID);
				
				// Token and login time may be absent from an entry, so they stay null; the change
				// test checks emptiness before calling equals on them.
				String item_token = null;
	            if (itemInfo.has(TOKEN))
	            {
	                item_token = (String) itemInfo.get(TOKEN);
	            }
	            String last_login_item_time = null;
	            if(itemInfo.has(LAST_LOGIN_TIME))
	            {
	            	last_login_item_time = (String)itemInfo.get(LAST_LOGIN_TIME);
	            }
	            
				if(account.equals(userName))
				{
					Log.d("XCC", "myToken empty ="+ TextUtils.isEmpty(item_token) );
					Log.d("XCC", "token empty ="+ TextUtils.isEmpty(token) );
					Log.d("XCC", "myLastLoginTime ="+last_login_item_time);
					Log.d("XCC", "lastLoginTime ="+last_login_time);
					//如果token和last_login_item_time都相同,并且密码，phone_number,id_card_name,id_card_number都没有变，则不需要更新
					if(!oldPwd.equals(pwd)||TextUtils.isEmpty(item_token)||TextUtils.isEmpty(last_login_item_time)||!item_token.equals(token)||!last_login_item_time.equals(last_login_time)||!oldPhoneNumber.equals(phone_number)||!oldIdName.equals(id_card_name)||!oldIdNumber.equals(id_card_number))
					{
						// Any differing field rewrites them all at once; the user id is written
						// back with its own stored value, so an existing entry never takes the
						// userId argument.
						isChanged = true;
						itemInfo.put(USER_ID, oldUserId);	
						itemInfo.put(PWD_KEY, pwd);
						
						//更新最后一次登陆的token和有效时间
						itemInfo.put(TOKEN, token);
						itemInfo.put(LAST_LOGIN_TIME, last_login_time);
						itemInfo.put(PHONE_NUMBER, phone_number);
						itemInfo.put(ID_CARD_NAME, id_card_name);
						itemInfo.put(ID_CARD_NUMBER, id_card_number);
					}
					// Names are treated as unique: the first match ends the search.
					found = true;
					//结束循环
					break;
				}
			}
			
				// Unmatched names are appended at the end, which keeps the earliest stored account
				// at index 0.
				if(!found)
				{
					isChanged = true;
					JSONObject itemInfo = new JSONObject();
					itemInfo.put(ACCOUNT_KEY, userName);
					itemInfo.put(USER_ID, userId);
					itemInfo.put(PWD_KEY, pwd);						
					itemInfo.put(TOKEN, token);
					itemInfo.put(LAST_LOGIN_TIME, last_login_time);
					itemInfo.put(PHONE_NUMBER, phone_number);
					itemInfo.put(ID_CARD_NAME, id_card_name);
					itemInfo.put(ID_CARD_NUMBER, id_card_number);
					
					sLocalUsers.put(itemInfo);
				}
			
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		// Storage is rewritten only when something changed, so a repeated login with identical
		// data causes no write.
		if(isChanged)
			saveLocalUser(a);
		
		// Switches the remembered account when a different user logs in; the password and token
		// are then overwritten unconditionally.
		if(!GarmeVikSDKBean.sLastLoginAccount.equals(userName))
		{
			writeLastLogin(a , userName);
		}
		GarmeVikSDKBean.sLastLoginPwd = pwd;
		GarmeVikSDKBean.sLastToken = token;
	}

	/*
	 * 更新玩家的某项本地信息
	 */
	public static void updateLocalUserInfo(
			Activity a,
			String account,
			String key,
			String value ) {
		try {
			int numUser = sLocalUsers.length();
			boolean isChange = false;
			// Unlike writeLocalUser, this does not stop at the first match, so every entry with
			// that account name gets the key set; key may be any string, including one of the
			// field names above.
			for( int i = 0 ; i < numUser ; i++ ) {
				JSONObject accountInfo = sLocalUsers
						.getJSONObject( i );
				if( ( ( String ) accountInfo
						.get( ACCOUNT_KEY ) )
						.equals( account ) ) {
					accountInfo.put( key,
							value );
					isChange = true;
				}
			}
			if( isChange ) {
				saveLocalUser( a );
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
	}
	
	//在sLocalUsers中查找当前account，并更新GarmeVikSDKBean中的current*变量
	public static boolean searchLocalUserInfo(
			Activity a,
			String currentAccont ) {
		boolean isFind = false;
		try {
			// Lazily loads the array if nothing has been read yet, which also refreshes the
			// last-login fields as a side effect.
			if( null == sLocalUsers ) {
				Log.d( "garmevik",
						"sLocalUsers 为空" );
				readLocalUser( a );
			}
			int numUser = sLocalUsers.length();
			
			for( int i = 0 ; i < numUser ; i++ ) {
				JSONObject accountInfo = sLocalUsers.getJSONObject( i );
				if( ( ( String ) accountInfo
						.get( ACCOUNT_KEY ) )
						.equals( currentAccont ) ) {
					GarmeVikSDKBean.currentAccont = currentAccont;
					Log.d( "garmevik",
								"account search current account====>>>>"
										+ GarmeVikSDKBean.currentAccont );
					// Missing fields fall back to "0" rather than empty. If several entries match,
					// the last one wins because the loop does not break.
					GarmeVikSDKBean.currentUserId = accountInfo
							.optString( USER_ID,
									"0" );

					GarmeVikSDKBean.currentPassword = accountInfo
							.optString( PWD_KEY,
									"0" );

					GarmeVikSDKBean.currentPhoneNumber = accountInfo
							.optString( PHONE_NUMBER,
									"0" );
					GarmeVikSDKBean.currentIDCardName = accountInfo
							.optString( ID_CARD_NAME,
									"0" );
					GarmeVikSDKBean.currentIDCardNumber = accountInfo
							.optString( ID_CARD_NUMBER,
									"0" );
					GarmeVikSDKBean.currentToken = accountInfo
							.optString( TOKEN,
									"0" );
					isFind = true;
				}

			}
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return isFind;
	}
}
