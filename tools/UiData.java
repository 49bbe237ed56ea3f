// Writes the placeholder UI resources (bin/uidata.bin and PNGs) read by GameUiManager; run from the project root: java tools/UiData.java
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * main fills the static lists subs and groups through calls to f and writes them last, so every
 * call to f must come before the write.
 */
public class UiData {
	static final String DIR = "src/main/resources/bin/";
	/**
	 * One seven-value sprite record in the format f reads: image 3, source (0, 0), size 60x24,
	 * drawn at (90, 148).
	 */
	static final int[] FILL = { 3, 0, 0, 60, 24, 90, 148 };
	/**
	 * Each distinct source rectangle, stored once; f reuses the index of an equal entry instead of
	 * adding a copy.
	 */
	static List<short[]> subs = new ArrayList<>();
	/**
	 * Indexed as group, then state, then frame; each frame is a flat short array of (sub index, x,
	 * y) triples.
	 */
	static List<List<List<short[]>>> groups = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		// The folder is created first so the PNG and binary writes succeed in a fresh tree.
		new File(DIR).mkdirs();
		// After the name and size, each run of five ints is one rectangle (x, y, w, h) and its RGB
		// colour; button.png gets two stacked 60x24 bands.
		png("button.png", 60, 48, 0, 0, 60, 24, 0x3060A0, 0, 24, 60, 24, 0xA06030);
		png("fengmian.png", 240, 320, 0, 0, 240, 320, 0x404830);
		png("help.png", 240, 320, 0, 0, 240, 320, 0x302820);
		png("levelImg.png", 160, 90, 0, 0, 160, 90, 0x606060);
		png("kuai.png", 100, 48, 0, 0, 100, 24, 0x705030, 0, 24, 100, 24, 0xC08020);
		png("mian.png", 120, 200, 0, 0, 120, 200, 0x202020);
		// A black 640x300 base, then two panels; rectangles paint in order, so later ones cover
		// earlier ones.
		int[] ui = { 0, 0, 640, 300, 0x000000, 0, 180, 200, 120, 0x283848, 200, 180, 240, 100, 0xB0A070 };
		int[] pic = { 0x805050, 0x508050, 0x505080, 0x807040, 0x408080, 0x804080, 0x909090, 0x603020 };
		// Eight 160x90 tiles in a grid of four columns and two rows: k = 5 gives column 1, row 1,
		// so the tile is at (160, 90).
		for (int k = 0; k < 8; k++)
			ui = cat(ui, new int[] { 160 * (k % 4), 90 * (k / 4), 160, 90, pic[k] });
		png("UI02.png", 640, 300, ui);
		png("hp.png", 100, 8, 0, 0, 100, 8, 0x20C020);
		png("hp1.png", 100, 8, 0, 0, 100, 8, 0xE02020);
		png("zhuangdang.png", 80, 6, 0, 0, 80, 6, 0xE0E020);
		png("planetime.png", 60, 6, 0, 0, 60, 6, 0x20A0E0);
		int[] d1 = {}, d2 = {};
		for (int i = 0; i < 11; i++) {
			// Eleven 10x12 cells side by side, each darker by one step: cell 10 of d1 is 0xF0D000
			// - 0x505000 = 0xA08000, and of d2 it is 0x909090.
			d1 = cat(d1, new int[] { 10 * i, 0, 10, 12, 0xF0D000 - i * 0x080800 });
			d2 = cat(d2, new int[] { 10 * i, 0, 10, 12, 0xE0E0E0 - i * 0x080808 });
		}
		png("shizi01.png", 110, 12, d1);
		png("shizi02.png", 110, 12, d2);
		png("shizi03.png", 12, 12, 0, 0, 12, 12, 0x808040);
		png("black-star.png", 4, 4, 0, 0, 4, 4, 0x000000);
		png("red-star.png", 4, 4, 0, 0, 4, 4, 0xFF0000);
		png("over.png", 240, 320, 0, 0, 240, 320, 0x181010);

