/*
 * Asks a yes/no question, or shows a message with a single button, in a modal dialog with image
 * buttons on a black panel. ASK and SHOW each create a hidden owner frame, build the dialog and
 * call setVisible, which blocks because the dialog is modal. The button listeners call ferme,
 * which records the answer and disposes the dialog, ending that wait. ASK then reads the recorded
 * answer: true only after Oui, false after Non or when the window is closed without a button.
 */
package org.veltelio.forms;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import tools.ActiveComposite;

public class InfoDialog extends JDialog {

    private static final long serialVersionUID = -3852571127265191486L;
    private JPanel panelBlackOk;
    private ActiveComposite activeOk;
    private ActiveComposite activeNon;
    private JTextArea label;
    /**
     * Starts false, so any close that skips ferme(true) reads as a refusal.
     */
    private boolean result = false;

    /***
     * Boîte de dialogue de question-info
     * Boutons Oui / Non (ou Ok seul) sur fond noir, 80x64
     */
    public static boolean ASK(String titre, String texte) {
        JFrame frame = new JFrame();
        InfoDialog inst = new InfoDialog(frame, titre, texte, true);
        inst.setModal(true);
        // Blocks here until the dialog is disposed or closed.
        inst.setVisible(true);
        // The owner frame is released only once the dialog is gone.
        frame.dispose();
        return inst.isResult();
    }

    public static void SHOW(String titre, String texte) {
        JFrame frame = new JFrame();
        InfoDialog inst = new InfoDialog(frame, titre, texte, false);
        inst.setModal(true);
        inst.setVisible(true);
        frame.dispose();
    }

    /**
     * The text is set after initGUI because the text area only exists once initGUI has run.
     */
    public InfoDialog(JFrame frame, String titre, String texte, boolean ask) {
        super(frame);
        this.setTitle(titre);
        this.setAlwaysOnTop(true);
        this.setModal(true);
        initGUI(ask);
        label.setText(texte);
    }

    private void initGUI(boolean ask) {
        try {
            AnchorLayout thisLayout = new AnchorLayout();
            getContentPane().setLayout(thisLayout);
            {
                label = new JTextArea();
                // Giving the text area the dialog's background makes the multi-line text look like
                // a plain label; the placeholder text below is overwritten by the constructor.
                label.setBackground(getBackground());
                getContentPane().add(label, new AnchorConstraint(12, 12, 90, 12, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
                label.setText("jLabel1\r\nfdfkdjfkdj");
                label.setPreferredSize(new java.awt.Dimension(335, 16));
            }
            {
                panelBlackOk = new JPanel();
                AnchorLayout panelBlackOkLayout = new AnchorLayout();
                panelBlackOk.setLayout(panelBlackOkLayout);
                getContentPane().add(panelBlackOk, new AnchorConstraint(921, 12, 12, 946, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE));
                // The width fits the buttons: 163 holds two 80-pixel buttons in ask mode, and 82
                // holds one.
                panelBlackOk.setPreferredSize(new java.awt.Dimension(ask ? 163 : 82, 66));
                panelBlackOk.setBackground(new java.awt.Color(0, 0, 0));
                {
                    activeNon = new ActiveComposite();
                    panelBlackOk.add(activeNon, new AnchorConstraint(1, 64, 159, 1, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
                    activeNon.setPreferredSize(new java.awt.Dimension(80, 64));
                    // In show mode the same component is dressed as the Ok button, so the single
                    // button still calls ferme(false); SHOW ignores the result.
                    if (ask) {
                        activeNon.setDefaultImage("tools/img/dialog/NonDefault.gif");
                        activeNon.setPressedImage("tools/img/dialog/NonPressed.gif");
                        activeNon.setRolloverImage("tools/img/dialog/NonRollover.gif");
                    } else {
                        activeNon.setDefaultImage("tools/img/dialog/OkDefault.gif");
                        activeNon.setPressedImage("tools/img/dialog/OkPressed.gif");
                        activeNon.setRolloverImage("tools/img/dialog/OkRollover.gif");
                    }
                    activeNon.addSelectionListener(new MouseAdapter() {
                        public void mouseReleased(MouseEvent e) {
                            ferme(false);
                        }
                    });
                }
                // The Oui button exists only in ask mode and is the only path to a true result.
                if (ask) {
                    activeOk = new ActiveComposite();
                    panelBlackOk.add(activeOk, new AnchorConstraint(1, 996, 992, 82, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
                    activeOk.setPreferredSize(new java.awt.Dimension(80, 64));
                    activeOk.setDefaultImage("tools/img/dialog/OuiDefault.gif");
                    activeOk.setPressedImage("tools/img/dialog/OuiPressed.gif");
                    activeOk.setRolloverImage("tools/img/dialog/OuiRollover.gif");
                    activeOk.setBackground(new java.awt.Color(0, 0, 0));
                    activeOk.addSelectionListener(new MouseAdapter() {
                        public void mouseReleased(MouseEvent e) {
                            ferme(true);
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
     * Stores the answer before dispose so that ASK, resuming after setVisible, reads the new
     * value.
     */
    private void ferme(boolean result) {
        this.result = result;
        dispose();
    }

    public boolean isResult() {
        return result;
    }

}
