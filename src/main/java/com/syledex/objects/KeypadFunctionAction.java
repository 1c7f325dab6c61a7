package com.syledex.objects;

/**
 * One choice of action for a keypad function: the text shown and the action code stored.
 */
public class KeypadFunctionAction {
	private String text;
	private int value;

	/**
	 * Both values are fixed at creation; text is shown, value is stored.
	 */
	public KeypadFunctionAction(String text, int value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public int getValue() {
		return value;
	}
}
