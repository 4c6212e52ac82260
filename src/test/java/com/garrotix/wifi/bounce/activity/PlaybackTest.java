/*
 * Robolectric tests drive the playback screens through their views: a menu, photo and video list
 * activities over folders that setUp empties before every test, a photo player, a video player,
 * and an export that encodes a recording to mp4 and adds it to the media store. Helpers write
 * fixture files: solid-colour JPEGs, and .dat recordings made of (timestamp, length, JPEG bytes)
 * records with a matching .jpg thumbnail. Each test builds an activity, clicks cells or dialog
 * buttons, and advances the main looper's clock with idle. It then checks files, adapter counts,
 * visibility, label text and seek bar progress. The export tests also poll
 * ICameraOperation.isEncodingVadio from the test thread until it reports zero.
 */
package com.garrotix.wifi.bounce.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.VelreRel.VideoActivity;
import com.garrotix.wifi.bounce.dev.ICameraOperation;
import com.garrotix.wifi.bounce.dialog.AlartDialog;
import com.garrotix.wifi.bounce.jutils.PathUtils;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.io.NIOUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Folders handed out by PathUtils, looked up again and emptied in setUp so each test starts
     * from known contents.
     */
    private File photoDir;
    private File videoDir;

    @Before
    public void setUp() {
        PathUtils paths = new PathUtils(RuntimeEnvironment.getApplication());
        photoDir = paths.getPhotoFile();
        videoDir = paths.getVideoFile();
        // mp4Dir is derived from videoDir, so it can only be built after videoDir is assigned;
        // clearing and recreating each folder keeps files from an earlier test out of the adapter
        // counts.
        for (File dir : new File[] {photoDir, videoDir, mp4Dir()}) {
            clear(dir);
            dir.mkdirs();
        }
    }

    private File mp4Dir() {
        // A sibling of the video folder under the same parent, named "mp4".
        return new File(videoDir.getParentFile(), "mp4");
    }

    /**
     * Children are deleted before the directory itself because File.delete fails on a non-empty
     * directory; listFiles gives null for a plain file or a missing path, so those are simply
     * deleted or skipped.
     */
    private static void clear(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) clear(c);
        f.delete();
    }

    /**
     * Every pixel has the same colour, so a later pixel check can tell which frame was drawn.
     */
    private static byte[] jpeg(int color, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static File writeJpg(File f, int color) throws IOException {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(jpeg(color, 64, 48));
        }
        return f;
    }

    /** A recording as TcpImageSocket writes it: frames every stepMs, and its .jpg thumbnail. */
    private static File writeDat(File dir, String name, int frames, int stepMs, int color, int w, int h)
            throws IOException {
        // Each record is a big-endian int timestamp of i*stepMs, an int byte count, then the JPEG
        // bytes; with 11 frames at 500 ms the timestamps run 0, 500, ... 5000.
        dir.mkdirs();
        File dat = new File(dir, name + ".dat");
        byte[] frame = jpeg(color, w, h);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(dat))) {
            for (int i = 0; i < frames; i++) {
                out.writeInt(i * stepMs);
                out.writeInt(frame.length);
                out.write(frame);
            }
        }
        // The thumbnail shares the recording's base name, which is how the video list pairs them.
        writeJpg(new File(dir, name + ".jpg"), color);
        return dat;
    }

    private static GridView grid(Activity a) {
        return a.findViewById(R.id.gridViewPlist);
    }

    private static void clickCell(Activity a, int pos, int buttonId) {
        // getView with a null convertView inflates a fresh cell, so the click reaches whatever
        // listener the adapter sets in getView.
        grid(a).getAdapter().getView(pos, null, grid(a)).findViewById(buttonId).performClick();
    }

    private static void openItem(Activity a, int pos) {
        GridView g = grid(a);
        // The position is passed as both position and row id.
        g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
    }

    /**
     * Asserts that the latest dialog is showing before the click and dismissed after it, so every
     * button used here must close the dialog.
     */
    private static void dialogButton(int id) {
        AlartDialog d = (AlartDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(id).performClick();
        assertFalse(d.isShowing());
    }

    private static void idle(int ms) {
        // Moves the main looper's fake clock forward and runs every task due in that window, so
        // delayed callbacks fire with no real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensPhotosVideosAndReturns() {
        Activity menu = Robolectric.buildActivity(PlayBackActivity.class).setup().get();
        menu.findViewById(R.id.btnPhotoPlayBack).performClick();
        // getNextStartedActivity removes the intent it returns, so the next check sees only the
        // intent started by the video button.
        assertEquals(PhotoListActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.btnVideoPlayBack).performClick();
        assertEquals(VideoListActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.btnReturnPlayBack).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void photoListKeepsPicturesOnly() throws IOException {
        writeJpg(new File(photoDir, "a.jpg"), Color.RED);
        writeJpg(new File(photoDir, "B.PNG"), Color.GREEN);
        writeJpg(new File(photoDir, "c.bmp"), Color.BLUE);
        writeJpg(new File(photoDir, "d.txt"), Color.BLUE);
        new File(photoDir, "e.jpg").mkdirs();
        Activity list = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        assertEquals(3, grid(list).getAdapter().getCount());
        View cell = grid(list).getAdapter().getView(0, null, grid(list));
        assertNotNull(((ImageView) cell.findViewById(R.id.pbItemImg)).getDrawable());
        // Photo cells hide the upload button; video cells show it.
        assertEquals(View.GONE, cell.findViewById(R.id.pbItemUpload).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.NoFilePlist).getVisibility());
    }

    @Test
    public void photoDeleteAsksCancelKeepsConfirmRemoves() throws IOException {
        File photo = writeJpg(new File(photoDir, "a.jpg"), Color.RED);
        Activity list = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        clickCell(list, 0, R.id.pbItemDelete);
        // Cancel leaves both the file and its grid row.
        dialogButton(R.id.pbDialogCancel);
        assertTrue(photo.exists());
        assertEquals(1, grid(list).getAdapter().getCount());
        clickCell(list, 0, R.id.pbItemDelete);
        dialogButton(R.id.pbDialogConfirm);
        assertFalse(photo.exists());
        assertEquals(0, grid(list).getAdapter().getCount());
        // The empty-folder notice appears once the last row is gone.
        assertEquals(View.VISIBLE, list.findViewById(R.id.NoFilePlist).getVisibility());
    }

    @Test
    public void photoPlayerShowsAndKeepsTheTurn() throws IOException {
        writeJpg(new File(photoDir, "a.jpg"), Color.RED);
        Activity list = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
        openItem(list, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(PhotoPlayer.class, intent).setup().get();
        ImageView img = player.findViewById(R.id.imgPhotoPlayer);
        assertNotNull(img.getDrawable());
        assertEquals(0f, img.getRotation(), 0f);
        player.findViewById(R.id.btnRotatePhoto).performClick();
        player.findViewById(R.id.btnReturnPlayer).performClick();
        assertTrue(player.isFinishing());
        // A new player built from the same intent starts at 180 degrees, so the turn made by one
        // tap outlives the first player.
        Activity again = Robolectric.buildActivity(PhotoPlayer.class, intent).setup().get();
        ImageView turned = again.findViewById(R.id.imgPhotoPlayer);
        assertEquals(180f, turned.getRotation(), 0f);
        // a tap on the kept turn ends upright: the tween's end maps a point right of the centre to itself
        again.findViewById(R.id.btnRotatePhoto).performClick();
        assertEquals(0f, turned.getRotation(), 0f);
        Animation turn = turned.getAnimation();
        // With start time 0, asking for the transformation at exactly getDuration gives the
        // animation's final frame.
        turn.initialize(10, 10, 10, 10);
        turn.setStartTime(0);
        Transformation end = new Transformation();
        turn.getTransformation(turn.getDuration(), end);
        float[] p = {10, 5};
        end.getMatrix().mapPoints(p);
        // A half turn about the centre (5, 5) would send (10, 5) to x = 0; x staying at 10 shows
        // the final frame leaves the image upright.
        assertEquals(10f, p[0], 0.01f);
    }

    @Test
    public void videoListPairsRecordingsWithThumbnails() throws IOException {
        // Of the four recordings only a and the one in sub are listed: the one under .hidden is
        // skipped, and d has lost its thumbnail.
        writeDat(videoDir, "a", 2, 100, Color.RED, 64, 48);
        writeDat(new File(videoDir, "sub"), "b", 2, 100, Color.RED, 64, 48);
        writeDat(new File(videoDir, ".hidden"), "c", 2, 100, Color.RED, 64, 48);
        File lone = writeDat(videoDir, "d", 2, 100, Color.RED, 64, 48);
        new File(videoDir, "d.jpg").delete();
        Activity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        assertEquals(2, grid(list).getAdapter().getCount());
        View cell = grid(list).getAdapter().getView(0, null, grid(list));
        assertNotNull(((ImageView) cell.findViewById(R.id.pbItemImg)).getDrawable());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.pbItemUpload).getVisibility());
        // Leaving d out of the list does not delete its file.
        assertTrue(lone.exists());
    }

    @Test
    public void videoListEmptySaysNoFiles() {
        Activity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.NoFilePlist).getVisibility());
        list.findViewById(R.id.btnReturnPlist).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void videoDeleteRemovesRecordingAndThumbnail() throws IOException {
        File dat = writeDat(videoDir, "a", 2, 100, Color.RED, 64, 48);
        Activity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        clickCell(list, 0, R.id.pbItemDelete);
        dialogButton(R.id.pbDialogConfirm);
        assertFalse(dat.exists());
        // Deleting a recording also removes its thumbnail.
        assertFalse(new File(videoDir, "a.jpg").exists());
        assertEquals(View.VISIBLE, list.findViewById(R.id.NoFilePlist).getVisibility());
    }

    /**
     * Each call builds a new list, so the recordings must be written before it is called.
     */
    private Intent videoIntent(int pos) {
        Activity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        openItem(list, pos);
        return shadowOf(list).getNextStartedActivity();
    }

    private VideoActivity playFromList(int pos) {
        return Robolectric.buildActivity(VideoActivity.class, videoIntent(pos)).setup().get();
    }

    @Test
    public void videoPlaysPausesStopsAndSeeks() throws IOException {
        // The last timestamp, 10 * 500 = 5000 ms, shows as a left time of 00:00:05.
        writeDat(videoDir, "a", 11, 500, Color.RED, 160, 120);
        VideoActivity player = playFromList(0);
        assertEquals("00:00:05", text(player, R.id.tv_left_time_videoplayer));
        // After 160 ms of looper time the bar reads 1 and the clock 00:00:01; setProgress(4) below
        // also gives 00:00:04, so progress counts whole seconds.
        idle(40 * 4);
        SeekBar bar = player.findViewById(R.id.sb_timebar_videoplayer);
        assertEquals(1, bar.getProgress());
        assertEquals("00:00:01", text(player, R.id.tv_cur_time_videoplayer));
        View surface = player.findViewById(R.id.videoPlaySurface);
        // The surface is drawn into a bitmap, and a strongly red centre pixel shows that the red
        // frame reached the screen.
        Bitmap shot = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
        surface.draw(new Canvas(shot));
        int px = shot.getPixel(surface.getWidth() / 2, surface.getHeight() / 2);
        assertTrue(Color.red(px) > 200 && Color.green(px) < 60);

        // While paused, 400 ms of looper time leaves progress where it was; the second click
        // resumes playback.
        player.findViewById(R.id.iv_pause_videoplayer).performClick();
        idle(40 * 10);
        assertEquals(1, bar.getProgress());
        player.findViewById(R.id.iv_pause_videoplayer).performClick();
        idle(40 * 2);
        assertEquals(2, bar.getProgress());

        bar.setProgress(4);
        // setProgress alone does not seek; the jump happens in onStopTrackingTouch, as when a drag
        // is released.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals("00:00:04", text(player, R.id.tv_cur_time_videoplayer));
        idle(40);
        assertEquals(4, bar.getProgress());

        // After stop, further looper time leaves progress at 0, so playback does not restart on
        // its own.
        player.findViewById(R.id.iv_stop_videoplayer).performClick();
        idle(40 * 5);
        assertEquals(0, bar.getProgress());
        assertEquals("00:00:00", text(player, R.id.tv_cur_time_videoplayer));
    }

    @Test
    public void videoGoesOnWhenThePlayerComesBackAndPauses() throws IOException {
        writeDat(videoDir, "a", 11, 500, Color.RED, 160, 120);
        // The controller is kept so the test can take the same player through its lifecycle.
        ActivityController<VideoActivity> c = Robolectric.buildActivity(VideoActivity.class, videoIntent(0)).setup();
        SeekBar bar = c.get().findViewById(R.id.sb_timebar_videoplayer);
        // After a pause, stop, restart and resume, playback still advances, and the pause button
        // still holds it.
        c.pause().stop().restart().resume();
        idle(40 * 4);
        assertEquals(1, bar.getProgress());
        c.get().findViewById(R.id.iv_pause_videoplayer).performClick();
        idle(40 * 4);
        assertEquals(1, bar.getProgress());
    }

    @Test
    public void videoNextAndPreviousWrapRound() throws IOException {
        // With 3, 4 and 5 frames one second apart, each recording has a different length, so the
        // left-time label tells them apart.
        writeDat(videoDir, "a", 3, 1000, Color.RED, 64, 48);
        writeDat(videoDir, "b", 4, 1000, Color.GREEN, 64, 48);
        writeDat(videoDir, "c", 5, 1000, Color.BLUE, 64, 48);
        VideoActivity player = playFromList(2);
        String last = text(player, R.id.tv_left_time_videoplayer);
        // Next from the last list entry wraps to another recording, and previous wraps back.
        player.findViewById(R.id.iv_next_videoplayer).performClick();
        String first = text(player, R.id.tv_left_time_videoplayer);
        assertNotEquals(last, first);
        player.findViewById(R.id.iv_prev_videoplayer).performClick();
        assertEquals(last, text(player, R.id.tv_left_time_videoplayer));
        player.findViewById(R.id.iv_next_videoplayer).performClick();
        assertEquals(first, text(player, R.id.tv_left_time_videoplayer));
        player.findViewById(R.id.iv_prev_videoplayer).performClick();
        assertEquals(last, text(player, R.id.tv_left_time_videoplayer));
        // the end of the last file plays the first one
        idle(40 * 6);
        assertEquals(first, text(player, R.id.tv_left_time_videoplayer));
    }

    @Test
    public void videoPanelHidesTapShowsVolumeSetsBackReturns() throws IOException {
        writeDat(videoDir, "a", 3, 1000, Color.RED, 64, 48);
        VideoActivity player = playFromList(0);
        View panel = player.findViewById(R.id.vpscreenLayout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // With no touch for 6 s the control panel becomes invisible; a tap on the surface layout
        // shows it again.
        idle(6000);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        player.findViewById(R.id.surfaceLayout).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        SeekBar voice = player.findViewById(R.id.sb_voice_control_videoplayer);
        voice.setProgress(3);
        // The volume is applied when the drag ends, and it lands on the music stream at 3.
        shadowOf(voice).getOnSeekBarChangeListener().onStopTrackingTouch(voice);
        AudioManager audio = player.getSystemService(AudioManager.class);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        player.findViewById(R.id.iv_back_icon_videoplayer).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void videoThatCannotBeOpenedShowsToast() throws IOException {
        // An empty .dat with a thumbnail is listed but cannot be read, so opening it shows the
        // toast compared below.
        new File(videoDir, "bad.dat").createNewFile();
        writeJpg(new File(videoDir, "bad.jpg"), Color.RED);
        playFromList(0);
        assertEquals("\u89c6\u9891\u89e3\u6790\u5931\u8d25!", ShadowToast.getTextOfLatestToast());
    }

    /** The .mp4 VideoListActivity names for a recording sits in the mp4 folder beside the video folder. */
    @Test
    public void exportPathIsTheMp4Folder() {
        String dat = new File(videoDir, "20260101_120000.dat").getAbsolutePath();
        // Mirrors the list's naming: the first "video" in the absolute path becomes "mp4" and the
        // trailing .dat becomes .mp4.
        String mp4 = dat.replaceFirst("video", "mp4").replaceFirst("\\.dat$", ".mp4");
        assertEquals(new File(mp4Dir(), "20260101_120000.mp4").getAbsolutePath(), mp4);
    }

    private static void waitForEncoder() throws InterruptedException {
        // Polls every 100 ms for at most 600 checks, about a minute; a timeout does not fail here,
        // so the assertions that follow catch an export that never finishes.
        for (int i = 0; i < 600 && ICameraOperation.isEncodingVadio() != 0; i++) Thread.sleep(100);
    }

    @Test
    public void exportMakesPlayableMp4AndMediaStoreRow() throws Exception {
        writeDat(videoDir, "a", 10, 100, Color.RED, 160, 120);
        Activity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        clickCell(list, 0, R.id.pbItemUpload);
        // The export overlay is the second child of the content view, laid over the activity's own
        // layout.
        View overlay = ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(1);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        waitForEncoder();
        // Looper time lets completion work posted to the main thread run and hide the overlay.
        idle(2000);
        assertEquals(View.GONE, overlay.getVisibility());
        File mp4 = new File(mp4Dir(), "a.mp4");
        // FrameGrab decoding a frame shows the mp4 is a playable video.
        assertNotNull(FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4)).getNativeFrame());
        Uri row = storeRow(list);
        assertNotNull(row);
        try (InputStream in = list.getContentResolver().openInputStream(row)) {
            // The media store row opens to exactly the bytes of the exported file.
            assertEquals(mp4.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void exportFromTheUpdateFolderKeepsItsPath() throws Exception {
        // The update subfolder is kept below the mp4 folder, giving mp4/update/a.mp4.
        writeDat(new File(videoDir, "update"), "a", 10, 100, Color.RED, 160, 120);
        Activity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        clickCell(list, 0, R.id.pbItemUpload);
        waitForEncoder();
        idle(2000);
        assertTrue(new File(mp4Dir(), "update/a.mp4").exists());
        assertNotNull(storeRow(list));
    }

    /** The media store's row for the exported a.mp4, or null. */
    private static Uri storeRow(Activity a) {
        Uri table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Only _ID is fetched, for rows whose display name is a.mp4; the id is appended to the
        // table URI to form the row's URI.
        try (Cursor c = a.getContentResolver().query(table, new String[] {MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DISPLAY_NAME + "=?", new String[] {"a.mp4"}, null)) {
            // moveToFirst is false on an empty cursor, which gives null.
            return c.moveToFirst() ? ContentUris.withAppendedId(table, c.getLong(0)) : null;
        }
    }

    @Test
    public void exportCancelledOnBackLeavesNoFile() throws Exception {
        // 200 frames of 320x240 keep the encoder busy long enough for the test to cancel while it
        // runs.
        writeDat(videoDir, "a", 200, 40, Color.RED, 320, 240);
        Activity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        clickCell(list, 0, R.id.pbItemUpload);
        View overlay = ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(1);
        // Back during an export asks first; cancel lets the export go on with the overlay still
        // shown.
        list.onBackPressed();
        dialogButton(R.id.pbDialogCancel);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Confirming a return mid-export stops the export but keeps the list open, with the
        // overlay gone and the encoder flag back at zero straight away.
        list.findViewById(R.id.btnReturnPlist).performClick();
        dialogButton(R.id.pbDialogConfirm);
        assertFalse(list.isFinishing());
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(0, ICameraOperation.isEncodingVadio());
        // Even after 4 s more of looper time, no mp4 file or media store row appears.
        idle(4000);
        assertFalse(new File(mp4Dir(), "a.mp4").exists());
        assertNull(storeRow(list));
    }
}
