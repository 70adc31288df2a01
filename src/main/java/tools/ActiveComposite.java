/*
 * A Swing panel that acts as an image button. One JLabel fills the panel, and mouse events on that
 * label choose which of six icons it shows. Each event handler asks displayImage for a state, and
 * displayImage weighs the toggle, toggled, enabled and rollover-when-toggled flags before picking
 * an icon, falling back to simpler states when an icon was never loaded. A release inside the
 * label flips the toggled flag when toggle mode is on and then notifies the selection listeners,
 * but only while the pointer is flagged as over the label. Joining an ActiveGroup registers such a
 * listener so the group can keep its members' toggled states consistent.
 */
package tools;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ActiveComposite extends JPanel {

	private static final long serialVersionUID = -8912142262086529604L;
	
	/**
	 * Resource paths last passed to the image setters, kept so the getters can return them; the
	 * Icon fields below hold what was loaded from them.
	 */
	private String disabledImageResource;
	private String defaultImageResource;
	private String rolloverImageResource;
	private String toggledRolloverImageResource;
	private String pressedImageResource;
	private String toggledImageResource;
	/**
	 * toggle turns toggle mode on; toggled is the current latched state and setToggled keeps it
	 * false while toggle is off.
	 */
	private boolean toggle;
	private boolean toggled;
	/**
	 * When set, a toggled control may show its toggled-rollover icon instead of staying on the
	 * toggled icon.
	 */
	private boolean rolloverWhenToggled;
	/**
	 * Set by mouse enter or move and cleared by exit; selection listeners fire only while it is
	 * true.
	 */
	private boolean over;
	private JLabel lblMain;
	private Icon disabledImage;
	private Icon defaultImage;
	private Icon rolloverImage;
	private Icon toggledRolloverImage;
	private Icon pressedImage;
	private Icon toggledImage;

	/**
	 * Set through setGroup; while null, releases are reported to no group.
	 */
	private ActiveGroup group = null;

	/**
	 * Copies the value 9 from MINIMAL_FONT_SIZE at construction.
	 */
	private int minimalFontSize = MINIMAL_FONT_SIZE();
	public ActiveComposite() {
		
		// A release on the panel itself asks the group, if any, to re-check its members' toggled
		// states.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				super.mouseReleased(e);
				lookup();
			}
		});
		
		initGUI();
	}
	

	
	private void lookup() {
		if (group != null) group.lookup(this);
	}



	/**
	 * Resets every icon, path and flag, then places the label in the panel's BorderLayout and
	 * routes the label's enter, exit, press, release and move events to the when handlers; any
	 * exception during setup is printed rather than thrown.
	 */
	private void initGUI() {
		defaultImage = null;
		disabledImage = null;
		rolloverImage = null;
		pressedImage = null;
		toggledImage = null;
		toggledRolloverImage = null;
		defaultImageResource=null;
		disabledImageResource=null;
		rolloverImageResource=null;
		pressedImageResource=null;
		toggledImageResource=null;
		toggledRolloverImageResource=null;
		toggle=false;
		toggled=false;
		rolloverWhenToggled=false;
		over=false;
		
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.setLayout(thisLayout);
			this.setSize(82, 66);
			lblMain = new JLabel();
			this.add(lblMain);
			MouseAdapter adapter = new MouseAdapter() {
				public void mouseEntered(MouseEvent e) {
					whenEnter();
				}
				public void mouseExited(MouseEvent e) {
					whenExit();
				}
				public void mousePressed(MouseEvent e) {
					whenDown();
				}
				public void mouseReleased(MouseEvent e) {
					whenUp(e);
				}
				public void mouseMoved(MouseEvent e) {
					whenMove();
				}
			};
			lblMain.addMouseListener(adapter);
			// The same adapter is registered for motion too, so mouseMoved reaches whenMove.
			lblMain.addMouseMotionListener(adapter);
	    	this.repaint();
			
 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int MINIMAL_FONT_SIZE() {
		return 9;
	}
	
	/**
	 * Without a loaded default icon the label shows the text "default" instead.
	 */
	private void displayDefaultImage() {
		if (this.defaultImage==null) lblMain.setText("default");
		else lblMain.setIcon(this.defaultImage);
	}
	
	/**
	 * Normalizes the request before choosing. Without toggle mode, toggled is cleared and a
	 * TOGGLED request becomes DEFAULT. A toggled control shows TOGGLED for DEFAULT, and a disabled
	 * control always shows DISABLED. Example: toggled with rolloverWhenToggled false, a ROLLOVER
	 * request becomes TOGGLED; with no toggled icon that recurses to PRESSED, and with no pressed
	 * icon the default is shown.
	 */
	private void displayImage(int imageType) {
		if (!this.toggle) this.toggled = false;
		if ((!this.toggle) && imageType== IMG_TOGGLED) imageType=IMG_DEFAULT;
		if (toggled && imageType==IMG_DEFAULT) imageType=IMG_TOGGLED;
		if (!isEnabled()) imageType=IMG_DISABLED;
		if (isToggled() && (!rolloverWhenToggled) && imageType==IMG_ROLLOVER) imageType=IMG_TOGGLED;
		
		switch (imageType) {
			case IMG_DEFAULT:
				displayDefaultImage();
				break;
			case IMG_DISABLED:
				if (this.disabledImage == null) displayDefaultImage();
				else lblMain.setIcon(this.disabledImage);
				break;
			case IMG_ROLLOVER:
				// Recursing with DEFAULT lets a toggled control map it to TOGGLED.
				if (this.rolloverImage==null) displayImage(IMG_DEFAULT);
				else 
					if (toggled && (this.toggledRolloverImage!=null)) lblMain.setIcon(this.toggledRolloverImage);
					else lblMain.setIcon(this.rolloverImage);
				break;
			case IMG_PRESSED:
				if (this.pressedImage==null) displayDefaultImage();
				else lblMain.setIcon(this.pressedImage);
				break;
			case IMG_TOGGLED:
				// Without a toggled icon the pressed icon stands in, and without that the default.
				if(rolloverWhenToggled && (this.toggledRolloverImage!=null)) lblMain.setIcon(this.toggledRolloverImage);
				else
					if (this.toggledImage==null) displayImage(IMG_PRESSED);
					else lblMain.setIcon(this.toggledImage);
				break;
			default:
				displayDefaultImage();
		}
	}
	
	/**
	 * Stores the path, then loads the icon through the class loader; if loading throws, the trace
	 * is printed and the icon stays null so the fallbacks apply. Only this setter refreshes the
	 * display.
	 */
	public void setDefaultImage(String imagePath) {
		this.defaultImageResource=imagePath;
		disposeImage(this.defaultImage);
		this.defaultImage = null;
		try {
			this.defaultImage = new ImageIcon(getClass().getClassLoader().getResource(imagePath));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		displayImage(IMG_DEFAULT);
	}
	
	/**
	 * Unlike setDefaultImage this does not redisplay; the new icon appears on the next
	 * displayImage call.
	 */
	public void setDisabledImage(String imagePath) {
		this.disabledImageResource=imagePath;
		disposeImage(this.disabledImage);
		this.disabledImage = null;
		try {
			this.disabledImage = new ImageIcon(getClass().getClassLoader().getResource(imagePath));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setRolloverImage(String imagePath) {
		this.rolloverImageResource=imagePath;
		disposeImage(this.rolloverImage);
		this.rolloverImage = null;
		try {
			this.rolloverImage = new ImageIcon(getClass().getClassLoader().getResource(imagePath));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setToggledImage(String imagePath) {
		this.toggledImageResource=imagePath;
		disposeImage(this.toggledImage);
		this.toggledImage = null;
		try {
			this.toggledImage = new ImageIcon(getClass().getClassLoader().getResource(imagePath));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setToggledRolloverImage(String imagePath) {
		this.toggledRolloverImageResource=imagePath;
		disposeImage(this.toggledRolloverImage);
		this.toggledRolloverImage = null;
		try {
			this.toggledRolloverImage = new ImageIcon(getClass().getClassLoader().getResource(imagePath));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPressedImage(String imagePath) {
		this.pressedImageResource=imagePath;
		disposeImage(this.pressedImage);
		this.pressedImage = null;
		try {
			this.pressedImage = new ImageIcon(getClass().getClassLoader().getResource(imagePath));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the resource path, not the Icon; the same value as getDefaultImageResource.
	 */
	public String getDefaultImage() {
		return defaultImageResource;
	}
	
	public String getDisabledImage() {
		return disabledImageResource;
	}
	
	public String getPressedImage() {
		return pressedImageResource;
	}
	
	public String getRolloverImage() {
		return rolloverImageResource;
	}
	
	public String getToggledImage() {
		return toggledImageResource;
	}
	
	public String getToggledRolloverImage() {
		return toggledRolloverImageResource;
	}
	
	public boolean isToggle() {
		return toggle;
	}
	
	/**
	 * Turning toggle mode off also clears toggled and the hover flag and shows the default icon;
	 * turning it on changes nothing visible.
	 */
	public void setToggle(boolean b) {
		this.toggle = b;
		if (!this.toggle) {
			this.setToggled(false);
			over=false;
			this.displayImage(IMG_DEFAULT);
		
		}
	}
	
	/**
	 * Overridden so enabling or disabling immediately swaps between the default and disabled
	 * icons.
	 */
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		if (isEnabled) this.displayImage(IMG_DEFAULT);
		else this.displayImage(IMG_DISABLED);
	}
	
	/**
	 * Releases outside the label's bounds are ignored, so dragging off cancels the click.
	 * Otherwise a toggle control flips its state, the rollover icon is shown because the pointer
	 * is still over it, and listeners are notified.
	 */
	private void whenUp(MouseEvent mouseEvent) {
		if (!lblMain.getBounds().contains(mouseEvent.getX(),mouseEvent.getY())) {
        	return;
        }
        if (this.toggle) this.setToggled(!this.toggled);
        this.displayImage(IMG_ROLLOVER);
        this.fireWidgetSelected(mouseEvent);	
	}
	
	/**
	 * Prints a line to standard output on every press.
	 */
	private void whenDown() {
		System.out.println("DOWN");
		this.displayImage(IMG_PRESSED);
	}
	
	/**
	 * Only the first move after over was cleared redisplays, so ordinary motion does not set the
	 * icon again each time.
	 */
	private void whenMove() {
		if (over) return;
		over=true;

        this.displayImage(IMG_ROLLOVER);
	}
	
	private void whenExit() {
		over=false;
		this.displayImage(IMG_DEFAULT);
	}
	
	private void whenEnter() {
		over=true;
		this.displayImage(IMG_ROLLOVER);
	}

	/**
	 * Image-state codes passed to displayImage; they are only compared as whole values in the
	 * switch.
	 */
	private static final int IMG_DEFAULT = 1;
	private static final int IMG_DISABLED = 2;
	private static final int IMG_ROLLOVER = 8;
	private static final int IMG_PRESSED = 0x10;
	private static final int IMG_TOGGLED = 0x20;

	public boolean isToggled() {
		return toggled;
	}
	
	/**
	 * Requests are forced to false when toggle mode is off; displayImage then maps the DEFAULT
	 * request to the toggled icon if toggled.
	 */
	public void setToggled(boolean t) {
		if (!this.toggle) t=false;
		this.toggled = t;
		this.displayImage(IMG_DEFAULT);
	}
	
	public void removeSelectionListener(MouseAdapter selectionListener) {
		if (selectionListeners==null) return;
		if (!selectionListeners.contains(selectionListener)) return;
		selectionListeners.remove(selectionListener);
	}
	
	/**
	 * The list is created on first use, and a listener already present is not added again.
	 */
	public void addSelectionListener(MouseAdapter selectionListener) {
		if (selectionListeners==null) selectionListeners = new Vector<MouseAdapter>();
		if (!selectionListeners.contains(selectionListener)) selectionListeners.addElement(selectionListener);
	}
	
	/**
	 * Each listener receives the original release event through mouseReleased; nothing fires
	 * unless over is set.
	 */
	private void fireWidgetSelected(MouseEvent selectionEvent) {
		if (!over) return;
		if (selectionListeners==null) return;
		Iterator<MouseAdapter> it = selectionListeners.iterator();
		while (it.hasNext()) {
			it.next().mouseReleased(selectionEvent);
		}
	}
	
	private void disposeImage(Icon image) {
		if (image!=null) {
        	image = null;
        }
	}
	/**
	 * Transient, so listeners are not serialized with the panel.
	 */
	private transient Vector<MouseAdapter> selectionListeners;
	@Override
	protected void finalize() throws Throwable {
		disposeImage(defaultImage);
		disposeImage(disabledImage);
		disposeImage(pressedImage);
		disposeImage(rolloverImage);
		disposeImage(toggledRolloverImage);
		disposeImage(toggledImage);
	}
	
	public boolean isRolloverWhenToggled() {
		return rolloverWhenToggled;
	}
	
	public void setRolloverWhenToggled(boolean b) {
		this.rolloverWhenToggled = b;
	}
	
	public String getDefaultImageResource() {
		return defaultImageResource;
	}
	
	public String getDisabledImageResource() {
		return disabledImageResource;
	}
	
	public String getPressedImageResource() {
		return pressedImageResource;
	}
	
	public String getRolloverImageResource() {
		return rolloverImageResource;
	}
	
	public String getToggledImageResource() {
		return toggledImageResource;
	}
	
	public String getToggledRolloverImageResource() {
		return toggledRolloverImageResource;
	}



	public ActiveGroup getGroup() {
		return group;
	}



	/**
	 * Also adds this panel to the group, which switches on toggle mode and registers the group's
	 * selection listener.
	 */
	public void setGroup(ActiveGroup group) {
		this.group = group;
		this.group.addElement(this);
		
	}
	
}
