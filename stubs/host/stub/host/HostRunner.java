/*
 * Host runner: stands in for the phone. Boots the app's real Application under Robolectric (sdk 35)
 * with its manifest and resources, starts the server stand-in and the mail stand-in (GreenMail, for
 * the app's error report mail), launches the launcher activity as Android would, then reads commands
 * from standard input, one a line, and prints what the screen shows. Type "help" for the commands.
 */
package stub.host;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import javax.mail.internet.MimeMessage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRunner {
	static final String HELP = String.join("\n",
			"dump                      what the screen shows",
			"type ID TEXT              type TEXT into the view with id name ID, or with that text",
			"type \"LABEL\" TEXT         the same for a target of several words; a form label types into its field",
			"click ID|TEXT             click a view by id name or by its text",
			"pick ID N                 pick row N of a list or spinner",
			"choose TEXT               tap the row that reads TEXT in a list without id (search dialog)",
			"menu ID|TITLE             choose an options-menu item",
			"back                      press back (in the camera or scanner app while one is asked: cancels it)",
			"button positive|negative|neutral   press a button of the open dialog",
			"location LAT LON          set the device's network and GPS position",
			"grant PERMISSION...       grant permissions (short names: ACCESS_FINE_LOCATION)",
			"answer FILE               answer the pending camera or signature request with an image file",
			"scan TEXT                 answer the pending barcode scanner request with the code TEXT",
			"swipe ID X1 Y1 X2 Y2      draw a stroke on a view (e.g. the signature pad)",
			"start CLASS [KEY=VALUE]   start an activity as an intent would",
			"run MS                    let loopers and background work run for MS milliseconds",
			"shot FILE.png             save a screenshot",
			"mails                     the mails the mail stand-in received: recipients, subject, first lines",
			"quit");

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(HostRunner.class);
		for (Failure f : result.getFailures())
			for (Throwable t = f.getException(); t != null; t = t.getCause()) System.err.println((t == f.getException() ? "session failed: " : "  caused by: ") + t);
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The mail stand-in on a free port of this machine, where the app's mail goes (mail.smtp.port); null if it can't start. */
	static GreenMail mailServer() {
		try {
			// Unlike a real mail server, GreenMail sends nothing onward: every mail the app sends
			// here is only kept in memory, where mails() reads it back.
			GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
			smtp.start();
			System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
			return smtp;
		} catch (RuntimeException e) {
			System.err.println("mail stand-in not started: " + e);
			return null;
		}
	}

	/** Each received mail: recipients, subject and the body's first lines. */
	static void mails(GreenMail smtp) throws Exception {
		MimeMessage[] received = smtp == null ? new MimeMessage[0] : smtp.getReceivedMessages();
		if (received.length == 0) System.out.println("no mails");
		for (MimeMessage m : received) {
			System.out.println("mail to " + Arrays.toString(m.getAllRecipients()) + " \"" + m.getSubject() + "\"");
			String[] body = String.valueOf(m.getContent()).split("\\R");
			for (int i = 0; i < Math.min(4, body.length); i++) System.out.println("  " + body[i]);
		}
	}

	/** Splits "TARGET TEXT" or "\"TARGET OF WORDS\" TEXT" into target and text. */
	static String[] target(String s) {
		int end = s.startsWith("\"") ? s.indexOf('"', 1) : -1;
		if (end > 0) return new String[] {s.substring(1, end), s.substring(end + 1).trim()};
		String[] w = s.split("\\s+", 2);
		return new String[] {w[0], w.length > 1 ? w[1] : ""};
	}

	@Test
	public void session() throws Exception {
		stub.server.SurveyServer.startDefault();
		GreenMail smtp = mailServer();
		try {
			commands(new Device().launch().run(500), smtp);
		} finally {
			if (smtp != null) smtp.stop();
		}
	}

	private void commands(Device d, GreenMail smtp) throws Exception {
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
					case "type": String[] t = target(line.trim().substring(4).trim()); d.type(t[0], t[1]); break;
					case "click": d.click(line.trim().substring(6)); break;
					case "pick": d.pick(w[1], Integer.parseInt(w[2])); break;
					case "choose": d.choose(line.trim().substring(7)); break;
					case "menu": d.menu(line.trim().substring(5)); break;
					case "back": d.back(); break;
					case "button": d.button(w[1]); break;
					case "location": d.location(Double.parseDouble(rest[1]), Double.parseDouble(rest[2])); break;
					case "grant": d.grant(Arrays.stream(rest).skip(1).map(p -> p.contains(".") ? p : "android.permission." + p).toArray(String[]::new)); break;
					case "answer": d.answer(new File(w[1])); break;
					case "scan": d.scan(line.trim().substring(5)); break;
					case "swipe": d.swipe(rest[1], Float.parseFloat(rest[2]), Float.parseFloat(rest[3]), Float.parseFloat(rest[4]), Float.parseFloat(rest[5])); break;
					case "start": d.start(rest[1], Arrays.copyOfRange(rest, 2, rest.length)); break;
					case "run": d.run(Long.parseLong(w[1])); break;
					case "shot": d.shot(new File(w[1])); System.out.println("saved " + w[1]); continue;
					case "mails": mails(smtp); continue;
					default: System.out.println("unknown command; type help"); continue;
				}
				System.out.print(d.dump());
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
		}
	}
}
