/*
 * Registration reuses the reset screen's phone field, code field and code button, changing only
 * the layout, the code endpoint and the final step. next checks the phone, the code and a password
 * field, then posts them with area 86 to Api.REGISTER. On success it stores the phone and opens
 * the main screen.
 */
package com.dramevel.kooclassandroidmainsdk.activity.register;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.activity.getpass.GetPassActivity;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;

/**
 * Registers a phone (area 86): a code is sent to it (Api.REG_AUTH_CODE), then the phone, the code
 * and a password create the account (Api.REGISTER), which is signed in and sees the main screen.
 */
public class RegisterActivity extends GetPassActivity {

    public static void show(Context context) {
        context.startActivity(new Intent(context, RegisterActivity.class));
    }

    @Override
    protected int getLayoutId() {
        // This layout must keep the ids that GetPassActivity's initView looks up, plus the pass_et
        // field that next reads.
        return R.layout.activity_register;
    }

    @Override
    protected String codeUrl() {
        return Api.REG_AUTH_CODE;
    }

    @Override
    protected void next() {
        final String phone = phone();
        String pass = ((EditText) findViewById(R.id.pass_et)).getText().toString();
        // Phone and code are already trimmed. The password is tested trimmed but sent exactly as
        // typed.
        if (phone.isEmpty() || code().isEmpty() || pass.trim().isEmpty()) {
            showToast("请填写手机号、验证码和密码");
            return;
        }
        ApiUtils.postForm(Api.REGISTER, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                XYPreference.setMobile(phone);
                RouterUtils.navToMain(RegisterActivity.this, false);
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }
        }, "area_code", "86", "mobile", phone, "auth_code", code(), "passwd", pass);
    }
}
