/*
 * Supplies low-detail drawing for players, NPCs, monsters, icons, ground items, tiles, HUD text
 * and cursors while the reduce-graphics setting is on. Each boolean render method returns false
 * when the setting is off, so the caller draws normally; otherwise it returns true, even when it
 * chose to draw nothing. renderTiles is void and draws whenever it is called. The flag is read
 * from ParamStore by loadSetting and changed by setEnabled, and turning it on also forces
 * Game.lowGraphics. Item option text is built by instance methods reached through getInstance.
 */
package unnamed;

public final class GraphicsReducer {
    private static GraphicsReducer instance;
    /**
     * Static and shared by every caller; the singleton instance does not hold it.
     */
    private static boolean enabled = false;
    
    /**
     * Created lazily and without synchronization. The instance is needed only for renderOptionLabel
     * and buildOptionText; everything else is static.
     */
    public static GraphicsReducer getInstance() {
        if (instance == null) {
            instance = new GraphicsReducer();
        }
        return instance;
    }
    
    public static void loadSetting() {
        // Only a stored 1 enables the setting, and here enabling can only raise lowGraphics, never
        // clear it.
        enabled = ParamStore.loadInt("mod_reduceGraphics") == 1;
        if (enabled && !Game.lowGraphics) {
            Game.lowGraphics = true;
        }
    }
    
    public static boolean isEnabled() {
        return enabled;
    }
    
    public static void setEnabled(boolean val) {
        // Setting the current value again does nothing, and nothing is saved.
        if (enabled != val) {
            enabled = val;
            
            if (enabled) {
                Game.lowGraphics = true;
            } else {
                // Turning off restores lowGraphics from the game's stored lowGraphic setting, not
                // from whatever it was before enabling.
                Game.lowGraphics = ParamStore.loadInt("lowGraphic") != 0;
            }
            
            // The new value is persisted so a later loadSetting reads it back.
            ParamStore.saveInt("mod_reduceGraphics", enabled ? 1 : 0);
        }
    }
    
