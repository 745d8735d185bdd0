/*
 * Uploads a file in blocks, starting from a given byte offset, so that an interrupted upload can
 * continue. run reads each block and sends it with the upload id, offset and file size. After each
 * reply it advances the offset or jumps to the offset the server reports, then publishes progress.
 * offset() exposes the current position for a later resume, and failures set one of the negative
 * error codes on the result.
 */
package cn.cydevex.netlib;

import cn.cydevex.util.IOUtils;
import cn.cydevex.util.LogEx;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class ResumableUploader extends HttpTask {
	/**
	 * 64 KiB per request, unless setBlockSize is given a positive value.
	 */
	private static final int DEFAULT_BLOCK_SIZE = 1024 * 64;
	public static final int kUploadFailNetworkError = -1;
	public static final int kUploadFailServerError = -2;
	public static final int kUploadFailFileError = -3;
	public static final int kUploadFailNotResumable = -4;
	public static final String kUploadFailFileErrorMsg = "读文件失败";
	public static final String kUploadFailNotResumableMsg = "服务器繁忙，请稍后续传";
	
	private int _blockSize = DEFAULT_BLOCK_SIZE;
	
	private final String _uploadID;
	private final File _file;
	private final int _fileSize;
	private int _offset;
	private byte[] _buffer;

	private ProgressListener _progressListener;
	
	
	public interface ProgressListener {
		void onUploadOffsetChanged(ResumableUploader uploader);
	}
	
	/**
	 * @param path 文件路径
	 * @param offset 开始偏移量
	 */
	public ResumableUploader(String url, HttpEngine engine,
			String uploadID, String path, int offset, Listener listener) {
		super(url, engine, listener);
		_uploadID = uploadID;
		_file = new File(path);
		// Cast to int, so sizes and offsets here stay in int range. A missing file has length 0,
		// which run reports as a file error.
		_fileSize = (int) _file.length();
		_offset = offset;
	}
	
	public void setBlockSize(int blockSize) {
		if (blockSize > 0)
			_blockSize = blockSize;
	}
	
	public void setProgressListener(ProgressListener listener) {
		_progressListener = listener;
	}
	
	public int offset() { return _offset; }

	@Override
	protected void run() {
		m_result = new HttpEngine.Result();
		
		assert _offset < _fileSize;
		
		if (_fileSize == 0) {
			m_result._errorCode = kUploadFailFileError;
			m_result.setErrMsg(kUploadFailFileErrorMsg);
		} else if (_offset >= _fileSize) {
			m_result._errorCode = kUploadFailNotResumable;
			m_result.setErrMsg(kUploadFailNotResumableMsg);
		} else {
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(_file);
				IOUtils.skip(inputStream, _offset);
				
				while (_offset < _fileSize) {
					// The last block is shorter: a 150000-byte file with 65536-byte blocks is sent
					// as 65536, 65536 and 18928 bytes.
					int byteCount = Math.min(_fileSize - _offset, _blockSize);
					
					// uploadBlock receives only the array and no count, so the array's length must
					// equal the block size. That is why the buffer is reallocated for a shorter
					// final block.
					if (_buffer == null || _buffer.length != byteCount) {
						_buffer = new byte[byteCount];
					}					
					IOUtils.read(inputStream, _buffer, byteCount);
					
					JSONObject object = new JSONObject();
					object.put("id", _uploadID);
					object.put("offset", _offset);
					object.put("filesize", _fileSize);
					
					// Cancellation is checked once per block, after reading and before sending.
					if (isCancelled()) return;
					
					m_result = m_engine.uploadBlock(this, m_url, _buffer, object);	
			    	m_result.analyze();
			    	String errMsg = m_result.errMsg();
			    	m_result.setErrMsg(errMsg);
					
					// A positive status means the server answered with an error; otherwise no
					// usable response arrived, which counts as a network error.
					if (!m_result.isHttpRespondSucc()) {
						//网络异常
						if (m_result._status > 0) {
							m_result._errorCode = kUploadFailServerError;
						} else {
							m_result._errorCode = kUploadFailNetworkError;	
						}
						return;
					} else {
						int errorCode = m_result._obj.optInt("sd_errno");
						// sd_errno 0 accepts the block. With 2, the upload continues from the
						// offset in the reply. Any other value stops the upload as not resumable.
						if (errorCode != 0 && 2 != errorCode) {
							//断点错误
							m_result._errorCode = kUploadFailNotResumable;
							return;
						} else {
							if (errorCode == 0) {
								_offset += byteCount;
							} else {
								int offset = m_result._obj.optInt("offset");
								LogEx.w("local offset: " + _offset + ", server offset: " + offset);
								
								// If the server reports the same offset that was just sent,
								// resending would repeat forever, so the upload stops with a
								// server error.
								if (_offset == offset) {
									m_result._errorCode = kUploadFailServerError;
									return;
								}								
								_offset = offset;
								// The new offset may lie before the current read position, so the
								// stream is reopened and skipped forward instead of read on.
								inputStream.close();
								inputStream = new FileInputStream(_file);
								IOUtils.skip(inputStream, _offset);
							}	
							
							publishProgress();
						}
					}
				}
				
				// Reached only after the last block succeeds; the result body becomes an empty
				// object.
				m_result._obj = new JSONObject();
			} catch (Exception e) {
				LogEx.w(e.toString());
				m_result._status = kUploadFailFileError;
				m_result.setErrMsg(kUploadFailFileErrorMsg);
			} finally {
				if (inputStream != null) {
					try { inputStream.close(); } catch (Exception e) { }
				}
			}
			
		}
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
		if (_progressListener != null)
			_progressListener.onUploadOffsetChanged(this);
		
		//不检测重传次数
	}
}
