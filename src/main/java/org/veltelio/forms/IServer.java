/*
 * Declares the operations a server object offers to the forms: token and pharmacy data access,
 * logging, certificate changes, registration and lifecycle calls, plus shared constants.
 */
package org.veltelio.forms;

import be.gartania.connector.common.CommonIntegrationModuleImpl;

import java.io.File;

import org.veltelio.tools.Assertion;

public interface IServer {

    String Version = "0.3.5 dite Nosocomiale III";
    /**
     * The PD_ constants take consecutive values 0 to 6, and PD_COUNT equals their number, 7.
     */
    int PD_INAMI = 0;
    int PD_NISS = 1;
    int PD_APB = 2;
    int PD_PASS = 3;
    int PD_NIHII_PHARMACIE = 4;
    int PD_NIHII_PHARMACIEN = 5;
    int PD_MODULO = 6;
    int PD_COUNT = 7;
    String PATH_CHIV = "ChIV";
    String PATH_MCN = "MCN";

    String getToken();

    String[] getPharmacyData();

    void log(String msg);

    void register(Assertion assertion);

    void dispose();

    void perimes();

    void unregister();

    String getStatus();

    void setStackTraceMcn(Exception e);

    void setStackTraceNotMcn(Exception e);

    void logo();

    void prepareReboot();

    CommonIntegrationModuleImpl getCommonIntegrationModule();

    void logZip(String data, String path, String extension);

    /**
     * Change le certificat
     *
     * @param p
     * @param password
     * @param descripteur
     */
    public String[] setCertificat(File p, String password, boolean descripteur);

    public void setInutileCertificat(boolean b );
}
