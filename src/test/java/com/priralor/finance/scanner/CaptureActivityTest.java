/*
 * Checks that CaptureActivity turns a preview frame holding a QR code into a RESULT_OK result
 * carrying the code's text, and that its cancel view returns RESULT_CANCELED. The KeptCamera
 * shadow records the Camera the activity opens, which lets the test read the preview size and push
 * a frame through ShadowCamera. The test calls surfaceCreated on each registered callback itself
 * before it reads the camera.
 */
package com.priralor.finance.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priralor.finance.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureActivityTest.KeptCamera.class)
public class CaptureActivityTest {

	/** The camera shadow, keeping the camera the activity opens. */
	@Implements(Camera.class)
	public static class KeptCamera extends ShadowCamera {
		/**
		 * Static and overwritten on each open, so it holds the camera opened last.
		 */
		static Camera opened;

		@Implementation
		protected static Camera open() {
			// Opens camera 0 through the shadow and records it.
			return opened = ShadowCamera.open(0);
		}
	}

	@Test
	public void aPreviewFrameWithAQrCodeReturnsItsText() throws Exception {
		CaptureActivity activity = Robolectric.setupActivity(CaptureActivity.class);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}

		Camera.Size size = KeptCamera.opened.getParameters().getPreviewSize();
		BitMatrix code = new QRCodeWriter().encode("AGENT-8866", BarcodeFormat.QR_CODE, size.height, size.height);
		// Width × height luminance bytes plus half as many chroma bytes, Android's default preview
		// layout; for 640×480 that is 460800 bytes. Only the luminance part is drawn.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark (0) where the code has a module, white (255) elsewhere, including every
				// column to the right of the square code.
				frame[y * size.width + x] = x < code.getWidth() && code.get(x, y) ? 0 : (byte) 255;
			}
		}
		shadowOf(KeptCamera.opened).invokePreviewCallback(frame);
		// The result may arrive later, so this polls up to about five seconds for the activity to
		// finish.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("AGENT-8866", shadowOf(activity).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void theCancelViewReturnsCanceled() {
		CaptureActivity activity = Robolectric.setupActivity(CaptureActivity.class);
		activity.findViewById(R.id.btn_cancel_scan).performClick();

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
