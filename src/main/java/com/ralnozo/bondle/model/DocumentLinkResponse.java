package com.ralnozo.bondle.model;

/**
 * Named only by a service method the app never calls; no member is read.
 */
public class DocumentLinkResponse {
}
