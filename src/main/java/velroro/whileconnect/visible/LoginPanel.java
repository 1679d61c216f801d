/*
 * Builds the login form: an email field and a masked password field beside read-only captions, a
 * Login button, and a red line for error text. The button calls Login.login with the entered email
 * and password. A non-null result counts as an error: the password is cleared, the button is
 * re-enabled and the message is shown on one line. A null result counts as success and replaces
 * the form with a MenuPanel through Main.gf.setPanel.
 */
package velroro.whileconnect.visible;

import velroro.whileconnect.Main;
import velroro.whileconnect.session.Login;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginPanel extends JPanel {

	private static final long serialVersionUID = 796413321647679987L;

	public LoginPanel() {

		JPanel outer = new JPanel();
		outer.setLayout(new BoxLayout(outer, BoxLayout.Y_AXIS));

		JPanel line0 = new JPanel();
		line0.setLayout(new BoxLayout(line0, BoxLayout.X_AXIS));

		JPanel line0_1 = new JPanel();
		line0_1.setLayout(new BoxLayout(line0_1, BoxLayout.Y_AXIS));

		// Read-only, borderless text fields serve as the captions, so they match the input fields'
		// font handling.
		JTextField tf0 = new JTextField();
		tf0.setText("Email:");
		tf0.setEditable(false);
		tf0.setFont(new Font("Arial", Font.PLAIN, 14));
		tf0.setMaximumSize(new Dimension(200, 25));
		tf0.setBorder(null);

		JTextField tf1 = new JTextField();
		tf1.setText("Password:");
		tf1.setEditable(false);
		tf1.setFont(new Font("Arial", Font.PLAIN, 14));
		tf1.setMaximumSize(new Dimension(200, 25));
		tf1.setBorder(null);

		line0_1.add(tf0, new GridBagConstraints());
		line0_1.add(Box.createRigidArea(new Dimension(0, 10)));
		line0_1.add(tf1, new GridBagConstraints());

		JPanel line0_2 = new JPanel();
		line0_2.setLayout(new BoxLayout(line0_2, BoxLayout.Y_AXIS));

		final JTextField tf2 = new JTextField();
		tf2.setText("");
		tf2.setEditable(true);
		tf2.setFont(new Font("Arial", Font.PLAIN, 16));
		tf2.setPreferredSize(new Dimension(200, 20));
		tf2.setMaximumSize(new Dimension(200, 20));

		final JPasswordField tf3 = new JPasswordField();
		tf3.setText("");
		// Typed password characters are shown as '*'.
		tf3.setEchoChar('*');
		tf3.setEditable(true);
		tf3.setFont(new Font("Arial", Font.PLAIN, 16));
		tf3.setPreferredSize(new Dimension(200, 20));
		tf3.setMaximumSize(new Dimension(200, 20));

		line0_2.add(tf2);
		line0_2.add(Box.createRigidArea(new Dimension(0, 10)));
		line0_2.add(tf3);

		line0.add(line0_1, new GridBagConstraints());
		line0.add(Box.createRigidArea(new Dimension(10, 0)));
		line0.add(line0_2, new GridBagConstraints());

		JPanel line1 = new JPanel();
		line1.setLayout(new BoxLayout(line1, BoxLayout.X_AXIS));

		// Error line, empty until a login attempt fails, styled red, small and without a border.
		final JTextField tf4 = new JTextField();
		tf4.setText("");
		tf4.setEditable(false);
		tf4.setFont(new Font("Arial", Font.PLAIN, 10));
		tf4.setPreferredSize(new Dimension(200, 20));
		tf4.setMaximumSize(new Dimension(200, 20));
		tf4.setForeground(Color.RED);
		tf4.setBorder(null);

		final JButton b0 = new JButton("Login");
		b0.setFont(new Font("Arial", Font.PLAIN, 16));
		b0.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The button is disabled for the attempt. Login.login runs inside this listener on
				// the Swing event thread, so the window does not repaint until it returns.
				b0.setEnabled(false);

				// String.valueOf turns the char array from getPassword into a String for the call.
				String result = Login.login(tf2.getText(), String.valueOf(tf3.getPassword()));

				if (result != null) {
					tf3.setText("");
					b0.setEnabled(true);
					// The error line is a single row, so line breaks become ": ", for example
					// "Failed\nBad password" becomes "Failed: Bad password".
					tf4.setText(result.replace("\n",": "));
				} else {
					// The form's children are removed before the frame swaps in the menu.
					removeAll();
					Main.gf.setPanel(new MenuPanel());
				}
			}
		});
		b0.setEnabled(true);

		line1.add(b0);

		JPanel line2 = new JPanel();
		line2.setLayout(new BoxLayout(line2, BoxLayout.X_AXIS));
		line2.add(tf4);

		outer.add(line0, new GridBagConstraints());
		outer.add(Box.createRigidArea(new Dimension(0, 20)));
		outer.add(line1, new GridBagConstraints());
		// Leaves only a 1-pixel gap between the button and the error line.
		outer.add(Box.createRigidArea(new Dimension(0, 1)));
		outer.add(line2, new GridBagConstraints());

		add(outer, new GridBagConstraints());
	}

}