    public static boolean renderNameTag(Player player, DrawSurface g) {
        // Only a disabled setting returns false; every path below returns true, whether or not
        // anything is drawn.
        if (!enabled) {
            return false;
        }
        
        if (player == null) {
            return true;
        }
        
        // Invisible, hidden, dead, dying and unnamed players get nothing drawn, and the name
        // checks below also skip a name that starts with "#" or equals one fixed string.
        if (player.isInvisible || player.isHidden) {
            return true;
        }
        
        if (player.hp <= 0 || player.isDying) {
            return true;
        }
        
        if (player.name == null || StringUtil.isEmpty(player.name) || 
            player.name.equals("Trọng tài") || player.name.startsWith("#")) {
            return true;
        }
        
        
        g.setColor(0xFFFF00);
        // Outline box 5 px larger than the body, centred on x and resting on y. Example: width 20,
        // height 40 at (100,200) gives w 25 and h 45, drawn from (87,155).
        int w = player.width + 5;
        int h = player.height + 5;
        g.drawRect(player.x - w / 2 - 1, player.y - h, w, h);
        
        
        // The first true flag, in the order isMe, isNamePlayer, isFocused, picks the branch. Only
        // the own player uses fontSelf.
        boolean isMe = player == Player.getMyPlayer();
        boolean isNamePlayer = GameActions.isPlayerName(player);
        boolean isFocused = player == Player.getMyPlayer().focusedCharacter;
        
        if (isMe) {
            
            
            // With a clanId other than 0 or -1 the tag is a row of "[", a 12 px clan image, "]"
            // and the name, each part placed left-aligned right after the one before.
            if (player.clanId != 0 && player.clanId != -1) {
                int nameW = TextRenderer.fontSelf.getWidth(player.name);
                int imageW = 12;
                int bracketsW = TextRenderer.fontSelf.getWidth("[]");
                // totalW counts the image as 12 px plus 5 for the gap before the name, but not the
                // two 2 px gaps around the image, so the drawn row is 4 px wider than totalW.
                // Example: name 40 px and brackets 8 px give totalW 65 and a start 32 px left of
                // x.
                int totalW = nameW + imageW + bracketsW + 5;
                int startX = player.x - totalW / 2;
                
                TextRenderer.fontSelf.drawString(g, "[", startX, 
                    player.y - (player.height + 20), 0);
                
                int iconX = startX + TextRenderer.fontSelf.getWidth("[") + 2;
                // Every part of the row shares one y, 20 px above the top of the body (y minus
                // height minus 20).
                int imageY = player.y - (player.height + 20);
                ImageTable.draw(g, player.clanIconId, iconX, imageY, 0, 0);
                
                int closeX = iconX + imageW + 2;
                TextRenderer.fontSelf.drawString(g, "]", closeX, 
                    player.y - (player.height + 20), 0);
                
                int nameX = closeX + TextRenderer.fontSelf.getWidth("]") + 5;
                TextRenderer.fontSelf.drawString(g, player.name, nameX, 
                    player.y - (player.height + 20), 0);
            } else {
                // Without a clan image the name is drawn at player.x itself with anchor flag 2,
                // instead of from a computed start with flag 0.
                TextRenderer.fontSelf.drawString(g, player.name, 
                    player.x, player.y - (player.height + 20), 2);
            }
        } else if (isNamePlayer) {
            // The named-player and focused branches repeat the own-player layout, with fontOther
            // in place of fontSelf.
            if (player.clanId != 0 && player.clanId != -1) {
                int nameW = TextRenderer.fontOther.getWidth(player.name);
                int imageW = 12;
                int bracketsW = TextRenderer.fontOther.getWidth("[]");
                int totalW = nameW + imageW + bracketsW + 5;
                int startX = player.x - totalW / 2;
                
                TextRenderer.fontOther.drawString(g, "[", startX, 
                    player.y - (player.height + 20), 0);
                
                int iconX = startX + TextRenderer.fontOther.getWidth("[") + 2;
                int imageY = player.y - (player.height + 20);
                ImageTable.draw(g, player.clanIconId, iconX, imageY, 0, 0);
                
                int closeX = iconX + imageW + 2;
                TextRenderer.fontOther.drawString(g, "]", closeX, 
                    player.y - (player.height + 20), 0);
                
                int nameX = closeX + TextRenderer.fontOther.getWidth("]") + 5;
                TextRenderer.fontOther.drawString(g, player.name, nameX, 
                    player.y - (player.height + 20), 0);
            } else {
                TextRenderer.fontOther.drawString(g, player.name, 
                    player.x, player.y - (player.height + 20), 2);
            }
        } else if (isFocused) {
            
            
            if (player.clanId != 0 && player.clanId != -1) {
                int nameW = TextRenderer.fontOther.getWidth(player.name);
                int imageW = 12;
                int bracketsW = TextRenderer.fontOther.getWidth("[]");
                int totalW = nameW + imageW + bracketsW + 5;
                int startX = player.x - totalW / 2;
                
                TextRenderer.fontOther.drawString(g, "[", startX, 
                    player.y - (player.height + 20), 0);
                
                int iconX = startX + TextRenderer.fontOther.getWidth("[") + 2;
                int imageY = player.y - (player.height + 20);
                ImageTable.draw(g, player.clanIconId, iconX, imageY, 0, 0);
                
                int closeX = iconX + imageW + 2;
                TextRenderer.fontOther.drawString(g, "]", closeX, 
                    player.y - (player.height + 20), 0);
                
                int nameX = closeX + TextRenderer.fontOther.getWidth("]") + 5;
                TextRenderer.fontOther.drawString(g, player.name, nameX, 
                    player.y - (player.height + 20), 0);
            } else {
                TextRenderer.fontOther.drawString(g, player.name, 
                    player.x, player.y - (player.height + 20), 2);
            }
        } else {
            // Other players get only the clan row; with clanId 0 or -1 no name is drawn for them
            // at all.
            if (player.clanId != 0 && player.clanId != -1) {
                int nameW = TextRenderer.fontOther.getWidth(player.name);
                int imageW = 12;
                int bracketsW = TextRenderer.fontOther.getWidth("[]");
                int totalW = nameW + imageW + bracketsW + 5;
                int startX = player.x - totalW / 2;
                
                TextRenderer.fontOther.drawString(g, "[", startX, 
                    player.y - (player.height + 20), 0);
                
                int iconX = startX + TextRenderer.fontOther.getWidth("[") + 2;
                int imageY = player.y - (player.height + 20);
                ImageTable.draw(g, player.clanIconId, iconX, imageY, 0, 0);
                
                int closeX = iconX + imageW + 2;
                TextRenderer.fontOther.drawString(g, "]", closeX, 
                    player.y - (player.height + 20), 0);
                
                int nameX = closeX + TextRenderer.fontOther.getWidth("]") + 5;
                TextRenderer.fontOther.drawString(g, player.name, nameX, 
                    player.y - (player.height + 20), 0);
            }
        }
        
        return true;
    }
    
