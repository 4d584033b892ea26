package unnamed;

/**
 * Singleton HUD feature: draws the overlay each frame, handles mod hotkeys and menus, and keeps
 * the persisted settings. The constructor is private, so get it through getInstance() or obtain().
 */
public class HudMenu extends Feature implements ActionHandler, InputListener {

	private static HudMenu instance;

	/**
	 * Created lazily on the first call; later calls return the same object.
	 */
	public static HudMenu getInstance() {
		if (instance == null) instance = new HudMenu();
		return instance;
	}

	public static HudMenu obtain() {
		return getInstance();
	}

	public static HudMenu getSharedInstance() {
		return getInstance();
	}

	private TaskScheduler scheduler = new TaskScheduler();
	public int pending = 0;

	public int hudAlpha = 0;
	private int frameCounter = 0;
	private long lastFrameTime = 1000L;
	private int fps = 0;
	private int graphicsLevel;

	public int gameSpeed = 20;
	public int moveSpeed = 5;

	public boolean blinking;
	public ItemList targetList = new ItemList("");
	public boolean showPlayerInfo = false;
	private boolean showSkhInfo = false;
	public boolean targetLocked = false;
	private Player lockedTarget = null;
	private Monster lockedMonster = null;
	public int blinkTimer = 0;
	public boolean showDiscipleInfo;
	public boolean showMasterInfo;

	public boolean removePlayers = false;

	private HudMenu() {}

	/**
	 * Settings are loaded before the tasks are scheduled, so the first task run already sees the
	 * stored values.
	 */
	@Override
	protected void onEnter() {
		loadSettings();
		scheduler.addTask(new FlushTask(this, 100));
		scheduler.addTask(new TickTask(this, 100));
		scheduler.addTask(new RespawnTask(this, 1000));
		activate();
	}

	/**
	 * Runs the tasks once more and pushes moveSpeed to the player, but only while a player exists.
	 */
	@Override
	protected void onExit() {
		Player player = Player.getMe();
		if (player != null) {
			scheduler.runTasks();
			updateFps();
			player.moveSpeed = moveSpeed;
		}
	}

	@Override
	protected void onPause() {}

	@Override
	protected void onResume() {}

	/**
	 * Rebuilds targetList from GameState.characters using the same name and flag filter as draw()
	 * and drawPlayerList(); keep the three in step. A null character list leaves the old list
	 * untouched.
	 */
	final void refreshTargets() {
		if (GameState.characters != null) {
			targetList.removeAllElements();
			for (int i = 0; i < GameState.characters.size(); i++) {
				Player player = (Player) GameState.characters.elementAt(i);
				if (player.name != null && !player.name.equals("")
						&& !player.isHidden
						&& !player.isSpecial && !player.name.startsWith("#")
						&& !player.name.startsWith("$") && !player.name.equals("Trọng tài")) {
					targetList.addElement(player);
				}
			}
		}
	}

	public void updateFps() {
		computeFps();
	}

	/**
	 * Static, so uptime counts from class load, not from onEnter().
	 */
	private static long startTime = Clock.now();

	public void draw(DrawSurface surface) {
		// Any exception ends the rest of this frame's HUD silently, so a failure early on hides
		// everything drawn after it.
		try {
			Player player = Player.getMe();
			if (player == null) return;
			// The figure is counted once a frame, in the per-frame hook (updateFps()).
			Fonts.highlight.drawString(surface, "" + fps, 0, 0, 0, Fonts.textStyle);
			CpuSpeedToggle.getInstance().render(surface);
			AutoPickupModule.getSharedInstance().drawRadius(surface);
			if (blinking) {
				// Counts down once per drawn frame. The highlight is still drawn on the frame the
				// timer reaches zero.
				blinkTimer--;
				if (blinkTimer <= 0) blinking = false;
				int x = Screen.width - GameState.modIcon.getWidth() - 10;
				int y = Screen.height / 2 + 25;
				surface.drawImage(Icons.highlight, x - 10, y - 10, 0);
			}
			BossAnnouncement.renderBossList(surface);
			// Bounds check on mapId keeps an unknown map from indexing past mapNames.
			if (!CpuSpeedToggle.cpuSpeedMode && TileMap.mapId >= 0 && TileMap.mapId < TileMap.mapNames.length) {
				String s = "[" + TileMap.mapId + "] " + TileMap.mapNames[TileMap.mapId] + " [K" + TileMap.zoneId + "]";
				Fonts.mapInfo.drawString(surface, s, 10, 80, 0, Fonts.headingStyle);
				long now = Clock.now();
				// clock shown in UTC+7
				long hours = (now / 1000 / 60 / 60 + 7) % 24;
				long minutes = (now / 1000 / 60) % 60;
				String clock = String.format("%02d:%02d", hours, minutes);
				// Example: 125 minutes of uptime gives upHours 2 and upRest 5, shown as "2h5m".
				long upMinutes = (now - startTime) / 1000 / 60;
				long upHours = upMinutes / 60;
				long upRest = upMinutes % 60;
				String upText = upHours + "h" + upRest + "m";
				String timeLine = "Time: " + clock + " Up: " + upText;
				Fonts.small.drawString(surface, timeLine, 10, 90, 0, Fonts.textStyle);
				long freeMb = Runtime.getRuntime().freeMemory() / 1024 / 1024;
				// Used heap is total minus free, each rounded down to whole megabytes separately.
				long ramMb = Runtime.getRuntime().totalMemory() / 1024 / 1024 - freeMb;
				String posLine = "X: " + player.x + " - Y: " + player.y + " Ram: " + ramMb + "Mb";
				Fonts.small.drawString(surface, posLine, 10, 100, 0, Fonts.textStyle);
			}
			if (showPlayerInfo) drawPlayerList(surface);
			if (targetLocked && (lockedTarget != null || lockedMonster != null)) {
				surface.setColor(0xFF0000);
				if (lockedTarget != null) {
					surface.drawLine(Player.getMe().x - GameState.cameraX, Player.getMe().y - GameState.cameraY, lockedTarget.x - GameState.cameraX, lockedTarget.y - GameState.cameraY);
				} else if (lockedMonster != null) {
					surface.drawLine(Player.getMe().x - GameState.cameraX, Player.getMe().y - GameState.cameraY, lockedMonster.x - GameState.cameraX, lockedMonster.y - GameState.cameraY);
				}
			}
			if (!Screen.dialogPanel.isShowing && !ChatBox.getInstance().isShown && !Screen.panel.isShowing) {
				if (!Player.getMe().dead && GameState.quickSlotMode == 1 && Player.getMe().quickSlots.count > 1) QuickSlotBar.paint(surface);
				// This rectangle must match the hit test in onAvatarClick().
				int iconX = Screen.width - GameState.modIcon.getWidth();
				int iconY = Screen.height - 125;
				surface.drawRegion(GameState.modIcon, 0, 0, GameState.modIcon.getWidth(), GameState.modIcon.getHeight(), 2, iconX, iconY, 0);
				if (Screen.isPointerInside(iconX, iconY, GameState.modIcon.getWidth(), GameState.modIcon.getHeight()) && Screen.pointerDown) {
					surface.drawImage(Icons.highlight, iconX - 5, iconY, 0);
				}
			}
			// Same visibility filter as refreshTargets().
			Player target = Player.getMe().focusedCharacter;
			if (target != null && !target.isHidden && !target.isSpecial && target.name != null
					&& !target.name.equals("") && !target.name.startsWith("#")
					&& !target.name.startsWith("$") && !target.name.equals("Trọng tài")) {
				drawTargetInfo(surface, target);
			}
			if (showDiscipleInfo || showMasterInfo) drawInfoPanels(surface);
			// The set panel is drawn only when neither character panel is on, because they share
			// the left column.
			if (showSkhInfo && (!showDiscipleInfo && !showMasterInfo)) drawSkhInfo(surface);
		} catch (Exception e) {}
	}

