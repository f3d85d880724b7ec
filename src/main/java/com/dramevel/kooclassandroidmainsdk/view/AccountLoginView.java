/*
 * Shows a mobile-and-password login form whose login button counts as enabled only through its
 * selected state. Every text, focus or clear event goes to updateView. It selects the button when
 * both fields hold non-blank text, and it shows each clear icon only while that field is focused
 * and non-blank. The two focus flags are the state shared between the listeners and updateView.
 * Tapping a selected button runs login, which checks the agreement listener, posts the credentials
 * behind a loading dialog, and on a zero response code stores the number and routes to the main
 * screen.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IError;
import com.dramevel.kooclassandroidcommonmodule.net.calback.IFailure;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidcommonmodule.ui.ToastUtils;
import com.dramevel.kooclassandroidcommonmodule.ui.loader.LoadingDialog;
import com.dramevel.kooclassandroidcommonmodule.utils.KeyBoardUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.activity.login.OnCheckAgreeBtnListener;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;
import com.dramevel.kooclassandroidmainsdk.utils.StringUtils;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;

/**
 * 账号密码登录界面
 */
public class AccountLoginView extends BaseLayout {

    /**
     * Optional; when it is null, login goes ahead without any agreement check.
     */
    private OnCheckAgreeBtnListener onCheckAgreeBtnListener;
    private AppCompatEditText accountEdit;
    private AppCompatImageView delAccountBtn;

    private AppCompatEditText passEdit;
    private AppCompatImageView delPassBtn;

    /**
     * The selected flag, not the enabled flag, marks whether a login may start, so the button
     * stays clickable and every tap still hides the keyboard.
     */
    private AppCompatButton loginBtn;

    public void setOnCheckAgreeBtnListener(OnCheckAgreeBtnListener onCheckAgreeBtnListener) {
        this.onCheckAgreeBtnListener = onCheckAgreeBtnListener;
    }

    public AccountLoginView(Context context) {
        super(context);
    }

    public AccountLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        delAccountBtn = bindViewId(R.id.text_del_account_iv);
        // Both clear icons start hidden until updateView finds focus and text in their field.
        delAccountBtn.setVisibility(View.INVISIBLE);
        delPassBtn = bindViewId(R.id.text_del_pass_iv);
        delPassBtn.setVisibility(View.INVISIBLE);
        accountEdit = bindViewId(R.id.account_et);
        passEdit = bindViewId(R.id.pass_et);
        loginBtn = bindViewId(R.id.login_btn);
        loginBtn.setSelected(false);
        // Listeners are attached after every view is bound, because they and updateView
        // dereference those fields.
        initEvent();
        // Sets the first button and icon state from whatever text the fields already hold.
        updateView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_account_login;
    }

    @Override
    protected void initData() {
        // Prefills the account field with the stored last mobile. setText also fires the text
        // watcher, and the explicit updateView afterwards covers the case where nothing was
        // stored.
        String mobile = XYPreference.getLastLoginMobile();
        if (!StringUtils.isEmpty(mobile)) {
            accountEdit.setText(mobile);
        }
        updateView();
    }

    private void initEvent() {

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the view sits in an Activity context and throws otherwise. The
                // keyboard is hidden on every tap, even when the button is not selected.
                KeyBoardUtils.hideKeyboard((Activity) getContext());
                if (loginBtn.isSelected()) {
                    login();
                }
            }
        });

        delAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field also fires the text watcher's updateView, so the explicit
                // call only repeats it.
                accountEdit.setText("");
                updateView();
            }
        });

        delPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passEdit.setText("");
                updateView();
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateView();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateView();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Focus changes update the flags that updateView reads, so a clear icon appears only in
        // the field being edited.
        accountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                accountEditFocused = hasFocus;
                updateView();
            }
        });

        passEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                passEditFocused = hasFocus;
                updateView();
            }
        });
    }

    /**
     * Only the focus listeners write these. Both start false, so no clear icon shows until a field
     * gains focus.
     */
    private boolean accountEditFocused = false;
    private boolean passEditFocused = false;

    /**
     * Blank means empty after trim, so a field of spaces keeps the button unselected. For example,
     * account 13800000000 with password " " leaves it unselected, while password "abc" selects it.
     */
    private void updateView() {
        if (!accountEdit.getText().toString().trim().equals("") && !passEdit.getText().toString().trim().equals("")) {
            loginBtn.setSelected(true);
        } else {
            loginBtn.setSelected(false);
            delAccountBtn.setVisibility(View.INVISIBLE);
            delPassBtn.setVisibility(View.INVISIBLE);
        }
        // Each icon is decided again here from its own field's focus and text, apart from the
        // button branch above.
        if (accountEditFocused && !accountEdit.getText().toString().trim().equals(""))
            delAccountBtn.setVisibility(View.VISIBLE);
        else
            delAccountBtn.setVisibility(View.INVISIBLE);

        if (passEditFocused && !passEdit.getText().toString().trim().equals(""))
            delPassBtn.setVisibility(View.VISIBLE);
        else
            delPassBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns with no request and no message when a listener is set and reports the agreement
     * unchecked.
     */
    private void login() {
        if (onCheckAgreeBtnListener != null) {
            if (!onCheckAgreeBtnListener.isCheckAgree()) {
                return;
            }
        }
        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.showLoading((Activity) getContext());
        // The area code is fixed at 86 here. The untrimmed field text is sent, so spaces around
        // text that passed the blank check reach the server.
        RestClient.builder()
                .url(Api.LOGIN)
                .params("area_code", "86")
                .params("mobile", accountEdit.getText().toString())
                .params("passwd", passEdit.getText().toString())
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A code of 0 means success. Any other code shows the server's message and
                        // leaves the user on this form with the dialog closed.
                        int code = ResponseParse.getCode(response);
                        if (code == 0) {
                            // Stores the entered number and closes the dialog before navigating to
                            // the main screen with false.
                            XYPreference.setMobile(accountEdit.getText().toString());
                            loadingDialog.closeLoading();
                            RouterUtils.navToMain(getContext(),false);
                        } else {
                            ToastUtils.showCenter(mContext, ResponseParse.getMsg(response));
                            loadingDialog.closeLoading();
                        }

                    }
                })
                .error(new IError() {
                    // error and failure both close the dialog, as each onSuccess branch does, so
                    // every outcome dismisses the loading dialog shown above.
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showCenter(mContext, "登录失败:" + msg);
                        loadingDialog.closeLoading();
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showCenter(mContext, "登录失败: 网络异常");
                        loadingDialog.closeLoading();
                    }
                })
                .build()
                .post();
    }
}
