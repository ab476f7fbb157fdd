package com.jalnelin.theme.app.venus.model.navbar.l1.object;

/**
 * A sub menu entry of a nav drawer drop down: the card data of the entry (a link).
 */
public class VtnNavSubMenu {

	private Object mCardData;

	public VtnNavSubMenu(Object cardData) {
		mCardData = cardData;
	}

	public Object getCardData() {
		return mCardData;
	}
}
