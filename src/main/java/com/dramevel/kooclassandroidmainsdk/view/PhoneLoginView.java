/*
 * Shows a phone-number form for requesting a login verification code, with an area code that
 * starts at 86 and is replaced through setCode. Text and focus events call updateView. It selects
 * the get-code button only when PhoneUtils accepts the number for the current area code, and it
 * shows the clear icon while the field is focused and non-blank. Tapping a selected button runs
 * reqCode, which checks the agreement listener and requests the code behind a loading dialog. On a
 * zero response code it opens the code-entry screen and calls startTime on the button.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import com.dramevel.kooclassandroidmainsdk.data.Api;
import com.dramevel.kooclassandroidcommonmodule.ui.ToastUtils;
import com.dramevel.kooclassandroidcommonmodule.ui.loader.LoadingDialog;
import com.dramevel.kooclassandroidcommonmodule.utils.KeyBoardUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.PhoneUtils;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.activity.country.CountryAreaActivity;
import com.dramevel.kooclassandroidmainsdk.activity.login.OnCheckAgreeBtnListener;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidmainsdk.data.ApiUtils;
import com.dramevel.kooclassandroidmainsdk.data.CodeType;
import com.dramevel.kooclassandroidmainsdk.router.RouterUtils;
import com.dramevel.kooclassandroidmainsdk.utils.StringUtils;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;

/**
 * 手机验证码登录界面
 */
public class PhoneLoginView extends BaseLayout {

    private AppCompatEditText phoneEdit;
    private AppCompatImageView delPhoneBtn;
    private GetCodeButton getCodeBtn;
    private AppCompatTextView areaCodeTv;
    private OnCheckAgreeBtnListener onCheckAgreeBtnListener;
    /**
     * Turned into strings for the validation, the request, the navigation and the label. After
     * construction only setCode and updateView's zero guard write it.
     */
    private int curAreaCode = 86;

    public PhoneLoginView(Context context) {
        super(context);
    }

    public PhoneLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCheckAgreeBtnListener(OnCheckAgreeBtnListener onCheckAgreeBtnListener) {
        this.onCheckAgreeBtnListener = onCheckAgreeBtnListener;
    }

    @Override
    protected void initView() {
        delPhoneBtn = bindViewId(R.id.text_del_phone_iv);
        delPhoneBtn.setVisibility(View.INVISIBLE);
        phoneEdit = bindViewId(R.id.phone_et);
        // Bound from the login_btn id. Its selected state gates reqCode.
        getCodeBtn = bindViewId(R.id.login_btn);
        areaCodeTv = bindViewId(R.id.localCode_tv);
        initEvent();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_phone_login;
    }

    @Override
    protected void initData() {
        String mobile = XYPreference.getLastLoginMobile();
        if (!StringUtils.isEmpty(mobile)) {
            phoneEdit.setText(mobile);
        }
        updateView();
    }

    private void initEvent() {
        areaCodeTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts CountryAreaActivity with 101. A new area reaches this view only through
                // setCode.
                CountryAreaActivity.show(getContext(), 101);
            }
        });

        delPhoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text watcher runs updateView after this, which deselects the button and
                // hides the icon.
                phoneEdit.setText("");
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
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

        getCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes an Activity context. The keyboard is hidden on every tap,
                // selected or not.
                KeyBoardUtils.hideKeyboard((Activity) getContext());
                if (getCodeBtn.isSelected()) {
                    reqCode();
                }
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                phoneEditFocused = hasFocus;
                updateView();
            }
        });
    }

    /**
     * Only the focus listener sets this, so the clear icon stays hidden until the field gains
     * focus.
     */
    private boolean phoneEditFocused = false;

    /**
     * The button is enabled only for a non-blank number that PhoneUtils finds valid for the chosen
     * area. For example, area 86 and input 13800000000 are checked as "+8613800000000".
     */
    private void updateView() {
        // Runs from BaseLayout's constructor too, before the field's initializer has set 86.
        if (curAreaCode == 0) curAreaCode = 86;
        // Blank after trim deselects the button without consulting PhoneUtils.
        if (phoneEdit.getText().toString().trim().equals("")) {
            getCodeBtn.setSelected(false);
        } else {
            // The raw text is appended here, not the trimmed text, and the area code is also
            // passed as a string for the check.
            if (PhoneUtils.isPhoneNumberValid("+" + curAreaCode + phoneEdit.getText(), curAreaCode + ""))
                getCodeBtn.setSelected(true);
            else
                getCodeBtn.setSelected(false);
        }
        if (phoneEditFocused && !phoneEdit.getText().toString().trim().equals("")) {
            delPhoneBtn.setVisibility(View.VISIBLE);
        } else {
            delPhoneBtn.setVisibility(View.INVISIBLE);
        }

    }

    private void reqCode() {
        if (onCheckAgreeBtnListener != null) {
            if (!onCheckAgreeBtnListener.isCheckAgree()) {
                return;
            }
        }
        // Deselected while the request runs so further taps do nothing. Every callback below
        // selects it again.
        getCodeBtn.setSelected(false);
        final LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.showLoading((Activity) getContext());
        ApiUtils.reqCode(Api.LOGIN_AUTH_CODE, curAreaCode + "", phoneEdit.getText().toString(), new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object response) {
                loadingDialog.closeLoading();
                getCodeBtn.setSelected(true);
                // The response is cast to String, so ApiUtils must deliver the raw JSON text here
                // or the cast throws.
                String json = (String) response;
                int code = ResponseParse.getCode(json);
                if (code == 0) {
                    ToastUtils.showCenter(mContext, "发送验证码成功");
                    // Passes the login code type, the current area and the untrimmed number, then
                    // calls startTime on the button.
                    RouterUtils.navToCode(mContext, CodeType.CODETYPE_LOGIN, curAreaCode + "", phoneEdit.getText().toString(), true);
                    getCodeBtn.startTime();
                } else {
                    getCodeBtn.setSelected(true);
                    ToastUtils.showCenter(mContext, ResponseParse.getMsg(json));
                }
            }

            // Closes the dialog and selects the button again so the user can retry, showing msg
            // without any prefix.
            @Override
            public void onError(int code, String msg) {
                loadingDialog.closeLoading();
                getCodeBtn.setSelected(true);
                ToastUtils.showCenter(mContext, msg);
            }
        });
    }

    /**
     * Updates only the value and the label. The button state is not recomputed until the next text
     * or focus change, so a selection made under the old area stays.
     */
    public void setCode(int areaCode) {
        curAreaCode = areaCode;
        areaCodeTv.setText("+" + curAreaCode);
    }
}
