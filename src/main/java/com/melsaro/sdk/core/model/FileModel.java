package com.melsaro.sdk.core.model;

/**
 * A file found in a directory: its name, absolute path and readable size ("1.5MB").
 */
public class FileModel {
    public String name;
    public String path;
    public String size;
}
