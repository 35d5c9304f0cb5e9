// Stand-in for K4LVideoTrimmer (life.knowledge4.videotrimmer; no registry here serves it). A plain
// view built in code: a video preview (tap to play/pause), a SeekBar choosing where the kept part
// starts, an optional length line, and Cancel / Save. Save cuts at most maxDuration seconds from the
// chosen start into the destination folder (Mp4Trim) on a background thread; the listener is then
// called on the main thread.
package life.knowledge4.videotrimmer;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import life.knowledge4.videotrimmer.interfaces.OnK4LVideoListener;
import life.knowledge4.videotrimmer.interfaces.OnTrimVideoListener;

public class K4LVideoTrimmer extends LinearLayout {
    private final VideoView video;
    private final SeekBar start;
    private final TextView info;
    private OnTrimVideoListener trimListener;
    private OnK4LVideoListener videoListener;
    private String destinationPath;
    private int maxDurationSec = 30;
    private Uri uri;
    private long durationMs;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        video = new VideoView(context);
        start = new SeekBar(context);
        info = new TextView(context);
        info.setVisibility(GONE);
        Button cancel = new Button(context);
        cancel.setText("Cancel");
        Button save = new Button(context);
        save.setText("Save");
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        buttons.addView(save, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(start, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(info);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        video.setOnPreparedListener(mp -> {
            if (durationMs <= 0) {
                durationMs = mp.getDuration();
                update();
            }
            video.seekTo(start.getProgress());
            if (videoListener != null) {
                videoListener.onVideoPrepared();
            }
        });
        video.setOnClickListener(v -> {
            if (video.isPlaying()) {
                video.pause();
            } else {
                video.start();
            }
        });
        start.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    video.seekTo(progress);
                }
                update();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        cancel.setOnClickListener(v -> {
            video.pause();
            if (trimListener != null) {
                trimListener.cancelAction();
            }
        });
        save.setOnClickListener(v -> {
            video.pause();
            save();
        });
    }

    public void setOnTrimVideoListener(OnTrimVideoListener listener) {
        trimListener = listener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener listener) {
        videoListener = listener;
    }

    public void setDestinationPath(String path) {
        destinationPath = path;
    }

    /** In seconds. */
    public void setMaxDuration(int seconds) {
        maxDurationSec = seconds;
        update();
    }

    public void setVideoURI(Uri videoUri) {
        uri = videoUri;
        durationMs = readDurationMs();
        start.setProgress(0);
        update();
        video.setVideoURI(videoUri);
    }

    public void setVideoInformationVisibility(boolean visible) {
        info.setVisibility(visible ? VISIBLE : GONE);
    }

    public void destroy() {
        video.stopPlayback();
    }

    /** The SeekBar runs over the possible start times (ms) of a maxDuration-long part. */
    private void update() {
        // Unlike the library, whose range bar lets the user drag both ends, the kept length here
        // is fixed at the shorter of the video and maxDuration, and only the start moves. A video
        // no longer than maxDuration gets a SeekBar max of 0 and is kept whole.
        long keep = Math.max(0, Math.min(durationMs, maxDurationSec * 1000L));
        start.setMax((int) Math.max(0, durationMs - keep));
        long from = start.getProgress();
        info.setText("Length " + time(durationMs) + "   keeping " + time(from) + " - " + time(from + keep));
    }

    private static String time(long ms) {
        return String.format(java.util.Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    private long readDurationMs() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getContext(), uri);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (ms != null) {
                return Long.parseLong(ms);
            }
        } catch (RuntimeException ignored) {
            // fall back to reading the MP4 itself
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing to free
            }
        }
        try {
            return filePath(uri) == null ? 0 : Mp4Trim.durationMs(new File(filePath(uri)));
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    private static String filePath(Uri u) {
        return u != null && (u.getScheme() == null || "file".equals(u.getScheme())) ? u.getPath() : null;
    }

    private void save() {
        OnTrimVideoListener listener = trimListener;
        if (listener != null) {
            listener.onTrimStarted();
        }
        Uri source = uri;
        long from = start.getProgress();
        long maxMs = maxDurationSec * 1000L;
        File dir = new File(destinationPath != null ? destinationPath : getContext().getCacheDir().getPath());
        Context app = getContext().getApplicationContext();
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            File copy = null;
            try {
                if (source == null) {
                    throw new IOException("No video chosen");
                }
                dir.mkdirs();
                String path = filePath(source);
                if (path == null) { // content:// and the like: copy to a temporary file first
                    copy = new File(dir, "source_" + System.currentTimeMillis() + ".mp4");
                    copy(app.getContentResolver().openInputStream(source), copy);
                    path = copy.getPath();
                }
                Uri result = Uri.fromFile(Mp4Trim.trim(new File(path), dir, from, maxMs));
                if (listener != null) {
                    main.post(() -> listener.getResult(result));
                }
            } catch (Exception e) {
                String message = e.getMessage() != null ? e.getMessage() : "Could not trim the video";
                if (listener != null) {
                    main.post(() -> listener.onError(message));
                }
            } finally {
                if (copy != null) {
                    copy.delete();
                }
            }
        }, "K4LVideoTrimmer").start();
    }

    private static void copy(InputStream in, File out) throws IOException {
        if (in == null) {
            throw new IOException("Cannot open the video");
        }
        try (InputStream is = in; OutputStream os = new FileOutputStream(out)) {
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = is.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
        }
    }
}
