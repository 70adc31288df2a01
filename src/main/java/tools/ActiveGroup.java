/*
 * Makes a set of ActiveComposite controls behave like radio buttons. Adding a control forces it
 * into toggle mode and registers a selection listener, remembered per control so removal can
 * detach it. After each selection, lookup untoggles every other member when the chosen one is
 * toggled. Unless allowUntoggle is set, it also toggles the chosen one back on when no member is
 * left toggled.
 */
package tools;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class ActiveGroup {
	private Vector<ActiveComposite> actives;
	private boolean allowUntoggle = false;
	private static Logger logger = Logger.getLogger(ActiveGroup.class);
	private Hashtable<ActiveComposite, MouseAdapter> listeners;
	
	public ActiveGroup() {
		actives = new Vector<ActiveComposite>();
		listeners = new Hashtable<ActiveComposite, MouseAdapter>();
	}


	public void addElement(ActiveComposite element) {
		if (element == null) return;
		if (actives.contains(element)) return;
		element.setToggle(true);
		actives.addElement(element);
		MouseAdapter selectionAdapter = new MouseAdapter(){
			public void mouseReleased(MouseEvent e) {
				lookup(element);
			}
		};
		element.addSelectionListener(selectionAdapter);
		listeners.put(element, selectionAdapter);
		lookup(element);
	}
	
	/**
	 * After removal the first remaining member is re-checked, which toggles it on if nothing else
	 * is toggled and untoggling is not allowed.
	 */
	public void removeElement(ActiveComposite element) {
		MouseAdapter selectionListener = listeners.get(element);
		element.removeSelectionListener(selectionListener);
		listeners.remove(element);
		actives.removeElement(element);
		if (actives.isEmpty()) return;
		lookup(actives.firstElement());
		
	}
	
	/**
	 * Ignores null and non-members; protected so ActiveComposite in the same package can call it
	 * on release.
	 */
	protected void lookup(ActiveComposite element) {
		if (element == null) return;
		if (!actives.contains(element)) return;
		if (element.isToggled()) lookupToggled(element);
		else lookupUntoggled(element);
		
	}


	private void lookupToggled(ActiveComposite element) {
		Iterator<ActiveComposite> it = actives.iterator();
		while (it.hasNext()) {
			ActiveComposite comp = it.next();
			if (comp != element && comp.isToggled()) comp.setToggled(false);
		}
	}

	/**
	 * Example: A is the only toggled member and is clicked; whenUp flips A off, this finds no
	 * toggled member and sets A back on, so one stays selected.
	 */
	private void lookupUntoggled(ActiveComposite element) {
		if (allowUntoggle) return;
		Iterator<ActiveComposite> it = actives.iterator();
		while (it.hasNext()) {
			ActiveComposite comp = it.next();
			if (comp.isToggled()) return;
		}
		element.setToggled(true);
		
	}


	public boolean isAllowUntoggle() {
		return allowUntoggle;
	}


	public void setAllowUntoggle(boolean allowUntoggle) {
		this.allowUntoggle = allowUntoggle;
	}


	public void setToggled(boolean toggled, ActiveComposite activeComposite) {
		activeComposite.setToggled(toggled);
		lookup(activeComposite);
		
	}

}