	/**
	 * Master panel at x 20. The disciple panel moves to x 135 when both are on, otherwise it takes
	 * x 20.
	 */
	private void drawInfoPanels(DrawSurface surface) {
		int panelY = 160;
		int colX = 10;
		int rowStep = 10;
		if (showMasterInfo) drawCharacterInfo(surface, Player.getMe(), "-- SƯ PHỤ --", 10 + colX, panelY, rowStep, true);
		if (showDiscipleInfo) {
			// Asks for fresh pet data only on every 15th frame, not on every draw.
			if (GameCanvas.tick % 15 == 0) PacketSender.getInstance().requestPetInfo();
			int startX = showMasterInfo ? 125 : 10;
			drawCharacterInfo(surface, Player.getPet(), "-- ĐỆ TỬ --", startX + colX, panelY, rowStep, false);
		}
	}

	/**
	 * Draws a title and then one line every step pixels. Only the master shows gold and the
	 * training line; the disciple shows armor instead.
	 */
	private void drawCharacterInfo(DrawSurface surface, Player player, String title, int x, int y,
									int step, boolean isMaster) {
		Fonts.title.drawString(surface, title, x, y, 0, Fonts.headingStyle);
		int powerY = y + step;
		drawText(surface, "SM: " + NumberText.format(player.power), x, powerY);
		int potentialY = powerY + step;
		drawText(surface, "TN: " + NumberText.format(player.potential), x, potentialY);
		int hpY = potentialY + step;
		int hpPercent = percentOf(player.hp, player.maxHp);
		drawText(surface, "HP: " + NumberText.format(player.hp) + "(" + hpPercent + "%)", x, hpY);
		int kiY = hpY + step;
		int kiPercent = percentOf(player.mp, player.maxMp);
		drawText(surface, "KI: " + NumberText.format(player.mp) + "(" + kiPercent + "%)", x, kiY);
		int sdY = kiY + step;
		drawText(surface, "SD: " + NumberText.format(player.damage), x, sdY);
		int goldY = sdY + step;
		if (isMaster) {
			drawText(surface, "Vàng: " + NumberText.format(player.gold), x, goldY);
			int trainY = goldY + step;
			if (AutoTrain.getSharedInstance().enabled) {
				drawGoldTrain(surface, x, trainY);
			}
		} else {
			drawText(surface, "Giáp: " + NumberText.format(player.armor), x, goldY);
		}
	}

	private void drawText(DrawSurface surface, String text, int x, int y) {
		Fonts.small.drawString(surface, text, x, y, 0, Fonts.textStyle);
	}

	private void drawGoldTrain(DrawSurface surface, int x, int y) {
		long gold = AutoTrain.getSharedInstance().getGoldGained();
		long elapsed = AutoTrain.getSharedInstance().getElapsedTime();
		// Scales the gain to an hourly rate, with elapsed taken as milliseconds. Zero elapsed
		// gives 0 rather than dividing by zero.
		String rate = formatRate(elapsed > 0 ? gold * 3600000L / elapsed : 0);
		drawText(surface, "GoldTrain: +" + NumberText.format(gold) + "  " + rate, x, y);
	}

	/**
	 * Example: 50,000 gained over 600,000 ms gives 300,000, shown as "300K/h". Rates below 1,000
	 * show "0K/h", and 2,500,000 shows "2M/h".
	 */
	private String formatRate(long value) {
		if (value >= 1000000) {
			return (value / 1000000) + "M/h";
		}
		return (value / 1000) + "K/h";
	}

