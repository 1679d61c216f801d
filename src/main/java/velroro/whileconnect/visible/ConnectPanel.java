/*
 * Shows a status message during connection, one label per "\n"-separated line, with a single
 * button below it. setText replaces one line by index and refits the window through
 * Main.gf.pack_pos, and setCancellable turns the button on or off. Clicking the button calls
 * Main.c.disconnect with "Connection cancelled" and replaces the panel with a MenuPanel.
 */
package velroro.whileconnect.visible;

import velroro.whileconnect.Main;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConnectPanel extends JPanel {

	private static final long serialVersionUID = 5174659192481858359L;

	private JLabel[] tf;
	private JButton b0;

	public ConnectPanel(String message, String button) {

		JPanel outer = new JPanel();
		outer.setLayout(new BoxLayout(outer, BoxLayout.Y_AXIS));

		String[] splitted = message.split("\n");

		// One label per line, so setText accepts indices 0 to length-1 only. "a\nb" gives indices
		// 0 and 1, while "a\n" gives a single label, because split drops trailing empty strings.
		tf = new JLabel[splitted.length];
		for (int i = 0; i < splitted.length; i++) {
			JPanel line0 = new JPanel();
			line0.setLayout(new BoxLayout(line0, BoxLayout.X_AXIS));
			tf[i] = new JLabel();
			tf[i].setText(splitted[i]);
			tf[i].setFont(new Font("Arial", Font.PLAIN, 14));
			tf[i].setBorder(null);
			line0.add(tf[i]);
			outer.add(line0,new GridBagConstraints());
			// The 20-pixel gap follows every line, including the last, so the button always sits
			// 20 pixels below the text.
			outer.add(Box.createRigidArea(new Dimension(0, 20)));
		}

		JPanel line1 = new JPanel();
		line1.setLayout(new BoxLayout(line1, BoxLayout.X_AXIS));
		b0 = new JButton(button);
		b0.setFont(new Font("Arial", Font.PLAIN, 16));
		b0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The button is disabled before disconnecting, so the window shows no active
				// button while the swap runs.
				b0.setEnabled(false);
				Main.c.disconnect("Connection cancelled", true);
				removeAll();
				Main.gf.setPanel(new MenuPanel());
			}
		});
		b0.setEnabled(true);
		line1.add(b0);
		outer.add(line1,new GridBagConstraints());

		add(outer,new GridBagConstraints());
	}
	
	public void setText(String text, int line){
		tf[line].setText(text);
		// A longer line can widen the panel, so the frame is repacked and recentred.
		Main.gf.pack_pos();
	}
	
	public void setCancellable(boolean cancellable){
		b0.setEnabled(cancellable);
	}

}
