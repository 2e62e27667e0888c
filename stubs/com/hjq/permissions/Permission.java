// Stand-in for the XXPermissions library (com.hjq.permissions.Permission): permission names.
package com.hjq.permissions;

import android.Manifest;

public final class Permission {

    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
}