	/**
	 * Sums set pieces across body, bag and box. Each array holds counts by item type 0 to 4,
	 * printed in that order. The row labels per race must stay aligned with the branches in
	 * tallySetPieces().
	 */
	private void drawSkhInfo(DrawSurface surface) {
		Player player = Player.getMe();
		if (player != null && player.bodyItems != null && player.items != null
				&& player.boxItems != null) {
			int x = 10;
			int y = 135;
			int step = 10;
			int[] set1Counts = new int[5];
			int[] set2Counts = new int[5];
			int[] set3Counts = new int[5];
			int[] set4Counts = new int[5];
			int[] set5Counts = new int[5];
			tallySetPieces(Player.getMe().bodyItems, set1Counts, set2Counts, set3Counts,
					set4Counts, set5Counts);
			tallySetPieces(Player.getMe().items, set1Counts, set2Counts, set3Counts,
					set4Counts, set5Counts);
			tallySetPieces(Player.getMe().boxItems, set1Counts, set2Counts, set3Counts,
					set4Counts, set5Counts);
			Fonts.title.drawString(surface, "-- THÔNG TIN SKH --", x, y, 0, Fonts.headingStyle);
			int row1 = y + step + 2;
			if (Player.getMe().getRaceName().equals("TĐ")) {
				Fonts.small.drawString(surface, "Songoku: [" + set1Counts[0] + ", " + set1Counts[1] + ", " + set1Counts[2]
								+ ", " + set1Counts[3] + ", " + set1Counts[4] + "]", x, row1, 0, Fonts.textStyle);
				int row2 = row1 + step;
				Fonts.small.drawString(surface, "Kaioken: [" + set2Counts[0] + ", " + set2Counts[1] + ", " + set2Counts[2]
								+ ", " + set2Counts[3] + ", " + set2Counts[4] + "]", x, row2, 0, Fonts.textStyle);
				int row3 = row2 + step;
				Fonts.small.drawString(surface, "Tenshinhan: [" + set3Counts[0] + ", " + set3Counts[1] + ", " + set3Counts[2]
								+ ", " + set3Counts[3] + ", " + set3Counts[4] + "]", x, row3, 0, Fonts.textStyle);
				int row4 = row3 + step;
				Fonts.small.drawString(surface, "Gohan: [" + set4Counts[0] + ", " + set4Counts[1] + ", " + set4Counts[2]
								+ ", " + set4Counts[3] + ", " + set4Counts[4] + "]", x, row4, 0, Fonts.textStyle);
				Fonts.small.drawString(surface, "Kirin: [" + set5Counts[0] + ", " + set5Counts[1] + ", " + set5Counts[2]
								+ ", " + set5Counts[3] + ", " + set5Counts[4] + "]", x, row4 + step, 0, Fonts.textStyle);
			} else if (Player.getMe().getRaceName().equals("XD")) {
				Fonts.small.drawString(surface, "Kakalot: [" + set1Counts[0] + ", " + set1Counts[1] + ", " + set1Counts[2]
								+ ", " + set1Counts[3] + ", " + set1Counts[4] + "]", x, row1, 0, Fonts.textStyle);
				int row2 = row1 + step;
				Fonts.small.drawString(surface, "Ca Đíc: [" + set2Counts[0] + ", " + set2Counts[1] + ", " + set2Counts[2]
								+ ", " + set2Counts[3] + ", " + set2Counts[4] + "]", x, row2, 0, Fonts.textStyle);
				int row3 = row2 + step;
				Fonts.small.drawString(surface, "Cađic M: [" + set3Counts[0] + ", " + set3Counts[1] + ", " + set3Counts[2]
								+ ", " + set3Counts[3] + ", " + set3Counts[4] + "]", x, row3, 0, Fonts.textStyle);
				int row4 = row3 + step;
				Fonts.small.drawString(surface, "Gohan: [" + set4Counts[0] + ", " + set4Counts[1] + ", " + set4Counts[2]
								+ ", " + set4Counts[3] + ", " + set4Counts[4] + "]", x, row4, 0, Fonts.textStyle);
				Fonts.small.drawString(surface, "Nappa: [" + set5Counts[0] + ", " + set5Counts[1] + ", " + set5Counts[2]
								+ ", " + set5Counts[3] + ", " + set5Counts[4] + "]", x, row4 + step, 0, Fonts.textStyle);
			} else {
				Fonts.small.drawString(surface, "Picolo: [" + set1Counts[0] + ", " + set1Counts[1] + ", " + set1Counts[2]
								+ ", " + set1Counts[3] + ", " + set1Counts[4] + "]", x, row1, 0, Fonts.textStyle);
				int row2 = row1 + step;
				Fonts.small.drawString(surface, "Daimao: [" + set2Counts[0] + ", " + set2Counts[1] + ", " + set2Counts[2]
								+ ", " + set2Counts[3] + ", " + set2Counts[4] + "]", x, row2, 0, Fonts.textStyle);
				int row3 = row2 + step;
				Fonts.small.drawString(surface, "Ốc tiêu: [" + set3Counts[0] + ", " + set3Counts[1] + ", " + set3Counts[2]
								+ ", " + set3Counts[3] + ", " + set3Counts[4] + "]", x, row3, 0, Fonts.textStyle);
				int row4 = row3 + step;
				Fonts.small.drawString(surface, "Gohan: [" + set4Counts[0] + ", " + set4Counts[1] + ", " + set4Counts[2]
								+ ", " + set4Counts[3] + ", " + set4Counts[4] + "]", x, row4, 0, Fonts.textStyle);
				Fonts.small.drawString(surface, "Nail: [" + set5Counts[0] + ", " + set5Counts[1] + ", " + set5Counts[2] + ", "
								+ set5Counts[3] + ", " + set5Counts[4] + "]", x, row4 + step, 0, Fonts.textStyle);
			}
		}
	}

