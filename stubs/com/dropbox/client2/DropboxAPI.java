/*
 * Stand-in for the cloud storage client. The service can't be had here, so the account is a
 * local folder: the system property "dropbox.root" names it, a "dropbox" folder under the
 * temporary folder by default. An upload writes the bytes to that path under the folder.
 */
package com.dropbox.client2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DropboxAPI<S> {

    private final S mSession;

    public DropboxAPI(S session) {
        mSession = session;
    }

    public S getSession() {
        return mSession;
    }

    public void putFile(String path, InputStream in) throws IOException {
        File root = new File(System.getProperty("dropbox.root",
                new File(System.getProperty("java.io.tmpdir"), "dropbox").getPath()));
        File target = new File(root, path);
        target.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } finally {
            out.close();
        }
    }
}
