package com.ralbero.server;

import android.content.Context;

import com.ralbero.server.CommandHandler.CommandHandler;
import com.ralbero.server.CommandHandler.DevicePairingStoreCommandHandler;
import com.ralbero.server.CommandHandler.DeviceTriggerCommandHandler;
import com.ralbero.server.CommandHandler.HomeCommandHandler;
import com.ralbero.server.CommandHandler.NavigationMenuStoreCommandHandler;
import com.ralbero.server.CommandHandler.ProductFavorStoreCommandHandler;
import com.ralbero.server.CommandHandler.SQLliteCommandHandler;
import com.ralbero.server.CommandHandler.StepCreatorCommandHandler;
import com.ralbero.server.CommandHandler.UserStoreCommandHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class HttpServiceThread extends Thread
{
	private static final int HttpServerPORT = 8080;
	/**
	 * Created on the first call to instance().
	 */
	private static HttpServiceThread _instance = null;

	private ServerSocket _serverSocket;
	/**
	 * Holds the most recently accepted client socket, which the finally block closes after each
	 * request.
	 */
	private Socket socket;
	private HttpService _httpService;
	private BasicHttpContext _basicHttpContext;
	private Context _context = null;
	/**
	 * Set by start() and cleared by stopServer, and read by the accept loop on the server thread.
	 */
	private boolean _running = false;
	private ArrayList<CommandHandler> _commandHandler = new ArrayList<CommandHandler>();
	
	private HttpServiceThread() {
	}
	
	public static HttpServiceThread instance() {
		if(_instance == null) {
			_instance = new HttpServiceThread();
		}
		
		return _instance;
	}
	
	/**
	 * Only a call made while _context is still null takes effect, so the handlers are built and
	 * registered once. A null argument leaves _context null, and the next call would build them
	 * again.
	 */
	public void setApplicationContext(Context context) {
		if(_context == null) {
			_context = context;
			
			startHttpService();
		}
	}
	
	public boolean isRunning() {
		return _running;
	}
	
	@Override
	public synchronized void start() {
		// Set before super.start() so the loop in run() sees true on its first check.
		_running = true;		
		super.start();
	}
	
	@Override
	public void run()
	{
			try {
				_serverSocket = new ServerSocket();
				// SO_REUSEADDR must be set before bind for it to take effect; it lets the port be
				// rebound while an old connection lingers.
				_serverSocket.setReuseAddress(true);
				// Bound to loopback, so only clients on the same device can connect.
				_serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), HttpServerPORT));

				while (_running) {
					try {
						// accept() blocks. When stopServer closes the socket, accept throws an
						// IOException, which is caught below, and the loop then sees _running
						// false and exits.
						socket = _serverSocket.accept();
						DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
						serverConnection.bind(socket, new BasicHttpParams());
						// Each accepted connection serves one request and is then shut down.
						_httpService.handleRequest(serverConnection, _basicHttpContext);
						serverConnection.shutdown();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (HttpException e) {
						e.printStackTrace();
					} finally {
						if (socket != null) {
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				_serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	private synchronized void startHttpService() {
		// The interceptors add the Date, Server, Content-Length or Transfer-Encoding, and
		// Connection headers to each response.
		BasicHttpProcessor basicHttpProcessor = new BasicHttpProcessor();
		_basicHttpContext = new BasicHttpContext();
		
		basicHttpProcessor.addInterceptor(new ResponseDate());
		basicHttpProcessor.addInterceptor(new ResponseServer());
		basicHttpProcessor.addInterceptor(new ResponseContent());
		basicHttpProcessor.addInterceptor(new ResponseConnControl());
		
		_httpService = new HttpService(basicHttpProcessor,
				new DefaultConnectionReuseStrategy(),
				new DefaultHttpResponseFactory());
		HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();
		
		// Each constructor also appends to CommandHandler's static list, so this order is the link
		// order in every page's index.
		_commandHandler.add(new HomeCommandHandler(_context, "/"));
		_commandHandler.add(new NavigationMenuStoreCommandHandler(_context, "/menu_store"));
		_commandHandler.add(new UserStoreCommandHandler(_context, "/user_store"));
		_commandHandler.add(new DevicePairingStoreCommandHandler(_context, "/wristband_pairing_store"));
		_commandHandler.add(new ProductFavorStoreCommandHandler(_context, "/product_favor_store"));
		_commandHandler.add(new StepCreatorCommandHandler(_context, "/step_creator"));
		_commandHandler.add(new DeviceTriggerCommandHandler(_context, "/walking_sdk_manager"));
		_commandHandler.add(new SQLliteCommandHandler(_context, "/sqllite_tool"));
		
		// register each handler under its path.
		for(int i = 0; i < _commandHandler.size(); i++) {
			// For "/", the pattern below becomes "/?*", which matches "/?action=update".
			registry.register(_commandHandler.get(i).getPath(), _commandHandler.get(i));
			// httpcore 4.4 matches the request URI with its query, e.g. "/menu_store?action=update&state=2"
			registry.register(_commandHandler.get(i).getPath() + "?*", _commandHandler.get(i));
		}

		_httpService.setHandlerResolver(registry);
	}
	
	public synchronized void stopServer()
	{
		// Clearing the flag alone would not stop a thread blocked in accept(), so the socket is
		// also closed.
		_running = false;
		
		if(_serverSocket != null) {
			try {
				_serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
