/*
 * Keeps four system settings in static fields and stores them as four bytes under one record key,
 * in the order volume, hard mode, vibration, sound effects; load and save must keep that order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveRecord {
    public static AnimationLoader statusAnimation;
    public static int soundEffects = 1;
    public static int volume = 5;
    public static int hardMode = 1;
    public static int vibration = 0;
    
    public static void load() {
        ByteArrayInputStream stream = StreamUtil.openStream("SONIC_SYSTEM_RECORD");
        
        try {
            DataInputStream in = new DataInputStream(stream);
            // Fields are filled one at a time, so a record that ends early keeps the values
            // already read and the current values for the rest, and save then writes that mix
            // back.
            volume = in.readByte();
            hardMode = in.readByte();
            vibration = in.readByte();
            soundEffects = in.readByte();
        } catch (Exception e) {
            // Missing or unreadable record: write the defaults
            save();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
    }
    
    public static void save() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        
        try {
            out.writeByte(volume);
            out.writeByte(hardMode);
            out.writeByte(vibration);
            // write(int) stores only the low byte, like writeByte, so each setting must fit in a
            // byte; readByte returns it sign-extended.
            out.write(soundEffects);
            StreamUtil.saveStream("SONIC_SYSTEM_RECORD", bytes);
        } catch (Exception e) {
            // Write failures are ignored
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * With the defaults, hard mode is on and vibration is off until a record says otherwise.
     */
    public static boolean isHardModeOff() {
        if (hardMode == 0) {
            return true;
        }
        return false;
    }
    
    public static boolean isVibrationOff() {
        if (vibration == 0) {
            return true;
        }
        return false;
    }
}
