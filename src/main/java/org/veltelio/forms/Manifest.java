/*
 * Prints to standard output a JAR manifest whose Class-Path lists every file in a fixed library
 * folder plus five fixed jars, followed by a Main-Class entry. The Class-Path value is wrapped to
 * the manifest line limit: a first line of 70 characters, then continuation lines that start with
 * one space followed by up to 69 characters.
 */
package org.veltelio.forms;

import java.io.File;

public class Manifest {

    public static void main(String[] args) {
        try {
            String path = "/veltelio/library/mycarenet/09122011";
            StringBuffer cp = new StringBuffer();
            cp.append("Class-Path:");
            File dir = new File(path);
            File[] jars = dir.listFiles();
            // If the folder is missing, listFiles returns null and the loop throws; the catch
            // prints the trace.
            for (int i = 0; i < jars.length; i++) {
                cp.append(" " + path + "/" + jars[i].getName());
                System.out.println(path + "/" + jars[i].getName());
            }
            cp.append(" /velteLio/library/hsqldb/1.7.3.3/hsqldb.jar");
            cp.append(" /velteLio/library/mortbay-jetty/4.2.24/org.mortbay.jetty.jar");
            cp.append(" /velteLio/library/mortbay-jetty/4.2.24/jnet.jar");
            cp.append(" /velteLio/library/mortbay-jetty/4.2.24/jcert.jar");
            cp.append(" /velteLio/library/mortbay-jetty/4.2.24/javax.servlet.jar");
            String classp = cp.toString();
            System.out.println("Manifest-Version: 1.0");
            System.out.println(classp.substring(0, 70));
            classp = classp.substring(70);
            while (classp.length() > 69) {
                System.out.println(" " + classp.substring(0, 69));
                classp = classp.substring(69);
            }
            System.out.println(" " + classp);
            System.out.println("Main-Class: org.veltelio.forms.MyCareNetFrame");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
