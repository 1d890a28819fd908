/*
 * Stand-in for jaygoo's Mp3Converter (a native LAME binding, not served on Maven Central): hands the encoding
 * to the served pure-Java LAME port de.sciss:jump3r, which reads the rate and channels from the WAV header.
 */
package jaygoo.library.converter;

import de.sciss.jump3r.Main;

public class Mp3Converter {
    private static int channels, outSampleRate, bitrate, quality;
    private static volatile long convertBytes;

    public static void init(int inSampleRate, int channels, int mode, int outSampleRate, int bitrate, int quality) {
        Mp3Converter.channels = channels;
        Mp3Converter.outSampleRate = outSampleRate;
        Mp3Converter.bitrate = bitrate;
        Mp3Converter.quality = quality;
        convertBytes = 0;
    }

    /** Blocks until the mp3 is written. */
    public static void convertMp3(String wavPath, String mp3Path) {
        try {
            new Main().run(new String[]{"--silent", "-m", channels == 1 ? "m" : "j",
                    "--resample", String.valueOf(outSampleRate / 1000f), "-b", String.valueOf(bitrate),
                    "-q", String.valueOf(quality), wavPath, mp3Path});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            convertBytes = -1;
        }
    }

    /** 0 while converting (jump3r reports no progress when silent), -1 once done. */
    public static long getConvertBytes() {
        return convertBytes;
    }
}