    /**
     * npcType 15 is skipped entirely. The arrow appears only for the focused NPC while no popup
     * is open, 7 px above bodyHeight.
     */
    public static boolean renderNpc(Npc npc, DrawSurface g) {
        if (!enabled) {
            return false;
        }
        
        if (npc == null) {
            return true;
        }
        
        if (npc.npcType == 15) {
            return true;
        }
        
        int offsetY = npc.bodyHeight;
        
        if (Player.getMyPlayer().focusedNpc == npc && Popup.current == null) {
            // The arrow is the 9x6 region at (0,0) of the shared arrow image, placed relative to
            // the NPC's x and its y minus bodyHeight.
            g.drawRegion(Monster.arrowImage, 0, 0, 9, 6, 0, npc.x, npc.y - offsetY - 7, 33);
        }
        
        return true;
    }
    
    public static boolean renderMonster(Monster monster, DrawSurface g) {
        if (!enabled) {
            return false;
        }
        
        // Dead monsters and monsters with status 0 or 1 get nothing drawn but still count as
        // handled.
        if (monster.hp <= 0 || monster.status == 0 || monster.status == 1) {
            return true;
        }
        
        
        g.setColor(0x808080);
        // Gray outline two thirds of the body size, bottom-aligned with the body. Example: a 30x30
        // monster at (100,200) gives a 20x20 box from (89,180).
        int barW = monster.width * 2 / 3;
        int barH = monster.height * 2 / 3;
        int barX = monster.x - barW / 2 - 1;
        int barY = monster.y - monster.height + (monster.height - barH);
        g.drawRect(barX, barY, barW, barH);
        
        boolean isTarget = (monster == Player.getMyPlayer().focusedMonster);
        
        // The name falls back to "Unknown" when the template table is null, the id is out of
        // range, or the entry or its name is null.
        String monsterName = "Unknown";
        if (Monster.templates != null && monster.id >= 0 && monster.id < Monster.templates.length) {
            if (Monster.templates[monster.id] != null && Monster.templates[monster.id].name != null) {
                monsterName = Monster.templates[monster.id].name;
            }
        }
        
        if (isTarget) {
            int nameY = monster.y - monster.height - 5;
            TextRenderer.fontMonster.drawString(g, monsterName, 
                monster.x, nameY, 2);
        } else {
            int nameY = monster.y - monster.height - 5;
            TextRenderer.fontMonster.drawString(g, monsterName, 
                monster.x, nameY, 2);
        }
        
        return true;
    }
    
    public static boolean renderItemIcon(IconEntity iconEntity, DrawSurface g) {
        if (!enabled) {
            return false;
        }
        
        // An imageId of 0 is skipped before ImageTable.info is indexed with it.
        if (iconEntity == null || iconEntity.imageId == 0) {
            return true;
        }
        
        // Column 4 of the image's ImageTable.info row serves as its height for placing the arrow
        // and the label.
        int iconHeight = ImageTable.info[iconEntity.imageId][4];
        
        // The focused NPC is compared by reference, so an icon entity held there gets the arrow
        // and its label 3 px higher (20 instead of 17 above the image).
        if (Player.getMyPlayer().focusedNpc == iconEntity) {
            g.drawRegion(Monster.arrowImage, 0, 0, 9, 6, 0, 
                iconEntity.x, iconEntity.y - iconHeight - 1, 33);
            
            if (iconEntity.label != null) {
                TextRenderer.fontLabel.drawStringBorder(g, iconEntity.label, 
                    iconEntity.x, iconEntity.y - iconHeight - 20, 
                    TextRenderer.CENTER, TextRenderer.fontShadow);
            }
        } else {
            if (iconEntity.label != null) {
                TextRenderer.fontLabel.drawStringBorder(g, iconEntity.label, 
                    iconEntity.x, iconEntity.y - iconHeight - 17, 
                    TextRenderer.CENTER, TextRenderer.fontShadow);
            }
        }
        
        return true;
    }
    
    public static boolean renderGroundItem(MapItem groundItem, DrawSurface g) {
        if (!enabled) {
            return false;
        }
        
        if (groundItem == null || groundItem.item == null) {
            return true;
        }
        
        // Only a shadow 3 px to the right, the quantity and, when focused, an arrow are drawn for
        // a ground item.
        g.drawImage(TileMap.shadowImage, groundItem.x + 3, groundItem.y, 33);
        
        // Example: quantity 250 is drawn as "250", centred 5 px above the item's y.
        String labelText = String.valueOf(groundItem.item.quantity);
        TextRenderer.fontLabel.drawStringBorder(g, labelText, 
            groundItem.x, groundItem.y - 5, 
            TextRenderer.CENTER, TextRenderer.fontShadow);
        
        if (Player.getMyPlayer().focusedItem != null && Player.getMyPlayer().focusedItem == groundItem) {
            // This arrow comes from the row at y 24 of the arrow image, not row 0 as for NPCs and
            // icons, and uses anchor 3.
            g.drawRegion(Monster.arrowImage, 0, 24, 9, 6, 0, 
                groundItem.x, groundItem.y - 17, 3);
        }
        
        return true;
    }
    
