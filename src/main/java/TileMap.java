/*
 * Loads a binary map resource into image entries, tile records and a stack of layers of tile ids,
 * then draws cells from them. Drawing resolves a cell's id to a record with findTile, then the
 * record's maxLevel to an image entry with findTileType, loading that image on first use.
 * loadMapConfig reads per-image attribute tables from a text file into static arrays that
 * tileAttribute consults. tileWidth and tileHeight are static, so each load overwrites them for
 * every instance.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class TileMap {

    /**
     * Map size in pixels as read from the file; columns and rows are these values divided by the
     * tile size.
     */
    public int pixelWidth;
    public int pixelHeight;
    public static int tileWidth = 16;
    public static int tileHeight = 16;
    public int columns;
    public int rows;
    /**
     * Image entries keyed by level. Each label is the image resource name, and each icon is the
     * image, loaded lazily.
     */
    public ItemEntry tileTypes[];
    /**
     * Tile records keyed by minLevel: maxLevel selects the image entry, and boostX, boostY give
     * the tile's offset within that image.
     */
    public ItemRecord tiles[];
    public Tile frameSprites[][];
    /**
     * Indexed [layer][column][row] and holding tile ids; ids of 0 or below draw nothing.
     */
    public short layers[][][];
    /**
     * Parallel static tables from mapValue.txt: each image name and its per-tile attribute values.
     */
    static String[] mapNames = null;
    static int[][] tileIndices = null;

    /**
     * Returns the attribute value for a tile id. Negative ids give 1; id 0, an unloaded config or
     * an image with no matching name give 0. A name matches when either string contains the other.
     */
    int tileAttribute(int tile) {
        if (tile < 0)
            return 1;
        if (tile == 0)
            return 0;
        if (mapNames == null)
            return 0;
        ItemRecord ptile = findTile(tile);
        ItemEntry ptileType = findTileType(ptile.maxLevel);
        int index = -1;
        for (int i = 0; i < mapNames.length; i++) {
            if (ptileType.label.indexOf(mapNames[i]) != -1 || mapNames[i].indexOf(ptileType.label) != -1) {
                index = i;
                break;
            }
        }
        if (index == -1)
            return 0;

        int aAttribute[] = tileIndices[index];
        if (ptileType.icon == null) {
            ptileType.icon = ImageUtil.loadImage(ptileType.icon, ptileType.label);
        }
        // The tile's position in its image becomes a row-major index, which is why the image must
        // be loaded. A 128-pixel-wide image with 16-pixel tiles has 8 tiles per row, so offset
        // (32, 48) is column 2, row 3, index 3*8 + 2 = 26.
        int w = ptileType.icon.getWidth();
        int h = ptileType.icon.getHeight();
        int sh = 1;
        int sw = w / tileWidth;
        sh = h / pixelHeight;
        int sh1 = ptile.boostX / tileWidth;
        int sw1 = ptile.boostY / tileHeight;
        int tileIndex = sw1 * sw + sh1;
        return aAttribute[tileIndex];
    }

    static void loadMapConfig(GameCanvas pGameCanvas) {
        String s = pGameCanvas.loadTextResource("/option/mapValue.txt");
        if (s == null || s.equals(""))
            return;
        int i = 0, j = 0;
        i = s.indexOf("@count", i);
        j = s.indexOf("=", i);
        i = s.indexOf("\r\n", j);
        int n = Integer.parseInt(s.substring(j + 1, i));
        mapNames = new String[n];
        tileIndices = new int[n][];
        for (int k = 0; k < n; k++) {
            i = s.indexOf("@mapName=", i);
            j = s.indexOf("=", i);
            i = s.indexOf("\r\n", j);
            mapNames[k] = s.substring(j + 1, i);
            i = s.indexOf("@mapTileCount=", j);
            j = s.indexOf("=", i);
            i = s.indexOf("\r\n", j);
            int count = Integer.parseInt(s.substring(j + 1, i));
            tileIndices[k] = new int[count];
            i = s.indexOf("@detail=", j);
            j = s.indexOf("=", i);
            i = s.indexOf("\r\n", j);
            String s2 = s.substring(j + 1, i);
            int i2 = 0, j2 = 0;
            // Each detail entry is a comma-separated key:value pair, and only the value after the
            // colon is kept, in order; '0:1,1:0' gives {1, 0}.
            for (int l = 0; l < count; l++) {
                j2 = s2.indexOf(",", i2);
                if (j2 == -1)
                    j2 = s2.length();
                String s3 = s2.substring(i2, j2);
                i2 = j2 + 1;
                j2 = 0;
                j2 = s3.indexOf(":", j2);
                int index = Integer.parseInt(s3.substring(j2 + 1, s3.length()));
                tileIndices[k][l] = index;
            }
        }
    }

    /**
     * Drops only the loaded images, so the next draw reloads them; release also discards the map
     * data.
     */
    void clearImages() {
        if (tileTypes != null)
            for (int i = 0; i < tileTypes.length; i++)
                tileTypes[i].icon = null;
    }

    void release() {
        if (tileTypes != null) {
            for (int i = 0; i < tileTypes.length; i++)
                tileTypes[i].icon = null;
            tileTypes = null;
        }
        tiles = null;
        frameSprites = null;
        layers = null;
    }

    /**
     * Linear lookup returning null when nothing matches; findTile also returns null before any map
     * is loaded.
     */
    ItemEntry findTileType(int type) {
        for (int i = 0; i < tileTypes.length; i++)
            if (tileTypes[i].level == type)
                return tileTypes[i];

        return null;
    }

    ItemRecord findTile(int id) {
        if (tiles != null)
            for (int i = 0; i < tiles.length; i++)
                if (tiles[i].minLevel == id)
                    return tiles[i];
        return null;
    }

    /**
     * Draws every layer except the last at screen position (ax, ay) for cell (ai, aj);
     * drawTopLayer draws the last layer. Cells past the map's last column or row are skipped.
     */
    public void drawCell(Graphics gg, int ax, int ay, int ai, int aj) {
        if (ai >= columns || aj >= rows)
            return;
        for (int i = 0; i < layers.length - 1; i++) {
            // 1.地表层要把黑色背景图画在最底下
            if (i == 0 && layers[i][ai][aj] == 0) {
                int c = gg.getColor();
                gg.setColor(0, 0, 0);
                gg.fillRect(ax, ay, tileWidth, tileHeight);
                gg.setColor(c);
            }

            drawTileImage(gg, ax, ay, layers[i][ai][aj]);
        }
    }

    public void drawTopLayer(Graphics gg, int ax, int ay, int ai, int aj) {
        if (ai >= columns || aj >= rows)
            return;
        drawTileImage(gg, ax, ay, layers[layers.length - 1][ai][aj]);
    }

    /**
     * The record's category and itemId bytes are turned into a draw transform, and nothing is
     * drawn if the image cannot be loaded.
     */
    public void drawTileImage(Graphics gg, int ax, int ay, int tileIndex) {
        if (tileIndex <= 0)
            return;
        ItemRecord ptile = findTile(tileIndex);
        ItemEntry ptileType = findTileType(ptile.maxLevel);
        byte trans = ImageUtil.toTransform(ptile.category, ptile.itemId);
        if (ptileType.icon == null)
            ptileType.icon = ImageUtil.loadImage(ptileType.icon, ptileType.label);
        if (ptileType.icon == null)
            return;
        ImageUtil.drawRegion(gg, ptileType.icon, ptile.boostX, ptile.boostY, ptile.flagA, ptile.flagB, trans, ax, ay, 0);
    }

    /**
     * Loads the map immediately; the no-argument constructor leaves loading to load().
     */
    public TileMap(String str) {
        if (!readMapFile(str))
            return;
    }

    public TileMap() {
    }

    public void load(String str) {
        if (!readMapFile(str))
            return;
    }

    /**
     * Binary layout: four ints (pixel width, pixel height, tile width, tile height), then a byte
     * count of image entries, each stored as a byte id and a UTF name. Next come an int count of
     * tile records, each four shorts and four bytes, then an int layer count, with each layer
     * stored column by column as shorts. A 320 by 240 map with 16-pixel tiles has 20 columns and
     * 15 rows, so 300 shorts per layer.
     */
    private boolean readMapFile(String str) {
        try {
            InputStream in = getClass().getResourceAsStream(str);
            DataInputStream rs = new DataInputStream(in);
            pixelWidth = rs.readInt();
            pixelHeight = rs.readInt();
            tileWidth = rs.readInt();
            tileHeight = rs.readInt();
            columns = pixelWidth / tileWidth;
            rows = pixelHeight / tileHeight;

            // 1.读取图块图片名
            byte stypcLen = (byte) rs.readByte();
            tileTypes = new ItemEntry[stypcLen];
            for (int i = 0; i < stypcLen; i++) {
                short tileType = (short) rs.readByte();
                String iconClass = rs.readUTF();
                ItemEntry prop = new ItemEntry();
                prop.level = tileType;
                prop.label = iconClass;

                tileTypes[i] = prop;
                prop = null;
            }

            // 2.读取图块规则
            int tilesCount = rs.readInt();
            tiles = new ItemRecord[tilesCount];
            for (int i = 0; i < tiles.length; i++) {
                short minRat = rs.readShort();
                short maxRat = rs.readShort();
                short iconX = rs.readShort();
                short iconY = rs.readShort();
                byte moveCost = rs.readByte();
                byte eatCost = rs.readByte();
                byte trans = rs.readByte();
                byte always = rs.readByte();

                ItemRecord prop = new ItemRecord();
                prop.minLevel = minRat;
                prop.maxLevel = maxRat;
                prop.boostX = iconX;
                prop.boostY = iconY;
                prop.flagA = moveCost;
                prop.flagB = eatCost;
                prop.category = trans;
                prop.itemId = always;

                tiles[i] = prop;
                prop = null;
            }

            // 3.读取图层
            int count1 = rs.readInt();
            layers = new short[count1][columns][rows];
            for (int i = 0; i < count1; i++) {
                for (int j = 0; j < columns; j++)
                    for (int k = 0; k < rows; k++)
                        layers[i][j][k] = rs.readShort();

            }

            rs.close();
            rs = null;
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
        System.gc();
        return true;
    }

}
