/*
 * Gives the app installation an identifier that lasts across runs. On the first request, a random
 * UUID string is written to a file named INSTALLATION in AppInfo.directory, then read back and
 * cached in a static field. Later calls return the cached value without touching the file.
 */
package io.tpa.tpalib.logging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {

    private static String installationId = null;

    /**
     * Synchronized so that concurrent first calls cannot both create and write the file.
     */
    public synchronized static String getInstallationId() {
        if (installationId == null) {
            File installation = new File(AppInfo.directory, "INSTALLATION");
            try {
                if (!installation.exists())
                    writeId(installation);

                // The id is read back even right after writing, so the returned value always comes
                // from the file contents.
                installationId = readId(installation);
            } catch (Exception e) {
                // Any I/O failure surfaces unchecked, and installationId stays null, so the next
                // call tries again.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private static String readId(File installation) throws IOException {
        try (RandomAccessFile f = new RandomAccessFile(installation, "r")) {
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            // UUID text is plain ASCII, so decoding with the default charset gives back what
            // writeId wrote.
            return new String(bytes);
        }
    }

    private static void writeId(File installation) throws IOException {
        FileOutputStream out = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
