/*
 * Keeps one saved login (account, user ID and token) in a private SharedPreferences file, where a
 * new save overwrites the previous one. Each method opens the preferences on first use and caches
 * them in a static field. getTokenUser gives the saved login back only when all three values are
 * present. deleteToken blanks all three values, but only if the caller's token matches the stored
 * one.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GarmeVikLoginTokenUser {

    private static String name = "userTokenLogin";
    private static SharedPreferences sharedPreferences;

    public static void saveTokenUser(Context context, String account, String id, String token) {

        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("account", account);
        editor.putString("userId", id);
        editor.putString("token", token);

        // apply() writes to disk in the background, and reads through the cached instance see the
        // new values at once.
        editor.apply();
    }

    public static Map<String, String> getTokenUser(Context context) {

        Map<String, String> user = new HashMap<>();

        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        String account = sharedPreferences.getString("account", "");
        String userId = sharedPreferences.getString("userId", "");
        String token = sharedPreferences.getString("token", "");

        // Any missing or empty value returns null rather than a partial map, so callers must check
        // for null.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return null;
        }
        user.put("account", account);
        user.put("userId", userId);
        user.put("token", token);
        return user;
    }

    public static void deleteToken(Context context, String tokenLogin) {

        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        Log.d("GarmeVikLoginTokenUser", "deleteToken====>>>>");
        sharedPreferences. getString("account", "");
        sharedPreferences. getString("userId", "");
        String token = sharedPreferences. getString("token","");
        Log.d("GarmeVikLoginTokenUser", "token stored====>>>>"+!TextUtils.isEmpty(token));
        // The stored token defaults to "", so this never throws. A null tokenLogin never matches,
        // and an empty tokenLogin matches an empty store.
        if(token.equals(tokenLogin)) {
            Log.d("GarmeVikLoginTokenUser", "delete");
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The keys are set to empty strings rather than removed, which getTokenUser treats the
            // same as absent.
            editor.putString("account", "");
            editor.putString("userId", "");
            editor.putString("token","");

            editor.apply();
        }
    }
}
