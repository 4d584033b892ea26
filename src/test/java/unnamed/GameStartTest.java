/*
 * Boots the game through GameHarness, then checks by reflection that ModManager holds 13 modules
 * and that one painted frame shows the HUD's map line and position line. TextRecorder extends
 * MicroEmulator's J2SE display graphics so that every drawString text is kept in a list while
 * still being drawn. paintedText paints Game.gameCanvas once into a fresh screen-sized image and
 * returns that list. The order matters: start must run before frames, and a frame must run before
 * painting, so that the canvas has state to show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** The program's start: MicroEmulator runs main.GameMidlet against the stand-in server. */
public class GameStartTest {
    /** Keeps the text a frame draws. */
    static class TextRecorder extends J2SEDisplayGraphics {
        final Vector texts = new Vector();

        TextRecorder(J2SEMutableImage image) {
            // The image's AWT graphics is clipped to the image bounds before the superclass
            // receives it. This is done in a static helper because nothing may run before the
            // super call in a constructor.
            super(clipped((Graphics2D) image.getImage().getGraphics(), image), image);
        }

        static Graphics2D clipped(Graphics2D g, J2SEMutableImage image) {
            g.setClip(0, 0, image.getWidth(), image.getHeight());
            return g;
        }

        public void drawString(String s, int x, int y, int anchor) {
            texts.addElement(s);
            super.drawString(s, x, y, anchor);
        }
    }

    /** Paints one frame of the canvas as the emulator does and returns its text. */
    static Vector paintedText() {
        TextRecorder frame = new TextRecorder(new J2SEMutableImage(Screen.width, Screen.height));
        Game.gameCanvas.paint(frame);
        return frame.texts;
    }

    @Test
    public void startRegistersTheModulesAndTheFirstGameFrameDrawsTheHud() throws Exception {
        GameHarness.start();
        Field modules = ModManager.class.getDeclaredField("modules");
        modules.setAccessible(true);
        // modules is private, so it is read reflectively.
        assertEquals(13, ((ObjectList) modules.get(ModManager.getInstance())).size());

        GameHarness.frames(1);
        String text = paintedText().toString();
        // For example, map 5 in zone 0 gives "[5] <map name> [K0]".
        String mapLine = "[" + TileMap.mapId + "] " + TileMap.mapNames[TileMap.mapId] + " [K" + TileMap.zoneId + "]";
        assertTrue(text, text.contains(mapLine));
        assertTrue(text, text.contains("X: " + Player.getMe().x + " - Y: " + Player.getMe().y + " Ram: "));
    }
}
