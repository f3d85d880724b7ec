/*
 * Second step of the password reset. The phone and code from the previous step arrive as extras,
 * and the user types the new password twice. submit posts area 86, the phone, the code and the
 * password to Api.RE_PASSWORD and opens the login screen on success. Subclasses replace submit and
 * the layout but keep the same matching check.
 */
package com.dramevel.kooclassandroidmainsdk.activity.getpass;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;

/**
 * Getting a password back, step two: the new password, typed twice, is set with the phone and
 * the code (submit, Api.RE_PASSWORD); then the login screen opens.
 */
public class SetPassActivity extends BaseActivity {
    private String phone;
    private String code;
    /**
     * These are protected so subclasses can fill or read the fields; initView assigns them before
     * initData runs.
     */
    protected AppCompatEditText passEdit;
    protected AppCompatEditText againEdit;

    public static void show(Context context, String phone, String code, String newPass) {
        Intent intent = new Intent(context, SetPassActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("code", code);
        intent.putExtra("pass", newPass);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setpass;
    }

    @Override
    protected void initView() {
        passEdit = findViewById(R.id.pass_et);
        againEdit = findViewById(R.id.tpass_et);
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = passEdit.getText().toString();
                // Only the first field must hold more than spaces. The comparison uses the
                // untrimmed text, so "abc " and "abc" do not match, and one message covers both
                // cases.
                if (pass.trim().isEmpty() || !pass.equals(againEdit.getText().toString())) {
                    showToast("两次输入的密码不一致");
                    return;
                }
                submit(pass);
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
        phone = getIntent().getStringExtra("phone");
        code = getIntent().getStringExtra("code");
        // Pre-fills the new password from the "pass" extra; if the extra is missing, the field
        // stays empty.
        passEdit.setText(getIntent().getStringExtra("pass"));
    }

    protected void submit(String pass) {
        ApiUtils.postForm(Api.RE_PASSWORD, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                showToast("密码已重置，请重新登录");
                // Nothing is stored on success, so the user signs in again with the new password.
                RouterUtils.navLogin(SetPassActivity.this, false);
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }
        }, "area_code", "86", "mobile", phone, "auth_code", code, "passwd", pass);
    }
}
