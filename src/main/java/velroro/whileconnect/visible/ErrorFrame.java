/*
 * Shows a fixed-size error window centred on the screen, with an "ERROR:" headline over a
 * read-only scrolling area of details. It hides Main.gf when that is set, and closing the window
 * ends the process with System.exit(0). createMessage builds the detail text from an exception
 * through addCause, which walks the cause chain recursively and appends each throwable with its
 * stack frames.
 */
package velroro.whileconnect.visible;

import velroro.whileconnect.Main;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class ErrorFrame extends JFrame {

	private static final int WIDTH = 720;
	private static final int HEIGHT = 400;

	private static final long serialVersionUID = -6613098033663209975L;

	/**
	 * Each call appends one throwable and its frames, then recurses on getCause until that is
	 * null. A RuntimeException caused by an IOException yields the RuntimeException line and its "
	 * at ..." frames, then "Caused by: " with the IOException line and its frames.
	 */
	public static String addCause(Throwable ex, String msg) {
		if (ex == null) {
			return msg;
		}
		// With an empty message the first throwable gets no "Caused by:" prefix, so the chain
		// reads as the primary error followed by its causes.
		msg += (msg.equals("") ? "" : "\nCaused by: ") + ex.toString();
		for (StackTraceElement e : ex.getStackTrace()) {
			msg += "\n    at " + e.toString();
		}
		return addCause(ex.getCause(), msg);
	}

	public static void createMessage(String title, Exception ex) {
		// A null exception gives empty detail text, because addCause returns the message
		// unchanged.
		new ErrorFrame(title, addCause(ex, ""));
	}

	public ErrorFrame(String message, String details) {
		if (Main.gf != null) {
			Main.gf.setVisible(false);
		}

		this.setTitle("ERROR");
		this.setSize(WIDTH, HEIGHT);
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		// Centres the window: on a screen 1920 wide, x = (1920 - 720) / 2 = 600.
		int x = (Toolkit.getDefaultToolkit().getScreenSize().width - WIDTH) / 2;
		int y = (Toolkit.getDefaultToolkit().getScreenSize().height - HEIGHT) / 2;
		this.setLocation(x, y);

		JPanel line0 = new JPanel();
		line0.setLayout(new BoxLayout(line0, BoxLayout.X_AXIS));
		JLabel l0 = new JLabel("ERROR: " + message);
		l0.setFont(new Font("Arial", Font.PLAIN, 18));
		line0.add(l0);

		JPanel line1 = new JPanel();
		line1.setLayout(new BoxLayout(line1, BoxLayout.X_AXIS));
		JTextArea ta0 = new JTextArea(0, 0);
		ta0.setFont(new Font("Courier New", Font.PLAIN, 12));
		ta0.setText(details);
		ta0.setEditable(false);
		JScrollPane sp0 = new JScrollPane(ta0);
		// Keeps the detail area at least 700 by 225 pixels inside the 720 by 400 window.
		sp0.setMinimumSize(new Dimension(700, 225));
		sp0.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		sp0.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		line1.add(sp0);

		JPanel outer = new JPanel();
		outer.setLayout(new BoxLayout(outer, BoxLayout.Y_AXIS));
		outer.add(line0, new GridBagConstraints());
		outer.add(Box.createRigidArea(new Dimension(0, 20)));
		outer.add(line1, new GridBagConstraints());

		JPanel overpanel = new JPanel(new GridBagLayout());
		overpanel.add(outer, new GridBagConstraints());

		this.add(overpanel);

		this.setResizable(false);
		this.setVisible(true);
	}
}
