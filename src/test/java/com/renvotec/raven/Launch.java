package com.renvotec.raven;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as Android would, against the stubs/ server, and plays the user's steps given in
 * -Dsteps="tap Continue; type etNumber 6900000001; tap Continue; type etCode $code; back; restart".
 * Also: grant (the permission asked for), pick FILE (answers a file chooser), push {json} (a push's
 * data), contact NAME +NUMBER (adds to the device's address book), from +PHONE TEXT (another user
 * writes to this one). Each screen's visible texts are printed; the last screen is saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Device device = new Device().launch();
        System.out.println(device.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] words = step.trim().replace("$code", Device.lastCode()).split(" ", 2);
            String arg = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "tap": device.tap(arg); break;
                case "long": device.longTap(arg); break;
                case "type": device.type(arg.split(" ", 2)[0], arg.split(" ", 2)[1]); break;
                case "back": device.back(); break;
                case "restart": device.stack.clear(); device.launch(); break;
                case "wait": device.settle(); break;
                case "grant": device.grant(); break;
                case "pick": device.pick(new File(arg)); break;
                case "push": device.push(arg); break;
                case "contact": Device.addressBook.add(arg.split(" (?=\\+)", 2)); break;
                case "from": device.from(arg.split(" ", 2)[0], arg.split(" ", 2)[1]); break;
                case "": continue;
                default: throw new IllegalArgumentException("unknown step: " + step);
            }
            System.out.println("> " + step.trim() + "\n" + device.screen());
        }
        for (android.content.Intent left : device.leftApp) System.out.println("(left the app: " + left + ")");
        device.picture(new File("target/screen.png"));
    }
}
