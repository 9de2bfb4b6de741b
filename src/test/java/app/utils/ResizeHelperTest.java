/*
 * Checks window resizing by firing synthetic mouse events at the scene of the real app window.
 */
package app.utils;

import static app.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import app.AnnotationToolApp;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class ResizeHelperTest {

	private void mouse(Stage stage, EventType<MouseEvent> type, double sceneX, double sceneY) {
		// Screen coordinates are the stage position plus the scene coordinates, with the primary
		// button held down.
		Event.fireEvent(stage.getScene(), new MouseEvent(type, sceneX, sceneY, stage.getX() + sceneX, stage.getY() + sceneY,
				MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, false, false, false, null));
	}

	@Test
	void dragFromTheRightEdgeResizesDownToTheMinimumWidth() throws Exception {
		onFx(() -> {
			Stage stage = new Stage();
			new AnnotationToolApp().start(stage);
			double width = stage.getWidth();

			// The press is 2 px inside the right edge, and the drag moves 100 px to the right, so
			// the width grows by 100.
			mouse(stage, MouseEvent.MOUSE_PRESSED, width - 2, 300);
			mouse(stage, MouseEvent.MOUSE_DRAGGED, width + 98, 300);
			assertEquals(width + 100, stage.getWidth());
			// This drag asks for 500 px less than the starting width, but the width stops at 1280.
			mouse(stage, MouseEvent.MOUSE_DRAGGED, width - 502, 300);
			assertEquals(1280, stage.getWidth());
			stage.close();
			return null;
		});
	}
}
