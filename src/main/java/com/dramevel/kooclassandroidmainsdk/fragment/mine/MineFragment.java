/*
 * Fills the profile rows from UserInfoManager each time the tab resumes, after asking it to
 * refresh the user's info; until that answers, the rows keep what they showed before. The
 * change-password and sign-out buttons only navigate through RouterUtils, and nothing here clears
 * the session.
 */
package com.dramevel.kooclassandroidmainsdk.fragment.mine;

import android.view.View;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.fragment.BaseFragment;
import com.dramevel.kooclassandroidmainsdk.bean.UserInfo;
import com.dramevel.kooclassandroidmainsdk.data.UserInfoManager;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;
import com.dramevel.kooclassandroidmainsdk.view.ItemSettingsImgArrowView;
import com.dramevel.kooclassandroidmainsdk.view.ItemSettingsValueArrowView;

/**
 * The "我的" tab: the signed-in user's head image, nick name and phone, changing the password,
 * and signing out (back to the login screen).
 */
public class MineFragment extends BaseFragment {
    private ItemSettingsImgArrowView headItem;
    private ItemSettingsValueArrowView nickItem;
    private ItemSettingsValueArrowView phoneItem;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView() {
        headItem = mRootView.findViewById(R.id.head_item);
        nickItem = mRootView.findViewById(R.id.nick_item);
        phoneItem = mRootView.findViewById(R.id.phone_item);
        // The row labels are set in code, not in the layout.
        headItem.setName("头像");
        nickItem.setName("昵称");
        phoneItem.setName("手机号");
        mRootView.findViewById(R.id.change_pass_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterUtils.navToNewPass(getActivity(), "", "", "", true);
            }
        });
        mRootView.findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false as the login screen's flag; the user info is not cleared here.
                RouterUtils.navLogin(getActivity(), false);
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume sends a new refresh; a failed one changes nothing on screen.
        UserInfoManager.getInstance().updateUserInfo(new UserInfoManager.OnUserInfoManager() {
            @Override
            public void onSuccess() {
                // The answer can arrive after the fragment has left its activity; the views are
                // then left untouched.
                if (getActivity() == null) {
                    return;
                }
                UserInfo info = UserInfoManager.getInstance().getUserInfo();
                // An empty or missing head image keeps the image already shown, while nick and
                // phone are always overwritten, even with null.
                if (info.getHeadImg() != null && !info.getHeadImg().isEmpty()) {
                    headItem.setImgUrl(info.getHeadImg());
                }
                nickItem.setValue(info.getNick());
                phoneItem.setValue(info.getPhone());
            }

            @Override
            public void onError(String msg) {
            }
        });
    }
}
