//区域判断
public final class Geometry
{
	//点是否在区域{left, top, right, bottom}内（不含右边和下边）
	public static final boolean contains(int x, int y, int left, int top, int right, int bottom)
	{
		return x >= left && x < right && y >= top && y < bottom;
	}
}
