/*
 * A settings row that shows a name, a circular image and an arrow icon, inflated from
 * item_settings_img_arrow through BaseLayout. Callers set the label with setName and fill the
 * image from a URL with setImgUrl or from a drawable resource with setImgResid. Both load through
 * Glide into the same CircleImageView, so a later request replaces an earlier one.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;

import de.hdodenhof.circleimageview.CircleImageView;

public class ItemSettingsImgArrowView extends BaseLayout{
    private AppCompatTextView nameTextView;
    private CircleImageView imageView;
    private AppCompatImageView arrowImageView;

    public ItemSettingsImgArrowView(Context context) {
        super(context);
    }

    public ItemSettingsImgArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemSettingsImgArrowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settings_img_arrow;
    }

    @Override
    protected void initView() {
        nameTextView = findViewById(R.id.setting_name_tv);
        imageView = findViewById(R.id.imageView);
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
     * Glide is bound to this view's context, so the load follows that context's lifecycle.
     */
    public void setImgUrl(String urlStr) {
        Glide.with(getContext())
                .load(urlStr)
                .into(imageView);
    }

    /**
     * The Integer overload makes Glide treat the value as a resource ID rather than a URL or path.
     */
    public void setImgResid(Integer imgid) {
        Glide.with(getContext())
                .load(imgid)
                .into(imageView);
    }
}
