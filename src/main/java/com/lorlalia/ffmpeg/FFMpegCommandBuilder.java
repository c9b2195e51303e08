/*
 * Builds an ffmpeg argument string by appending fragments to one shared string in call order.
 * Every appender except the output one ends with a space, so the output call belongs last. build
 * returns the text without the program name.
 */
package com.lorlalia.ffmpeg;

import java.util.List;

/**
 * Helper to build ffmpeg command
 */
public class FFMpegCommandBuilder {
    String command = "";

    public FFMpegCommandBuilder withInputVideo(String filePath) {

        command += "-y -i " + filePath + " ";
        return this;
    }

    public FFMpegCommandBuilder withOverlay(String filePath) {

        command += "-i " + filePath + " ";
        return this;
    }

    public FFMpegCommandBuilder withVideoFilters(List<FFMpegVideoFilter> videoFilters) {

        if (videoFilters.size() != 0) {
            command += "-filter_complex ";
            for (int i = 0;i < videoFilters.size(); i++) {
                FFMpegVideoFilter filter = videoFilters.get(i);
                command += (filter.toString());
                // Commas join the filters, e.g. two transpose filters give
                // transpose=1,transpose=2.
                if (i != videoFilters.size() - 1) {
                    command += ",";
                }
            }

            command += " ";
        }


        return this;
    }

    public FFMpegCommandBuilder withOuputVideo(String filePath) {
        command += "-strict -2 -preset ultrafast " +filePath;
        return this;
    }

    public String build() {
        return command;
    }
}
