/*
 * The work happens in onCreate, once per process and before any activity starts, so the bean
 * fields are set before activity code reads them. The manifest must name this class, or a
 * subclass, as the application for any of this to run.
 */
package garmevik.jedigames.platform;

import android.app.Application;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Application base of the app: reads the channel configuration (/META-INF/channel.properties on
 * the class path) into GarmeVikSDKBean. Missing file or keys leave the fields null.
 */
public class GarmeVikApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The leading slash makes the lookup start at the class-path root rather than relative to
        // this package.
        InputStream in = GarmeVikApplication.class.getResourceAsStream("/META-INF/channel.properties");
        if (in == null) {
            return;
        }
        try {
            Properties props = new Properties();
            props.load(in);
            // getProperty gives null for a key absent from the file.
            GarmeVikSDKBean.appKey = props.getProperty("app_key");
            GarmeVikSDKBean.gameID = props.getProperty("game_id");
            GarmeVikSDKBean.unvsId = props.getProperty("unvs_id");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream whether load succeeded or threw.
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