		// Two sprite records in one frame. f stores each position as the box centre minus (120,
		// 160): the second record, 120x200 at (60, 87), becomes (0, 27).
		f(0, 0, 4, 0, 0, 240, 320, 0, 0, 8, 0, 0, 120, 200, 60, 87);
		f(0, 0, FILL);
		f(0, 0, 7, 0, 0, 100, 24, 70, 148);
		f(0, 0, 7, 0, 24, 100, 24, 70, 148);
		f(0, 0, 5, 0, 0, 240, 320, 0, 0);
		f(0, 0, FILL);
		f(0, 0, 3, 0, 0, 60, 24, 90, 148);
		f(0, 0, 3, 0, 24, 60, 24, 90, 148);
		f(0, 0, FILL);
		f(0, 0, FILL);
		f(0, 0, 9, 0, 180, 200, 120, 20, 100);
		// k = 0 to 7 gives eight frames of six stacked buttons, alternating sides. Each side is
		// offset by 30 * (7 - k), for example -210 at k = 0, down to 0 at k = 7, where all six sit
		// at x 70.
		for (int k = 0; k < 8; k++) {
			int[] t = {};
			for (int i = 0; i < 6; i++)
				t = cat(t, new int[] { 7, 0, 0, 100, 24, 70 + (i % 2 == 0 ? -30 : 30) * (7 - k), 100 + 30 * i });
			f(0, 1, t);
		}
		f(0, 2, FILL);
		// Six frames of a growing panel centred on (120, 103). k = 5 gives w 168 and h 98 at (36,
		// 54), matching the rectangle in group 4.
		for (int k = 0; k < 6; k++) {
			int w = 28 * (k + 1), h = 98 * (k + 1) / 6;
			f(0, 3, 5, 0, 0, 240, 320, 0, 0, 9, 200, 180, w, h, 120 - w / 2, 103 - h / 2);
		}
		// Eight frames, each showing one UI02 tile at (40, 115), with the same grid arithmetic
		// used to draw the tiles.
		for (int k = 0; k < 8; k++)
			f(0, 4, 9, 160 * (k % 4), 90 * (k / 4), 160, 90, 40, 115);
		// Records starting with -1 take five values and describe a bare rectangle, not an image; f
		// stores it as the sub (-1, 0, 0, 0, w, h).
		f(1, 0, -1, 70, 100, 100, 24, -1, 70, 130, 100, 24, -1, 70, 160, 100, 24, -1, 70, 190, 100, 24,
				-1, 70, 220, 100, 24, -1, 70, 250, 100, 24, -1, 70, 104, 100, 16, -1, 70, 134, 100, 16,
				-1, 70, 164, 100, 16, -1, 70, 194, 100, 16, -1, 70, 224, 100, 16, -1, 70, 254, 100, 16);
		f(2, 0, -1, 10, 40, 220, 244, -1, 70, 14, 100, 20, -1, 37, 112, 180, 119, -1, 5, 50, 230, 220,
				-1, 10, 290, 60, 24, -1, 170, 290, 60, 24);
		f(3, 0, -1, 10, 40, 220, 240, -1, 20, 50, 200, 20, -1, 50, 74, 60, 20, -1, 130, 74, 60, 20,
				-1, 20, 50, 200, 46, -1, 20, 110, 200, 20, -1, 50, 134, 60, 20, -1, 20, 110, 200, 46,
				-1, 130, 134, 60, 20, -1, 20, 170, 200, 20, -1, 20, 170, 200, 46, -1, 30, 194, 60, 20,
				-1, 90, 194, 60, 20, -1, 150, 194, 60, 20, -1, 20, 230, 200, 40, -1, 10, 290, 60, 24,
				-1, 170, 290, 60, 24, -1, 6, 50, 12, 20, -1, 222, 50, 12, 20, -1, 6, 110, 12, 20,
				-1, 222, 110, 12, 20, -1, 6, 170, 12, 20, -1, 222, 170, 12, 20, -1, 0, 8, 240, 32,
				-1, 70, 14, 100, 20);
		f(4, 0, -1, 0, 0, 240, 320, -1, 0, 22, 240, 30, -1, 40, 28, 20, 20, -1, 60, 28, 120, 20,
				-1, 180, 28, 20, 20, -1, 40, 58, 160, 90, -1, 40, 58, 160, 90, -1, 36, 54, 168, 98,
				-1, 10, 150, 220, 130, -1, 60, 154, 120, 16, -1, 20, 172, 200, 104, -1, 72, 130, 16, 16,
				-1, 92, 130, 16, 16, -1, 112, 130, 16, 16, -1, 132, 130, 16, 16, -1, 152, 130, 16, 16,
				-1, 10, 290, 60, 24, -1, 170, 290, 60, 24);
		f(5, 0, FILL);
		f(6, 0, FILL);
		f(7, 0, -1, 70, 14, 100, 20, -1, 10, 40, 220, 240, -1, 20, 50, 100, 20, -1, 20, 78, 100, 20,
				-1, 20, 106, 100, 20, -1, 20, 134, 100, 20, -1, 20, 162, 100, 20, -1, 20, 190, 100, 20,
				-1, 20, 218, 100, 20, -1, 20, 250, 200, 20, -1, 120, 50, 100, 20, -1, 120, 78, 100, 20,
				-1, 120, 106, 100, 20, -1, 120, 134, 100, 20, -1, 120, 162, 100, 20, -1, 120, 190, 100, 20,
				-1, 160, 218, 60, 20, -1, 20, 290, 200, 20);
		f(8, 0, FILL);
		f(8, 0, FILL);
		f(8, 0, -1, 20, 100, 200, 120, -1, 40, 106, 160, 20, -1, 30, 130, 180, 56, -1, 30, 190, 60, 24,
				-1, 150, 190, 60, 24);
		// Rectangle records and seven-value image records may be mixed in one frame; here two thin
		// image-9 strips follow three rectangles.
		f(8, 0, -1, 10, 60, 220, 200, -1, 20, 92, 200, 160, -1, 10, 66, 220, 20,
				9, 200, 180, 220, 4, 10, 58, 9, 200, 180, 220, 4, 10, 258);
		f(9, 0, 9, 0, 180, 108, 34, 2, 2, -1, 6, 6, 100, 8, -1, 6, 18, 80, 6, -1, 6, 28, 60, 6);
		f(9, 0, FILL);
		f(9, 0, -1, 176, 4, 60, 60, 9, 200, 180, 64, 2, 174, 2, 9, 200, 180, 64, 2, 174, 64,
				9, 200, 180, 2, 60, 174, 4, 9, 200, 180, 2, 60, 236, 4);
		f(9, 0, 9, 0, 180, 64, 16, 174, 70, -1, 176, 72, 60, 12);
		f(9, 0, 9, 0, 180, 64, 16, 174, 88, -1, 176, 90, 60, 12);
		f(9, 0, 9, 0, 180, 60, 16, 2, 300, 21, 0, 0, 12, 12, 4, 302, -1, 18, 302, 40, 12);
		f(10, 0, -1, 10, 40, 220, 240, -1, 40, 80, 160, 140, -1, 20, 44, 200, 20, -1, 20, 250, 200, 20,
				-1, 70, 96, 100, 20, -1, 70, 126, 100, 20, -1, 70, 156, 100, 20, -1, 70, 186, 100, 20,
				-1, 60, 92, 120, 28, -1, 70, 14, 100, 20, -1, 10, 290, 60, 24, -1, 170, 290, 60, 24);

