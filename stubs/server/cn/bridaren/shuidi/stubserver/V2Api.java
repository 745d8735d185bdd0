// Stand-in for the app's server: endpoints only the V2 client (HttpUtils, Token header, replies
// {code, message, data}) calls.
package cn.bridaren.shuidi.stubserver;

final class V2Api {
    private V2Api() {
    }

    static void register() {
    }
}
