package com.garbelix.sdk.storage;

import com.garbelix.sdk.utils.factory.MiscFactory;

/**
 * Provide capabilities that upload and save files (such as images, video, etc.) to the CDN
 * server.
 */
public class GPCStorage {

    /**
     * Both fields stay null until their getter is first called.
     */
    private GPCCDNUploader cdnUploader;
    private GPCCDNUploaderV2 cdnUploaderV2;

    public GPCCDNUploader getCDNUploader() {
        // Created lazily on first use and kept for this instance.
        if (cdnUploader == null) {
            cdnUploader = MiscFactory.getCDNUploader();
        }
        return cdnUploader;
    }

    /**
     * Created lazily like the first uploader, but kept separately from it.
     */
    public GPCCDNUploaderV2 getCDNUploaderV2() {
        if (cdnUploaderV2 == null) {
            cdnUploaderV2 = MiscFactory.getCDNUploaderV2();
        }
        return cdnUploaderV2;
    }
}
