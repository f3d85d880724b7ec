/*
 * Shows a list of dialling areas fetched once from AREA_URL and returns the tapped one to the
 * caller. initData requests the list, and showAreas turns each JSON area into a row carrying its
 * name and int code. The click handler sets RESULT_OK with that code under KEY_CODE and closes the
 * screen. The caller must start it for a result, which show does with its context cast to
 * Activity.
 */
package com.dramevel.kooclassandroidmainsdk.activity.country;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dramevel.kooclassandroidcommonmodule.net.RestClient;
import com.dramevel.kooclassandroidcommonmodule.net.calback.ISuccess;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleViewHolder;
import com.dramevel.kooclassandroidcommonmodule.recycler.MutipleRecyclerAdapter;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooclassandroidmainsdk.base.activity.BaseActivity;
import com.dramevel.kooclassandroidmainsdk.utils.json.ResponseParse;

import java.util.ArrayList;
import java.util.List;

/**
 * The area-code picker. It lists the areas of the "countryarea" list (the app's own list, which
 * the DebugInterceptor set up in MyApplication serves from res/raw) and returns the chosen
 * dialling code as the int extra KEY_CODE.
 */
public class CountryAreaActivity extends BaseActivity {
    public static final String KEY_CODE = "code";
    private static final String AREA_URL = "/api/v1/countryarea";
    private RecyclerView recyclerView;

    /**
     * The context must be an Activity, or the cast fails. The result arrives in that activity's
     * onActivityResult with the given request code.
     */
    public static void show(Context context, int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(context, CountryAreaActivity.class), requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_country_area;
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.country_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.goback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        RestClient.builder().url(AREA_URL)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Only a response code of 0 fills the list. Any other code leaves the list
                        // without an adapter and shows no message.
                        if (ResponseParse.getCode(response) == 0) {
                            showAreas(ResponseParse.getDataObj(response).getJSONArray("areas"));
                        }
                    }
                })
                .build()
                .get();
    }

    private void showAreas(JSONArray areas) {
        List<MultipleItemEntity> rows = new ArrayList<>();
        // A missing areas array ends the loop at once, so the screen gets an empty adapter.
        for (int i = 0; areas != null && i < areas.size(); i++) {
            JSONObject area = areas.getJSONObject(i);
            // Item type 30001 must match the type the adapter registers, or the row has no layout
            // to bind to. getIntValue gives 0 when code is missing, so such a row shows +0.
            rows.add(MultipleItemEntity.builder().setItemType(30001)
                    .setField("name", area.getString("name"))
                    .setField("code", area.getIntValue("code"))
                    .build());
        }
        AreaAdapter adapter = new AreaAdapter(rows);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultipleItemEntity row = (MultipleItemEntity) adapter.getData().get(position);
                // Reads back the int stored by showAreas; for a row built from
                // {"name":"China","code":86} the caller receives 86.
                int code = row.getField("code");
                setResult(RESULT_OK, new Intent().putExtra(KEY_CODE, code));
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private static class AreaAdapter extends MutipleRecyclerAdapter {
        AreaAdapter(List<MultipleItemEntity> data) {
            super(data);
            addItemType(30001, R.layout.item_country_area);
        }

        @Override
        protected void convert(MultipleViewHolder helper, MultipleItemEntity entity) {
            super.convert(helper, entity);
            // The code is kept as an int and shown with a leading plus sign, so 86 becomes "+86".
            int code = entity.getField("code");
            helper.setText(R.id.area_name_tv, (String) entity.getField("name"));
            helper.setText(R.id.area_code_tv, "+" + code);
        }
    }
}
