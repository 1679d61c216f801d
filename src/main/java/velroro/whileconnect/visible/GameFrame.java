/*
 * Top-level window that shows one panel at a time and forwards keyboard input. setPanel swaps the
 * panel and pack_pos sizes the window and centres it on the screen. A key press on Enter or T
 * enters chat mode by moving focus to the chat field. Otherwise, while Main.c is connected and not
 * chatting, each press goes out as a PacketOutButtonPressed and to Main.p.pressKey. Releases are
 * forwarded whenever connected, even during chat.
 */
package velroro.whileconnect.visible;

import velroro.whileconnect.Main;
import velroro.whileconnect.packet.PacketOutButtonPressed;
import velroro.whileconnect.packet.PacketOutButtonReleased;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class GameFrame extends JFrame implements KeyListener {

	private static final long serialVersionUID = 5145405980996008901L;

	public GameFrame() {
		addKeyListener(this);
		
		setTitle("While Connect");
		setResizable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setMinimumSize(new Dimension(300, 100));
		setAutoRequestFocus(true);
		setFocusable(true);
	}

	public void setPanel(JPanel p) {
		// The frame is hidden during the swap, then packed, shown and given focus so its key
		// listener receives events again.
		this.setVisible(false);
		while (this.getComponents().length > 1) {
			this.remove(0);
		}
		this.add(p,0);
		pack_pos();
		this.setVisible(true);
		requestFocus();
	}

	public void pack_pos() {
		this.pack();
		int x = (Toolkit.getDefaultToolkit().getScreenSize().width - this.getWidth()) / 2;
		int y = (Toolkit.getDefaultToolkit().getScreenSize().height - this.getHeight()) / 2;
		this.setLocation(x, y);
	}

	public void endChatting() {
		Main.isChatting = false;
		requestFocus();
	}

	@Override
	public void keyPressed(KeyEvent key) {
		// Because isChatting is set first, the Enter or T press itself is not sent below, although
		// its release still is.
		if (key.getKeyCode() == KeyEvent.VK_ENTER || key.getKeyCode() == KeyEvent.VK_T) {
			Main.isChatting = true;
			Main.cp.setChatFocus();
			// Keys held when chat opens are released so they do not stay pressed while typing.
			Main.p.releaseAllKeys();
		}
		if (Main.c.isConnected() && !Main.isChatting) {
			Main.c.sendPacket(new PacketOutButtonPressed(key.getKeyCode()));
			Main.p.pressKey(key.getKeyCode());
		}
	}

	@Override
	public void keyReleased(KeyEvent key) {
		if (Main.c.isConnected()) {
			Main.c.sendPacket(new PacketOutButtonReleased(key.getKeyCode()));
			Main.p.releaseKey(key.getKeyCode());
		}
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}

}
