// Writes src/main/resources/bin/map.bin in the layout TileMap.load reads: one 40x40 map,
// one ground set, one building set and two ImagePack images. Run from the project root:
//   java tools/MapData.java
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import javax.imageio.ImageIO;

public class MapData {
    public static void main(String[] args) throws IOException {
        int cols = 40, rows = 40, n = cols * rows;
        byte[] ground = new byte[n], building = new byte[n], data = new byte[n];
        Arrays.fill(building, (byte) -1);
        building[30 * cols + 25] = 0;
        building[10 * cols + 30] = 0;
        for (int i = 0; i < n; i++) {
            int r = i / cols, c = i % cols;
            if (r == 35) ground[i] = 1;
            if (r == 0 || r == rows - 1 || c == 0 || c == cols - 1) data[i] = 4;
        }
        for (int r = 25; r <= 34; r++) data[r * cols + 10] = 4;
        for (int c = 15; c <= 19; c++) data[20 * cols + c] = 2;
        int[] types = {3, 5, 6, 7, 8};
        for (int k = 0; k < types.length; k++) data[37 * cols + 5 + k] = (byte) types[k];

        ByteArrayOutputStream mapBytes = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mapBytes);
        m.writeByte(cols); m.writeByte(rows); m.writeByte(16); m.writeByte(16);
        m.writeByte(0); m.writeByte(0); // ground set, building set
        m.write(ground); m.write(building); m.write(data);

        ByteArrayOutputStream groundBytes = new ByteArrayOutputStream();
        DataOutputStream g = new DataOutputStream(groundBytes);
        g.writeByte(1); g.writeShort(0);                   // image ids
        g.writeShort(2); g.writeShort(0); g.writeShort(1); // frames used from image 0
        g.writeByte(2); g.write(new byte[] {0, 0, 0, 1});  // frames: image, frame
        g.writeByte(2); g.write(new byte[] {0, 0, 1, 0});  // tiles: frame ref, transform

        ByteArrayOutputStream buildingBytes = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(buildingBytes);
        b.writeByte(1); b.writeShort(1);                   // image ids
        b.writeShort(1); b.writeShort(0);                  // frames used from image 1
        b.writeByte(1); b.write(new byte[] {1, 0});        // frames: image, frame
        b.writeByte(1);                                    // buildings
        b.writeByte(1); b.write(new byte[] {0, 0, 0, -16}); // parts: frame ref, transform, dx, dy

        byte[] map = mapBytes.toByteArray();
        DataOutputStream out = new DataOutputStream(new FileOutputStream("src/main/resources/bin/map.bin"));
        out.writeByte(1); offsets(out, map); // read and discarded by load
        out.writeByte(1); offsets(out, map); out.write(map);
        out.writeByte(1); offsets(out, groundBytes.toByteArray()); out.write(groundBytes.toByteArray());
        out.writeByte(1); offsets(out, buildingBytes.toByteArray()); out.write(buildingBytes.toByteArray());
        byte[] tiles = image(32, 16, new int[] {0x4c9a2a, 0xa08c64}, new int[][] {{0, 0, 16, 16}, {16, 0, 16, 16}});
        byte[] blocks = image(32, 32, new int[] {0x303030}, new int[][] {{0, 0, 32, 32}});
        offsets(out, tiles, blocks); out.write(tiles); out.write(blocks);
        out.close();
    }

    // Offsets from the end of the table, with the total length last.
    static void offsets(DataOutputStream out, byte[]... parts) throws IOException {
        int offset = 0;
        out.writeInt(0);
        for (byte[] part : parts) out.writeInt(offset += part.length);
    }

    // ImagePack: short frame count, (x, y, w, h) shorts per frame, int PNG length, PNG bytes.
    static byte[] image(int w, int h, int[] colours, int[][] frames) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(frames.length);
        for (int f = 0; f < frames.length; f++) {
            int[] r = frames[f];
            for (int y = r[1]; y < r[1] + r[3]; y++)
                for (int x = r[0]; x < r[0] + r[2]; x++) img.setRGB(x, y, colours[f]);
            for (int v : r) out.writeShort(v);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        out.writeInt(png.size());
        png.writeTo(out);
        return bytes.toByteArray();
    }
}
