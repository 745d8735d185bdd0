// Stand-in for the umeng update SDK (not served): the callback that receives an update check's
// status (UpdateStatus) and the offered version, if any.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
