package com.syvitia.sdk.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IGGQRCodeScannerActivityTest {

    /**
     * A decoded code reaches the caller's listener each time; a second present() while the scanner
     * is up does not replace that listener.
     */
    @Test
    public void decodedResultReachesPresentingListener() {
        final List<String> results = new ArrayList<>();
        final List<String> others = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IGGQRCodeScannerController.sharedInstance().present(host, null, new ResultList(results));
        IGGQRCodeScannerController.sharedInstance().present(host, null, new ResultList(others));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        IGGQRCodeScannerActivity scanner = Robolectric.buildActivity(IGGQRCodeScannerActivity.class).setup().get();

        scanner.handleResult(new Result("igg-qr-42", null, null, BarcodeFormat.QR_CODE));
        scanner.handleResult(new Result("igg-qr-43", null, null, BarcodeFormat.QR_CODE));

        assertEquals(2, results.size());
        assertEquals("igg-qr-43", results.get(1));
        assertEquals(0, others.size());
    }

    private static class ResultList implements IGGQRCodeScannerController.QRCodeResultListener {
        private final List<String> list;

        ResultList(List<String> list) {
            this.list = list;
        }

        @Override
        public void onResult(String content) {
            list.add(content);
        }

        @Override
        public void onCancel(int cancel) {
        }
    }
}
