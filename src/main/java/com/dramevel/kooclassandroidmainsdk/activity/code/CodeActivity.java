/*
 * Second step of phone login. The screen gets an area code and a phone through show, shows where
 * the code went, and starts the resend countdown. It posts the typed code with the area and phone
 * to Api.LOGIN; on success the phone is stored in XYPreference and the main screen opens, and a
 * failure only shows a toast. Resending goes through ApiUtils.reqCode with Api.LOGIN_AUTH_CODE and
 * restarts the countdown when the response code is 0.
 */
package com.dramevel.kooclassandroidmainsdk.activity.code;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.TextView;

import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;
import com.dramevel.kooclassandroidmainsdk.view.GetCodeButton;

/**
 * Enters the verification code sent to a phone. For a login (CodeType.CODETYPE_LOGIN) the two
 * texts are the area code and the phone: the code signs in (Api.LOGIN with auth_code) and opens
 * the main screen; the button sends a new code once its countdown is over.
 */
public class CodeActivity extends BaseActivity {
    private String areaCode;
    private String phone;
    private AppCompatEditText codeEdit;
    private GetCodeButton resendBtn;

    /**
     * Puts type, area and phone into the intent; initData reads back only area and phone.
     */
    public static void show(Context context, int type, String areaCode, String phone) {
        Intent intent = new Intent(context, CodeActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("area", areaCode);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_code;
    }

    @Override
    protected void initView() {
        codeEdit = findViewById(R.id.code_et);
        resendBtn = findViewById(R.id.get_code_btn);
        findViewById(R.id.goback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored unless the button is in its selected state, and GetCodeButton
                // manages that state.
                if (resendBtn.isSelected()) {
                    resend();
                }
            }
        });
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void initData() {
        areaCode = getIntent().getStringExtra("area");
        phone = getIntent().getStringExtra("phone");
        ((TextView) findViewById(R.id.phone_tv)).setText("验证码已发送至 +" + areaCode + " " + phone);
        // the code was just sent
        resendBtn.startTime();
    }

    private void resend() {
        ApiUtils.reqCode(Api.LOGIN_AUTH_CODE, areaCode, phone, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                // A response can arrive here with a non-zero code. Only code 0 restarts the
                // countdown, but the server message is shown either way.
                if (ResponseParse.getCode((String) data) == 0) {
                    resendBtn.startTime();
                }
                showToast(ResponseParse.getMsg((String) data));
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }
        });
    }

    private void login() {
        // The text is trimmed, so a code made only of spaces counts as empty and nothing is sent.
        final String code = codeEdit.getText().toString().trim();
        if (code.isEmpty()) {
            showToast("请输入验证码");
            return;
        }
        // Form fields follow the listener as name and value pairs: area_code, mobile and auth_code
        // here.
        ApiUtils.postForm(Api.LOGIN, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                // The phone is saved only after a successful login, and before the main screen is
                // opened.
                XYPreference.setMobile(phone);
                RouterUtils.navToMain(CodeActivity.this, false);
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }
        }, "area_code", areaCode, "mobile", phone, "auth_code", code);
    }
}
