/*
 * Keeps one push connection open while the device has network, and rebroadcasts each server
 * message within the app's own package. onStartCommand reads the server, password, mid and
 * broadcast action from its intent, registers a connectivity receiver and a timer receiver, then
 * starts a PushConnection. A connection first posts mid to the host's nonce endpoint, then opens a
 * WebSocket whose URL carries an MD5 key built from password, nonce and mid; a first JSON reply
 * with sd_error 0 marks it CONNECTED. A self-rearming alarm drives checkTimeouts, which pings,
 * drops stale sockets and reconnects closed ones, while socket callbacks reach the service thread
 * through MessageHandler.
 */
package cn.bridaren.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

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

public class PushService extends Service {
	
	private String serverAddress;
	private PushConnection connection;
	/**
	 * 60 000 ms, used three ways: the deadline for a connect attempt, the wait for any message or
	 * pong after a ping, and the lowest allowed keepAliveMs.
	 */
	private static int timeoutMs = 1000 * 60;
	/**
	 * Attempts allowed back to back; after that checkTimeouts only reconnects once retryDelayMs
	 * (one hour) has passed since the last connect started.
	 */
	private static int maxRetries = 3;
	private static int retryDelayMs = 60 * 60 * 1000;
	
	private BroadcastReceiver connectivityReceiver;
	
	private static int defaultKeepAliveMs = 1 * 60 * 1000;
	/**
	 * Period of the timer alarm, replaced by the server's keepalive on login. Being static, a
	 * value set by one connection stays in force for the next one.
	 */
	private static int keepAliveMs = defaultKeepAliveMs;
	private BroadcastReceiver timerReceiver;
	private long mid;
	private String password;
	private String broadcastAction;
	
	/**
	 * Message codes for MessageHandler, carrying either a parsed JSONObject or the socket that
	 * closed.
	 */
	private static int msgData = 1;
	private static int msgSocketClosed = 2;
	
	/**
	 * onDestroy then unregisters both receivers and closes the connection.
	 */
	public static void stopPush(Context context) {
		Intent intent = new Intent(context, PushService.class);
		context.stopService(intent);
	}

	enum State {
		CLOSED,
		CONNECTING,
		CONNECTED
	}
	
	/**
	 * One server session moving CLOSED, CONNECTING, CONNECTED; each connect() runs the nonce
	 * request and then the socket open.
	 */
	private class PushConnection implements HttpTask.Listener {
		public final String host;
		private final HttpEngine engine;
		private final String nonceUrl;
		private final long mid;
		private final String password;

		private long connectStartMs;
		/**
		 * 0 means a message or pong has arrived since the last ping; checkTimeouts stores the ping
		 * time here, so a non-zero value older than timeoutMs means the ping went unanswered.
		 */
		private long lastActivityMs;
		private HttpTask nonceRequest;
		// set after a failed connect; the next attempt then goes over wss
		private boolean retried;
		private State state = State.CLOSED;
		private int retryCount;
		private final MessageHandler handler = new MessageHandler();
		/**
		 * The live socket; callbacks from an older socket are recognised and ignored by comparing
		 * against this field.
		 */
		private PushWebSocket socket;
		private String messageAction;
		
		private class PushWebSocket extends WebSocketClient {
			public PushWebSocket(URI url) {
                super(url, new org.java_websocket.drafts.Draft_17());
			}

			/**
			 * Passes this socket as the message object so the handler can discard closes from
			 * sockets already replaced.
			 */
			private void notifyClosed() {
				handler.obtainMessage(msgSocketClosed, this).sendToTarget();
			}
			
			/**
			 * Sends a single final PING control frame; the server's PONG arrives in
			 * onWebsocketPong.
			 */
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
				
