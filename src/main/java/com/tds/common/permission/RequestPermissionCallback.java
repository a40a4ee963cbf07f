package com.tds.common.permission;

import java.util.List;

/**
 * Result of a {@link TdsPermission} request.
 */
public interface RequestPermissionCallback {

    /**
     * @param allGranted true when every requested permission is granted
     * @param grantedList the granted permissions
     * @param deniedList the denied permissions
     */
    void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
}
