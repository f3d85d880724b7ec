/*
 * A vertical layout inflated from one resource: an edit field, a send button, an emoji toggle
 * button and a grid that has no adapter until initEmojData fills it. Both the send button and the
 * keyboard's send action go through send, which trims the text and reports either the message or
 * ERROR_EMPTY to the listener. The emoji toggle swaps between the grid and the soft keyboard;
 * showing one hides the other.
 */
package com.dramevel.kooclassandroidcommonmodule.chatmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dramevel.kooclassandroidcommonmodule.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat input: a text field with a send button and an emoji panel whose faces go into the text.
 */
public class InputEditView extends LinearLayout {

    /**
     * Code passed to sendError when the trimmed text is empty.
     */
    public static final int ERROR_EMPTY = 1;

    private final EditText editText;
    private final GridView emojGrid;
    private OnSendMsgListener onSendMsgListener;

    public InputEditView(Context context) {
        this(context, null);
    }

    public InputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.common_view_input_edit, this);
        editText = findViewById(R.id.input_edit_et);
        emojGrid = findViewById(R.id.input_emoj_grid);
        findViewById(R.id.input_send_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME send action is consumed; returning false leaves every other action
                // to its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.input_emoj_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid's visibility is the toggle state: a shown grid gives way to the
                // keyboard, otherwise the keyboard closes and the grid opens.
                if (isEmojShow()) {
                    showKeyboard();
                } else {
                    showEmojView();
                }
            }
        });
    }

    /** Each string is a list of faces, one per code point. */
    public void initEmojData(Context context, String[] faceLists) {
        final List<String> faces = new ArrayList<>();
        for (String list : faceLists) {
            // Steps by code point rather than by char, so a face stored as a surrogate pair stays
            // one grid entry instead of two broken halves.
            for (int i = 0; i < list.length(); i = list.offsetByCodePoints(i, 1)) {
                faces.add(list.substring(i, list.offsetByCodePoints(i, 1)));
            }
        }
        emojGrid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, faces));
        emojGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Inserts at the cursor; getSelectionStart gives -1 when the field has no
                // selection, and the max turns that into position 0.
                editText.getText().insert(Math.max(0, editText.getSelectionStart()), faces.get(position));
            }
        });
    }

    public void setOnSendMsgListener(OnSendMsgListener listener) {
        this.onSendMsgListener = listener;
    }

    private void send() {
        // With no listener nothing happens and the text stays in the field.
        if (onSendMsgListener == null) {
            return;
        }
        // Trimming makes whitespace-only input count as empty; send never clears the field itself,
        // only regainView does.
        String msg = editText.getText().toString().trim();
        if (msg.isEmpty()) {
            onSendMsgListener.sendError(ERROR_EMPTY);
        } else {
            onSendMsgListener.sendMessage(msg);
        }
    }

    /** Back to the empty field, no panel, no keyboard. */
    public void regainView() {
        editText.setText("");
        emojGrid.setVisibility(GONE);
        hideKeyboard();
    }

    public void showKeyboard() {
        emojGrid.setVisibility(GONE);
        // showSoftInput acts on the focused view, so the field takes focus first.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public void showEmojView() {
        hideKeyboard();
        emojGrid.setVisibility(VISIBLE);
    }

    public boolean isEmojShow() {
        return emojGrid.getVisibility() == VISIBLE;
    }
}
