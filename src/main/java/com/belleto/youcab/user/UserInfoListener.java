/*
 * Callbacks UserManager invokes when a user info refresh succeeds or fails.
 */
package com.belleto.youcab.user;

import com.belleto.youcab.api.model.UserInfo;

public interface UserInfoListener {
    void onUserInfoUpdateSuccess(UserInfo userInfo);

    void onUserInfoUpdateFail(String error);
}
