/*
 * Drives the application window: it takes ride data and video files dropped onto two drop areas,
 * shows a ride summary and one thumbnail per video, and on Create writes each video to the output
 * directory, optionally stabilized, with an annotation overlay rendered from the ride data. Drops
 * go to the ride data manager and the video files manager, and their results come back through the
 * listener methods at the end, which switch each drop area between placeholder and content and
 * decide whether Create is enabled. Processing walks a private copy of the video list one file at
 * a time: execute takes the head, chains stabilize, generate and render through completion
 * callbacks, moves the result out, then calls itself until the list is empty. Widget changes from
 * callbacks are posted with Platform.runLater because stabilization runs on its own thread. Window
 * moving and the close, minimize and maximize buttons of the top bar are handled here as well.
 */
package app.controller;

import app.model.AppSettings;
import app.model.RideDataManager;
import app.model.RideDataManagerListener;
import app.model.VideoFile;
import app.model.VideoFilesManager;
import app.model.VideoFilesManagerListener;
import app.model.annotations.AnnotationsLayoutManager;
import app.model.annotations.AnnotationsOverlayGenerator;
import app.model.annotations.AnnotationsOverlayRenderer;
import app.utils.Callback;
import app.utils.FileUtils;
import app.utils.OSUtils;
import app.utils.TimeUtils;
import app.view.ThumbnailView;

import com.sun.deploy.uitoolkit.impl.fx.HostServicesFactory;
import com.sun.javafx.application.HostServicesDelegate;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ResourceBundle;

import javafx.animation.FadeTransition;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.StrokeLineCap;
import javafx.scene.shape.StrokeLineJoin;
import javafx.scene.shape.StrokeType;
import javafx.stage.DirectoryChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.util.Duration;

public class AppController implements Initializable, VideoFilesManagerListener, RideDataManagerListener {
    /**
     * Both managers get this controller as their listener, so their updates arrive in the
     * onRideDataManager and onVideosManager methods below.
     */
    private RideDataManager rideDataManager = new RideDataManager(this);
    private VideoFilesManager videoFilesManager = new VideoFilesManager(this);
    private AnnotationsOverlayRenderer annotationRenderer = new AnnotationsOverlayRenderer();
    /**
     * Field initializers run in textual order, so this line must stay below rideDataManager or the
     * generator would receive null.
     */
    private AnnotationsOverlayGenerator annotationsOverlayGenerator = new AnnotationsOverlayGenerator(rideDataManager);
    /**
     * Working list consumed by execute; it is a copy, so processing never removes entries from the
     * video files manager's own list.
     */
    private ArrayList<VideoFile> videoFilesWorkerCopy;

    private ResizableRectangle rideDataDragRect;
    private ResizableRectangle videosDragRect;
    /**
     * Stroke colour shared by both dashed drop outlines built in createDragRect.
     */
    private String dragRectStrokeColor = "#f0f0f0";
    private Button topBarCloseButton;
    private Button topBarMaximizeButton;
    private Button topBarMinimizeButton;
    private ScrollPane videosThumbnailsScrollPane = new ScrollPane();
    /**
     * Holds only ThumbnailView nodes, one per video; updateInProgressVideoThumbnailState relies on
     * this when it casts every child.
     */
    private FlowPane thumbnailsPane = new FlowPane();

    // FXML widgets
    @FXML private Label annotationDataStartTimeLabel;
    @FXML private Label annotationDataEndTimeLabel;
    @FXML private Label trainingTypeLabel;
    @FXML private Label startTimeLabel;
    @FXML private Label endTimeLabel;
    @FXML private Label totalTimeLabel;
    @FXML private Label avarageSpeedLabel;
    @FXML private Label totalDistanceLabel;
    @FXML private Label movingTimeLabel;
    @FXML private TextField outputPathTextField;
    @FXML private Button browseButton;
    @FXML private AnchorPane windowTopBar;
    @FXML private Label dragRideDataFileTypeLabel;
    @FXML private Label dragVideoFilesFileTypeLabel;
    @FXML private AnchorPane rideDataDragRectAnchorPane;
    @FXML private AnchorPane videosDragRectAnchorPane;
    @FXML private ProgressIndicator progressSpinner;
    @FXML private Label dragVideoFilesLabel;
    @FXML private Label dragRideDataLabel;
    @FXML private ImageView rideDataImageView;
    @FXML private ImageView videosImageView;
    @FXML private VBox rideDataVBox;
    @FXML private VBox videosVBox;
    @FXML private VBox rideInfoVBox;
    @FXML private Button cancelButton;
    @FXML private Button createButton;
    @FXML private Hyperlink termsOfService;
    @FXML private CheckBox stabilzeVideosCheck;
    @FXML private Button resetRideData;
    @FXML private Button resetVideos;
    @FXML private StackPane videosStackPane;
    @FXML private StackPane rideDataStackPane;
    @FXML private ImageView logoImageView;

