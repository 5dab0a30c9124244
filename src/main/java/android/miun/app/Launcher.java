/*
 * Shows the logo layout while a background thread waits three seconds, then finishes this activity
 * and starts MainActivity. onDestroy interrupts that thread, so the wait throws and the thread
 * returns without launching anything.
 */
package android.miun.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralbero.R;
import com.zenmeria.IDT_Wristband.MainActivity;

public class Launcher extends Activity {

	private Thread logoThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logo);
		final Launcher launcher = this;
		logoThread = new Thread() {
			public void run() {
				try {
					// wait() may only be called while holding the monitor of the object it is
					// called on, so the lock is taken on the thread object itself.
					synchronized (this) {
						wait(3000);
					}
				} catch (InterruptedException e) {
					return;
				}
				finish();
				Intent intent = new Intent();
				intent.setClass(launcher, MainActivity.class);
				startActivity(intent);
				this.interrupt();
			};
		};

		logoThread.start();
	}

	@Override
	protected void onDestroy() {
		logoThread.interrupt();
		super.onDestroy();
	}
}
