// Stand-in for the ffmpeg library: runs the machine's ffmpeg program with the command's words and
// reports its output to the handler on the main thread. It passes -noautorotate before the input,
// so that only the app's own filters turn the picture, not the program's rotation of tagged input.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private Process process;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void execute(final String[] command, final ExecuteBinaryResponseHandler handler) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        List<String> words = new ArrayList<>(Arrays.asList(command));
        words.add(0, "ffmpeg");
        words.add(1, "-noautorotate");
        final ProcessBuilder builder = new ProcessBuilder(words).redirectErrorStream(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String output;
                boolean success;
                try {
                    Process started = builder.start();
                    synchronized (FFmpeg.this) {
                        process = started;
                    }
                    output = new String(started.getInputStream().readAllBytes());
                    success = started.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output = e.toString();
                    success = false;
                }
                final String message = output;
                final boolean succeeded = success;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(message);
                        } else {
                            handler.onFailure(message);
                        }
                    }
                });
            }
        }).start();
    }

    public synchronized boolean killRunningProcesses() {
        if (process == null || !process.isAlive()) {
            return false;
        }
        process.destroy();
        return true;
    }
}