    private Stage primaryStage;
    private Application application;

    /**
     * Scene coordinates of the last top bar press; while dragging they are the offset between the
     * cursor and the window's top-left corner.
     */
    private double initialX;
    private double initialY;
    /**
     * Window bounds saved just before maximizing and put back on the next click of the maximize
     * button.
     */
    private double stageX;
    private double stageY;
    private double stageWidth;
    private double stageHeight;
    /**
     * Set only by the maximize handler and cleared by any later move or resize of the stage.
     */
    private boolean isMaximized = false;

    public AppController(Stage primaryStage, Application application) {
        this.primaryStage = primaryStage;
        this.application = application;
    }

    /**
     * Wires every handler and builds the non-FXML widgets, so nothing reacts to input or drops
     * before it returns.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Init annotations layout manager
        AnnotationsLayoutManager.getInstance();

        // When the JVM exits, the temporary work directory and the thumbnails directory are
        // removed together with everything in them.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            FileUtils.deleteRecursive(new File(AppSettings.getInstance().getTempDirectoryPath()));
            FileUtils.deleteRecursive(new File(AppSettings.getInstance().getThumbnailsDirectoryPath()));
        }));

        // All summary labels share one id so a single style rule formats them.
        trainingTypeLabel.setId("rideDataLabel");
        startTimeLabel.setId("rideDataLabel");
        endTimeLabel.setId("rideDataLabel");
        totalTimeLabel.setId("rideDataLabel");
        avarageSpeedLabel.setId("rideDataLabel");
        totalDistanceLabel.setId("rideDataLabel");
        movingTimeLabel.setId("rideDataLabel");
        annotationDataStartTimeLabel.setId("rideDataLabel");
        annotationDataEndTimeLabel.setId("rideDataLabel");

        dragRideDataFileTypeLabel.setStyle("-fx-font-family: Rajdhani Bold; -fx-font-size: 20;");
        dragVideoFilesFileTypeLabel.setStyle("-fx-font-family: Rajdhani Bold; -fx-font-size: 20;");
        dragVideoFilesLabel.setStyle("-fx-font-family: Rajdhani Bold; -fx-font-size: 20;");
        dragRideDataLabel.setStyle("-fx-font-family: Rajdhani Bold; -fx-font-size: 20;");

        thumbnailsPane.setPadding(new Insets(20, 20, 20, 20));
        thumbnailsPane.setHgap(30);
        thumbnailsPane.setVgap(25);
        thumbnailsPane.setAlignment(Pos.TOP_LEFT);

        videosThumbnailsScrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        videosThumbnailsScrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
        videosThumbnailsScrollPane.setContent(thumbnailsPane);
        // Keeps the flow pane as large as the visible viewport, so thumbnails wrap to the current
        // width instead of growing one long row.
        videosThumbnailsScrollPane.viewportBoundsProperty().addListener((ov, oldBounds, bounds) -> {
            thumbnailsPane.setPrefWidth(bounds.getWidth());
            thumbnailsPane.setPrefHeight(bounds.getHeight());
        });
        videosStackPane.getChildren().add(videosThumbnailsScrollPane);
        videosThumbnailsScrollPane.setFitToWidth(true);
        videosThumbnailsScrollPane.setFitToHeight(true);

        // Window controls (close, minimize, maximize etc.)
        topBarCloseButton = new Button();
        topBarCloseButton.setMaxWidth(40);
        topBarCloseButton.setPrefWidth(40);
        topBarCloseButton.setPrefHeight(35);
        topBarCloseButton.setId("topBarButton");
        topBarCloseButton.setStyle("-fx-background-image: url('/close-window.png')");
        topBarCloseButton.setOnAction((event) -> primaryStage.close());

        // Any resize or move clears the flag, so after the user drags or resizes a maximized
        // window the next click maximizes again instead of restoring.
        primaryStage.widthProperty().addListener((observableValue, oldWidth, newWidth) -> {
            isMaximized = false;
        });

        primaryStage.heightProperty().addListener((observableValue, oldHeight, newHeight) -> {
            isMaximized = false;
        });

        primaryStage.xProperty().addListener((observableValue, oldX, newX) -> {
            isMaximized = false;
        });

        primaryStage.yProperty().addListener((observableValue, oldY, newY) -> {
            isMaximized = false;
        });

        topBarMaximizeButton = new Button();
        topBarMaximizeButton.setMaxWidth(40);
        topBarMaximizeButton.setPrefWidth(40);
        topBarMaximizeButton.setPrefHeight(35);
        topBarMaximizeButton.setId("topBarButton");
        topBarMaximizeButton.setStyle("-fx-background-image: url('/maximize-window.png')");
        topBarMaximizeButton.setOnAction((event) -> {
            // The window system reports the old bounds once more after a maximise, which clears isMaximized: a window that fills the screen is maximised too
            Rectangle2D stageBounds = new Rectangle2D(primaryStage.getX(), primaryStage.getY(), primaryStage.getWidth(), primaryStage.getHeight());
            // Restore branch: puts back the bounds saved by the last maximize.
            if (isMaximized || stageBounds.equals(Screen.getPrimary().getVisualBounds())) {
                primaryStage.setX(stageX);
                primaryStage.setY(stageY);
                primaryStage.setWidth(stageWidth);
                primaryStage.setHeight(stageHeight);
                isMaximized = false;
            } else {
                // Saves the current bounds first, so the restore branch can return to them.
                setStageWidth(primaryStage.getWidth());
                setStageHeight(primaryStage.getHeight());
                setStageX(primaryStage.getX());
                setStageY(primaryStage.getY());

                Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

                // Visual bounds of the primary screen leave out taskbars and docks, so the window
                // fills only the usable area.
                primaryStage.setX(primaryScreenBounds.getMinX());
                primaryStage.setY(primaryScreenBounds.getMinY());
                primaryStage.setWidth(primaryScreenBounds.getWidth());
                primaryStage.setHeight(primaryScreenBounds.getHeight());

                isMaximized = true;
            }
        });

        topBarMinimizeButton = new Button();
        topBarMinimizeButton.setMaxWidth(40);
        topBarMinimizeButton.setPrefWidth(40);
        topBarMinimizeButton.setPrefHeight(35);
        topBarMinimizeButton.setId("topBarButton");
        topBarMinimizeButton.setStyle("-fx-background-image: url('/minimize-window.png')");
        topBarMinimizeButton.setOnAction((event) -> primaryStage.setIconified(true));

        HBox buttonAlignmentPane = new HBox();
        windowTopBar.getChildren().add(buttonAlignmentPane);

        // On Windows the buttons sit at the right end of the bar in maximize, minimize, close
        // order; elsewhere at the left end with close first.
        if (OSUtils.isWindows()) {
            buttonAlignmentPane.getChildren().addAll(topBarMaximizeButton, topBarMinimizeButton, topBarCloseButton);
            AnchorPane.setRightAnchor(buttonAlignmentPane, 0.0);
        } else {
            buttonAlignmentPane.getChildren().addAll(topBarCloseButton, topBarMinimizeButton, topBarMaximizeButton);
            AnchorPane.setLeftAnchor(buttonAlignmentPane, 0.0);
        }

        windowTopBar.setOnMousePressed((MouseEvent mouseEvent) -> {
            // Middle-button presses do not set the offset, matching the drag handler, which also
            // ignores them.
            if (mouseEvent.getButton() != MouseButton.MIDDLE) {
                initialX = mouseEvent.getSceneX();
                initialY = mouseEvent.getSceneY();
            }
        });

        windowTopBar.setOnMouseDragged((MouseEvent mouseEvent) -> {
            if (mouseEvent.getButton() != MouseButton.MIDDLE) {
                // Keeps the pressed point under the cursor: a press at scene x 100 followed by a
                // drag to screen x 600 puts the window at x 500.
                windowTopBar.getScene().getWindow().setX(mouseEvent.getScreenX() - initialX);
                windowTopBar.getScene().getWindow().setY(mouseEvent.getScreenY() - initialY);
            }
        });

        cancelButton.setOnAction((event) -> {
            primaryStage.close();
        });

        outputPathTextField.setText(AppSettings.getInstance().getOutputDirectoryPath());
        // Each edit of the field is written straight into the settings, so the typed path is the
        // one execute uses for output.
        outputPathTextField.textProperty().addListener((observable, oldValue, newValue) -> {
            AppSettings.getInstance().setOutputDirectoryPath(newValue);
        });
        browseButton.setOnAction((event) -> {
            DirectoryChooser directoryChooser = new DirectoryChooser();
            File selectedDirectory = directoryChooser.showDialog(primaryStage);
            if (selectedDirectory != null) {
                // A cancelled dialog returns null and leaves the path unchanged.
                AppSettings.getInstance().setOutputDirectoryPath(selectedDirectory.getAbsolutePath());
                outputPathTextField.setText(selectedDirectory.getAbsolutePath());
            }
        });

        // Both reset buttons stay disabled until their manager reports data.
        resetRideData.setDisable(true);
        resetRideData.setId("resetButton");
        resetRideData.setOnAction((event) -> {
            rideDataManager.resetData();
        });

        resetVideos.setDisable(true);
        resetVideos.setId("resetButton");
        resetVideos.setOnAction((event) -> {
            videoFilesManager.resetData();
        });

        // Stays disabled until videos are loaded; toggling it changes what Create needs, so the
        // button state is recomputed at once.
        stabilzeVideosCheck.setDisable(true);
        stabilzeVideosCheck.setSelected(AppSettings.getInstance().stabilizeVideos);
        stabilzeVideosCheck.setOnAction((event) -> {
            AppSettings.getInstance().stabilizeVideos = stabilzeVideosCheck.isSelected();
            updateCreateButtonDisableState();
        });

        rideInfoVBox.setVisible(false);

        rideDataStackPane.setOnDragOver((DragEvent event) -> {
            // Data was dragged over the ride data drop target
            if (event.getGestureSource() != rideDataStackPane && event.getDragboard().hasFiles()) {
                // Only file drags that did not start from this node itself are accepted.
                event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            }

            event.consume();
        });

        rideDataStackPane.setOnDragDropped((DragEvent event) -> {
            Dragboard dragboard = event.getDragboard();
            boolean success = false;
            if (dragboard.hasFiles()) {
                // Old ride data is cleared first, so a new drop replaces it instead of adding to
                // it.
                rideDataManager.resetData();
                rideDataManager.setFiles(dragboard.getFiles());
                success = true;
            }

            event.setDropCompleted(success);
            event.consume();
        });

        // Accept drag only from external sources
        thumbnailsPane.setOnDragOver((DragEvent event) -> {
            // Data was dragged over the video file drop target
            if (event.getGestureSource() != thumbnailsPane && event.getDragboard().hasFiles()) {
                event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
            }

            event.consume();
        });

        thumbnailsPane.setOnDragDropped((DragEvent event) -> {
            Dragboard dragboard = event.getDragboard();
            boolean success = false;
            if (dragboard.hasFiles()) {
                // Shows the spinner and hides the drop area before the files are handed over;
                // onEndAddingVideoFiles undoes this when the count comes back.
                onBeginAddingVideoFiles();
                videoFilesManager.setFiles(dragboard.getFiles());
                success = true;
            }

            event.setDropCompleted(success);
            event.consume();
        });

        // Gap kept on every side between each anchor pane's edge and its dashed outline.
        double dragRectMargin = 20.0;

        rideDataDragRect = createDragRect(rideDataDragRectAnchorPane.getWidth(), rideDataDragRectAnchorPane.getHeight());
        // The size passed to createDragRect is replaced at once by these bindings: a pane 400 wide
        // gives an outline 360 wide placed at x 20.
        rideDataDragRect.widthProperty().bind(rideDataDragRectAnchorPane.widthProperty().subtract(dragRectMargin * 2));
        rideDataDragRect.heightProperty().bind(rideDataDragRectAnchorPane.heightProperty().subtract(dragRectMargin * 2));
        rideDataDragRect.setLayoutX(dragRectMargin);
        rideDataDragRect.setLayoutY(dragRectMargin);
        rideDataDragRectAnchorPane.getChildren().add(rideDataDragRect);

        videosDragRect = createDragRect(videosDragRectAnchorPane.getWidth(), videosDragRectAnchorPane.getHeight());
        videosDragRect.widthProperty().bind(videosDragRectAnchorPane.widthProperty().subtract(dragRectMargin * 2));
        videosDragRect.heightProperty().bind(videosDragRectAnchorPane.heightProperty().subtract(dragRectMargin * 2));
        videosDragRect.setLayoutX(dragRectMargin);
        videosDragRect.setLayoutY(dragRectMargin);
        videosDragRectAnchorPane.getChildren().add(videosDragRect);

        // Images are loaded from the root of the classpath resources.
        videosImageView.setImage(new Image("/ride-movies-drag-area.png"));
        rideDataImageView.setImage(new Image("/ride-data-drag-area.png"));
        logoImageView.setImage(new Image("/logo.png"));

        progressSpinner.setVisible(false);

        // Nothing is loaded yet, so this leaves Create disabled.
        updateCreateButtonDisableState();

        createButton.setOnAction((event) -> {
            // Copies the manager's list so later drops or resets cannot change the batch being
            // processed.
            videoFilesWorkerCopy = new ArrayList<>(videoFilesManager.getVideoFiles());
            // Disables the inputs before processing starts; onEndProcessFiles enables them when
            // execute runs out of files.
            onBeginProcessFiles();
            execute(videoFilesWorkerCopy);
        });

        termsOfService.setOnAction((event) -> {
            // Opens the terms of service document through the application's host services.
            HostServicesDelegate hostServices = HostServicesFactory.getInstance(application);
            hostServices.showDocument("https://vendor.example/legal/terms-of-service");
        });
    }

    /**
     * Setters used by the maximize handler to store the bounds it later restores; each takes any
     * Number and keeps its double value.
     */
    public void setStageWidth(Number newSceneWidth) {
        this.stageWidth = newSceneWidth.doubleValue();
    }

