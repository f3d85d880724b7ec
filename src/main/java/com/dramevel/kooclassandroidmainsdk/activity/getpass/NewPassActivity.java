package com.dramevel.kooclassandroidmainsdk.activity.getpass;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;

/**
 * Changing the signed-in user's password: the old one and the new one typed twice
 * (Api.CHANGE_OLD_NEW_PASS). The given texts fill the three fields.
 */
public class NewPassActivity extends BaseActivity {
    private AppCompatEditText oldEdit;
    private AppCompatEditText passEdit;
    private AppCompatEditText againEdit;

    public static void show(Context context, String oldPass, String newPass, String tNewPass) {
        Intent intent = new Intent(context, NewPassActivity.class);
        intent.putExtra("old", oldPass);
        intent.putExtra("pass", newPass);
        intent.putExtra("again", tNewPass);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_newpass;
    }

    @Override
    protected void initView() {
        oldEdit = findViewById(R.id.old_pass_et);
        passEdit = findViewById(R.id.pass_et);
        againEdit = findViewById(R.id.tpass_et);
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change();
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
        oldEdit.setText(getIntent().getStringExtra("old"));
        passEdit.setText(getIntent().getStringExtra("pass"));
        againEdit.setText(getIntent().getStringExtra("again"));
    }

    private void change() {
        String pass = passEdit.getText().toString();
        if (pass.trim().isEmpty() || !pass.equals(againEdit.getText().toString())) {
            showToast("两次输入的密码不一致");
            return;
        }
        ApiUtils.postForm(Api.CHANGE_OLD_NEW_PASS, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object data) {
                showToast("密码已修改");
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }
        }, "old_passwd", oldEdit.getText().toString(), "passwd", pass);
    }
}
