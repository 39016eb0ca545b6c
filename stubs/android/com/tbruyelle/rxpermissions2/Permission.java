// Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions2.Permission): a small working
// replacement of the called members only.
package com.tbruyelle.rxpermissions2;

/**
 * The outcome of one requested permission.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    /**
     * True when denied and the platform would still show the request dialog again; false when
     * denied with "never ask again" (or granted).
     */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
