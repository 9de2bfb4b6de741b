/*
 * Loads the FXML layout with an AppController built by hand, so it gets the stage and this
 * application, then applies the stylesheet, drops the system window frame, adds ResizeHelper's
 * listener and shows the stage at no less than 1280 by 700.
 */
package app;

import app.controller.AppController;
import app.utils.ResizeHelper;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

public class AnnotationToolApp extends Application {

	@Override
	public void start(Stage primaryStage) throws Exception {
		FXMLLoader loader = new FXMLLoader(getClass().getResource("/AnnotationToolApp.fxml"));
		AppController appController = new AppController(primaryStage, this);
		// The controller must be set before load(), because the loader injects the fields and
		// calls initialize during load.
		loader.setController(appController);

		Parent root = loader.load();
		primaryStage.setTitle("VideoFile Annotation Tool");

		Scene scene = new Scene(root);
		scene.getStylesheets().add(getClass().getResource("/AnnotationToolApp.css").toExternalForm());
		primaryStage.initStyle(StageStyle.UNDECORATED);
		primaryStage.setScene(scene);
		primaryStage.setMinHeight(700);
		primaryStage.setMinWidth(1280);
		ResizeHelper.addResizeListener(primaryStage);
		primaryStage.show();
	}

	public static void main(String[] args) {
		launch(args);
	}
}
