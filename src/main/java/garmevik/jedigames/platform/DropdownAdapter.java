/*
 * Supplies the rows of a dropdown list of saved accounts. Each row shows an account name and, when
 * one is present, a relative last-login time, and forwards taps to a DropdownListCallback. The
 * owner must call setData before the list is shown, since getCount reads the list directly, and
 * setCallback before rows are tapped. A choose tap passes the account and password, and a close
 * tap passes the account and row position for deletion. Layout and view IDs are looked up by name
 * through GarmeVikRESFinder using GarmeVikActivityLogin.sInstance, so that activity must exist
 * when rows are built.
 */
package garmevik.jedigames.platform;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

class DropdownAdapter extends BaseAdapter {
    private Context context;
    private List<AccountInfo> list;
    private LayoutInflater layoutInflater;
    private ImageView close ;
    private AppCompatTextView content,loginTimeTV ;
    private DropdownListCallback callback;

    public DropdownAdapter(Context context){
        this.context = context;
    }

    public void setData(List<AccountInfo> list){
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so an ID stays stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and overwrites close, content and loginTimeTV, so the
        // listeners below rely on the captured final values rather than on these fields.
        layoutInflater=  LayoutInflater.from(this.context);
        convertView = layoutInflater.inflate(
                GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance,
                        "layout","garmevik_list_row"),null);
        close = (ImageView)convertView.findViewById(
                GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance,
                        "id","garmevik_close_row"));
        final String editContent = list.get(position).getAccount() ;
        content = (AppCompatTextView)convertView.findViewById(
                GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance,
                        "id","garmevik_text_account"));
        loginTimeTV = (AppCompatTextView)convertView.findViewById(
                GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance,
                        "id","garmevik_tv_show_login_time"));
        RelativeLayout relativeLayout =(RelativeLayout)convertView.findViewById(
                GarmeVikRESFinder.getId(GarmeVikActivityLogin.sInstance,
                        "id","garmevik_rl_acc"));
        final String editPwd = list.get(position).getPwd();
        final String lastLoginTime = list.get(position).getLastLoginTime() ;
        content.setText(editContent);
        // The time label is left untouched when the saved login time is null or empty.
        if(!TextUtils.isEmpty(lastLoginTime)){
            loginTimeTV.setText("上次登陆时间："+ GarmeVikFormatCurrentData.getTimeRange(lastLoginTime));
        }
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 callback.chooseCallback(editContent,editPwd);
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exceptions from deleteCallback, including the one thrown when no callback has
                // been set, are caught, and the tap then does nothing.
                try{
                     callback.deleteCallback(editContent,position);
                }catch (Exception e){
                    return;
                }
            }
        });
        return convertView ;
    }

    public void setCallback(DropdownListCallback callback) {
        this.callback = callback;
    }
}
