package cn.cydevex.util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class IOUtils {

	private static final int MAX_OBJECT_LEN = 65536;

	/**
	 * 将 stream 内容读成 String 并且自动关闭 stream，仅适用于 stream 内容为字符的情况；
	 * 将 stream = null 传入进来则返回 null；
	 * 使用系统默认字符集。
	 * 
	 * @param in
	 * @return
	 */

	public static String InputStreamToString(InputStream in) throws IOException {
		String s = null;
		if (in != null) {
			BufferedReader bi = new BufferedReader(new InputStreamReader(in));
			try {
				s = BufferReaderToString(bi);
			} finally {
				in.close();
			}
		}
		return s;
	}

	/**
	 * 将 stream 内容读成 String 并且自动关闭 stream，仅适用于 stream 内容为字符的情况；
	 * 将 stream = null 传入进来则返回 null
	 * 
	 * @param in
	 * @param enc
	 *            stream 字符集
	 * @return
	 * @throws IOException
	 */
	
	//只适用于stream的内容为字符
	public static String InputStreamToString(InputStream in, String enc) throws IOException {
		String s = null;
		if (in != null) {
			BufferedReader bi = new BufferedReader(new InputStreamReader(in, enc));
			try {
				s = BufferReaderToString(bi);
			} finally {
				in.close();
			}
		}
		return s;
	}

	/**
	 * 将 stream 内容读成 String 并且自动关闭 stream，仅适用于 stream 内容为字符的情况；
	 * 将 stream = null 传入进来则返回 null
	 * 
	 * @param in
	 * @param dec
	 *            stream 字符集的解码器
	 * @return
	 * @throws IOException
	 */
	//只适用于stream的内容为字符
	public static String InputStreamToString(InputStream in, CharsetDecoder dec) throws IOException {
		String s = null;
		if (in != null) {
			BufferedReader bi = new BufferedReader(new InputStreamReader(in, dec));
			try {
				s = BufferReaderToString(bi);
			} finally {
				in.close();
			}
		}
		return s;
	}

	/**
	 * 将 stream 内容读成 String 并且自动关闭 stream，仅适用于 stream 内容为字符的情况；
	 * 将 stream = null 传入进来则返回 null
	 * 
	 * @param in
	 * @param charset
	 *            stream 字符集
	 * @return
	 * @throws IOException
	 */
	//只适用于stream的内容为字符
	public static String InputStreamToString(InputStream in, Charset charset) throws IOException {
		String s = null;
		if (in != null) {
			BufferedReader bi = new BufferedReader(new InputStreamReader(in, charset));
			try {
				s = BufferReaderToString(bi);
			} finally {
				in.close();
			}
		}
		return s;
	}

	/**
	 * 将 bi 内容读成 String，仅适用于字符的情况；将 bi = null 传入进来则返回 null
	 * 
	 * @param bi
	 * @return
	 * @throws IOException
	 */
	public static String BufferReaderToString(BufferedReader bi) throws IOException {
		if (bi != null) {
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = bi.readLine()) != null) {
				sb.append(line).append("\n");
			}
			return sb.toString();
		}
		return null;
	}

	/**
	 * Loops because skip() may skip fewer bytes than asked. A return of 0 falls back to read() to
	 * tell a stream end from a short skip.
	 */
	public static void skip(InputStream stream, int len) throws IOException {
		int skip_bytes = 0;
		for (int i = 0; i < len;) {
			skip_bytes = (int) stream.skip(len - i);
			if (skip_bytes <= 0) {
				if (stream.read() < 0) {
					throw new IOException("reach stream end");
				}
				skip_bytes = 1;
			}

			i += skip_bytes;
		}
	}

	/**
	 * Fills exactly len bytes from offset 0, since a single read() may return fewer; throws if the
	 * stream ends first.
	 */
	public static void read(InputStream stream, byte[] buffer, int len) throws IOException {
		int read_bytes = 0;
		for (int i = 0; i < len;) {
			read_bytes = stream.read(buffer, i, len - i);
			if (-1 == read_bytes) {
				throw new IOException("reach stream end");
			}
			i += read_bytes;
		}
	}

	/**
	 * Frame layout: 4-byte big-endian length of the UTF-8 JSON text, then those bytes. readObject
	 * reads the same layout.
	 */
	public static void writeObject(DataOutputStream out_stream, JSONObject object) throws IOException {
		String str = object.toString();
		LogEx.v(str);
		byte[] buffer = str.getBytes("UTF-8");

		out_stream.writeInt(buffer.length);
		out_stream.write(buffer);
	}

	public static JSONObject readObject(DataInputStream in_stream) throws IOException, JSONException {
		int len = in_stream.readInt();
		// Caps allocation at 64 KiB of JSON text. A negative len passes this check and fails in
		// the array allocation instead.
		if (len > MAX_OBJECT_LEN)
			throw new IOException("invalid object len: " + len);
		byte[] buffer = new byte[len];
		IOUtils.read(in_stream, buffer, len);
		String str = new String(buffer, "UTF-8");
		LogEx.v(str);
		return new JSONObject(str);
	}

	/**
	 * Frame layout: int total (JSON bytes + data_len), int JSON byte count, JSON bytes, then
	 * data_len raw bytes. With 10 JSON bytes and 5 data bytes the header is 15, 10.
	 */
	public static void writeObjectData(DataOutputStream out_stream, JSONObject object, byte[] data, int data_len)
			throws IOException {
		String str = object.toString();
		LogEx.v(str);
		byte[] buffer = str.getBytes("UTF-8");

		out_stream.writeInt(buffer.length + data_len);
		out_stream.writeInt(buffer.length);
		out_stream.write(buffer);
		if (0 != data_len)
			out_stream.write(data, 0, data_len);
	}

	public static ObjectData readObjectData(DataInputStream in_stream, final byte[] data_buf) throws IOException,
			JSONException {
		int total_len = in_stream.readInt();
		LogEx.v("total_len: " + total_len);
		// Total may be at most 64 KiB of JSON plus the caller's buffer capacity, and must be
		// positive.
		if (total_len <= 0 || total_len > MAX_OBJECT_LEN + data_buf.length)
			throw new IOException("invalid total_len: " + total_len);

		int object_len = in_stream.readInt();
		LogEx.v("object_len: " + object_len);
		// object_len may equal total_len, which means no trailing data.
		if (object_len <= 0 || object_len > total_len)
			throw new IOException("invalid object_len: " + object_len);

		byte[] buffer = new byte[object_len];
		IOUtils.read(in_stream, buffer, object_len);
		String str = new String(buffer, "UTF-8");
		LogEx.v(str);

		ObjectData res = new ObjectData();
		res.m_object = new JSONObject(str);
		// The trailing data length is whatever total_len leaves after the JSON, and it must fit
		// data_buf, because it is read into data_buf at offset 0.
		res.m_data_len = total_len - object_len;
		if (res.m_data_len > data_buf.length)
			throw new IOException("invalid data_len: " + res.m_data_len);
		if (0 != res.m_data_len)
			IOUtils.read(in_stream, data_buf, res.m_data_len);

		return res;
	}

	/**
	 * m_data_len counts the valid bytes written into the data_buf passed to readObjectData.
	 */
	public static class ObjectData {
		public JSONObject m_object;
		public int m_data_len;
	}
}