	/**
	 * For each item, the first set whose name starts either option 1 or option 2 wins, so an item
	 * counts toward one set at most. Types above 4 are skipped. A null entry, short options array
	 * or negative type only skips that item, via the per-item catch.
	 */
	private static void tallySetPieces(Item[] items, int[] set1Counts, int[] set2Counts,
					int[] set3Counts, int[] set4Counts, int[] set5Counts) {
		if (Player.getMe().getRaceName().equals("TĐ")) {
			for (int i = 0; i < items.length; i++) {
				Item item = items[i];
				try {
					if (item != null && item.options[1] != null && item.options[2] != null
							&& item.info.type <= 4) {
						if (item.options[1].template.name.startsWith("Set Sôngôku")
								|| item.options[2].template.name.startsWith("Set Sôngôku")) {
							countPiece(set1Counts, item);
						} else if (item.options[1].template.name.startsWith("Set Thần Vũ Trụ")
								|| item.options[2].template.name.startsWith("Set Thần Vũ Trụ")) {
							countPiece(set2Counts, item);
						} else if (item.options[1].template.name.startsWith("Set Thên")
								|| item.options[2].template.name.startsWith("Set Thên")) {
							countPiece(set3Counts, item);
						} else if (item.options[1].template.name.startsWith("Set Gohan")
								|| item.options[2].template.name.startsWith("Set Gohan")) {
							countPiece(set4Counts, item);
						} else if (item.options[1].template.name.startsWith("Set Kirin")
								|| item.options[2].template.name.startsWith("Set Kirin")) {
							countPiece(set5Counts, item);
						}
					}
				} catch (Exception e) {}
			}
		} else if (Player.getMe().getRaceName().equals("XD")) {
			for (int i = 0; i < items.length; i++) {
				Item item = items[i];
				try {
					if (item != null && item.options[1] != null && item.options[2] != null
							&& item.info.type <= 4) {
						if (item.options[1].template.name.startsWith("Set Kakarot")
								|| item.options[2].template.name.startsWith("Set Kakarot")) {
							countPiece(set1Counts, item);
						} else if (item.options[1].template.name.startsWith("Set Ca Đíc")
								|| item.options[2].template.name.startsWith("Set Ca Đíc")) {
							countPiece(set2Counts, item);
						} else if (item.options[1].template.name.startsWith("Set Cađic M")
								|| item.options[2].template.name.startsWith("Set Cađic M")) {
							countPiece(set3Counts, item);
						} else if (item.options[1].template.name.startsWith("Set Gohan")
								|| item.options[2].template.name.startsWith("Set Gohan")) {
							countPiece(set4Counts, item);
						} else if (item.options[1].template.name.startsWith("Set Nappa")
								|| item.options[2].template.name.startsWith("Set Nappa")) {
							countPiece(set5Counts, item);
						}
					}
				} catch (Exception e) {}
			}
		} else {
			for (int i = 0; i < items.length; i++) {
				Item item = items[i];
				try {
					if (item != null && item.options[1] != null && item.options[2] != null
							&& item.info.type <= 4) {
						if (item.options[1].template.name.startsWith("Set Picolo")
								|| item.options[2].template.name.startsWith("Set Picolo")) {
							countPiece(set1Counts, item);
						} else if (item.options[1].template.name.startsWith("Set Pikkoro Daimao")
								|| item.options[2].template.name.startsWith("Set Pikkoro Daimao")) {
							countPiece(set2Counts, item);
						} else if (item.options[1].template.name.startsWith("Set Ốc tiêu")
								|| item.options[2].template.name.startsWith("Set Ốc tiêu")) {
							countPiece(set3Counts, item);
						} else if (item.options[1].template.name.startsWith("Set Gohan")
								|| item.options[2].template.name.startsWith("Set Gohan")) {
							countPiece(set4Counts, item);
						} else if (item.options[1].template.name.startsWith("Set Nail chiến binh")
								|| item.options[2].template.name.startsWith("Set Nail chiến binh")) {
							countPiece(set5Counts, item);
						}
					}
				} catch (Exception e) {}
			}
		}
	}

	private static void countPiece(int[] counts, Item item) {
		// Index is the item type, so the caller must guarantee 0 to 4.
		counts[item.info.type]++;
	}

	/**
	 * Zero total gives 0. Example: hp 750 of 3000 gives 25.
	 */
	private int percentOf(long value, long total) {
		return total == 0 ? 0 : (int) (value * 100 / total);
	}

	/**
	 * Recomputes only after at least 500 ms and returns the last value in between. Example: 31
	 * frames in 520 ms gives 31 * 1000 / 520 + 0.5 = 60.1, rounded down to 60. lastFrameTime
	 * starts at 1000, so the first window spans almost the whole clock value and reports 0.
	 */
	public int computeFps() {
		frameCounter++;
		long now = Clock.now();
		long elapsed = now - lastFrameTime;
		if (elapsed >= 500) {
			fps = (int) (frameCounter * 1000.0 / elapsed + 0.5);
			frameCounter = 0;
			lastFrameTime = now;
		}
		return fps;
	}

	/**
	 * Prints the name with hp and max hp, then one line per active status, stacking downward by
	 * step pixels from y 60.
	 */
	private void drawTargetInfo(DrawSurface surface, Player player) {
		if (showPlayerInfo) {
			String title = player.name + " ["
					+ NumberText.format(player.hp) + "/"
					+ NumberText.format(player.maxHp) + "]";
			Fonts.emphasis.drawString(surface, title, Screen.width / 2, 43, 2, Fonts.textStyle);
			int y = 60;
			int step = 10;
			if (player.isBlinded) {
				Fonts.emphasis.drawString(surface, "Bị TDHS: " + player.blindSeconds + " giây",
						Screen.width / 2, y, 2, Fonts.textStyle);
				y += step;
			}
			if (player.state == 3) {
				Fonts.emphasis.drawString(surface, "Đang kinh công", Screen.width / 2, y, 2, Fonts.textStyle);
				y += step;
			}
			if (player.hasShield) {
				Fonts.emphasis.drawString(surface, "Đang khiên năng lượng", Screen.width / 2, y, 2, Fonts.textStyle);
				y += step;
			}
			if (player.monkeyState == 1) {
				Fonts.emphasis.drawString(surface, "Đang biến khỉ", Screen.width / 2, y, 2, Fonts.textStyle);
				y += step;
			}
			if (player.isHypnotized) {
				Fonts.emphasis.drawString(surface, "Bị thôi miên", Screen.width / 2, y, 2, Fonts.textStyle);
				y += step;
			}
			if (player.bindState != 0) {
				Fonts.emphasis.drawString(surface, "Bị trói", Screen.width / 2, y, 2, Fonts.textStyle);
				y += step;
			}
			if (player.isStunned) {
				Fonts.emphasis.drawString(surface, "Bị choáng", Screen.width / 2, y, 2, Fonts.textStyle);
			}
		}
	}

