/*
 * Reads a packed image from a stream: the frame count, four shorts per frame, then a
 * length-prefixed PNG. It draws a chosen frame as a region of the decoded image.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * 一张图片和它的帧区域。格式：short帧数，每帧short x、y、宽、高，int PNG长度，PNG数据
 */
public final class ImagePack
{
	private Image image;
	
	//每帧四个值：x、y、宽、高
	private short[] frames;
	
	public static final ImagePack read(DataInputStream in) throws IOException
	{
		ImagePack pack = new ImagePack();
		// Four shorts per frame, so a pack of 3 frames reads 12 values, and frame f starts at
		// index f*4 in drawFrame.
		pack.frames = new short[in.readShort() * 4];
		for (int i = 0; i < pack.frames.length; i++)
		{
			pack.frames[i] = in.readShort();
		}
		byte[] png = new byte[in.readInt()];
		in.readFully(png);
		pack.image = Image.createImage(png, 0, png.length);
		return pack;
	}
	
	public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform)
	{
		int i = frame * 4;
		g.drawRegion(image, frames[i], frames[i + 1], frames[i + 2], frames[i + 3], transform, x, y, anchor);
	}
}
