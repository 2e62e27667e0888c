/*
 * Drives the phone-login store only through its static methods and checks the results in three
 * places: the last-login statics that readLocalUser fills, the current* statics that the searches
 * fill, and the raw JSON array kept under "userAccountsInfo" in the "garmevik_phone_login"
 * preferences. One test writes three entries, two of them for the same account, then moves one
 * account to another phone, reads back, searches by phone and by account, and finally deletes an
 * account.
 */
package garmevik.jedigames.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone-login store: what is written comes back in a fresh read and through the searches. */
@RunWith(RobolectricTestRunner.class)
public class GarmeVikPhoneLocalUserTest {

    @Test
    public void storeKeepsUpdatesAndDropsAccounts() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // A new activity has nothing stored yet, so the read reports false.
        assertFalse(GarmeVikPhoneLocalUser.readLocalUser(a));
        GarmeVikPhoneLocalUser.writeLocalUser(a, "u1", "p1", "t1", "13800000000", "id1", "n1", "k1");
        GarmeVikPhoneLocalUser.writeLocalUser(a, "u2", "p2", "t2", "13800000000", "id2", "n2", "k2");
        // This writes account u2 again with a new password and token. The count of 2 checked below
        // shows that it replaces the earlier u2 entry rather than adding a third.
        GarmeVikPhoneLocalUser.writeLocalUser(a, "u2", "p3", "t3", "13800000000", "id2", "n2", "k3");
        // Both stored accounts share this phone at this point. The search picks u2, the account
        // written last for that phone.
        assertTrue(GarmeVikPhoneLocalUser.searchLocalUserInfoByPhone(a, "13800000000"));
        assertEquals("u2 p3 n2 id2 k3", current());
        // This moves u1 to its own phone through the "phone_number" field, so from here each phone
        // maps to one account.
        GarmeVikPhoneLocalUser.updateLocalUserInfo(a, "u1", "phone_number", "13900000000");
        assertEquals(2, stored(a));

        // The last-login values come from u2, the entry written last, with the password and token
        // of its rewrite.
        freshRead(a);
        assertEquals("u2", GarmeVikSDKBean.sLastLoginAccount);
        assertEquals("p3", GarmeVikSDKBean.sLastLoginPwd);
        assertEquals("k3", GarmeVikSDKBean.sLastToken);
        assertEquals("13800000000", GarmeVikSDKBean.sLastPhoneNumber);

        assertTrue(GarmeVikPhoneLocalUser.searchLocalUserInfoByPhone(a, "13900000000"));
        assertEquals("u1 p1 n1 id1 k1", current());
        assertTrue(GarmeVikPhoneLocalUser.searchLocalUserInfo(a, "u2"));
        assertEquals("u2 p3 n2 id2 k3", current());

        // After the deletion a fresh read still succeeds from u1 alone, and neither search finds
        // u2 any more.
        GarmeVikPhoneLocalUser.delLocalUser(a, "u2");
        freshRead(a);
        assertEquals(1, stored(a));
        assertFalse(GarmeVikPhoneLocalUser.searchLocalUserInfoByPhone(a, "13800000000"));
        assertFalse(GarmeVikPhoneLocalUser.searchLocalUserInfo(a, "u2"));
        assertTrue(GarmeVikPhoneLocalUser.searchLocalUserInfo(a, "u1"));
    }

    /**
     * Clears the account, password and token first, so the checks that follow prove that
     * readLocalUser filled them in again.
     */
    private static void freshRead(Activity a) {
        GarmeVikSDKBean.sLastLoginAccount = GarmeVikSDKBean.sLastLoginPwd = GarmeVikSDKBean.sLastToken = null;
        assertTrue(GarmeVikPhoneLocalUser.readLocalUser(a));
    }

    private static int stored(Activity a) throws Exception {
        // Counts the entries straight from the stored preference. The empty default makes
        // JSONArray throw, so a missing key fails the test instead of counting as zero.
        return new JSONArray(a.getSharedPreferences("garmevik_phone_login", 0).getString("userAccountsInfo", "")).length();
    }

    private static String current() {
        // Joins account, password, ID-card name, ID-card number and token in that order. A write
        // of ("u2", "p3", "t3", phone, "id2", "n2", "k3") therefore reads back as "u2 p3 n2 id2
        // k3", with the t argument absent.
        return GarmeVikSDKBean.currentAccont + " " + GarmeVikSDKBean.currentPassword + " " + GarmeVikSDKBean.currentIDCardName
                + " " + GarmeVikSDKBean.currentIDCardNumber + " " + GarmeVikSDKBean.currentToken;
    }
}
