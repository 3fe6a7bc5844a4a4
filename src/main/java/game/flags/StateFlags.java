/*
 * Holds one object's action permissions as an ActionFlags mask in the public actions field, with
 * per-flag getters that test a bit and setters that set or clear it without touching other bits.
 */
package game.flags;

public class StateFlags {
	
	/**
	 * Starts empty; being public, it can also be assigned a whole mask, such as the result of
	 * ActionFlags.parseActions.
	 */
	public int actions = ActionFlags.NONE;
	
	public boolean isConsume() {
		return (this.actions & ActionFlags.CONSUME) == ActionFlags.CONSUME;
	}
	
	public boolean isSwitch() {
		return (this.actions & ActionFlags.SWITCH) == ActionFlags.SWITCH;
	}
	
	public boolean isCraft() {
		return (this.actions & ActionFlags.CRAFT) == ActionFlags.CRAFT;
	}
	
	public boolean isPick() {
		return (this.actions & ActionFlags.PICK) == ActionFlags.PICK;
	}
	
	public boolean isRotate() {
		return (this.actions & ActionFlags.ROTATE) == ActionFlags.ROTATE;
	}

	/**
	 * Enabling ORs the bit in; disabling uses & ~VIEW to clear only that bit, so setView(false) on
	 * CRAFT | VIEW leaves CRAFT.
	 */
	public void setView(boolean enabled) {
		if (enabled)
			this.actions |= ActionFlags.VIEW;
		else
			this.actions &= ~ActionFlags.VIEW;
	}
	
	public void setConsume(boolean enabled) {
		if (enabled)
			this.actions |= ActionFlags.CONSUME;
		else
			this.actions &= ~ActionFlags.CONSUME;
	}
	
	public void setSwitch(boolean enabled) {
		if (enabled)
			this.actions |= ActionFlags.SWITCH;
		else
			this.actions &= ~ActionFlags.SWITCH;
	}
	
	public void setCraft(boolean enabled) {
		if (enabled)
			this.actions |= ActionFlags.CRAFT;
		else
			this.actions &= ~ActionFlags.CRAFT;
	}
	
	public void setPick(boolean enabled) {
		if (enabled)
			this.actions |= ActionFlags.PICK;
		else
			this.actions &= ~ActionFlags.PICK;
	}
	
	public void setRotate(boolean enabled) {
		if (enabled)
			this.actions |= ActionFlags.ROTATE;
		else
			this.actions &= ~ActionFlags.ROTATE;
	}

}
