/*
 * Keeps the signatures for the signing UI in memory and mirrors them to a server through Retrofit
 * calls. One shared instance holds the signature list, a map from each signature to its server id,
 * and a list of signatures removed before their id arrived. Setting a document starts a load that
 * replaces the list with server entries, rescaled against the first page. Adds and removals update
 * the list and enqueue requests whose callbacks fill the map or finish deferred deletes. A
 * document must be set before adds are sent, since turning a signature into Instant JSON needs it.
 */
package com.ralnozo.bondle.utils;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.ralnozo.bondle.BondleApp;
import com.ralnozo.bondle.model.AddSignatureRequest;
import com.ralnozo.bondle.model.AddSignatureResponse;
import com.ralnozo.bondle.model.ClearSignatureRequest;
import com.ralnozo.bondle.model.GetUserSignatureResponse;
import com.ralnozo.bondle.model.SignatureJsonData;
import com.ralnozo.bondle.service.RetrofitServiceFactory;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.signatures.Signature;
import com.pspdfkit.signatures.storage.SignatureStorage;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BondleSignatureStorage implements SignatureStorage {

  private static final BondleSignatureStorage signatureStorage = new BondleSignatureStorage();
  /**
   * In-memory list handed back by getSignatures; it is changed directly by add, remove, load and
   * logout, and also from network callbacks.
   */
  List<Signature> signatures = new ArrayList<>();
  private PdfDocument pdfDocument;
  /**
   * Server id for each signature, filled from add responses and from loading; lookups depend on
   * Signature's equals and hashCode, as with any HashMap key.
   */
  Map<Signature, String> map = new HashMap<>();
  /** Signatures removed before the server acknowledged their add. */
  List<Signature> pendingRemovals = new ArrayList<>();

  private BondleSignatureStorage() {}

  public static BondleSignatureStorage getInstance() {
    return signatureStorage;
  }

  /**
   * Passing null only stores it; a non-null document triggers loadSignatures, which replaces the
   * list once the response arrives.
   */
  public void setPdfDocument(PdfDocument pdfDocument) {
    this.pdfDocument = pdfDocument;
    if (pdfDocument != null){
      loadSignatures();
    }
  }

  @Override
  public void addSignature(Signature signature) throws Exception {
    List<Signature> signatureList = new ArrayList<>();
    signatureList.add(signature);
    addSignatures(signatureList);
    BondleApp.staticLogEvent("Signature create");
  }

  @Override
  public void addSignatures(List<Signature> signatureList) throws Exception {
    // The list is updated before any network work, so a signature added while no document is set
    // stays local and is never sent.
    signatures.addAll(signatureList);
    if (pdfDocument == null){
      return;
    }
    AddSignatureRequest request = new AddSignatureRequest();
    ArrayList<String> signatureJsonList = new ArrayList<>();
    JSONObject jsonObject = null;
    JSONObject annJsonObject = null;
    for (Signature signature:signatureList){
      // Each signature becomes an ink annotation on page 0 at the origin; it is briefly added to
      // the page so toInstantJson can serialize it, then removed again.
      InkAnnotation annotation = signature.toInkAnnotation(pdfDocument,0, new PointF(0,0));
      pdfDocument.getAnnotationProvider().addAnnotationToPage(annotation);
      String stringJson = annotation.toInstantJson();
      pdfDocument.getAnnotationProvider().removeAnnotationFromPage(annotation);
      jsonObject = new JSONObject();
      annJsonObject = new JSONObject(stringJson);
      // Each entry sent wraps the annotation JSON under the annotation key, the same shape
      // loadSignatures reads back.
      jsonObject.put("annotation",annJsonObject);
      signatureJsonList.add(jsonObject.toString());
    }
    request.setSignatures(signatureJsonList);

    RetrofitServiceFactory.getSignatureStorageService().addSignatures(request).enqueue(new Callback<AddSignatureResponse>() {
      @Override
      public void onResponse(Call<AddSignatureResponse> call, Response<AddSignatureResponse> response) {
        if (response.isSuccessful() && response.body()!= null){
          List<String> list = response.body().getSignatureIds();
          // Ids are paired with signatures by position: for two signatures and ids [a, b], the
          // first maps to a and the second to b. A signature found in pendingRemovals was removed
          // while waiting, so its new id is deleted right away.
          for (int i=0;i<list.size();i++){
            map.put(signatureList.get(i),list.get(i));
            if (pendingRemovals.remove(signatureList.get(i))){
              ArrayList<String> removedIds = new ArrayList<>();
              removedIds.add(list.get(i));
              try {
                removeSignatures(removedIds);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
        }
      }

      @Override
      public void onFailure(Call<AddSignatureResponse> call, Throwable t) {
        String errorMsg=t.getMessage();
        if (errorMsg!=null){
          LoggerHelper.getLogger().e(errorMsg);
        }
      }
    });
  }

  @Override
  public void removeSignature(Signature signature) throws Exception {
    // Dropped from the list at once, before the server call; removeSignatures then removes it
    // again once the delete succeeds.
    signatures.remove(signature);
    List<Signature> signatureList = new ArrayList<>();
    signatureList.add(signature);
    removeSignatures(signatureList);
  }

  @Override
  public void removeSignatures(final List<Signature> signatureList) throws Exception {
    ClearSignatureRequest request = new ClearSignatureRequest();
    request.setClear(false);
    ArrayList<String> signatureIds = new ArrayList<>();
    // Signatures without a known server id are left out of the request and deleted once their add
    // is acknowledged.
    for (Signature signature : signatureList) {
      if (map.containsKey(signature)){
        signatureIds.add(map.get(signature));
      } else {
        pendingRemovals.add(signature);
      }
    }
    request.setSignatureIds(signatureIds);
    if(signatureList.size()==1){
      BondleApp.staticLogEvent("Signature Deleted");
    }else{
      BondleApp.staticLogEvent("Signatures deleted");
    }
    // An empty id list would delete every signature on the server.
    if (signatureIds.isEmpty()) {
      // With no ids to send, the signatures leave the list now; any that were pending are deleted
      // on the server later by the add callback.
      signatures.removeAll(signatureList);
      return;
    }
    RetrofitServiceFactory.getSignatureStorageService().deleteSignature(request).enqueue(new Callback<Void>() {

      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()){
          // Only a successful delete removes them from the list; on failure they stay, and their
          // map entries are kept in either case.
          signatures.removeAll(signatureList);
        }
      }

      @Override
      public void onFailure(Call<Void> call, Throwable t) {
        String errorMsg = t.getMessage();
        if (errorMsg != null) {
          LoggerHelper.getLogger().e(errorMsg);
        }
      }
    });
  }

  /**
   * Deletes by server id directly, without touching the list or the map; used for deferred
   * removals and for entries that fail to load. A successful response needs no handling.
   */
  public void removeSignatures(final ArrayList<String> signatureList) throws Exception {
    ClearSignatureRequest request = new ClearSignatureRequest();
    request.setClear(false);
    request.setSignatureIds(signatureList);
    RetrofitServiceFactory.getSignatureStorageService().deleteSignature(request).enqueue(new Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {}

      @Override
      public void onFailure(Call<Void> call, Throwable t) {
        String errorMsg = t.getMessage();
        if (errorMsg != null) {
          LoggerHelper.getLogger().e(errorMsg);
        }
      }
    });
  }

  @Override
  public List<Signature> getSignatures() {
    return signatures;
  }

  @Override
  public void clear() throws Exception {
    ClearSignatureRequest request = new ClearSignatureRequest();
    request.setClear(false);
    request.setSignatureIds(new ArrayList<String>());
    // The list is emptied only after a successful response, and the id map is left as it is.
    RetrofitServiceFactory.getSignatureStorageService().deleteSignature(request).enqueue(new Callback<Void>() {

      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        if (response.isSuccessful()){
          signatures.clear();
        }
      }

      @Override
      public void onFailure(Call<Void> call, Throwable t) {
        String errorMsg = t.getMessage();
        if (errorMsg != null) {
          LoggerHelper.getLogger().e(errorMsg);
        }
      }
    });
  }

  public void loadSignatures(){
    RetrofitServiceFactory.getSignatureStorageService().getSignatures().enqueue(new Callback<GetUserSignatureResponse>() {
      @Override
      public void onResponse(Call<GetUserSignatureResponse> call, Response<GetUserSignatureResponse> response) {
        if (response.isSuccessful() && response.body() != null){
          // The list is replaced only on a successful response, so a failed load keeps whatever
          // was held before.
          signatures.clear();
          for (SignatureJsonData signatureJsonData : response.body().getSignatures()) {
            try {
              JSONObject annJsonObject = null;
              String signatureJsonString = signatureJsonData.getSignatureJsonData();
              JSONObject jsonObject = new JSONObject(signatureJsonString);
              annJsonObject =  jsonObject.getJSONObject("annotation");

              int strokeColor = Color.BLACK;
              try {
                // A missing strokeColor falls back to black, and an unparseable one is caught and
                // also gives black.
                strokeColor = Color.parseColor(annJsonObject.optString("strokeColor","#000000"));
              } catch (IllegalArgumentException ie){
                strokeColor = Color.parseColor("#000000");
              }

              // bbox is [x, y, width, height]
              JSONArray bboxArray = annJsonObject.getJSONArray("bbox");
              double height = bboxArray.getDouble(3);
              double width = bboxArray.getDouble(2);
              // Ratio of height to width from the stored bbox; a bbox 200 wide and 50 high gives
              // 0.25.
              float drawWidthRatio = (float) (height / width);
              Log.e("drawWidthRatio", "" + drawWidthRatio);
              float scale = 1;
              // The annotation is created on the document so its lines and bounding box can be
              // read; it is removed once the signature is built.
              InkAnnotation inkAnnotation = (InkAnnotation) pdfDocument.getAnnotationProvider().createAnnotationFromInstantJson(annJsonObject.toString());
              RectF boundingBox = inkAnnotation.getBoundingBox();
              Size pageSize = pdfDocument.getPageSize(0);
              // Scale the signature so that it spans half the page height
              scale = pageSize.height / 2f / Math.abs(boundingBox.height());

              // Example: a page 792 high and a box 99 high give scale 4, so a box 200 wide becomes
              // 800 wide and 396 high, placed at x 0 with its top at the page height. The
              // annotation's lines are then transformed from the old box into this one.
              if (scale != 1){
                RectF newBB = new RectF(boundingBox);
                newBB.offsetTo(0, Math.abs(pageSize.height));
                float right = newBB.left + Math.abs(boundingBox.width() * (scale));
                float bottom = newBB.top - Math.abs(boundingBox.height() * (scale));
                newBB = new RectF(0, newBB.top, right, bottom);
                newBB.offsetTo(0, Math.abs(pageSize.height));

                 inkAnnotation.updateTransformationProperties(newBB, boundingBox);
              }

              // The stored line width, default 4, is multiplied by the same scale with a floor of
              // 2; width 1 at scale 0.5 gives 2 rather than 0.5.
              float lineWidth = Math.max(annJsonObject.optInt("lineWidth",4)*scale, 2f);

              Signature signature = Signature.create(strokeColor, lineWidth,inkAnnotation.getLines(), BondleApp.fullName,null,drawWidthRatio);
              pdfDocument.getAnnotationProvider().removeAnnotationFromPage(inkAnnotation);

              signatures.add(signature);
              // Loaded signatures get their ids here, so later removals can address them on the
              // server.
              map.put(signature, signatureJsonData.signatureId);
            } catch (Exception e) {
              // A failure on any one entry deletes that entry on the server, and the loop continues
              // with the next entry.
              e.printStackTrace();
              try {
                ArrayList<String> badIds = new ArrayList<>();
                badIds.add(signatureJsonData.signatureId);
                removeSignatures(badIds);
              } catch (Exception ex) {
                ex.printStackTrace();
              }
            }
          }
        }
      }

      @Override
      public void onFailure(Call<GetUserSignatureResponse> call, Throwable t) {
        String errorMsg = t.getMessage();
        if (errorMsg != null) {
          LoggerHelper.getLogger().e(errorMsg);
        }
      }
    });
  }

  /**
   * Empties the list and the id map without any server call; pendingRemovals and the document are
   * kept.
   */
  public void logout() {
    signatures.clear();
    map.clear();
  }
}
