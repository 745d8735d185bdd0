/*
 * On startup it stores itself as the static instance, initialises Fresco and the share SDK, then
 * registers ARouter route groups by hand. ARouter's own group is added before ARouterConfig.init,
 * and every app group listed by the generated root class is added after it. currentChildId holds
 * the selected child shared across screens and is 0 until set.
 */
package cn.bridaren.shuidi.base;

import android.app.Application;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.routes.ARouter$$Group$$arouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用基类：保存实例和当前孩子，初始化图片加载、分享与路由 (数据库由 GreenDaoHelper 按登录用户打开)
 */
public class BaseApplication extends Application {

    private static BaseApplication instances;

    /**
     * Stays 0 until setCurrentChildId is called.
     */
    private long currentChildId;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any initialisation, so code run during startup can already reach
        // getInstances.
        instances = this;
        Fresco.initialize(this);
        UMShareAPI.get(this);
        try {
            // 路由表由编译生成，没有 dex 可扫描时直接登记 (ARouter 自身的服务组须在 init 之前)
            LogisticsCenter.addRouteGroupDynamic("arouter", new ARouter$$Group$$arouter());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ARouterConfig.init(this);
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$app().loadInto(groups);
        // Each group is built through its no-argument constructor; if one fails it is logged and
        // the rest are still registered.
        for (Class<? extends IRouteGroup> group : groups.values()) {
            try {
                ARouter.getInstance().addRouteGroup(group.newInstance());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static BaseApplication getInstances() {
        return instances;
    }

    public long getCurrentChildId() {
        return currentChildId;
    }

    public void setCurrentChildId(long currentChildId) {
        this.currentChildId = currentChildId;
    }
}
