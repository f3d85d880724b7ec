/*
 * Keeps one process-wide profile of the user and refreshes it from the server. updateUserInfo
 * sends a GET to /api/v1/user-info through RestClient, copies birthday, head image, sex and
 * nickname from the reply into the held UserInfo, and takes the phone number from XYPreference. It
 * then reports to an optional OnUserInfoManager. clean drops cookies, sets the logout flag, clears
 * the stored header and swaps in a new empty profile.
 */
package com.dramevel.kooclassandroidmainsdk.data;

import com.alibaba.fastjson.JSONObject;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidcommonmodule.utils.CacheData;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.bean.UserInfo;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;

public class UserInfoManager {

    private static UserInfoManager instance = new UserInfoManager();
    /**
     * Starts as an empty profile, not null; its id stays null until setUserId, so isUserInfo
     * answers false until then.
     */
    private UserInfo userInfo = new UserInfo();

    public static UserInfoManager getInstance() {
        return instance;
    }

    /**
     * Returns the live object; clean replaces it, so a reference kept from before clean still
     * holds the old values.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    // 是否获得userinfo
    public boolean isUserInfo() {
        if (userInfo == null || userInfo.getId() == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Writes into the current profile only; after clean the id is gone and must be set again.
     */
    public void setUserId(String userId) {
        this.userInfo.setId(userId);
    }


    /**
     * The listener may be null; every callback below checks it before use.
     */
    public void updateUserInfo(OnUserInfoManager onUserInfoManager) {
        RestClient.builder()
                .url("/api/v1/user-info")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Any exception in this block, whether from parsing, copying fields or the
                        // listener's own onSuccess, lands in the catch and reports onError, so a
                        // throwing onSuccess also produces an onError.
                        try {
                            int code = ResponseParse.getCode(response);
                            // A nonzero code reaches the listener's onError with the reply's
                            // message.
                            if (code == 0) {
                                JSONObject jsonObject = ResponseParse.getDataObj(response);
                                // Fields are written one at a time into the shared profile; if a
                                // later line throws, the earlier fields stay changed.
                                userInfo.setDate(jsonObject.getString("birthday"));
                                userInfo.setHeadImg(jsonObject.getString("head_img"));
                                userInfo.setSex(jsonObject.getInteger("sex"));
                                userInfo.setNick(jsonObject.getString("nick_name"));
                                // The phone number comes from local preferences, not from the
                                // reply.
                                userInfo.setPhone(XYPreference.getMobile());

                                if (onUserInfoManager != null) {
                                    onUserInfoManager.onSuccess();
                                }
                            } else if (onUserInfoManager != null) {
                                onUserInfoManager.onError(ResponseParse.getMsg(response));
                            }
                        } catch (Exception e) {
                            if (onUserInfoManager != null) {
                                onUserInfoManager.onError(ResponseParse.getMsg(response));
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (onUserInfoManager != null) {
                            onUserInfoManager.onError(msg);
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        if (onUserInfoManager != null) {
                            // The failure callback carries no message, so the literal text
                            // onFailure is passed on instead.
                            onUserInfoManager.onError("onFailure");
                        }
                    }
                }).build()
                .get();
    }

    public interface OnUserInfoManager {
        void onSuccess();
        void onError(String msg);
    }

    public void clean() {
        //清除cookie
        if (RestClient.cookieStore != null) {
            RestClient.cookieStore.clear();
        }
        CacheData.isLogout = true;
        XYPreference.cleanHeader();
        // A new object rather than cleared fields, so callers holding the earlier result of
        // getUserInfo are not touched.
        userInfo = new UserInfo();
    }
}
