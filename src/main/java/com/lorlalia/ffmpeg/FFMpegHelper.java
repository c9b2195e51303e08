package com.lorlalia.ffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

/**
 * Runs one ffmpeg command at a time; the command's words are split on spaces.
 */
public class FFMpegHelper {
    private FFmpeg ffmpeg;

    public FFMpegHelper(Context context) {
        ffmpeg = FFmpeg.getInstance(context);
    }

    public void execute(String command, ExecuteBinaryResponseHandler handler) {
        // Runs of spaces count as one separator, so no single argument can contain a space. A path
        // with a space splits into two words.
        ffmpeg.execute(command.trim().split(" +"), handler);
    }

    public void stopEncoding() {
        ffmpeg.killRunningProcesses();
    }
}
