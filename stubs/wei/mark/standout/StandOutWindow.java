// Stand-in for the StandOut floating-window library (not served here): a small working
// replacement over Android's WindowManager, written from this app's callers. A service that
// shows, moves and closes floating windows by id and keeps a notification while any is open.
package wei.mark.standout;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {
	static final String ACTION_SHOW = "wei.mark.standout.SHOW";
	static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
	static final String ACTION_CLOSE_ALL = "wei.mark.standout.CLOSE_ALL";
	static final String EXTRA_ID = "id";

	private final SparseArray<Window> windows = new SparseArray<Window>();

	public abstract String getAppName();

	public abstract int getAppIcon();

	public abstract void createAndAttachView(int id, FrameLayout frame);

	public abstract StandOutLayoutParams getParams(int id, Window window);

	public abstract String getPersistentNotificationMessage(int id);

	public abstract Intent getPersistentNotificationIntent(int id);

	public int getFlags(int id) {
		return 0;
	}

	/** Returning true keeps the window open. */
	public boolean onClose(int id, Window window) {
		return false;
	}

	public static void show(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id));
	}

	public static void closeAll(Context context, Class<? extends StandOutWindow> cls) {
		context.startService(new Intent(context, cls).setAction(ACTION_CLOSE_ALL));
	}

	public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
	}

	public final Window getWindow(int id) {
		return windows.get(id);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			int id = intent.getIntExtra(EXTRA_ID, 0);
			if (ACTION_SHOW.equals(intent.getAction())) {
				show(id);
			} else if (ACTION_CLOSE.equals(intent.getAction())) {
				close(id);
			} else if (ACTION_CLOSE_ALL.equals(intent.getAction())) {
				for (int i = windows.size() - 1; i >= 0; i--) {
					close(windows.keyAt(i));
				}
			}
		}
		return START_NOT_STICKY;
	}

	private WindowManager windowManager() {
		return (WindowManager) getSystemService(WINDOW_SERVICE);
	}

	/**
	 * Showing a window here calls no hook before it appears, unlike StandOut, where an onShow
	 * callback that returns true stops the window from being shown.
	 */
	private void show(int id) {
		if (windows.get(id) != null) {
			return;
		}
		final Window window = new Window(this);
		createAndAttachView(id, window);
		final StandOutLayoutParams params = getParams(id, window);
		int flags = getFlags(id);
		if ((flags & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		if ((flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
			window.setOnTouchListener(new View.OnTouchListener() {
				float lastX, lastY;

				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						params.x += (int) (event.getRawX() - lastX);
						params.y += (int) (event.getRawY() - lastY);
						windowManager().updateViewLayout(window, params);
					}
					lastX = event.getRawX();
					lastY = event.getRawY();
					return true;
				}
			});
		}
		windowManager().addView(window, params);
		windows.put(id, window);

		PendingIntent tap = PendingIntent.getService(this, id, getPersistentNotificationIntent(id),
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(this).setSmallIcon(getAppIcon())
				.setContentTitle(getAppName()).setContentText(getPersistentNotificationMessage(id))
				.setContentIntent(tap).setOngoing(true).build();
		startForeground(getClass().hashCode(), notification);
	}

	private void close(int id) {
		Window window = windows.get(id);
		if (window == null || onClose(id, window)) {
			return;
		}
		windowManager().removeView(window);
		windows.remove(id);
		if (windows.size() == 0) {
			stopForeground(true);
			stopSelf();
		}
	}

	/** Layout of a floating window; a position past the screen's edge puts it against that edge. */
	public class StandOutLayoutParams extends WindowManager.LayoutParams {
		public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos) {
			super(w, h, Build.VERSION.SDK_INT >= 26 ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
					FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
			gravity = Gravity.TOP | Gravity.LEFT;
			Display display = windowManager().getDefaultDisplay();
			x = Math.max(0, Math.min(xpos, display.getWidth() - w));
			y = Math.max(0, Math.min(ypos, display.getHeight() - h));
		}
	}
}
