/*
 * Holds the file path, version, check method and integer check value read from a DownloadDesc
 * element; it has setters only, and a fresh instance keeps nulls and zero.
 */
package com.quademex.camera.response;

public class DownloadDesc {

    private String filePath;

    private String checkMethod;

    private int checkValue;

    private String version;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCheckMethod(String checkMethod) {
        this.checkMethod = checkMethod;
    }

    public void setCheckValue(int checkValue) {
        this.checkValue = checkValue;
    }
}