    /**
     * Skips painting while mapPaintDisabled is set or the tile grid is missing. The order is layer
     * 1, then map items, then one box per qualifying visible tile, then edge columns repainted
     * when the camera is near either map edge. Any exception is printed and ends the tile drawing
     * for that call.
     */
    public static void renderTiles(DrawSurface g) {
        try {
            if (Player.mapPaintDisabled) {
                return;
            }
            if (TileMap.tiles == null || TileMap.columns <= 0) {
                return;
            }
            
            g.setColor(0);
            
            GameState.paintLayer(g, 1);
            
            for (int i = 0, l = GameState.mapItems.size(); i < l; i++) {
                MapItem c = (MapItem) GameState.mapItems.elementAt(i);
                c.paint(g);
            }
            
            byte TILE_SIZE = TileMap.tileSize; 
            int mapTilesLength = TileMap.tiles.length;
            
            for (int x = GameState.viewStartX; x < GameState.viewEndX; x++) {
                for (int y = GameState.viewStartY; y < GameState.viewEndY; y++) {
                    // Tiles are stored row by row: index = y * columns + x. Example: 50 columns, x
                    // 3 and y 2 give index 103; indices outside the array are skipped.
                    int idx = y * TileMap.columns + x;
                    if (idx < 0 || idx >= mapTilesLength) {
                        continue;
                    }
                    
                    int tileId = TileMap.tiles[idx];
                    if (tileId != 0) {
                        // A tile is drawn unless tile type 2 lies one or two rows below it while
                        // the tile itself is not type 2; positions are given in pixels at 24 px
                        // per tile.
                        if ((!TileMap.isTileType(x * 24, (y + 1) * 24, 2) && !TileMap.isTileType(x * 24, (y + 2) * 24, 2)) || TileMap.isTileType(x * 24, y * 24, 2)) {
                            // Column 0 is filled solid, every other column only outlined.
                            if (x > 0) {
                                // Boxes are shifted up 4 px (8 - 12) and are always 24x24 whatever
                                // tileSize is.
                                g.drawRect(x * TILE_SIZE, y * TILE_SIZE + 8 - 12, 24, 24);
                            } else {
                                g.fillRect(x * TILE_SIZE, y * TILE_SIZE + 8 - 12, 24, 24);
                            }
                        }
                    }
                }
            }
            
            // While the camera x is under 24, column 0 is painted with the tile from column 1;
            // stored ids are lowered by 1 before paintTile, so a stored 0 gives -1 and is skipped.
            if (GameState.cameraX < 24) {
                for (int y = GameState.viewStartY; y < GameState.viewEndY; y++) {
                    int rightIdx = y * TileMap.columns + 1;
                    if (rightIdx >= 0 && rightIdx < mapTilesLength) {
                        int rightTile = TileMap.tiles[rightIdx] - 1;
                        if (rightTile != -1) {
                            TileMap.paintTile(g, rightTile, 0, y);
                        }
                    }
                }
            }
            
            // Past cameraMaxX the last column is painted with the tile from the column before it.
            // Example: 40 columns paints column 39 from column 38.
            if (GameState.cameraX > GameState.cameraMaxX) {
                int x = TileMap.columns - 2;
                for (int y = GameState.viewStartY; y < GameState.viewEndY; y++) {
                    int leftIdx = y * TileMap.columns + x;
                    if (leftIdx >= 0 && leftIdx < mapTilesLength) {
                        int leftTile = TileMap.tiles[leftIdx] - 1;
                        if (leftTile != -1) {
                            TileMap.paintTile(g, leftTile, x + 1, y);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static boolean renderHudText(GameState mainCanvas, DrawSurface g) {
        if (!enabled) {
            return false;
        }
        
        // HP is drawn at (10,5) and MP 13 px lower, both with anchor 0 and fontMenu as the border
        // font.
        String hpText = StringUtil.formatNumber(Player.getMyPlayer().hp);
        TextRenderer.fontLabel.drawStringBorder(g, hpText, 10, 5, 0, TextRenderer.fontMenu);
        
        String mpText = StringUtil.formatNumber(Player.getMyPlayer().mp);
        TextRenderer.fontLabel.drawStringBorder(g, mpText, 10, 18, 0, TextRenderer.fontMenu);
        
        return true;
    }
    
    public static boolean renderPlayerCursor(GameState mainCanvas, DrawSurface g) {
        if (!enabled) {
            return false;
        }
        
        // Move target shifted by the camera. Example: target (100,50) with camera (20,0) centres
        // the 20 px square at (80,50).
        int cursorX = Player.getMyPlayer().moveTarget.x - GameState.cameraX;
        int cursorY = Player.getMyPlayer().moveTarget.y - GameState.cameraY;
        int size = 20;
        
        g.setColor(0xFFA500);
        g.drawRect(cursorX - size / 2, cursorY - size / 2, size, size);
        
        return true;
    }
    
    public static boolean renderTargetCursor(GameState mainCanvas, DrawSurface g) {
        if (!enabled) {
            return false;
        }
        
        // The 30 px square is centred 17 px right of and below the cursor. Example: cursor
        // (100,60) draws the square from (102,62).
        int cursorX = GameState.cursorX + 17;
        int cursorY = GameState.cursorY + 17;
        int size = 30;
        
        g.setColor(0xFFA500);
        g.drawRect(cursorX - size / 2, cursorY - size / 2, size, size);
        
        return true;
    }
    
    /**
     * Ignores its arguments and reports only whether the setting is on.
     */
    public static boolean isVisible(DrawSurface g, int priority, int orderSub, boolean isPopup) {
        return enabled;
    }
    
    /**
     * Right-aligns the text so it ends at nX, by starting the draw at nX minus the text width.
     */
    public void renderOptionLabel(DrawSurface g, Item item, int nX, int nY) {
        if (hasOptionText(item)) {
            String text = buildOptionText(item);
            TextRenderer.fontOption.drawString(g, text, 
                nX - TextRenderer.fontOption.getWidth(text), nY, 0);
        }
    }
    
    /**
     * Returns "" for a null item, no recognised option, type 5, or any type above 5 except 32.
     * Example: options 77 with param 10 and 101 with param 5 give "10%HP, 5%EXP".
     */
    public String buildOptionText(Item item) {
        if (item == null || !hasOptionText(item) || item.info.type == 5 || (item.info.type > 5 && item.info.type != 32)) {
            return "";
        }
        
        ItemOption[] options = item.options;
        String result = "";
        
        boolean isFirst = true;
        for (int i = 0; i < options.length; i++) {
            ItemOption option = options[i];
            int optionId = option.template.id;
            int point = option.param;
            String optionStr = "";
            
            switch (optionId) {
                // Only these ids produce text. Ids 78, 79 and 104 pass hasOptionText but add
                // nothing here, so the result can still be "".
                case 50:
                    optionStr = point + "%S\u0110";
                    break;
                case 77:
                    optionStr = point + "%HP";
                    break;
                case 80:
                    optionStr = point + "%HP/30s";
                    break;
                case 81:
                    optionStr = point + "%KI/30s";
                    break;
                case 94:
                    optionStr = point + "%AD";
                    break;
                case 95:
                    optionStr = point + "%HM";
                    break;
                case 96:
                    optionStr = point + "%HK";
                    break;
                case 97:
                    optionStr = point + "%PST";
                    break;
                case 100:
                    optionStr = point + "%COIN";
                    break;
                case 101:
                    optionStr = point + "%EXP";
                    break;
                case 103:
                    optionStr = point + "%KI";
                    break;
                default:
                    break;
            }
            
            if (!optionStr.equals("")) {
                // The separator goes before every entry that produced text except the first, so
                // skipped ids leave no stray comma.
                if (!isFirst) {
                    result = result + ", ";
                }
                result = result + optionStr;
                isFirst = false;
            }
        }
        
        return result;
    }
    
    /**
     * True as soon as any option id is in the set. A null item or null options gives false.
     */
    private boolean hasOptionText(Item item) {
        if (item == null) {
            return false;
        }
        if (item.options == null) {
            return false;
        }
        
        ItemOption[] options = item.options;
        
        // The first option whose id is listed ends the scan.
        for (int i = 0; i < options.length; i++) {
            ItemOption option = options[i];
            switch (option.template.id) {
                case 50:
                case 77:
                    return true;
                case 78:
                case 79:
                case 80:
                case 81:
                    return true;
                case 94:
                case 95:
                case 96:
                case 97:
                case 100:
                case 101:
                case 103:
                case 104:
                    return true;
            }
        }
        
        return false;
    }
    
    public static String describeItem(Item item) {
        // Reads item.info directly, so item and its info must not be null. Example: id 12 named
        // Sword gives "[12] Sword " with a trailing space.
        return "[" + item.info.id + "] " + item.info.name + " ";
    }
}
