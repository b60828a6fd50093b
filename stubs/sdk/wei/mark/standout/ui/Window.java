// Stand-in for StandOut's Window: the frame a StandOutWindow fills and adds to the WindowManager.
package wei.mark.standout.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class Window extends FrameLayout {

	public Window(Context context) {
		super(context);
	}
}
