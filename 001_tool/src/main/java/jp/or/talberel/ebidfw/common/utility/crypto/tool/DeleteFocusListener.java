/*
 * Forwards focus-gained events from the delete button to the frame's bt_delete_focusGained,
 * passing the event unchanged.
 */
package jp.or.talberel.ebidfw.common.utility.crypto.tool;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class DeleteFocusListener extends FocusAdapter {

	private final EbPolicyToolFrame frame;
	DeleteFocusListener(EbPolicyToolFrame frame) {
		this.frame = frame;
	}

	public void focusGained(FocusEvent e) {
		frame.bt_delete_focusGained(e);

	}

}
