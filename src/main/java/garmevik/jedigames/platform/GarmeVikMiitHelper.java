/*
 * Asks the MdidSdkHelper library for the device identifiers and hands them back asynchronously.
 * getDeviceIds starts the SDK with this object as its listener and only logs the returned code.
 * OnSupport stores the OAID, VAID and AAID in GarmeVikSDKBean, then passes a readable summary to
 * the optional AppIdsUpdater. The static fields are filled only when OnSupport receives a non-null
 * supplier.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class GarmeVikMiitHelper implements IIdentifierListener
{
    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    private AppIdsUpdater listener = null;

    public GarmeVikMiitHelper(AppIdsUpdater callback){
        listener = callback;
    }

    public void getDeviceIds(Context cxt){

        int errCode = initSdk(cxt);

        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(errCode));
    }

    private int initSdk(Context ctx){
        return MdidSdkHelper.InitSdk(ctx, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {

        // A null supplier leaves the stored ids unchanged and the listener uncalled.
        if (supplier == null)
        {
            return ;
        }

        String oaid = supplier.getOAID();
        String vaid = supplier.getVAID();
        String aaid = supplier.getAAID();
        GarmeVikSDKBean.oaid = oaid;
        GarmeVikSDKBean.vaid = vaid;
        GarmeVikSDKBean.aaid = aaid;

        String idstr = "support: " + (isSupport ? "true" : "false") + "\n"
                + "OAID: " + oaid + "\n"
                + "VAID: " + vaid + "\n"
                + "AAID: " + aaid + "\n";


        if (listener != null){
            listener.OnIdsAvalid(idstr);
        }
    }
}
