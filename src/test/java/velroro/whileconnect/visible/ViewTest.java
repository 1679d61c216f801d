/*
 * Checks that ChatPanel shows player names and text literally while rendering server text as HTML,
 * by reading the chat log's plain text, and that ErrorFrame.addCause writes each exception of a
 * cause chain once.
 */
package velroro.whileconnect.visible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import velroro.whileconnect.ClientJobsTest;
import velroro.whileconnect.Main;
import velroro.whileconnect.utils.Chatmessage;

import java.io.IOException;
import java.util.UUID;

import javax.swing.JEditorPane;
import javax.swing.text.Document;

import org.junit.Test;

public class ViewTest {
	@Test
	public void chatEscapesPlayerTextButRendersServerText() throws Exception {
		// Set first; the chat panel holds Main.gp, as connectShowsTheWorldOrSaysWhyNot checks.
		Main.gp = new GamePanel();
		ChatPanel cp = new ChatPanel();
		cp.addMessage(new Chatmessage(Chatmessage.Type.PLAYERMESSAGE, new Object[] {UUID.randomUUID(), "<i>Eve</i>", "a & <b>b</b>"}));
		cp.addMessage(new Chatmessage(Chatmessage.Type.SERVERMESSAGE, new Object[] {"<b>Server</b> up"}));
		JEditorPane log = ClientJobsTest.find(cp, JEditorPane.class).get(0);
		Document doc = log.getDocument();
		String text = doc.getText(0, doc.getLength());
		// The tags survive in the plain text, so the player's name and message were escaped rather
		// than rendered.
		assertTrue(text, text.contains("<i>Eve</i>: a & <b>b</b>"));
		// The bold tags are gone, so the server text was rendered as HTML.
		assertTrue(text, text.contains(" Server up"));
	}

	@Test
	public void addCauseFollowsTheCauseChain() {
		Exception inner = new IllegalStateException("inner");
		String msg = ErrorFrame.addCause(new IOException("outer", inner), "");
		assertTrue(msg.startsWith("java.io.IOException: outer\n    at "));
		assertTrue(msg.contains("\nCaused by: java.lang.IllegalStateException: inner\n    at "));
		// Only one Caused by line appears for the one cause.
		assertEquals(msg.indexOf("Caused by"), msg.lastIndexOf("Caused by"));
	}
}
