/*
 * Shows a selectable list of documents as buttons in a recycler, with action buttons that change
 * with the mode set by showType. addDoc wraps each document in a list entity through ListConverter
 * and appends it to the adapter. Tapping a row's button toggles curSelectId, and updateView then
 * redraws the rows so at most one is marked selected. The start-class and OK buttons hand
 * curSelectId, which may be null, to the listener, and close only reports the close. The listener
 * must be set before any of these buttons is tapped, since each click calls it directly.
 */
package com.dramevel.kooclassandroidmainsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dramevel.kooclassandroidcommonmodule.recycler.DataConverter;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleItemEntity;
import com.dramevel.kooclassandroidcommonmodule.recycler.MultipleViewHolder;
import com.dramevel.kooclassandroidcommonmodule.recycler.MutipleRecyclerAdapter;
import com.dramevel.kooclassandroidmainsdk.R;
import com.dramevel.kooandroidplayskd.view.base.BaseLayout;
import com.dramevel.kooclassandroidmainsdk.bean.DocItem;

import java.util.ArrayList;
import java.util.List;

public class DocListSelectorView extends BaseLayout{
    private RecyclerView mRecyclerView;
    private ListAdapter listAdapter;
    private AppCompatButton okBtn;
    private AppCompatButton closeBtn;
    private AppCompatButton startClaaBtn;
    private AppCompatTextView noPPTTV;

    public void setOnDocListViewListener(OnDocListViewListener onDocListViewListener) {
        this.onDocListViewListener = onDocListViewListener;
    }

    private OnDocListViewListener onDocListViewListener;

    private String DocID;
    private String DocType;
    private String PageCount;
    private String BKFile;
    private String DocName;
    /**
     * ID of the selected document, or null when nothing is selected; row taps write it, and
     * updateView and the start and OK handlers read it.
     */
    private String curSelectId;
    private int type = 0;//0：课前准备  1：课中

    private boolean isWhiteBoard = false;

    public DocListSelectorView(Context context) {
        super(context);
    }