				// Any well-formed JSON message counts as activity, so a pending ping is treated as
				// answered.
				lastActivityMs = 0;
				// Once connected, every message is forwarded; before that, only the current
				// socket's reply is read, as the login result.
				if (State.CONNECTED == PushConnection.this.state) {
					handler.obtainMessage(msgData, data).sendToTarget();	
				} else if (PushConnection.this.socket == this){
					int errCode = data.optInt("sd_error");
					LogEx.d("errorCode: " + errCode);
					if (errCode == 0) {
						// The server's keepalive is in seconds: 300 gives 300 000 ms; 30 gives 30
						// 000, raised to 60 000; a missing field gives 60 000.
						keepAliveMs = 1000 * data.optInt("keepalive", (timeoutMs / 1000));
						if (keepAliveMs < timeoutMs) {
							keepAliveMs = timeoutMs;
						}
						retryCount = 0;
						PushConnection.this.state = State.CONNECTED;
					}
					else {
						LogEx.e("errorCode: " + errCode);
						// A rejected login goes through the same close path as a dropped socket,
						// so the handler may retry once over wss.
						notifyClosed();
					}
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
		
		public PushConnection(String host, HttpEngine engine, long mid, String password, String msgAction) {
			this.host = host;
			this.nonceUrl = "http://" + host + "/nonce";
			this.engine = engine;
			this.mid = mid;
			this.password = password;
			messageAction = msgAction;
		}
		
		public void onNonceRequestFilled(HttpTask request) {
			nonceRequest = null;
			if (!request.m_result._succ) {
				LogEx.w("get nonce failed, errmsg: " + request.m_result.errMsg());
				disconnect();
			} else {
				String nonce = request.m_result._obj.optString("nonce");
				// Key is the MD5 hex of password, nonce and mid concatenated; the server checks it
				// against the nonce it just issued.
				String password = cn.cydevex.util.StrUtil.toMD5Hex(this.password + nonce + mid);
				// A retried attempt switches to wss and needs the TLS socket set before connect().
				String wsUrl = (retried ? "wss://" : "ws://") + host + "?key=" + password + "&nonce=" + nonce + "&ver=" + 1;
				LogEx.d("url: " + wsUrl);
				
				try {
					socket = new PushWebSocket(new URI(wsUrl));
					if (retried) {
						socket.setSocket(createTrustSocket());
					}
					socket.connect();
				} catch (Exception e) {
					// Any failure building the URI or socket leaves the connection CLOSED, so the
					// next timer tick reconnects.
					disconnect();
					LogEx.e(e.toString());
				}
			}
		}
	
		/**
		 * Runs on each timer tick, about every keepAliveMs, and once directly after the first
		 * connect.
		 */
		private void checkTimeouts() {
			LogEx.d("_state: " + state);
			if (State.CONNECTING == state) {
				
				long now = System.currentTimeMillis();
				
				// Example: started at t, timeout 60 000; a tick at t+60 001 or later closes the
				// attempt.
				if (connectStartMs + timeoutMs < now) {
					LogEx.d("connect timeout, close it");
					disconnect();
				}
			} else if (State.CONNECTED == state) {
				// Non-zero lastActivityMs means the previous ping got no reply within timeoutMs.
				if (0 != lastActivityMs && (lastActivityMs + timeoutMs < System.currentTimeMillis())) {
					LogEx.d("web socket timeout, close it");
					disconnect();
				} else {
					lastActivityMs = System.currentTimeMillis();
					socket.sendPing();
				}
			}
			
			// Checked after the branches above so a connection just closed for timing out
			// reconnects in the same tick.
			if (State.CLOSED == state) {
				// Example: after three attempts retryCount is 3, so another try waits until an
				// hour after the last connect start; a login resets the count to 0.
				boolean retry = (retryCount < maxRetries || (connectStartMs + retryDelayMs < System.currentTimeMillis()));
				if (retry) {
					LogEx.d("retry connect");
					connect();
				}
			}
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
		
		public void connect() {
			LogEx.d("enter");
			state = State.CONNECTING;
			// Counts every attempt, including the immediate wss retry.
			retryCount++;
			connectStartMs = System.currentTimeMillis();
			
			JSONObject content = new JSONObject();
			try {
				content.put("mid", mid);
			} catch (JSONException ignored) {}
			LogEx.d("_nonceUrl: " + nonceUrl);
			// This object is the listener, so the result comes back through onTaskFinish.
			nonceRequest = new PostTask(nonceUrl, engine, true, content, this);
			nonceRequest.execute();
		}

		/**
		 * Clearing socket makes the close callback that socket.close() posts fail the handler's
		 * socket match, so a deliberate close never triggers the wss retry.
		 */
		public void disconnect() {
			LogEx.d("enter");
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

		@Override
		public void onTaskFinish(HttpTask request) {
			this.onNonceRequestFilled(request);
		}

	    /**
	     * Built with the default Handler constructor, so it runs on the looper of the thread that
	     * created the connection, here the service's main thread.
	     */
	    private class MessageHandler extends Handler {

	        @Override
	        public void handleMessage(Message msg) {
	            // The service's connection is null after stopConnection, so messages still queued
	            // from a closed session are dropped.
	            if (connection != null) {
	                if (msgData == msg.what) {
	                    Intent intent = new Intent(messageAction);
	                    intent.putExtra("msg", msg.obj.toString());
	                    intent.setPackage(getPackageName());
	                    sendBroadcast(intent);
	                } else if (msgSocketClosed == msg.what) {
	                    if (connection.socket == msg.obj) {
	                        State state = connection.state;
	                        connection.disconnect();
	                        LogEx.d("state: " + state);
	                        // A failure while still CONNECTING gets one immediate retry over wss;
	                        // any other close resets the flag so the next attempt starts with ws
	                        // again.
	                        if (State.CONNECTING == state && !connection.retried) {
	                            connection.retried = true;
	                            connection.connect();
	                        } else {
	                            connection.retried = false;
	                        }
	                    }
	                } else {
	                    LogEx.e("unhandle msg: " + msg.what);
	                }
	            }
	        }

	    }
		
	}
	
	private void registerReceivers() {
		// Null checks keep repeated onStartCommand calls from registering either receiver twice.
		if(connectivityReceiver == null) {
			connectivityReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					final boolean connected = Util.isNetWorkConnected(context);
					LogEx.d("connected: " + connected);
					// Network loss tears the connection down and its return builds a new one, so
					// no connection is kept while offline.
					if(connected) {
						startConnection();
					} else {
						stopConnection();
					}
				}
			};
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectivityReceiver, filter);
		}
		
