/*
 * Builds the menu shown once a user is logged in: a read-only line with the account name from
 * Main.p, IP and port fields prefilled from Main.lastServer and Main.lastPort, and Connect and
 * Logout buttons. Connect swaps this panel for a ConnectPanel through Main.gf and starts a new
 * Connection stored in Main.c. Logout calls Logout.logout with Main.email and Main.sessionkey and,
 * on success, clears the session state in Main and shows a LoginPanel. Everything is coordinated
 * through static fields of Main rather than through references held by this panel.
 */
package velroro.whileconnect.visible;

import velroro.whileconnect.Connection;
import velroro.whileconnect.Main;
import velroro.whileconnect.session.Logout;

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
import javax.swing.JTextField;

public class MenuPanel extends JPanel{
	private static final long serialVersionUID = -8221257169452539883L;

	/**
	 * Nests BoxLayout panels: a vertical column holding the account row, a connection row (a label
	 * column beside an input column), the button row and a footer row.
	 */
	public MenuPanel(){
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel,BoxLayout.Y_AXIS));
		JPanel accGroup = new JPanel();
		accGroup.setLayout(new BoxLayout(accGroup,BoxLayout.X_AXIS));
		JTextField curAcc = new JTextField();
		// Main.p is dereferenced here, so the panel can only be constructed while a profile is
		// set; the successful logout path sets it to null.
		curAcc.setText("Logged in as "+Main.p.getName());
		curAcc.setEditable(false);
		curAcc.setFont(new Font("Arial",Font.PLAIN,14));
		curAcc.setMaximumSize(new Dimension(200,25));
		curAcc.setBorder(null);
		curAcc.setBackground(new Color(0xEEEEEE));
		accGroup.add(curAcc);
		JPanel conGroup = new JPanel();
		conGroup.setLayout(new BoxLayout(conGroup,BoxLayout.X_AXIS));
		JPanel labels = new JPanel();
		labels.setLayout(new BoxLayout(labels,BoxLayout.Y_AXIS));
		JTextField ipLBL = new JTextField();
		ipLBL.setText("IP:");
		ipLBL.setEditable(false);
		ipLBL.setFont(new Font("Arial",Font.PLAIN,14));
		ipLBL.setMaximumSize(new Dimension(200,25));
		ipLBL.setBorder(null);
		JTextField portLBL = new JTextField();
		portLBL.setText("Port:");
		portLBL.setEditable(false);
		portLBL.setFont(new Font("Arial",Font.PLAIN,14));
		portLBL.setMaximumSize(new Dimension(200,25));
		portLBL.setBorder(null);
		labels.add(ipLBL,new GridBagConstraints());
		labels.add(Box.createRigidArea(new Dimension(0,10)));
		labels.add(portLBL,new GridBagConstraints());
		JPanel inputs = new JPanel();
		inputs.setLayout(new BoxLayout(inputs, BoxLayout.Y_AXIS));
		JTextField ipTBX = new JTextField();
		ipTBX.setText(Main.lastServer);
		ipTBX.setEditable(true);
		ipTBX.setFont(new Font("Arial",Font.PLAIN,16));
		// Preferred and maximum sizes match, which stops BoxLayout from stretching the field
		// beyond 200 by 20 pixels.
		ipTBX.setPreferredSize(new Dimension(200,20));
		ipTBX.setMaximumSize(new Dimension(200,20));
		JTextField portTBX = new JTextField();
		// The string concatenation turns Main.lastPort into the field text; the port is later
		// passed on as that text.
		portTBX.setText(""+Main.lastPort);
		portTBX.setEditable(true);
		portTBX.setFont(new Font("Arial",Font.PLAIN,16));
		portTBX.setPreferredSize(new Dimension(200,20));
		portTBX.setMaximumSize(new Dimension(200,20));
		inputs.add(ipTBX);
		inputs.add(Box.createRigidArea(new Dimension(0,10)));
		inputs.add(portTBX);
		conGroup.add(labels,new GridBagConstraints());
		conGroup.add(Box.createRigidArea(new Dimension(10,0)));
		conGroup.add(inputs,new GridBagConstraints());
		JPanel btnGroup = new JPanel();
		btnGroup.setLayout(new BoxLayout(btnGroup,BoxLayout.X_AXIS));
		JTextField lowerText = new JTextField();
		lowerText.setText("© Alex Sample - 2017");
		lowerText.setEditable(false);
		lowerText.setFont(new Font("Arial", Font.PLAIN, 10));
		lowerText.setPreferredSize(new Dimension(200, 20));
		lowerText.setMaximumSize(new Dimension(200, 20));
		lowerText.setBorder(null);
		final JButton btnConnect = new JButton("Connect");
		btnConnect.setFont(new Font("Arial",Font.PLAIN,16));
		btnConnect.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				    // Disabling first keeps a second click from starting another connection. Only
				    // empty fields are rejected: an IP of "" or a port of "" re-enables the button
				    // and nothing else happens, while non-empty text goes on unchanged.
				    btnConnect.setEnabled(false);
					if(ipTBX.getText().length() == 0 || portTBX.getText().length() == 0){
						btnConnect.setEnabled(true);
						return;
					}
					// The old contents are removed before the ConnectPanel is installed. The
					// Connection receives that same panel and is assigned to Main.c before
					// connect() is called.
					MenuPanel.this.removeAll();
					ConnectPanel cp = new ConnectPanel("Connecting...", "Cancel");
					Main.gf.setPanel(cp);
					Main.c = new Connection(ipTBX.getText(), portTBX.getText(), cp);
					Main.c.connect();
			}
		});
		btnConnect.setEnabled(true);
		btnGroup.add(btnConnect);
		btnGroup.add(Box.createRigidArea(new Dimension(10, 0)));
		final JButton btnLogout = new JButton("Logout");
		btnLogout.setFont(new Font("Arial", Font.PLAIN, 16));
		btnLogout.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Both buttons stay disabled while the logout call runs; on failure the error frame
				// appears and both are enabled again so the user can retry or connect.
				btnConnect.setEnabled(false);
				btnLogout.setEnabled(false);
				// A null result is treated as success and any other value as the error message to
				// show. The call runs inside the listener, so it completes before the buttons
				// change again.
				String err = Logout.logout(Main.email, Main.sessionkey);
				if(err != null){
					new ErrorFrame("Could not log out", err);
					btnConnect.setEnabled(true);
					btnLogout.setEnabled(true);
				}else{
					// The session key and profile are cleared before the login screen appears.
					Main.sessionkey = null;
					Main.p = null;
					MenuPanel.this.removeAll();
					Main.gf.setPanel(new LoginPanel());
				}
			}
		});
		btnLogout.setEnabled(true);
		btnGroup.add(btnLogout);
		JPanel bottomMost = new JPanel();
		bottomMost.setLayout(new BoxLayout(bottomMost,BoxLayout.X_AXIS));
		bottomMost.add(lowerText);
		mainPanel.add(accGroup,new GridBagConstraints());
		mainPanel.add(Box.createRigidArea(new Dimension(0,20)));
		mainPanel.add(conGroup,new GridBagConstraints());
		mainPanel.add(Box.createRigidArea(new Dimension(0,20)));
		mainPanel.add(btnGroup,new GridBagConstraints());
		mainPanel.add(Box.createRigidArea(new Dimension(0,1)));
		mainPanel.add(bottomMost,new GridBagConstraints());
		// The finished column is added to this panel as a single child.
		add(mainPanel,new GridBagConstraints());
	}
}
