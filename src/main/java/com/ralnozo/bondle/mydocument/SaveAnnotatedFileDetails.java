/*
 * Serializable holder pairing a file's path with its name.
 */
package com.ralnozo.bondle.mydocument;

import java.io.Serializable;

public class SaveAnnotatedFileDetails implements Serializable {
  public String filePath;
  public String fileName;
}
