/*
 * Wraps one pooled Apache HttpClient that sends JSON over POST, GET, multipart uploads and file
 * downloads, returning each outcome as a Result that holds the HTTP status, the parsed JSON body
 * and any exception. Private-server calls carry a token kept in m_token. When no token is held or
 * the server answers 401, doLogin fetches a nonce, doAuth posts an MD5 key built from password,
 * nonce and mid, and the request is sent once more with the new token. setInfo or login must
 * supply the credentials first. Each request is stored in task.m_request before it runs, and gzip
 * replies are inflated by a response interceptor.
 */
package cn.cydevex.netlib;

import android.text.TextUtils;

import cn.cydevex.util.LogEx;
import cn.cydevex.util.StrUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultConnectionKeepAliveStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpEngine {
    /**
     * Outcome of one request: _status is -1 before any reply, 0 after an exception or a local
     * failure, and otherwise the HTTP code; _errorCode and _succ are set only by analyze().
     */
    public static class Result {
        /**
         * True for any 2xx code: 204/100 is 2, while both 0 and -1 divide to 0 and fail.
         */
        public boolean isHttpRespondSucc() {
            return 2 == _status / 100;
        }

        /**
         * Success needs a 2xx status and a zero error code. An error code already set is kept;
         * otherwise it is read from sd_errno, which optInt reads as 0 when absent, so a 2xx reply
         * without that field counts as success.
         */
        public void analyze() {
            if (isHttpRespondSucc()) {
                if (0 == _errorCode && null != _obj) {
                    _errorCode = _obj.optInt("sd_errno");
                }

                if (0 == _errorCode) {
                    _succ = true;
                }
            }
        }

        /**
         * A non-null throwable forces _status to 0, so isHttpRespondSucc fails and errMsg reports
         * a network error; null leaves the status unchanged.
         */
        public void setThrowable(Throwable t) {
            _throwable = t;
            if (_throwable != null) {
                _status = 0;   // 0表示操作异常
            }
        }

        /**
         * Returns the exception's simple class name, not its message; anonymous classes have an
         * empty simple name and get a fixed text instead. Null when no exception was recorded.
         */
        public String throwableMsg() {
            String msg = null;
            if (_throwable != null) {
                msg = _throwable.getClass().getSimpleName();
                if (TextUtils.isEmpty(msg)) {
                    msg = "未知异常";
                }
            }

            return msg;
        }

        public void setErrMsg(String msg) {
            _errMsg = msg;
        }

        /**
         * Picks a message in priority order: text from setErrMsg, then for a failed result the
         * body's sd_errmsg when _errorCode is set, else a text chosen by _status. Returns null for
         * a success with no explicit message. It reads _succ, so analyze() must run first;
         * otherwise a 200 reply falls to the last branch and is reported with code 200.
         */
        public String errMsg() {
            String errMsg = null;
            if (!TextUtils.isEmpty(_errMsg)) {
                errMsg = _errMsg;
            }
            else if (!_succ) {
                if (0 != _errorCode) {
                    // The fetched text is cached in _errMsg, so later calls return it through the
                    // first branch.
                    _errMsg = _obj.optString("sd_errmsg");
                    if (!TextUtils.isEmpty(_errMsg)) {
                        errMsg = _errMsg;
                    }
                    else {
                        errMsg = "操作失败，错误码: " + _errorCode;
                    }
                }
                else {
                    if (0 == _status) {
                        errMsg = "网络错误";
                    }
                    else if (_status < 100) {
                        errMsg = "网络错误，错误码: " + _status;   // HTTP响应码错误
                    }
                    else if (401 == _status ) {
                        errMsg = "服务器认证失败";   // 校验失败
                    }
                    else if (400 == _status ) {
                        errMsg = "请求参数错误";
                    }
                    else {
                        errMsg = "服务器处理失败，错误码: " + _status;
                    }
                }
            }

            return errMsg;
        }

        private String _errMsg;
        Throwable _throwable;

        public int _status = -1;
        public int _errorCode;
        public boolean _succ;
        /**
         * Starts as an empty object and is reset to one when a reply fails to parse, so it is
         * non-null unless a caller assigns null.
         */
        public JSONObject _obj = new JSONObject();
    }

    /**
     * Pairs a file with the multipart field name it is sent under in doUpload.
     */
    public static class UploadFile {
        public UploadFile(File f, String form_name) {
            _file = f;
            _form_name = form_name;
        }

        public final File _file;
        public final String _form_name;
    }

    /**
     * Pools up to 20 connections per host and 50 in total behind a thread-safe manager, so one
     * engine can serve tasks on several threads; connect and read each time out after 15 s. Only
     * the plain http scheme on port 80 is registered.
     */
    public HttpEngine() {
        HttpParams params = new BasicHttpParams();
        ConnPerRouteBean conn_per_route = new ConnPerRouteBean(20);
        ConnManagerParams.setMaxConnectionsPerRoute(params, conn_per_route);
        ConnManagerParams.setMaxTotalConnections(params, 50);
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);

        SchemeRegistry schreg = new SchemeRegistry();
        schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schreg);
        m_client = new DefaultHttpClient(manager, params);

        // 服务器未指定时，空闲长连接默认保持90秒
        m_client.setKeepAliveStrategy(new DefaultConnectionKeepAliveStrategy() {
            @Override
            public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
                // The parent strategy gives a non-positive value when the server sends no
                // keep-alive timeout; that case becomes 90 000 ms.
                final long keepalive_ms = super.getKeepAliveDuration(response, context);
                return keepalive_ms > 0 ? keepalive_ms : 90000;
            }
        });

        m_client.setHttpRequestRetryHandler(new HttpRequestRetryHandler() {
            @Override
            public boolean retryRequest(IOException e, int executionCount, HttpContext httpContext) {
                LogEx.w("executionCount: " + executionCount + ", e: " + e);
                // executionCount is 1 at the first failure, so with kMaxRetryTimes 2 an I/O
                // failure is retried once: count 1 retries, count 2 gives up.
                return executionCount < kMaxRetryTimes;
            }
        });

        // Enable GZIP
        m_client.addRequestInterceptor(new HttpRequestInterceptor() {
            @Override
            public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
                // A caller-supplied Accept-Encoding is left alone, so a request can opt out of
                // gzip.
                if (!request.containsHeader("Accept-Encoding")) {
                    request.addHeader("Accept-Encoding", "gzip");
                }
            }
        });

        m_client.addResponseInterceptor(new HttpResponseInterceptor() {
            @Override
            public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                final HttpEntity entity = response.getEntity();
                // Only the first gzip element matters; returning right after wrapping keeps the
                // entity from being wrapped twice.
                final Header ceheader = entity.getContentEncoding();
                if (ceheader != null) {
                    final HeaderElement[] codecs = ceheader.getElements();
                    for (HeaderElement codec : codecs) {
                        if (codec.getName().equalsIgnoreCase("gzip")) {
                            // The wrapper keeps the headers and content length of the compressed
                            // entity, while getContent yields the inflated stream.
                            response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shuts down the connection manager and its pooled connections.
     */
    public void close() {
        m_client.getConnectionManager().shutdown();
    }

    public String token() {
        return m_token;
    }

    /**
     * A change of mid always replaces the token and command header, even with null, so a new user
     * does not keep the previous user's token; for the same mid a null token or header leaves the
     * stored value as is.
     */
    public void setInfo(String url_nonce, String url_auth, long mid, String password, String token,
            JSONObject cmdHeader) {
        final boolean userChange = m_mid != mid;

        m_mid = mid;
        m_password = password;
        m_url_nonce = url_nonce;
        m_url_auth = url_auth;

        if (userChange || null != token) {
            m_token = token;
        }

        if (userChange || null != cmdHeader) {
            if (null == cmdHeader) {
                _cmdHeader = null;
            } else {
                // If the copy fails to parse, the previous header stays in place.
                try {
                    // 复制一份
                    _cmdHeader = new JSONObject(cmdHeader.toString());
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Sends the object as is, with no token and no login retry.
     */
    public Result postToPublicServer(HttpTask task, String url, JSONObject object) {
        return doPost(task, url, object.toString());
    }

    /**
     * Passes a null token so the cached one survives for the same mid, then always runs a fresh
     * nonce and auth exchange.
     */
    public Result login(HttpTask task, String url_nonce, String url_auth, long mid, String password,
            JSONObject cmdHeader) {
        setInfo(url_nonce, url_auth, mid, password, null, cmdHeader);
        return doLogin(task);
    }

    /**
     * The token is written into the caller's object before each post. With a cached token one post
     * is tried, and only a 401 leads on; any other status, including 0 for a network failure, is
     * returned. Then login runs, and on success the post is repeated with the new token; a failed
     * login returns the login's Result instead of a post result.
     */
    public Result postToPrivateServer(HttpTask task, String url, JSONObject object) {
        Result result;

        if (null != m_token) {
            try {
                object.put("token", m_token);
            } catch (JSONException e) {
            }

            result = doPost(task, url, object.toString());
            if (401 != result._status) {
                // 请求成功或网络原因失败，即可返回
                return result;
            }
        }

        result = doLogin(task);
        if (result.isHttpRespondSucc()) {
            try {
                object.put("token", m_token);
            } catch (JSONException e) {
            }

            result = doPost(task, url, object.toString());
        }

        return result;
    }

    /**
     * Private uploads follow the same token, then login and retry order as postToPrivateServer.
     * Public uploads go out once, still carrying m_token in the json part whenever one is held.
     */
    public Result uploadFiles(HttpTask task, String url, boolean isPublic, Collection<UploadFile> files, JSONObject object) {
        Result result;
        if (!isPublic) {
            if (m_token != null) {
                result = doUpload(task, url, files, object, m_token);
                if (401 != result._status) {
                    // 请求成功或网络原因失败，即可返回
                    return result;
                }
            }

            result = doLogin(task);
            if (!result.isHttpRespondSucc()) {
                return result;
            }
        }

        result = doUpload(task, url, files, object, m_token);
        return result;
    }

    // object为空时执行GET
    public Result downloadFile(HttpTask task, String url, String path, JSONObject object, boolean resumable,
            boolean verifyServer, DownloadTask.ProgressListener pl) {
        // Data goes to a temporary file beside path, and an existing file at path is deleted only
        // after a complete, non-empty body has been written, just before the rename.
        final Result result = new Result();

        final File tmp_file;
        // A resumable download uses a fixed name so a later call finds the partial file and
        // resumes from its length; otherwise the name gets a random suffix from 0 to 999, is
        // cleared first and is deleted at the end whatever the outcome.
        if (resumable) {
            tmp_file = new File(path + ".tmp.resumable");
        } else {
            tmp_file = new File(path + ".tmp." + (int) (Math.random() * 1000));
            tmp_file.delete();
        }

        final File dir = tmp_file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        try {
            final HttpUriRequest obj_req;
            if (null == object) {
                obj_req = new HttpGet(url);
            }
            else {
                final String str = object.toString();
                LogEx.v("request body: " + str);
                final HttpEntity str_body = new StringEntity(str, "UTF-8");
                final HttpPost req = new HttpPost(url);
                req.setEntity(str_body);

                obj_req = req;
            }

            // A 4096-byte partial file sends Range: bytes=4096-, asking only for the rest.
            if (resumable) {
                final long len = tmp_file.length();
                if (len > 0) {
                    LogEx.i("Range: bytes=" + len + "-");
                    obj_req.setHeader("Range", "bytes=" + len + "-");
                }
            }

            // Stored before execute so the task can reach the request while it is in flight.
            task.m_request = obj_req;

            final HttpResponse response = m_client.execute(obj_req);
            result._status = response.getStatusLine().getStatusCode();

            // A 2xx reply without the sdserververify header becomes status 0 with a message, so
            // nothing is saved and the body is consumed in the else branch.
            if (result.isHttpRespondSucc() && verifyServer) {
                final Header verify_header = response.getFirstHeader("sdserververify");
                if (null == verify_header) {
                    LogEx.e("verify server failed");

                    result._status = 0;
                    result.setErrMsg("响应头校验失败");
                }
            }

            if (result.isHttpRespondSucc()) {
                // A 2xx reply to a Range request that lacks Content-Range carries the whole file,
                // so the partial file is discarded and counting restarts at zero.
                if (tmp_file.length() > 0 && null == response.getFirstHeader("Content-Range")) {
                    LogEx.w("server not support resumable download");
                    tmp_file.delete();
                }

                int download_bytes = (int) tmp_file.length();
                // Total is the reported body length plus what is already on disk: resuming after
                // 4096 bytes with 6000 still to come gives 10096.
                final int total_bytes = (int) (response.getEntity().getContentLength() + download_bytes);
                LogEx.i("totalBytes: " + total_bytes + ", downloadBytes: " + download_bytes);
                if (pl != null) {
                    pl.onDownloadProgressUpdate(total_bytes, download_bytes);
                }

                // Appends only when resumable; a fresh download writes from the start.
                final FileOutputStream fos = new FileOutputStream(tmp_file, resumable);
                InputStream is = response.getEntity().getContent();
                byte[] buffer = new byte[BUF_SIZE];
                int byte_read;
                long lastMills = System.currentTimeMillis();

                while (true) {
                    byte_read = is.read(buffer);
                    if (-1 == byte_read) {
                        break;
                    }

                    fos.write(buffer, 0, byte_read);

                    if (pl != null) {
                        download_bytes += byte_read;
                        final long curMills = System.currentTimeMillis();
                        // After the first report, progress is sent at most once per 500 ms.
                        if (curMills > 500 + lastMills) {
                            lastMills = curMills;
                            pl.onDownloadProgressUpdate(total_bytes, download_bytes);
                        }
                    }
                }

                is.close();
                fos.close();

                // An empty file after a 2xx reply is reported as 404.
                if (0 == tmp_file.length()) {
                    LogEx.w("server tell download succ, but file is empty, path: " + path);
                    result._status = 404;
                } else {
                    final File dst_file = new File(path);
                    // The target is deleted first because renameTo can fail when the destination
                    // exists; a failed rename turns into status 0 with a message.
                    dst_file.delete();

                    if (!tmp_file.renameTo(dst_file)) {
                        LogEx.w("renameTo: " + path + " failed");

                        result._status = 0;
                        result.setErrMsg("重命名文件失败");
                    }
                }
            } else {
                // 消耗响应内容以释放连接
                response.getEntity().consumeContent();
            }
        } catch (Throwable t) {
            LogEx.w(t.toString());
            result.setThrowable(t);
        }

        // A resumable partial file is kept even after an error so the next call continues from it.
        if (!resumable) {
            tmp_file.delete();
        }

        return result;
    }

    /**
     * get_body decides whether the body is read and parsed into _obj. Without it, the request is
     * aborted once the status is read, which frees the connection without draining the body. A
     * non-JSON body leaves an empty _obj.
     */
    public Result httpGet(HttpTask task, String url, LinkedHashMap<String, String> headers, boolean get_body) {
        final Result result = new Result();
        final HttpGet get = new HttpGet(url);
        addHeaders(get, headers);

        try {
            task.m_request = get;
            final HttpResponse response = m_client.execute(get);
            result._status = response.getStatusLine().getStatusCode();
            LogEx.v("status: " + result._status);

            if (get_body) {
                final HttpEntity entity = response.getEntity();
                final String str = EntityUtils.toString(entity);
                entity.consumeContent();
                LogEx.v("resp body: " + str);

                try {
                    result._obj = new JSONObject(str);
                } catch (JSONException e) {
                    result._obj = new JSONObject();
                }
            }
            else {
                // 规则：如果要访问response的内容，就不需要手动abort连接
                get.abort();
            }
        } catch (Throwable t) {
            LogEx.w(t.toString());
            result.setThrowable(t);
        }

        return result;
    }

    /**
     * Sends blockData as a multipart part named block, with block also as its file name, and the
     * JSON object as a UTF-8 part named json; no token is added and no login retry is made.
     */
    public Result uploadBlock(HttpTask task, String url, byte[] blockData, JSONObject object) {
        final Result result = new Result();
        try {
            // 构造上传数据
            final MultipartEntity m_entity = new MultipartEntity();
            final ByteArrayBody block_body = new ByteArrayBody(blockData, "block");
            m_entity.addPart("block", block_body);
            final String str = object.toString();
            LogEx.v("request body: " + str);
            final StringBody str_body = new StringBody(str, Charset.forName("UTF-8"));
            m_entity.addPart("json", str_body);

            final HttpPost req = new HttpPost(url);
            req.setEntity(m_entity);
            task.m_request = req;
            final HttpResponse response = m_client.execute(req);
            result._status = response.getStatusLine().getStatusCode();
            if (result.isHttpRespondSucc()) {
                LogEx.v("status: " + result._status);
            } else {
                LogEx.w("status: " + result._status);
            }

            // The body is read on every status, so error replies also deliver whatever JSON they
            // carry.
            final String resp_body = EntityUtils.toString(response.getEntity());
            m_entity.consumeContent();
            LogEx.v("resp body: " + resp_body);

            try {
                result._obj = new JSONObject(resp_body);
            } catch (JSONException e) {
                result._obj = new JSONObject();
            }
        } catch (Throwable t) {
            LogEx.w(t.toString());
            result.setThrowable(t);
        }

        return result;
    }

    // Inner&Private

    private static final int BUF_SIZE = 16 * 1024;
    private static final int kMaxRetryTimes = 2;

    /**
     * Uses addHeader, so a name already on the request gains a second value; headers go out in the
     * map's insertion order.
     */
    private static void addHeaders(HttpRequest request, LinkedHashMap<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    private Result doLogin(HttpTask task) {
        Result result;

        // 认证流程：先向m_url_nonce请求nonce，再用password、nonce、mid计算key，发送到m_url_auth换取token

        LogEx.i("m_mid: " + m_mid);
        // Missing credentials or a zero mid give a 401 Result without any network call, so callers
        // handle it like a rejected token. A nonce reply that is not 2xx is returned as the
        // result.
        if (null == m_url_nonce || null == m_url_auth || 0 == m_mid || null == m_password) {
            result = new Result();
            result._status = 401;
        }
        else {
            // 发post到m_url_nonce获取nonce
            final JSONObject object = new JSONObject();
            try {
                object.put("mid", m_mid);
            } catch (JSONException e) {
            }

            result = doPost(task, m_url_nonce, object.toString());
            if (result.isHttpRespondSucc()) {
                // 登录
                final String nonce = result._obj.optString("nonce");
                result = doAuth(task, nonce);
            }
        }

        return result;
    }

    private Result doAuth(HttpTask task, final String nonce) {
        // The key is the MD5 hex of password, nonce and mid joined as text: password p, nonce n
        // and mid 7 hash the string pn7.
        final String key = StrUtil.toMD5Hex(m_password + nonce + m_mid);

        final JSONObject object;
        // When a command header is stored, its fields are sent along with key and nonce.
        if (null == _cmdHeader) {
            object = new JSONObject();
        } else {
            object = _cmdHeader;
        }

        try {
            object.put("key", key);
            object.put("nonce", nonce);
        } catch (JSONException e) {
        }

        // 登录
        final Result result = doPost(task, m_url_auth, object.toString());
        // A 401 from auth clears the token, while other failures keep it. A 2xx reply without a
        // token field becomes 401, so callers stop instead of posting without a token.
        if (!result.isHttpRespondSucc()) {
            if (401 == result._status) {
                m_token = null;
            }
        } else {
            m_token = result._obj.optString("token", null);
            if (null == m_token) {
                result._status = 401;   // 校验失败
            }
        }

        return result;
    }

    /**
     * Sends obj as a UTF-8 body and reads the whole reply on every status, which also returns the
     * connection to the pool; a non-JSON reply leaves an empty _obj. Any exception, including one
     * from a null obj, is caught and recorded through setThrowable.
     */
    public Result doPost(HttpTask task, String url, String obj) {
        LogEx.v("url: " + url);

        Result result = new Result();
        try {
            // 请求体可能包含token或key，只记录长度
            LogEx.v("request body length: " + obj.length());
            final HttpEntity str_body = new StringEntity(obj, "UTF-8");

            final HttpPost req = new HttpPost(url);
            req.setEntity(str_body);
            task.m_request = req;
            final HttpResponse response = m_client.execute(req);
            result._status = response.getStatusLine().getStatusCode();
            LogEx.v("status: " + result._status);

            final HttpEntity entity = response.getEntity();
            final String resp_body = EntityUtils.toString(entity);
            entity.consumeContent();
            // 响应体可能包含token，只记录长度
            LogEx.v("resp body length: " + resp_body.length());

            try {
                result._obj = new JSONObject(resp_body);
            } catch (JSONException e) {
                result._obj = new JSONObject();
            }
        } catch (Throwable t) {
            LogEx.w(t.toString());
            result.setThrowable(t);
        }

        return result;
    }

    /**
     * Each UploadFile becomes a file part under its form name, and a null collection sends only
     * the json part. The token is written into the caller's object; a JSONException from put is
     * caught like any other failure.
     */
    private Result doUpload(HttpTask task, String url, Collection<UploadFile> files, JSONObject object, String token) {
        final Result result = new Result();
        try {
            // 构造上传数据
            final MultipartEntity m_entity = new MultipartEntity();
            if (null != files) {
                for (UploadFile f : files) {
                    final FileBody file_body = new FileBody(f._file);
                    m_entity.addPart(f._form_name, file_body);
                }
            }

            if (null != token) {
                object.put("token", token);
            }

            final String str = object.toString();
            // 请求体可能包含token，只记录长度
            LogEx.v("request body length: " + str.length());
            final StringBody str_body = new StringBody(str, Charset.forName("UTF-8"));
            m_entity.addPart("json", str_body);

            final HttpPost req = new HttpPost(url);
            req.setEntity(m_entity);
            task.m_request = req;
            final HttpResponse response = m_client.execute(req);
            result._status = response.getStatusLine().getStatusCode();
            if (result.isHttpRespondSucc()) {
                LogEx.v("status: " + result._status);
            } else {
                LogEx.w("status: " + result._status);
            }

            final String resp_body = EntityUtils.toString(response.getEntity());
            m_entity.consumeContent();
            LogEx.v("resp body: " + resp_body);

            try {
                result._obj = new JSONObject(resp_body);
            } catch (JSONException e) {
                result._obj = new JSONObject();
            }
        } catch (Throwable t) {
            LogEx.w(t.toString());
            result.setThrowable(t);
        }

        return result;
    }

    private final DefaultHttpClient m_client;
    private long m_mid;
    private String m_password;

    private String m_token;   // 保存token

    private String m_url_nonce;
    private String m_url_auth;

    /**
     * A private copy of the command header used in auth requests; null means auth sends only key
     * and nonce.
     */
    private JSONObject _cmdHeader;

    /**
     * Inflates on read: each getContent call opens a new GZIPInputStream over the wrapped entity's
     * stream.
     */
    private static class GzipDecompressingEntity extends HttpEntityWrapper {
        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            return new GZIPInputStream(wrappedEntity.getContent());
        }
    }
}
