/*
 * Opens the default camera, sets its preview size, focus mode and a portrait display orientation,
 * and passes preview frames one at a time to a Handler. openDriver must come first. startPreview,
 * requestPreviewFrame and stopPreview do nothing while no camera is open, and the previewing flag
 * stops the preview from being started or stopped twice. cameraResolution holds the preview size
 * the camera actually accepted, and requestPreviewFrame sends it along with each frame.
 */
package com.zenmeria.zxing;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * Opens the back camera for the portrait scanner, shows its preview on the given surface and hands
 * single preview frames to the decoder.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
	private final Context context;
	private Camera camera;
	private Point cameraResolution;
	private boolean previewing;

	public CameraManager(Context context) {
		this.context = context;
	}

	public synchronized boolean isOpen() {
		return camera != null;
	}

	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		Camera theCamera = camera;
		// An already open camera is kept; only the surface and the parameters are applied again.
		if (theCamera == null) {
			// Camera.open() returns null on devices without a back-facing camera, hence the check
			// that follows.
			theCamera = Camera.open();
			if (theCamera == null) {
				throw new IOException("No back-facing camera");
			}
			camera = theCamera;
		}
		theCamera.setPreviewDisplay(holder);
		Camera.Parameters parameters = theCamera.getParameters();
		Camera.Size size = bestPreviewSize(parameters);
		if (size != null) {
			parameters.setPreviewSize(size.width, size.height);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		}
		theCamera.setParameters(parameters);
		// the screen is portrait, the sensor landscape
		theCamera.setDisplayOrientation(90);
		// The size is read back from the camera rather than taken from size, because size is null
		// when the camera lists no preview sizes.
		Camera.Size used = theCamera.getParameters().getPreviewSize();
		cameraResolution = new Point(used.width, used.height);
	}

	/** The supported preview size whose area is closest to the screen's. */
	private Camera.Size bestPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point screen = new Point();
		display.getSize(screen);
		long screenArea = (long) screen.x * screen.y;
		// Starts from the first size and switches only on a strictly smaller area difference, so
		// ties keep the earlier size. Example: a 1080x1920 screen (2,073,600) prefers 1920x1080
		// (difference 0) over 1280x720 (difference 1,152,000). The areas are computed as long to
		// avoid int overflow.
		Camera.Size best = sizes.get(0);
		for (Camera.Size s : sizes) {
			if (Math.abs((long) s.width * s.height - screenArea) < Math.abs((long) best.width * best.height - screenArea)) {
				best = s;
			}
		}
		return best;
	}

	public synchronized void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	synchronized void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the one-shot callback first keeps a pending frame from being delivered
			// after the preview stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Sends the next preview frame to the handler as message {@code what}, with the frame's width
	 * and height as arg1/arg2 and the NV21 bytes as obj.
	 */
	synchronized void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					Point resolution = cameraResolution;
					// The resolution is read when the frame arrives. arg1 is the width and arg2
					// the height, both in the camera's landscape orientation.
					if (handler != null && resolution != null) {
						handler.obtainMessage(what, resolution.x, resolution.y, data).sendToTarget();
					}
				}
			});
		}
	}

	public Point getCameraResolution() {
		return cameraResolution;
	}
}
