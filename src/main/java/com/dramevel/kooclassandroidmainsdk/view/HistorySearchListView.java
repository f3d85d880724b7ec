/*
 * Keeps a list of previously used phone numbers with names, shown two per row and saved as JSON in
 * app preferences under phoneListKey. initData reads and parses the stored JSON, and reSetData
 * builds a new adapter from the result. addHistory appends numbers that are not already listed,
 * and updateStoreData rewrites the whole stored list after every add or single delete. A delete
 * mode, switched by the header controls, sets a delicon flag on every row that shows its delete
 * icon. Tapping a row passes its phone field to the listener.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleViewHolder;
import com.dramevel.kooclassandroidcommonmodule.recycler.MutipleRecyclerAdapter;
import com.dramevel.kooclassandroidcommonmodule.utils.storage.XYPreference;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidmainsdk.utils.json.JsonUtils;

import java.util.List;

public class HistorySearchListView extends BaseLayout{
    /**
     * Preference key shared by initData, updateStoreData and removeAll.
     */
    public static final String phoneListKey = "phoneListKey";
    private RecyclerView mRecyclerView;
    private AppCompatImageView deleteIconImage;
    private AppCompatTextView deleteAllText;
    private AppCompatTextView overText;
    private OnHistorySearchListViewListener onHistorySearchListViewListener;

    public void setOnHistorySearchListViewListener(OnHistorySearchListViewListener onHistorySearchListViewListener) {
        this.onHistorySearchListViewListener = onHistorySearchListViewListener;
    }

    /**
     * Current delete mode; new history items copy it so they match the rows already on screen.
     */
    private boolean isShowDel = false;
    private MyAdapter myAdapter;

    public HistorySearchListView(Context context) {
        super(context);
    }

    public HistorySearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HistorySearchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        deleteIconImage = bindViewId(R.id.delete_icon_image);
        deleteAllText = bindViewId(R.id.delete_all_text);
        overText = bindViewId(R.id.over_text);
        mRecyclerView = bindViewId(R.id.phone_recycler_view);
        // Two columns, filled row by row downward.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        initEvent();
    }
    private void initEvent(){
        deleteIconImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 setShowDel(true);
            }
        });
        overText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setShowDel(false);
            }
        });
        deleteAllText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               removeAll();
            }
        });
    }

    /**
     * Shows delete-all and done and hides the trash icon, or the reverse. It then writes the mode
     * into every entity and redraws each row, so convert shows or hides that row's delete icon.
     */
    public void setShowDel(boolean isshow) {
        if (isshow) {
            deleteAllText.setVisibility(VISIBLE);
            overText.setVisibility(VISIBLE);
            deleteIconImage.setVisibility(INVISIBLE);

        } else {
            deleteAllText.setVisibility(INVISIBLE);
            overText.setVisibility(INVISIBLE);
            deleteIconImage.setVisibility(VISIBLE);
        }
        isShowDel = isshow;
        int i = 0;
        for (MultipleItemEntity item : myAdapter.getData()) {
            item.setField("delicon", isshow);
            myAdapter.notifyItemChanged(i);
            i++;
        }

    }

    @Override
    protected int getLayoutId() {
        return  R.layout.view_historysreachlist;
    }

    @Override
    protected void initData() {
        String historyPhoneJson = XYPreference.getCustomAppProfile(phoneListKey);
        List<MultipleItemEntity> entities = null;
        // When no JSON is stored, or it is empty, entities stays null and the adapter is built
        // from null.
        if(!TextUtils.isEmpty(historyPhoneJson)){
            entities = JsonUtils.getInstance().parsePhoneJson(historyPhoneJson);
        }
        reSetData(entities);
    }

    /**
     * Replaces the adapter rather than its data, so the item click listener has to be attached to
     * each new adapter.
     */
    private void reSetData(List<MultipleItemEntity> list){
        myAdapter = new MyAdapter(list);
        mRecyclerView.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MultipleItemEntity itemEntity = (MultipleItemEntity) adapter.getData().get(position);
                String phoneno = itemEntity.getField("phone");
                // The listener is called without a null check, so it must be set before any row
                // can be tapped.
                onHistorySearchListViewListener.onItemClick(phoneno);
            }
        });
    }

    private  void removeAll() {
        // Clears both the shown list and the stored entry; the delete-mode flag keeps its value.
        reSetData(null);
        XYPreference.removeAppProfile(phoneListKey);
    }

    public class MyAdapter extends MutipleRecyclerAdapter {

        public MyAdapter(List<MultipleItemEntity> data) {
            super(data);
            // 5000 must match the item type that addHistory gives new entities.
            addItemType(5000, R.layout.item_historysreach);
        }

        @Override
        protected void convert(MultipleViewHolder helper, final MultipleItemEntity item) {
            super.convert(helper, item);
            String nameV = item.getField("name");
            String phoneV = item.getField("phone");
            helper.setText(R.id.history_val_tv, phoneV);
            helper.setText(R.id.history_name_tv, nameV);
            // The value is unboxed to a primitive, so every entity bound here needs a delicon
            // value.
            boolean isdel = item.getField("delicon");
            final AppCompatImageView deleteIv = helper.getView(R.id.delete_iv);
            if (isdel) {
                deleteIv.setVisibility(VISIBLE);
            } else {
                deleteIv.setVisibility(INVISIBLE);
            }
            deleteIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    List data = getData();
                    for(int i = 0;i<data.size(); i++){
                        // The row is found by reference instead of the bound position, because
                        // earlier removals can shift its index after this listener was attached.
                        if(data.get(i) == item){
                            remove(i);
                            // Saves the list right after the removal, so the stored history
                            // matches the screen.
                            updateStoreData();
                            break;
                        }

                    }
                }
            });

        }
    }



    /**
     * myAdapter is created in initData, so this needs initData to have run first. Null or empty
     * numbers are ignored, and a number already listed is not added again, even with a different
     * name.
     */
    public void addHistory(String phoneValue, String nameValue) {
        if(TextUtils.isEmpty(phoneValue)){
            return;
        }
        MultipleItemEntity item = MultipleItemEntity
                .builder()
                .setField("phone",phoneValue)
                .setField("name",nameValue)
                .setField("delicon", isShowDel)
                .setItemType(5000)
                .build();
        List<MultipleItemEntity> currentList = myAdapter.getData();
        boolean isExist = isExist(currentList, phoneValue);
        if (!isExist) {
            myAdapter.addData(item);
            updateStoreData();
        }
    }

    /**
     * Serializes the adapter's whole current list and overwrites the stored entry with it.
     */
    private  void updateStoreData(){
        List<MultipleItemEntity> list = myAdapter.getData();
        String putStoreStringJson = JsonUtils.getInstance().toPhoneJson(list);
        XYPreference.addCustomAppProfile(phoneListKey, putStoreStringJson);
    }

    /**
     * Linear scan for an exact string match on the phone field. phoneValue is non-null here
     * because addHistory rejects empty values first.
     */
    private boolean isExist(List<MultipleItemEntity> currentList, String phoneValue) {
        for (MultipleItemEntity item : currentList) {
            String phoneVal = item.getField("phone");
            if (phoneValue.equals(phoneVal)) {
                return true;
            }
        }
        return false;
    }

    public interface OnHistorySearchListViewListener {
        void onItemClick(String phoneNumber);
    }

}