    public void setStageHeight(Number newSceneHeight) {
        this.stageHeight = newSceneHeight.doubleValue();
    }

    public void setStageX(Number newSceneX) {
        this.stageX = newSceneX.doubleValue();
    }

    public void setStageY(Number newSceneY) {
        this.stageY = newSceneY.doubleValue();
    }

    /**
     * With stabilization selected videos alone enable Create; otherwise both an annotation data
     * file and at least one video are needed.
     */
    private void updateCreateButtonDisableState() {
        boolean isAnnotationDataFileFound = rideDataManager.isAnnotationDataFileFound();
        boolean isVideoFilesExists = videoFilesManager.getVideoFiles().size() > 0;

        if (stabilzeVideosCheck.isSelected()) {
            createButton.setDisable(!isVideoFilesExists);
        } else {
            createButton.setDisable(!isAnnotationDataFileFound || !isVideoFilesExists);
        }
    }

    /**
     * Builds the transparent, round-cornered outline drawn inside each drop area.
     */
    private ResizableRectangle createDragRect(double width, double height) {
        ResizableRectangle rideDragRect = new ResizableRectangle(width, height);
        rideDragRect.setFill(Color.TRANSPARENT);
        rideDragRect.setStroke(Color.valueOf(dragRectStrokeColor));
        rideDragRect.setStrokeWidth(5);
        rideDragRect.setStrokeType(StrokeType.CENTERED);
        rideDragRect.setStrokeLineCap(StrokeLineCap.ROUND);
        rideDragRect.setStrokeLineJoin(StrokeLineJoin.BEVEL);
        rideDragRect.setArcWidth(50);
        rideDragRect.setArcHeight(50);
        // Alternating 25-unit dashes and 15-unit gaps along the stroke.
        rideDragRect.getStrokeDashArray().addAll(25d, 15d, 25d, 15d);

        return rideDragRect;
    }

