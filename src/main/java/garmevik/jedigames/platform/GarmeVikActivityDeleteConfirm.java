/*
 * Shows a full-screen second-confirmation dialog that the back key and outside taps cannot close,
 * so a button tap is the only way out. Each button calls the matching method of the caller's
 * GarmeVikDialogTipsCallback and then dismisses itself. The dialog holds no state of its own
 * beyond that callback.
 */
package garmevik.jedigames.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 再次确认删除弹框
 */

public class GarmeVikActivityDeleteConfirm extends Dialog {

    private AppCompatTextView tvCancel,tvConfirm;
    private Activity sInstance;
    /**
     * Not null-checked; a null callback makes either button throw NullPointerException before
     * dismiss runs.
     */
    private GarmeVikDialogTipsCallback dialogTipsCallback;

    public GarmeVikActivityDeleteConfirm(Context context, GarmeVikDialogTipsCallback dialogTipsCallback) {
        super(context, GarmeVikRESFinder.getId(context, "style", "garmevik_ui_doalog"));
        sInstance = (Activity) context;
        this.dialogTipsCallback = dialogTipsCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GarmeVikRESFinder.getId(sInstance,"layout","garmevik_dialog_dele_confirm"));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setCancelable(false);

        tvConfirm = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_confirm"));
        tvCancel = findViewById(GarmeVikRESFinder.getId(sInstance,"id","garmevik_cancel"));

        tvConfirm.setOnClickListener(new confirmListener());
        tvCancel.setOnClickListener(new cancelListener());
    }

    private class cancelListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            dialogTipsCallback.onCancel();
            dismiss();
        }
    }

    private class confirmListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The callback runs before dismiss, so any dialog it opens appears while this one is
            // still showing.
            dialogTipsCallback.onConfirm();
            dismiss();
        }
    }
}