	public void drawFlagIcon(DrawSurface surface, Player player, int rowY, int index) {
		// A flagType of 0 or -1 is treated as no flag, as in drawPlayerList().
		if (player.flagType != 0 && player.flagType != -1) {
			int iconX = Screen.width - 21;
			EffectPainter.paint(surface, player.flagIcon, iconX, rowY, 0, 0);
		}
	}

	/**
	 * Reads Screen.keyCode, not the key argument. Always returns true, so every key counts as
	 * handled even when none matched.
	 */
	public boolean handleKey(int key) {
		if (Screen.keyCode == KeyCodes.getInstance().autoAttackKey) {
			AutoSkill.getSharedInstance().autoAttack = !AutoSkill.getSharedInstance().autoAttack;
			GameState.notifier.show("Tự Đánh: "
					+ (AutoSkill.getSharedInstance().autoAttack ? "Bật" : "Tắt"), 0);
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().trainMenuKey) {
			HotkeyActions.openTrainMenu();
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().lowGraphicsKey) {
			HotkeyActions.toggleLowGraphics();
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().bossMenuKey) {
			HotkeyActions.openBossMenu();
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().mainMenuKey) {
			showMainMenu();
			Screen.panel.update();
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().quickRequestKey) {
			PacketSender.getInstance().sendQuickRequest();
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().ticketKey) {
			GameActions.useItemById(521);
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().refreshKey) {
			Screen.panel.reset();
			Screen.panel.update();
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().flagKey) {
			// Only requests the change; the notice is shown before the server confirms it.
			if (Player.getMe().flagType == 0) {
				PacketSender.getInstance().changeFlag((byte) 1, (byte) 8);
				GameState.notifier.show("Đã gửi yêu cầu bật cờ đen", 0);
			} else {
				PacketSender.getInstance().changeFlag((byte) 1, (byte) 0);
				GameState.notifier.show("Đã gửi yêu cầu tắt cờ", 0);
			}
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().lockKey) {
			obtain().toggleLock();
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().tradeKey) {
			if (Player.getMe().focusedCharacter == null) {
				GameState.notifier.show("Vui Lòng Chọn Mục Tiêu!", 0);
			} else {
				PacketSender.getInstance().inviteTrade((byte) 0,
						Player.getMe().focusedCharacter.charId, (byte) -1, -1);
				GameState.notifier.show("Đã Gửi Lời Mời Giao Dịch Đến: "
						+ Player.getMe().focusedCharacter.name, 0);
			}
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().earringKey) {
			byte slot = GameActions.findSlotOf(new short[]{1884, 921, 454});
			if (slot == -1) GameState.notifier.show("Không tìm thấy bông tai", 0);
			 else PacketSender.getInstance().sendItemUse((byte) 0, (byte) 1, slot, (short) -1);
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().commandKey) {
			PacketSender.getInstance().sendCommand((byte) 0, -1);
			return true;
		} else if (Screen.keyCode == KeyCodes.getInstance().capsuleKey) {
			byte slot = GameActions.findSlotOf(new short[]{194, 193});
			if (slot == -1) GameState.notifier.show("Không tìm thấy capsule", 0);
			 else PacketSender.getInstance().sendItemUse((byte) 0, (byte) 1, slot, (short) -1);
			return true;
		}
		return true;
	}

	/**
	 * Hit rows must line up with drawPlayerList(): both start at 150 and advance 11 pixels (9 + 2)
	 * per row. The hit box starts 157 pixels from the right edge and is 152 pixels wide.
	 */
	public void selectTarget() {
		if (showPlayerInfo) {
			int rowY = 150;
			int rightOffset = 157;
			int rowHeight = 9;
			int rowX = Screen.width - rightOffset;
			int size = targetList.size();
			for (int i = 0; i < size; i++) {
				Player player = (Player) targetList.elementAt(i);
				if (player != null) {
					if (Screen.isPointerInside(rowX, rowY + 2, rightOffset - 5, rowHeight)) {
						Player self = Player.getMe();
						// tapping the already focused target walks to it
						if (self.focusedCharacter != null && self.focusedCharacter == player) {
							MoveHelper.moveTo(player.x, player.y);
							self.moveTarget = null;
						} else {
							self.focusedMonster = null;
							self.focusedNpc = null;
							self.focusedItem = null;
							self.focusedCharacter = player;
						}
						// Clearing the pointer after a hit keeps the same tap from being handled
						// again this frame.
						SelectionFeedback.play();
						Screen.clearPointer();
						return;
					}
					rowY += rowHeight + 2;
				}
			}
		}
	}

	/**
	 * The selected row is red, other real players are yellow, high-hp non-players go in emphasis
	 * when in range, and the rest are small. The selection is matched by name, not by object.
	 */
	public void drawPlayerList(DrawSurface surface) {
		if (showPlayerInfo) {
			int y = 150;
			int rowHeight = 9;
			int rowX = Screen.width - 5;
			int size = targetList.size();
			Player self = Player.getMe();
			Player selected = self.focusedCharacter;
			int selfX = self.x - GameState.cameraX;
			int selfY = self.y - GameState.cameraY;
			boolean safeZone = GameActions.isInLevelRange();
			for (int i = 0; i < size; i++) {
				Player other = (Player) targetList.elementAt(i);
				if (other == null) continue;
				if (other.name != null && !other.name.equals("")
						&& !other.isHidden && !other.isSpecial && !other.name.startsWith("#")
						&& !other.name.startsWith("$") && !other.name.equals("Trọng tài")) {
					boolean isPlayer = GameActions.isPlayerName(other);
					// Set when the entry carries a flag; it decides the padding and the icon.
					boolean hasFlag = other.flagType != 0 && other.flagType != -1;
					StringBuffer buffer = new StringBuffer();
					// Numbers use the list index plus one, so skipped entries leave gaps.
					buffer.append(i + 1).append(". ").append(other.name)
							.append(" [").append(NumberText.format(other.hp));
					if (!isPlayer) buffer.append(" - ").append(other.getRaceName());
					// leave room for the flag icon
					if (hasFlag) buffer.append("     ");
					buffer.append("]");
					String line = buffer.toString();
					int otherX = other.x - GameState.cameraX;
					int otherY = other.y - GameState.cameraY;
					if (selected != null && selected.name.equals(other.name)) {
						surface.setColor(0xD80000);
						surface.drawLine(selfX, selfY, otherX, otherY);
						Fonts.emphasis.drawString(surface, line, rowX, y, 1, Fonts.textStyle);
						if (hasFlag) drawFlagIcon(surface, other, y, i);
					} else if (isPlayer) {
						surface.setColor(0xF9FF4A);
						surface.drawLine(selfX, selfY, otherX, otherY);
						Fonts.highlight.drawString(surface, line, rowX, y, 1, Fonts.textStyle);
						if (hasFlag) drawFlagIcon(surface, other, y, i);
					} else if (other.maxHp > 100000000L
							&& other.hp > 0 && safeZone) {
						Fonts.emphasis.drawString(surface, line, rowX, y, 1);
						if (hasFlag) drawFlagIcon(surface, other, y, i);
					} else {
						Fonts.small.drawString(surface, line, rowX, y, 1, Fonts.textStyle);
						if (hasFlag) drawFlagIcon(surface, other, y, i);
					}
					y += rowHeight + 2;
				}
			}
		}
	}