    /**
     * Posts to the FX thread so worker threads can call it; the alert is modal and waits until
     * closed.
     */
    private void showErrorMessage(String message) {
        Platform.runLater(() -> {
            Alert alert = new Alert(Alert.AlertType.ERROR, message, ButtonType.CLOSE);
            alert.showAndWait();
            if (alert.getResult() == ButtonType.CLOSE) {
            }
        });
    }

    /**
     * Runs stabilization on a new thread and calls the handler on that thread, with the stabilized
     * file's path or with null after an error has been shown.
     */
    private void stabilizeVideoFile(String videoFilePath, Callback<String> completionHandler) {
        Runnable runnable = () -> {
            try {
                completionHandler.onCompletion(videoFilesManager.stabilizeVideoFile(videoFilePath));
            } catch (Exception e) {
                showErrorMessage("Error while stabilizing video");
                e.printStackTrace();
                completionHandler.onCompletion(null);
            }
        };

        (new Thread(runnable)).start();
    }

    /**
     * Only exceptions thrown while generateAnnotations is running are caught here; they are
     * reported and the handler gets null, which makes execute move the video without an overlay.
     */
    private void generateVideoFileAnnotations(long videoStartTimeMillis, long videoEndTimeMillis,
                                              String outputDirectory, Callback<String> completionHandler) {
        try {
            annotationsOverlayGenerator.generateAnnotations(videoStartTimeMillis, videoEndTimeMillis, outputDirectory,
                    completionHandler);
        } catch (Exception e) {
            showErrorMessage("Error while generating file annotations");
            e.printStackTrace();
            completionHandler.onCompletion(null);
        }
    }

