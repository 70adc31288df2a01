/*
 * Collects text entries from any thread and writes each one into a zip file opened for this
 * instance. append only queues an entry; run, on its own thread, drains the queue into the zip
 * about once a second; dispose stops that loop, writes whatever is still queued and closes the
 * zip. Draining and writing are synchronized, so the shared copy buffer and stream serve one
 * caller at a time.
 */
package org.veltelio.forms;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipLogFile implements Runnable {

    private ZipOutputStream outputStream;
    private Queue<String[]> queue;
    private static final int BUFFERSIZE = 65536;
    private boolean running;
    private byte[] BUFFER = new byte[BUFFERSIZE];
    /**
     * Static, so the counter is shared by all instances and keeps entry names distinct even when
     * two entries get the same timestamp.
     */
    private static int suite = 0;

    public ZipLogFile(short voide) throws IOException {
        Calendar calendar = Calendar.getInstance();
        int annee = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1; month 3 is then padded to 03.
        int mois = calendar.get(Calendar.MONTH) + 1;
        int jour = calendar.get(Calendar.DAY_OF_MONTH);

        String radical = "LOG_" + annee + "-" + (mois < 10 ? "0" : "") + mois + "-" + (jour < 10 ? "0" : "") + jour;
        int order = 1;
        File zip;
        do {
            // Tries numbers from 1 upward and keeps the first name not yet on disk, e.g. -(2) if
            // -(1) exists.
            zip = new File("/veltelio/mycarenet/logs/" + radical + "-(" + order++ + ").zip");
        } while (zip.exists());
        outputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip, false)));
        queue = new ConcurrentLinkedQueue<String[]>();
    }

    public synchronized void append(String data, String path, String extension) {
        queue.offer(new String[]{data, path, extension});
    }

    public synchronized void dispose() {
        // Clearing the flag ends run after its current sleep; the final store writes entries
        // queued since the last pass.
        running = false;
        store();
        try {
            outputStream.close();
        } catch (IOException e) {
        }
    }

    private synchronized void store() {
        while (!queue.isEmpty()) {
            String[] strings = queue.poll();
            store(strings[0], strings[1], strings[2]);
        }
    }

    private synchronized void store(String data, String path, String extension) {
        try {
            //  Création du stream qui va lire les données à zipper.
            BufferedInputStream bufferedInputStream = new BufferedInputStream(new ByteArrayInputStream(data.getBytes()), BUFFERSIZE);
            //  Nom de la "future entry" dans le zip.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            // The name is path, timestamp, counter and extension, e.g. path MCN and extension xml
            // give MCN/<timestamp>.0.xml, then .1 for the next entry.
            ZipEntry entry = new ZipEntry(path + "/" + now.toString() + "." + (suite++) + "." + extension);
            //  Création de l'entrée zip
            outputStream.putNextEntry(entry);
            // The loop below copies in chunks of up to 65536 bytes until the input is exhausted.
            int count;
            //  Boucle de lecture des données.
            while ((count = bufferedInputStream.read(BUFFER, 0, BUFFERSIZE)) != -1) {
                //  Ecriture dans le fichier zip.
                outputStream.write(BUFFER, 0, count);
            }
            bufferedInputStream.close();
            outputStream.flush();
            outputStream.closeEntry();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run() {
        running = true;
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                //on n'en a pas besoin
            }
            store();
        }
    }
}
