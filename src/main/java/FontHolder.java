/*
 * Creates the two UI fonts once and derives metrics from the small one; baselineOffset is the
 * baseline position minus half the height, so a 16-pixel font with baseline 13 gives 5.
 */
import javax.microedition.lcdui.Font;

//界面用的字体
public final class FontHolder
{
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
	public static final int fontHeight = font.getHeight();
	
	//BASELINE对齐时，基线相对于竖直中心的偏移
	public static final int baselineOffset = font.getBaselinePosition() - (fontHeight >> 1);
}
