/*
 * Holds a list of signature ids. The list stays null until setSignatureIds is called.
 */
package com.ralnozo.bondle.model;

import java.util.ArrayList;

public class AddSignatureResponse {
    ArrayList<String> signatureIds;

    public ArrayList<String> getSignatureIds() {
        return signatureIds;
    }

    public void setSignatureIds(ArrayList<String> signatureIds) {
        this.signatureIds = signatureIds;
    }
}
