package com.ralnozo.bondle.model;

import java.util.List;

/**
 * Each entry is one signature as a JSON string.
 */
public class AddSignatureRequest {
    private List<String> signatures;

    public void setSignatures(List<String> signatures) {
        this.signatures = signatures;
    }
}
