/*
 * Loads one map from the packed resource /bin/map.bin and draws it each frame. The map is held as
 * three per-cell byte layers (ground, building and data), together with the tile, frame and
 * building-part tables and only the images those tables use. load must run before the other
 * methods, because they read the static arrays it fills; initView then sizes the view and an
 * off-screen ring buffer. draw keeps ground tiles in that buffer, which wraps in both axes, copies
 * it to the 240 by 320 screen in up to four clipped pieces, then draws effects, buildings and
 * actors over it. A data-layer value from -1 to -126 links its cell to a slot in cellActorCount
 * and cellActorIds, which the blocking and lookup methods also read.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
    /**
     * Each layer holds one byte per cell in row-major order, so cell (col, row) is at
     * row*columns+col.
     */
    private static byte[] groundLayer;
    /**
     * -1 means no building, and 0 and up index buildingParts. Values from -128 to -2 are cell
     * types that load copied from the data layer; getBuildingType decodes them.
     */
    private static byte[] buildingLayer;
    /**
     * 0 means empty, and -1..-126 link to an actor cell slot. Positive values 2 and 4 stay here
     * for isBlockedFor; load moves other positive values to the building layer when the cell has
     * no building.
     */
    private static byte[] dataLayer;
    private static short[] groundImageIds;
    private static short[][] groundImageFrames;
    private static byte[] groundFrames;
    private static byte[] groundTiles;
    private static short[] buildingImageIds;
    private static short[][] buildingImageFrames;
    private static byte[] buildingFrames;
    private static byte[][] buildingParts;
    /**
     * Map pixel at the top-left of the view, set by each draw.
     */
    private static int cameraX;
    private static int cameraY;
    /**
     * Visible cell range and the negative pixel offset of its first cell, set by draw and widened
     * in place by drawObjects.
     */
    private static int firstCol;
    private static int firstRow;
    private static int offsetX;
    private static int offsetY;
    private static int lastCol;
    private static int lastRow;
    /**
     * Enough cells to cover 240 by 320, plus one spare for a partly shown edge cell; set by
     * initView.
     */
    private static byte visibleCols;
    private static byte visibleRows;
    public static byte cellActorCount[];//每个格子上的角色数量
    public static short cellActorIds[];//每个格子上的角色编号，每格最多5个
    public static byte mode;

    public static short cellIndices[];

    public static ImagePack images[];//地图用到的图片

    //延后绘制的角色：编号和坐标
    private static int deferredDraws[] = new int[120];
    //延后绘制的数据个数
    private static short deferredCount;
    /**
     * Ring buffer of ground tiles. bufferFirstCol through bufferLastRow record the inclusive cell
     * range it now holds.
     */
    private static Image bufferImage;
    private static Graphics bufferGraphics;
    private static int bufferFirstCol;
    private static int bufferLastCol;
    private static int bufferFirstRow;
    private static int bufferLastRow;
    public static int bufferWidth;
    public static int bufferHeight;
    /**
     * Set by initView so the next draw repaints the whole buffer; draw then clears it.
     */
    private static boolean fullRepaint;
    public static short columns;//每一张地图上块的横向数
    public static short rows;//每一张地图上块的纵向数
    public static byte tileWidth;//每一张地图上块的宽度
    public static byte tileHeight;//每一张地图上块的高度
    public static short pixelWidth;//每一张地图的宽度，columns*tileWidth
    public static short pixelHeight;//每一张地图的高度，rows*tileHeight

    /**
     * The draw order gives the layering. Effects with attrs[3] equal to 4 go first. Buildings and
     * actors follow row by row from the top, so lower rows cover upper ones. All other effects
     * come next, and actors whose attrs[4] is 100 go last, on top.
     */
    private static void drawObjects(final Graphics g) {
        // The deferred list is rebuilt on every call.
        TileMap.deferredCount = 0;
        // The unpadded origin is kept so screen positions stay relative to the visible corner
        // after the range is widened below.
        final int startRow = firstRow;
        final int startCol = firstCol;
        // Walks all 80 pool slots from the end and skips any slot whose attrs[0] is negative.
        int index = 80;
        while (--index >= 0) {
            final Effect effect;
            if (Effect.pool[index].attrs[0] >= 0 && (effect = Effect.pool[index]).attrs[3] == 4) {
                effect.paint(g, effect.attrs[8] - TileMap.cameraX, effect.attrs[9] - TileMap.cameraY);
            }
        }
        // Widens the range by 5 cells on each side, so buildings and actors anchored off screen
        // can still draw into view; rows 10..21 become 5..26. The loops clamp this to the map, and
        // the next draw sets these fields afresh.
        firstRow -= 5;
        lastRow += 5;
        firstCol -= 5;
        lastCol += 5;
        for (int row = firstRow; row < lastRow && row < rows; ++row) {
            if (row >= 0) {
                final int rowBase = row * TileMap.columns;
                for (int col = firstCol; col < lastCol && col < columns; ++col) {
                    if (col >= 0) {
                        index = rowBase + col;
                        byte cell;
                        // Only non-negative building values are drawn; the negative cell types
                        // stored by load are skipped.
                        if ((cell = buildingLayer[index]) != -1 && cell > -1) {
                            // Screen x is the cell's distance from the visible origin plus
                            // offsetX: column 12 with firstCol 10, 16-pixel tiles and offsetX -5
                            // gives 27.
                            drawBuilding(g, (col - startCol) * TileMap.tileWidth + TileMap.offsetX, (row - startRow) * TileMap.tileHeight + TileMap.offsetY, cell);
                        }
                        if ((cell = dataLayer[index]) > -127 && cell < 0) {
                            // index is reused for the actor cell slot; the building lookup above
                            // has already used the cell index.
                            index = -cell - 1;
                            for (int slot = 0; slot < TileMap.cellActorCount[index]; ++slot) {
                                Actor actor;
                                final int id;
                                // Ids below 125 go through activeActorIds, and 125 and up index
                                // extraActors, so id 127 is extraActors[2].
                                if ((id = TileMap.cellActorIds[index * 5 + slot]) < 125) {
                                    actor = GameWorld.actors[GameWorld.activeActorIds[id]];
                                }
                                else {
                                    actor = GameWorld.extraActors[id - 125];
                                }

                                // Three ints are stored per actor (id, screen x and screen y), and
                                // 120 slots give room for 40 deferred actors in a frame.
                                if (actor.attrs[4] == 100)
                                {
                                    TileMap.deferredDraws[TileMap.deferredCount++] = id;
                                    TileMap.deferredDraws[TileMap.deferredCount++] = actor.attrs[8] - TileMap.cameraX;
                                    TileMap.deferredDraws[TileMap.deferredCount++] = actor.attrs[9] - TileMap.cameraY;
                                }
                                else
                                {
                                    // Actors are placed by their map position minus the camera,
                                    // not by the cell grid as buildings are.
                                    actor.paint(g, actor.attrs[8] - TileMap.cameraX, actor.attrs[9] - TileMap.cameraY);
                                }
                            }
                        }
                    }
                }
            }
        }
        int effectIndex = 80;
        while (--effectIndex >= 0) {
            final Effect effect;
            if (Effect.pool[effectIndex].attrs[0] >= 0 && (effect = Effect.pool[effectIndex]).attrs[3] != 4)
            {
                effect.paint(g, effect.attrs[8] - TileMap.cameraX, effect.attrs[9] - TileMap.cameraY);
            }
        }

        // Reads back the triples in the order they were stored, so later entries draw on top.
        int deferredIndex = 0;
        while (deferredIndex < TileMap.deferredCount) {
            final int id = TileMap.deferredDraws[deferredIndex++];
            (id < 125 ? GameWorld.actors[GameWorld.activeActorIds[id]] : GameWorld.extraActors[id - 125]).paint(g, TileMap.deferredDraws[deferredIndex++], TileMap.deferredDraws[deferredIndex++]);
        }
    }

    //绘制一个建筑的各个部件
    private static void drawBuilding(final Graphics graphics, final int x, final int y, final int building) {
        int offset;
        int frameRef;
        // Four bytes per part, so 12 bytes make 3 parts. dx and dy are signed, giving offsets of
        // -128..127 from the cell corner.
        final int length = (buildingParts[building].length >> 2);
        for (int k = 0; k < length; ++k) {
            offset = k << 2;
            frameRef = (buildingParts[building][offset++] & 0xFF);
            final byte transform = buildingParts[building][offset++];
            final byte dx = buildingParts[building][offset++];
            final byte dy = buildingParts[building][offset];
            // The frame reference selects a pair in buildingFrames: reference 3 reads bytes 6 and
            // 7 for the image and frame.
            offset = frameRef << 1;

            final int image = (buildingFrames[offset++] & 0xFF);
            final int frame = (buildingFrames[offset] & 0xFF);
            images[image].drawFrame(graphics, frame, x + dx, y + dy, Graphics.TOP | Graphics.LEFT, transform);
        }
    }

    public final void load(final int mapIndex) {
        try {
            //记录这张地图用到了哪些图片
            final long[] usedImages = new long[GameWorld.imageCount / 64 + 1];

            byte count;
            int[] offsets;
            final DataInputStream dataInputStream = new DataInputStream(TileMap.class.getResourceAsStream("/bin/map.bin"));

            /*地图数据的偏移表*/
            offsets = new int[(count = dataInputStream.readByte()) + 1];
            for (int i = 0; i < offsets.length; ++i) {
                offsets[i] = dataInputStream.readInt();
            }
            offsets = new int[(count = dataInputStream.readByte()) + 1];
            for (int i = 0; i < offsets.length; ++i) {
                offsets[i] = dataInputStream.readInt();
            }

            // skip counts from the end of the second table, so each offset is relative to the
            // start of the map section.
            dataInputStream.skip(offsets[mapIndex]);//到达地图的数据那里去了

            // Columns and rows are read unsigned, up to 255. Tile sizes are signed and are later
            // used as divisors, so they must be 1..127.
            TileMap.columns = (short)(dataInputStream.readByte() & 0xFF);//该地图的列个数
            TileMap.rows = (short)(dataInputStream.readByte() & 0xFF);//该地图的行个数
            TileMap.tileWidth = dataInputStream.readByte();//地图块的宽度
            TileMap.tileHeight = dataInputStream.readByte();//地图块的高度
            TileMap.pixelWidth = (short)(TileMap.columns * TileMap.tileWidth);
            TileMap.pixelHeight = (short)(TileMap.rows * TileMap.tileHeight);
            // These section numbers choose the ground tile set and the building set this map uses.
            final byte groundSection = dataInputStream.readByte();
            final byte buildingSection = dataInputStream.readByte();
            //地面层
            TileMap.groundLayer = new byte[TileMap.columns * TileMap.rows];
            dataInputStream.read(TileMap.groundLayer);
            //建筑层
            TileMap.buildingLayer = new byte[TileMap.columns * TileMap.rows];
            dataInputStream.read(TileMap.buildingLayer);
            //数据层
            TileMap.dataLayer = new byte[TileMap.columns * TileMap.rows];
            dataInputStream.read(TileMap.dataLayer);
            //没有建筑的格子，把数据层的类型值移到建筑层
            int index = TileMap.dataLayer.length;
            while (--index >= 0) {
                if (TileMap.buildingLayer[index] == -1 && TileMap.dataLayer[index] > 0 && TileMap.dataLayer[index] != 2 && TileMap.dataLayer[index] != 4) {
                    TileMap.buildingLayer[index] = (byte)(-128 - (1 - TileMap.dataLayer[index]));
                    TileMap.dataLayer[index] = 0;
                }
            }
            // offsets[count] marks the end of all maps and offsets[mapIndex+1] the end of this
            // map, so the stream reaches the ground section.
            dataInputStream.skip(offsets[count] - offsets[mapIndex + 1]);//跳过后面的地图数据

            /*地面图块数据的偏移表*/
            final int groundCount;
            offsets = new int[(groundCount = dataInputStream.readByte() & 0xFF) + 1];
            for (int i = 0; i < offsets.length; ++i) {
                offsets[i] = dataInputStream.readInt();
            }
            // Moves to the chosen ground set; the same pattern of table, skip, read and
            // skip-to-end repeats for buildings.
            dataInputStream.skip(offsets[groundSection]);

            // count is reused as the number of images in this set; each id marks its bit in
            // usedImages so only those images load.
            TileMap.groundImageIds = new short[count = dataInputStream.readByte()];
            TileMap.groundImageFrames = new short[count][];

            for (int i = 0; i < count; ++i) {
                TileMap.groundImageIds[i] = dataInputStream.readShort();
                usedImages[TileMap.groundImageIds[i] / 64] |= 1L << TileMap.groundImageIds[i] % 64;
            }
            for (int i = 0; i < count; ++i) {
                // Each image's frame list is a short count followed by that many shorts.
                final short[] frames = TileMap.groundImageFrames[i] = new short[dataInputStream.readShort()];
                for (int j = 0; j < TileMap.groundImageFrames[i].length; ++j) {
                    frames[j] = dataInputStream.readShort();
                }
            }

            //每项两个字节：图片编号、帧编号
            TileMap.groundFrames = new byte[(dataInputStream.readByte() & 0xFF) << 1];
            dataInputStream.read(TileMap.groundFrames);
            //每项两个字节：帧的序号、翻转方式
            TileMap.groundTiles = new byte[(dataInputStream.readByte() & 0xFF) << 1];
            dataInputStream.read(TileMap.groundTiles);
            dataInputStream.skip(offsets[groundCount] - offsets[groundSection + 1]);

            /*建筑数据的偏移表*/
            final byte buildingCount;
            offsets = new int[(buildingCount = dataInputStream.readByte()) + 1];
            for (int i = 0; i < offsets.length; ++i) {
                offsets[i] = dataInputStream.readInt();
            }

            dataInputStream.skip(offsets[buildingSection]);

            // Building image ids mark usedImages too, so an image shared with the ground set is
            // loaded once.
            TileMap.buildingImageIds = new short[count = dataInputStream.readByte()];
            TileMap.buildingImageFrames = new short[count][];
            for (int i = 0; i < count; ++i) {
                TileMap.buildingImageIds[i] = dataInputStream.readShort();
                usedImages[TileMap.buildingImageIds[i] / 64] |= 1L << TileMap.buildingImageIds[i] % 64;
            }
            for (int i = 0; i < count; ++i) {
                final short[] frames = TileMap.buildingImageFrames[i] = new short[dataInputStream.readShort()];
                for (int j = 0; j < TileMap.buildingImageFrames[i].length; ++j) {
                    frames[j] = dataInputStream.readShort();
                }
            }
            TileMap.buildingFrames = new byte[(dataInputStream.readByte() & 0xFF) << 1];
            dataInputStream.read(TileMap.buildingFrames);
            //每个部件四个字节：帧的序号、翻转方式、x偏移、y偏移
            TileMap.buildingParts = new byte[count = dataInputStream.readByte()][];
            for (int i = 0; i < count; ++i) {
                final byte partCount = dataInputStream.readByte();
                TileMap.buildingParts[i] = new byte[partCount << 2];
                dataInputStream.read(TileMap.buildingParts[i]);
            }

            dataInputStream.skip(offsets[buildingCount] - offsets[buildingSection + 1]);
            final int[] imageOffsets;
            // With imageCount+1 entries, entry i+1 minus entry i is the byte size of image i.
            imageOffsets = new int[GameWorld.imageCount + 1];
            for (int i = 0; i < imageOffsets.length; ++i) {
                imageOffsets[i] = dataInputStream.readInt();
            }

            // Images are stored in id order, so each unused image is skipped by its size to reach
            // the next one.
            for (int imageId = 0; imageId < GameWorld.imageCount; ++imageId) {
                //只加载这张地图用到的图片
                if ((usedImages[imageId / 64] & 1L << imageId % 64) != 0) {
                    TileMap.images[imageId] = ImagePack.read(dataInputStream);
                }
                else {
                    dataInputStream.skip(imageOffsets[imageId + 1] - imageOffsets[imageId]);
                }
            }
            dataInputStream.close();
        }
        catch (final Exception ex) {
            // A read failure is only printed. The view is still set up with whatever tables were
            // filled.
            ex.printStackTrace();
        }
        initView();
    }

    static {
        // 126 actor cell slots match data values -1..-126, with 5 ids per slot: 126*5 = 630.
        cellActorCount = new byte[126];
        cellActorIds = new short[630];
        cellIndices = new short[126];
    }

    private static void initView() {
        // With 24-pixel tiles: 240/24 = 10 with no remainder, plus one spare gives 11 columns;
        // 320/24 = 13 with a remainder, so 14, plus one gives 15 rows.
        visibleCols = (byte)(240 / TileMap.tileWidth);
        visibleRows = (byte)(320 / TileMap.tileHeight);
        if (240 % TileMap.tileWidth != 0) {
            ++visibleCols;
        }
        if (320 % TileMap.tileHeight != 0) {
            ++visibleRows;
        }
        ++visibleCols;
        ++visibleRows;
        fullRepaint = true;
        createBuffer();
    }

    public static final byte getLayerData(final byte layer, final int x, final int y) {
        // Converts pixel to cell: pixel (40, 35) on a 16-pixel map of 20 columns is cell 2*20+2 =
        // 42. Nothing checks bounds, so the pixel must lie inside the map. An unknown layer
        // returns -1.
        final int index = y / TileMap.tileHeight * columns + x / tileWidth;
        switch (layer) {
            case 0: {
                return TileMap.groundLayer[index];
            }
            case 1: {
                return TileMap.buildingLayer[index];
            }
            case 2: {
                return TileMap.dataLayer[index];
            }
            default: {
                return -1;
            }
        }
    }

    public static final short setLayerData(final byte layer, final int x, final int y, final byte value) {
        // Ground values are capped by the number of tile pairs and building values by the number
        // of buildings, while data values are not checked. Negative values such as -1 always pass.
        // The result is the cell index, or -1.
        int max;
        if (layer == 0) {
            max = TileMap.groundTiles.length >> 1;
        }
        else if (layer == 1) {
            max = TileMap.buildingParts.length;
        }
        else {
            max = 0;
        }
        if (layer != 2) {
            if (value > max - 1) {
                System.out.println("ERROR! setLayerData():value is invalid, exceed the max index, oprate \"" + ((layer == 0) ? "MAP" : ((layer == 1) ? "BUILD" : "DATA")) + "\", value=" + value);
                return -1;
            }
        }

        final int index = y / TileMap.tileHeight * columns + x / tileWidth;
        switch (layer) {
            case 0: {
                TileMap.groundLayer[index] = value;
                break;
            }
            case 1: {
                TileMap.buildingLayer[index] = value;
                break;
            }
            case 2: {
                TileMap.dataLayer[index] = value;
                break;
            }
            default: {
                return -1;
            }
        }
        return (short)index;
    }

    public static final short setLayerDataAt(final byte layer, final int col, final int row, final byte value) {
        // Same as setLayerData but by column and row. Here the check also covers layer 2, where
        // max is 0, so only negative values can be written to the data layer.
        int max;
        if (layer == 0) {
            max = TileMap.groundTiles.length >> 1;
        }
        else if (layer == 1) {
            max = TileMap.buildingParts.length;
        }
        else {
            max = 0;
        }
        if (value > max - 1) {
            System.out.println("ERROR! setLayerData():value is invalid, exceed the max index, oprate \"" + ((layer == 0) ? "MAP" : ((layer == 1) ? "BUILD" : "DATA")) + "\", value=" + value);
            return -1;
        }
        final int index = row * columns + col;
        switch (layer) {
            case 0: {
                TileMap.groundLayer[index] = value;
                break;
            }
            case 1: {
                TileMap.buildingLayer[index] = value;
                break;
            }
            case 2: {
                TileMap.dataLayer[index] = value;
                break;
            }
            default: {
                return -1;
            }
        }
        return (short)index;
    }

    public static final short setLayerDataByIndex(final byte layer, final short index, final byte value) {
        // Neither the index nor the value is checked.
        switch (layer) {
            case 0: {
                TileMap.groundLayer[index] = value;
                break;
            }
            case 1: {
                TileMap.buildingLayer[index] = value;
                break;
            }
            case 2: {
                TileMap.dataLayer[index] = value;
                break;
            }
            default: {
                return -1;
            }
        }
        return index;
    }

    public static final boolean isBlocked(final int x, final int y) {
        final int index;
        // Positions whose index falls outside the layers count as blocked.
        if ((index = y / TileMap.tileHeight * columns + x / tileWidth) >= 0 && index < TileMap.groundLayer.length) {
            final byte building = TileMap.buildingLayer[index];

            // Stored cell types 3, 5, 6, 7 and 8 never block, whatever the data layer holds.
            if (getBuildingType(index) == 3 || getBuildingType(index) == 5 || getBuildingType(index) == 6 || getBuildingType(index) == 7 || getBuildingType(index) == 8) {
                return false;
            }

            // Any building value other than -1, whether a real building or another stored cell
            // type, blocks.
            if (building > -1 || building < -1) {
                return true;
            }

            final byte data;
            if ((data = TileMap.dataLayer[index]) == 0) {
                return false;
            }
            // Positive data values such as 2 and 4, and -127 and -128, block.
            if (data > -1 || -127 >= data) {
                return true;
            }
            final int cell = -data - 1;
            // A cell holding 5 actors is full and blocks.
            if (TileMap.cellActorCount[cell] == 5) {
                return true;
            }

            for (int i = 0; i < TileMap.cellActorCount[cell]; ++i) {
                Actor actor;
                final int id;
                if ((id = TileMap.cellActorIds[cell * 5 + i]) < 125) {
                    actor = GameWorld.actors[GameWorld.activeActorIds[id]];
                }
                else {
                    actor = GameWorld.extraActors[id - 125];
                }
                // A missing actor ends the scan as not blocked, even if later slots hold actors
                // that would block.
                if (actor == null) {
                    return false;
                }
                // Actors whose attrs[4] is 0 or 100 do not block.
                if (actor.attrs[4] != 0 && actor.attrs[4] != 100) {
                    return true;
                }
            }

            return false;
        }
        return true;
    }

    /**
     * Returns attrs[1] of each actor on the cell under the pixel. Returns null outside the map or
     * when the cell holds no actor cell reference. A null actor leaves 0 in its slot.
     */
    public static final short[] getActorIdsAt(final int x, final int y) {
        if (!Geometry.contains(x, y, 0, 0, TileMap.pixelWidth, TileMap.pixelHeight)) {
            return null;
        }
        final int index = y / TileMap.tileHeight * columns + x / tileWidth;
        final byte data = TileMap.dataLayer[index];
        if (data == 0) {
            return null;
        }
        if (data <= -1 && -127 < data) {
            final byte cell = (byte)(-data - 1);
            // The array has one entry per stored slot, so it can be empty.
            final short[] ids = new short[TileMap.cellActorCount[cell]];
            for (int i = 0; i < TileMap.cellActorCount[cell]; ++i) {
                Actor actor;
                final int id;
                if ((id = TileMap.cellActorIds[cell * 5 + i]) < 125) {
                    actor = GameWorld.actors[GameWorld.activeActorIds[id]];
                }
                else {
                    actor = GameWorld.extraActors[id - 125];
                }
                if (actor != null) {
                    ids[i] = actor.attrs[1];
                }
            }
            return ids;
        }
        return null;
    }

    public static final void release() {
        // Drops the map tables but not the images, the actor cell tables or the buffer; load must
        // run again before drawing or any layer query.
        TileMap.groundLayer = null;
        TileMap.buildingLayer = null;
        TileMap.dataLayer = null;
        TileMap.groundImageIds = null;
        TileMap.groundFrames = null;
        TileMap.groundTiles = null;
        TileMap.buildingImageIds = null;
        TileMap.buildingFrames = null;
        TileMap.buildingParts = null;
    }

    public static final void draw(final Graphics graphics, final int x, final int y) {
        TileMap.cameraX = x;
        TileMap.cameraY = y;
        // x 50 with 16-pixel tiles gives firstCol 3 and offsetX -2, so column 3 starts 2 pixels
        // left of the screen edge.
        TileMap.firstRow = y / tileHeight;
        TileMap.firstCol = x / tileWidth;
        TileMap.lastRow = TileMap.firstRow + visibleRows;
        TileMap.lastCol = TileMap.firstCol + visibleCols;
        TileMap.offsetY = -(y % tileHeight);
        TileMap.offsetX = -(x % tileWidth);
        // Apart from this full repaint after initView, draw does not repaint buffer tiles; cells
        // that scroll into view are painted by updateBuffer.
        if (fullRepaint) {
            updateBuffer(x, y, fullRepaint);
            fullRepaint = !fullRepaint;
        }

        //缓冲图是循环使用的，需要分块贴到屏幕上
        final int srcX = x % bufferWidth;
        final int srcY = y % bufferHeight;
        final int endX = (x + 240) % bufferWidth;
        final int endY = (y + 320) % bufferHeight;
        if (endX > srcX) {
            if (endY > srcY) {
                blitBuffer(graphics, srcX, srcY, 240, 320, 0, 0);
            }
            else {
                blitBuffer(graphics, srcX, srcY, 240, 320 - endY, 0, 0);
                blitBuffer(graphics, srcX, 0, 240, endY, 0, 320 - endY);
            }
        }
        else if (endY > srcY) {
            blitBuffer(graphics, srcX, srcY, 240 - endX, 320, 0, 0);
            blitBuffer(graphics, 0, srcY, endX, 320, 240 - endX, 0);
        }
        else {
            blitBuffer(graphics, srcX, srcY, 240 - endX, 320 - endY, 0, 0);
            blitBuffer(graphics, srcX, 0, 240 - endX, endY, 0, 320 - endY);
            blitBuffer(graphics, 0, srcY, endX, 320 - endY, 240 - endX, 0);
            blitBuffer(graphics, 0, 0, endX, endY, 240 - endX, 320 - endY);
        }
        // GameWorld layer 0 is drawn over the ground and under buildings, actors and effects.
        GameWorld.drawLayer(graphics, x, y, 0);
        drawObjects(graphics);
    }

    private static void createBuffer() {
        // 16-pixel tiles give a width of 240+16 = 256 and a height of 320+32 = 352. 24-pixel tiles
        // give 264 and (13+2)*24 = 360. The image is recreated only when the size changes.
        int width;
        if (240 % TileMap.tileWidth == 0) {
            width = 240 + TileMap.tileWidth * 1;
        }
        else {
            width = (240 / TileMap.tileWidth + 1 + 1) * TileMap.tileWidth;
        }
        int height;
        if (320 % TileMap.tileHeight == 0) {
            height = 320 + TileMap.tileHeight * 2;
        }
        else {
            height = (320 / TileMap.tileHeight + 1 + 1) * TileMap.tileHeight;
        }
        if (width != bufferWidth || height != bufferHeight) {
            bufferWidth = width;
            bufferHeight = height;
            TileMap.bufferImage = Image.createImage(TileMap.bufferWidth, TileMap.bufferHeight);
            TileMap.bufferGraphics = TileMap.bufferImage.getGraphics();
        }
    }

    public static final void releaseBuffer() {
        TileMap.bufferGraphics = null;
        TileMap.bufferImage = null;
    }

    //只重画缓冲图中新进入屏幕的行和列
    public static final void updateBuffer(final int x, final int y, final boolean full) {
        // endCol rounds the 240 width up: 16-pixel tiles give startCol+15, so 16 inclusive columns
        // fill the 256-pixel buffer. endRow gives startRow+21, which is 22 rows of 352 pixels.
        final int startCol = x / TileMap.tileWidth;
        final int endCol = startCol + (240 + TileMap.tileWidth - 1) / TileMap.tileWidth;
        final int startRow = y / TileMap.tileHeight;
        final int endRow = startRow + 320 / TileMap.tileHeight + 1;
        // After a full paint the recorded range equals the new one, so the two checks below find
        // nothing to paint.
        if (full) {
            paintTiles(startCol, startRow, endCol, endRow);
            bufferFirstCol = startCol;
            bufferFirstRow = startRow;
            bufferLastCol = endCol;
            bufferLastRow = endRow;
        }
        if (bufferFirstCol != startCol || bufferLastCol != endCol) {
            int from;
            int to;
            // Moving right paints from one past the old last column to the new end; moving left
            // paints from the new start to one before the old first. New columns cover the full
            // new row range.
            if (bufferFirstCol < startCol) {
                from = bufferLastCol + 1;
                to = endCol;
            }
            else {
                from = startCol;
                to = bufferFirstCol - 1;
            }
            paintTiles(from, startRow, to, endRow);
            bufferFirstCol = startCol;
            bufferLastCol = endCol;
        }
        if (bufferFirstRow != startRow || bufferLastRow != endRow) {
            int from;
            int to;
            if (bufferFirstRow < startRow) {
                from = bufferLastRow + 1;
                to = endRow;
            }
            else {
                from = startRow;
                to = bufferFirstRow - 1;
            }
            paintTiles(startCol, from, endCol, to);
            bufferFirstRow = startRow;
            bufferLastRow = endRow;
        }
    }

    private static void paintTiles(int fromCol, int fromRow, int toCol, int toRow) {
        // The inclusive range is clamped to the map. Each cell's buffer spot is its map pixel
        // modulo the buffer size, so a cell always lands in the same place: column 17 of 16 pixels
        // in a 256-wide buffer is at x 16.
        if (fromCol < 0) {
            fromCol = 0;
        }
        if (fromRow < 0) {
            fromRow = 0;
        }
        if (toCol >= columns) {
            toCol = columns - 1;
        }
        if (toRow >= rows) {
            toRow = rows - 1;
        }
        int bufferY = fromRow * tileHeight % bufferHeight;
        for (int row = fromRow; row <= toRow; ++row) {
            int bufferX = fromCol * tileWidth % bufferWidth;
            for (int col = fromCol; col <= toCol; ++col) {
                final int tile;
                // Ground value 255 draws nothing and leaves those buffer pixels as they were.
                if ((tile = (groundLayer[columns * row + col] & 0xFF)) != 255) {
                    // Chains two lookups: the tile gives a frame reference and a transform, and
                    // the frame reference gives an image index and a frame.
                    final int frameRef = groundTiles[tile << 1] & 0xFF;
                    final int transform = groundTiles[(tile << 1) + 1] & 0xFF;
                    int offset = frameRef << 1;
                    final int image = groundFrames[offset++] & 0xFF;
                    final int frame = groundFrames[offset] & 0xFF;
                    TileMap.images[image].drawFrame(TileMap.bufferGraphics, frame, bufferX, bufferY, Graphics.TOP | Graphics.LEFT, transform);
                }
                if ((bufferX += TileMap.tileWidth) >= TileMap.bufferWidth) {
                    bufferX -= TileMap.bufferWidth;
                }
            }
            if ((bufferY += TileMap.tileHeight) >= TileMap.bufferHeight) {
                bufferY -= TileMap.bufferHeight;
            }
        }
    }

    private static void blitBuffer(final Graphics graphics, final int srcX, final int srcY, final int width, final int height, final int destX, final int destY) {
        // Clips to the destination piece and draws the buffer shifted so buffer point (srcX, srcY)
        // lands on (destX, destY). The clip is then reset to the full screen.
        graphics.setClip(destX, destY, width, height);
        graphics.drawImage(bufferImage, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, 240, 320);
    }

    public static final byte getData(final int index) {
        return TileMap.dataLayer[index];
    }

    //建筑层的值加129得到格子的类型
    public static final byte getBuildingType(final int index) {
        final byte building = TileMap.buildingLayer[index];
        // No building (-1) gives (byte)128 = -128 and building 0 gives -127, so only the stored
        // cell types come out as 1 and up.
        return (byte)(129 + building);
    }

    public static final boolean isBlockedFor(final int x, final int y, final int moveType) {
        // Points outside the area passed to Geometry.contains count as blocked.
        if (!Geometry.contains(x, y, 1, 1, TileMap.pixelWidth - 1, TileMap.pixelHeight - 1)) {
            return true;
        }

        final int index = y / TileMap.tileHeight * columns + x / TileMap.tileWidth;

        // Only data values 2 and 4 matter. 4 always blocks, while 2 blocks only under altTerrain
        // and then not for move types 2 and 5.
        if (GameWorld.altTerrain) {
            if (moveType == 5 || moveType == 2) {
                if (TileMap.dataLayer[index] == 4) {
                    return true;
                }
                return false;
            }
            else if (TileMap.dataLayer[index] == 2 || TileMap.dataLayer[index] == 4) {
                return true;
            }
            return false;
        }
        else {
            if (TileMap.dataLayer[index] == 4) {
                return true;
            }
            return false;
        }
    }

    public static final int getPixelWidth() {
        return TileMap.pixelWidth;
    }

    public static final int getPixelHeight() {
        return TileMap.pixelHeight;
    }

    /**
     * The cell width divides every pixel-to-cell conversion in this class.
     */
    public static final int getTileWidth() {
        return TileMap.tileWidth;
    }

    public static final int getTileHeight() {
        return TileMap.tileHeight;
    }
}
