/*
 * Shows a modal notification with a text, an Ok button and a save button, and can write an
 * attached XML document to disk. SHOW builds the dialog around a hidden owner frame and blocks in
 * setVisible until Ok disposes it or the window closes. The document, sender and date are kept
 * only for save, which the save button triggers; that button is enabled only when a document was
 * given.
 */
package org.veltelio.forms;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.LineBorder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.veltelio.tools.Tempora;
import org.w3c.dom.Document;

import tools.ActiveComposite;

public class NotificationDialog extends JDialog {

    private static final long serialVersionUID = -3852571127265391486L;
    private JPanel panelBlackOk;
    private ActiveComposite activeOk;
    private ActiveComposite activeSauverSous;
    private JPanel panelBlackLeft;
    private JTextArea label;

    /**
     * Null means there is nothing to save; the constructor derives the save button's enabled state
     * from it.
     */
    private Document document;
    private String from;
    /**
     * Used only to build the saved file's name, so it must be non-null whenever save runs.
     */
    private Calendar date;

    public static void SHOW(String titre, String texte, String from, Calendar date, Document document) {
        JFrame frame = new JFrame();
        NotificationDialog inst = new NotificationDialog(frame, titre, texte, from, date, document);
        inst.setVisible(true);
        frame.dispose();
    }

    public NotificationDialog(JFrame frame, String titre, String texte, String from, Calendar date, Document document) {
        super(frame);
        this.document = document;
        this.from = from;
        this.date = date;
        // Computed before initGUI, which needs it to enable or disable the save button.
        boolean toSave = this.document != null;
        this.setTitle(titre);
        this.setAlwaysOnTop(true);
        this.setModal(true);
        // initGUI creates the text area, so the text can only be set afterwards.
        initGUI(toSave);
        label.setText(texte);
    }

    /**
     * Builds three parts with anchor constraints: the save panel, the bordered text area and the
     * Ok panel, each black panel 82 by 66 pixels.
     */
    private void initGUI(boolean toSave) {
        try {
            AnchorLayout thisLayout = new AnchorLayout();
            getContentPane().setLayout(thisLayout);
            {
                panelBlackLeft = new JPanel();
                AnchorLayout panelBlackLeftLayout = new AnchorLayout();
                panelBlackLeft.setLayout(panelBlackLeftLayout);
                getContentPane().add(panelBlackLeft, new AnchorConstraint(921, 58, 11, 12, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
                panelBlackLeft.setPreferredSize(new java.awt.Dimension(82, 66));
                panelBlackLeft.setBackground(new java.awt.Color(0, 0, 0));
                {
                    activeSauverSous = new ActiveComposite();
                    panelBlackLeft.add(activeSauverSous, new AnchorConstraint(1, 1, 1, 1, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
                    activeSauverSous.setPreferredSize(new java.awt.Dimension(34, 30));
                    activeSauverSous.setDefaultImage("tools/img/dialog/sauveSousDefault.png");
                    activeSauverSous.setRolloverImage("tools/img/dialog/sauveSousRollover.png");
                    activeSauverSous.setPressedImage("tools/img/dialog/sauveSousPressed.png");
                    activeSauverSous.setDisabledImage("tools/img/dialog/sauveSousDisabled.png");
                    activeSauverSous.setEnabled(toSave);
                    activeSauverSous.addSelectionListener(new MouseAdapter() {
                        public void mouseReleased(MouseEvent e) {
                            save();
                        }
                    });
                }
            }
            {
                label = new JTextArea();
                label.setBackground(getBackground());
                getContentPane().add(label, new AnchorConstraint(12, 12, 90, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
                // Placeholder only; the constructor replaces it with the real text.
                label.setText("jLabel1\r\nfdfkdjfkdj");
                label.setPreferredSize(new java.awt.Dimension(335, 16));
                label.setBorder(new LineBorder(new java.awt.Color(0, 0, 0), 1, false));
            }
            {
                panelBlackOk = new JPanel();
                AnchorLayout panelBlackOkLayout = new AnchorLayout();
                panelBlackOk.setLayout(panelBlackOkLayout);
                getContentPane().add(panelBlackOk, new AnchorConstraint(921, 12, 12, 946, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE));
                panelBlackOk.setPreferredSize(new java.awt.Dimension(82, 66));
                panelBlackOk.setBackground(new java.awt.Color(0, 0, 0));
                {
                    activeOk = new ActiveComposite();
                    panelBlackOk.add(activeOk, new AnchorConstraint(1, 1, 1, 1, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
                    activeOk.setPreferredSize(new java.awt.Dimension(10, 10));
                    activeOk.setDefaultImage("tools/img/dialog/OkDefault.gif");
                    activeOk.setPressedImage("tools/img/dialog/OkPressed.gif");
                    activeOk.setRolloverImage("tools/img/dialog/OkRollover.gif");
                    activeOk.addSelectionListener(new MouseAdapter() {
                        public void mouseReleased(MouseEvent e) {
                            ferme();
                        }
                    });
                }
            }

            setSize(400, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only disposes; unlike InfoDialog, this dialog records no result.
     */
    private void ferme() {
        dispose();
    }

    private void save() {
        // The date conversion runs outside the try, so a null date fails here before any file is
        // touched.
        String ext = Tempora._aaaa_mm_jj_(new Timestamp(date.getTimeInMillis()));
        // The first candidate name joins sender and date with an underscore, e.g. sender X and ext
        // E give from-X_E.xml.
        File file = new File("/veltelio/documents/from-" + from + "_" + ext + ".xml");
        int suite = 0;
        // Tries numbered names until one does not exist, from-X-E-(1).xml, then (2), and so on, so
        // earlier saves are kept.
        while (file.exists()) {
            suite++;
            file = new File("/veltelio/documents/from-" + from + "-" + ext + "-(" + suite + ").xml");
        }
        try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // A transformer made without a stylesheet copies the DOM unchanged into the output
            // stream.
            Transformer transformer = transformerFactory.newTransformer();
            OutputStream outputStream = new FileOutputStream(file);
            StreamResult streamResult = new StreamResult(outputStream);
            DOMSource source = new DOMSource(document);
            // Sets the byte encoding of the written file and of its XML declaration.
            transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
            transformer.transform(source, streamResult);
            outputStream.close();
        } catch (Exception e) {
            // Failures are only printed; the dialog stays open either way, since save never
            // disposes it.
            e.printStackTrace();
        }

    }
}
