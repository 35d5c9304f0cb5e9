// Part of the stand-in for K4LVideoTrimmer (no registry here serves it): the MP4 cutting, done with
// mp4parser (org.mp4parser:muxer). Plain Java, no Android.
package life.knowledge4.videotrimmer;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public final class Mp4Trim {

    /** Length of the longest track, in milliseconds. */
    public static long durationMs(File mp4) throws IOException {
        long ms = 0;
        for (Track t : MovieCreator.build(mp4.getPath()).getTracks()) {
            ms = Math.max(ms, t.getDuration() * 1000 / t.getTrackMetaData().getTimescale());
            t.close();
        }
        return ms;
    }

    /**
     * Writes at most maxMs of src, from startMs moved back to the video's previous sync sample (so
     * the cut starts on a key frame), to a new trimmed_<time>.mp4 in destDir.
     */
    public static File trim(File src, File destDir, long startMs, long maxMs) throws IOException {
        List<Track> tracks = MovieCreator.build(src.getPath()).getTracks();
        try {
            double start = startMs / 1000.0;
            for (Track t : tracks) {
                if (t.getSyncSamples() != null && t.getSyncSamples().length > 0) {
                    start = syncTimeAtOrBefore(t, start);
                    break;
                }
            }
            double end = start + maxMs / 1000.0;
            Movie out = new Movie();
            for (Track t : tracks) {
                long[] durations = t.getSampleDurations();
                double timescale = t.getTrackMetaData().getTimescale();
                double time = 0;
                int from = -1;
                int to = durations.length;
                for (int i = 0; i < durations.length; i++) {
                    if (from < 0 && time >= start - 1e-6) {
                        from = i;
                    }
                    if (time >= end - 1e-6) {
                        to = i;
                        break;
                    }
                    time += durations[i] / timescale;
                }
                if (from >= 0 && to > from) {
                    out.addTrack(new ClippedTrack(t, from, to));
                }
            }
            if (out.getTracks().isEmpty()) {
                throw new IOException("Nothing to keep after " + startMs + " ms");
            }
            destDir.mkdirs();
            File result = new File(destDir, "trimmed_" + System.currentTimeMillis() + ".mp4");
            try (FileOutputStream fos = new FileOutputStream(result)) {
                new DefaultMp4Builder().build(out).writeContainer(fos.getChannel());
            } catch (IOException | RuntimeException e) {
                result.delete();
                throw e;
            }
            return result;
        } finally {
            for (Track t : tracks) {
                t.close();
            }
        }
    }

    /** Start (seconds) of the last sync sample at or before the given time; sync numbers are 1-based. */
    private static double syncTimeAtOrBefore(Track track, double seconds) {
        long[] sync = track.getSyncSamples();
        long[] durations = track.getSampleDurations();
        double timescale = track.getTrackMetaData().getTimescale();
        double best = 0;
        double time = 0;
        for (int i = 0, next = 0; i < durations.length && next < sync.length && time <= seconds + 1e-6; i++) {
            if (sync[next] == i + 1) {
                best = time;
                next++;
            }
            time += durations[i] / timescale;
        }
        return best;
    }
}
