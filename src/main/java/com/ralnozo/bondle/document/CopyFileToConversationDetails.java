/*
 * Serializable holder for a copy request's file, source folder, destination conversation and
 * copy-mode flag, passed between activities as an intent extra.
 */
package com.ralnozo.bondle.document;

import java.io.Serializable;

public class CopyFileToConversationDetails implements Serializable {
    public String fileId;
    public String fileName;
    public boolean copyFromMyDriveToConversation;
    public String conversationId;
    public String folderIdToCopy;
}
