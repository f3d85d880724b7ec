/*
 * Hosts the two login forms and the switch between them. showAccount keeps exactly one form
 * visible, chosen through the two tabs. Both forms call isCheckAgree before they act, and the
 * phone form receives the picked area code through onActivityResult. The register and
 * forgot-password links go through RouterUtils.
 */
package com.dramevel.kooclassandroidmainsdk.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.TextView;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.activity.country.CountryAreaActivity;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;
import com.dramevel.kooclassandroidmainsdk.view.AccountLoginView;
import com.dramevel.kooclassandroidmainsdk.view.PhoneLoginView;

/**
 * The login screen: account and password, or phone and code (one of the two views at a time),
 * the terms box both ask before sending, and the ways to register and to get a password back.
 * The phone view's area code comes back here from the area picker (request 101).
 */
public class LoginActivity extends BaseActivity implements OnCheckAgreeBtnListener {
    private AccountLoginView accountLoginView;
    private PhoneLoginView phoneLoginView;
    private TextView accountTab;
    private TextView phoneTab;
    private AppCompatCheckBox agreeBox;

    public static void show(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        accountLoginView = findViewById(R.id.account_login_view);
        phoneLoginView = findViewById(R.id.phone_login_view);
        accountTab = findViewById(R.id.account_tab_tv);
        phoneTab = findViewById(R.id.phone_tab_tv);
        agreeBox = findViewById(R.id.agree_cb);
        // Both views get this activity as their listener, so the single terms box guards both
        // forms.
        accountLoginView.setOnCheckAgreeBtnListener(this);
        phoneLoginView.setOnCheckAgreeBtnListener(this);
        accountTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccount(true);
            }
        });
        phoneTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccount(false);
            }
        });
        findViewById(R.id.register_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterUtils.navToReg(LoginActivity.this, true);
            }
        });
        findViewById(R.id.forget_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterUtils.navToGetPass(LoginActivity.this, true);
            }
        });
    }

    @Override
    protected void initData() {
        // The account form is shown first on every creation.
        showAccount(true);
    }

    /**
     * Sets both views and both tabs together, so exactly one form is visible with its tab
     * selected. Passing false shows the phone form.
     */
    private void showAccount(boolean account) {
        accountLoginView.setVisibility(account ? View.VISIBLE : View.GONE);
        phoneLoginView.setVisibility(account ? View.GONE : View.VISIBLE);
        accountTab.setSelected(account);
        phoneTab.setSelected(!account);
    }

    @Override
    public boolean isCheckAgree() {
        // An unchecked box shows a reminder and returns false; a checked box returns true with no
        // message.
        if (!agreeBox.isChecked()) {
            showToast("请先阅读并同意用户协议");
        }
        return agreeBox.isChecked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 101 with RESULT_OK and data is handled, so a cancelled picker leaves the
        // phone form's area code unchanged. If the extra is missing, 86 is used.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            phoneLoginView.setCode(data.getIntExtra(CountryAreaActivity.KEY_CODE, 86));
        }
    }
}
