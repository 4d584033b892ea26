/*
 * Keeps a static CPU-speed flag that AutoTrain.onExit reads to fire skills on every call. toggle
 * flips and saves the flag when a press and a release both land in the 30 by 20 box at 160,0.
 * render draws the "CPU" label in an active or inactive style, plus two notice lines while the
 * mode is on.
 */
package unnamed;

public class CpuSpeedToggle {
	
	// Static instance
	public static CpuSpeedToggle instance;
	
	// Fields
	public int cpuLoad = 70;
	public static boolean cpuSpeedMode = false;
	public int textX = 10;
	
	public static CpuSpeedToggle getInstance() {
		if (instance == null) {
			instance = new CpuSpeedToggle();
		}
		return instance;
	}

	public static CpuSpeedToggle getSharedInstance() {
		return getInstance();
	}
	
	public void toggle() {
		// Toggle CPU speed mode on button press
		if (Game.isPointerInside(160, 0, 30, 20) && Game.pointerPressed && Game.pointerReleased) {
			cpuSpeedMode = !cpuSpeedMode;
			saveSettings();
			// Clearing the pointer stops the same press from toggling again.
			Game.clearPointer();
		}
	}
	
	public void render(DrawSurface surface) {
		// Draw CPU label with toggle state
		if (cpuSpeedMode) {
			TextRenderer.activeText.draw(surface, "CPU", 165, 3, 0, TextRenderer.font);
		} else {
			TextRenderer.inactiveText.draw(surface, "CPU", 165, 3, 0, TextRenderer.font);
		}
		
		// Display info when mode is enabled
		if (cpuSpeedMode) {
			TextRenderer.note.draw(surface, "Đã bật chức năng treo game, giảm CPU", textX, 80, 0, TextRenderer.anchor);
			TextRenderer.note.draw(surface, "ấn lần nữa để tắt", textX, 90, 0, TextRenderer.anchor);
		}
	}
	
	public static void loadSettings() {
		try {
			// Any load error is printed and the flag keeps its current value.
			cpuSpeedMode = Prefs.getBoolean("CpuIsSpeed", false);
		} catch (Exception e) {
			System.err.println("[Cpu] Load error: " + e.getMessage());
		}
	}
	
	// Save settings
	private void saveSettings() {
		Prefs.putBoolean("CpuIsSpeed", cpuSpeedMode);
	}
}
