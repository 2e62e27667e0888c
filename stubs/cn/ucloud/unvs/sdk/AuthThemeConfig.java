// Stand-in for the operator one-key login SDK (cn.ucloud.unvs.sdk): the look of the auth page (its
// content view and its size as a dialog), made by its Builder and given to
// UnvsManager.setAuthThemeConfigure.
package cn.ucloud.unvs.sdk;

import android.view.View;
import android.view.ViewGroup;

public class AuthThemeConfig {

    final View contentView;
    final int dialogWidth;
    final int dialogHeight;

    private AuthThemeConfig(Builder builder) {
        contentView = builder.contentView;
        dialogWidth = builder.dialogWidth;
        dialogHeight = builder.dialogHeight;
    }

    public static class Builder {

        private View contentView;
        private int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        private int dialogHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        public Builder setAuthContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /** Shows the auth page as a dialog of this size in pixels. */
        public Builder setDialogSize(int width, int height) {
            this.dialogWidth = width;
            this.dialogHeight = height;
            return this;
        }

        public AuthThemeConfig build() {
            return new AuthThemeConfig(this);
        }
    }
}
