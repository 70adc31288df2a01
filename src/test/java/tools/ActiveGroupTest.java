/*
 * Tests that an ActiveGroup keeps exactly one ActiveComposite toggled: the first member added
 * starts toggled, setToggled(true) moves the choice, setToggled(false) on the chosen member is
 * ignored, removing it passes the choice back, and mouse clicks on a member's inner label move it
 * too.
 */
package tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.MouseEvent;

import org.junit.Test;

public class ActiveGroupTest {

	@Test
	public void leGroupeGardeUnSeulMembreEnfonce() {
		ActiveComposite a = new ActiveComposite(), b = new ActiveComposite();
		ActiveGroup groupe = new ActiveGroup();
		a.setGroup(groupe);
		b.setGroup(groupe);
		assertTrue(a.isToggled());
		assertFalse(b.isToggled());
		groupe.setToggled(true, b);
		assertFalse(a.isToggled());
		assertTrue(b.isToggled());
		groupe.setToggled(false, b);
		assertTrue(b.isToggled());
		groupe.removeElement(b);
		assertTrue(a.isToggled());
	}

	@Test
	public void unClicSurUnMembreDeplaceLeChoix() {
		ActiveComposite x = new ActiveComposite(), y = new ActiveComposite();
		ActiveGroup groupe = new ActiveGroup();
		for (ActiveComposite membre : new ActiveComposite[] {x, y}) {
			membre.setSize(100, 100);
			// clic sends events to child 0, so each member gets a size, an image and a layout
			// before joining the group.
			membre.setDefaultImage("tools/img/dialog/OuiDefault.gif");
			membre.doLayout();
			membre.setGroup(groupe);
		}
		clic(y);
		assertFalse(x.isToggled());
		assertTrue(y.isToggled());
		clic(y);
		assertTrue(y.isToggled());
		clic(x);
		assertTrue(x.isToggled());
		assertFalse(y.isToggled());
	}

	/** Comme la souris : la pression et le relâchement tombent sur le label intérieur. */
	private static void clic(ActiveComposite composite) {
		Component label = composite.getComponent(0);
		// Entered, pressed then released, at (5,5) with one click of button 1, dispatched directly
		// to the label.
		for (int id : new int[] {MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
			label.dispatchEvent(new MouseEvent(label, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		}
	}
}
