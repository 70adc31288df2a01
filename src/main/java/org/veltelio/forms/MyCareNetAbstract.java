/*
 * Runs a local session server as an abstract Swing frame: on construction it rebuilds a properties
 * file by putting the key=value pairs of a params file into the [KEY] placeholders of a model
 * template. connect opens an embedded HSQL database and either creates its TOKEN, PARAM and
 * REG_NISS tables or deletes expired tokens; care then gets a session token, first from a
 * still-valid TOKEN row, otherwise over https through the integration module, and register stores
 * each new token back. demarrer and demarrerVpn start HTTP servers on port 27562 that map fixed
 * path prefixes to servlet classes, and arreter stops the main server and closes the database. The
 * token, its validity window and three status flags are shared state read by getStatus and
 * prepareReboot, and connect must run before any method that uses hsqldb.
 */
package org.veltelio.forms;

import be.gartania.connector.common.CommonIntegrationModuleImpl;
import be.gartania.connector.core.exceptions.IntegrationModuleException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JFrame;

import org.veltelio.servlet.BreakServlet;
import org.veltelio.servlet.ChapterFourServlet;
import org.veltelio.servlet.GetDataServlet;
import org.veltelio.servlet.GetDataTypesServlet;
import org.veltelio.servlet.GetInsurabilityServlet;
import org.veltelio.servlet.GetListNotificationsNoServlet;
import org.veltelio.servlet.GetPharmacyDetailsServlet;
import org.veltelio.servlet.GetPrescriptionServlet;
import org.veltelio.servlet.GetStatusMessagesServlet;
import org.veltelio.servlet.GetStatusServlet;
import org.veltelio.servlet.PatientConsentServlet;
import org.veltelio.servlet.PingServlet;
import org.veltelio.servlet.RegisterDataServlet;
import org.veltelio.servlet.RevokeDataServlet;
import org.veltelio.servlet.StatusServlet;
import org.veltelio.servlet.UpdateDataServlet;
import org.veltelio.tools.Assertion;
import org.veltelio.tools.StringUtils;
import org.veltelio.tools.Tempora;
import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpServer;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.ResourceHandler;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.util.InetAddrPort;

