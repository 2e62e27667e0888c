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

    private AppIdsUpdater _listener = null;

    public GarmeVikMiitHelper(AppIdsUpdater callback){
        _listener = callback;
    }

    public void getDeviceIds(Context cxt){

        long timeCost = System.currentTimeMillis();
        int errCode = CallFromReflect(cxt);
        timeCost = System.currentTimeMillis() - timeCost;

        Log.d(getClass().getSimpleName(), "return value: " + String.valueOf(errCode));
    }

    private int CallFromReflect(Context ctx){
        return MdidSdkHelper.InitSdk(ctx, true, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {

        if (_supplier == null)
        {
            return ;
        }

        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();
        GarmeVikSDKBean.oaid = oaid;
        GarmeVikSDKBean.vaid = vaid;
        GarmeVikSDKBean.aaid = aaid;

        String idstr = "support: " + (isSupport ? "true" : "false") + "\n"
                + "OAID: " + oaid + "\n"
                + "VAID: " + vaid + "\n"
                + "AAID: " + aaid + "\n";


        if (_listener != null){
            _listener.OnIdsAvalid(idstr);
        }
    }
}
