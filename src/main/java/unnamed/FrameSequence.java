package unnamed;

import java.util.Vector;

/**
 * Stores information about an animation sequence.
 */

public final class FrameSequence {

    /**
     * The key for the animation.
     */
    public String key;

    /**
     * The frames for the animation.
     */
    public int[] frames;

    /**
     * The frame specification - this is a comma-separated list of frames.
     */
    public String frameSpec;

    /**
     * The value for the animation.
     */
    public String value;

    /**
     * The type of frames.
     */
    public String type;

    /**
     * The suffix for the animation.
     */
    public String suffix = "";

    /**
     * Calculates the current frame based upon the information for the animation. If the animation
     * hasn't been defined with any frames, then it considers this to be the first item in the list.
     */
    public final int currentFrame() {
        int frame = 0;

        if(frames != null) {
            // The shared tick counter picks the frame, so every sequence with the same frame count
            // shows the same index at the same time, e.g. tick 7 with 3 frames gives index 1.
            frame = ScreenManager.getInstance().tickCounter % frames.length;
        }

        return frames != null ? frames[frame] : frame;
    }

    /**
     * Parses the frames into an array, ready to use in animation playback.
     */
    public final void parseFrames() {
        Vector fTemp = new Vector();
        // Splits frameSpec on commas, e.g. "0,2,4" gives {0, 2, 4}. A spec with no comma yields
        // one frame, and empty or non-numeric parts throw NumberFormatException.
        int offset = frameSpec.indexOf(",");
        int old = 0;

        while(offset != -1) {
            fTemp.addElement(frameSpec.substring(old, offset));
            old = offset + 1;
            offset = frameSpec.indexOf(",", old);
        }

        fTemp.addElement(frameSpec.substring(old));

        frames = new int[fTemp.size()];

        for(int i = 0; i < frames.length; i++) {
            frames[i] = Integer.parseInt((String) fTemp.elementAt(i));
        }

        // Clearing the temporary list does not affect frames, which already holds the parsed
        // values.
        fTemp.removeAllElements();
    }
}