	/**
	 * Does nothing while graphics reduction is on, or when neither a character nor a monster is
	 * focused. Locking captures both focus fields, so either may be null. Unlocking also clears
	 * every focus field.
	 */
	public void toggleLock() {
		if (!GraphicsReducer.isEnabled() && (Player.getMe().focusedCharacter != null || Player.getMe().focusedMonster != null)) {
			targetLocked = !targetLocked;
			if (targetLocked) {
				lockedTarget = Player.getMe().focusedCharacter;
				lockedMonster = Player.getMe().focusedMonster;
				GameState.notifier.show("Khóa mục tiêu: Bật", 0);
			} else {
				lockedTarget = null;
				lockedMonster = null;
				Player.getMe().focusedCharacter = null;
				Player.getMe().focusedMonster = null;
				Player.getMe().focusedNpc = null;
				Player.getMe().focusedItem = null;
				GameState.notifier.show("Khóa mục tiêu: Tắt", 0);
			}
		}
	}

	/**
	 * Reapplies the lock each call. A locked player is preferred; a locked monster is the
	 * fallback. Targets are found by identity, so a new object for the same entity counts as gone.
	 */
	final void refreshLock() {
		if (targetLocked && Player.getMe() != null) {
			if (lockedTarget != null) {
				boolean found = false;
				for (int i = 0; i < GameState.characters.size(); i++) {
					Player player = (Player) GameState.characters.elementAt(i);
					// A player must both have hp above 0 and not be dead to keep the lock.
					if (player == lockedTarget && player.hp > 0 && !player.dead) {
						found = true;
						break;
					}
				}
				if (found) {
					Player.getMe().focusedCharacter = lockedTarget;
					Player.getMe().focusedMonster = null;
					Player.getMe().focusedNpc = null;
					Player.getMe().focusedItem = null;
					return;
				}
			}
			if (lockedMonster != null) {
				boolean found = false;
				for (int i = 0; i < GameState.monsters.size(); i++) {
					Monster monster = (Monster) GameState.monsters.elementAt(i);
					if (monster == lockedMonster && monster.hp > 0) {
						found = true;
						break;
					}
				}
				if (found) {
					Player.getMe().focusedMonster = lockedMonster;
					Player.getMe().focusedCharacter = null;
					Player.getMe().focusedNpc = null;
					Player.getMe().focusedItem = null;
					return;
				}
			}
			// locked target is gone or dead
			targetLocked = false;
			lockedTarget = null;
			lockedMonster = null;
			GameState.notifier.show("Khóa mục tiêu: Tắt", 0);
		}
	}

	/**
	 * Opens the main menu only when a tap is released inside the mod icon drawn by draw(). The
	 * pointer is cleared so the tap does not reach the game.
	 */
	public void onAvatarClick() {
		QuickSlotBar.update();
		if (Screen.isPointerInside(Screen.width - GameState.modIcon.getWidth(),
				Screen.height - 125, GameState.modIcon.getWidth(),
				GameState.modIcon.getHeight()) && Screen.pointerReleased && Screen.pointerPressed) {
			showMainMenu();
			Screen.panel.update();
			Screen.clearPointer();
		}
	}

	/**
	 * Walks backward so each removal does not shift entries not yet visited. Own player, own pet
	 * and typeId 31 are always kept.
	 */
	final void removeOthers() {
		if (GameState.characters != null) {
			for (int i = GameState.characters.size() - 1; i >= 0; i--) {
				Object entry = GameState.characters.elementAt(i);
				if (entry instanceof Player) {
					Player player = (Player) entry;
					// keeps self and own pet (whose id is the negated own id)
					if (player != null && player != Player.getMe() && player.charId != Player.getMe().charId * -1
							&& player.typeId != 31) {
						boolean remove = false;
						// With a non-empty allow list, everyone not on it is removed whatever
						// their mode. Without one, only mode 5 entries stay.
						if (BossAnnouncement.allowedNames.size() > 0) {
							remove = !BossAnnouncement.isAllowedChat(player.name);
						} else if (player.mode != 5) {
							remove = true;
						}
						if (remove) GameState.characters.removeElementAt(i);
					}
				}
			}
		}
	}

	/**
	 * Item ids here and in the other menus must match the cases in onMenuItem().
	 */
	public void showMainMenu() {
		MenuBuilder.getInstance().reset().setTitle("Main Mod")
				.addItem("Boss", "", 2, null)
				.addItem("Kỹ năng", "", 3, null)
				.addItem("Đậu thần", "", 4, null)
				.addItem("Tự nhặt", "", 5, null)
				.addItem("Tàn sát", "", 6, null)
				.addItem("Cài đặt", "", 9, null)
				.addItem("Thêm", "", 10, null).setListener(this).show();
	}

