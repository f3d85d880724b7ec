/*
 * Round-trips whiteboard models through the DataFormToJsonUtils encoders and the
 * DataFormatToModeUtils decoders, and checks that JsonUtils.getShapeTypeBy reads the numeric type
 * tag from every message. shape fills a model with fixed common fields, change builds the
 * PostPointInfo that incremental messages carry, and assertSameShape compares the decoded model
 * field by field. A second test feeds malformed JSON to each decoder. A third builds a page
 * history as a JSON array and checks that toModeBaseShapeList replays it into the shapes that
 * remain.
 */
package com.dramevel.kooclassandroidboardsdk.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.dramevel.kooclassandroidwhiteboardview.doodle.module.BaseLineInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.DrawType;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.PostPointInfo;
import com.dramevel.kooclassandroidwhiteboardview.doodle.module.TextInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ShapeJsonTest {

    /**
     * Sets the same fixed fields on any model type and appends two points to the list that
     * getPoints returns, so that list must already exist and accept additions. It returns the same
     * instance, typed as T, so a caller can go on to use TextInfo setters.
     */
    private static <T extends BaseLineInfo> T shape(T info, String id) {
        info.setId(id);
        info.setDocId("d1");
        info.setPageid("0002");
        info.setOperatorName("Ann");
        info.setColor(0xFFFF0000);
        info.setWidth(4.5f);
        info.getPoints().addAll(Arrays.asList(new PointF(0.125f, 0.25f), new PointF(0.3f, 0.7f)));
        return info;
    }

    /**
     * Width is compared with a delta of 0, so it must come back exactly. Points are compared with
     * List.equals, element by element and in order.
     */
    private static void assertSameShape(BaseLineInfo expected, BaseLineInfo actual) {
        assertEquals(expected.getId(), actual.getId());
        assertEquals(expected.getDocId(), actual.getDocId());
        assertEquals(expected.getPageid(), actual.getPageid());
        assertEquals(expected.getOperatorName(), actual.getOperatorName());
        assertEquals(expected.getType(), actual.getType());
        assertEquals(expected.getColor(), actual.getColor());
        assertEquals(expected.getWidth(), actual.getWidth(), 0);
        assertEquals(expected.getPoints(), actual.getPoints());
    }

    /**
     * Each call builds a fresh instance: id "s1", one point (0.5, 0.75), dx 0.1, dy -0.2 and scale
     * 1.5. Only the type varies, so the loop below can compare a decoded result against a new
     * copy.
     */
    private static PostPointInfo change(int type) {
        PostPointInfo info = new PostPointInfo();
        info.setId("s1");
        info.setType(type);
        info.getPoints().add(new PointF(0.5f, 0.75f));
        info.setDx(0.1f);
        info.setDy(-0.2f);
        info.setScale(1.5f);
        return info;
    }

    @Test
    public void eachShapeTypeReadsBackToAnEqualModel() {
        BaseLineInfo stroke = shape(new BaseLineInfo(), "s1");
        String json = DataFormToJsonUtils.convertModuleToJson(stroke);
        // A plain stroke is tagged 1, a text 3 and a deletion 2.
        assertEquals(1, JsonUtils.getShapeTypeBy(json));
        assertSameShape(stroke, DataFormatToModeUtils.convertJsonToModule(json));

        TextInfo text = shape(new TextInfo(), "t1");
        text.setText("x = 2");
        text.setTextSize(52);
        json = DataFormToJsonUtils.convertModuleToJson(text);
        assertEquals(3, JsonUtils.getShapeTypeBy(json));
        TextInfo textBack = (TextInfo) DataFormatToModeUtils.convertJsonToModule(json);
        assertSameShape(text, textBack);
        assertEquals("x = 2", textBack.getText());
        assertEquals(52, textBack.getTextSize(), 0);

        // A deletion is encoded from the same stroke, but only its id and the DELETE type are
        // checked after decoding.
        json = DataFormToJsonUtils.convertDelModuleToJson(stroke);
        assertEquals(2, JsonUtils.getShapeTypeBy(json));
        BaseLineInfo removal = DataFormatToModeUtils.convertJsonToModule(json);
        assertEquals(DrawType.DELETE, removal.getType());
        assertEquals("s1", removal.getId());

        // Type 11 goes through toDrawIngJson and 12 through toDrawEndJson; toDrawMode decodes both
        // and keeps the type, the id and the points.
        for (int type : new int[]{11, 12}) {
            json = type == 11 ? DataFormToJsonUtils.toDrawIngJson(change(type)) : DataFormToJsonUtils.toDrawEndJson(change(type));
            assertEquals(type, JsonUtils.getShapeTypeBy(json));
            PostPointInfo points = DataFormatToModeUtils.toDrawMode(json);
            assertEquals(type, points.getType());
            assertEquals("s1", points.getId());
            assertEquals(change(type).getPoints(), points.getPoints());
        }

        // Type 13 uses the same encoder as 11, but it decodes to a single PointInfo taken from the
        // first point, (0.5, 0.75).
        json = DataFormToJsonUtils.toDrawIngJson(change(13));
        assertEquals(13, JsonUtils.getShapeTypeBy(json));
        PointInfo laser = DataFormatToModeUtils.toLaserPenMode(json);
        assertEquals(0.5f, laser.getX(), 0);
        assertEquals(0.75f, laser.getY(), 0);

        json = DataFormToJsonUtils.toMoveJson(change(101));
        assertEquals(101, JsonUtils.getShapeTypeBy(json));
        PostPointInfo move = DataFormatToModeUtils.toMoveMode(json);
        assertEquals("s1", move.getId());
        assertEquals(0.1f, move.getDx(), 0);
        assertEquals(-0.2f, move.getDy(), 0);

        json = DataFormToJsonUtils.toScaleJson(change(102));
        assertEquals(102, JsonUtils.getShapeTypeBy(json));
        PostPointInfo scale = DataFormatToModeUtils.toScaleMode(json);
        assertEquals("s1", scale.getId());
        assertEquals(1.5f, scale.getScale(), 0);
    }

    @Test
    public void malformedShapeJsonIsRefused() {
        // A truncated object gives -1 from the type reader and null from the full decoder.
        assertEquals(-1, JsonUtils.getShapeTypeBy("{\"type\":"));
        assertNull(DataFormatToModeUtils.convertJsonToModule("{\"type\":"));
        // A missing id, points given as a string, or an unknown type (7) each make
        // convertJsonToModule return null.
        assertNull(DataFormatToModeUtils.convertJsonToModule("{\"type\":1,\"points\":[0.1,0.2]}"));
        assertNull(DataFormatToModeUtils.convertJsonToModule("{\"type\":1,\"id\":\"a\",\"points\":\"x\"}"));
        assertNull(DataFormatToModeUtils.convertJsonToModule("{\"type\":7,\"id\":\"a\"}"));
        // toDrawMode does not return null when points is an object: it returns a model with a null
        // id and an empty point list.
        PostPointInfo points = DataFormatToModeUtils.toDrawMode("{\"type\":11,\"id\":\"a\",\"points\":{}}");
        assertNull(points.getId());
        assertTrue(points.getPoints().isEmpty());
        assertNotNull(DataFormatToModeUtils.toLaserPenMode("[]"));
        // The list decoder returns null when given an object instead of an array.
        assertNull(DataFormatToModeUtils.toModeBaseShapeList("{\"type\":1}"));
    }

    @Test
    public void aPagesShapesAreWhatStandsAfterItsStrokesChangesAndRemovals() {
        // History, in order: stroke a with one point; a drawing message for a adding (0.5, 0.75);
        // b embedded as a quoted JSON string; a move of a by (0.1, -0.2); b's deletion; and an
        // entry whose type is not a number. Only a remains.
        BaseLineInfo a = shape(new BaseLineInfo(), "a");
        // Removing index 1 leaves one point, so the point appended by the drawing message becomes
        // index 1.
        a.getPoints().remove(1);
        PostPointInfo more = change(11);
        more.setId("a");
        PostPointInfo move = change(101);
        move.setId("a");
        BaseLineInfo b = shape(new BaseLineInfo(), "b");
        // b's JSON has its quotes escaped and is wrapped in quotes, so the array holds it as a
        // string element.
        String history = "[" + DataFormToJsonUtils.convertModuleToJson(a) + ","
                + DataFormToJsonUtils.toDrawIngJson(more) + ",\"" + DataFormToJsonUtils.convertModuleToJson(b).replace("\"", "\\\"") + "\","
                + DataFormToJsonUtils.toMoveJson(move) + "," + DataFormToJsonUtils.convertDelModuleToJson(b) + ",{\"type\":\"x\"}]";
        List<BaseLineInfo> shapes = DataFormatToModeUtils.toModeBaseShapeList(history);
        assertEquals(1, shapes.size());
        assertEquals("a", shapes.get(0).getId());
        // The moved point is 0.5 + 0.1 = 0.6 and 0.75 - 0.2 = 0.55. The 1e-6 tolerance absorbs
        // float rounding in the sum.
        PointF moved = shapes.get(0).getPoints().get(1);
        assertEquals(2, shapes.get(0).getPoints().size());
        assertEquals(0.6f, moved.x, 1e-6);
        assertEquals(0.55f, moved.y, 1e-6);
    }
}
