/*
 * Host runner: stands in for the phone. Boots the app's real Application under Robolectric (sdk 35)
 * with its manifest and resources, starts the server stand-in, launches the launcher activity as
 * Android would, then reads commands from standard input, one a line, and prints what the screen
 * shows. Type "help" for the commands.
 */
package stub.host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRunner {
	static final String HELP = String.join("\n",
			"dump                      what the screen shows",
			"type ID TEXT              type TEXT into the view with id name ID",
			"click ID|TEXT             click a view by id name or by its text",
			"pick ID N                 pick row N of a list or spinner",
			"menu ID|TITLE             choose an options-menu item",
			"back                      press back",
			"button positive|negative|neutral   press a button of the open dialog",
			"location LAT LON          set the device's network and GPS position",
			"grant PERMISSION...       grant permissions (short names: ACCESS_FINE_LOCATION)",
			"answer FILE               answer the pending camera or signature request with an image file",
			"swipe ID X1 Y1 X2 Y2      draw a stroke on a view (e.g. the signature pad)",
			"start CLASS [KEY=VALUE]   start an activity as an intent would",
			"run MS                    let loopers and background work run for MS milliseconds",
			"shot FILE.png             save a screenshot",
			"quit");

	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(HostRunner.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void session() throws Exception {
		stub.server.SurveyServer.startDefault();
		Device d = new Device().launch().run(500);
		System.out.print(d.dump());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			String[] w = line.trim().split("\\s+", 3);
			String[] rest = w.length > 1 ? line.trim().split("\\s+") : new String[0];
			try {
				switch (w[0]) {
					case "": continue;
					case "quit": return;
					case "help": System.out.println(HELP); continue;
					case "dump": break;
					case "type": d.type(w[1], w.length > 2 ? w[2] : ""); break;
					case "click": d.click(line.trim().substring(6)); break;
					case "pick": d.pick(w[1], Integer.parseInt(w[2])); break;
					case "menu": d.menu(line.trim().substring(5)); break;
					case "back": d.back(); break;
					case "button": d.button(w[1]); break;
					case "location": d.location(Double.parseDouble(rest[1]), Double.parseDouble(rest[2])); break;
					case "grant": d.grant(Arrays.stream(rest).skip(1).map(p -> p.contains(".") ? p : "android.permission." + p).toArray(String[]::new)); break;
					case "answer": d.answer(new File(w[1])); break;
					case "swipe": d.swipe(rest[1], Float.parseFloat(rest[2]), Float.parseFloat(rest[3]), Float.parseFloat(rest[4]), Float.parseFloat(rest[5])); break;
					case "start": d.start(rest[1], Arrays.copyOfRange(rest, 2, rest.length)); break;
					case "run": d.run(Long.parseLong(w[1])); break;
					case "shot": d.shot(new File(w[1])); System.out.println("saved " + w[1]); continue;
					default: System.out.println("unknown command; type help"); continue;
				}
				System.out.print(d.dump());
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
	}
}
