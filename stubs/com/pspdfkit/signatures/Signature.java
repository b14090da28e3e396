// Stand-in for the PDF SDK's com.pspdfkit.signatures.Signature (pre-7.0 create form): ink lines with
// colour and width that become an InkAnnotation.
package com.pspdfkit.signatures;

import android.graphics.PointF;

import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.document.PdfDocument;

import java.util.ArrayList;
import java.util.List;

public class Signature {
    private final int color;
    private final float lineWidth;
    private final List<List<PointF>> lines;

    private Signature(int color, float lineWidth, List<List<PointF>> lines) {
        this.color = color;
        this.lineWidth = lineWidth;
        this.lines = lines;
    }

    /** The signer, biometric data and draw ratio only tuned the SDK's signature UI; the stand-in has none. */
    public static Signature create(int color, float lineWidth, List<List<PointF>> lines, String signerIdentifier,
            Object biometricSignatureData, float drawWidthRatio) {
        return new Signature(color, lineWidth, lines);
    }

    /** An ink annotation on the page with the signature's lower-left corner at the point. */
    public InkAnnotation toInkAnnotation(PdfDocument document, int pageIndex, PointF point) {
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        for (List<PointF> line : lines) {
            for (PointF p : line) {
                minX = Math.min(minX, p.x);
                minY = Math.min(minY, p.y);
            }
        }
        List<List<PointF>> placed = new ArrayList<>();
        for (List<PointF> line : lines) {
            List<PointF> points = new ArrayList<>();
            for (PointF p : line) {
                points.add(new PointF(p.x - minX + point.x, p.y - minY + point.y));
            }
            placed.add(points);
        }
        InkAnnotation annotation = new InkAnnotation(pageIndex);
        annotation.setColor(color);
        annotation.setLineWidth(lineWidth);
        annotation.setLines(placed);
        return annotation;
    }
}
