/*
 * Forwards focus-gained events from the organization list to the frame's jList1_focusGained, which
 * may select the last row.
 */
package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class ListFocusListener extends FocusAdapter {

	private final EbPolicyToolFrame frame;
	ListFocusListener(EbPolicyToolFrame frame) {
		this.frame = frame;
	}

	public void focusGained(FocusEvent e) {
		frame.jList1_focusGained(e);

	}

}
