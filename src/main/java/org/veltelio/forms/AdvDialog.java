/*
 * Shows a small information window with a header line above a sentence, placed from a given centre
 * point. open builds the dialog around a hidden owner frame, fills the two labels and the title
 * through setString, and shows it; the constructor has already run initGUI, which creates the
 * labels that setString writes to. Closing the dialog's window disposes the owner frame.
 */
package org.veltelio.forms;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class AdvDialog extends JDialog {

    private static final long serialVersionUID = -5529389451432018031L;
    private JLabel labelHaut;
    private JLabel labelBas;

    /***
     * Boîte de dialogue d'information
     * Phrase du haut | phrase du bas
     */
    public static void open(String title, String header, String phrase, int xCentre, int yCentre) {
        // The owner frame is never shown; it is only the dialog's parent, and the closing listener
        // below frees it.
        JFrame frame = new JFrame();
        AdvDialog inst = new AdvDialog(frame);
        inst.setString(title, header, phrase);
        inst.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                frame.dispose();
            }
        });
        // The top-left corner is offset from the given point, e.g. centre (800, 600) puts the
        // dialog at (640, 480).
        inst.setLocation(xCentre - 160, yCentre - 120);
        inst.setVisible(true);
        frame.setLocation(xCentre - 160, yCentre - 120);
    }

    /**
     * Relies on initGUI having created both labels, which the constructor guarantees.
     */
    private void setString(String title, String header, String phrase) {
        labelHaut.setText(header);
        labelBas.setText(phrase);
        setTitle(title);
    }

    public AdvDialog(JFrame frame) {
        super(frame);
        initGUI();
    }

    /**
     * The placeholder texts set here are replaced by setString; any exception is printed and
     * leaves the dialog partly built.
     */
    private void initGUI() {
        try {
            AnchorLayout thisLayout = new AnchorLayout();
            getContentPane().setLayout(thisLayout);
            {
                labelBas = new JLabel();
                getContentPane().add(labelBas, new AnchorConstraint(67, 12, 368, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
                labelBas.setText("Bas");
                labelBas.setPreferredSize(new java.awt.Dimension(360, 29));
                labelBas.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
            }
            {
                labelHaut = new JLabel();
                getContentPane().add(labelHaut, new AnchorConstraint(12, 12, 108, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
                labelHaut.setText("Haut");
                labelHaut.setPreferredSize(new java.awt.Dimension(360, 38));
                labelHaut.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
            }
            setSize(400, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
