/*
 * Stand-in for the vendor's k4m.eCross.client.Context, which is not to be had here: only the
 * members that this project calls. Each call opens a connection to the agent at the url
 * (tcp://HOST:PORT), the stand-in agent standin.AgentServer, and returns its answer; a call that
 * cannot reach the agent, times out or is refused throws an exception.
 */
package k4m.eCross.client;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Hashtable;
import java.util.Map;

public class Context {
	private String url;
	
	private String user;
	
	private String passwd;
	
	private boolean delMsgAftRecv = true;
	
	private CallObject callObject = new CallObject();
	
	public Context(String url, String user, String passwd) {
		this.url = url;
		this.user = user;
		this.passwd = passwd;
	}
	
	public CallObject getCallObject() {
		return callObject;
	}
	
	public void setDelMsgAftRecv(boolean delMsgAftRecv) {
		this.delMsgAftRecv = delMsgAftRecv;
	}
	
	/**
	 * call a service of the agent and wait for its answer
	 */
	public Map CallServiceWithoutSession(String service, Map signal) throws Exception {
		Hashtable request = new Hashtable();
		request.put("op", "call");
		request.put("service", service);
		request.put("signal", signal);
		
		return send(request);
	}
	
	/**
	 * hand a request to the agent, which holds its answer under the transaction id returned
	 */
	public long SendReq(String service, Map signal) throws Exception {
		Hashtable request = new Hashtable();
		request.put("op", "send");
		request.put("service", service);
		request.put("signal", signal);
		
		return Long.parseLong((String) send(request).get("txId"));
	}
	
	/**
	 * the answer that the agent holds under txId
	 */
	public Map RecvRes(long txId) throws Exception {
		Hashtable request = new Hashtable();
		request.put("op", "recv");
		request.put("txId", Long.valueOf(txId));
		request.put("delete", Boolean.valueOf(delMsgAftRecv));
		
		return send(request);
	}
	
	private Map send(Hashtable request) throws Exception {
		URI uri = new URI(url);
		Socket socket = new Socket();
		
		request.put("user", user);
		request.put("passwd", passwd);
		try {
			socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), callObject.timeout);
			socket.setSoTimeout(callObject.timeout);
			
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(request);
			out.flush();
			
			Map response = (Map) new ObjectInputStream(socket.getInputStream()).readObject();
			if(response.get("error") != null) {
				throw new Exception((String) response.get("error"));
			}
			
			return (Map) response.get("answer");
		} finally {
			socket.close();
		}
	}
	
	public static class CallObject {
		private int timeout;
		
		/**
		 * @param timeout	milliseconds, 0 for none
		 */
		public void setTimeout(int timeout) {
			this.timeout = timeout;
		}
	}
}
