/*
 * Builds a thumbnail node from /Thumbnail.fxml bound to its own ThumbnailController, then forwards
 * every setter and getter to that controller, so callers treat the view as a StackPane with typed
 * setters.
 */
package app.view;

import app.controller.ThumbnailController;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.layout.StackPane;

public class ThumbnailView extends StackPane {

	private final ThumbnailController controller = new ThumbnailController();

	public ThumbnailView() {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/Thumbnail.fxml"));
		// The controller has to be set before load so that FXML injects its fields into this
		// instance.
		loader.setController(controller);
		try {
			// The loaded root becomes the pane's only child; a load failure is rethrown unchecked,
			// so construction fails instead of leaving an empty pane.
			getChildren().add(loader.load());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void setDate(long startTimeMillis) {
		controller.setDate(startTimeMillis);
	}

	public void setDuration(long durationMillis) {
		controller.setDuration(durationMillis);
	}

	public void setThumbnailImage(Image image) {
		controller.setThumbnailImage(image);
	}

	public void setVideoFileId(String id) {
		controller.setVideoFileId(id);
	}

	public String getVideoFileId() {
		return controller.getVideoFileId();
	}

	public void setInProgress(boolean inProgress) {
		controller.setInProgress(inProgress);
	}
}
