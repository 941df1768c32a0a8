/*
 * Stand-in for the remote agent, which is not on this machine: it answers k4m.eCross.client.Context
 * on a loopback port, accepts one user and password, and serves the dispatcher and the mass file
 * service from what each request carries.
 */
package standin;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import neis.esb.common.Globals;

public class AgentServer implements Runnable {
	/** the processStatus of a request served */
	public static final String PROCESSED = "0000";
	
	private static final AtomicLong lastTxId = new AtomicLong(System.currentTimeMillis());
	
	private String user;
	
	private String passwd;
	
	private ServerSocket serverSocket;
	
	private Thread acceptor;
	
	/** answers of SendReq, under their transaction id */
	private Map held = new Hashtable();
	
	public AgentServer(int port, String user, String passwd) throws Exception {
		this.user = user;
		this.passwd = passwd;
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		
		acceptor = new Thread(this, "agent " + port);
		acceptor.start();
	}
	
	/**
	 * closes the port and waits for the accepting thread, which holds the socket open in the kernel
	 * until its accept returns
	 */
	public void close() throws Exception {
		serverSocket.close();
		acceptor.join();
	}
	
	public void run() {
		while(!serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				
				new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}).start();
			} catch(Exception e) {
				// closed
			}
		}
	}
	
	private void serve(Socket socket) {
		try {
			Map request = (Map) new ObjectInputStream(socket.getInputStream()).readObject();
			Hashtable response = new Hashtable();
			
			try {
				response.put("answer", answer(request));
			} catch(Exception e) {
				response.put("error", String.valueOf(e.getMessage()));
			}
			
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.writeObject(response);
			out.flush();
		} catch(Exception e) {
			System.err.println(new StringBuffer().append("<standin.AgentServer> <").append(e.getMessage()).append(">").toString());
		} finally {
			try {
				socket.close();
			} catch(Exception e) {}
		}
	}
	
	private Map answer(Map request) throws Exception {
		if(!user.equals(request.get("user")) || !passwd.equals(request.get("passwd"))) {
			throw new Exception("user or password refused");
		}
		
		String op = (String) request.get("op");
		if("recv".equals(op)) {
			Object txId = request.get("txId");
			Map answer = Boolean.TRUE.equals(request.get("delete")) ? (Map) held.remove(txId) : (Map) held.get(txId);
			
			if(answer == null) {
				throw new Exception("no answer held under transaction id " + txId);
			}
			return answer;
		}
		
		Map answer = service((String) request.get("service"), (Map) request.get("signal"));
		if("send".equals(op)) {
			Long txId = Long.valueOf(lastTxId.incrementAndGet());
			held.put(txId, answer);
			
			answer = new Hashtable();
			answer.put("txId", txId.toString());
		}
		return answer;
	}
	
	private Map service(String service, Map signal) throws Exception {
		Hashtable answer = new Hashtable();
		
		if(Globals.DISPATCHER.equals(service)) {
			StringBuffer result = new StringBuffer().append("dispatched ").append(signal.get("interfaceId"));
			String[] keys = new String[] {"toPartyId", "toSystemId", "trnsId", "fileId"};
			
			for(int i = 0; i < keys.length; i++) {
				if(signal.get(keys[i]) != null) {
					result.append(" ").append(keys[i]).append(Arrays.asList((String[]) signal.get(keys[i])));
				}
			}
			if(signal.get("dataStream") != null) {
				result.append(" dataStream[").append(signal.get("dataStream")).append("]");
			}
			answer.put("processStatus", PROCESSED);
			answer.put("$RESULT", result.toString());
		} else if(Globals.MASS_FILE_SERVICE.equals(service)) {
			String[] filePath = (String[]) signal.get("filePath");
			long bytes = 0;
			
			for(int i = 0; i < filePath.length; i++) {
				if(!new File(filePath[i]).isFile()) {
					answer.put("$ERROR", "ERROR");
					answer.put("$RESULT", "no such file[" + filePath[i] + "]");
					return answer;
				}
				bytes += Files.readAllBytes(new File(filePath[i]).toPath()).length;
			}
			answer.put("processStatus", PROCESSED);
			answer.put("$RESULT", "took " + filePath.length + " files, " + bytes + " bytes");
		} else {
			throw new Exception("unknown service[" + service + "]");
		}
		return answer;
	}
}
