/*
 * Holds the same two public string fields as SignatureJsonData, a signature id and a JSON data
 * string, with plain accessors; nothing here converts between the two classes.
 */
package com.ralnozo.bondle.model;

public class SignatureWithId {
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
