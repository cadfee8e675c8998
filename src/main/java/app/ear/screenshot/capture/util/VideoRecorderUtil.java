package app.ear.screenshot.capture.util;

/**
 * Screen size and density in pixels: ScreenRecordingActivity sets the first three for the
 * recorder, ScreenSnapShotActivity the _SCRRENSHOT ones for the screenshot service.
 */
public class VideoRecorderUtil {
    public static int DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity;
    public static int DISPLAY_WIDTH_SCRRENSHOT, DISPLAY_HEIGHT_SCRRENSHOT, mScreenDensity_SCRRENSHOT;
}
