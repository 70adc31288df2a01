/*
 * Stand-in for CloudGarden's AnchorLayout (the library is served by no registry): a LayoutManager2
 * that places each component by its AnchorConstraint.
 */
package com.cloudgarden.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public class AnchorLayout implements LayoutManager2 {

	private final Map<Component, AnchorConstraint> constraints = new HashMap<Component, AnchorConstraint>();

	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof AnchorConstraint) {
			constraints.put(comp, (AnchorConstraint) constraint);
		}
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		int w = parent.getWidth() - in.left - in.right;
		int h = parent.getHeight() - in.top - in.bottom;
		for (Component comp : parent.getComponents()) {
			AnchorConstraint c = constraints.get(comp);
			if (c == null) {
				continue;
			}
			Dimension pref = comp.getPreferredSize();
			int[] x = span(c.left, c.leftType, c.right, c.rightType, w, pref.width);
			int[] y = span(c.top, c.topType, c.bottom, c.bottomType, h, pref.height);
			comp.setBounds(in.left + x[0], in.top + y[0], x[1], y[1]);
		}
	}

	/** {start, length} along one axis of the given size. */
	private static int[] span(int start, int startType, int end, int endType, int size, int pref) {
		int from = start * (startType == AnchorConstraint.ANCHOR_REL ? size : 0) / 1000
				+ (startType == AnchorConstraint.ANCHOR_ABS ? start : 0);
		int to = endType == AnchorConstraint.ANCHOR_REL ? end * size / 1000 : size - end;
		if (startType == AnchorConstraint.ANCHOR_NONE) {
			from = endType == AnchorConstraint.ANCHOR_NONE ? 0 : to - pref;
		}
		if (endType == AnchorConstraint.ANCHOR_NONE) {
			to = from + pref;
		}
		return new int[] { from, Math.max(0, to - from) };
	}

	public Dimension preferredLayoutSize(Container parent) {
		int w = 0, h = 0;
		for (Component comp : parent.getComponents()) {
			AnchorConstraint c = constraints.get(comp);
			if (c == null) {
				continue;
			}
			Dimension pref = comp.getPreferredSize();
			w = Math.max(w, margin(c.left, c.leftType) + pref.width + margin(c.right, c.rightType));
			h = Math.max(h, margin(c.top, c.topType) + pref.height + margin(c.bottom, c.bottomType));
		}
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	private static int margin(int value, int type) {
		return type == AnchorConstraint.ANCHOR_ABS ? value : 0;
	}

	public Dimension minimumLayoutSize(Container parent) {
		return new Dimension(0, 0);
	}

	public Dimension maximumLayoutSize(Container parent) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public float getLayoutAlignmentX(Container parent) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container parent) {
		return 0.5f;
	}

	public void invalidateLayout(Container parent) {
	}
}
