/*
 * Forwards focus-gained events from the name field to the frame, which sets the default button and
 * kanji input.
 */
package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OrganizationNameFocusListener extends FocusAdapter {

	private final EbPolicyToolFrame frame;
	OrganizationNameFocusListener(EbPolicyToolFrame frame) {
		this.frame = frame;
	}

	public void focusGained(FocusEvent e) {
		frame.tx_orderOrganizationName_focusGained(e);

	}

}
