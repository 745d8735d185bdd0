/*
 * Stand-in for okgo's Progress: the state of one transfer.
 */
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {
    public String url;
    public String filePath;
    public float fraction;
    public long totalSize;
    public long currentSize;
}
