/*
 * Keeps a WebSocket to a user push host alive through a static PushHandler, with the service
 * restarted by an alarm acting as its timer. Each onStartCommand either closes the handler when
 * there is no network or runs checkState and schedules the next start after keepAliveMs. Unlike
 * PushService, the socket opens first with uid and app version in its URL. A login reply with
 * sd_error 0 marks it connected, and only then, when mid is positive, is a nonce fetched and sent
 * back as an auth frame. All other JSON frames go to MessageListener on the handler's thread.
 */
package cn.bridaren.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.Util;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPushService extends Service {
	/**
	 * Static, so UserHandler reaches it without a reference; after closeHandler, queued messages
	 * find null and are dropped.
	 */
	private static PushHandler instance;
	
	public static void closeHandler() {
		LogEx.d("close sPushHandler: " + instance);
		if(instance != null) {
			instance.disconnect();
			instance = null;
		}
	}
	
	/**
	 * Request code 0 and an equal intent with FLAG_UPDATE_CURRENT replace any pending alarm; when
	 * it fires, onStartCommand runs again, which is the timer loop.
	 */
	private void scheduleAlarm(long timeoutMs) {
		LogEx.d("timeout_ms: " + timeoutMs);
		Intent checkIntent = new Intent(this, UserPushService.class);
		PendingIntent alarmIntent;
		alarmIntent = PendingIntent.getService(this, 0, checkIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + timeoutMs, alarmIntent);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		LogEx.d("enter");
		if (instance != null) {			
			if(!Util.isNetWorkConnected(this)) {
				LogEx.d("net work disconnected");
				closeHandler();
			} else {
				instance.checkState();
				scheduleAlarm(instance.keepAliveMs);
			}
		}
		
		// Nothing is rescheduled unless a handler exists and the network is up.
		return Service.START_STICKY;
	}


    public interface MessageListener {
		void onMessage(JSONObject message);
	}
	
	private static class PushHandler {
		private static int timeoutMs = 1000 * 60;
		private static int maxRetries = 3;
		private static int retryDelayMs = 60 * 60 * 1000;
		
		public enum State {
			CLOSED,
			CONNECTING,
			CONNECTED
		}
		
		public String appVersion;
		public String host;
		private UserHandler handler;
		private PushWebSocket socket;
		private HttpTask nonceRequest;
		private State state;
		/**
		 * Holds 0 until a login reply sets it; package-visible so the service can read it.
		 */
		int keepAliveMs;
		private MessageListener listener;
		private int retryCount;
		private long connectStartMs;
		private long lastActivityMs;
		private HttpEngine engine;
		private long uid;
		private String nonceUrl;
		private long mid;
		private String secretKey;
		/**
		 * Set for a single retry over wss after the first attempt closes while CONNECTING.
		 */
		private boolean secure;
		
		private static int msgConnected = 1;
		private static int msgData = 2;
		private static int msgSocketClosed = 3;

        private static class UserHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {
                if (instance != null) {
                    instance.dispatchMessage(msg);
                }
            }

        }

        /**
         * Data messages are delivered whichever socket produced them; connect and close messages
         * only count when they come from the current socket.
         */
        private void dispatchMessage(Message msg) {
            if (msgData == msg.what) {
                if (listener != null) {
                    listener.onMessage((JSONObject) msg.obj);
                }
            } else if (this.socket == msg.obj) {
                // Authentication is a second step after login and is skipped when mid is 0 or
                // negative.
                if (msgConnected == msg.what) {
                    retryCount = 0;
                    state = State.CONNECTED;
                    if (mid > 0)
                        requestNonce();
                } else if (msgSocketClosed == msg.what) {
                    State state = this.state;
                    disconnect();
                    LogEx.d("state: " + state);
                    // One immediate wss retry after a failed plain attempt; any other close resets
                    // to ws for the next attempt.
                    if (State.CONNECTING == state && !secure) {
                        secure = true;
                        connect();
                    } else {
                        secure = false;
                    }
                } else {
                    LogEx.e("unhandle msg: " + msg.what);
                }
            }
        }

        /**
         * Frame is {"type":"auth","data":{"key":k,"nonce":n}}, where k is the MD5 hex of
         * secretKey, nonce and mid concatenated.
         */
        private void sendAuth(String nonce) {
            String authString = cn.cydevex.util.StrUtil.toMD5Hex(secretKey + nonce + mid);
            JSONObject auth = new JSONObject();
            try {
                auth.put("type", "auth");
                JSONObject authData = new JSONObject();
                authData.put("key", authString);
                authData.put("nonce", nonce);
                auth.put("data", authData);
            } catch (JSONException ignored) {}
            LogEx.d(auth.toString());
            socket.send(auth.toString());
        }

		private class PushWebSocket extends WebSocketClient {
			public PushWebSocket(URI url) {
				super(url, new org.java_websocket.drafts.Draft_17());
			}
			
			private void notifyClosed() {
				handler.obtainMessage(msgSocketClosed, this).sendToTarget();
			}
			
			public void sendPing() {
				LogEx.d("enter");
                FramedataImpl1 ping = FramedataImpl1.get(Framedata.Opcode.PING);
                ping.setFin(true);
				sendFrame(ping);
			}
			
			@Override
			public void onClose(int code, String reason, boolean remote) {
				LogEx.d("code: " + code + ", reason: " + reason + ", remote: " + remote);
				notifyClosed();
			}
	
			@Override
			public void onError(Exception e) {
				LogEx.e(e.toString());
			}
	
			@Override
			public void onMessage(String message) {
				LogEx.d("message: " + message);
				
				JSONObject data = null;
				try {
					data = new JSONObject(message);
				}
				catch(JSONException e) {
					LogEx.e(e.toString());
					return;
				} 
				
				lastActivityMs = 0;
				String type = data.optString("type", "");
				if (type.equals("login")) {
					int errCode = data.optInt("sd_error");
					LogEx.d("login ret: " + errCode);
					if (errCode == 0) {
						// Seconds to ms with a 60 000 floor: keepalive 120 gives 120 000,
						// keepalive 10 gives 60 000.
						keepAliveMs = 1000 * data.optInt("keepalive", (timeoutMs / 1000));
						if (keepAliveMs < timeoutMs) {
							keepAliveMs = timeoutMs;
						}
						handler.obtainMessage(msgConnected, this).sendToTarget();
					}
					else {
						LogEx.e("errorCode: " + errCode);
						notifyClosed();
					}
				} else if (type.equals("auth")) {
					// A successful auth reply is silent; a failed one closes the socket.
					if (data.optInt("sd_error") != 0) {
						LogEx.e("errorCode: " + data.optInt("sd_error"));
						notifyClosed();
					}
				} else {
					handler.obtainMessage(msgData, data).sendToTarget();
				}
			}

			@Override
			public void onOpen(ServerHandshake handshake) {
				LogEx.d("enter");
			}

			@Override
			public void onWebsocketPong(WebSocket conn, Framedata frame) {
				LogEx.d("enter");
				lastActivityMs = 0;
			}
		}
		
		private void openSocket() {
			// Identifies the user by uid and app version only; any key is sent later as an auth
			// frame.
			String wsUrl = (secure ? "wss://" : "ws://") + host + "?uid=" + uid +"&ver=" + 1 + "&av=" + appVersion;
			LogEx.d("url: " + wsUrl);
			
			try {
				socket = new PushWebSocket(new URI(wsUrl));
				if (secure) {
					socket.setSocket(createTrustSocket());
				}
				socket.connect();
			} catch (Exception e) {
				disconnect();
				LogEx.e(e.toString());
			}
		}
		
		private void requestNonce() {
			JSONObject jdata = new JSONObject();
			try {
				jdata.put("mid", mid);
			} catch (JSONException ignored) {}
			
			LogEx.d("_nonceUrl: " + nonceUrl);
			nonceRequest = new PostTask(nonceUrl, engine, true, jdata, new HttpTask.Listener() {
				
				@Override
				public void onTaskFinish(HttpTask request) {
					PushHandler.this.nonceRequest = null;
					// A nonce that arrives after the connection has left CONNECTED is ignored
					// rather than sent.
					if (State.CONNECTED == state) {
						if (!request.m_result._succ) {
							LogEx.w("get nonce failed, errmsg: " + request.m_result.errMsg());
							disconnect();
						} else {
							sendAuth(request.m_result._obj.optString("nonce"));
						}
					}
				}
			});
			nonceRequest.execute();
		}

		private Socket createTrustSocket() throws IOException, KeyManagementException, NoSuchAlgorithmException {
			// default trust managers verify the server certificate and host name
		    SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, null);
			SSLSocket s = (SSLSocket) sc.getSocketFactory().createSocket();
			SSLParameters params = s.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			s.setSSLParameters(params);
			return s;
		}
		
		/**
		 * Same timing rules as in PushService: deadline while connecting, ping or drop while
		 * connected, and a capped reconnect while closed.
		 */
		private void checkState() {
			LogEx.d("_state: " + state);
			if (State.CONNECTING == state) {
				
				long now = System.currentTimeMillis();
				
				if (connectStartMs + timeoutMs < now) {
					LogEx.d("connect timeout, close it");
					disconnect();
				}
			} else if (State.CONNECTED == state) {
				if (0 != lastActivityMs && (lastActivityMs + timeoutMs < System.currentTimeMillis())) {
					LogEx.d("web socket timeout, close it");
					disconnect();
				} else {
					lastActivityMs = System.currentTimeMillis();
					socket.sendPing();
				}
			}
			
			if (State.CLOSED == state) {
				boolean retry = (retryCount < maxRetries || (connectStartMs + retryDelayMs < System.currentTimeMillis()));
				if (retry) {
					LogEx.d("retry connect");
					connect();
				}
			}
		}
		
		/**
		 * No HTTP step before the socket here; the nonce request is made only after login.
		 */
		public void connect() {
			LogEx.d("enter");
			state = State.CONNECTING;
			retryCount++;
			connectStartMs = System.currentTimeMillis();
			openSocket();
		}

		public void disconnect() {
			LogEx.d("enter");
			// Socket is cleared so its own close callback fails the socket match in
			// dispatchMessage and causes no retry.
			state = State.CLOSED;
			if (nonceRequest != null) {
				nonceRequest.cancel();
				nonceRequest = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}
		}
	}
}
