/*
 * Robolectric tests of two chat views hosted in a real Activity. InputEditView must report an
 * empty send as an error, insert a chosen face at the cursor, send the combined text, and then
 * return to a closed, empty state. BarrageView must add a TextView showing "name：message" and
 * remove it once the main looper's clock has moved on.
 */
package com.dramevel.kooclassandroidcommonmodule.chatmodule;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.dramevel.kooclassandroidcommonmodule.R;
import com.dramevel.kooclassandroidcommonmodule.barragemodule.Constant;
import com.dramevel.kooclassandroidcommonmodule.barragemodule.module.ChatMessageModle;
import com.dramevel.kooclassandroidcommonmodule.barragemodule.view.BarrageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatViewsTest {

    @Test
    public void theInputSendsTypedTextWithFacesAndRefusesAnEmptyMessage() {
        // setup takes the Activity through its lifecycle, so the view is attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InputEditView input = new InputEditView(activity);
        activity.setContentView(input);
        final List<String> sent = new ArrayList<>();
        // The face data is loaded before the face grid is shown.
        input.initEmojData(activity, new String[]{Constant.FACE_LIST});
        input.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendError(int errorCode) {
                sent.add("error " + errorCode);
            }

            @Override
            public void sendMessage(String msg) {
                sent.add(msg);
            }
        });
        // The first click comes with an empty field and must produce sendError with ERROR_EMPTY.
        input.findViewById(R.id.input_send_btn).performClick();

        EditText edit = input.findViewById(R.id.input_edit_et);
        edit.setText("hi ");
        // The cursor sits after the three characters of "hi ", so the face is inserted at the end.
        edit.setSelection(3);
        input.showEmojView();
        GridView faces = input.findViewById(R.id.input_emoj_grid);
        // The click passes no view, position 1 and id 1. The text sent must be "hi " followed by
        // the adapter's item 1.
        faces.performItemClick(null, 1, 1);
        input.findViewById(R.id.input_send_btn).performClick();
        // After the send and regainView, the face panel must be hidden and the field empty.
        input.regainView();

        assertEquals("error " + InputEditView.ERROR_EMPTY, sent.get(0));
        assertEquals("hi " + faces.getAdapter().getItem(1), sent.get(1));
        assertEquals(false, input.isEmojShow());
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void aBarrageCrossesTheViewAndLeavesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BarrageView barrageView = new BarrageView(activity);
        // A fixed 480x300 size gives the barrage a width to travel across.
        activity.setContentView(barrageView, new FrameLayout.LayoutParams(480, 300));
        ChatMessageModle message = new ChatMessageModle();
        message.setName("Amy");
        message.setMsgStr("hello");
        barrageView.addBarrage(message, Constant.NORMAL_SHOW);

        // Name and message are joined by a full-width colon.
        assertEquals("Amy：hello", ((TextView) barrageView.getChildAt(0)).getText().toString());
        // Moving the looper's clock 10 seconds ahead runs the view's scheduled work, after which
        // the barrage child has been removed.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, barrageView.getChildCount());
    }
}
