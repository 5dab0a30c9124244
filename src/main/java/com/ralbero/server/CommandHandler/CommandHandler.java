/*
 * Serves a browser debug page for one flux store per handler, and shows an index of every handler
 * created so far. Each handler adds itself to a shared static list when it is built, and handle()
 * draws that list next to a GET form filled by the subclass's stateToHtml(). When the query
 * carries action=update, the subclass's processUpdate is posted to the Android main thread. The
 * request thread then spins on _isDispatching until onStateChanged, the store listener callback,
 * clears it, and only then builds the reply.
 */
package com.ralbero.server.CommandHandler;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ralbero.flux.store.Store;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;

abstract public class CommandHandler implements HttpRequestHandler, Store.StateChangeListener {
	/**
	 * Shared by every subclass instance and filled in constructor order, which sets the order of
	 * links in the index.
	 */
	protected static ArrayList<CommandHandler> _createdHandler = new ArrayList<CommandHandler>();
	protected Context _context = null;
	/**
	 * Set on the server thread and cleared from the main thread through onStateChanged, so it must
	 * be volatile for the spin loop to see the change.
	 */
	protected volatile boolean _isDispatching = false;
	private String _path = "";
	
	protected CommandHandler(Context context, String path) {
		_context = context;
		_path = path;
		_createdHandler.add(this);
	}
	
	public String getPath() {
		return _path;
	}
	
	abstract protected String getStoreName();
	abstract protected String stateToHtml();
	abstract protected void processUpdate(Uri uri);
	
	@Override
	public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		// The request-line URI holds the path and the query, e.g.
		// "/menu_store?action=update&state=2", and parsing it gives access to the query
		// parameters.
		final Uri uri = Uri.parse(request.getRequestLine().getUri());
		
		// getQueryParameter returns null when "action" is absent, so a plain "/menu_store" skips
		// the update and only renders the current state.
		if(	uri.getQueryParameter("action") != null && 
			uri.getQueryParameter("action").equals("update")){
			// The flag is set before posting. If it were set afterwards, the main thread could
			// clear it first and the loop below would never end.
			_isDispatching = true;
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					processUpdate(uri);
				}
			});
		}
		
		// wait until the store reports the state change
		while (_isDispatching) {
		}
		
		// The body is produced lazily when the entity is written, so stateToHtml reads the store
		// at that moment, after any update has landed.
		HttpEntity entity = new EntityTemplate(new ContentProducer() {

			@Override
			public void writeTo(final OutputStream outstream) throws IOException {
				OutputStreamWriter writer = new OutputStreamWriter(outstream, "UTF-8");
				
				String html = "<html><head>";
				html += "<meta charset='UTF-8'>";
				html += "<style>form{ text-align: right; } input{ margin: 5px; } input[type='text']{ width: 500px; }</style>";
				html += "</head>";
				html += "<body>";
				html += "<div style='float:left;border-right:1px solid black;padding-right:20px;'>Registered Command Index";
				html += "<p>";
					for(int i = 0; i < _createdHandler.size(); i++) {
						// Each link is relative, e.g. "./menu_store", followed by the handler's
						// class name in parentheses.
						html += "<a href='." + _createdHandler.get(i).getPath() + "'>" + _createdHandler.get(i).getPath() + "&nbsp;&nbsp;&nbsp;(" + _createdHandler.get(i).getClass().getSimpleName() + ")</a><br/>";
					}
				html += "</p>";
				html += "</div>";
				html += "<div style='float:left;position:relative;margin-left:20px;'>";
					html += "<form method='get'>";
					html += "<fieldset>";
						html += "<legend>" + CommandHandler.this.getStoreName() + "</legend>";
						html += stateToHtml();
						// With method get, every submit returns to this path as action=update,
						// with the form fields as query parameters.
						html += "<input type='hidden' name='action' value='update'/>";
						html += "<br/><input type='reset'/><input type='submit'/>";
					html += "</fieldset>";
					html += "</form>";
				html += "</div>";
				html += "</body>";
				html += "</html>";
				
				// write content
				writer.write(html);
				writer.flush();
			}
		});

		response.setHeader("Content-Type", "text/html");
		response.setEntity(entity);
	}

	@Override
	public void onStateChanged() {
		// Ends the wait loop in handle().
		_isDispatching = false;
	}
	
	/**
	 * Builds a Y/N radio pair under one name with values "1" and "0", exactly one of them checked;
	 * subclasses read it back with Integer.parseInt(...) == 1.
	 */
	protected String booleanToHtml(String key, boolean isSelected) {
		String returnString = "Y <input type='radio' name='" + key + "' value='1' ";
		
		if(isSelected) {
			returnString += " checked";
		}
		
		returnString += "/>";
		returnString += "&nbsp;&nbsp;|&nbsp;&nbsp;N <input type='radio' name='" + key + "' value='0' ";
		
		if(!isSelected) {
			returnString += " checked";
		}
		
		returnString += "/>";
		
		return returnString;
	}
	
	protected String rangeToHtml() {
		return "";
	}
}
