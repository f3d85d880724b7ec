/*
 * Changes a signed-in user's password by reusing SetPassActivity's two-field check with its own
 * layout, which must also hold an old-password field. initData lets the parent fill the new
 * password from "pass", then fills the old-password and repeat fields. submit posts the old and
 * new passwords to Api.CHANGE_OLD_NEW_PASS and closes the screen on success.
 */
package com.dramevel.kooclassandroidmainsdk.activity.getpass;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;

/**
 * Changing the signed-in user's password: the old one and the new one typed twice
 * (Api.CHANGE_OLD_NEW_PASS). The given texts fill the three fields.
 */
public class NewPassActivity extends SetPassActivity {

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
    protected void initData() {
        // The parent also reads "phone" and "code", which show never sets, so both stay null here;
        // submit does not use them.
        super.initData();
        oldEdit().setText(getIntent().getStringExtra("old"));
        againEdit.setText(getIntent().getStringExtra("again"));
    }

    private EditText oldEdit() {
        return findViewById(R.id.old_pass_et);
    }

    @Override
    protected void submit(String pass) {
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
        }, "old_passwd", oldEdit().getText().toString(), "passwd", pass);
    }
}
