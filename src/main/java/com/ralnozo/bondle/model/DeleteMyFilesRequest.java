/*
 * Request body carrying a collection of file ids to delete in one call.
 */
package com.ralnozo.bondle.model;

import java.util.Collection;

public class DeleteMyFilesRequest {
    private Collection<String> fileIds;

    public DeleteMyFilesRequest(Collection<String> fileIds) {
        this.fileIds = fileIds;
    }
}
