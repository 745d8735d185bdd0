/*
 * Stand-in for httpmime's ByteArrayBody (added in httpmime 4.1; the build uses httpmime 4.0.1 to
 * match httpclient 4.0.1): a multipart part holding a byte array, written as binary.
 */
package org.apache.http.entity.mime.content;

import java.io.IOException;
import java.io.OutputStream;

public class ByteArrayBody extends AbstractContentBody {
    private final byte[] data;
    private final String filename;

    public ByteArrayBody(byte[] data, String filename) {
        super("application/octet-stream");
        this.data = data;
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

    public void writeTo(OutputStream out, int mode) throws IOException {
        writeTo(out);
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(data);
    }

    public String getCharset() {
        return null;
    }

    public String getTransferEncoding() {
        return "binary";
    }

    public long getContentLength() {
        return data.length;
    }
}
