package jedi.cabbagesdk.module.view;

import static com.calnelia.survivordangerzone.TestSupport.launch;
import static com.calnelia.survivordangerzone.TestSupport.view;
import static com.calnelia.survivordangerzone.TestSupport.waitFor;
import static com.calnelia.survivordangerzone.TestSupport.waitForDialog;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calnelia.survivordangerzone.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServerStandIn;

/**
 * The launch with the server stand-in answering the start-up request.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentToAvtivityServerTest {

    @Before
    public void setUp() {
        TestSupport.startServer();
    }

    @Test
    public void serverPolicySwitchShowsTheDialogAgainAfterAgreement() {
        // A start-up reply without is_policy_show still leads on to the dialog.
        SdkServerStandIn.policyShow = null;
        IntentToAvtivity first = launch();
        view(waitForDialog(CabbagePrivacyDialog.class), "cbg_btn_agree").performClick();
        IntentToAvtivityTest.assertGameOpened(first);
        assertTrue(waitFor(() -> SdkServerStandIn.served() == 1));
        // Agreed: only the server's is_policy_show "1" brings the dialog back.

        SdkServerStandIn.policyShow = "1";
        IntentToAvtivity second = launch();
        assertNotNull(waitForDialog(CabbagePrivacyDialog.class));
        assertTrue(waitFor(() -> SdkServerStandIn.served() == 2));
        // The second launch starts nothing: with the dialog shown again, the game waits for a new
        // agreement despite the earlier one.
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
