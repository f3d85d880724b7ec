/*
 * First step of the password reset, and a base that subclasses reuse. The user types a phone and a
 * code sent to it, and next passes both on. sendCode validates the phone, asks codeUrl for the
 * endpoint, and restarts the button's countdown on success. Subclasses change the endpoint through
 * codeUrl and the final step through next. The area is fixed at 86 for both the check and the
 * request.
 */
package com.dramevel.kooclassandroidmainsdk.activity.getpass;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import com.dramevel.kooclassandroidcommonmodule.utils.PhoneUtils;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;
import com.dramevel.kooclassandroidmainsdk.view.GetCodeButton;

/**
 * Getting a password back, step one: a code is sent to the account's phone (codeUrl,
 * Api.GET_PASS_AUTH_CODE); the phone and the code go on to SetPassActivity (next).
 */
public class GetPassActivity extends BaseActivity {
    private AppCompatEditText phoneEdit;
    private AppCompatEditText codeEdit;
    private GetCodeButton getCodeBtn;

    public static void show(Context context) {
        context.startActivity(new Intent(context, GetPassActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_getpass;
    }

    @Override
    protected void initView() {
        phoneEdit = findViewById(R.id.phone_et);
        codeEdit = findViewById(R.id.code_et);
        getCodeBtn = findViewById(R.id.get_code_btn);
        // The button starts selected so the first tap can request a code. Its click handler
        // ignores taps while it is not selected.
        getCodeBtn.setSelected(true);
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCodeBtn.isSelected()) {
                    sendCode();
                }
            }
        });
        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        findViewById(R.id.goback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * Subclasses override this to send the code from another endpoint while keeping the rest of
     * this screen.
     */
    protected String codeUrl() {
        return Api.GET_PASS_AUTH_CODE;
    }

    protected void next() {
        if (phone().isEmpty() || code().isEmpty()) {
            showToast("请填写手机号和验证码");
            return;
        }
        // No request is made here. The code is sent later together with the new password, and the
        // empty string is the pre-filled password text.
        RouterUtils.navToSetPass(this, phone(), code(), "", false);
    }

    protected String phone() {
        return phoneEdit.getText().toString().trim();
    }

    protected String code() {
        return codeEdit.getText().toString().trim();
    }

    private void sendCode() {
        // The phone is checked with the +86 prefix and region "86", so a number typed as
        // 13800000000 is tested as +8613800000000.
        if (!PhoneUtils.isPhoneNumberValid("+86" + phone(), "86")) {
            showToast("请输入正确的手机号");
            return;
        }
        ApiUtils.reqCode(codeUrl(), "86", phone(), new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                if (ResponseParse.getCode((String) data) == 0) {
                    getCodeBtn.startTime();
                    showToast("发送验证码成功");
                } else {
                    showToast(ResponseParse.getMsg((String) data));
                }
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }
        });
    }
}
