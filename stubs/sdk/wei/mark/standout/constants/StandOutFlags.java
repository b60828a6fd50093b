// Stand-in for StandOut's StandOutFlags: the window flags the caller-ID window asks for.
package wei.mark.standout.constants;

public class StandOutFlags {
	/** 拖动窗口主体即可移动窗口 */
	public static final int FLAG_BODY_MOVE_ENABLE = 1;
	/** 窗口可被隐藏（本替身不提供隐藏操作） */
	public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 1;
	/** 窗口不获取焦点，不挡住下层界面的按键 */
	public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 2;
}
