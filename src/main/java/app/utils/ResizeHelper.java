/*
 * Lets a stage be resized by dragging near the edges of its scene. One listener filters the
 * scene's moves, presses and drags. Moves and presses record which edges the pointer is on and set
 * a matching cursor. A press also snapshots the pointer and the stage geometry, and each drag
 * resizes from that snapshot. The stage must already have a scene when the listener is added.
 */
package app.utils;

import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class ResizeHelper {

	public static void addResizeListener(Stage stage) {
		ResizeListener resizeListener = new ResizeListener(stage);
		Scene scene = stage.getScene();
		scene.addEventFilter(MouseEvent.MOUSE_MOVED, resizeListener);
		scene.addEventFilter(MouseEvent.MOUSE_PRESSED, resizeListener);
		scene.addEventFilter(MouseEvent.MOUSE_DRAGGED, resizeListener);
	}

	static class ResizeListener implements EventHandler<MouseEvent> {
		/**
		 * Width of the edge hit zone, in scene pixels.
		 */
		private static final int border = 5;

		private final Stage stage;
		/**
		 * Edge flags from the last move or press; drags do not update them, so the grabbed edge
		 * stays active even after the pointer leaves the zone.
		 */
		private boolean left, right, top, bottom;
		private double pressScreenX, pressScreenY;
		private double startX, startY, startWidth, startHeight;

		ResizeListener(Stage stage) {
			this.stage = stage;
		}

		@Override
		public void handle(MouseEvent mouseEvent) {
			Scene scene = stage.getScene();

			if (mouseEvent.getEventType() == MouseEvent.MOUSE_MOVED || mouseEvent.getEventType() == MouseEvent.MOUSE_PRESSED) {
				// Which edges is the mouse on
				left = mouseEvent.getSceneX() < border;
				right = mouseEvent.getSceneX() > scene.getWidth() - border;
				top = mouseEvent.getSceneY() < border;
				bottom = mouseEvent.getSceneY() > scene.getHeight() - border;
				scene.setCursor(getCursor());
			}
			if (mouseEvent.getEventType() == MouseEvent.MOUSE_PRESSED) {
				pressScreenX = mouseEvent.getScreenX();
				pressScreenY = mouseEvent.getScreenY();
				startX = stage.getX();
				startY = stage.getY();
				startWidth = stage.getWidth();
				startHeight = stage.getHeight();
			} else if (mouseEvent.getEventType() == MouseEvent.MOUSE_DRAGGED && (left || right || top || bottom)) {
				// Deltas are measured from the press point, not the previous event, so each drag
				// recomputes the size from the snapshot instead of summing steps.
				double deltaX = mouseEvent.getScreenX() - pressScreenX;
				double deltaY = mouseEvent.getScreenY() - pressScreenY;

				// Dragging the right edge adds deltaX and the left edge subtracts it, clamped to
				// the minimum width: startWidth 400 with a left drag of deltaX 50 gives 350.
				double width = left || right ? Math.max(stage.getMinWidth(), startWidth + (right ? deltaX : -deltaX)) : startWidth;
				double height = top || bottom ? Math.max(stage.getMinHeight(), startHeight + (bottom ? deltaY : -deltaY)) : startHeight;
				if (left) {
					// Keeps the right edge fixed when resizing from the left: startX 100,
					// startWidth 400 and width 350 put X at 150.
					stage.setX(startX + startWidth - width);
				}
				if (top) {
					stage.setY(startY + startHeight - height);
				}
				// Width and height are always set together: GTK ignores a width given alone
				stage.setWidth(width);
				stage.setHeight(height);
				// A resize is not a drag of the window by its top bar
				mouseEvent.consume();
			}
		}

		/**
		 * Corner cursors are checked before single edges; when no edge is hit the cursor is the
		 * default.
		 */
		private Cursor getCursor() {
			if (top) {
				return left ? Cursor.NW_RESIZE : right ? Cursor.NE_RESIZE : Cursor.N_RESIZE;
			}
			if (bottom) {
				return left ? Cursor.SW_RESIZE : right ? Cursor.SE_RESIZE : Cursor.S_RESIZE;
			}
			return left ? Cursor.W_RESIZE : right ? Cursor.E_RESIZE : Cursor.DEFAULT;
		}
	}
}