    /**
     * Gives the handler the rendered file's path; with no annotations directory, null; after a
     * rendering error, the input path, so the video is still moved out without the overlay.
     */
    private void renderAnnotations(String videoFilePath, String annotationsDirectoryPath, Callback<String> completionHandler) {
        // Here we got no annotations - skip the render process
        if (annotationsDirectoryPath == null) {
            completionHandler.onCompletion(null);
            return;
        }

        try {
            String finalVideoFilePath = annotationRenderer.render(videoFilePath, annotationsDirectoryPath);

            File annotationsDirectory = new File(annotationsDirectoryPath);
            // Removes the rendered overlay images, names ending in png, so the next video's
            // annotations do not mix with them.
            Arrays.stream(annotationsDirectory.listFiles((f, p) -> p.endsWith("png"))).forEach(File::delete);

            completionHandler.onCompletion(finalVideoFilePath);
        }
        catch (Exception e) {
            showErrorMessage("Error while rendering file annotations");
            e.printStackTrace();
            // Go on with the video as it was
            completionHandler.onCompletion(videoFilePath);
        }
    }

    /**
     * Processes one file per call and recurses from the completion callbacks through
     * videoFilesWorkerCopy, so the list passed in must be that same field.
     */
    private void execute(ArrayList<VideoFile> videoFiles) {
        if (videoFiles.size() == 0) {
            // Empty list means the batch is done: the temporary directory is cleared, the inputs
            // are re-enabled and, if set, the output directory is opened in the system file
            // browser.
            FileUtils.deleteRecursive(new File(AppSettings.getInstance().getTempDirectoryPath()));
            onEndProcessFiles();

            if (AppSettings.getInstance().openOutputDirectoryWhenDone) {
                try {
                    Desktop.getDesktop().open(new File(AppSettings.getInstance().getOutputDirectoryPath()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return;
        }

        // Takes the head off the list, so each recursive call sees one file fewer and the
        // recursion ends.
        VideoFile videoFile = videoFiles.remove(0);
        onVideoFileProcessStart(videoFile);

        String videoFilePath = videoFile.getAbsolutePath();

        // The setting is read for each file; the checkbox stays disabled while processing, so
        // every file in a batch takes the same branch.
        if (AppSettings.getInstance().stabilizeVideos) {
            stabilizeVideoFile(videoFilePath, (String stabilizedVideoFilePath) -> {
                // Stabilization failed: the file is marked done and skipped without any output.
                if (stabilizedVideoFilePath == null) {
                    onVideoFileProcessEnd(videoFile);
                    execute(videoFilesWorkerCopy);
                    return;
                }
                generateVideoFileAnnotations(videoFile.getStartTimeMillis(), videoFile.getEndTimeMillis(),
                        AppSettings.getInstance().getTempDirectoryPath(), (String annotationsDirectoryPath) -> {

                    renderAnnotations(stabilizedVideoFilePath, annotationsDirectoryPath, (String renderedVideoFilePath) -> {
                        if (renderedVideoFilePath != null) {
                            // Output keeps the video's own name: output directory /out and video
                            // ride1.mp4 give /out/ride1.mp4.
                            String finalFileOutputPath = AppSettings.getInstance().getOutputDirectoryPath() + File.separator + videoFile.getName();
                            FileUtils.move(renderedVideoFilePath, finalFileOutputPath);
                            onVideoFileProcessEnd(videoFile);
                            execute(videoFilesWorkerCopy);
                        } else {
                            String finalFileOutputPath = AppSettings.getInstance().getOutputDirectoryPath() + File.separator + videoFile.getName();
                            // Reached only when no annotations directory came back, so the
                            // stabilized video is moved out as it is.
                            FileUtils.move(stabilizedVideoFilePath, finalFileOutputPath);
                            onVideoFileProcessEnd(videoFile);
                            execute(videoFilesWorkerCopy);
                        }
                    });
                });
            });
        } else {
            // Works on a copy in the temporary directory, so the source video is never moved or
            // overwritten.
            String videoFileTempPath = AppSettings.getInstance().getTempDirectoryPath() + File.separator + videoFile.getName();
            boolean isCopySuccess = FileUtils.copy(videoFilePath, videoFileTempPath);


            if (isCopySuccess) {
                generateVideoFileAnnotations(videoFile.getStartTimeMillis(), videoFile.getEndTimeMillis(),
                        AppSettings.getInstance().getTempDirectoryPath(), (String annotationsDirectoryPath) -> {
                    // Without an annotations directory the plain temporary copy becomes the
                    // output.
                    if (annotationsDirectoryPath != null) {
                        renderAnnotations(videoFileTempPath, annotationsDirectoryPath, (String renderedVideoFilePath) -> {
                            String finalFileOutputPath = AppSettings.getInstance().getOutputDirectoryPath() + File.separator + videoFile.getName();
                            FileUtils.move(renderedVideoFilePath, finalFileOutputPath);
                            onVideoFileProcessEnd(videoFile);
                            execute(videoFilesWorkerCopy);
                        });
                    } else {
                        String finalFileOutputPath = AppSettings.getInstance().getOutputDirectoryPath() + File.separator + videoFile.getName();
                        FileUtils.move(videoFileTempPath, finalFileOutputPath);
                        onVideoFileProcessEnd(videoFile);
                        execute(videoFilesWorkerCopy);
                    }
                });
            } else {
                // A failed copy skips this file and goes on with the next.
                System.err.println("Copy file error!");
                onVideoFileProcessEnd(videoFile);
                execute(videoFilesWorkerCopy);
            }
        }
    }

    /**
     * Finds the thumbnail whose id equals the video's absolute path, the id set when the
     * thumbnails are built, and switches its progress state on the FX thread.
     */
    private void updateInProgressVideoThumbnailState(VideoFile videoFile, boolean inProgress) {
        Platform.runLater(() -> thumbnailsPane.getChildren().forEach((node) -> {
            ThumbnailView thumbnailView = (ThumbnailView) node;
            if (videoFile.getAbsolutePath().equals(thumbnailView.getVideoFileId())) {
                thumbnailView.setInProgress(inProgress);
            }
        }));
    }

    void onVideoFileProcessStart(VideoFile videoFile) {
        updateInProgressVideoThumbnailState(videoFile, true);
    }

    void onVideoFileProcessEnd(VideoFile videoFile) {
        updateInProgressVideoThumbnailState(videoFile, false);
    }

    /**
     * Returns the video area to its empty drop-target look and removes all thumbnails.
     */
    private void setNoVideoFiles() {
        progressSpinner.setVisible(false);
        videosVBox.setVisible(true);
        videosImageView.setImage(new Image("/ride-movies-drag-area.png"));
        dragVideoFilesLabel.setText("Drag your videos here");
        dragVideoFilesLabel.setTextFill(Paint.valueOf("#cdcdcd"));
        dragVideoFilesFileTypeLabel.setTextFill(Paint.valueOf("#cdcdcd"));
        resetVideos.setDisable(true);
        videosDragRect.setVisible(true);
        stabilzeVideosCheck.setDisable(true);
        thumbnailsPane.getChildren().clear();
        thumbnailsPane.setVisible(true);
    }

    /**
     * Returns the ride data area to its empty drop-target look and hides the ride summary.
     */
    private void setNoRideDataFiles() {
        rideInfoVBox.setVisible(false);
        rideDataVBox.setVisible(true);
        rideDataImageView.setImage(new Image("/ride-data-drag-area.png"));
        dragRideDataLabel.setText("Drag your ride data here");
        dragRideDataLabel.setTextFill(Paint.valueOf("#cdcdcd"));
        dragRideDataFileTypeLabel.setTextFill(Paint.valueOf("#cdcdcd"));
        resetRideData.setDisable(true);
        rideDataDragRect.setVisible(true);
    }

    /**
     * Hides everything in the video area but the spinner while the dropped files are loaded.
     */
    private void onBeginAddingVideoFiles() {
        Platform.runLater(() -> {
            progressSpinner.setVisible(true);
            videosVBox.setVisible(false);
            resetVideos.setDisable(true);
            videosDragRect.setVisible(false);
            thumbnailsPane.setVisible(false);
        });
    }

    private void onEndAddingVideoFiles(int fileCount) {
        Platform.runLater(() -> {
            // True means no videos: the placeholder and outline show, reset and the checkbox stay
            // disabled; with 3 files it is false, so they are enabled, the placeholder hides and
            // the thumbnails fade in from 0 to 1 opacity over 800 milliseconds.
            boolean isVisible = fileCount <= 0;
            progressSpinner.setVisible(false);
            videosVBox.setVisible(isVisible);
            resetVideos.setDisable(isVisible);
            videosDragRect.setVisible(isVisible);
            stabilzeVideosCheck.setDisable(isVisible);
            thumbnailsPane.setVisible(isVisible);

            if (fileCount > 0) {
                thumbnailsPane.setOpacity(0.0f);
                thumbnailsPane.setVisible(true);

                FadeTransition ft = new FadeTransition(Duration.millis(800), thumbnailsPane);
                ft.setFromValue(0.0);
                ft.setToValue(1.0);
                ft.play();
            }

            // With no files the area is reset in full, thumbnails included.
            if (fileCount == 0) {
                setNoVideoFiles();
            }
        });
    }

    /**
     * Locks every input that could change the batch or its output path while files are processed.
     */
    private void onBeginProcessFiles() {
        Platform.runLater(() -> {
            videosImageView.setDisable(true);
            rideDataImageView.setDisable(true);
            stabilzeVideosCheck.setDisable(true);
            createButton.setDisable(true);
            resetVideos.setDisable(true);
            resetRideData.setDisable(true);
            outputPathTextField.setDisable(true);
            browseButton.setDisable(true);
        });
    }

    /**
     * Enables every control that onBeginProcessFiles disabled.
     */
    private void onEndProcessFiles() {
        Platform.runLater(() -> {
            videosImageView.setDisable(false);
            rideDataImageView.setDisable(false);
            stabilzeVideosCheck.setDisable(false);
            createButton.setDisable(false);
            resetVideos.setDisable(false);
            resetRideData.setDisable(false);
            outputPathTextField.setDisable(false);
            browseButton.setDisable(false);
        });
    }

    /**
     * Called with validData false when the dropped ride data could not be used, which puts the
     * drop target back; otherwise the summary is filled in and shown.
     */
    @Override public void onRideDataManagerDataUpdated(boolean validData) {
        Platform.runLater(() -> {
            updateCreateButtonDisableState();

            if (validData) {
                rideInfoVBox.setVisible(true);
                rideDataVBox.setVisible(false);
                resetRideData.setDisable(false);
                rideDataDragRect.setVisible(false);

                // Update UI
                trainingTypeLabel.setText(rideDataManager.getTrainingType());
                startTimeLabel.setText(TimeUtils.convertToDateAndTime(rideDataManager.getStartTimeMillis()));
                endTimeLabel.setText(TimeUtils.convertToDateAndTime(rideDataManager.getEndTimeMillis()));
                totalTimeLabel.setText(TimeUtils.convertToHHMMSSFromSec(rideDataManager.getTotalTimeSec()));
                // A zero average speed shows as --; otherwise two decimals, so 23.456 gives 23.46
                // Kph.
                avarageSpeedLabel.setText(rideDataManager.getAvarageSpeedKph() == 0.0 ? "--" : String.format("%.2f Kph", rideDataManager.getAvarageSpeedKph()));
                // Metres are shown as kilometres with two decimals: 12345 m gives 12.35 Km, and
                // zero shows as --.
                totalDistanceLabel.setText(rideDataManager.getTotalDistanceMeters() == 0.0 ? "--" : String.format("%.2f Km", rideDataManager.getTotalDistanceMeters() / 1000.0));
                movingTimeLabel.setText(TimeUtils.convertToHHMMSSFromSec(rideDataManager.getMovingTimeSec()));
                annotationDataStartTimeLabel.setText(TimeUtils.convertToDateAndTime(rideDataManager.getAnnotationDataStartTimeMillis()));
                annotationDataEndTimeLabel.setText(TimeUtils.convertToDateAndTime(rideDataManager.getAnnotationDataEndTimeMillis()));
            } else {
                setNoRideDataFiles();
            }
        });
    }

    /**
     * Reset callbacks return the area to its empty state and recompute whether Create is enabled.
     */
    @Override public void onRideDataManagerResetData() {
        updateCreateButtonDisableState();
        setNoRideDataFiles();
    }

    @Override public void onVideosManagerResetData() {
        updateCreateButtonDisableState();
        setNoVideoFiles();
    }

    /**
     * Rebuilds all thumbnails from the manager's current list on the FX thread, then ends the
     * adding state shown by the spinner.
     */
    @Override public void onVideosManagerFileCountUpdated(int fileCount) {
        Platform.runLater(() -> {
            updateCreateButtonDisableState();

            if (fileCount > 0) {
                thumbnailsPane.getChildren().clear();

                videoFilesManager.getVideoFiles().forEach((videoFile) -> {
                    Image thumbnailImage = null;
                    try {
                        // The thumbnail path is turned into a file URL because Image takes a URL
                        // string; a malformed URL leaves the image null.
                        thumbnailImage = new Image(new File(videoFile.getThumbnailPath()).toURI().toURL().toString());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    ThumbnailView thumbnailView = new ThumbnailView();
                    thumbnailView.setDate(videoFile.getStartTimeMillis());
                    thumbnailView.setDuration(videoFile.getDurationMillis());
                    thumbnailView.setThumbnailImage(thumbnailImage);
                    // The absolute path is the id later used to mark this thumbnail as in
                    // progress.
                    thumbnailView.setVideoFileId(videoFile.getAbsolutePath());

                    thumbnailsPane.getChildren().add(thumbnailView);
                });
            }

            onEndAddingVideoFiles(fileCount);

        });
    }

    /**
     * Rectangle that reports itself as resizable, so the anchor panes treat it like a resizable
     * child while its width and height follow the bindings in initialize.
     */
    static class ResizableRectangle extends Rectangle {
        ResizableRectangle(double w, double h) {
            super(w, h);
        }

        public boolean isResizable() {
            return true;
        }

        /**
         * Minimum width is zero, so parent layouts asking for it get zero rather than the
         * rectangle's current width.
         */
        public double minWidth(double height) {
            return 0;
        }
    }
}