	public void showProMenu() {
		MenuBuilder.getInstance().reset().setTitle("Menu Pro")
				.addItem("Login", "", 20, null)
				.addItem("Up đệ", "", 21, null)
				.addItem("Auto item", "", 23, null)
				.addItem("SKH", "", 24, null)
				.addItem("Quay lại", "", 300, null).setListener(this).show();
	}

	public void showSettings() {
		MenuBuilder.getInstance().reset().setTitle("Setting")
				.addItem("Tốc độ game", "[" + gameSpeed + "ms]", 30, null)
				.addItem("Tốc độ chạy", "[" + moveSpeed + "s]", 31, null)
				.addItem("Delay Xmap", "[" + BattleState.xmapDelay + "ms]", 32, null)
				.addItem("Delay use capsule", "[" + BattleState.capsuleDelay + "ms]", 33, null)
				.addItem("Đồ hoạ thấp", GraphicsReducer.isEnabled() ? "Bật" : "Tắt", 35, null)
				.addItem("Thông tin đệ tử", showDiscipleInfo ? "Bật" : "Tắt", 36, null)
				.addItem("Thông tin sư phụ", showMasterInfo ? "Bật" : "Tắt", 37, null)
				.addItem("Thông báo boss", BossAnnouncement.enabled ? "Bật" : "Tắt", 38, null)
				.addItem("Thông tin player", showPlayerInfo ? "Bật" : "Tắt", 39, null)
				.addItem("Thông tin SKH", showSkhInfo ? "Bật" : "Tắt", 40, null)
				.addItem("Capsule bay", BattleState.useNormalCapsule ? "Bật" : "Tắt", 41, null)
				.addItem("Ăn đù gà", BattleState.eatChicken ? "Bật" : "Tắt", 42, null)
				.addItem("Xoá người", removePlayers ? "Bật" : "Tắt", 43, null)
				.addItem("Quay lại", "", 99, null).setListener(this).show();
	}

	/**
	 * Every toggle saves at once and reopens the settings menu, so the shown state is current.
	 * Items 99 and 300 both return to the main menu.
	 */
	@Override
	public void onMenuItem(int index, Object obj) {
		switch (index) {
			case 2: BossHunt.getSharedInstance().showMenu(); break;
			case 3: AutoSkill.getSharedInstance().showMenu(); break;
			case 4: PeanManager.getShared().showMenu(); break;
			case 5: AutoPickupModule.getSharedInstance().showMainMenu(); break;
			case 6: AutoTrain.getSharedInstance().showMenu(); break;
			case 9: showSettings(); break;
			case 10: showProMenu(); break;
			case 20: AutoOnOff.getShared().showMenu(); break;
			case 21: PetAutomation.getSharedInstance().showMenu(); break;
			case 23: AutoItemModule.getSharedInstance().showMenu(); break;
			case 24: AutoUseModule.getSharedInstance().showMainMenu(); break;
			case 30: openInputDialog("Nhập tốc độ game (5-100ms)", "Game Speed"); break;
			case 31: openInputDialog("Nhập tốc độ chạy (1-20)", "Move Speed"); break;
			case 32: openInputDialog("Nhập delay Xmap (500-3000ms)", "Delay Xmap"); break;
			case 33: openInputDialog("Nhập delay capsule (500-3000ms)", "Delay Capsule"); break;
			case 35:
				GraphicsReducer.setEnabled(!GraphicsReducer.isEnabled());
				showMessage("Đồ hoạ thấp: " + (GraphicsReducer.isEnabled() ? "Bật" : "Tắt"));
				saveSettings();
				showSettings();
				break;
			case 36: showDiscipleInfo = !showDiscipleInfo; showMessage("Thông tin đệ tử: " + (showDiscipleInfo ? "Bật" : "Tắt"));
				saveSettings();
				showSettings();
				break;
			case 37: showMasterInfo = !showMasterInfo; showMessage("Thông tin sư phụ: " + (showMasterInfo ? "Bật" : "Tắt"));
				saveSettings();
				showSettings();
				break;
			case 38: BossAnnouncement.enabled = !BossAnnouncement.enabled; showMessage("Thông báo boss: "
					+ (BossAnnouncement.enabled ? "Bật" : "Tắt")); saveSettings();
				showSettings();
				break;
			case 39: showPlayerInfo = !showPlayerInfo; showMessage("Thông tin player: "
					+ (showPlayerInfo ? "Bật" : "Tắt")); saveSettings();
				showSettings();
				break;
			case 40: showSkhInfo = !showSkhInfo; showMessage("Thông tin SKH: "
					+ (showSkhInfo ? "Bật" : "Tắt")); saveSettings();
				showSettings();
				break;
			case 41: BattleState.useNormalCapsule = !BattleState.useNormalCapsule; showMessage("Capsule bay: "
					+ (BattleState.useNormalCapsule ? "Bật" : "Tắt")); saveSettings();
				showSettings();
				break;
			case 42: BattleState.eatChicken = !BattleState.eatChicken; showMessage("Ăn đù gà: "
					+ (BattleState.eatChicken ? "Bật" : "Tắt")); saveSettings();
				showSettings();
				break;
			case 43: removePlayers = !removePlayers; showMessage("Xoá người: "
					+ (removePlayers ? "Bật" : "Tắt")); saveSettings();
				showSettings();
				break;
			case 99: showMainMenu(); break;
			case 300: showMainMenu(); break;
		}
	}

	@Override
	public void onInputResult(String text, String title) {
		String input = ChatBox.getInstance().input.getText();
		if (input != null && !input.equals("") && text != null && !text.equals("")) {
			String prompt = ChatBox.getInstance().prompt;
			if (prompt.equals("Nhập tốc độ game (5-100ms)")) setGameSpeed(input);
			 else if (prompt.equals("Nhập tốc độ chạy (1-20)")) setMoveSpeed(input);
			 else if (prompt.equals("Nhập delay Xmap (500-3000ms)")) setXmapDelay(input);
			 else if (prompt.equals("Nhập delay capsule (500-3000ms)")) setCapsuleDelay(input);
		} else {
			closeDialog();
		}
	}

