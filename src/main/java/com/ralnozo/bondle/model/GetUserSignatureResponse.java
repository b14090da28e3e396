/*
 * Wraps a list of signature entries, readable only through its getter.
 */
package com.ralnozo.bondle.model;

import java.util.List;

public class GetUserSignatureResponse {
    private List<SignatureJsonData> signatures;

    public List<SignatureJsonData> getSignatures() {
        return signatures;
    }
}
