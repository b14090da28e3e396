/*
 * Pairs a clear flag with a list of signature ids. The flag starts false and the list null until
 * they are set.
 */
package com.ralnozo.bondle.model;

import java.util.ArrayList;

public class ClearSignatureRequest {
    boolean clear;
    ArrayList<String> signatureIds;

    public boolean isClear() {
        return clear;
    }

    public void setClear(boolean clear) {
        this.clear = clear;
    }

    public ArrayList<String> getSignatureIds() {
        return signatureIds;
    }

    public void setSignatureIds(ArrayList<String> signatureIds) {
        this.signatureIds = signatureIds;
    }
}
