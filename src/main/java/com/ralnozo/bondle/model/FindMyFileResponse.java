/*
 * Pairs a lookup flag with a file. found starts false and file starts null, and because the two
 * are set independently, nothing here ties one to the other.
 */
package com.ralnozo.bondle.model;

public class FindMyFileResponse {

    private FileDetails file;

    private boolean found;

    public FileDetails getFile() {
        return file;
    }

    public void setFile(FileDetails file) {
        this.file = file;
    }

    public boolean isFound() {
        return found;
    }

    public void setFound(boolean found) {
        this.found = found;
    }
}
