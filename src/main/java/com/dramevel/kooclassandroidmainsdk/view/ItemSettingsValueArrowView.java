/*
 * A settings row that shows a name label, a value text and an arrow icon, inflated from
 * item_settings_value_arrow through BaseLayout. setName and setValue write the two texts, and
 * getValue reads the value text back, so the row itself holds the value that callers read later.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;

public class ItemSettingsValueArrowView extends BaseLayout{
    private AppCompatTextView nameTextView;
    private AppCompatTextView valueTextView;
    private AppCompatImageView arrowImageView;

    public ItemSettingsValueArrowView(Context context) {
        super(context);
    }

    public ItemSettingsValueArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSettingsValueArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settings_value_arrow;
    }

    @Override
    protected void initView() {
        nameTextView = findViewById(R.id.setting_name_tv);
        valueTextView = findViewById(R.id.value_tv);
        arrowImageView = findViewById(R.id.user_setting_arrow_iv);
        initEvent();
    }

    @Override
    protected void initData() {

    }

    private void initEvent() {
        arrowImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setName(String valstr) {
        nameTextView.setText(valstr);
    }

    /**
     * TextView.setText treats null as empty text, so after setValue(null) getValue returns an
     * empty string.
     */
    public void setValue(String valstr) {
        valueTextView.setText(valstr);
    }
    /**
     * Returns what the value view currently displays, as a plain String without any styling spans.
     */
    public String getValue() {
        return valueTextView.getText().toString();
    }


}
