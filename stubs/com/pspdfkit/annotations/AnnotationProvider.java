// Stand-in for the PDF SDK's com.pspdfkit.annotations.AnnotationProvider: the annotations of one document.
package com.pspdfkit.annotations;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class AnnotationProvider {
    private final List<Annotation> annotations = new ArrayList<>();

    public void addAnnotationToPage(Annotation annotation) {
        annotations.add(annotation);
    }

    public void removeAnnotationFromPage(Annotation annotation) {
        annotations.remove(annotation);
    }

    /** Reads an ink annotation written by InkAnnotation.toInstantJson and adds it to its page. */
    public Annotation createAnnotationFromInstantJson(String json) {
        try {
            Annotation annotation = InkAnnotation.fromInstantJson(json);
            annotations.add(annotation);
            return annotation;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