	@Override
	public void closeDialog() {
		ChatBox.getInstance().isShown = false;
		showSettings();
		Screen.panel.update();
	}

	/**
	 * Clamps to 5 to 100, so "150" stores 100. A value that does not parse keeps the old setting,
	 * shows an error, and still closes the dialog.
	 */
	private void setGameSpeed(String text) {
		try {
			int value = Integer.parseInt(text);
			if (value < 5) value = 5;
			if (value > 100) value = 100;
			gameSpeed = value;
			showMessage("Tốc độ game: " + gameSpeed + "ms");
			saveSettings();
		} catch (NumberFormatException e) {
			showMessage("Giá trị không hợp lệ");
		}
		closeDialog();
	}

	/**
	 * Clamps to 1 to 20. Same failure handling as setGameSpeed().
	 */
	private void setMoveSpeed(String text) {
		try {
			int value = Integer.parseInt(text);
			if (value < 1) value = 1;
			if (value > 20) value = 20;
			moveSpeed = value;
			showMessage("Tốc độ chạy: " + moveSpeed);
			saveSettings();
		} catch (NumberFormatException e) {
			showMessage("Giá trị không hợp lệ");
		}
		closeDialog();
	}

	/**
	 * Clamps to 500 to 3000.
	 */
	private void setXmapDelay(String text) {
		try {
			int value = Integer.parseInt(text);
			if (value < 500) value = 500;
			if (value > 3000) value = 3000;
			BattleState.xmapDelay = value;
			showMessage("Delay Xmap: " + BattleState.xmapDelay + "ms");
			saveSettings();
		} catch (NumberFormatException e) {
			showMessage("Giá trị không hợp lệ");
		}
		closeDialog();
	}

	/**
	 * Parsed as a long and clamped to 500 to 5000.
	 */
	private void setCapsuleDelay(String text) {
		try {
			long value = Long.parseLong(text);
			if (value < 500) value = 500;
			if (value > 5000) value = 5000;
			BattleState.capsuleDelay = value;
			showMessage("Delay capsule: " + BattleState.capsuleDelay + "ms");
			saveSettings();
		} catch (NumberFormatException e) {
			showMessage("Giá trị không hợp lệ");
		}
		closeDialog();
	}

	/**
	 * Sets the prompt before opening, since onInputResult() dispatches on it.
	 */
	private void openInputDialog(String prompt, String title) {
		Screen.panel.prepareForInput();
		ChatBox.getInstance().prompt = prompt;
		ChatBox.getInstance().input.label = title;
		ChatBox.getInstance().open("");
		ChatBox.getInstance().listener = this;
	}

	private void showMessage(String message) {
		GameState.notifier.show(message, 0);
	}

	/**
	 * Applies the same clamps as the setters, so an out-of-range stored value cannot get through.
	 * Keys must match saveSettings() exactly. The defaults apply when nothing is stored.
	 */
	private void loadSettings() {
		gameSpeed = Prefs.getInt("MainMod.GameSpeed", 20);
		if (gameSpeed < 5) gameSpeed = 5;
		if (gameSpeed > 100) gameSpeed = 100;
		moveSpeed = Prefs.getInt("MainMod.MoveSpeed", 5);
		if (moveSpeed < 1) moveSpeed = 1;
		if (moveSpeed > 20) moveSpeed = 20;
		BattleState.xmapDelay = Prefs.getInt("MainMod.DelayXmap", 500);
		if (BattleState.xmapDelay < 500) BattleState.xmapDelay = 500;
		if (BattleState.xmapDelay > 3000) BattleState.xmapDelay = 3000;
		BattleState.capsuleDelay = Prefs.getLong("MainMod.DelayUseCapsule", 500L);
		if (BattleState.capsuleDelay < 500L) BattleState.capsuleDelay = 500L;
		if (BattleState.capsuleDelay > 5000L) BattleState.capsuleDelay = 5000L;
		graphicsLevel = Prefs.getInt("MainMod.Graphics", 5);
		if (graphicsLevel < 1) graphicsLevel = 1;
		if (graphicsLevel > 5) graphicsLevel = 5;
		showDiscipleInfo = Prefs.getBoolean("MainMod.TTDT", false);
		showMasterInfo = Prefs.getBoolean("MainMod.TTSP", false);
		showPlayerInfo = Prefs.getBoolean("MainMod.ShowCharsInMap", false);
		removePlayers = Prefs.getBoolean("MainMod.XoaNguoi", false);
		BattleState.useNormalCapsule = Prefs.getBoolean("MainMod.UseNormalCapsule", true);
		BattleState.eatChicken = Prefs.getBoolean("MainMod.EatChicken", true);
		BossAnnouncement.enabled = Prefs.getBoolean("MainMod.ShowBoss", false);
		showSkhInfo = Prefs.getBoolean("MainMod.ShowSKH", false);
	}

	/**
	 * Writes every setting each time, including graphicsLevel, which nothing in this class changes
	 * after load.
	 */
	private void saveSettings() {
		Prefs.putInt("MainMod.GameSpeed", gameSpeed);
		Prefs.putInt("MainMod.MoveSpeed", moveSpeed);
		Prefs.putInt("MainMod.DelayXmap", BattleState.xmapDelay);
		Prefs.putLong("MainMod.DelayUseCapsule", BattleState.capsuleDelay);
		Prefs.putInt("MainMod.Graphics", graphicsLevel);
		Prefs.putBoolean("MainMod.TTDT", showDiscipleInfo);
		Prefs.putBoolean("MainMod.TTSP", showMasterInfo);
		Prefs.putBoolean("MainMod.ShowCharsInMap", showPlayerInfo);
		Prefs.putBoolean("MainMod.XoaNguoi", removePlayers);
		Prefs.putBoolean("MainMod.UseNormalCapsule", BattleState.useNormalCapsule);
		Prefs.putBoolean("MainMod.EatChicken", BattleState.eatChicken);
		Prefs.putBoolean("MainMod.ShowBoss", BossAnnouncement.enabled);
		Prefs.putBoolean("MainMod.ShowSKH", showSkhInfo);
	}
}
