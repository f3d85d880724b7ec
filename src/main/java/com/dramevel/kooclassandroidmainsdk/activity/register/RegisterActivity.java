package com.dramevel.kooclassandroidmainsdk.activity.register;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import com.dramevel.kooclassandroidcommonmodule.utils.PhoneUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;
import com.dramevel.kooclassandroidmainsdk.view.GetCodeButton;

/**
 * Registers a phone (area 86): a code is sent to it (Api.REG_AUTH_CODE), then the phone, the code
 * and a password create the account (Api.REGISTER), which is signed in and sees the main screen.
 */
public class RegisterActivity extends BaseActivity {
    private AppCompatEditText phoneEdit;
    private AppCompatEditText codeEdit;
    private AppCompatEditText passEdit;
    private GetCodeButton getCodeBtn;

    public static void show(Context context) {
        context.startActivity(new Intent(context, RegisterActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        phoneEdit = findViewById(R.id.phone_et);
        codeEdit = findViewById(R.id.code_et);
        passEdit = findViewById(R.id.pass_et);
        getCodeBtn = findViewById(R.id.get_code_btn);
        getCodeBtn.setSelected(true);
        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCodeBtn.isSelected()) {
                    sendCode();
                }
            }
        });
        findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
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

    private String phone() {
        return phoneEdit.getText().toString().trim();
    }

    private void sendCode() {
        if (!PhoneUtils.isPhoneNumberValid("+86" + phone(), "86")) {
            showToast("请输入正确的手机号");
            return;
        }
        ApiUtils.reqCode(Api.REG_AUTH_CODE, "86", phone(), new ApiUtils.ApiUtilsListener() {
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

    private void register() {
        final String phone = phone();
        String code = codeEdit.getText().toString().trim();
        String pass = passEdit.getText().toString();
        if (phone.isEmpty() || code.isEmpty() || pass.trim().isEmpty()) {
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
        }, "area_code", "86", "mobile", phone, "auth_code", code, "passwd", pass);
    }
}
