/*
 * Bridges a single WebSocket connection to Unity. Static methods create, replace, close and write
 * to one shared client, and that client's callbacks send connection events and incoming messages
 * to the PvpPlugin object through UnitySendMessage. Binary frames cross as Base64 text in both
 * directions. The send methods do nothing while no client exists.
 */
package sg.meltavo.pvp;

import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.net.URI;
import java.nio.ByteBuffer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class PVPClient
{
	/**
	 * Null before the first connect, after disconnect, and when building a new client fails.
	 */
	static WebSocketClient client = null;

	static String gObj = "PvpPlugin";
	static String onConnect = "java_OnConnect";
	static String onError = "java_OnError";
	static String onMsg = "java_OnTxtMessage";
	static String onBinMsg = "java_OnBinMessage";
	static String onDisconnect = "java_OnDisconnect";

	/**
	 * @param url start with ws or wss
	 */
	public static void initNewClient(String url)
	{
		try
		{
			// close current connected client
			if(client != null)
			{
				// Waits for the old connection to close before replacing it, so its close event
				// reaches Unity first.
				client.closeBlocking();
				client = null;
			}

			// init new client
			client = new WebSocketClient(new URI(url)){
				@Override
				public void onMessage(String message){
					// Each callback swallows any Throwable, so nothing from the Unity call
					// propagates back into the WebSocket library.
					try
					{
						UnityPlayer.UnitySendMessage(gObj, onMsg, message);
					}
					catch(Throwable t){}
				}

				@Override
				public void onMessage(ByteBuffer bytes) {
					try
					{
						// UnitySendMessage carries only a string, so binary data is
						// Base64-encoded, covering the whole backing array.
						String sendTxt = Base64.encodeToString( bytes.array(), Base64.DEFAULT);
						UnityPlayer.UnitySendMessage(gObj, onBinMsg, sendTxt);
					}
					catch(Throwable t){}
				}

				@Override
				public void onOpen(ServerHandshake handshakedata) {
					try
					{
						UnityPlayer.UnitySendMessage(gObj, onConnect, "0");
					}
					catch(Throwable t){}
				}

				@Override
				public void onClose(int code, String reason, boolean remote) {
					try
					{
						// Only the close code is forwarded, as decimal text.
						UnityPlayer.UnitySendMessage(gObj, onDisconnect, "" + code);
					}
					catch(Throwable t){}
				}

				@Override
				public void onError(Exception ex) {
					try
					{
						UnityPlayer.UnitySendMessage(gObj, onError, ex.getLocalizedMessage());
					}
					catch(Throwable t){}
				}
			};

		}
		catch(Throwable t)
		{
			t.printStackTrace();
			// Errors from building the client, such as a malformed URI, reach Unity through the
			// same onError method.
			UnityPlayer.UnitySendMessage(gObj, onError, t.getLocalizedMessage());
		}
	}

	/**
	 * @param srvUrl start with ws or wss
	 */
	public static void connect(String srvUrl)
	{
		try
		{
			initNewClient(srvUrl);
			client.connectBlocking();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * disconnect the current connected client
	 */
	public static void disconnect()
	{
		if(client != null)
		{
			try
			{
				client.closeBlocking();
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}

			// Cleared even when closing throws, so later sends become no-ops.
			client = null;
		}
	}


	public static void sendText(String msg)
	{
		if(client != null)
		{
			try
			{
				client.send(msg);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	public static void sendTxtBytes(String txt){
		try{
			// Unity passes binary data as Base64 text, which is decoded and sent as one binary
			// frame.
			byte[] msgBytes = Base64.decode(txt, Base64.DEFAULT);
			sendBytes(msgBytes);
		}catch (Throwable t){
			t.printStackTrace();
		}
	}
	public static void sendBytes(byte[] byteMsg)
	{
		if(client != null)
		{
			try
			{
				client.send(byteMsg);
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

}
