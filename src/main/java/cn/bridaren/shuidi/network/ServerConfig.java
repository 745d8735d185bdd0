/*
 * Builds plain-http URLs for the app's servers. Each method prefixes a path with a host, and
 * host() replaces the default host with the shuidi.server system property whenever that property
 * is non-empty.
 */
package cn.bridaren.shuidi.network;

/**
 * 服务器地址。系统属性 shuidi.server (host:port) 设置时，所有地址都指向它
 */
public class ServerConfig {

    private static final String kDefaultServer = "m.babyapp.example";
    private static final String kDefaultM1Server = "m1.babyapp.example";
    private static final String kDefaultFileServer = "file.babyapp.example";
    private static final String kDefaultShopServer = "shop.babyapp.example";
    private static final String kBucket = "ufile";

    /**
     * Returns defaultHost when the property is unset or empty. Otherwise the property value
     * replaces every default, so all servers map to that one host:port.
     */
    private static String host(String defaultHost) {
        String server = System.getProperty("shuidi.server");
        return server == null || server.isEmpty() ? defaultHost : server;
    }

    public static String Url(String php) {
        return "http://" + host(kDefaultServer) + "/" + php;
    }

    /**
     * Builds exactly the same URL as Url.
     */
    public static String MUrl(String php) {
        return "http://" + host(kDefaultServer) + "/" + php;
    }

    public static String M1Url(String php) {
        return "http://" + host(kDefaultM1Server) + "/" + php;
    }

    public static String ShopUrl(String php) {
        return "http://" + host(kDefaultShopServer) + "/" + php;
    }

    public static String FileUrl(String php) {
        return "http://" + host(kDefaultFileServer) + "/" + php;
    }

    public static String Bucket() {
        return kBucket;
    }

    // 网页：打开令牌 %s 与目标地址 %s (已编码)
    public static final String kRedirectServer = "http://" + host(kDefaultShopServer) + "/redirect.php?open_token=%s&url=%s";
    /**
     * These constants call host() once, during class initialisation, so setting shuidi.server
     * after the class has loaded does not change them. The URL methods above read the property on
     * every call.
     */
    public static final String kShuidiShopServer = "http://" + host(kDefaultShopServer) + "/";
    public static final String kBBSServer = "http://" + host(kDefaultShopServer) + "/bbs/";
    public static final String kPhotoPrintServer = "http://" + host(kDefaultShopServer) + "/print/";
    public static final String kOrderList = "http://" + host(kDefaultShopServer) + "/order_list/";
    // 会员页：用户id %d 与令牌 %s
    public static final String kVipServer = "http://" + host(kDefaultShopServer) + "/vip/?uid=%d&token=%s";

    // 商城接口
    public static final String kGetAnnouncement = "get_announcement.php";
    /**
     * These are bare endpoint paths with no host; the URL methods above add one.
     */
    public static final String kPartnerLogin = "partner_login.php";
    public static final String kGetPayInfo = "get_pay_info.php";
    public static final String kGetAvailablePayments = "get_available_payments.php";

    public static final String kRecordsUpdate = "update_records.php";
}
