/*
 * Serializable holder naming a file or folder to copy, with its conversation id.
 */
package com.ralnozo.bondle.mydocument;

import java.io.Serializable;

public class CopyFileToMyDriveDetails implements Serializable {
  public String fileName;
  public String conversationId;
  public String fileId;
  public boolean isFolder;
}
