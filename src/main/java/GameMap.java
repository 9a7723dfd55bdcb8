import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The map of the current stage: its tiles, the camera, and the table of what stands on it.
 * Tiles are 16 pixels square: '.' empty (0), '#' floor or wall (1), 'd' a slope going down to the
 * right (2), 'u' a slope going up to the right (3). A map's rows are given from the bottom up to
 * the first one that holds ground; the rows above them are empty.
 */
public class GameMap {
    static final int TILE = 16;

    /** The stages in the order the map's right edge leads through them; the left edge goes back. */
    static final byte[] ORDER = { 7, 8, 2, 4, 6, 9 };

    /** Per stage: height in rows, entry column and row from the left, from the right. */
    static final short[][] STAGE_INFO = {
        { 10, 1, 7, 38, 7 },
        { 12, 1, 9, 78, 9 },
        { 10, 1, 7, 38, 7 },
        { 21, 1, 19, 38, 19 },
        { 21, 1, 19, 38, 18 },
        { 12, 1, 9, 58, 9 },
    };

    static final String[][] TILES = {
        // stage 7: the village
        { "........u####d..........................",
          "########################################",
          "########################################",
          "########################################" },
        // stage 8: the field, with a pit, a hill and a wall
        { "......................................................................##........",
          "............................................u#########d...............##........",
          "#############################...################################################",
          "#############################...################################################",
          "#############################...################################################" },
        // stage 2: the turrets
        { "########################################",
          "########################################",
          "########################################" },
        // stage 4
        { "########################################",
          "########################################" },
        // stage 6: the bosses, on a floor that steps up at x 384
        { "........................################",
          "########################################",
          "########################################" },
        // stage 9
        { "..........................u####d............................",
          "############################################################",
          "############################################################",
          "############################################################" },
    };

    /** Per stage: {type, level, x, y, entry action request (-1 none)}, in spawning order. */
    static final short[][][] SPAWNS = {
        { {35, 1, 80, 112, -1}, {36, 1, 240, 112, -1}, {33, 1, 330, 112, -1}, {32, 1, 420, 112, -1},
          {34, 1, 530, 112, -1}, {31, 1, 600, 112, -1} },
        { {30, 1, 60, 144, -1}, {0, 1, 200, 144, -1}, {3, 1, 250, 144, -1}, {10, 1, 320, 144, 1},
          {4, 1, 380, 144, -1}, {2, 1, 430, 144, -1}, {5, 1, 560, 144, -1}, {11, 1, 620, 144, -1},
          {6, 1, 660, 144, -1}, {7, 1, 820, 128, -1}, {15, 1, 900, 144, 3}, {16, 1, 1000, 144, -1},
          {17, 1, 1060, 144, 1}, {18, 2, 1180, 144, 2}, {37, 1, 1240, 144, -1} },
        { {1, 1, 200, 112, -1}, {1, 1, 300, 112, -1}, {1, 1, 400, 112, -1}, {10, 1, 500, 112, -1} },
        { {11, 2, 160, 304, -1}, {11, 2, 240, 304, -1} },
        { {12, 3, 200, 304, -1}, {12, 3, 300, 304, -1}, {13, 3, 420, 288, -1}, {14, 3, 540, 256, -1} },
        { {10, 2, 300, 144, -1}, {19, 3, 700, 144, 10} },
    };

    public byte stage;
    /** Entry action for the next enemy initialized; Enemy resets it to -1. */
    public byte pendingSpawn = -1;
    /** Shared by the type 6 enemies, which alternate their speed with it. */
    public boolean flagged;

    private int index;
    private byte[][] tiles;
    private int viewX, viewY;