		// File layout: the sub count, then each sub as a length-prefixed short array; then the
		// group count, and per group its state count, per state its frame count, and each frame
		// length-prefixed.
		try (DataOutputStream o = new DataOutputStream(new FileOutputStream(DIR + "uidata.bin"))) {
			o.writeShort(subs.size());
			for (short[] s : subs)
				write(o, s);
			o.writeShort(groups.size());
			for (List<List<short[]>> g : groups) {
				o.writeShort(g.size());
				for (List<short[]> s : g) {
					o.writeShort(s.size());
					for (short[] fr : s)
						write(o, fr);
				}
			}
		}
	}

	/**
	 * Writes the length as a short, then every value as a short, big-endian as DataOutputStream
	 * always writes.
	 */
	static void write(DataOutputStream o, short[] v) throws IOException {
		o.writeShort(v.length);
		for (short x : v)
			o.writeShort(x);
	}

	/**
	 * Returns a new array with b appended after a; neither input is changed.
	 */
	static int[] cat(int[] a, int[] b) {
		int[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/**
	 * Appends one frame to state s of group g. A record starting with a negative value is a
	 * five-value rectangle; any other is seven values: image, source x and y, w, h, destination x
	 * and y. A trailing partial record indexes past the end of t and throws.
	 */
	static void f(int g, int s, int... t) {
		// The lists grow on demand, so any non-negative g or s works; skipped indexes stay as
		// empty lists and are written with a count of 0.
		while (groups.size() <= g)
			groups.add(new ArrayList<>());
		List<List<short[]>> states = groups.get(g);
		while (states.size() <= s)
			states.add(new ArrayList<>());
		List<Short> fr = new ArrayList<>();
		for (int i = 0; i < t.length; i += t[i] < 0 ? 5 : 7) {
			boolean p = t[i] < 0;
			int w = t[i + 3], h = t[i + 4];
			short[] sub = p ? sh(-1, 0, 0, 0, w, h) : sh(t[i], t[i + 1], t[i + 2], w, h);
			int k = 0;
			// Linear search with Arrays.equals: an image sub has five shorts and a rectangle sub
			// has six, so the two kinds never match each other.
			while (k < subs.size() && !Arrays.equals(subs.get(k), sub))
				k++;
			if (k == subs.size())
				subs.add(sub);
			fr.add((short) k);
			// w >> 1 rounds the half width down, so an odd width puts the centre half a pixel
			// left.
			fr.add((short) ((p ? t[i + 1] : t[i + 5]) + (w >> 1) - 120));
			fr.add((short) ((p ? t[i + 2] : t[i + 6]) + (h >> 1) - 160));
		}
		short[] a = new short[fr.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = fr.get(i);
		states.get(s).add(a);
	}

	static short[] sh(int... v) {
		short[] a = new short[v.length];
		for (int i = 0; i < v.length; i++)
			a[i] = (short) v[i];
		return a;
	}

	/**
	 * The palette holds each distinct colour in order of first use, so the first rectangle's
	 * colour fills every pixel no rectangle covers, palette index 0. An 8-bit IndexColorModel
	 * limits one image to 256 colours.
	 */
	static void png(String name, int w, int h, int... r) throws IOException {
		List<Integer> cols = new ArrayList<>();
		for (int i = 4; i < r.length; i += 5)
			if (!cols.contains(r[i]))
				cols.add(r[i]);
		byte[] rr = new byte[cols.size()], gg = new byte[cols.size()], bb = new byte[cols.size()];
		for (int i = 0; i < cols.size(); i++) {
			// The byte casts keep only the low eight bits of each shift, which is one channel.
			rr[i] = (byte) (cols.get(i) >> 16);
			gg[i] = (byte) (cols.get(i) >> 8);
			bb[i] = (byte) (int) cols.get(i);
		}
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
				new IndexColorModel(8, cols.size(), rr, gg, bb));
		// Every colour set here is in the palette, so setRGB stores its exact index; later
		// rectangles overwrite earlier ones.
		for (int i = 0; i < r.length; i += 5)
			for (int y = r[i + 1]; y < r[i + 1] + r[i + 3]; y++)
				for (int x = r[i]; x < r[i] + r[i + 2]; x++)
					im.setRGB(x, y, 0xFF000000 | r[i + 4]);
		ImageIO.write(im, "png", new File(DIR + name));
	}
}
