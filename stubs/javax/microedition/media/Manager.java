/*
 * Stands in for the phone's AMR playback, which MicroEmulator lacks: createPlayer returns a
 * silent Player that moves through the states the game's calls ask for. It is used where the
 * project's classes come before the emulator's jar on the class path.
 */
package javax.microedition.media;

import java.io.InputStream;

import org.microemu.midp.media.BasicPlayer;

public final class Manager
{

    public static Player createPlayer(InputStream stream, String type)
    {
        // The stream is never read; the real Manager decodes it and throws MediaException on bad
        // data.
        return new SilentPlayer(type);
    }

    static class SilentPlayer extends BasicPlayer
    {

        String type;

        SilentPlayer(String type)
        {
            this.type = type;
        }

        public void realize()
        {
            setState(REALIZED);
        }

        public void prefetch()
        {
            setState(PREFETCHED);
        }

        public void close()
        {
            setState(CLOSED);
        }

        public String getContentType()
        {
            return type;
        }

        public Control[] getControls()
        {
            return new Control[0];
        }

        public Control getControl(String controlType)
        {
            return null;
        }
    }
}
