/*
 * Pairs a signature id with its JSON data held as a string. The fields are public, so they can be
 * read or written directly as well as through the accessors.
 */
package com.ralnozo.bondle.model;

public class SignatureJsonData {
    public String signatureId;
    public String signatureJsonData;

    public String getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(String signatureId) {
        this.signatureId = signatureId;
    }

    public String getSignatureJsonData() {
        return signatureJsonData;
    }

    public void setSignatureJsonData(String signatureJsonData) {
        this.signatureJsonData = signatureJsonData;
    }
}
