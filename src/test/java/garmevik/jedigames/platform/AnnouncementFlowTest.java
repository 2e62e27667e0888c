/*
 * Checks when the announcement board appears in the login flow. setUp turns announcements on in
 * SdkServerStandIn and clears the static flags that init and the board rely on, so each test
 * fetches and shows the board afresh. One test waits for the announcements before doLogin and
 * ticks the not-today box. The other makes them arrive after doLogin and checks that the board
 * sits between guest registration and the login callback.
 */
package garmevik.jedigames.platform;

import static com.calnelia.survivordangerzone.TestSupport.dialog;
import static com.calnelia.survivordangerzone.TestSupport.startServer;
import static com.calnelia.survivordangerzone.TestSupport.view;
import static com.calnelia.survivordangerzone.TestSupport.waitFor;
import static com.calnelia.survivordangerzone.TestSupport.waitForDialog;
import static garmevik.jedigames.platform.LoginSteps.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServerStandIn;

/** The server's announcements: before login (with the "not today" box) and after the login callback. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementFlowTest {

    @Before
    public void setUp() {
        startServer();
        SdkServerStandIn.noticeOn = true;
        SdkServerStandIn.floatUrl = "";
        // init fetches the announcements once a process and shows them once a process.
        GarmeVikPlatform.isInited = false;
        GarmeVikSDKBean.announcements = null;
        GarmeVikSDKBean.hasShowAnnouncement = false;
    }

    @Test
    public void announcementBeforeLoginRemembersNotToday() throws Exception {
        Activity activity = startPlatform();
        // The announcements must be fetched before doLogin, so the board is shown ahead of the
        // entrance.
        assertTrue(waitFor(() -> GarmeVikSDKBean.announcements != null));
        GarmeVikPlatform.getInstance().doLogin(new Login());

        Dialog board = waitForDialog(GarmeVikActivityAnnouncement.class);
        assertEquals("更新公告", text(board, "garmevik_content_title"));
        CheckBox notToday = view(board, "garmevik_checkbox");
        assertFalse(notToday.isChecked());
        notToday.performClick();
        // Ticking the box stores GarmeVikUtil.getTimesnight() under TIME_RECORD/night_time. The 0L
        // default makes a missing record fail the comparison.
        assertEquals(GarmeVikUtil.getTimesnight(), (long) GarmeVikUtil.getParam(activity, "TIME_RECORD", "night_time", 0L));
        click(board, "garmevik_next");
        assertFalse(board.isShowing());
        // Closing the board leads on to the entrance.
        assertNotNull(waitForDialog(GarmeVikActivityEntrance.class));
    }

    @Test
    public void announcementArrivingAfterDoLoginShowsBeforeTheLoginCallback() throws Exception {
        Login login = new Login();
        // The server answers init's announcement request only once doLogin has looked for it.
        synchronized (SdkServerStandIn.class) {
            startPlatform();
            GarmeVikPlatform.getInstance().doLogin(login);
        }
        assertNotNull(waitForDialog(GarmeVikActivityEntrance.class));
        assertTrue(waitFor(() -> GarmeVikSDKBean.announcements != null));
        guestRegister();

        Dialog board = waitForDialog(GarmeVikActivityAnnouncement.class);
        assertEquals("更新公告", text(board, "garmevik_content_title"));
        // While the board is up the callback has not fired, so userId is still null. It is set
        // only after next is clicked.
        assertNull(login.userId);
        click(board, "garmevik_next");
        assertTrue(waitFor(() -> login.userId != null));
        // No dialog may remain once the callback has arrived.
        assertNull(dialog());
    }
}
