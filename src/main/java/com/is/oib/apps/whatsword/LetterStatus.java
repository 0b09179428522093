package com.is.oib.apps.whatsword;

import android.widget.Button;

/**
 * Letters structure class It will get button id, char & graphic id for the
 * letter
 */
public class LetterStatus {

	private int id; // Button id
	private int normalId; // Normal graphic
	private int xId; // Wrong guess graphic
	private int vId; // Right guess graphic

	private char statusChar = 'N';

	// Constructor
	public LetterStatus(int id, char sc, int normalId, int xId, int vId) {
		this.id = id;
		this.normalId = normalId;
		this.xId = xId;
		this.vId = vId;
		statusChar = sc;
	}

	// Changing status of the letter
	public void setStatus(char sc) {
		statusChar = sc;
	}

	// Button id getter
	public int getId() {
		return id;
	}

	// Status of the letter getter
	public char getStatusChar() {
		return statusChar;
	}

	// Initializing graphics of the letter
	public void initializeGraphics(Button b) {
		// Any status other than 'N' or 'X' shows the right-guess graphic.
		b.setBackgroundResource(statusChar == 'N' ? normalId : statusChar == 'X' ? xId : vId);

		// Only letters in the normal state can be clicked, so a guessed letter cannot be picked
		// twice.
		if (statusChar != 'N') b.setClickable(false);
		else b.setClickable(true);
	}
}
