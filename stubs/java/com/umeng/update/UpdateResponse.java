// Stand-in for the umeng update SDK (not served): the description of an offered version.
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
    public String version;
    public String updateLog;
}
