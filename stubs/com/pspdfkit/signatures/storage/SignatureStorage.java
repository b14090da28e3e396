// Stand-in for the PDF SDK's com.pspdfkit.signatures.storage.SignatureStorage: where saved signatures live.
package com.pspdfkit.signatures.storage;

import com.pspdfkit.signatures.Signature;

import java.util.List;

public interface SignatureStorage {
    void addSignature(Signature signature) throws Exception;

    void addSignatures(List<Signature> signatures) throws Exception;

    void removeSignature(Signature signature) throws Exception;

    void removeSignatures(List<Signature> signatures) throws Exception;

    void clear() throws Exception;

    List<Signature> getSignatures();
}
