// Stand-in for the game client's map painting; GraphicsReducer's hooks go first, as the client calls them.
package unnamed;

public class WorldPainter {
    /** Paints the map, its objects and the own character's HP/MP, in that order. */
    public static void paint(DrawSurface g) {
        GameState screen = GameState.getInstance();
        g.setColor(0);
        g.fillRect(0, 0, Screen.width, Screen.height);
        g.translate(-GameState.cameraX, -GameState.cameraY);
        if (GraphicsReducer.isEnabled()) {
            GraphicsReducer.renderTiles(g);
        } else {
            paintTiles(g);
        }
        for (int i = 0; i < GameState.groundItems.size(); i++) {
            MapItem item = (MapItem) GameState.groundItems.elementAt(i);
            if (!GraphicsReducer.renderGroundItem(item, g)) item.paint(g);
        }
        for (int i = 0; i < GameState.npcs.size(); i++) {
            Npc npc = (Npc) GameState.npcs.elementAt(i);
            boolean done = npc instanceof IconEntity
                    ? GraphicsReducer.renderItemIcon((IconEntity) npc, g)
                    : GraphicsReducer.renderNpc(npc, g);
            if (!done) paintBody(g, npc, 0x40A040, npc.name);
        }
        for (int i = 0; i < GameState.monsters.size(); i++) {
            Monster m = (Monster) GameState.monsters.elementAt(i);
            if (m.dead) continue;
            if (!GraphicsReducer.renderMonster(m, g)) paintBody(g, m, 0xC04040, m.getInfo().name);
        }
        for (int i = 0; i < GameState.characters.size(); i++) {
            Player p = (Player) GameState.characters.elementAt(i);
            if (!GraphicsReducer.renderNameTag(p, g)) paintBody(g, p, 0x4060C0, p.name);
        }
        Player me = Player.getMe();
        if (me != null && !GraphicsReducer.renderNameTag(me, g)) paintBody(g, me, 0xFFD000, me.name);
        TargetFollower cursor = Game.gameCanvas.cursor;
        if (cursor != null && cursor.idleTicks > 0 && !GraphicsReducer.renderTargetCursor(screen, g)) cursor.draw(g);
        EffectPlayer.paint(g);
        g.translate(GameState.cameraX, GameState.cameraY);
        if (me == null) return;
        if (!GraphicsReducer.renderHudText(screen, g)) {
            Fonts.small.drawString(g, "HP " + NumberText.format(me.hp) + " MP " + NumberText.format(me.mp), 10, 5, 0, Fonts.textStyle);
        }
        if (me.moveTarget != null && !GraphicsReducer.renderPlayerCursor(screen, g)) {
            g.setColor(0xFFFFFF);
            g.drawRect(me.moveTarget.x - GameState.cameraX - 5, me.moveTarget.y - GameState.cameraY - 5, 10, 10);
        }
    }

    /** The client's own tile painting: background layer, background pieces, then the tiles. */
    private static void paintTiles(DrawSurface g) {
        GameState.paintLayer(g, 1);
        for (int i = 0; i < GameState.mapItems.size(); i++) {
            ((MapItem) GameState.mapItems.elementAt(i)).paint(g);
        }
        if (TileMap.tiles == null) return;
        for (int x = GameState.viewStartX; x < GameState.viewEndX; x++) {
            for (int y = GameState.viewStartY; y < GameState.viewEndY; y++) {
                int idx = y * TileMap.columns + x;
                if (idx >= 0 && idx < TileMap.tiles.length && TileMap.tiles[idx] != 0) {
                    TileMap.paintTile(g, TileMap.tiles[idx] - 1, x, y);
                }
            }
        }
    }

    /** A coloured box standing on (x, y) with the name above it. */
    private static void paintBody(DrawSurface g, Entity e, int color, String name) {
        g.setColor(color);
        g.fillRect(e.x - e.width / 2, e.y - e.height, e.width, e.height);
        if (name != null) TextRenderer.fontOther.drawString(g, name, e.x, e.y - e.height - 14, TextRenderer.CENTER, TextRenderer.fontShadow);
    }

    /** The own character's effect timers (icon and minutes or seconds) at the top right, the named timers below. */
    public static void paintTimers(DrawSurface g) {
        int x = Screen.width - 120;
        for (int i = 0; i < Player.timers.size(); i++) {
            CountdownTimer t = (CountdownTimer) Player.timers.elementAt(i);
            EffectPainter.paint(g, t.type, x, 20 + i * 12, 0, 0);
            Fonts.small.drawString(g, t.minutes > 0 ? t.minutes + "'" : t.seconds + "", x + 18, 20 + i * 12, 0, Fonts.textStyle);
        }
        for (int i = 0; i < GameState.namedTimers.size(); i++) {
            ((CountdownTimer) GameState.namedTimers.elementAt(i)).draw(g, 10, 120 + i * 12);
        }
    }
}