public abstract class MyCareNetAbstract extends JFrame implements IServer
  {
    private static final long serialVersionUID = -1070642148655147372L;
    public static IServer INSTANCE;
    /**
     * Generated properties file that integration module instances and mechanisme are built from;
     * generateProperties overwrites it at every construction when both the model and the params
     * exist.
     */
    public static final String propertyFile = "/velteLio/mycarenet/conf/connector-client.properties";
    /**
     * Params file written by buildParams and later parsed with java.util.Properties, so each
     * KEY=value line becomes a replacement for [KEY] in the model.
     */
    public static final String paramsFile = "/velteLio/mycarenet/conf/connector-client.params";
    /**
     * On-disk template holding [KEY] placeholders; it is copied from the class-path resource only
     * when absent, so a model already on disk is kept across restarts.
     */
    public static final String modelFile = "/velteLio/mycarenet/conf/connector-client.model";
    /**
     * Has no leading slash, so Class.getResourceAsStream resolves it relative to this class's
     * package.
     */
    public static final String modelResourceFile = "connector-client.model";
    /**
     * Main HTTP server, listening on the resolved LAN address and on loopback; demarrer creates it
     * and arreter stops it and sets it to null.
     */
    protected HttpServer server;
    /**
     * Second server bound to one caller-supplied address by demarrerVpn.
     */
    protected HttpServer serverVpn;
    /**
     * Opened by connect; the SQL methods use it directly, so connect must have run before them.
     */
    protected Connection hsqldb; // connection to database        
    /**
     * Raw assertion text; null means no usable session, and that null test decides sqlCare's
     * result, the int-taking httpsCare's return value and the token element of getStatus.
     */
    protected String token; // caretoken        
    /**
     * These three flags are written only through setStatus, always all three at once, and are read
     * by getStatus, prepareReboot and setStackTraceMcn.
     */
    protected boolean _recuperation;
    protected boolean _labile;
    protected boolean _err200018;
    /**
     * debut and fin are always set together, from a parsed assertion or from a TOKEN row, and
     * isUpToDate checks that now lies strictly between them.
     */
    protected Timestamp debut; // not before date (start of validity)        
    protected Timestamp fin; // not after date (end of validity)        
    private Exception stackTraceMcn; // if any risen from call to Mycarenet        
    private Exception stackTraceNotMcn; // if any risen anywhere else than Mycarenet        
    /**
     * Replaced with a new instance built from propertyFile by httpsCare, care and
     * btnUnloadActionPerformed, and handed out by getCommonIntegrationModule.
     */
    private CommonIntegrationModuleImpl commonIntegrationModule;
    /**
     * Time of the most recent setStackTraceMcn or setStackTraceNotMcn call.
     */
    private Timestamp tTrace;
    protected static String arg0 = null;
    /**
     * Si le modèle connector-client.model n'existe pas, on le recrée
     */

    protected File generateModel()
      {
        // The File is returned even when the copy fails, so callers must test exists() themselves,
        // as the constructor does.
        File model = new File(modelFile);
        if (!model.exists())
          {
            // Copies the resource bytes unchanged; if the resource is absent getResourceAsStream
            // yields null and readAllBytes throws, which the catch below only prints.
            try (InputStream inputStream =
                        MyCareNetAbstract.class.getResourceAsStream(modelResourceFile))
              {
                byte[] bs = inputStream.readAllBytes();
                // false opens the file for truncation instead of appending.
                try (OutputStream outputStream = new FileOutputStream(model, false))
                  {
                    outputStream.write(bs);
                  }
                return model;
              }
            catch (Exception e)
              {
                e.printStackTrace();
              }
          }
        return model;
      }

    /**
     * Écrit le fichier des paramètres utilisés pour compléter le modèle
     */
    protected File buildParams(String phnihii, String kpass, String kfile, String pnihii,
            String smik, String unihii, String phssin, String uinss, String nihiip)
            throws IOException
      {
        File fParams = new File(paramsFile);
        OutputStream outParams = new FileOutputStream(fParams, false);
        // The header and timestamp lines start with #, so Properties.load skips them and they
        // never become replacement keys.
        outParams.write("## Fichier généré par iCareNet 0.3.5 dite Nosocomiale III ##\r\n"
                .getBytes());
        outParams.write(("## " + new Timestamp(System.currentTimeMillis()) + " ##\r\n").getBytes());
        outParams.write("\r\n".getBytes());
        outParams.write("# pharmacy-holder.nihii=[PHNIHII]\r\n".getBytes());
        // Each key fills the bracketed placeholder named in the comment line above it; for example
        // PHNIHII=123 makes generateProperties replace every [PHNIHII] in the model with 123.
        outParams.write(("PHNIHII=" + phnihii + "\r\n").getBytes());
        outParams.write("\r\n".getBytes());
        outParams.write("# KEYSTORE_PASSWORD=[KPASS]\r\n".getBytes());
        outParams.write(("KPASS=" + kpass + "\r\n").getBytes());
        outParams.write("\r\n".getBytes());
        outParams.write("# KEYSTORE_FILE=[KFILE]\r\n".getBytes());
        outParams.write(("KFILE=" + kfile + "\r\n").getBytes());
        outParams.write("\r\n".getBytes());
        outParams.write("# pharmacy.nihii=[PNIHII]\r\n".getBytes());
        outParams.write(("PNIHII=" + pnihii + "\r\n").getBytes());
        outParams.write("\r\n".getBytes());
        outParams.write("# sessionmanager.identification.keystore=[SMIK]\r\n".getBytes());
        outParams.write(("SMIK=" + smik + "\r\n").getBytes());
        outParams.write("\r\n".getBytes());
        outParams.write("# user.nihii=[UNIHII]\r\n".getBytes());
        outParams.write(("UNIHII=" + unihii + "\r\n").getBytes());
        outParams.write("# pharmacy-holder.ssin=[PHSSIN]\r\n".getBytes());
        outParams.write(("PHSSIN=" + phssin + "\r\n").getBytes());
        outParams.write("\r\n".getBytes());
        outParams.write("# user.inss=[UINSS]\r\n".getBytes());
        outParams.write(("UINSS=" + uinss + "\r\n").getBytes());
        outParams.write("\r\n".getBytes());
        // Both comment lines point to [NIHIIP], so every model line that uses that placeholder
        // receives the same nihiip value.
        outParams.write("# sessionmanager.holderofkey.keystore=[NIHIIP]\r\n".getBytes());
        outParams.write("# sessionmanager.encryption.keystore=[NIHIIP]\r\n".getBytes());
        outParams.write(("NIHIIP=" + nihiip + "\r\n").getBytes());
        outParams.close();
        return fParams;
      }

    /**
     * Génère le fichier propriété à partir
     * du modèle et des paramètres
     * @throws IOException
     */

    protected void generateProperties(File model, File params) throws IOException
      {
        // The buffer is sized from the file length and filled by one read call, then decoded with
        // the platform default charset.
        byte[] bs = new byte[(int)model.length()];
        InputStream modelInputStream = new FileInputStream(model);
        modelInputStream.read(bs);
        String modelContent = new String(bs);
        modelInputStream.close();

        Properties properties = new Properties();
        InputStream paramsInputStream = new FileInputStream(params);
        // Properties syntax applies: lines starting with # are skipped and each KEY=value pair
        // becomes one replacement.
        properties.load(paramsInputStream);
        paramsInputStream.close();

        // Replaces every occurrence of [KEY] with its value; keys absent from the model change
        // nothing, and placeholders with no matching key stay in the output as written. The order
        // follows the hashtable, which only matters if a value itself contains another
        // placeholder.
        for (Enumeration<Object> enumeration = properties.keys(); enumeration.hasMoreElements();)
          {
            Object key = enumeration.nextElement();
            Object value = properties.get(key);
            String skey = "[" + key.toString() + "]";
            modelContent = modelContent.replace(skey, value.toString());
          }
        // Timestamp.toString gives yyyy-mm-dd hh:mm:ss followed by fractional seconds, so
        // substring(0, 19) keeps date and time to the second; the 17-character prefix plus 19
        // gives 36, and the loop adds two spaces to reach 38 before [38] is replaced.
        String date =
                "Mise à niveau le "
                        + new Timestamp(System.currentTimeMillis()).toString().substring(0, 19);
        while (date.length() < 38)
          date += " ";
        modelContent = modelContent.replace("[38]", date);
        // The whole property file is overwritten with the substituted text.
        File file = new File(propertyFile);
        OutputStream outputStream = new FileOutputStream(file, false);
        outputStream.write(modelContent.getBytes());
        outputStream.close();
      }

    /**
     * Runs during subclass construction, before any subclass field initialisers; a failure is only
     * printed and leaves any earlier propertyFile as it was.
     */
    public MyCareNetAbstract()
      {
        // Régénérer les propriétés à partir du modèle et des paramètres
        try
          {
            File model = generateModel();
            File params = new File(paramsFile);
            // Properties are rebuilt only when a params file already exists; with no params the
            // existing propertyFile is left untouched.
            if (model.exists() && params.exists())
              {
                generateProperties(model, params);
              }
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }
      }

    /**
     * Déconnecte HSQL
     */
    protected void disconnect()
      {
        // Closes the connection but keeps the field non-null; isHsql still reports false
        // afterwards because it checks isClosed.
        try
          {
            // fermer hsqldb
            hsqldb.close();
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }
      }

    /**
     * Opens the embedded database, creates the schema on first use or deletes expired tokens
     * otherwise, then runs a CHECKPOINT. Any failure shows a dialog and exits the JVM with status
     * 1, so callers never receive an exception from here.
     */
    protected void connect()
      {
        try
          {
            // charger le driver
            Class.forName("org.hsqldb.jdbcDriver");
            // connecter à la base HSQL
            boolean exists = new File("/veltelio/mycarenet/hypersql/mycarenet.data").exists();
            String jdbc = "jdbc:hsqldb:/veltelio/mycarenet/hypersql/mycarenet";
            hsqldb = DriverManager.getConnection(jdbc, "sa", "");
            log("jdbc:hsqldb:/veltelio/mycarenet/hypersql/mycarenet.data");
            if (!exists)
              {
                // créer les tables si elles n'existent pas                
                String sql =
                        "create cached table TOKEN (TOKEN_ID timestamp not null primary key, "
                                + "DEBUT timestamp not null," + "FIN timestamp not null, "
                                + "TOKEN VARCHAR(65536) not null" + ")";
                Statement statement = hsqldb.createStatement();
                statement.execute(sql);
                statement.close();
                sql =
                        "create cached table PARAM (CLEF varchar(32) not null primary key, VALEUR varchar(256) not null)";
                statement = hsqldb.createStatement();
                statement.execute(sql);
                statement.close();
                // NISS is limited to 11 characters and VISIBLE holds one character.
                sql =
                        "create cached table REG_NISS (NISS varchar(11) not null primary key, NOT_BEFORE timestamp not null, NOT_AFTER timestamp not null,"
                                + "VISIBLE char(1) not null)";
                statement = hsqldb.createStatement();
                statement.execute(sql);
                statement.close();
              }
            else
              {
                // supprimer les anciens tokens
                String sql = "delete from TOKEN where FIN < ?";
                PreparedStatement statement = hsqldb.prepareStatement(sql);
                statement.setTimestamp(1, Tempora.now());
                statement.execute();
                statement.close();
              }
          }
        catch (Exception e)
          {
            e.printStackTrace();
            log(e.getClass().getName() + ": " + e.getMessage());
            InfoDialog
                    .SHOW(
                            "Base de données inaccessible",
                            "La base de données interne iCareNet est monopolisée\r\npar un autre processus.\r\nFermez toutes les instances iCareNet en cours ou attendez\r\nqu'une instance en cours de fermeture rende la main.");
            // exit(1) ends the JVM here, so checkpoint below is reached only after a successful
            // open.
            Runtime.getRuntime().exit(1);
          }
        checkpoint();
      }

    /**
     * Lit dans la base locale un token valide à l'instant présent.
     * 
     * @return true si un token a été récupéré
     */

    protected boolean sqlCare()
      {
        boolean rec;
        // All three flags are cleared first; a token found in the table then reports recuperation
        // true with labile and err200018 false.
        setStatus(false, false, false, 0);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Both bounds are inclusive; if several rows match, only the first one returned is used,
        // and no ORDER BY fixes which one that is.
        String sql = "select DEBUT, FIN, TOKEN from TOKEN where DEBUT <= ? and FIN >= ?";
        try
          {
            PreparedStatement statement = hsqldb.prepareStatement(sql);
            statement.setTimestamp(1, now);
            statement.setTimestamp(2, now);
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next())
              {
                debut = resultSet.getTimestamp("DEBUT");
                fin = resultSet.getTimestamp("FIN");
                token = resultSet.getString("TOKEN");
                log("REUSED TOKEN: " + token.length() + " bytes: " + debut + " -> " + fin);
                log("TOKEN:" + Integer.toHexString(token.hashCode()));
              }
            else
              {
                System.out.println("TOUT A NULL : NO RESULTSET");
                token = null;
                fin = null;
                debut = null;
              }
            resultSet.close();
            statement.close();
            loadImage();
            // true only when a row was found; on SQLException the flags keep the cleared state set
            // at the start.
            rec = token != null;
            setStatus(rec, false, false, 0);
            return rec;
          }
        catch (SQLException e)
          {
            e.printStackTrace();
            log(e.getClass().getName() + ": " + e.getMessage());
            loadImage();
            return false;
          }
      }

    /**
     * Reprend le token transmis lors du redémarrage et l'enregistre
     * dans la base locale.
     */

    protected void rebootCare(String rebootToken, boolean[] inf)
      {
        // inf is read by index: [0] is the labile flag and [2] the recuperation flag, so the array
        // needs at least three elements.
        boolean recuperation = inf[2];
        boolean labile = inf[0];
        setStatus(recuperation, labile, false, 0);
        try
          {
            // The token is assigned before parsing, so a failure in Assertion or register is
            // handled by clearing it again in the catch.
            token = rebootToken;
            Assertion assertion = new Assertion(token);
            debut = assertion.getFourchetteConditionsUtilisable()[0];
            fin = assertion.getFourchetteConditionsUtilisable()[1];
            // Inserts a new TOKEN row; care deletes every row before calling this method.
            register(assertion);
            perimes();
            setStatus(recuperation, labile, false, 0);
            log("REBOOT TOKEN: " + token.length() + " bytes ");
            // Clearing the trace also calls setStatus with err200018 false while keeping the
            // recuperation and labile values just set.
            setStackTraceMcn(null);
          }
        catch (Exception e)
          {
            // On failure the trace is recorded, which raises err200018 while keeping recuperation
            // and labile from the first setStatus.
            token = null;
            // don't bother, just carry on
            e.printStackTrace();
            setStackTraceMcn(e);
            log(e.getClass().getName() + ": " + e.getMessage());
          }
        loadImage();
      }

    /**
     * HSQL frappe le data frais sur disque.
     */
    protected void checkpoint()
      {
        // Called after each register insert and at the end of connect; failures are only logged
        // and printed.
        try
          {
            Statement statement = hsqldb.createStatement();
            statement.execute("CHECKPOINT");
            statement.close();
          }
        catch (SQLException e)
          {
            log(e.getClass().getName() + ": " + e.getMessage());
            e.printStackTrace();
          }
      }

    protected void loadImage()
      {
        // Every token path of this class ends here, including paths that failed.
        logo();
      }

    /**
     * Fais la demande par voie https d'un token
     */
    protected void httpsCare()
      {
        // Full session path: builds a fresh integration module, applies keystore settings through
        // mechanisme, requests a session, parses and stores the resulting assertion, then reads
        // notifications. Any exception clears the token, records it as the trace, passes it to
        // gereException and writes the stack trace to a timestamped file.
        System.out.println("httpsCare()");
        setStatus(false, false, false, 0);
        try
          {
            // Both branches end with a new module built from propertyFile; the else branch first
            // calls unloadSession on the old one.
            if (commonIntegrationModule == null)
              {
                System.out.println("##### " + propertyFile);
                commonIntegrationModule = new CommonIntegrationModuleImpl(propertyFile);
              }
            else
              {
                /*
                 * On décharge la session et on recrée le module d'intégration
                 */
                this.commonIntegrationModule.unloadSession();
                commonIntegrationModule = new CommonIntegrationModuleImpl(propertyFile);
              }
            System.out.println("this.commonIntegrationModule=" + this.commonIntegrationModule);
            // mechanisme configures the keystore on this newly built module, so it runs before
            // createSession.
            mechanisme();

            token = commonIntegrationModule.createSession();
            // A null token without an exception returns early: no row is stored, no trace is set
            // and the loadImage call at the end is skipped.
            if (token == null)
              {
                System.out.println("230:TOKEN IS NULL");
                String s = "";
                try
                  {
                    // hasValidSession is queried only for the log line; a failure there becomes
                    // the message text instead of propagating.
                    s =
                            "integrationModule.hasValidSession="
                                    + this.commonIntegrationModule.hasValidSession();
                  }
                catch (Exception e)
                  {
                    s = e.getClass().getName() + " " + e.getMessage();
                  }
                log("EID generated TOKEN is null without Exception * " + s);
                return;
              }
            System.out
                    .println("########################################################################");
            System.out.println(Integer.toHexString(token.hashCode()));
            System.out
                    .println("########################################################################");

            // The raw token is parsed; elements [0] and [1] of its window become debut and fin,
            // and the same object is passed to register.
            Assertion assertion = new Assertion(this.token);
            debut = assertion.getFourchetteConditionsUtilisable()[0];
            fin = assertion.getFourchetteConditionsUtilisable()[1];
            register(assertion);
            perimes();
            log("GET TOKEN: " + this.token.length() + " bytes");
            System.out.println("TOKEN:" + Integer.toHexString(this.token.hashCode()));
            setStackTraceMcn(null);
            // lire les notifications
            try
              {
                // The reader receives this server; its failures are only printed and never undo
                // the token just stored.
                GetListNotificationsNoServlet getListNotificationsNoServlet =
                        new GetListNotificationsNoServlet(this);
                getListNotificationsNoServlet.readNotifications(true);
              }
            catch (Exception e)
              {
                e.printStackTrace();
              }
          }
        catch (Exception e)
          {
            // The token is cleared before setStackTraceMcn, so getStatus then shows no token while
            // err200018 is raised.
            token = null; // remise à zéro
            setStackTraceMcn(e);
            gereException(e);
            try
              {
                // Each failure writes its own Abort<millis>.trace file; an error while writing it
                // is swallowed.
                PrintStream printStream =
                        new PrintStream(new File("/veltelio/mycarenet/logs/Abort"
                                + System.currentTimeMillis() + ".trace"));
                e.printStackTrace(printStream);
                printStream.close();
              }
            catch (Exception e1)
              {
              }
          }
        loadImage();
      }

    /**
     * Fallback path with an identity number and a password: creates the module only if absent,
     * points the identification keystore at ssin's file name when given, and requests a fallback
     * session only when no token is held. Success stores the assertion and raises the labile flag,
     * and the method returns whether a token is held at the end.
     */
    protected boolean httpsCare(int step, String niss, String pass, File ssin)
      {
        setStatus(false, false, false, 0);
        try
          {
            if (commonIntegrationModule == null)
              {
                commonIntegrationModule = new CommonIntegrationModuleImpl(propertyFile);
              }
            if (ssin != null)
              {
                // Only the file name, not the full path, is passed to the module.
                commonIntegrationModule.setProperty("sessionmanager.identification.keystore", ssin
                        .getName());
              }
            // The password is masked in this console line; the number and keystore name are
            // printed as they are.
            System.out.println("NISS=" + niss + ";" + "pass=****" + "; " + "SSIN="
                    + (ssin != null ? ssin.getName() : null));
            if (token == null)
              {
                token = commonIntegrationModule.createFallbackSession(niss, pass);
                try
                  {
                    // Runs only after a new fallback session, with false as third argument where
                    // mechanisme passes true; a failure is printed and leaves the token in place.
                    setCertificat(ssin, pass, false);
                  }
                catch (Exception e)
                  {
                    e.printStackTrace();
                  }
              }
            System.out.println("POST FALLBACK");
            // Also reached when a token was already held, in which case that token is parsed and
            // registered again as a new TOKEN row.
            Assertion assertion = new Assertion(token);
            debut = assertion.getFourchetteConditionsUtilisable()[0];
            fin = assertion.getFourchetteConditionsUtilisable()[1];
            register(assertion);
            log("GET LABILE TOKEN: " + token.length() + " bytes");
            System.out.println("LABILE TOKEN:" + Integer.toHexString(token.hashCode()));
            // The labile flag is set only here, on success, with recuperation and err200018 set to
            // false.
            setStatus(false, true, false, 0);
          }
        catch (Exception e)
          {
            // Prints the class, method and line of each frame before clearing the token.
            StackTraceElement[] elements = e.getStackTrace();
            System.out.println("###### " + e.getClass().getName() + " #### " + e.getMessage()
                    + " #################========");
            for (int i = 0; i < elements.length; i++)
              {
                System.out.println("###### " + elements[i].getClassName() + "."
                        + elements[i].getMethodName() + " at line " + elements[i].getLineNumber());
              }
            token = null;
            gereException(e);
          }
        loadImage();
        if (token != null)
          {
            return true;
          }
        else
          {
            return false;
          }
      }

    /**
     * Enregistre le token dans la base locale
     * 
     * @param assertion
     */

    @Override
    public void register(Assertion assertion)
      {
        // Inserts one row keyed by the current time, holding the assertion's validity window and
        // raw text. Errors are printed and swallowed, so callers cannot tell whether the row was
        // stored.
        String sql = "insert into TOKEN (TOKEN_ID, DEBUT, FIN, TOKEN) values (?, ?, ?, ?)";
        try
          {
            // Autocommit is turned on before the insert so the row is committed before the
            // checkpoint that follows.
            hsqldb.setAutoCommit(true);
            PreparedStatement statement = hsqldb.prepareStatement(sql);
            statement.setTimestamp(1, Tempora.now());
            statement.setTimestamp(2, assertion.getFourchetteConditionsUtilisable()[0]);
            statement.setTimestamp(3, assertion.getFourchetteConditionsUtilisable()[1]);
            statement.setString(4, assertion.getRaw());
            statement.execute();
            statement.close();
            checkpoint(); // vidage sur disque
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }
      }

    /**
     * Builds one root context that serves static files from the root directory with directory
     * listings refused, then maps each upper-case path prefix to its servlet class. Handlers sit
     * in the context in the order they were added: static resources first, then servlets.
     */
    private void registerServlets(HttpServer server)
      {
        HttpContext context;
        /*
         * On cree d'abord le handler de ressources
         */
        context = new HttpContext();
        context.setContextPath("/");
        context.setResourceBase("/veltelio/mycarenet/root/");
        ResourceHandler resHandler = new ResourceHandler();
        resHandler.setDirAllowed(false);
        context.addHandler(resHandler);
        // Every listener of the given server shares this single context.
        server.addContext(context);
        ServletHandler servlets = new ServletHandler();
        context.addHandler(servlets);
        // Servlets are registered by class name, so the servlet handler creates the instances;
        // each name also serves as its path prefix, for example /PING/x goes to PingServlet.
        servlets.addServlet("PATIENTCONSENT", "/PATIENTCONSENT/*", PatientConsentServlet.class
                .getName());
        servlets.addServlet("GETINSURABILITY", "/GETINSURABILITY/*", GetInsurabilityServlet.class
                .getName());
        servlets.addServlet("GETPRESCRIPTION", "/GETPRESCRIPTION/*", GetPrescriptionServlet.class
                .getName());
        servlets.addServlet("GETDATATYPES", "/GETDATATYPES/*", GetDataTypesServlet.class.getName());
        servlets.addServlet("GETDATA", "/GETDATA/*", GetDataServlet.class.getName());
        servlets.addServlet("GETPHARMACYDETAILS", "/GETPHARMACYDETAILS/*",
                GetPharmacyDetailsServlet.class.getName());
        servlets.addServlet("REGISTERDATA", "/REGISTERDATA/*", RegisterDataServlet.class.getName());
        servlets.addServlet("REVOKEDATA", "/REVOKEDATA/*", RevokeDataServlet.class.getName());
        servlets.addServlet("UPDATEDATA", "/UPDATEDATA/*", UpdateDataServlet.class.getName());
        servlets.addServlet("BREAK", "/BREAK/*", BreakServlet.class.getName());
        servlets.addServlet("GETSTATUSMESSAGES", "/GETSTATUSMESSAGES/*",
                GetStatusMessagesServlet.class.getName());
        servlets.addServlet("GETSTATUS", "/GETSTATUS/*", GetStatusServlet.class.getName());
        servlets.addServlet("STATUS", "/STATUS/*", StatusServlet.class.getName());
        servlets.addServlet("PING", "/PING/*", PingServlet.class.getName());
        servlets.addServlet("CHAPTERFOUR", "/CHAPTERFOUR/*", ChapterFourServlet.class.getName());
      }

    /**
     * Démarre Jetty sur le port 27562
     */
    protected void demarrer()
      {
        try
          {
            /*
             * On cree le serveur et ses listeners
             * Note: ce serveur écoute à l'adresse locale du réseau et à 127.0.0.1
             */
            server = new HttpServer();
            // getLocalHost resolves this machine's host name, so the LAN address depends on local
            // name resolution.
            String host = InetAddress.getLocalHost().getHostAddress();
            InetAddrPort addrLan = new InetAddrPort(host, 27562);
            InetAddrPort addrLocalHost = new InetAddrPort("127.0.0.1", 27562);
            SocketListener listenerLanHost = new SocketListener(addrLan);
            SocketListener listenerLocalHost = new SocketListener(addrLocalHost);
            listenerLanHost.setMaxThreads(20);
            listenerLocalHost.setMaxThreads(20);
            log("ADD SERVER " + listenerLanHost);
            log("ADD SERVER " + listenerLocalHost);
            server.addListener(listenerLanHost);
            server.addListener(listenerLocalHost);
            registerServlets(server);
            // Any failure, including a port already in use, shows a dialog and exits the JVM with
            // status 1.
            server.start();
            log("Httpserver started");
          }
        catch (Exception e)
          {
            e.printStackTrace();
            log(e.getClass().getName() + ": " + e.getMessage());
            InfoDialog
                    .SHOW(
                            "Base de données inaccessible",
                            "Le port de communication 27562 utilisé par iCareNet est\r\nmonopolisé par un autre processus.\r\nFermez toutes les instances iCareNet en cours ou attendez\r\nqu'une instance en cours de fermeture rende la main.");
            Runtime.getRuntime().exit(1);
          }
      }

    /**
     * Démarre le serveur à l'ip indiquée (parfois l'ip du VPN)
     */
    protected boolean demarrerVpn(String ip)
      {
        try
          {
            /*
             * On cree le serveur et son listener à l'ip indiquée
             */
            serverVpn = new HttpServer();
            InetAddrPort addrLan = new InetAddrPort(ip, 27562);
            SocketListener listenerLanHost = new SocketListener(addrLan);
            listenerLanHost.setMaxThreads(20);
            log("ADD SERVER AS VPN " + listenerLanHost);
            serverVpn.addListener(listenerLanHost);
            registerServlets(serverVpn);
            serverVpn.start();
            log("VPN Httpserver started");
            return true;
          }
        catch (Exception e)
          {
            e.printStackTrace();
            log(e.getClass().getName() + ": " + e.getMessage());
            InfoDialog
                    .SHOW(
                            "Base de données inaccessible",
                            "VPN: Le port de communication 27562 utilisé par iCareNet est\r\nmonopolisé par un autre processus.\r\nFermez toutes les instances iCareNet en cours ou attendez\r\nqu'une instance en cours de fermeture rende la main.");
            return false;
          }
      }

    /**
     * Arrêt des services
     */
    protected void arreter()
      {
        // Stopping the server and closing the database sit in separate try blocks, so a failure in
        // the first still lets the database close.
        try
          {
            server.stop();
            server.destroy();
            server = null;
            log("Httpserver stopped");
          }
        catch (Exception e)
          {
            e.printStackTrace();
            log(e.getClass().getName() + ": " + e.getMessage());
          }
        try
          {
            hsqldb.close();
            log("HSQLDB closed");
          }
        catch (Exception e)
          {
            e.printStackTrace();
            log(e.getClass().getName() + ": " + e.getMessage());
          }
      }

    @Override
    public String getToken()
      {
        return token;
      }

    protected boolean isUpToDate()
      {
        // Comparisons are strict: exactly at debut or at fin the token counts as stale, whereas
        // sqlCare's query accepts both bounds.
        if (this.token == null)
          return false;
        Timestamp now = Tempora.now();
        if (now.after(debut) && now.before(fin))
          return true;
        return false;
      }

    /**
     * Obtient un token valide : d'abord depuis la base locale,
     * sinon par voie https.
     */

    protected void care(String rebootToken, boolean[] inf)
      {
        // Returns at once when the held token's window covers now. Otherwise a reboot token, if
        // given, replaces every TOKEN row and is registered; then sqlCare decides whether the
        // stored session is loaded or httpsCare requests a new one.
        if (isUpToDate())
          {
            return;
          }
        // The flow still goes through sqlCare after rebootCare; sqlCare rewrites all three flags,
        // so the labile value taken from inf does not survive it once a row is found.
        if (rebootToken != null)
          {
            try
              {
                Statement statement = hsqldb.createStatement();
                statement.execute("delete from TOKEN");
                statement.close();
              }
            catch (Exception e)
              {
                e.printStackTrace();
              }
            rebootCare(rebootToken, inf);
          }
        if (sqlCare())
          {
            try
              {

                // Both certificate slots are reset with null arguments before the stored token is
                // loaded into a newly built module; only IntegrationModuleException is caught
                // here.
                setCertificat(null, null, true);
                setCertificat(null, null, false);
                commonIntegrationModule = new CommonIntegrationModuleImpl(propertyFile);
                commonIntegrationModule.loadSession(token);
              }
            catch (IntegrationModuleException e)
              {
                e.printStackTrace();
              }
          }
        else
          {
            httpsCare();
          }
      }

    /**
     * Écrit un message horodaté sur la sortie standard
     * 
     * @param tolog
     */

    @Override
    public void log(String tolog)
      {
        // Prefixes the Timestamp's toString text and a colon; the output goes only to standard
        // output.
        tolog = new Timestamp(System.currentTimeMillis()) + ": " + tolog;
        System.out.println(tolog);
      }

    /**
     * Oublie le token et vide la table TOKEN
     */

    @Override
    public void unregister()
      {
        // The in-memory token is cleared before the delete, so it is gone even if the delete
        // fails; debut, fin and the flags keep their values.
        token = null;
        try
          {
            String sql = "delete from TOKEN";
            Statement statement = hsqldb.createStatement();
            statement.execute(sql);
            statement.close();
          }
        catch (Exception ce)
          {
            log(ce.getClass().getName() + ": " + ce.getMessage());
          }
      }

    @Override
    public void setStackTraceMcn(Exception e)
      {
        // A non-null exception raises err200018 while keeping recuperation and labile, and null
        // lowers it again.
        stackTraceMcn = e;
        tTrace = new Timestamp(System.currentTimeMillis());
        setStatus(this._recuperation, this._labile, e != null, 0);
      }

    @Override
    public void setStackTraceNotMcn(Exception e)
      {
        stackTraceNotMcn = e;
        tTrace = new Timestamp(System.currentTimeMillis());
        // error does not impact token validity
      }

    public Exception getStackTraceMcn()
      {
        return stackTraceMcn;
      }

    public Exception getStackTraceNotMcn()
      {
        return stackTraceNotMcn;
      }

    public Timestamp getTimeTrace()
      {
        return tTrace;
      }

    /**
     * Liste les caractéristiques du token
     */
    @Override
    public String getStatus()
      {
        // Builds the XML by concatenation with CRLF line ends; without a token only <token
        // present="false"/> is emitted, otherwise the three flags appear as attributes and debut
        // and fin in Timestamp.toString form.
        String CRLF = "\r\n";
        String status =
                "<?xml version=\"1.0\" encoding=\"iso-8859-1\" ?>" + CRLF + "<status>" + CRLF;
        if (isHsql())
          {
            status += "  <hsqldb present=\"true\"/>" + CRLF;
          }
        else
          {
            status += "  <hsqldb present=\"false\"/>" + CRLF;
          }
        if (token == null)
          {
            status += "  <token present=\"false\"/>" + CRLF;
          }
        else
          {
            status +=
                    "  <token present=\"true\" labile=\"" + (_labile ? "true" : "false")
                            + "\" recuperation=\"" + (_recuperation ? "true" : "false")
                            + "\" err200018=\"" + (_err200018 ? "true" : "false") + "\">" + CRLF;
            status += "    <notbefore>" + debut + "</notbefore>" + CRLF;
            status += "    <notafter>" + fin + "</notafter>" + CRLF;
            status += "  </token>" + CRLF;
          }
        status += "</status>" + CRLF;
        return status;
      }

    protected boolean isHsql()
      {
        // false when there is no connection, when it is closed, or when isClosed itself throws.
        if (hsqldb == null)
          return false;
        try
          {
            return !hsqldb.isClosed();
          }
        catch (SQLException sqle)
          {
            return false;
          }

      }

    private void setStatus(boolean recuperation, boolean labile, boolean err200018, int voide)
      {
        // All three flags are always overwritten together, so callers must pass the values they
        // want to keep; every call ends with logo().
        this._labile = labile;
        this._err200018 = err200018;
        this._recuperation = recuperation;
        logo();
      }

    /**
     * Prepare le fichier de configuration dit "reboot" destiné
     * à permettre l'arrêt et la relance du serveur local
     */

    @Override
    public void prepareReboot()
      {
        RebootFile file = new RebootFile();
        // Saves the current token followed by labile, err200018 and recuperation, in that order.
        file.save(this.token, this._labile, this._err200018, this._recuperation);
      }

    @Override
    public CommonIntegrationModuleImpl getCommonIntegrationModule()
      {
        return this.commonIntegrationModule;
      }

    private void mechanisme() throws FileNotFoundException, IOException
      {
        // Reads propertyFile again, which must already exist or FileNotFoundException propagates,
        // and uses commonIntegrationModule, so it must run after that module has been built.
        Properties properties = new Properties();
        try (FileInputStream inputStream = new FileInputStream(propertyFile))
          {
            properties.load(inputStream);
          }
        String systemKeystorePassword = properties.getProperty("KEYSTORE_PASSWORD");
        String systemKeystorePath = properties.getProperty("KEYSTORE_FILE");
        // This directory is a fixed path, not taken from the properties.
        String systemKeystoreDirectory = "/iPharma/mycarenet/conf/p12";
        String systemKeystoreRizivKBO = properties.getProperty("pharmacy-holder.ssin");
        // debug
        System.out.println("systemKeystorePassword: ****");
        System.out.println("systemKeystorePath: " + systemKeystorePath);
        System.out.println("systemKeystoreDirectory: " + systemKeystoreDirectory);
        System.out.println("systemKeystoreRizivKBO: " + systemKeystoreRizivKBO);
        // end of debug
        this.commonIntegrationModule.setSystemKeystoreProperties(systemKeystorePassword,
                systemKeystorePath, systemKeystoreDirectory, systemKeystoreRizivKBO);
        // The certificate is set from the keystore path with true, and only then is
        // setInutileCertificat(false) called.
        setCertificat(new File(systemKeystorePath), systemKeystorePassword,
                true);
        setInutileCertificat(false);

      }

    protected void btnUnloadActionPerformed(ActionEvent evt)
      {
        // Does nothing when no module exists; otherwise the session is unloaded and a new module
        // built, leaving token and the TOKEN table untouched.
        if (commonIntegrationModule != null)
          {
            try
              {
                commonIntegrationModule.unloadSession();
                commonIntegrationModule = new CommonIntegrationModuleImpl(propertyFile);
              }
            catch (Exception e)
              {
                e.printStackTrace();
              }
          }
      }

    @Override
    public void logZip(String data, String path, String extension)
      {
        File file;
        try
          {
            Calendar calendar = Calendar.getInstance();
            int annee = calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, hence the +1.
            int mois = calendar.get(Calendar.MONTH) + 1;
            int jour = calendar.get(Calendar.DATE);
            int heure = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int seconde = calendar.get(Calendar.SECOND);
            // Each field below 10 gets a leading zero; for example 9:05:03 becomes 09h05m03s and
            // month 3, day 7 become -03-07.
            String fileradical =
                    "LOG_" + annee + "-" + ((mois > 9) ? "" : "0") + mois + "-" + ((jour > 9) ? ""
                            : "0") + jour + "_" + ((heure > 9) ? "" : "0") + heure + "h" + ((minute > 9) ? ""
                            : "0") + minute + "m" + ((seconde > 9) ? "" : "0") + seconde + "s";
            int essai = 0;
            // essai++ yields the current value and then increments it, so the first name tried
            // ends in [0]; two logs in the same second get [0] and [1]. The extension is appended
            // as given, so callers supply any dot.
            file = new File("/veltelio/mycarenet/logs/" + fileradical + "[" + essai++ + "]" + extension);
            while (file.exists())
              {
                file = new File("/veltelio/mycarenet/logs/" + fileradical + "[" + essai++ + "]" + extension);
              }
            OutputStream outputStream = new FileOutputStream(file, false);
            // getBytes uses the platform default charset.
            outputStream.write(data.getBytes());
            outputStream.flush();
            outputStream.close();
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }
      }

    /*
     * Affiche à l'utilisateur les erreurs MyCareNet connues
     * contenues dans le message de l'Exception.
     */

    private void gereException(Exception e)
      {
        // Always prints and logs the exception; a dialog appears only when the message contains
        // one of the five codes checked below, with the text passed through StringUtils.replie
        // with 48. Each check is independent, so a message holding two codes shows two dialogs.
        e.printStackTrace();
        log(e.getClass().getName() + " " + e.getMessage());
        if (e.getMessage() != null)
          {
            if (e.getMessage().contains("ERR200005"))
              {
                String message = StringUtils.replie(e.getMessage(), 48);
                InfoDialog.SHOW(e.getClass().getName(), message);
              }
            if (e.getMessage().contains("ERR200036"))
              {
                String message = StringUtils.replie(e.getMessage(), 48);
                InfoDialog.SHOW(e.getClass().getName(), message);
              }
            if (e.getMessage().contains("ERR500001"))
              {
                String message = StringUtils.replie(e.getMessage(), 48);
                InfoDialog.SHOW(e.getClass().getName(), message);
              }
            if (e.getMessage().contains("ERR500002"))
              {
                String message = StringUtils.replie(e.getMessage(), 48);
                InfoDialog.SHOW(e.getClass().getName(), message);
              }
            if (e.getMessage().contains("ERR500007"))
              {
                String message = StringUtils.replie(e.getMessage(), 48);
                InfoDialog.SHOW(e.getClass().getName(), message);
              }
          }
      }

    public X509Certificate loadCertificat(File certificat, String password)
            throws NoSuchAlgorithmException, CertificateException, FileNotFoundException,
            IOException, KeyStoreException

      {
        String alias;
        KeyStore keyStore;
        // Opens the file as a PKCS12 store and returns the certificate stored under the alias
        // "authentication"; password must be non-null because toCharArray is called on it, and
        // KeyStore.load throws IOException for a wrong password.
        keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream inputStream = new FileInputStream(certificat))
          {
            keyStore.load(inputStream, password.toCharArray());
          }
        alias = "authentication";
        Certificate certificat2 = keyStore.getCertificate(alias);
        System.out.println("\t" + certificat2.getClass().getName());
        // The cast throws ClassCastException if the entry is not an X.509 certificate.
        return (X509Certificate)certificat2;
      }

  } // end Public abstract class MyCareNetAbstract
