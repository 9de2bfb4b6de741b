/*
 * Drives one thumbnail cell built from FXML. It holds the id of the video it stands for, shows
 * that video's image, duration and start date, and fades a progress spinner and an overlay
 * rectangle in or out. Both progress nodes start hidden in initialize, and setInProgress animates
 * them from then on.
 */
package app.controller;

import app.utils.TimeUtils;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

public class ThumbnailController implements Initializable{
    
	private String videoFileId;

    @FXML private ImageView thumbnailImageView;
    @FXML private Label durationLabel;
    @FXML private Label dateLabel;
    @FXML private ProgressIndicator thumbnailProgress;
    @FXML private Rectangle progressOverlayRect;
    
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    	this.thumbnailProgress.setVisible(false);
    	this.progressOverlayRect.setVisible(false);
    }
    
    public void setVideoFileId(String id) {
    	this.videoFileId = id;
    }
    
    public String getVideoFileId() {
    	return this.videoFileId;
    }
    
    /**
     * When showing, each node is made visible at opacity 0 and fades to 1 over 400 ms. When
     * hiding, each node keeps its current visibility at opacity 1 and fades to 0. Each finish
     * handler then sets the node's visibility to the requested state, so after a hide both nodes
     * end up invisible as well as transparent.
     */
    public void setInProgress(boolean inProgress) {
        thumbnailProgress.setOpacity(inProgress ? 0 : 1);
        thumbnailProgress.setVisible(inProgress || thumbnailProgress.isVisible());
        progressOverlayRect.setOpacity(inProgress ? 0 : 1);
        progressOverlayRect.setVisible(inProgress || progressOverlayRect.isVisible());
        
    	FadeTransition ft = new FadeTransition(Duration.millis(400), progressOverlayRect);
        ft.setFromValue(inProgress ? 0 : 1);
        ft.setToValue(inProgress ? 1 : 0);
        ft.setOnFinished(event -> progressOverlayRect.setVisible(inProgress));
        ft.play(); 
    	
        ft = new FadeTransition(Duration.millis(400), thumbnailProgress);
        ft.setFromValue(inProgress ? 0 : 1);
        ft.setToValue(inProgress ? 1 : 0);
        ft.setOnFinished(event -> thumbnailProgress.setVisible(inProgress));
        ft.play(); 
    }
    
    public void setThumbnailImage(Image image) {
        thumbnailImageView.setImage(image);
    }
    
    public void setDuration(long durationMillis) {
    	durationLabel.setStyle("-fx-font-family: Rajdhani Bold; -fx-font-size: 14;");
    	durationLabel.setText(TimeUtils.convertToMMSS(durationMillis));
    }
    
    /**
     * Formats in the JVM's default time zone, because Calendar.getInstance uses it; in a UTC zone,
     * 0 millis shows as 01/01/1970 00:00:00.
     */
    public void setDate(long startTimeMillis) {
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTimeMillis);
		dateLabel.setStyle("-fx-font-family: Rajdhani Bold; -fx-font-size: 15;");
    	dateLabel.setText(simpleDateFormat.format(calendar.getTime()));
    }
}
