/*
 * Stand-in for CloudGarden's AnchorConstraint (the library is served by no registry): the four
 * sides of a component in an AnchorLayout, with how each one is anchored.
 */
package com.cloudgarden.layout;

public class AnchorConstraint {

	/** The side follows from the component's preferred size. */
	public static final int ANCHOR_NONE = 0;
	/** The value is thousandths of the parent's size, from its top or left edge. */
	public static final int ANCHOR_REL = 1;
	/** The value is pixels from that side of the parent. */
	public static final int ANCHOR_ABS = 2;

	final int top, right, bottom, left;
	final int topType, rightType, bottomType, leftType;

	public AnchorConstraint(int top, int right, int bottom, int left, int topType, int rightType,
			int bottomType, int leftType) {
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
		this.topType = topType;
		this.rightType = rightType;
		this.bottomType = bottomType;
		this.leftType = leftType;
	}
}
