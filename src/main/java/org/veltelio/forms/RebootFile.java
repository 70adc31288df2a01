/*
 * Keeps a token and three flags across a restart of the interface, in two fixed files. save
 * overwrites the token file with the token's bytes and rewrites the flags as properties. load
 * returns the token and deletes its file, so it is handed out once. inf reads the flags back.
 */
package org.veltelio.forms;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class RebootFile {

    /***
     * Pour conserver le token dans un fichier lors d'un "reboot"
     * d'interface, c'est-à-dire fermeture & ré-ouverture de l'interface
     */
    private File file;
    /**
     * Properties file holding the labile, err200018 and recuperation flags as true or false.
     */
    private File inf;

    public RebootFile() {
        file = new File("/veltelio/mycarenet/mcnboot.xml");
        inf = new File("/veltelio/mycarenet/mcnboot.inf");
    }

    /**
     * The two writes sit in separate try blocks, so a failure on the token, such as a null token,
     * still lets the flags be written.
     */
    public void save(String token, boolean labile, boolean err200018, boolean recuperation) {
        try {
            FileOutputStream outputStream = new FileOutputStream(file, false);
            outputStream.write(token.getBytes());
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Properties properties = new Properties();
            properties.put("labile", labile ? "true" : "false");
            properties.put("err200018", err200018 ? "true" : "false");
            properties.put("recuperation", recuperation ? "true" : "false");
            try (FileOutputStream outputStream = new FileOutputStream(inf)) {
                properties.store(outputStream, "Exemple Soft sprl");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean[] inf() {
        boolean[] ret = new boolean[3];
        // All three default to true, which is what the caller gets when the file cannot be read.
        ret[0] = ret[1] = ret[2] = true;
        try {
            Properties properties = new Properties();
            try (FileInputStream inputStream = new FileInputStream(inf)) {
                properties.load(inputStream);
            }
            // A missing key becomes the string null, which is not true, so e.g. a file without
            // labile gives false, not the default.
            ret[0] = ("" + properties.getProperty("labile")).equalsIgnoreCase("true");
            ret[1] = ("" + properties.getProperty("err200018")).equalsIgnoreCase("true");
            ret[2] = ("" + properties.getProperty("recuperation")).equalsIgnoreCase("true");
        } catch (Exception e) {
        }
        return ret;
    }

    public String load() {
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            inputStream.close();
            // Deleting after the read makes the token usable for a single restart.
            file.delete();
            return new String(b);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
