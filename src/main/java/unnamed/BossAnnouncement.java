package unnamed;

/**
 * A boss spawn parsed from a chat line. The static list is drawn and clicked as on-screen rows.
 */
public class BossAnnouncement {
	public String bossName;
	public String mapName;
	public int mapId;
	public long spawnTime;

	public static ObjectList activeBosses = new ObjectList(); // active bosses
	public static ObjectList allowedNames = new ObjectList(); // allow list
	public static boolean enabled = true; // visibility state

	/**
	 * Any parse failure is swallowed and the object still constructs with default fields: null
	 * names, mapId 0 and spawnTime 0.
	 */
	public BossAnnouncement(String chatMsg) {
		try {
			if (StringUtil.isEmpty(chatMsg) || StringUtil.isEmpty(chatMsg.trim())) {
				throw new IllegalArgumentException("Chat message cannot be null or empty");
			}

			// Parse chat to extract boss name and map name
			String tempStr = chatMsg;
			// Both phrasings become a '|' separator, so "BOSS X vừa xuất hiện tại Y" becomes
			// "X|Y".
			tempStr = StringUtil.replace(tempStr, "BOSS ", "");
			tempStr = StringUtil.replace(tempStr, " vừa xuất hiện tại ", "|");
			tempStr = StringUtil.replace(tempStr, " appear at ", "|");
			
			String[] parts = StringUtil.split(tempStr, '|');
			// Any parts after the second are ignored.
			if (parts.length < 2) {
				throw new IllegalArgumentException("Invalid chat format: " + tempStr);
			}
			this.bossName = parts[0].trim();
			this.mapName = parts[1].trim();
			
			if (StringUtil.isEmpty(this.bossName) || StringUtil.isEmpty(this.mapName)) {
				throw new IllegalArgumentException("Boss name or map name cannot be empty");
			}
			
			this.mapId = findMapId(this.mapName);
			this.spawnTime = System.currentTimeMillis();
			
		}
		catch (Exception ex) {
		}
	}

	/**
	 * The index in TileMap.mapNames serves as the map id. Returns -1 when there is no exact
	 * match.
	 */
	public int findMapId(String mapName) {
		try {
			if (mapName == null || TileMap.mapNames == null) {
				return -1;
			}
			
			for (int i = 0; i < TileMap.mapNames.length; i++) {
				if (TileMap.mapNames[i] != null && TileMap.mapNames[i].equals(mapName)) {
					return i;
				}
			}
			return -1;
		}
		catch (Exception ex) {
			return -1;
		}
	}

	/**
	 * Entry point for a server chat line. A line that parses as a boss notice and passes
	 * isAllowedChat is added to activeBosses, replacing an older notice of the same boss. Returns
	 * whether it was added.
	 */
	public static boolean addFromChat(String chatMsg) {
		BossAnnouncement boss = new BossAnnouncement(chatMsg);
		if (StringUtil.isEmpty(boss.bossName) || StringUtil.isEmpty(boss.mapName) || !isAllowedChat(chatMsg)) {
			return false;
		}
		for (int i = activeBosses.size() - 1; i >= 0; i--) {
			if (boss.bossName.equals(((BossAnnouncement) activeBosses.get(i)).bossName)) {
				activeBosses.removeAt(i);
			}
		}
		activeBosses.add(boss);
		return true;
	}

	static public void renderBossList(DrawSurface surface) {
		if (!enabled) {
			return;
		}
		try {
			if (activeBosses != null) {
				// Rows start at y 107 and are 10 px apart, with a 17x10 hit box at screenWidth -
				// 21. handleBossClick must use the same geometry.
				int yPos = 107;
				int xPos = Game.width - 3;

				for (int j = 0; j < activeBosses.size(); j++) {
					BossAnnouncement bossObj = (BossAnnouncement) activeBosses.get(j);
					
					int boxX = Game.width - 21;
					if (Game.isPointerInside(boxX, yPos, 17, 10)) {
						surface.setColor(65280);
						surface.drawRect(boxX, yPos, 17, 10);
					}

					// Draw boss text
					bossObj.render(surface, xPos, yPos, 1);
					yPos += 10;
				}
			}
		}
		catch (Exception ex) {
		}
	}

	static public void handleBossClick() {
		if (!enabled) {
			return;
		}
		if (Player.current() == null) {
			return;
		}
		int yPos = 107;
		for (int j = 0; j < activeBosses.size(); j++) {
			int boxX = Game.width - 21;
			// The click needs both the pressed and released flags. The first matching row wins and
			// consumes the input.
			if (Game.isPointerInside(boxX, yPos, 17, 10) && Game.pointerPressed && Game.pointerReleased) {
				BossAnnouncement bossObj = (BossAnnouncement) activeBosses.get(j);

				// When not travelling the click moves to the boss map; while travelling it stops
				// the travel instead.
				if (!BattleState.isTravelling()) {
					BattleState.requestMap(bossObj.mapId);
				} else {
					BattleState.stopMoving();
				}

				Player.current().pendingChat = null;
				Game.clearPointer();
				return;
			}
			yPos += 10;
		}
	}

	public void render(DrawSurface renderContext, int x, int y, int alignment) {
		if (!enabled) {
			return;
		}
		try {
			if (renderContext == null) return;
			
			// Calculate elapsed time
			long currentTime = System.currentTimeMillis();
			// For example, 90000 ms elapsed is 90 s, which is shown as "1ph".
			long timeDiff = (currentTime - this.spawnTime) / 1000;
			int elapsedSeconds = (int) timeDiff;

			// Use highlight color when the boss's map is the current map
			TextRenderer textColor = TextRenderer.normal;
			// The row is highlighted whenever the boss map is the current map. The player loop
			// below only sets the same highlight again.
			if (TileMap.mapId == this.mapId) {
				textColor = TextRenderer.highlight;
				
				if (GameState.characters != null) {
					for (int i = 0; i < GameState.characters.size(); i++) {
						try {
							Object obj = GameState.characters.elementAt(i);
							
							if (obj instanceof Player) {
								Player player = (Player) obj;
								
								if (player.name != null && player.name.equals(this.bossName)) {
									textColor = TextRenderer.highlight;
									break;
								}
							}
							
						} catch (Exception ex) {
						}
					}
				}
			}

			String timeStr;

			// Use "s" for less than 60 seconds, otherwise use minutes
			if (elapsedSeconds < 60) {
				timeStr = elapsedSeconds + "s [Go]";
			} else {
				long minutes = (currentTime - this.spawnTime) / 60000;
				timeStr = minutes + "ph [Go]";
			}

			StringBuilder bossText = new StringBuilder();
			bossText.append(this.bossName).append(" - ").append(this.mapName).append(" - ").append(timeStr);

			String displayStr = bossText.toString();
			if (textColor != null) {
				textColor.draw(renderContext, displayStr, x, y, alignment, TextRenderer.anchor);
			}
			
		} catch (Exception ex) {
			return;
		}
	}
	
	/**
	 * Returns true for an empty list or null text. The match is a case-insensitive substring.
	 */
	public static boolean isAllowedChat(String chatText) {
		if (allowedNames.size() <= 0 || chatText == null) return true;
		
		String lowerCase = chatText.toLowerCase();
		
		for (int i = 0; i < allowedNames.size(); i++) {
			String allowedName = (String) allowedNames.get(i);
			if (!StringUtil.isEmpty(allowedName)) {
				if (StringUtil.contains(lowerCase, allowedName.toLowerCase())) {
					return true;
				}
			}
		}
		return false;
	}

}
