/*
 * Static wrappers over SPUtils storage of the attention children list. Reads never return null; an
 * empty list is given instead.
 */
package cn.bridaren.shuidi.ui.my;

import android.content.Context;

import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

public class AttentionChildsManager {
    /**
     * Both methods lock on the class, so a save and a load from different threads don't
     * interleave.
     */
    public synchronized static void setAttentionChilds(Context context,List<MBo> attentionChilds) {
        SPUtils.setAttentionChilds(context,attentionChilds);
    }

    public synchronized static List<MBo> getAttentionChilds(Context context) {
        List<MBo> attentionChilds = SPUtils.getAttentionChilds(context);
        if (null == attentionChilds) attentionChilds = new ArrayList<>();
        return attentionChilds;
    }
}
