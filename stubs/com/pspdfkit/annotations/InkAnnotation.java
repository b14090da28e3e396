// Stand-in for the PDF SDK's com.pspdfkit.annotations.InkAnnotation: ink lines in page points (y up),
// their bounding box, colour and width, and a round trip through instant JSON.
package com.pspdfkit.annotations;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InkAnnotation extends Annotation {
    private List<List<PointF>> lines = new ArrayList<>();
    private RectF boundingBox = new RectF();
    private int color = Color.BLACK;
    private float lineWidth = 4;

    public InkAnnotation(int pageIndex) {
        super(pageIndex);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /** Sets the lines and makes the bounding box enclose them (top above bottom, as on a PDF page). */
    public void setLines(List<List<PointF>> lines) {
        this.lines = lines;
        boundingBox = new RectF(Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE);
        for (List<PointF> line : lines) {
            for (PointF p : line) {
                boundingBox.set(Math.min(boundingBox.left, p.x), Math.max(boundingBox.top, p.y),
                        Math.max(boundingBox.right, p.x), Math.min(boundingBox.bottom, p.y));
            }
        }
    }

    public List<List<PointF>> getLines() {
        return lines;
    }

    public RectF getBoundingBox() {
        return new RectF(boundingBox);
    }

    /** Maps every point from oldBox into newBox, which becomes the bounding box. */
    public void updateTransformationProperties(RectF newBox, RectF oldBox) {
        float sx = newBox.width() / oldBox.width();
        float sy = newBox.height() / oldBox.height();
        List<List<PointF>> moved = new ArrayList<>();
        for (List<PointF> line : lines) {
            List<PointF> points = new ArrayList<>();
            for (PointF p : line) {
                points.add(new PointF(newBox.left + (p.x - oldBox.left) * sx, newBox.top + (p.y - oldBox.top) * sy));
            }
            moved.add(points);
        }
        lines = moved;
        boundingBox = new RectF(newBox);
    }

    /** {"v":1,"type":"pspdfkit/ink","pageIndex","bbox":[x,y,width,height],"lines":{"points"},"lineWidth","strokeColor"}. */
    public String toInstantJson() {
        try {
            JSONArray points = new JSONArray();
            for (List<PointF> line : lines) {
                JSONArray jsonLine = new JSONArray();
                for (PointF p : line) {
                    jsonLine.put(new JSONArray().put(p.x).put(p.y));
                }
                points.put(jsonLine);
            }
            RectF b = boundingBox;
            return new JSONObject().put("v", 1).put("type", "pspdfkit/ink").put("pageIndex", pageIndex)
                    .put("bbox", new JSONArray().put(b.left).put(Math.min(b.top, b.bottom)).put(Math.abs(b.width())).put(Math.abs(b.height())))
                    .put("lines", new JSONObject().put("points", points))
                    .put("lineWidth", lineWidth)
                    .put("strokeColor", String.format("#%06X", color & 0xFFFFFF))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static InkAnnotation fromInstantJson(String json) throws JSONException {
        // The "v" and "type" fields are never read, so this stub builds an ink annotation from any
        // JSON that has lines, whereas the SDK picks the annotation class from "type".
        JSONObject o = new JSONObject(json);
        InkAnnotation annotation = new InkAnnotation(o.optInt("pageIndex"));
        annotation.color = Color.parseColor(o.optString("strokeColor", "#000000"));
        annotation.lineWidth = (float) o.optDouble("lineWidth", 4);
        JSONArray points = o.getJSONObject("lines").getJSONArray("points");
        for (int i = 0; i < points.length(); i++) {
            JSONArray jsonLine = points.getJSONArray(i);
            List<PointF> line = new ArrayList<>();
            for (int j = 0; j < jsonLine.length(); j++) {
                line.add(new PointF((float) jsonLine.getJSONArray(j).getDouble(0), (float) jsonLine.getJSONArray(j).getDouble(1)));
            }
            annotation.lines.add(line);
        }
        JSONArray b = o.getJSONArray("bbox");
        float x = (float) b.getDouble(0);
        float y = (float) b.getDouble(1);
        annotation.boundingBox = new RectF(x, y + (float) b.getDouble(3), x + (float) b.getDouble(2), y);
        return annotation;
    }
}
