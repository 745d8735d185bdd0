/*
 * Groups the app's callback interfaces as nested types, covering upload and download progress and
 * completion, whole-batch completion and list item clicks; none are implemented here.
 */
package cn.bridaren.shuidi.base;

import android.view.View;

import cn.bridaren.shuidi.entity.other.MediaResource;

import com.lzy.okgo.model.Progress;

import java.util.List;

import org.json.JSONObject;

/**
 * 接口管理类
 */
public class InterfaceManager {
    /**
     * 上传完成监听
     */
    public interface OnUploadFinishedListener{
        void onProcess(long current);

        /**
         * 上传完成之后回掉
         * @param success 是否成功
         * @param data 生成的data
         */
        void onFinished(boolean success,JSONObject data);
    }

    public interface UploadAllFinishedListener{
        void OnUploadAlllFinished(boolean isAllSuccess);
    }

    public interface DownloadFinishListener{
        void onFinished(boolean success,String tag);

        void onProcess(Progress progress);
    }

    public interface DownloadAllFinishListener{
        void onFinished(boolean success, List<String> urls);
    }

    public interface OnItemClickListener<T>{
        void onItemClick(T item,int position);
    }

    /**
     * Like OnItemClickListener but also passes the clicked view.
     */
    public interface OnItemProgressClickListener<T>{
        void onItemClick(View view,T item,int position);
    }

    public interface OnUploadFinishListener {
        /**
         * tag is a long here, unlike the String tag of DownloadFinishListener.
         */
        void onUploadFinished(boolean success, String key, String path, long tag);

        void onUploadProcess(MediaResource item, long progress);
    }
}
