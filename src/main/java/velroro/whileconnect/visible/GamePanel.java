/*
 * Draws the map scaled by Main.ZOOM with a camera that follows Main.p's location, then Main.p's
 * avatar and name, then every entry from Main.getPlayers. Locations are multiplied by 16 * ZOOM to
 * get pixels, and each avatar is anchored bottom-centre at its location. The camera offset is
 * clamped so the map never leaves a gap at the viewport's edges.
 */
package velroro.whileconnect.visible;

import velroro.whileconnect.Main;
import velroro.whileconnect.utils.Player;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class GamePanel extends JPanel { 

	static final int WIDTH = 1280;
	static final int HEIGHT = 550;

	private static final long serialVersionUID = 8830846995171655378L;

	public GamePanel() {
		setPreferredSize(new Dimension(WIDTH, HEIGHT));
		setMaximumSize(new Dimension(WIDTH, HEIGHT));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		AffineTransform at = new AffineTransform();
		at.scale(Main.ZOOM, Main.ZOOM);
		// Nearest-neighbour scaling copies pixels without blending, so scaled sprites keep hard
		// edges.
		AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);

		BufferedImage before = Main.w.getMap();
		BufferedImage after = new BufferedImage(before.getWidth() * Main.ZOOM, before.getHeight() * Main.ZOOM, BufferedImage.TYPE_INT_ARGB);
		after = scaleOp.filter(before, after);

		// With ZOOM 2 and x = 10, the offset is -(10*16*2) + 640 = 320, which the clamp below sets
		// to 0. Vertically the point is placed at row 366 rather than the centre, 275.
		int topleftX = 0 - (int) (Main.p.getLocation().getX() * 16 * Main.ZOOM) + GamePanel.WIDTH / 2;
		int topleftY = 0 - (int) (Main.p.getLocation().getY() * 16 * Main.ZOOM) + 366;

		if (topleftX > 0) {
			topleftX = 0;
		}
		// If the scaled map is narrower than WIDTH this clamp wins over the one above: a
		// 1000-pixel map is drawn at x = 280, flush against the right edge.
		if (topleftX < -after.getWidth() + WIDTH) {
			topleftX = -after.getWidth() + WIDTH;
		}
		if (topleftY > 0) {
			topleftY = 0;
		}
		if (topleftY < -after.getHeight() + HEIGHT) {
			topleftY = -after.getHeight() + HEIGHT;
		}

		g.drawImage(after, topleftX, topleftY, this);

		before = Main.p.getAvatar();
		after = new BufferedImage(before.getWidth() * Main.ZOOM, before.getHeight() * Main.ZOOM, BufferedImage.TYPE_INT_ARGB);
		after = scaleOp.filter(before, after);

		Font f = new Font("SansSerif", Font.PLAIN, 18);
		g.setFont(f);
		g.setColor(Color.BLACK);
		FontMetrics metrics = g.getFontMetrics(f);

		// Subtracting half the avatar's width and its full height puts the location at the
		// avatar's bottom centre.
		double px = (topleftX + Main.p.getLocation().getX() * 16 * Main.ZOOM) - after.getWidth() / 2;
		double py = (topleftY + Main.p.getLocation().getY() * 16 * Main.ZOOM) - after.getHeight();

		g.drawImage(after, (int) px, (int) py, this);
		// The name is centred over the avatar using the font's measured width and drawn 10 pixels
		// above its top.
		g.drawString(Main.p.getName(), (int) px + after.getWidth() / 2 - metrics.stringWidth(Main.p.getName()) / 2, (int) py - 10);

		// The other entries are drawn after Main.p, so they cover it where they overlap.
		for (Player alle : Main.getPlayers()) {
			before = alle.getAvatar();
			after = new BufferedImage(before.getWidth() * Main.ZOOM, before.getHeight() * Main.ZOOM, BufferedImage.TYPE_INT_ARGB);
			after = scaleOp.filter(before, after);

			px = (topleftX + alle.getLocation().getX() * 16 * Main.ZOOM) - after.getWidth() / 2;
			py = (topleftY + alle.getLocation().getY() * 16 * Main.ZOOM) - after.getHeight();

			g.drawImage(after, (int) px, (int) py, this);
			g.drawString(alle.getName(), (int) px + after.getWidth() / 2 - metrics.stringWidth(alle.getName()) / 2, (int) py - 10);

		}

	}

}
