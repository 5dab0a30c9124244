/*
 * Singleton that, when first given a context, reads the raw git resource through FileManager and
 * takes its first three lines, trimmed, as the total commit count, branch and commit. The getters
 * return empty strings until that read succeeds.
 */
package com.ralbero;

import android.content.Context;

import com.pelraro.libcore.FileManager;
import com.pelraro.libcore.Logger;

public class GitInfoProvider {
	private static GitInfoProvider _instance = null;

	private Context _context = null;
	private String _rawData = null;

	private String _totalCommit = "";
	private String _gitBranch = "";
	private String _gitCommit = "";

	private GitInfoProvider(){
	}

	public static synchronized GitInfoProvider instance() {
		if (_instance == null) {
			_instance = new GitInfoProvider();
		}
		return _instance;
	}

	public void setApplicationContext(Context context) {
		// Once a context is stored, later calls do nothing, so the resource is read at most once.
		if (_context == null) {
			_context = context;
			FileManager.instance().setApplicationContext(_context);

			byte[] fileInByte = FileManager.instance().readResourceRawFile(R.raw.git);
			try {
				_rawData = new String(fileInByte);
				readData();
			}catch(Exception ex){
				Logger.error(ex);
			}
		}
	}

	public String getTotalCommit(){
		return _totalCommit;
	}

	public String getGitBranch(){
		return _gitBranch;
	}

	public String getGitCommit(){
		return _gitCommit;
	}

	private void readData(){
		// A missing line throws ArrayIndexOutOfBoundsException, caught per field, so a two-line
		// file leaves _gitCommit as "". trim also drops a trailing \r left by \r\n line endings.
		String[] data = _rawData.split("\n");
		try{
			_totalCommit = data[0].trim();
		}catch(Exception ex){}

		try{
			_gitBranch = data[1].trim();
		}catch(Exception ex){}

		try{
			_gitCommit = data[2].trim();
		}catch(Exception ex){}
	}
}
