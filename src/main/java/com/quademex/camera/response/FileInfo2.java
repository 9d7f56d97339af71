/*
 * Holds one file entry from a LIST reply: name, path, size, timecode, time and attribute text,
 * with the attribute also kept as a parsed int.
 */
package com.quademex.camera.response;

public class FileInfo2 {

    private String name;

    private String fpath;

    private long size;

    private String timecode;

    private String time;

    private String attr;
    
    private int attrValue;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTimecode(String timecode) {
        this.timecode = timecode;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setAttr(String attr) {
        this.attr = attr;
        // Runs after attr is stored, so "32" gives attrValue 32, while a non-numeric value throws
        // NumberFormatException with attr already replaced and attrValue unchanged.
        attrValue = Integer.parseInt(attr);
    }

}