    public DocListSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocListSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_doclist_selector;
    }

    @Override
    protected void initView() {
        mRecyclerView = bindViewId(com.dramevel.kooclassandroidboardsdk.R.id.doclist_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        // Starts the adapter with whatever convert(null) returns: a null list adds nothing and
        // hands back the converter's ENTITES list.
        listAdapter = new ListAdapter(new ListConverter().convert(null));
        mRecyclerView.setAdapter(listAdapter);
        okBtn = findViewById(R.id.ok_btn);
        closeBtn = findViewById(R.id.close_btn);
        startClaaBtn = findViewById(R.id.startClass_btn);
        noPPTTV = findViewById(R.id.nopppt_tv);

        // Listeners are wired only after all three buttons are found, because initEvent
        // dereferences each one.
        initEvent();
    }

    /**
     * Any type other than 0 takes the second branch, which shows close and OK and hides
     * start-class.
     */
    public void showType(int type) {
        this.type = type;
        //课前
        if (this.type == 0) {
            startClaaBtn.setVisibility(VISIBLE);
            closeBtn.setVisibility(GONE);
            okBtn.setVisibility(GONE);
        } else {
            startClaaBtn.setVisibility(GONE);
            closeBtn.setVisibility(VISIBLE);
            okBtn.setVisibility(VISIBLE);
        }
    }


    private void initEvent() {
        startClaaBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start class is reported before the selection, so the listener gets startClass
                // and then onShow(curSelectId).
                onDocListViewListener.startClass();
                onDocListViewListener.onShow(curSelectId);
            }
        });
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDocListViewListener.onClose();
            }
        });
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDocListViewListener.onShow(curSelectId);
            }
        });
    }


    @Override
    protected void initData() {


    }



    /**
     * Syncs every row's shown flag with curSelectId. The matching row is set and redrawn only if
     * it was not already shown, and every other row is cleared and redrawn. For rows A, B and C
     * with B selected, B turns on and A and C are cleared. With curSelectId null no ID matches, so
     * all rows are cleared.
     */
    private void updateView() {
        List<MultipleItemEntity> list = listAdapter.getData();
        int i = 0;
        for (MultipleItemEntity entity : list) {
            DocItem item = entity.getField("docitem");
            // equals is called on getDocID, so every listed item needs a non-null ID.
            if (item.getDocID().equals(curSelectId)) {
                if (!item.isShow()) {
                    item.setShow(true);
                    listAdapter.notifyItemChanged(i);

                }

            } else {
                item.setShow(false);
                listAdapter.notifyItemChanged(i);

            }
            i++;
        }
    }

    private class ListAdapter extends MutipleRecyclerAdapter{
        public ListAdapter(List<MultipleItemEntity> data) {
            super(data);
            // 20002 must match the item type that ListConverter.getEntity sets, so that those
            // entities are bound to item_view_doc.
            addItemType(20002, R.layout.item_view_doc);

        }

        @Override
        protected void convert(final MultipleViewHolder helper, MultipleItemEntity item) {
            super.convert(helper, item);
            final DocItem docItem = item.getField("docitem");
            final AppCompatButton btn = helper.getView(R.id.doc_button);
            // A null or empty name falls back to the fixed whiteboard label.
            if (docItem.getDocName() == null || "".equals(docItem.getDocName())) {
                helper.setText(R.id.doc_button, "白板");
            } else {
                helper.setText(R.id.doc_button, docItem.getDocName());

            }
            // Selection is set from the entity's shown flag on every bind, so a recycled button
            // does not keep the previous row's state.
            if (docItem.isShow()) {
                btn.setSelected(true);
            } else {
                btn.setSelected(false);
            }
            btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row clears the selection, and tapping any other row
                    // selects it; updateView then deselects the previous row.
                    if (docItem.isShow()) {
                        curSelectId = null;
                    }else{
                        curSelectId = docItem.getDocID();
                    }
                    updateView();
                }
            });


        }


    }

    private class ListConverter extends DataConverter {
        @Override
        public ArrayList<MultipleItemEntity> convert() {
            return null;
        }

        /**
         * Appends one entity per document to ENTITES and returns that list; a null list adds
         * nothing.
         */
        public ArrayList<MultipleItemEntity> convert(List<DocItem> list) {
            if (list == null) {
                return ENTITES;
            }
            for (DocItem item : list) {
                ENTITES.add(getEntity(item));
            }
            return ENTITES;
        }

        private MultipleItemEntity getEntity(DocItem item) {
            // Builds a new DocItem with only the name and ID copied, so no other field of the
            // caller's item reaches the list.
            DocItem docItem = new DocItem();
            docItem.setDocName(item.getDocName());
            docItem.setDocID(item.getDocID());
            return MultipleItemEntity
                    .builder()
                    .setItemType(20002)
                    .setField("docitem", docItem)
                    .build();
        }
    }

    /**
     * Callbacks for the selector's buttons; onShow may receive null when no row is selected.
     */
    public interface OnDocListViewListener{
        void onShow(String docID);
        void onClose();
        void startClass();
    }


    public void addDoc(String BKFile, String DocType, String DocID,  String  PageCount, String Docname, boolean isWhiteBoard){
        // DocID must be non-null because equals is called on it. Any ID other than "0000" hides
        // noPPTTV.
        if(!DocID.equals("0000")){
            noPPTTV.setVisibility(GONE);

        }
        List<DocItem> docs = new ArrayList<>();
        DocItem doc = new DocItem();
        doc.setDocName(Docname);
        doc.setDocID(DocID);
        docs.add(doc);
        // A new converter wraps the single document, and its entities are appended one by one, so
        // new rows go at the end and existing rows stay.
        ArrayList<MultipleItemEntity> data = new ListConverter().convert(docs);
        for (MultipleItemEntity entity : data) {
            listAdapter.addData(entity);
        }

    }
    public void updateDoc(String id, boolean iswhiteboard){

    }






}
