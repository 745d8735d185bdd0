/*
 * Stand-in for the UCloud UFile SDK's request settings: the bucket and the key pair used to sign uploads.
 */
package cn.ucloud.ufilesdk;

public class UFileRequest {
    public static String bucket;
    public static String publicToken;
    public static String privateToken;
}
