/*
 * Shows a chat log as HTML in a scrollable pane, with a text field for typing beneath it, all
 * stacked under Main.gp in one vertical box. addMessage appends to an in-memory list and rebuilds
 * the whole HTML document through getMessages each time. Enter in the field sends its text as a
 * PacketOutChat, and Escape discards it; both clear the field and call Main.gf.endChatting. The
 * vertical scroll bar jumps to the newest line whenever content grows, but not while
 * Main.isChatting is set, a flag that GameFrame also changes.
 */
package velroro.whileconnect.visible;

import velroro.whileconnect.Main;
import velroro.whileconnect.packet.PacketOutChat;
import velroro.whileconnect.utils.Chatmessage;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ChatPanel extends JPanel {

	private static final long serialVersionUID = 5496637306290333045L;

	/**
	 * Entries are only ever appended, never removed, so every refresh renders the full history.
	 */
	private ArrayList<Chatmessage> messages = new ArrayList<Chatmessage>();

	private JTextField tf0;
	private JScrollPane sp0;
	private JEditorPane ep0;

	static final int HEIGHT = 125;
	
	/**
	 * Scroll maximum at the last automatic jump; comparing against it makes the pane jump once per
	 * growth of content and otherwise leaves the user's scroll position alone.
	 */
	private int prevScrollMax = 0;

	public void addMessage(Chatmessage cm) {
		messages.add(cm);
		refreshChat();
	}

	public void refreshChat() {
		// The whole document is replaced, so rendering cost grows with the number of stored
		// messages.
		ep0.setText(getMessages());
	}

	public void setChatFocus() {
		tf0.requestFocus();
	}

	/**
	 * Player messages have both name and text escaped; server message text is inserted unescaped,
	 * so any markup in it is rendered. For messages "a" and "b" the body becomes "a<br />b". A
	 * type matching neither case contributes only a break.
	 */
	private String getMessages() {
		StringBuilder sb = new StringBuilder();
		sb.append("<p style=\"font-size:10px\"><font face=\"Monospaced\">");
		// Each entry ends in "<br />"; the last entry's break tag is removed whole, and nothing is
		// removed from an empty list.
		for (Chatmessage cm : messages) {
			switch (cm.getType()) {
			case PLAYERMESSAGE:
				sb.append("<b>" + escapeHtml(cm.getName()) + "</b>: " + escapeHtml(cm.getMessage()));
				break;
			case SERVERMESSAGE:
				sb.append(cm.getMessage());
				break;
			}
			sb.append("<br />");
		}
		if (!messages.isEmpty())
			sb.delete(sb.length() - "<br />".length(), sb.length());
		sb.append("</font></p>");
		return sb.toString();
	}

	/**
	 * Replaces the five HTML-special characters with entities, so "<b>" becomes "&lt;b&gt;".
	 * String.valueOf turns a null argument into the text "null" instead of throwing.
	 */
	private static String escapeHtml(String text) {
		String s = String.valueOf(text);
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
				break;
			}
		}
		return out.toString();
	}

	public ChatPanel() {
		setFocusable(false);
		JPanel outer = new JPanel();
		outer.setLayout(new BoxLayout(outer, BoxLayout.Y_AXIS));

		ep0 = new JEditorPane();
		ep0.setFont(new Font("Monospaced", Font.PLAIN, 14));
		ep0.setEditable(false);
		ep0.setContentType("text/html");

		sp0 = new JScrollPane(ep0);
		sp0.setPreferredSize(new Dimension(GamePanel.WIDTH, HEIGHT));
		sp0.setMaximumSize(new Dimension(GamePanel.WIDTH, HEIGHT));
		sp0.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		sp0.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				// While chatting no jump happens and prevScrollMax is not updated, so the first
				// size change after chatting ends still scrolls to the bottom.
				if (!Main.isChatting && e.getAdjustable().getMaximum() != prevScrollMax) {
					e.getAdjustable().setValue(e.getAdjustable().getMaximum());
					prevScrollMax = e.getAdjustable().getMaximum();
				}
			}
		});

		tf0 = new JTextField();
		tf0.setText("");
		tf0.setEditable(true);
		tf0.setFont(new Font("Monospaced", Font.PLAIN, 14));
		tf0.setMaximumSize(new Dimension(GamePanel.WIDTH, HEIGHT));
		tf0.setDocument(new PlainDocument() {
			private static final long serialVersionUID = -3873072918522840454L;

			@Override
			public void insertString(int offs, String str, AttributeSet attrs) throws BadLocationException {
				// An insert that would push the length past 150 is dropped whole rather than cut
				// short: pasting 20 characters into a field of 140 adds nothing.
				if (getLength() + str.length() <= 150) {
					super.insertString(offs, str, attrs);
				}
			}
		});
		tf0.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Any key pressed in the field marks chat mode, not only Enter.
				Main.isChatting = true;
				char c = e.getKeyChar();
				switch (c) {
				case '\n':
					// Focus is handed back before the send, and the text is read before it is
					// cleared, so the packet carries what was typed; an empty field still sends a
					// packet.
					Main.gf.endChatting();
					Main.c.sendPacket(new PacketOutChat(tf0.getText()));
					tf0.setText("");
					break;
				// The escape character cancels: it leaves chat mode and clears the field without
				// sending anything.
				case '\u001B':
					Main.gf.endChatting();
					tf0.setText("");
					break;
				default:
					break;
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}
		});

		// Height is the game panel's 550 plus the chat pane's 125 plus the field's preferred
		// height, so all three rows fit.
		setMaximumSize(new Dimension(GamePanel.WIDTH, (int) (GamePanel.HEIGHT + HEIGHT + tf0.getPreferredSize().getHeight())));
		setPreferredSize(new Dimension(GamePanel.WIDTH, (int) (GamePanel.HEIGHT + HEIGHT + tf0.getPreferredSize().getHeight())));

		// The order of these adds sets the vertical order: game view on top, log in the middle,
		// input at the bottom.
		outer.add(Main.gp, new GridBagConstraints());
		outer.add(sp0, new GridBagConstraints());
		outer.add(tf0, new GridBagConstraints());

		add(outer, new GridBagConstraints());
	}

}
