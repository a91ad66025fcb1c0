/*
 * Forwards focus-gained events from the URL field to the frame, which sets the default button and
 * latin-digit input.
 */
package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class OrganizationUrlFocusListener extends FocusAdapter {

	private final EbPolicyToolFrame frame;
	OrganizationUrlFocusListener(EbPolicyToolFrame frame) {
		this.frame = frame;
	}

	public void focusGained(FocusEvent e) {
		frame.tx_orderOrganizationURL_focusGained(e);

	}

}