    /** Loads a stage's tiles and spawns its entities into GameCanvas.entities. */
    public void load(byte stage) {
        this.stage = stage;
        for (index = 0; ORDER[index] != stage; index++) {}
        String[] rows = TILES[index];
        int height = STAGE_INFO[index][0];
        tiles = new byte[height][rows[0].length()];
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length(); c++)
                tiles[height - rows.length + r][c] = (byte)".#du".indexOf(rows[r].charAt(c));
        Vector entities = GameCanvas.entities;
        entities.removeAllElements();
        GameCanvas.effects.removeAllElements();
        for (int i = 0; i < SPAWNS[index].length; i++) {
            short[] row = SPAWNS[index][i];
            Enemy enemy = new Enemy();
            enemy.type = (byte)row[0];
            enemy.level = (byte)row[1];
            enemy.worldX = row[2];
            enemy.worldY = row[3];
            enemy.bodySprite = GameCanvas.enemySprites[enemy.type];
            pendingSpawn = (byte)row[4];
            enemy.initialize();
            entities.addElement(enemy);
        }
    }

    /** The stage that the right (1) or left (-1) edge leads to, or -1 at the ends of ORDER. */
    public byte nextStage(int dir) {
        int i = index + dir;
        return i < 0 || i >= ORDER.length ? -1 : ORDER[i];
    }

    /** Where the warrior enters this stage from the left (0) or the right (1): column, row. */
    public short[] entry(int side) {
        return new short[] { STAGE_INFO[index][1 + 2 * side], STAGE_INFO[index][2 + 2 * side] };
    }

    public byte tileAt(int x, int y) {
        if (x < 0 || y < 0)
            return 0;
        int r = y / TILE, c = x / TILE;
        return r < tiles.length && c < tiles[r].length ? tiles[r][c] : 0;
    }

    /** Whether the point x, y lies inside the ground of a floor tile or under a slope. */
    public boolean isGround(int x, int y) {
        int top = y - y % TILE;
        switch (tileAt(x, y)) {
        case 1:
            return true;
        case 2:
            return y >= top + x % TILE;
        case 3:
            return y >= top + TILE - 1 - x % TILE;
        }
        return false;
    }

    public int maxX() {
        return tiles[0].length * TILE;
    }

    public int maxY() {
        return tiles.length * TILE;
    }

    public int viewX() {
        return viewX;
    }

    public int viewY() {
        return viewY;
    }

    /** Centres the camera on the warrior, inside the map; a map lower than the screen sits at its bottom. */
    public void follow(BattleWorld who) {
        viewX = Math.max(0, Math.min(who.worldX - GameCanvas.screenWidth / 2, maxX() - GameCanvas.screenWidth));
        viewY = maxY() - GameCanvas.screenHeight;
        if (viewY > 0)
            viewY = Math.max(0, Math.min(who.worldY - GameCanvas.screenHeight * 2 / 3, viewY));
    }

    public void shake() {
        ScreenShake.start(6);
    }

    /** An effect animation at a map position, shown for n double ticks. */
    public void spawnEffect(int x, int y, int anim, int n, byte kind) {
        GameCanvas.effects.addElement(new Particle(kind, x, y, anim, 0, 0, 2 * n));
    }

    public void paint(Graphics g) {
        int ox = viewX - ScreenShake.offsetX, oy = viewY - ScreenShake.offsetY;
        for (int r = Math.max(0, oy / TILE); r < tiles.length && r * TILE - oy < GameCanvas.screenHeight; r++) {
            for (int c = Math.max(0, ox / TILE); c < tiles[r].length && c * TILE - ox < GameCanvas.screenWidth; c++) {
                int x = c * TILE - ox, y = r * TILE - oy;
                g.setColor(r > 0 && tiles[r - 1][c] == 0 ? 0x3c8c28 : 0x6b4a2b);
                switch (tiles[r][c]) {
                case 1:
                    g.fillRect(x, y, TILE, TILE);
                    break;
                case 2:
                    g.fillTriangle(x, y, x, y + TILE, x + TILE, y + TILE);
                    break;
                case 3:
                    g.fillTriangle(x + TILE, y, x, y + TILE, x + TILE, y + TILE);
                    break;
                }
            }
        }
    }
}
