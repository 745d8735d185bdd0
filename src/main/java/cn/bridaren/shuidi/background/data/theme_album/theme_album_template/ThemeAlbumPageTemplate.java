/*
 * Describes one page layout of a theme album template, built from a JSON entry: a background image
 * plus frame, photo, voice and text boxes. Every box position and size is stored as a fraction of
 * the page. x and w are divided by the template width, and y and h by a height fixed at four
 * thirds of that width. Image names resolve inside the template directory with an @2x.png suffix.
 */
package cn.bridaren.shuidi.background.data.theme_album.theme_album_template;

import android.graphics.PointF;

import java.io.File;

import org.json.JSONObject;

public class ThemeAlbumPageTemplate {
    private File dir;
    private int w;
    private int h;

    String name;
    long id;

    boolean landscape;

    File bgFile;

    File frameFile;
    PointF frameLoc;
    SizeF frameSize;

    PointF photLoc;
    SizeF photoSize;

    PointF voiceLoc;
    SizeF voiceSize;

    PointF textLoc;
    SizeF textSize;

    ThemeAlbumPageTemplate(File dir, JSONObject jsonTemplate, int w) {
        this.w = w;
        // Integer division truncates: w = 750 gives h = 1000, and w = 100 gives 133.
        h = w * 4 / 3;

        this.dir = dir;
        landscape = jsonTemplate.optBoolean("landscape", false);

        // bg_src falls back to null, so a template without it has a null background file rather
        // than a path.
        bgFile = getSrcFile(jsonTemplate.optString("bg_src", null));
        // frame, photo, voice and text must all be present objects, because each init method reads
        // from its object without a null check.
        initFrame(jsonTemplate.optJSONObject("frame"));
        initPhoto(jsonTemplate.optJSONObject("photo"));
        initVoice(jsonTemplate.optJSONObject("voice"));
        initText(jsonTemplate.optJSONObject("text"));
    }

    private void initFrame(JSONObject jsonFrame) {
        frameFile = getSrcFile(jsonFrame.optString("src"));
        frameLoc = new PointF();
        frameSize = new SizeF();
        initLocAndSize(jsonFrame, frameLoc, frameSize);
    }

    /**
     * With w = 750 and h = 1000, x = 150, y = 250, w = 375, h = 500 give loc (0.2, 0.25) and size
     * (0.5, 0.5). A missing key reads as NaN from optDouble and stays NaN after division.
     */
    private void initLocAndSize(JSONObject jsonSize, PointF loc, SizeF size) {
        loc.x = (float) jsonSize.optDouble("x") / w;
        loc.y = (float) jsonSize.optDouble("y") / h;
        size.width = (float) jsonSize.optDouble("w") / w;
        size.height = (float) jsonSize.optDouble("h") / h;
    }

    private void initPhoto(JSONObject jsonMask) {
        photLoc = new PointF();
        photoSize = new SizeF();
        initLocAndSize(jsonMask, photLoc, photoSize);
    }

    private void initVoice(JSONObject jsonVoice) {
        voiceLoc = new PointF();
        voiceSize = new SizeF();
        initLocAndSize(jsonVoice, voiceLoc, voiceSize);
    }

    private void initText(JSONObject jsonText) {
        textLoc = new PointF();
        textSize = new SizeF();
        initLocAndSize(jsonText, textLoc, textSize);
    }

    private File getSrcFile(String src) {
        return src == null ? null : new File(dir, src + "@2x.png");
    }

    public File getBgImg() {
        return bgFile;
    }

    public File getFrameImg() {
        return frameFile;
    }

    public PointF getFrameLoc() {
        return frameLoc;
    }

    public SizeF getFrameSize() {
        return frameSize;
    }

    public PointF getPhotLoc() {
        return photLoc;
    }

    public SizeF getPhotoSize() {
        return photoSize;
    }

    public PointF getTextLoc() {
        return textLoc;
    }

    public SizeF getTextSize() {
        return textSize;
    }

    public PointF getVoiceLoc() {
        return voiceLoc;
    }

    public SizeF getVoiceSize() {
        return voiceSize;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public String name() {
        return name;
    }

    public long id() {
        return id;
    }
}
