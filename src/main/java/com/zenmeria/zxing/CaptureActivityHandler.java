/*
 * Runs barcode scanning across two threads. This handler, on the caller's looper, keeps the state,
 * and a HandlerThread decodes frames. Each cycle asks CameraManager for one preview frame on the
 * decode thread, which rotates it, crops it, runs ZXing and posts success or failure back here.
 * Failure requests the next frame; success hands the result to the activity and waits for
 * restart_preview. quitSynchronously ends the loop.
 */
package com.zenmeria.zxing;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralbero.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the scan loop of {@link CaptureActivity}: preview frames are decoded on a background thread
 * inside the activity's crop rectangle until a code is found, which is handed to
 * {@link CaptureActivity#handleDecode}. A {@code R.id.restart_preview} message starts scanning again.
 * The decode mode is a bit set: 256 = one-dimensional barcodes, 512 = QR codes.
 */
public final class CaptureActivityHandler extends Handler {
	static final int BARCODE_MODE = 256;
	static final int QRCODE_MODE = 512;

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private State state;

	public CaptureActivityHandler(CaptureActivity activity, CameraManager cameraManager, int decodeMode) {
		this.activity = activity;
		this.cameraManager = cameraManager;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		// The mode bits combine, so 768 enables both barcodes and QR codes.
		if ((decodeMode & BARCODE_MODE) != 0) {
			formats.add(BarcodeFormat.EAN_13);
			formats.add(BarcodeFormat.EAN_8);
			formats.add(BarcodeFormat.UPC_A);
			formats.add(BarcodeFormat.UPC_E);
			formats.add(BarcodeFormat.CODE_39);
			formats.add(BarcodeFormat.CODE_128);
		}
		if ((decodeMode & QRCODE_MODE) != 0) {
			formats.add(BarcodeFormat.QR_CODE);
		}
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
		reader.setHints(hints);

		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				}
			}
		};
		// State starts at SUCCESS because restartPreviewAndDecode acts only from SUCCESS; that
		// call is what issues the first frame request.
		state = State.SUCCESS;
		cameraManager.startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == R.id.restart_preview) {
			restartPreviewAndDecode();
		} else if (message.what == DECODE_SUCCEEDED) {
			state = State.SUCCESS;
			activity.handleDecode((Result) message.obj, message.getData());
		} else if (message.what == DECODE_FAILED) {
			// nothing found in this frame: try the next one
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, DECODE);
		}
	}

	/**
	 * Decodes one landscape NV21 frame. The frame is turned to portrait first, since the crop
	 * rectangle is measured on the portrait screen.
	 */
	private void decode(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Rotates the luminance plane 90 degrees clockwise: pixel (x, y) goes to row x,
				// column height-1-y. With width 4 and height 2, (0,0) lands at index 1 and (3,1)
				// at index 6. Only the first width*height bytes are read, so chroma is ignored.
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		int portraitWidth = height;
		int portraitHeight = width;
		Rect rect = activity.getCropRect();
		if (rect == null) {
			rect = new Rect(0, 0, portraitWidth, portraitHeight);
		} else {
			// Copying keeps the activity's rectangle unchanged. intersect clips the copy to the
			// frame, and if the two do not overlap at all, the whole frame is decoded instead.
			rect = new Rect(rect);
			if (!rect.intersect(0, 0, portraitWidth, portraitHeight)) {
				rect.set(0, 0, portraitWidth, portraitHeight);
			}
		}
		Result rawResult = null;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, portraitWidth, portraitHeight,
					rect.left, rect.top, rect.width(), rect.height(), false);
			rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// no code in this frame
		} finally {
			// The reader is reset after every attempt, whether or not it found a code.
			reader.reset();
		}
		if (rawResult != null) {
			Message message = Message.obtain(this, DECODE_SUCCEEDED, rawResult);
			// The empty Bundle gives handleDecode non-null extras.
			message.setData(new Bundle());
			message.sendToTarget();
		} else {
			Message.obtain(this, DECODE_FAILED).sendToTarget();
		}
	}

	public void quitSynchronously() {
		// DONE stops restartPreviewAndDecode, which acts only from SUCCESS.
		state = State.DONE;
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			// Waits at most 500 ms for the decode thread to end. The removals below then discard
			// results already queued to this handler.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// leave anyway
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(R.id.restart_preview);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			// Moving to PREVIEW before the request means repeated restart messages issue only one
			// frame request.
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeHandler, DECODE);
		}
	}
}
