package tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
}