		if(timerReceiver == null) {
			timerReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context context, Intent intent) {
					if(connection != null) {
						connection.checkTimeouts();
						
						// The alarm is one-shot, so each tick sets the next one; once connection
						// is null the chain stops.
						Intent di = new Intent("cn.bridaren.push.timer");
						PendingIntent pi = PendingIntent.getBroadcast(context, 0, di, PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
						am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + keepAliveMs, pi);
					}
				}
	        };
	        IntentFilter filter = new IntentFilter("cn.bridaren.push.timer");
			registerReceiver(timerReceiver, filter);
		}
	}
	
	private void startConnection() {
		if(connection == null) {
			connection = new PushConnection(serverAddress, new HttpEngine(), mid, password, broadcastAction);
			connection.connect();
			Intent di = new Intent("cn.bridaren.push.timer");
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, di, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			// Same intent and request code as the receiver uses, so this and later set() calls
			// replace one pending alarm rather than adding more.
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + keepAliveMs, pi);
			
			connection.checkTimeouts();
			// Fires the timer receiver at once, which checks again and re-arms the alarm.
			sendBroadcast(di);
		}
	}
	
	private void stopConnection() {
		if(connection != null) {
			connection.disconnect();
			connection = null;
			
			Intent di = new Intent("cn.bridaren.push.timer");
			// Built from an equal intent, so it matches the alarm set earlier and cancels it.
			PendingIntent pi = PendingIntent.getBroadcast(this, 0, di, 0);
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			am.cancel(pi);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Receivers go first so neither a connectivity change nor a tick can start a new
		// connection during teardown.
		LogEx.d("close sPushHandler: " + connection);
		if(connectivityReceiver != null) {
			unregisterReceiver(connectivityReceiver);
			connectivityReceiver = null;
		}
		
		if(timerReceiver != null) {
			unregisterReceiver(timerReceiver);
			timerReceiver = null;
		}
		stopConnection();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent == null) {
			Toast.makeText(this, "null intent", Toast.LENGTH_SHORT).show();
			stopSelf();
			return Service.START_NOT_STICKY;
		}
		
		String serverAdr = intent.getStringExtra("server");
		password = intent.getStringExtra("pwd");
		broadcastAction = intent.getStringExtra("bci");
		mid = intent.getLongExtra("mid", 0);
		// Same server: the session is kept and its retry budget cleared so the next tick may
		// reconnect at once. Another server: it is dropped and startConnection builds a fresh one.
		// An existing session keeps its own mid and password.
		if (connection != null) {
			if (serverAddress.equals(serverAdr)) {
				connection.connectStartMs = 0;
				connection.retryCount = 0;
			} else {
				stopConnection();
			}
		}
		serverAddress = serverAdr;
		
		registerReceivers();
		if(!Util.isNetWorkConnected(this)) {
			LogEx.d("net work disconnected");
			
		} else {
			startConnection();
		}
		
		// After the process is killed the last intent is delivered again, so server and
		// credentials are read anew.
		return Service.START_REDELIVER_INTENT;
	}
}
